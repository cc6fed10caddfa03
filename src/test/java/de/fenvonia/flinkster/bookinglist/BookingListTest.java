/*
 * Tests the bookings list of the main activity against the stub server's seeded bookings. It
 * covers which buttons each row shows, the login hint for the try-out account, and the detail and
 * damage screens. It also checks that time changes, cancellations and open/close requests reach
 * the server and come back into the list. open starts a fresh server, optionally logs in, and
 * sends the main activity the bookings intent. It then finds the list inside the bookings
 * fragment, which is tagged with its menu item id. Rows are found by laying the list out at a
 * fixed size and matching vehicle names.
 */
package de.fenvonia.flinkster.bookinglist;

import static de.fenvonia.flinkster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.booking.BookingDetailActivity;
import de.fenvonia.flinkster.booking.DamageActivity;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.main.MainActivity;
import de.fenvonia.flinkster.utils.FormattingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookingListTest {

    // Seeded bookings of 100001: Opel Corsa has begun, Ford Focus and VW Polo lie ahead, VW Golf is
    // not confirmed.
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void tearDown() {
        // destroy ends the activity built by open after each test; if a test fails before open
        // runs, the controller is still null here.
        controller.destroy();
    }

    private void open(boolean login) throws Exception {
        TestServer.start(RuntimeEnvironment.getApplication());
        if (login) {
            BaseApp.getAppComponent().accountManager().login("100001", "secret1", false);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The bookings action switches the main activity to the bookings fragment; idling lets
        // that fragment transaction commit so findFragmentByTag finds it.
        activity.onNewIntent(new Intent(activity.getString(R.string.intent_bookings)));
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.menu_nav_bookings))
                .getView().findViewById(R.id.booking_list);
    }

    /** The row of the vehicle, or null. */
    private View row(String vehicle) {
        // Exact specs of 1080 by 5000 pixels give every seeded booking a laid-out child, and
        // getChildAt only sees laid-out rows. Layout runs again on each call, so rows rebound
        // after server updates are seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the name with the shown CharSequence directly.
            if (vehicle.contentEquals(((TextView) row.findViewById(R.id.vehicle_name)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** The row once the rental object's lookup has shown its open/close button. */
    private View shownRow(String vehicle) {
        // row is recomputed inside the condition because layout can rebind or replace children
        // between polls.
        waitFor(() -> row(vehicle) != null
                && row(vehicle).findViewById(R.id.vehicle_current_bookings_open_close_button).isShown());
        return row(vehicle);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the row's button, then the positive button of the newest dialog, which must be the
     * confirmation that click opened.
     */
    private static void confirmDialogOf(View row, int id) {
        row.findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rowsShowTheirButtonsByStatusAndBegin() throws Exception {
        open(true);
        View begun = shownRow("Opel Corsa");
        assertEquals("F-FL 1002", ((TextView) begun.findViewById(R.id.license_plate)).getText().toString());
        // The booking that has begun offers damages and no cancel; the booking ahead shows the
        // reverse below.
        assertTrue(shown(begun, R.id.flinkster_booking_item_damage_button));
        assertFalse(shown(begun, R.id.flinkster_booking_item_cancel_button));

        View ahead = shownRow("Ford Focus");
        assertTrue(shown(ahead, R.id.flinkster_booking_item_cancel_button));
        assertFalse(shown(ahead, R.id.flinkster_booking_item_damage_button));

        View created = row("VW Golf");
        // The unconfirmed booking shows its notice in place of a detail button.
        assertTrue(shown(created, R.id.flinkster_booking_not_confirmed_message));
        assertFalse(shown(created, R.id.flinkster_booking_item_detail_button));

        // performLongClick returns true only if a long-click listener handled it, and that
        // listener shows the tooltip as a toast.
        assertTrue(ahead.findViewById(R.id.flinkster_booking_item_cancel_button).performLongClick());
        assertEquals(activity.getString(R.string.tooltip_cancel_booking), ShadowToast.getTextOfLatestToast());

        // A row bound to another booking while the lookup for its former one runs keeps that one's buttons away.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        int corsa = list.getChildAdapterPosition(begun);
        int golf = list.getChildAdapterPosition(created);
        // The begun booking's holder is bound to its own booking, which starts its lookup, and
        // then rebound to the unconfirmed one. The holder of the booking ahead is bound to the
        // begun booking.
        adapter.bindViewHolder(list.getChildViewHolder(begun), corsa);
        adapter.bindViewHolder(list.getChildViewHolder(begun), golf);
        adapter.bindViewHolder(list.getChildViewHolder(ahead), corsa);
        long later = System.currentTimeMillis() + 500;
        // Waiting at least 500 ms, and until the second holder shows the damage button, gives the
        // first lookup time to answer. The reassigned holder must still hide the open/close button
        // afterwards.
        waitFor(() -> System.currentTimeMillis() > later && shown(ahead, R.id.flinkster_booking_item_damage_button));
        assertFalse(shown(begun, R.id.vehicle_current_bookings_open_close_button));
    }

    @Test
    public void theTryOutAccountGetsTheLoginHint() throws Exception {
        open(false);
        View hint = activity.findViewById(R.id.view_login_required);
        // Without a login the bookings screen shows the hint, and its button starts the login with
        // the bookings request code.
        assertTrue(hint.isShown());
        hint.findViewById(R.id.button_login).performClick();
        assertEquals(RequestCode.LOGIN_REQUEST_BOOKING.ordinal(),
                shadowOf(activity).getNextStartedActivity().getIntExtra("request_code", -1));

        // Opened once more from the drawer, then logged in: no hint is left over the list.
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // Leaving for search and coming back rebuilds the bookings screen once more before the
        // login.
        activity.onNavigationItemSelected(menu.findItem(R.id.menu_nav_search));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onNavigationItemSelected(menu.findItem(R.id.menu_nav_bookings));
        shadowOf(Looper.getMainLooper()).idle();
        BaseApp.getAppComponent().accountManager().login("100001", "secret1", false);
        // After login, the count of 3 under the list's parent holds only if no second hint was
        // left there.
        assertEquals(3, ((ViewGroup) list.getParent()).getChildCount());
    }

    @Test
    public void detailAndDamagesOpenTheirScreens() throws Exception {
        open(true);
        View begun = shownRow("Opel Corsa");
        begun.findViewById(R.id.flinkster_booking_item_detail_button).performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        // The booking from the detail intent gives the expected text through the same formatter,
        // so the check does not depend on locale or time zone.
        IBooking booking = (IBooking) detailIntent.getSerializableExtra("booking");
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, detailIntent).setup().get();
        assertEquals("Opel Corsa", detail.getTitle().toString());
        assertEquals(new FormattingHelper(detail).formatTimeframe(booking.getBegin(), booking.getEnd()),
                ((TextView) detail.findViewById(R.id.time_frame)).getText().toString());

        begun.findViewById(R.id.flinkster_booking_item_damage_button).performClick();
        DamageActivity damages = Robolectric.buildActivity(DamageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView reports = damages.findViewById(R.id.damage_list);
        // The damage list gets its adapter only once the server's reports arrive; the first item
        // is the seeded report.
        waitFor(() -> reports.getAdapter() != null);
        assertEquals("Scratch on the rear bumper", reports.getAdapter().getItem(0));
    }

    @Test
    public void changeTimeAndCancelReachTheServerAndTheList() throws Exception {
        open(true);
        View ahead = shownRow("Ford Focus");
        ahead.findViewById(R.id.flinkster_booking_item_detail_button).performClick();
        // The detail intent is read only for the booking's current end; the detail screen is not
        // built here.
        IBooking booking = (IBooking) shadowOf(activity).getNextStartedActivity().getSerializableExtra("booking");
        // A new end in the same hour as the old one.
        Calendar end = Calendar.getInstance();
        end.setTime(booking.getEnd());
        // The minute becomes 45 if below 30, otherwise 15, so the hour stays the same and the
        // minute always changes: an end at 10:20 becomes 10:45, and one at 10:40 becomes 10:15.
        end.set(Calendar.MINUTE, end.get(Calendar.MINUTE) < 30 ? 45 : 15);
        ahead.findViewById(R.id.flinkster_booking_item_change_time_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        // The positive button applies the picked time, which sends the change to the server.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String expected = new FormattingHelper(activity).formatTimeframe(booking.getBegin(), end.getTime());
        // The row's time frame must show the new end, which happens only after the server's answer
        // has refreshed the list.
        waitFor(() -> row("Ford Focus") != null && expected.contentEquals(
                ((TextView) row("Ford Focus").findViewById(R.id.time_frame)).getText()));

        confirmDialogOf(shownRow("VW Polo"), R.id.flinkster_booking_item_cancel_button);
        // The cancelled booking's row must vanish while the other remains, so the list was
        // reloaded and not just emptied.
        waitFor(() -> row("VW Polo") == null && row("Ford Focus") != null);
    }

    @Test
    public void openCloseSaysWhetherItWorked() throws Exception {
        open(true);
        confirmDialogOf(shownRow("Opel Corsa"), R.id.vehicle_current_bookings_open_close_button);
        // The begun booking's car opens, and the success toast text confirms it.
        waitFor(() -> activity.getString(R.string.booking_car_opened).equals(ShadowToast.getTextOfLatestToast()));

        // A booking that has not begun does not open its car.
        confirmDialogOf(shownRow("Ford Focus"), R.id.vehicle_current_bookings_open_close_button);
        // The refusal appears as a dialog fragment tagged errorDialog, whose title carries the
        // server's message.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertEquals("Car not accessible", shadowOf((AlertDialog) error.getDialog()).getTitle().toString());
    }
}
