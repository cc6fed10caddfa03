/*
 * Keeps one process-wide OpenTok session for the video call and forwards its session, publisher
 * and signal events to the screen that asked for the instance last. A screen calls connect,
 * publishes its camera through a CustomVideoCapturer once onTokBoxConnected arrives, and shows the
 * agent's stream in the frame it returns from getSubscribtionFrame. Signals from the agent drive
 * the TAN and user-data steps, and sendTan and sendUserDataConfirmation answer them. finishSession
 * resets all session state so a later connect starts over.
 */
package de.dallavex.identityvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import de.dallavex.identityvideo.sdk.CustomVideoCapturer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the TokBox session of the video call. Events go to the screen that last asked for the instance.
 */
public class TokBoxManager implements Session.SessionListener, Session.ConnectionListener, Session.SignalListener, Publisher.PublisherListener {

    private static TokBoxManager mInstance;

    /**
     * Replaced on every getInstance call; all listener methods call it without a null check, so a
     * callback must be set before a session connects.
     */
    private TokBoxCallback mCallback;
    private Session mSession;
    /**
     * Set only by onConnected and cleared by finishSession; a session that is still connecting
     * counts as not connected.
     */
    private boolean mConnected;
    private CustomVideoCapturer mCapturer;
    /**
     * Filled by the last readable "user_data" signal and read by the screen when it builds the
     * confirmation dialog.
     */
    private JSONObject mUserData;

    public static synchronized TokBoxManager getInstance(Context context, TokBoxCallback callback) {
        if (mInstance == null) {
            mInstance = new TokBoxManager();
        }
        mInstance.mCallback = callback;
        return mInstance;
    }

    /** A session already connected under this id is kept. */
    public void connect(Context context, String sessionId, String token) {
        // A screen recreated during a call reuses the live session: it is told at once that it is
        // connected, so it goes on to publish without a second connect.
        if (mConnected && mSession.getSessionId().equals(sessionId)) {
            mCallback.onTokBoxConnected();
            return;
        }
        // Tears down any previous session first, so only one session ever holds this object as its
        // listener.
        finishSession();
        mSession = new Session(context, sessionId);
        mSession.setSessionListener(this);
        mSession.setConnectionListener(this);
        mSession.setSignalListener(this);
        // Connecting is asynchronous; success arrives through onConnected, failures through
        // onError.
        mSession.connect(token);
    }

    public void publish(Context context, ViewGroup frame) {
        // Kept so the screen can switch camera and flashlight; getCapturer returns null before the
        // first publish and after finishSession.
        mCapturer = new CustomVideoCapturer(context);
        Publisher publisher = new Publisher(context, mCapturer);
        publisher.setPublisherListener(this);
        // The publisher's preview goes into the caller's frame before the stream is published.
        frame.addView(publisher.getView());
        mSession.publish(publisher);
    }

    public CustomVideoCapturer getCapturer() {
        return mCapturer;
    }

    public JSONObject getUserData() {
        return mUserData;
    }

    public void sendTan(String tan) {
        // Needs a session, so it only works between connect and finishSession.
        mSession.sendSignal("tan", tan);
    }

    public void sendUserDataConfirmation(boolean accepted) {
        mSession.sendSignal("user_data_confirmation", String.valueOf(accepted));
    }

    public void finishSession() {
        if (mSession != null) {
            mSession.disconnect();
            mSession = null;
        }
        mConnected = false;
        // Dropping the capturer makes the screen's camera buttons do nothing until the next
        // publish.
        mCapturer = null;
    }

    @Override
    public void onConnected(Session session) {
        mConnected = true;
        mCallback.onTokBoxConnected();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // With no frame the agent's stream is not shown at all.
        ViewGroup frame = mCallback.getSubscribtionFrame();
        if (frame != null) {
            Subscriber subscriber = new Subscriber(frame.getContext(), stream);
            // Existing views are removed so a newly received stream replaces the previous one
            // instead of stacking.
            frame.removeAllViews();
            frame.addView(subscriber.getView());
        }
    }

    @Override
    public void onError(Session session, Exception error) {
        mCallback.onTokBoxError(error);
    }

    @Override
    public void onConnectionCreated(Session session) {
        mCallback.onTokBoxConnectionCreated();
    }

    @Override
    public void onStreamCreated(Publisher publisher, Stream stream) {
        mCallback.publishingStarted();
    }

    @Override
    public void onError(Publisher publisher, Exception error) {
        mCallback.onTokBoxError(error);
    }

    @Override
    public void onSignalReceived(Session session, String type, String data) {
        switch (type) {
            case "tan_instruction":
                mCallback.onShowTanInstruction();
                break;
            case "tan_generated":
                mCallback.onTanGenerated();
                break;
            case "tan_result":
                // parseBoolean gives true only for "true" in any case; any other data, null
                // included, counts as false.
                mCallback.onTanResult(Boolean.parseBoolean(data));
                break;
            case "user_data":
                try {
                    // On a parse error the screen gets an error and no confirmation dialog, and
                    // mUserData keeps its previous value.
                    mUserData = new JSONObject(data);
                } catch (JSONException e) {
                    mCallback.onTokBoxError(e);
                    break;
                }
                mCallback.onShowUserDataConfirmation();
                break;
            case "verification_result":
                // Signal types not listed here are ignored.
                mCallback.onUserVerificationResult(Boolean.parseBoolean(data));
        }
    }

    public interface TokBoxCallback {
        void publishingStarted();

        void onTokBoxConnectionCreated();

        ViewGroup getSubscribtionFrame();

        void onTokBoxConnected();

        void onTokBoxError(Exception e);

        void onShowTanInstruction();

        void onTanGenerated();

        void onTanResult(boolean result);

        void onShowUserDataConfirmation();

        void onUserVerificationResult(boolean success);
    }
}
