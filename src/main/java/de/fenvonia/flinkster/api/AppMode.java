/*
 * Holds the choice between the standard and test backends and derives the HAL3 and APING base URLs
 * from it. The mode is read once from preferences when the object is built.
 * changeAppModeAndConcierge changes only the in-memory field and writes nothing back, so a new
 * instance starts again from the stored choice. Each URL comes from its preference key when one is
 * set, and otherwise from a string resource.
 */
package de.fenvonia.flinkster.api;

import android.content.Context;
import android.content.SharedPreferences;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.api.persistent.Account;

import timber.log.Timber;

public class AppMode {

    public enum Mode {
        STANDARD, TEST_MODE
    }

    private final Context context;
    private final SharedPreferences preferences;
    private Mode mode;

    public AppMode(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        // valueOf throws IllegalArgumentException if the stored text names no Mode constant.
        mode = Mode.valueOf(preferences.getString(PrefKeys.APP_MODE_CHOICE, Mode.STANDARD.name()));
    }

    public Mode getAppMode() {
        return mode;
    }

    public boolean isTestMode() {
        return mode == Mode.TEST_MODE;
    }

    /**
     * No notification service is reachable: the registration only moves in the log.
     */
    public void changeAppModeAndConcierge(Mode newMode, Account account) {
        mode = newMode;
        Timber.i("notifications of account %s registered for %s",
                account != null ? account.getId() : null, newMode);
    }

    public String getHal3Url() {
        return isTestMode()
                ? setting("hal3_url_test", R.string.hal3_url_test)
                : setting("hal3_url_standard", R.string.hal3_url_standard);
    }

    public String getApingUrl() {
        return isTestMode()
                ? setting("aping_url_test", R.string.aping_url_test)
                : setting("aping_url_standard", R.string.aping_url_standard);
    }

    private String setting(String key, int defaultId) {
        return preferences.getString(key, context.getString(defaultId));
    }
}
