package de.fenvonia.flinkster.api.hal3.model;

import android.content.SharedPreferences;

import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.Timeframe;

import java.util.Date;

/**
 * Keeps the time frame and duration of search.SearchSettings across starts and gives the frame searched.
 */
public class SearchSettings {

    private static final String KEY_BEGIN = "search_begin";
    private static final String KEY_END = "search_end";
    private static final String KEY_DURATION = "search_duration";

    private final SharedPreferences preferences;
    private final de.fenvonia.flinkster.search.SearchSettings search =
            de.fenvonia.flinkster.search.SearchSettings.INSTANCE;

    /**
     * A stored value is read only where the search has none yet, so a frame a deep link set wins.
     */
    public SearchSettings(SharedPreferences preferences) {
        this.preferences = preferences;
        search.setDuration(preferences.getInt(KEY_DURATION, search.getDuration()));
        if (search.getBegin() == null && preferences.contains(KEY_BEGIN)) {
            search.setBegin(new Date(preferences.getLong(KEY_BEGIN, 0)));
        }
        if (search.getEnd() == null && preferences.contains(KEY_END)) {
            search.setEnd(new Date(preferences.getLong(KEY_END, 0)));
        }
    }

    /**
     * A start in the past moves to now. A set end moves along, so the frame keeps its length.
     */
    public void validateStartTime() {
        Date begin = search.getBegin();
        Date now = DateUtils.now();
        if (begin != null && begin.before(now)) {
            Date end = search.getEnd();
            search.setBegin(now);
            if (end != null) {
                search.setEnd(new Date(end.getTime() + now.getTime() - begin.getTime()));
            }
        }
    }

    public void store() {
        SharedPreferences.Editor editor = preferences.edit();
        putDate(editor, KEY_BEGIN, search.getBegin());
        putDate(editor, KEY_END, search.getEnd());
        editor.putInt(KEY_DURATION, search.getDuration());
        editor.apply();
    }

    private static void putDate(SharedPreferences.Editor editor, String key, Date date) {
        if (date == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, date.getTime());
        }
    }

    public Timeframe getTimeframe() {
        Date begin = search.getBegin() != null ? search.getBegin() : DateUtils.now();
        Date end = search.getEnd() != null ? search.getEnd()
                : new Date(begin.getTime() + search.getDuration() * 60000L);
        return new Timeframe(begin, end);
    }
}
