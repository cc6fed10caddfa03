package de.fenvonia.flinkster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.search.SearchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        TestServer.start(RuntimeEnvironment.getApplication());
        SearchSettings.INSTANCE.setDuration(180);
        openSettings();
    }

    private void openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.onNavigationItemSelected(activity.drawer.getMenu().findItem(R.id.menu_nav_settings));
        idle();
        settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_settings));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return settings.getView().findViewById(id);
    }

    @Test
    public void spinnersAndSwitchesStoreTheirValuesAndSurviveARestart() {
        List<Object> edits = new ArrayList<>();
        Subscription subscription = SearchDurationEditedBus.INSTANCE.getEvents().subscribe(edits::add);
        ((Spinner) view(R.id.duration_options_select)).setSelection(4);
        idle();
        subscription.unsubscribe();
        assertEquals(12 * 60, SearchSettings.INSTANCE.getDuration());
        assertEquals(1, edits.size());

        ((Spinner) view(R.id.backdrop_options_select)).setSelection(1);
        idle();
        assertEquals(4, settings.dataManager.getBackdropMapType());
        ((Switch) view(R.id.notification_choice_switch)).setChecked(true);
        assertTrue(settings.dataManager.notifications());
        assertEquals(View.VISIBLE, view(R.id.usage_data_choice_layout).getVisibility());
        ((Switch) view(R.id.usage_data_choice_switch)).setChecked(true);
        assertTrue(settings.dataManager.isUsageDataEnabled());
        assertEquals(activity.getString(R.string.app_display_name) + " Version 4.8.4-4840150",
                ((TextView) view(R.id.version_name)).getText().toString());

        openSettings();
        assertEquals(4, ((Spinner) view(R.id.duration_options_select)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) view(R.id.backdrop_options_select)).getSelectedItemPosition());
        assertTrue(((Switch) view(R.id.notification_choice_switch)).isChecked());
        assertTrue(((Switch) view(R.id.usage_data_choice_switch)).isChecked());
    }

    @Test
    public void onlyTenFastTapsRevealTheApiChoice() {
        View icon = view(R.id.ic_launcher_icon);
        for (int i = 0; i < 10; i++) {
            icon.performClick();
            SystemClock.sleep(600);
        }
        assertEquals(View.GONE, view(R.id.api_choices).getVisibility());
        for (int i = 0; i < 10; i++) {
            icon.performClick();
            SystemClock.sleep(100);
        }
        assertEquals(View.VISIBLE, view(R.id.api_choices).getVisibility());
    }

    @Test
    public void confirmedApiChoiceSwitchesModeAndCancelRevertsIt() {
        String testHal3 = "http://127.0.0.1:1/test-hal3/";
        settings.preferences.edit().putString("hal3_url_test", testHal3).apply();

        ((RadioButton) view(R.id.api_test_radio_button)).setChecked(true);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(settings.appMode.isTestMode());
        assertEquals(testHal3, settings.appMode.getHal3Url());
        assertEquals("TEST_MODE", settings.preferences.getString(PrefKeys.APP_MODE_CHOICE, null));
        assertTrue(startedLogin());
        assertEquals(AppMode.Mode.TEST_MODE,
                new AppMode(activity, settings.preferences).getAppMode());

        ((RadioButton) view(R.id.api_live_radio_button)).setChecked(true);
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((RadioButton) view(R.id.api_test_radio_button)).isChecked());
        assertTrue(settings.appMode.isTestMode());
        assertFalse(dialog.isShowing());
    }

    private boolean startedLogin() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
