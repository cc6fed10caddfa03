/*
 * Tests the station screen: the login hint for the try-out account, loading the profile's station
 * into the header, tile, list and map, reloading on refresh and on account switch, and drawing a
 * station handed over before the map is ready. setUp builds MainActivity against TestServer,
 * selects the station item and keeps the fragment and its view, which every test reads. tearDown
 * takes the activity down through pause, stop and destroy.
 */
package de.fenvonia.flinkster.main;

import static de.fenvonia.flinkster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.constants.RequestCode;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MyStationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyStationFragment fragment;
    private View view;

    @Before
    public void setUp() {
        TestServer.start(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onNavigationItemSelected(activity.drawer.getMenu().findItem(R.id.menu_nav_station));
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MyStationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_station));
        view = fragment.getView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static GoogleMap map(View view) {
        // getMapAsync delivers through a callback, and the one-element array gives the lambda
        // somewhere to write. If the callback has not run after idling, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tryOutAccountGetsTheLoginHint() {
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_login_required).getVisibility());
        // Top at or below the toolbar's bottom means the hint is laid out beneath the toolbar, not
        // under it.
        assertTrue(view.findViewById(R.id.view_login_required).getTop() >= view.findViewById(R.id.toolbar).getBottom());
        view.findViewById(R.id.button_login).performClick();
        assertEquals(RequestCode.LOGIN_REQUEST_STATION.ordinal(),
                shadowOf(app).getNextStartedActivity().getIntExtra("request_code", -1));
    }

    @Test
    public void stationOfTheProfileLoadsAndReloadsOnRefreshAndAccountSwitch() throws Exception {
        // No idling follows. The waits below poll until the station arrives.
        activity.accountManager.login("100001", "secret1", false);
        waitFor(() -> text(R.id.simpleHeaderName).equals("Frankfurt Hauptbahnhof"));
        // The overlay going back to GONE marks the end of loading.
        waitFor(() -> view.findViewById(R.id.loadOverlay).getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.view_login_required).getVisibility());
        assertEquals("Am Hauptbahnhof 1, 60329 Frankfurt am Main", text(R.id.simpleHeaderAddress));
        assertEquals("Parking deck P2, bays 10 to 14.", text(R.id.rentalTileLabel));
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.rentalObjectRecyclerView)).getAdapter().getItemCount());
        GoogleMap map = map(view);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // A delta of 0 requires the zoom to be exactly 17.
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals(1, map.getMarkers().size());
        // The station outline is drawn as one polygon of four points.
        assertEquals(4, map.getPolygons().get(0).getPoints().size());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Refresh shows the overlay at once, and it hides again when the reload completes.
        assertEquals(View.VISIBLE, view.findViewById(R.id.loadOverlay).getVisibility());
        waitFor(() -> view.findViewById(R.id.loadOverlay).getVisibility() == View.GONE);

        // Switching to another account reloads the station shown.
        activity.accountManager.login("100002", "secret2", true);
        waitFor(() -> text(R.id.simpleHeaderName).equals("Frankfurt Konstablerwache"));

        // A refresh of an account without a station ends with the hint, not the overlay.
        activity.accountManager.login("100003", "secret3", true);
        // isShown is true only when the view and all its ancestors are visible.
        waitFor(() -> view.findViewById(R.id.station_no_content).isShown());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> view.findViewById(R.id.loadOverlay).getVisibility() == View.GONE);
    }

    @Test
    public void stationGivenBeforeTheMapIsReadyIsDrawnOnIt() {
        MyStationFragment early = new MyStationFragment();
        // commitNow creates the view synchronously. The setup calls below then run before map
        // idles the looper, so before the map callback fires.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, early).commitNow();
        LatLng station = new LatLng(50.107, 8.6638);
        early.setupMap(station, R.drawable.marker_station);
        // A single-point polygon is enough, since only the polygon count is checked.
        early.setupBackdropPolygon(new PolygonOptions().addAll(Collections.singletonList(station)));
        GoogleMap map = map(early.getView());
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
    }
}
