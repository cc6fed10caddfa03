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
 * instructions. The backend of the current mode authorises the channel. The callback is the screen
 * that last asked for the instance; it is called on the main thread.
 */
public class PusherManager {

    private static final String TAG = "PusherManager";
    private static final String PUSHER_KEY = "identity-video";
    private static final String EVENT_INSTRUCTION = "instruction";

    private static PusherManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PusherCallback mCallback;
    private Pusher mPusher;

    public interface PusherCallback {
        void onPusherInstruction(InstructionBar.Instruction instruction);

        void onPusherChannelConnected(String channelName);

        void onPusherChannelAuthenticationFailure(String channelName, Exception exception);

        void onPusherError(String message, String code, Exception exception);
    }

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

    /**
     * Subscribes the channel through a client for the current SDK mode, whose backend authorises
     * it; the Pusher address is the setting pusher_url.
     */
    public void connect(final String channelName) {
        if (mPusher == null) {
            Uri url = Uri.parse(IdentityVideoSDK.getSetting("pusher_url"));
            PusherOptions options = new PusherOptions()
                    .setHost(url.getHost())
                    .setWsPort(url.getPort())
                    .setUseTLS(false)
                    .setChannelAuthorizer(new HttpChannelAuthorizer(
                            IdentityVideoSDK.getInstance().getMode().getEndpoint() + "api/v1/mobile/pusher/auth"));
            mPusher = new Pusher(PUSHER_KEY, options);
        } else if (mPusher.getPrivateChannel(channelName) != null) {
            // The login screen subscribed it before the identification screen asks again.
            return;
        }
        mPusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                Log.d(TAG, "connection " + change.getCurrentState());
            }

            @Override
            public void onError(final String message, final String code, final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPusherError(message, code, e != null ? e : new Exception(message));
                    }
                });
            }
        }, ConnectionState.ALL);
        mPusher.subscribePrivate(channelName, new PrivateChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(final String channel) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPusherChannelConnected(channel);
                    }
                });
            }

            @Override
            public void onAuthenticationFailure(String message, final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPusherChannelAuthenticationFailure(channelName, e);
                    }
                });
            }

            @Override
            public void onEvent(PusherEvent event) {
                try {
                    JSONObject data = new JSONObject(event.getData());
                    final InstructionBar.Instruction instruction = new InstructionBar.Instruction(
                            data.getString("text"), data.optString("details"), data.optString("counter"));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onPusherInstruction(instruction);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "unreadable instruction " + event.getData(), e);
                }
            }
        }, EVENT_INSTRUCTION);
    }

    public void disconnect() {
        if (mPusher != null) {
            mPusher.disconnect();
            mPusher = null;
        }
    }
}
