/*
 * Tests the booking confirmation screen against the stub server. A confirmed booking finishes the
 * screen and opens the booking list, and a second booking of the same vehicle and time is refused.
 * The paying account can be switched through the account list, and an unavailable vehicle cannot
 * be booked. The last test checks that a booking asked for without a login survives recreation of
 * the main activity and resumes once the login result arrives. setUp starts a fresh server for
 * each test, so the seeded data is unchanged, and takes the account manager from the app
 * component.
 */
package de.fenvonia.flinkster.booking;

import static de.fenvonia.flinkster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.events.BottomSheetBookEvent;
import de.fenvonia.flinkster.main.MainActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.utils.Timeframe;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ConfirmBookingTest {

    /**
     * The same vehicle and station are used for every confirmation, so a second booking in the
     * same frame collides on the server.
     */
    private static final FlinksterRentalObject CAR =
            new FlinksterRentalObject("V2001", "Ford Focus", "F-FL 2001", true, false, 50.1146, 8.6866);
    private static final FlinksterRentalPoint STATION = new FlinksterRentalPoint("S200", "Frankfurt Konstablerwache",
            "Kurt-Schumacher-Str. 10", "", 50.1146, 8.6867, new ArrayList<>(), new ArrayList<>());

    private AccountManager accountManager;

    @Before
    public void setUp() {
        TestServer.start(RuntimeEnvironment.getApplication());
        accountManager = BaseApp.getAppComponent().accountManager();
    }

    /** One hour, beginning the given hours from now. */
    private static Timeframe hoursAhead(int hours) {
        // The long literal makes the product long, so large hour counts do not overflow int.
        long begin = System.currentTimeMillis() + hours * 3_600_000L;
        return new Timeframe(new Date(begin), new Date(begin + 3_600_000L));
    }

    private ConfirmBookingActivity confirm(Timeframe timeframe, boolean available) {
        // The start helper is given the application context, so its intent is recorded on the
        // application's shadow rather than an activity's.
        ConfirmBookingActivity.start(RuntimeEnvironment.getApplication(), timeframe, CAR, STATION, available);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ConfirmBookingActivity.class, intent).setup().get();
    }

    private static String text(ConfirmBookingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the account in the row of the account list; true if that row was marked as the one in use. */
    private static boolean pick(ConfirmBookingActivity activity, int row) {
        // The click starts the account list; the helper builds it and idles so the list is filled.
        activity.findViewById(R.id.confirm_booking_account).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        SelectAccountActivity selectActivity =
                Robolectric.buildActivity(SelectAccountActivity.class, select).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = selectActivity.findViewById(R.id.select_account_list);
        // Measuring and laying the list out at 1000 by 1000 creates view holders; without layout,
        // findViewHolderForAdapterPosition returns null and the next line throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // isShown is read before the click, so it reports whether this row was marked as the
        // current account.
        boolean marked = item.findViewById(R.id.select_account_number_selected).isShown();
        item.findViewById(R.id.select_account_number_parent).performClick();
        // The list's result is handed back by hand, as the system would on finish, which updates
        // the account shown on the confirmation screen.
        shadowOf(activity).receiveResult(select, shadowOf(selectActivity).getResultCode(),
                shadowOf(selectActivity).getResultIntent());
        return marked;
    }

    private static String errorTitle(ConfirmBookingActivity activity) {
        activity.findViewById(R.id.confirm_booking_button).performClick();
        // The booking request goes to the server, and the first dialog that appears is taken as
        // its answer; its title carries the server's error.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void booksTheVehicleAndOpensTheBookingList() throws Exception {
        accountManager.login("100001", "secret1", false);
        ConfirmBookingActivity activity = confirm(hoursAhead(24), true);
        assertEquals("Ford Focus", text(activity, R.id.vehicle_name));
        assertEquals("Frankfurt Konstablerwache", text(activity, R.id.station_full_name));
        assertTrue(text(activity, R.id.confirm_booking_account).contains("100001"));

        activity.findViewById(R.id.confirm_booking_button).performClick();
        // Success finishes the screen, and the next started intent must target the main activity
        // with the bookings action.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.intent_bookings), next.getAction());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The car is taken in this time frame now: the server's refusal shows.
        ConfirmBookingActivity again = confirm(hoursAhead(24), true);
        assertEquals("Vehicle not available", errorTitle(again));
        assertTrue(again.findViewById(R.id.confirm_booking_button).isEnabled());
    }

    @Test
    public void theChosenAccountPaysAndAnUnavailableVehicleCannotBeBooked() throws Exception {
        accountManager.login("100001", "secret1", false);
        accountManager.login("100002", "secret2", true);
        // With two accounts logged in and the first one made current, row 0 of the list is the
        // account in use and row 1 the other.
        accountManager.switchAccount(accountManager.getAllAccounts().get(0));
        ConfirmBookingActivity activity = confirm(hoursAhead(48), true);

        // False because row 1 is not the account in use when the list opens.
        assertFalse(pick(activity, 1));
        assertTrue(text(activity, R.id.confirm_booking_account).contains("100002"));
        // The locked second account may not book.
        assertEquals("Account locked", errorTitle(activity));
        // The list marks the account in use, and the first can be picked back.
        assertFalse(pick(activity, 0));
        assertTrue(text(activity, R.id.confirm_booking_account).contains("100001"));

        ConfirmBookingActivity unavailable = confirm(hoursAhead(48), false);
        // Passing false for availability disables the button and shows the unavailable notice
        // without any server call.
        assertFalse(unavailable.findViewById(R.id.confirm_booking_button).isEnabled());
        assertTrue(unavailable.findViewById(R.id.confirm_booking_unavailable).isShown());
    }

    @Test
    public void aBookingFromTheTryOutAccountWaitsForTheLoginThroughRecreation() {
        // No account is logged in, so the booking event makes the main activity start the login
        // screen with the bottom-sheet request code as an extra.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Timeframe timeframe = hoursAhead(1);
        EventBus.getDefault().post(new BottomSheetBookEvent(timeframe, CAR, STATION, true));
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal(), login.getIntExtra("request_code", -1));

        // recreate destroys and rebuilds the activity, so the pending booking must be kept across
        // it; the login result is then delivered to the new instance.
        controller.recreate();
        controller.get().onActivityResult(RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal(),
                ResultCode.SUCCESS.ordinal(), null);
        // The confirmation is started through the application, so its intent is read from the
        // application's shadow, and its extras must equal the vehicle and time frame from the
        // event.
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfirmBookingActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(CAR, confirm.getSerializableExtra("rental_object"));
        assertEquals(timeframe, confirm.getSerializableExtra("book_request"));
        controller.destroy();
    }
}
