/*
 * Checks that a deep link activity whose loading ends in deeplinkError opens the startup screen at
 * the link's location and stores the link's timeframe in the shared search settings. The nested
 * subclass turns any link data into an empty payload and calls deeplinkError straight from
 * getObservable, so setting the activity up is enough to reach that path. tearDown clears the
 * settings singleton afterwards.
 */
package de.fenvonia.flinkster.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.StartupActivity;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.Timeframe;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {

    private static final LatLng LOCATION = new LatLng(50.9430, 6.9589);
    /**
     * The two dates are 3,600,000 ms apart, which is one hour. The same instances are passed to
     * deeplinkError and expected back.
     */
    private static final Timeframe TIMEFRAME = new Timeframe(new Date(4000000000000L), new Date(4000003600000L));

    /** An external app's deep link that the app cannot book from, so it falls back to the map. */
    public static class UnbookableDeeplinkActivity extends DeeplinkActivity<IDeepLinkData> {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate runs, because a theme applied after views are
            // inflated does not restyle them.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void inject() {
        }

        @Override
        public IDeepLinkParser<IDeepLinkData> getParser() {
            // Ignores its input and always yields an empty payload, so any intent data parses.
            return data -> new IDeepLinkData() { };
        }

        @Override
        public Subscription getObservable(IDeepLinkData deepLinkData) {
            // Reports the error at once and returns an empty subscription, so no asynchronous work
            // is left to cancel.
            deeplinkError(LOCATION, TIMEFRAME);
            return Subscriptions.empty();
        }
    }

    @After
    public void tearDown() {
        // SearchSettings.INSTANCE outlives the test, so the begin and end written by deeplinkError
        // would otherwise leak into later tests.
        SearchSettings.INSTANCE.setBegin(null);
        SearchSettings.INSTANCE.setEnd(null);
    }

    @Test
    public void deeplinkErrorOpensTheAppAtTheLocationAndTimeframe() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(UnbookableDeeplinkActivity.class).setup();

        // getNextStartedActivity returns the oldest started intent not yet read. The assertions
        // rely on deeplinkError having fired during setup.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LOCATION, started.getParcelableExtra(IntentKeys.DEEP_LINK_LOCATION.name()));
        // The timeframe does not travel in the intent. It is read back from the search settings.
        assertEquals(TIMEFRAME.getBegin(), SearchSettings.INSTANCE.getBegin());
        assertEquals(TIMEFRAME.getEnd(), SearchSettings.INSTANCE.getEnd());
    }
}
