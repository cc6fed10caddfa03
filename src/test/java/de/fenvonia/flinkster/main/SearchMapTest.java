/*
 * Robolectric tests that open MainActivity with a deep-link location and drive the search map
 * fragment through marker taps, the station bottom sheet, the vehicle list, back presses,
 * recreation and failing searches. setUp starts the TestServer before the activity is built and
 * resumed, and the assertions check the stations and vehicles the app shows afterwards.
 * SearchSettings.INSTANCE is shared by every test in the process, so its begin and end are cleared
 * both before and after each test. The helpers wait instead of sleeping: awaitMarkers polls
 * through waitFor until the map exists and holds the wanted marker count, and idle drains the main
 * looper after clicks whose effects are posted.
 */
package de.fenvonia.flinkster.main;

import static de.fenvonia.flinkster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.bottomsheet.BottomSheetBehaviorGoogleMapsLike;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.search.SearchSettings;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchMapTest {

    /**
     * Passed as the deep-link extra in setUp; the first test expects the camera target to equal it
     * exactly, which holds because LatLng compares both doubles with ==.
     */
    private static final LatLng MAIN_STATION = new LatLng(50.1070, 8.6638);
    /**
     * Must match a marker title exactly, since marker() compares titles with equals and
     * openMainStation clicks the marker of this name.
     */
    private static final String MAIN_STATION_NAME = "Frankfurt Hauptbahnhof";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestServer.start(app);
        // Reset here and again in tearDown, because searchErrorsAreShownOnceAllLayersFinished
        // leaves an end before the begin that would otherwise reach the next test.
        SearchSettings.INSTANCE.setBegin(null);
        SearchSettings.INSTANCE.setEnd(null);
        // setup() takes the activity through create, start, resume and visible; the deep-link
        // extra is keyed by the enum constant's name.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(IntentKeys.DEEP_LINK_LOCATION.name(), MAIN_STATION)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SearchSettings.INSTANCE.setBegin(null);
        SearchSettings.INSTANCE.setEnd(null);
    }

    /**
     * Runs every task queued on the main looper, such as the map's onMapReady post or a
     * camera-idle callback, so effects of a click are visible to the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up through the current activity on each call, by the tag that is the menu item id as
     * a string, so it still finds the new fragment after controller.recreate() once activity has
     * been reassigned.
     */
    private SearchMapFragment fragment() {
        return (SearchMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_search));
    }

    /**
     * getMap() is checked for null first because the map arrives through a posted callback; the
     * lambda is polled until the map holds exactly count markers, so a stale result with a
     * different count keeps it waiting.
     */
    private GoogleMap awaitMarkers(int count) {
        waitFor(() -> fragment().getMap() != null && fragment().getMap().getMarkers().size() == count);
        return fragment().getMap();
    }

    /**
     * Linear search by title; an absent title fails the test with an AssertionError naming it, so
     * a bare call such as marker(map, "Frankfurt Konstablerwache") still checks that the marker is
     * there.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Waits for the two stations of the deep-link search, taps the main station and drains the
     * looper so the bottom sheet is filled before the fragment's root view is returned.
     */
    private View openMainStation() {
        GoogleMap map = awaitMarkers(2);
        map.performMarkerClick(marker(map, MAIN_STATION_NAME));
        idle();
        return fragment().getView();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A null title or message skips that check, so dialogShows(null, msg) matches any title;
     * anything but an AlertDialog, or no dialog at all, gives false, which keeps waitFor polling.
     */
    private static boolean dialogShows(String title, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && (title == null
                || title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) && (message == null
                || message.equals(shadowOf((AlertDialog) dialog).getMessage().toString()));
    }

    @Test
    public void mapSearchesAroundTheDeepLinkAndAMarkerOpensItsStation() {
        // The deep-link search around the main station yields two markers: the station itself and
        // Frankfurt Konstablerwache.
        GoogleMap map = awaitMarkers(2);
        assertEquals(MAIN_STATION, map.getCameraPosition().target);
        marker(map, "Frankfurt Konstablerwache");

        View view = openMainStation();
        assertEquals(View.VISIBLE, view.findViewById(R.id.bottom_sheet).getVisibility());
        assertEquals(MAIN_STATION_NAME, text(view, R.id.station_full_name));
        assertEquals("Am Hauptbahnhof 1, 60329 Frankfurt am Main", text(view, R.id.station_address));
        assertEquals("Parking deck P2, bays 10 to 14.", text(view, R.id.station_details_label));
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.vehicle_list)).getAdapter().getItemCount());
        assertEquals(R.drawable.marker_station_focused, marker(map, MAIN_STATION_NAME).getIcon().getResourceId());
        // A tap on the map clears the selection, so the icon returns to the plain drawable; the
        // stub map calls the listener directly, so no idle is needed before the check.
        map.performMapClick(MAIN_STATION);
        assertEquals(R.drawable.marker_station, marker(map, MAIN_STATION_NAME).getIcon().getResourceId());

        // A deep link that comes while another tab shows moves the map and shows it.
        activity.onNavigationItemSelected(activity.drawer.getMenu().findItem(R.id.menu_nav_settings));
        idle();
        LatLng cologne = new LatLng(50.9430, 6.9589);
        activity.onNewIntent(new Intent().putExtra(IntentKeys.DEEP_LINK_LOCATION.name(), cologne));
        // Exactly one marker around Cologne also shows that the two Frankfurt markers were
        // cleared.
        map = awaitMarkers(1);
        assertTrue(fragment().isVisible());
        assertEquals(cologne, map.getCameraPosition().target);
        marker(map, "Koeln Hauptbahnhof");

        // Moved back by the user, the map searches again where it comes to rest.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MAIN_STATION, 14));
        // The stub's moveCamera posts the camera-idle callback, and the search it starts is
        // awaited by polling until the two Frankfurt markers are back.
        marker(awaitMarkers(2), MAIN_STATION_NAME);
    }

    @Test
    public void bottomSheetMovesWithHeaderAndBackAndSurvivesRecreation() {
        View view = openMainStation();
        BottomSheetBehaviorGoogleMapsLike<?> sheet = BottomSheetBehaviorGoogleMapsLike.from(view.findViewById(R.id.bottom_sheet));
        View toolbar = view.findViewById(R.id.toolbar);
        // A station opened from its marker starts at the anchor point.
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT, sheet.getState());

        view.findViewById(R.id.header).performClick();
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED, sheet.getState());
        assertEquals(View.GONE, toolbar.getVisibility());
        // Back first hides the expanded sheet and brings the toolbar back, and a second back from
        // hidden reopens it at the anchor point.
        back();
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN, sheet.getState());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        back();
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT, sheet.getState());
        // The first tap expands the sheet as above, the second collapses it.
        view.findViewById(R.id.header).performClick();
        view.findViewById(R.id.header).performClick();
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED, sheet.getState());

        // recreate() builds a new activity and fragment, so activity, view and sheet are fetched
        // again; state, station, vehicle list and toolbar visibility must come back from the saved
        // state.
        controller.recreate();
        activity = controller.get();
        idle();
        view = fragment().getView();
        sheet = BottomSheetBehaviorGoogleMapsLike.from(view.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED, sheet.getState());
        assertEquals(MAIN_STATION_NAME, text(view, R.id.station_full_name));
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.vehicle_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.toolbar).getVisibility());
        // From collapsed, back expands; two more backs still leave the activity open, and only the
        // fourth back after recreation finishes it.
        back();
        assertEquals(BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED, sheet.getState());
        back();
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vehicleRowsOpenOneAtATimeAndOfferRouteAndBooking() {
        RecyclerView list = openMainStation().findViewById(R.id.vehicle_list);
        // Lets the RecyclerView lay out its rows so view holders exist at positions 0 and 1.
        idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("VW Golf", text(first, R.id.rental_object_name));
        assertEquals("F-FL 1001", text(first, R.id.rental_object_license_plate));
        assertEquals(app.getString(R.string.rental_object_available), text(first, R.id.rental_object_availability));

        first.performClick();
        idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rental_object_details).getVisibility());
        // Rows open one at a time: opening row 1 closes row 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rental_object_details).getVisibility());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, second.findViewById(R.id.rental_object_details).getVisibility());
        // getGlobalVisibleRect returns true only if part of the book button is on screen, which
        // VISIBLE alone does not prove.
        assertTrue(second.findViewById(R.id.rental_object_book).getGlobalVisibleRect(new Rect()));

        second.findViewById(R.id.rental_object_route).performClick();
        // Pops the intent the route button started; the coordinates in its geo URI are not
        // MAIN_STATION's.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString().startsWith("geo:50.1069,8.664?"));

        // the try-out account books after a login
        second.findViewById(R.id.rental_object_book).performClick();
        idle();
        // The request code travels as the enum's ordinal in an int extra, and -1 would mean that
        // extra is missing.
        assertEquals(RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal(),
                shadowOf(app).getNextStartedActivity().getIntExtra("request_code", -1));
    }

    @Test
    public void searchErrorsAreShownOnceAllLayersFinished() {
        // Waiting for the first search keeps its result apart from the two searches started below.
        awaitMarkers(2);
        // An end one minute before the begin is an invalid range; emitSearch makes the map search
        // again with these settings.
        SearchSettings.INSTANCE.setBegin(new Date());
        SearchSettings.INSTANCE.setEnd(new Date(System.currentTimeMillis() - 60000));
        SearchDurationEditedBus.INSTANCE.emitSearch();
        waitFor(() -> dialogShows("Invalid time frame", null));

        // With the range valid again, the search URL preference is pointed at port 1 on localhost,
        // where the connection is expected to fail and yield the connection error dialog.
        SearchSettings.INSTANCE.setEnd(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("aping_url_standard", "http://127.0.0.1:1/aping/").apply();
        SearchDurationEditedBus.INSTANCE.emitSearch();
        waitFor(() -> dialogShows(null, app.getString(R.string.aping_error_connection)));
        // The failed search leaves no markers, not even those of the first search.
        assertEquals(0, fragment().getMap().getMarkers().size());
    }
}
