/*
 * Keeps one process-wide Pusher client that subscribes the identification's private channel and
 * turns "instruction" events into InstructionBar instructions. getInstance swaps in the screen
 * that receives callbacks, connect builds the client lazily from the stored settings and
 * subscribes the channel, and disconnect drops the client. Every listener goes through post, which
 * hops to the main thread and drops events from a client that has since been replaced or dropped.
 * setMode and disconnect share the same effect, so the next connect reads the endpoint settings
 * again.
 */
package de.dallavex.identityvideo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpChannelAuthorizer;

import org.json.JSONException;
import org.json.JSONObject;

import de.dallavex.identityvideo.sdk.IdentityVideoSDK;

/**
 * Subscribes the private Pusher channel of an identification, on which the agent publishes the
 * instructions. The callback is the screen that last asked for the instance, called on the main thread.
 */
public class PusherManager {

    /**
     * Created on first request and kept for the process; its callback is the only per-screen
     * state.
     */
    private static PusherManager mInstance;

    /**
     * Bound to the main looper, so every PusherCallback method runs on the UI thread whatever
     * thread the Pusher client calls from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PusherCallback mCallback;
    private Pusher mPusher;

    public interface PusherCallback {
        void onPusherInstruction(InstructionBar.Instruction instruction);

        void onPusherChannelConnected(String channelName);

        void onPusherChannelAuthenticationFailure(String channelName, Exception exception);

        void onPusherError(String message, String code, Exception exception);
    }

    /**
     * Each call replaces the callback, so events from an already subscribed channel go to
     * whichever screen asked last, as the identification screen does in onCreate.
     */
    public static synchronized PusherManager getInstance(PusherCallback callback) {
        if (mInstance == null) {
            mInstance = new PusherManager();
        }
        mInstance.mCallback = callback;
        return mInstance;
    }

    /** Drops the client of the previous mode, so that the next connect uses the current one. */
    public void setMode() {
        disconnect();
    }

    public void connect(final String channelName) {
        if (mPusher == null) {
            // Host and WebSocket port come from the stored "pusher_url" setting, and channel
            // authorization posts to the current mode's endpoint plus "api/v1/mobile/pusher/auth".
            // IdentityVideoSDK must be initialized and a mode set before this runs.
            Uri url = Uri.parse(IdentityVideoSDK.getSetting("pusher_url"));
            mPusher = new Pusher("identity-video", new PusherOptions().setHost(url.getHost()).setWsPort(url.getPort())
                    .setUseTLS(false).setChannelAuthorizer(new HttpChannelAuthorizer(
                            IdentityVideoSDK.getInstance().getMode().getEndpoint() + "api/v1/mobile/pusher/auth")));
        } else if (mPusher.getPrivateChannel(channelName) != null) {
            // The login screen subscribed it before the identification screen asks again.
            return;
        }
        // Captured so each listener can later tell whether the client it belongs to is still the
        // current one.
        final Pusher pusher = mPusher;
        mPusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
            }

            @Override
            public void onError(String message, String code, Exception e) {
                // Pusher may report an error without an exception, so one built from the message
                // is passed, and the callback always receives a non-null exception.
                post(pusher, () -> mCallback.onPusherError(message, code, e != null ? e : new Exception(message)));
            }
        }, ConnectionState.ALL);
        mPusher.subscribePrivate(channelName, new PrivateChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channel) {
                post(pusher, () -> mCallback.onPusherChannelConnected(channel));
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                // Reports the channel name that was requested; the library's message text is not
                // passed on.
                post(pusher, () -> mCallback.onPusherChannelAuthenticationFailure(channelName, e));
            }

            @Override
            public void onEvent(PusherEvent event) {
                try {
                    // The event data must be a JSON object with a "text" string. A missing "text"
                    // throws and the event is only logged. "details" and "counter" are optional
                    // and optString yields "" for them, which the bar hides.
                    JSONObject data = new JSONObject(event.getData());
                    InstructionBar.Instruction instruction = new InstructionBar.Instruction(
                            data.getString("text"), data.optString("details"), data.optString("counter"));
                    post(pusher, () -> mCallback.onPusherInstruction(instruction));
                } catch (JSONException e) {
                    Log.e("PusherManager", "unreadable instruction " + event.getData(), e);
                }
            }
        }, "instruction");
    }

    /** Calls back on the main thread, unless the client was dropped in the meantime. */
    private void post(Pusher pusher, Runnable callback) {
        mHandler.post(() -> {
            // Reference comparison against the current field: after disconnect (mPusher null) or a
            // new client, callbacks queued by the old client are skipped.
            if (pusher == mPusher) {
                callback.run();
            }
        });
    }

    public void disconnect() {
        if (mPusher != null) {
            mPusher.disconnect();
            // Clearing the field makes the next connect build a fresh client and turns pending
            // posts of the old one into no-ops.
            mPusher = null;
        }
    }
}
