/*
 * Preference key names shared by AppMode and DataManager; renaming one leaves values already
 * stored under the old key unread.
 */
package de.fenvonia.flinkster.api.constants;

public final class PrefKeys {

    public static final String APP_MODE_CHOICE = "app_mode_choice";
    public static final String BACKDROP_MAP_TYPE = "backdrop_map_type";
    public static final String NOTIFICATIONS = "notifications";
    public static final String USAGE_DATA = "usage_data";

    private PrefKeys() {
    }
}
