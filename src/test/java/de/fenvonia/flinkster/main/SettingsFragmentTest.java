/*
 * Robolectric tests for the settings screen inside MainActivity. openSettings builds a new
 * activity, selects the settings drawer item, runs the main looper for 100 ms and finds the
 * fragment by the item id as tag, and it can be called again within a test to check what a fresh
 * screen shows. The tests cover stored spinner and switch choices, the API choice revealed only by
 * ten fast taps on the icon, and a confirmation dialog that either switches the app mode or
 * reverts the radio buttons.
 */
package de.fenvonia.flinkster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.search.SearchSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;
    private SettingsFragment settings;

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Before
    public void setUp() {
        TestServer.start(RuntimeEnvironment.getApplication());
        // SearchSettings.INSTANCE outlives each test, so the duration is reset to 180 before the
        // activity reads it; the first test changes it to 720.
        SearchSettings.INSTANCE.setDuration(180);
        openSettings();
    }

    private void openSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        activity.onNavigationItemSelected(activity.drawer.getMenu().findItem(R.id.menu_nav_settings));
        // idleFor moves the paused looper's clock on by 100 ms and runs what becomes due, so work
        // delayed by the tab switch is done before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_settings));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets a call be used as any View subtype; a wrong type at the call site
     * fails only when the cast runs.
     */
    private <T extends View> T view(int id) {
        return settings.getView().findViewById(id);
    }

    @Test
    public void spinnersAndSwitchesStoreTheirValuesAndSurviveARestart() {
        List<Object> edits = new ArrayList<>();
        // Collects the bus events only while the duration spinner changes, then unsubscribes so
        // this subscriber does not outlive the test.
        Subscription subscription = SearchDurationEditedBus.INSTANCE.getEvents().subscribe(edits::add);
        ((Spinner) view(R.id.duration_options_select)).setSelection(4);
        idle();
        subscription.unsubscribe();
        // Duration position 4 is stored as 12 * 60 = 720.
        assertEquals(12 * 60, SearchSettings.INSTANCE.getDuration());
        assertFalse(edits.isEmpty());

        ((Spinner) view(R.id.backdrop_options_select)).setSelection(1);
        ((Switch) view(R.id.notification_choice_switch)).setChecked(true);
        ((Switch) view(R.id.usage_data_choice_switch)).setChecked(true);
        idle();
        // Backdrop position 1 is stored as map type 4, the value of GoogleMap.MAP_TYPE_HYBRID.
        assertEquals(4, settings.dataManager.getBackdropMapType());
        assertEquals(activity.getString(R.string.app_display_name) + " Version 4.8.4-4840150",
                ((TextView) view(R.id.version_name)).getText().toString());

        // A fresh activity must show the same choices, so they are read back from storage rather
        // than kept in the old views.
        openSettings();
        assertEquals(4, ((Spinner) view(R.id.duration_options_select)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) view(R.id.backdrop_options_select)).getSelectedItemPosition());
        assertTrue(((Switch) view(R.id.notification_choice_switch)).isChecked());
        assertTrue(((Switch) view(R.id.usage_data_choice_switch)).isChecked());
    }

    @Test
    public void onlyTenFastTapsRevealTheApiChoice() {
        tap(600);
        assertEquals(View.GONE, view(R.id.api_choices).getVisibility());
        tap(100);
        assertEquals(View.VISIBLE, view(R.id.api_choices).getVisibility());
    }

    private void tap(long gapMillis) {
        for (int i = 0; i < 10; i++) {
            view(R.id.ic_launcher_icon).performClick();
            // Robolectric's SystemClock.sleep moves the simulated clock on without real waiting,
            // so the click handler sees these gaps between taps.
            SystemClock.sleep(gapMillis);
        }
    }

    @Test
    public void confirmedApiChoiceSwitchesModeAndCancelRevertsIt() {
        // Set before the switch so that confirming test mode takes this URL.
        settings.preferences.edit().putString("hal3_url_test", "http://127.0.0.1:1/test/").apply();
        ((RadioButton) view(R.id.api_test_radio_button)).setChecked(true);
        // Checking the test button opens a confirmation dialog; confirming switches the mode,
        // makes the URL above current and starts LoginActivity.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("http://127.0.0.1:1/test/", settings.appMode.getHal3Url());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A new AppMode over the same preferences reads TEST_MODE, which shows the mode was stored
        // and not only held in settings.appMode.
        assertEquals(AppMode.Mode.TEST_MODE, new AppMode(activity, settings.preferences).getAppMode());

        ((RadioButton) view(R.id.api_live_radio_button)).setChecked(true);
        // Cancelling the switch to live re-checks the test button and leaves test mode on.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((RadioButton) view(R.id.api_test_radio_button)).isChecked());
        assertTrue(settings.appMode.isTestMode());
    }

    /**
     * The first idle lets the dialog opened by the radio change show, and the second lets the
     * clicked button's handler finish before assertions run.
     */
    private void answerDialog(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
