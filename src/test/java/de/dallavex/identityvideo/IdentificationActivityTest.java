/*
 * Robolectric tests that drive the video identification screen against TestServer. Each test
 * builds a Progress, starts IdentificationActivity and waits until the transaction is known and
 * the camera is publishing. It then plays the agent: it joins the same session, sends signals and
 * pushes channel events. The agent's listener records the user's signals as type=data strings for
 * the assertions. setUp starts the server, switches the SDK to production mode and registers back
 * and front camera info. tearDown ends the session and the channel and waits until the server
 * reports no subscribers.
 */
package de.dallavex.identityvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import de.dallavex.identityvideo.activity.IdentificationActivity;
import de.dallavex.identityvideo.activity.Progress;
import de.dallavex.identityvideo.sdk.CustomVideoCapturer;
import de.dallavex.identityvideo.sdk.IdentityVideoSDK;
import de.dallavex.identityvideo.sdk.R;
import de.fenvonia.flinkster.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentificationActivityTest {

    /**
     * Robolectric's application, shared by the server, the SDK and the managers.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The signals the user side sends to the agent, as type=data in the order they arrive; JUnit
     * makes a new test instance, and so a new list, for each test.
     */
    private final List<String> userSignals = new ArrayList<>();
    /**
     * Set by the agent's listener when the user's published stream arrives; agentJoins waits for
     * it.
     */
    private Stream userStream;
    /**
     * Created only by agentJoins, so it stays null in tests without an agent, which is why
     * tearDown checks it.
     */
    private Session agent;
    private IdentificationActivity activity;

    @Before
    public void setUp() {
        TestServer.start(app);
        IdentityVideoSDK.initialize(app);
        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.PRODUCTION);
        // Camera ids 0 and 1 get facing 0 and 1, which are CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, so the capturer can find both cameras.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void tearDown() {
        // The session and the channel are closed before the wait below, so the subscriber count
        // can drop to 0.
        TokBoxManager.getInstance(app, activity).finishSession();
        PusherManager.getInstance(activity).disconnect();
        // A channel still open when the next test restarts the server would report an error to that test's screen.
        TestServer.waitFor(() -> pusher("none", "{}").contains("\"subscribers\":0"));
        // Disconnected last, after the user side has gone.
        if (agent != null) {
            agent.disconnect();
        }
    }

    /**
     * Posts an event to the identification channel through the server's admin endpoint and returns
     * the reply, which includes the channel's subscriber count; data is inserted as it is, so it
     * must already be JSON.
     */
    private static String pusher(String event, String data) {
        return TestServer.post("admin/pusher", "{\"channel\":\"private-identification-TX-1001\",\"event\":\"" + event
                + "\",\"data\":" + data + "}");
    }

    /** A Progress as StartActivity hands it on: with the token, or with only the hash of a deep link. */
    private static Progress progress(String token) throws Exception {
        Progress progress = new Progress();
        // Null stands for the deep-link case, where only the hash is known and the screen must
        // fetch the session and token itself.
        if (token == null) {
            progress.setIdentificationHash("TX-1001");
        } else {
            // With a token, the session id and token are in the Progress from the start.
            progress.parseRetrieveIdentification(new JSONObject().put("transaction_id", "TX-1001")
                    .put("pusher_channel", "private-identification-TX-1001")
                    .put("tokbox_session_id", "session-TX-1001").put("tokbox_token", token));
        }
        return progress;
    }

    private void start(Progress progress) {
        // setup() takes the activity through create, start and resume, so its connection work
        // begins here.
        activity = Robolectric.buildActivity(IdentificationActivity.class, IdentificationActivity.getIntent(app, progress)).setup().get();
    }

    /** Waits for each step on its own: the identification retrieved, then the front camera published. */
    private void startCall(Progress progress) {
        start(progress);
        // With a token this is true at once; with only a hash it waits for the server's answer.
        TestServer.waitFor(() -> progress.getTokBoxSessionId() != null);
        // The capturer is checked for null first because it may not exist yet.
        TestServer.waitFor(() -> capturer() != null && capturer().isCaptureStarted());
    }

    private CustomVideoCapturer capturer() {
        return TokBoxManager.getInstance(app, activity).getCapturer();
    }

    private void agentJoins() {
        // The agent uses the session id that the Progress holds, so it meets the user's stream.
        agent = new Session(app, "session-TX-1001");
        agent.setSessionListener(new Session.SessionListener() {
            @Override
            public void onConnected(Session session) {
            }

            @Override
            public void onStreamReceived(Session session, Stream stream) {
                userStream = stream;
            }

            @Override
            public void onError(Session session, Exception error) {
                // Any session error on the agent side becomes an assertion failure.
                throw new AssertionError(error);
            }
        });
        agent.setSignalListener((session, type, data) -> userSignals.add(type + "=" + data));
        agent.connect("token-agent");
        // Publishing gives the screen a remote stream to show in frame_receive.
        agent.publish(new Publisher(app, null));
        // Blocks until the user's stream reaches the agent, so both sides are connected before any
        // signal is sent.
        TestServer.waitFor(() -> userStream != null);
    }

    private String agentSignals(String type, String data) {
        agent.sendSignal(type, data);
        // Idling the main looper runs the screen's queued handling of the signal before the
        // instruction text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(R.id.text_instruction);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that the dialog's click handler, and anything it posts, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEnded(int resultCode, String toast) {
        // Finishing can come after the call that triggers it, so it is polled instead of asserted
        // at once.
        TestServer.waitFor(activity::isFinishing);
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        // A null toast expects that no toast was shown.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkRetrievesTheIdentificationAndPublishesTheFrontCamera() throws Exception {
        Progress progress = progress(null);
        startCall(progress);
        // The transaction id was filled in from the server's answer, not passed in.
        assertEquals("TX-1001", progress.getTransactionId());
        // The front camera is the first one published.
        assertTrue(capturer().isFrontCamera());
        // frame_send holds exactly one child, the local preview.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_send)).getChildCount());

        // Waiting 100 ms before the agent joins gives the at-least-100 ms waiting time asserted
        // below.
        Thread.sleep(100);
        agentJoins();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_receive)).getChildCount());
        assertTrue(new WaitingTimeTracker(app).getWaitingTimeMillis() >= 100);
        int width = capturer().getCaptureSettings().width;
        // The buffer has the size of one YUV 4:2:0 frame such as NV21, Android's default preview
        // format: width × height × 3 / 2, so 640 × 480 gives 460800 bytes.
        capturer().onPreviewFrame(new byte[width * capturer().getCaptureSettings().height * 3 / 2],
                Camera.open(ShadowCamera.getLastOpenedCameraId()));
        // Feeding one frame gives the agent's view of the stream the capture width.
        assertEquals(width, userStream.getVideoWidth());
    }

    @Test
    public void agentInstructionsShowInTheBar() throws Exception {
        startCall(progress(null));
        // The post is repeated until the reply shows one subscriber, since the posts before the
        // screen subscribed had no listener.
        TestServer.waitFor(() -> pusher("instruction", "{\"text\":\"Show your ID card\",\"details\":\"Front side first\","
                + "\"counter\":\"2/5\"}").contains("\"subscribers\":1"));
        // Waits for the counter text, then checks the other two fields set by the same event.
        TestServer.waitFor(() -> text(R.id.text_instruction_counter).equals("2/5"));
        assertEquals("Show your ID card", text(R.id.text_instruction));
        assertEquals("Front side first", text(R.id.text_instruction_detailed));
    }

    @Test
    public void swapButtonChangesCameraAndLightWorksOnlyOnTheBackCamera() throws Exception {
        startCall(progress("token-TX-1001"));
        // On the front camera the light button only shows the no-flashlight toast.
        activity.findViewById(R.id.button_swap_light).performClick();
        assertEquals(app.getString(R.string.identity_no_flashlight), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_swap_camera).performClick();
        assertFalse(capturer().isFrontCamera());
        activity.findViewById(R.id.button_swap_light).performClick();
        // After the swap to the back camera, the torch mode is read back from the camera opened
        // last.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode());
    }

    @Test
    public void tanIsAskedForSentAndAskedAgainWhenInvalid() throws Exception {
        startCall(progress("token-TX-1001"));
        agentJoins();
        // tan_instruction makes the bar show the wait-for-TAN text.
        assertEquals(app.getString(R.string.identity_identification_wait_for_tan), agentSignals("tan_instruction", ""));
        // tan_generated opens the digit dialog that enterTan fills.
        agentSignals("tan_generated", "");
        enterTan("12345");
        // A false tan_result shows the invalid text and asks for the TAN again, which the second
        // enterTan answers.
        assertEquals(app.getString(R.string.identity_taninput_invalid), agentSignals("tan_result", "false"));
        enterTan("54321");
        // Both entries reached the agent as tan signals, in order.
        assertEquals("[tan=12345, tan=54321]", userSignals.toString());
        assertEquals(app.getString(R.string.identity_taninput_valid), agentSignals("tan_result", "true"));
    }

    private void enterTan(String tan) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One EditText per digit, so the TAN must have at least five characters; substring throws
        // past the end.
        int[] digits = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5};
        for (int i = 0; i < digits.length; i++) {
            ((EditText) dialog.findViewById(digits[i])).setText(tan.substring(i, i + 1));
        }
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void userDataIsShownWithLabelsAndTheAnswerGoesBack() throws Exception {
        startCall(progress("token-TX-1001"));
        agentJoins();
        // Each field becomes a line of the form label: value, in the order it was sent.
        agentSignals("user_data", "{\"surname\":\"Mustermann\",\"date_of_birth\":\"1980-02-01\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.identity_response_surname) + ": Mustermann\n"
                + app.getString(R.string.identity_response_date_of_birth) + ": 1980-02-01", shadowOf(dialog).getMessage().toString());
        // Declining answers the agent with user_data_confirmation=false.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[user_data_confirmation=false]", userSignals.toString());
    }

    @Test
    public void verificationResultReachesTheProgressAndEndsWithOk() throws Exception {
        Progress progress = progress("token-TX-1001");
        startCall(progress);
        agentJoins();
        // The verdict is read from the Progress the test passed in, and the screen then ends with
        // RESULT_OK and the success toast.
        agentSignals("verification_result", "true");
        assertTrue(progress.getVerificationResult());
        assertEnded(Activity.RESULT_OK, app.getString(R.string.identity_verificationresult_success));
    }

    @Test
    public void closeAsksAndEndsTheCallCanceled() throws Exception {
        startCall(progress("token-TX-1001"));
        // Kept in a local so it can be checked after the session has ended.
        CustomVideoCapturer capturer = capturer();
        activity.findViewById(R.id.toolbar_close).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.identity_cancel_session_confirm), shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // A cancel chosen by the user ends without a toast.
        assertEnded(Activity.RESULT_CANCELED, null);
        assertFalse(capturer.isCaptureStarted());
    }

    @Test
    public void unknownTransactionAndTokBoxErrorEndCanceledWithTheirMessage() throws Exception {
        Progress progress = new Progress();
        // The server has no transaction for this hash, so fetching it fails.
        progress.setIdentificationHash("TX-unknown");
        start(progress);
        assertEnded(Activity.RESULT_CANCELED, app.getString(R.string.identity_connection_failed_try_again));
        // An empty token counts as present, so no fetch happens, and it fails when connecting with
        // the session-and-token message.
        start(progress(""));
        assertEnded(Activity.RESULT_CANCELED, "A session id and a token are needed to connect");
    }
}
