/*
 * Reads and writes a few user settings in SharedPreferences under PrefKeys names. apply updates
 * the in-memory value at once and writes to disk in the background.
 */
package de.fenvonia.flinkster.api;

import android.content.SharedPreferences;

import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.search.SearchSettings;

public class DataManager {

    private final SharedPreferences preferences;

    public DataManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int getBackdropMapType() {
        // Returns 1 while nothing is stored.
        return preferences.getInt(PrefKeys.BACKDROP_MAP_TYPE, 1);
    }

    public void setBackdropMapType(int mapType) {
        preferences.edit().putInt(PrefKeys.BACKDROP_MAP_TYPE, mapType).apply();
    }

    public boolean notifications() {
        return preferences.getBoolean(PrefKeys.NOTIFICATIONS, false);
    }

    public void notifications(boolean enabled) {
        preferences.edit().putBoolean(PrefKeys.NOTIFICATIONS, enabled).apply();
    }

    public boolean isUsageDataEnabled() {
        return preferences.getBoolean(PrefKeys.USAGE_DATA, false);
    }

    public void enableUsageData(boolean enabled) {
        preferences.edit().putBoolean(PrefKeys.USAGE_DATA, enabled).apply();
    }

    public int getDuration() {
        // Comes from the search package's SearchSettings object, not from these preferences or the
        // injected hal3.model.SearchSettings.
        return SearchSettings.INSTANCE.getDuration();
    }
}
