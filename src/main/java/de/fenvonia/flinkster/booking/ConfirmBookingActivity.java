/*
 * Shows a vehicle, its station, a time frame and the paying account, and posts one booking to
 * HAL3. The static start method packs the four values into intent extras, and onCreate reads them
 * back under the same keys. The chosen account is held in a field that survives recreation through
 * the saved state. It can be swapped through SelectAccountActivity, whose result also switches the
 * app-wide current account. The post runs on the io scheduler and its outcome is handled on the
 * main thread. Success opens MainActivity and closes this screen; failure enables the button again
 * and shows an error.
 */
package de.fenvonia.flinkster.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.animation.ActivityAnimationsKt;
import de.fenvonia.flinkster.api.hal3.HAL3Api;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.main.MainActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.utils.Timeframe;
import de.fenvonia.flinkster.views.TimeframeView;

import javax.inject.Inject;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the vehicle, its station, the time frame and the paying account, and books the vehicle at
 * HAL3. A booked vehicle leads to the booking list.
 */
public class ConfirmBookingActivity extends BaseActivity {

    /**
     * start and onCreate share these keys; changing one side alone leaves onCreate reading null or
     * false.
     */
    private static final String EXTRA_BOOK_REQUEST = "book_request";
    private static final String EXTRA_RENTAL_OBJECT = "rental_object";
    private static final String EXTRA_RENTAL_POINT = "rental_point";
    private static final String EXTRA_AVAILABLE = "available";
    /**
     * Matched in onActivityResult so that only the account picker's answer replaces the account.
     */
    private static final int REQUEST_SELECT_ACCOUNT = 1;

    @Inject
    AnalyticManager analyticManager;

    @Inject
    AccountManager accountManager;

    @Inject
    HAL3Api hal3Api;

    /**
     * The account the booking is charged to. It starts as the current account and is restored from
     * the saved state after recreation.
     */
    private Account account;
    /**
     * Kept in a field so book can disable it while a request runs and enable it again on failure.
     */
    private View bookButton;

    /**
     * available decides whether the unavailable notice shows and whether the book button starts
     * enabled.
     */
    public static void start(Context context, Timeframe bookRequest, FlinksterRentalObject rentalObject,
                             ILocation rentalPoint, boolean available) {
        Intent intent = new Intent(context, ConfirmBookingActivity.class);
        intent.putExtra(EXTRA_BOOK_REQUEST, bookRequest);
        intent.putExtra(EXTRA_RENTAL_OBJECT, rentalObject);
        intent.putExtra(EXTRA_RENTAL_POINT, rentalPoint);
        intent.putExtra(EXTRA_AVAILABLE, available);
        ActivityAnimationsKt.startActivityWithAnimationIfPossible(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before accountManager and hal3Api are used below.
        BaseApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_confirm_booking);
        setTitle(R.string.confirm_booking_title);

        Timeframe bookRequest = (Timeframe) getIntent().getSerializableExtra(EXTRA_BOOK_REQUEST);
        FlinksterRentalObject rentalObject =
                (FlinksterRentalObject) getIntent().getSerializableExtra(EXTRA_RENTAL_OBJECT);
        // A missing extra reads as false, so the unavailable notice shows and booking stays
        // disabled.
        boolean available = getIntent().getBooleanExtra(EXTRA_AVAILABLE, false);

        ((TextView) findViewById(R.id.vehicle_name)).setText(rentalObject.getName());
        ((TextView) findViewById(R.id.license_plate)).setText(rentalObject.getLicensePlate());
        ((TextView) findViewById(R.id.station_full_name)).setText(
                ((ILocation) getIntent().getSerializableExtra(EXTRA_RENTAL_POINT)).getName());
        ((TimeframeView) findViewById(R.id.time_frame)).updateTimeframe(new FormattingHelper(this),
                bookRequest.getBegin(), bookRequest.getEnd());
        findViewById(R.id.confirm_booking_unavailable).setVisibility(available ? View.GONE : View.VISIBLE);

        // A fresh start takes the current account. After recreation the saved one is used, so an
        // account picked here is not lost, for example on rotation.
        account = savedInstanceState == null ? accountManager.getCurrent()
                : (Account) savedInstanceState.getSerializable(IntentKeys.ACCOUNT.name());
        showAccount();
        findViewById(R.id.confirm_booking_account).setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                // The answer arrives in onActivityResult under REQUEST_SELECT_ACCOUNT.
                startActivityForResult(new Intent(v.getContext(), SelectAccountActivity.class), REQUEST_SELECT_ACCOUNT);
            }
        });

        bookButton = findViewById(R.id.confirm_booking_button);
        bookButton.setEnabled(available);
        bookButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                // rentalObject and bookRequest are the values read from the intent in onCreate.
                book(rentalObject, bookRequest);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putSerializable(IntentKeys.ACCOUNT.name(), account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared with the ordinal of ResultCode.SUCCESS, so the picker must
        // set its result that way. Any other code keeps the current account.
        if (requestCode == REQUEST_SELECT_ACCOUNT && resultCode == ResultCode.SUCCESS.ordinal()) {
            account = (Account) data.getSerializableExtra(IntentKeys.ACCOUNT.name());
            // This makes the picked account the current one for the whole app, not only for this
            // booking.
            accountManager.switchAccount(account);
            showAccount();
        }
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

    private void showAccount() {
        // The customer number is used when it is present, otherwise the card number. A non-empty
        // account name goes in front, so the label is either the number alone or the name, a comma
        // and the number.
        String number = account.getCustomerNr() != null
                ? getString(R.string.select_account_customer_number, account.getCustomerNr())
                : getString(R.string.select_account_card_number, account.getCardNr());
        ((TextView) findViewById(R.id.confirm_booking_account)).setText(
                TextUtils.isEmpty(account.getAccountName()) ? number : account.getAccountName() + ", " + number);
    }

    private void book(FlinksterRentalObject rentalObject, Timeframe bookRequest) {
        // Disabled first so a second tap cannot post the same booking again while the request
        // runs.
        bookButton.setEnabled(false);
        // The body carries the vehicle uid, and begin and end as epoch milliseconds.
        Observable.fromCallable(() -> hal3Api.post("bookings", account, new JSONObject()
                        .put("rentalObjectUid", rentalObject.getUid())
                        .put("begin", bookRequest.getBegin().getTime())
                        .put("end", bookRequest.getEnd().getTime())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    // The action is the bookings intent string, handed to MainActivity as this
                    // intent's action.
                    Intent intent = new Intent(getString(R.string.intent_bookings), null, this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the
                    // screens above it, so back does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }, throwable -> {
                    // Enabled again so the user can retry after reading the error.
                    bookButton.setEnabled(true);
                    BookingButtonListenerFactory.showError(getSupportFragmentManager(), this, throwable);
                });
    }
}
