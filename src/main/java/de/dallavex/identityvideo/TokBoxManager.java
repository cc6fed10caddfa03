package de.dallavex.identityvideo;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import de.dallavex.identityvideo.sdk.CustomVideoCapturer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the TokBox session of the video call: connects it, publishes the camera through
 * CustomVideoCapturer, shows the agent's stream and passes signals both ways. Events go to the
 * callback of the screen that last asked for the instance.
 */
public class TokBoxManager implements Session.SessionListener, Session.ConnectionListener, Session.SignalListener, Publisher.PublisherListener {

    // signals from the agent
    private static final String SIGNAL_TAN_INSTRUCTION = "tan_instruction";
    private static final String SIGNAL_TAN_GENERATED = "tan_generated";
    private static final String SIGNAL_TAN_RESULT = "tan_result";
    private static final String SIGNAL_USER_DATA = "user_data";
    private static final String SIGNAL_VERIFICATION_RESULT = "verification_result";
    // signals to the agent
    private static final String SIGNAL_TAN = "tan";
    private static final String SIGNAL_USER_DATA_CONFIRMATION = "user_data_confirmation";

    private static TokBoxManager mInstance;

    private TokBoxCallback mCallback;
    private Session mSession;
    private boolean mConnected;
    private CustomVideoCapturer mCapturer;
    private JSONObject mUserData;

    public static synchronized TokBoxManager getInstance(Context context, TokBoxCallback callback) {
        if (mInstance == null) {
            mInstance = new TokBoxManager();
        }
        mInstance.mCallback = callback;
        return mInstance;
    }

    /**
     * A session that is already connected under this id is kept and reported connected again.
     */
    public void connect(Context context, String sessionId, String token) {
        if (mConnected && mSession.getSessionId().equals(sessionId)) {
            mCallback.onTokBoxConnected();
            return;
        }
        finishSession();
        mSession = new Session(context, sessionId);
        mSession.setSessionListener(this);
        mSession.setConnectionListener(this);
        mSession.setSignalListener(this);
        mSession.connect(token);
    }

    /**
     * Publishes the front camera; its preview goes into the given frame.
     */
    public void publish(Context context, ViewGroup frame) {
        mCapturer = new CustomVideoCapturer(context);
        Publisher publisher = new Publisher(context, mCapturer);
        publisher.setPublisherListener(this);
        frame.addView(publisher.getView());
        mSession.publish(publisher);
    }

    public CustomVideoCapturer getCapturer() {
        return mCapturer;
    }

    /**
     * The data the agent asks the user to confirm, from the last user data signal.
     */
    public JSONObject getUserData() {
        return mUserData;
    }

    public void sendTan(String tan) {
        mSession.sendSignal(SIGNAL_TAN, tan);
    }

    public void sendUserDataConfirmation(boolean accepted) {
        mSession.sendSignal(SIGNAL_USER_DATA_CONFIRMATION, String.valueOf(accepted));
    }

    public void finishSession() {
        if (mSession != null) {
            mSession.disconnect();
            mSession = null;
        }
        mConnected = false;
        mCapturer = null;
        mUserData = null;
    }

    @Override
    public void onConnected(Session session) {
        mConnected = true;
        mCallback.onTokBoxConnected();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        ViewGroup frame = mCallback.getSubscribtionFrame();
        if (frame != null) {
            Subscriber subscriber = new Subscriber(frame.getContext(), stream);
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
            case SIGNAL_TAN_INSTRUCTION:
                mCallback.onShowTanInstruction();
                break;
            case SIGNAL_TAN_GENERATED:
                mCallback.onTanGenerated();
                break;
            case SIGNAL_TAN_RESULT:
                mCallback.onTanResult(Boolean.parseBoolean(data));
                break;
            case SIGNAL_USER_DATA:
                try {
                    mUserData = new JSONObject(data);
                } catch (JSONException e) {
                    mCallback.onTokBoxError(e);
                    break;
                }
                mCallback.onShowUserDataConfirmation();
                break;
            case SIGNAL_VERIFICATION_RESULT:
                mCallback.onUserVerificationResult(Boolean.parseBoolean(data));
                break;
            default:
                Log.w("TokBoxManager", "Unknown signal " + type);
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
