/*
 * Robolectric tests of the SDK's start screen, reached from a deep link or from its login form. A
 * deep link passes its transaction id on as identification_hash. The start screen then asks for
 * permissions and opens IdentificationActivity. The outcome comes back to the deep-link screen as
 * an IdentificationResult. A login gets its transaction from TestServer, switches the SDK to test
 * mode, keeps the form for the next visit and then takes the same path. Other tests cover wrong
 * input, an unreachable Pusher URL and a refused channel.
 */
package de.dallavex.identityvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import de.dallavex.identityvideo.PusherManager;
import de.dallavex.identityvideo.TokBoxManager;
import de.dallavex.identityvideo.sdk.IdentificationResult;
import de.dallavex.identityvideo.sdk.IdentityVideoSDK;
import de.dallavex.identityvideo.sdk.R;
import de.fenvonia.flinkster.StartupActivity;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.identity.IdentityDeeplinkActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start(app);
        IdentityVideoSDK.initialize(app);
    }

    /**
     * setup() drives the screen to resumed, so whatever it starts on create can be read from the
     * shadow.
     */
    private StartActivity start(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /**
     * Fills the form and presses login; accepted sets the terms checkbox.
     */
    private void login(StartActivity activity, String surname, String code, boolean accepted) {
        ((EditText) activity.findViewById(R.id.edit_lastname)).setText(surname);
        ((EditText) activity.findViewById(R.id.edit_code)).setText(code);
        ((CheckBox) activity.findViewById(R.id.first_checkbox)).setChecked(accepted);
        activity.findViewById(R.id.button_login).performClick();
    }

    private static void awaitToast(String text) {
        // Polls, because the toast follows a server answer.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static IntentForResult assertStarted(Class<?> type, int requestCode, Activity activity) {
        // Each call takes the next started entry off the shadow's queue.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void deepLinkAsksPermissionsAndReturnsTheIdentificationResult() {
        IdentityDeeplinkActivity deeplink = Robolectric.buildActivity(IdentityDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://identity.example/status/TX-1002"))).setup().get();
        IntentForResult startIntent = assertStarted(StartActivity.class, 0, deeplink);
        // The TX-1002 segment of the link arrives as identification_hash.
        assertEquals("TX-1002", startIntent.intent.getStringExtra("identification_hash"));

        StartActivity activity = start(startIntent.intent);
        // The deep-link path uses request code 2 for permissions; the login path below uses 3.
        shadowOf(activity).receiveResult(assertStarted(PermissionsActivity.class, 2, activity).intent, Activity.RESULT_OK, null);
        IntentForResult identification = assertStarted(IdentificationActivity.class, 0, activity);
        // the identification screen stores the agent's verdict in the Progress and ends
        ((Progress) activity.getIntent().getSerializableExtra("progress")).setVerificationResult(true);
        // Returning RESULT_OK makes the screen build its result from the Progress verdict.
        shadowOf(activity).receiveResult(identification.intent, Activity.RESULT_OK, null);
        IdentificationResult result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        assertTrue(result.isSuccessful());

        // Passing the start screen's result on makes the deep-link screen open StartupActivity and
        // finish.
        shadowOf(deeplink).receiveResult(startIntent.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(StartupActivity.class.getName(), shadowOf(deeplink).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deeplink.isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheDeepLinkFlow() {
        StartActivity activity = start(new Intent(app, StartActivity.class).putExtra("identification_hash", "TX-1002"));
        // A cancelled permission request finishes with an unsuccessful result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertFalse(((IdentificationResult) shadowOf(activity).getResultIntent().getParcelableExtra("result")).isSuccessful());
        // A deep link without a transaction id closes at once.
        assertTrue(Robolectric.buildActivity(IdentityDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://identity.example"))).setup().get().isFinishing());
    }

    @Test
    public void loginConnectsPusherAndTokBoxThenOpensTheIdentification() {
        StartActivity activity = start(new Intent(app, StartActivity.class));
        // The code is typed with a leading #, and the form shown again below holds X7K2P9, so the
        // # is dropped.
        login(activity, "Mustermann", "#X7K2P9", true);
        // Waits until the server's answer leads to a started activity.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult permissions = assertStarted(PermissionsActivity.class, 3, activity);
        // A login switches the SDK into test mode.
        assertEquals(IdentityVideoSDK.Mode.TEST, IdentityVideoSDK.getInstance().getMode());
        assertEquals("TX-1001", ((Progress) activity.getIntent().getSerializableExtra("progress")).getTransactionId());
        shadowOf(activity).receiveResult(permissions.intent, Activity.RESULT_OK, null);
        assertStarted(IdentificationActivity.class, 0, activity);
        // Both managers are closed so the second screen below starts with no open connection.
        PusherManager.getInstance(activity).disconnect();
        TokBoxManager.getInstance(activity, activity).finishSession();

        // A new screen fills in surname and code from the last login.
        StartActivity again = start(new Intent(app, StartActivity.class));
        assertEquals("Mustermann", ((EditText) again.findViewById(R.id.edit_lastname)).getText().toString());
        assertEquals("X7K2P9", ((EditText) again.findViewById(R.id.edit_code)).getText().toString());
    }

    @Test
    public void wrongOrMissingDataOrUnacceptedTermsKeepTheForm() {
        StartActivity activity = start(new Intent(app, StartActivity.class));
        // Unaccepted terms are refused on the spot with a toast.
        login(activity, "Mustermann", "X7K2P9", false);
        assertEquals(app.getString(R.string.identity_agb_error), ShadowToast.getTextOfLatestToast());

        // An empty code is refused at once with a dialog.
        login(activity, "Mustermann", "", true);
        assertEquals(app.getString(R.string.identity_incorrect_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A code the server rejects shows the same text, as a toast after the answer.
        login(activity, "Mustermann", "WRONG1", true);
        awaitToast(app.getString(R.string.identity_incorrect_data));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachablePusherEndsTheScreenAfterTheTimeout() {
        // commit() writes at once, so the screen reads this unreachable loopback URL when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pusher_url", "ws://127.0.0.1:1").commit();
        StartActivity activity = start(new Intent(app, StartActivity.class));
        login(activity, "Mustermann", "X7K2P9", true);
        // The failure shows a toast, but the screen stays open until the timeout.
        awaitToast("Pusher failed to connect");
        assertFalse(activity.isFinishing());
        // Moving the main looper on by 120 seconds runs the timeout, which finishes the screen
        // canceled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedChannelAuthorisationReachesTheScreen() {
        StartActivity activity = start(new Intent(app, StartActivity.class));
        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.PRODUCTION);
        PusherManager pusher = PusherManager.getInstance(activity);
        // setMode() is called after the SDK switch, so the manager picks up production mode.
        pusher.setMode();
        // A channel the server will not authorise has to show the same connect-failure toast.
        pusher.connect("private-identification-unknown");
        awaitToast("Pusher failed to connect");
        pusher.disconnect();
    }
}
