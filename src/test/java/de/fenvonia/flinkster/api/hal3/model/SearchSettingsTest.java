/*
 * Checks how the preference-backed search settings model adjusts and persists the begin kept in
 * the search singleton. validateStartTime moves a start in the past to now or later, keeping its
 * span to the end, and leaves a future start alone. store persists the begin, so a new model built
 * on the same preferences restores it. tearDown clears begin and end because the singleton keeps
 * them across tests.
 */
package de.fenvonia.flinkster.api.hal3.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

    private static final long HOUR = 3600000L;

    private final de.fenvonia.flinkster.search.SearchSettings search =
            de.fenvonia.flinkster.search.SearchSettings.INSTANCE;

    @After
    public void tearDown() {
        search.setBegin(null);
        search.setEnd(null);
    }

    @Test
    public void aStartInThePastMovesToNowWithItsFrameAndStoreKeepsTheFrame() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        search.setBegin(new Date(now - HOUR));
        search.setEnd(new Date(now + HOUR));
        SearchSettings settings = new SearchSettings(preferences);

        // Begin is an hour ago and end an hour ahead, so the 2-hour span must survive the move.
        settings.validateStartTime();
        assertTrue(search.getBegin().getTime() >= now);
        assertEquals(2 * HOUR, search.getEnd().getTime() - search.getBegin().getTime());

        Date future = new Date(now + 5 * HOUR);
        search.setBegin(future);
        search.setEnd(null);
        settings.validateStartTime();
        assertEquals(future, search.getBegin());
        // With no end set, the timeframe ends getDuration minutes after the begin, converted at
        // 60000 ms per minute.
        assertEquals(search.getDuration() * 60000L, settings.getTimeframe().getEnd().getTime() - future.getTime());

        settings.store();
        search.setBegin(null);
        // Building a model reads the stored values back into the singleton; end stays null because
        // none was set when store ran.
        new SearchSettings(preferences);
        assertEquals(future, search.getBegin());
        assertEquals(null, search.getEnd());
    }
}
