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

import com.opentok.android.BaseVideoCapturer;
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
import java.util.function.BooleanSupplier;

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

    private static final String CHANNEL = "private-identification-TX-1001";
    private static final String SESSION = "session-TX-1001";

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> userSignals = new ArrayList<>();
    private Stream userStream;
    private Session agent;
    private IdentificationActivity activity;

    @Before
    public void setUp() {
        TestServer.start(app);
        IdentityVideoSDK.initialize(app);
        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.PRODUCTION);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @After
    public void tearDown() {
        TokBoxManager.getInstance(app, activity).finishSession();
        PusherManager.getInstance(activity).disconnect();
        if (agent != null) {
            agent.disconnect();
        }
    }

    private static void addCamera(int index, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(index, info);
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Progress progress(String token) throws Exception {
        Progress progress = new Progress();
        progress.parseRetrieveIdentification(new JSONObject().put("transaction_id", "TX-1001")
                .put("pusher_channel", CHANNEL).put("tokbox_session_id", SESSION).put("tokbox_token", token));
        return progress;
    }

    /** Opens the screen as StartActivity does and waits until the front camera is published. */
    private void startCall(Progress progress) {
        activity = Robolectric.buildActivity(IdentificationActivity.class, IdentificationActivity.getIntent(app, progress)).setup().get();
        await(() -> capturer() != null && capturer().isCaptureStarted());
    }

    private CustomVideoCapturer capturer() {
        return TokBoxManager.getInstance(app, activity).getCapturer();
    }

    /** The camera the capturer opened last, as the shadow keeps it. */
    private static Camera lastCamera() {
        return Camera.open(ShadowCamera.getLastOpenedCameraId());
    }

    private void agentJoins() {
        agent = new Session(app, SESSION);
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
                throw new AssertionError(error);
            }
        });
        agent.setSignalListener((session, type, data) -> userSignals.add(type + "=" + data));
        agent.connect("token-agent");
        agent.publish(new Publisher(app, null));
        await(() -> userStream != null);
    }

    private void agentSignals(String type, String data, String expectedInstruction) {
        agent.sendSignal(type, data);
        shadowOf(Looper.getMainLooper()).idle();
        if (expectedInstruction != null) {
            assertEquals(expectedInstruction, ((TextView) activity.findViewById(R.id.text_instruction)).getText().toString());
        }
    }

    private void assertEnded(int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    @Test
    public void deepLinkRetrievesTheIdentificationAndPublishesTheFrontCamera() throws Exception {
        Progress progress = new Progress();
        progress.setIdentificationHash("TX-1001");
        startCall(progress);
        assertEquals("TX-1001", progress.getTransactionId());
        assertTrue(capturer().isFrontCamera());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_send)).getChildCount());

        Thread.sleep(100);
        agentJoins();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_receive)).getChildCount());
        long waited = new WaitingTimeTracker(app).getWaitingTimeMillis();
        assertTrue(waited >= 100);

        BaseVideoCapturer.CaptureSettings settings = capturer().getCaptureSettings();
        capturer().onPreviewFrame(new byte[settings.width * settings.height * 3 / 2], lastCamera());
        assertEquals(settings.width, userStream.getVideoWidth());
        Thread.sleep(50);
        assertEquals(waited, new WaitingTimeTracker(app).getWaitingTimeMillis());
    }

    @Test
    public void agentInstructionsShowInTheBar() {
        Progress progress = new Progress();
        progress.setIdentificationHash("TX-1001");
        startCall(progress);
        await(() -> TestServer.post("admin/pusher", "{\"channel\":\"" + CHANNEL + "\",\"event\":\"instruction\","
                + "\"data\":{\"text\":\"Show your ID card\",\"details\":\"Front side first\",\"counter\":\"2/5\"}}").contains("\"subscribers\":1")
                && ((TextView) activity.findViewById(R.id.text_instruction_counter)).getText().toString().equals("2/5"));
        assertEquals("Show your ID card", ((TextView) activity.findViewById(R.id.text_instruction)).getText().toString());
        assertEquals("Front side first", ((TextView) activity.findViewById(R.id.text_instruction_detailed)).getText().toString());
    }

    @Test
    public void swapButtonChangesCameraAndLightWorksOnlyOnTheBackCamera() throws Exception {
        startCall(progress("token-TX-1001"));
        activity.findViewById(R.id.button_swap_light).performClick();
        assertEquals(app.getString(R.string.identity_no_flashlight), ShadowToast.getTextOfLatestToast());
        assertFalse(capturer().isFlashOn());

        activity.findViewById(R.id.button_swap_camera).performClick();
        assertFalse(capturer().isFrontCamera());
        assertTrue(capturer().isCaptureStarted());
        activity.findViewById(R.id.button_swap_light).performClick();
        assertTrue(capturer().isFlashOn());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lastCamera().getParameters().getFlashMode());
    }

    @Test
    public void tanIsAskedForSentAndAskedAgainWhenInvalid() throws Exception {
        startCall(progress("token-TX-1001"));
        agentJoins();
        agentSignals("tan_instruction", "", app.getString(R.string.identity_identification_wait_for_tan));
        agentSignals("tan_generated", "", null);
        enterTan("12345");
        assertEquals("tan=12345", userSignals.get(userSignals.size() - 1));

        agentSignals("tan_result", "false", app.getString(R.string.identity_taninput_invalid));
        enterTan("54321");
        assertEquals("tan=54321", userSignals.get(userSignals.size() - 1));
        agentSignals("tan_result", "true", app.getString(R.string.identity_taninput_valid));
    }

    private void enterTan(String tan) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        int[] digits = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5};
        for (int i = 0; i < digits.length; i++) {
            ((EditText) dialog.findViewById(digits[i])).setText(tan.substring(i, i + 1));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userDataIsShownWithLabelsAndTheAnswerGoesBack() throws Exception {
        startCall(progress("token-TX-1001"));
        agentJoins();
        agentSignals("user_data", "{\"surname\":\"Mustermann\",\"date_of_birth\":\"1980-02-01\"}", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.identity_response_surname) + ": Mustermann\n"
                + app.getString(R.string.identity_response_date_of_birth) + ": 1980-02-01", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user_data_confirmation=false", userSignals.get(userSignals.size() - 1));
    }

    @Test
    public void verificationResultReachesTheProgressAndEndsWithOk() throws Exception {
        Progress progress = progress("token-TX-1001");
        startCall(progress);
        agentJoins();
        agentSignals("verification_result", "true", null);
        assertTrue(progress.getVerificationResult());
        assertEnded(Activity.RESULT_OK);
    }

    @Test
    public void closeAsksAndEndsTheCallCanceled() throws Exception {
        startCall(progress("token-TX-1001"));
        CustomVideoCapturer capturer = capturer();
        activity.findViewById(R.id.toolbar_close).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.identity_cancel_session_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEnded(Activity.RESULT_CANCELED);
        assertFalse(capturer.isCaptureStarted());
    }

    @Test
    public void unknownTransactionEndsCanceled() {
        Progress progress = new Progress();
        progress.setIdentificationHash("TX-unknown");
        activity = Robolectric.buildActivity(IdentificationActivity.class, IdentificationActivity.getIntent(app, progress)).setup().get();
        await(() -> activity.isFinishing());
        assertEnded(Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.identity_connection_failed_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokBoxErrorEndsCanceledWithItsMessage() throws Exception {
        activity = Robolectric.buildActivity(IdentificationActivity.class, IdentificationActivity.getIntent(app, progress(""))).setup().get();
        await(() -> activity.isFinishing());
        assertEnded(Activity.RESULT_CANCELED);
        assertEquals("A session id and a token are needed to connect", ShadowToast.getTextOfLatestToast());
    }
}
