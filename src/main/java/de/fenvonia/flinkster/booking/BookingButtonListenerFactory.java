/*
 * Builds click listeners for changing a booking's end time, cancelling it, and opening or closing
 * its car. Time changes and cancels go through sendChange, which runs the HAL3 request on the io
 * scheduler and turns the answer into a StationaryBooking posted on the EventBus. Open and close
 * go through CarDataService. Failures on both paths end in an ErrorDialog through showError.
 */
package de.fenvonia.flinkster.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.HAL3Exception;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.bookingModel.StationaryBooking;
import de.fenvonia.flinkster.bookinglist.AbstractBookingViewBuilder;
import de.fenvonia.flinkster.dialog.ErrorDialog;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The actions of a booking-list row. A booking changed or cancelled at HAL3 is posted on the
 * EventBus, so the booking list reloads.
 */
public final class BookingButtonListenerFactory {

    /**
     * Not instantiable, since every member is static.
     */
    private BookingButtonListenerFactory() {
    }

    public static View.OnClickListener getChangeTimeButtonListener(final AbstractBookingViewBuilder builder,
                                                                   final FragmentManager fragmentManager) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                IBooking booking = builder.getBooking();
                // The picker starts at the booking's current end. Only the hour and minute change,
                // so the date stays the same. For example, an end of 18:30 with 20:15 picked
                // becomes 20:15 on the same day.
                Calendar end = Calendar.getInstance();
                end.setTime(booking.getEnd());
                new TimePickerDialog(v.getContext(), (picker, hourOfDay, minute) -> {
                    end.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    end.set(Calendar.MINUTE, minute);
                    // PUT to bookings/<id> with the new end in epoch milliseconds, for the current
                    // account. The request is built inside the Callable, so it runs on the io
                    // scheduler.
                    sendChange(v.getContext(), fragmentManager, () -> BaseApp.getAppComponent().hal3Api().put(
                            "bookings/" + booking.getId(), BaseApp.getAppComponent().accountManager().getCurrent(),
                            new JSONObject().put("end", end.getTimeInMillis())));
                }, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), true).show();
            }
        };
    }

    public static View.OnClickListener getOpenCloseButtonListener(final IBooking booking, final Activity activity,
                                                                  final FragmentManager fragmentManager,
                                                                  final FlinksterRentalObject rentalObject) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                // The positive button opens the car and the negative button closes it.
                new AlertDialog.Builder(activity)
                        .setTitle(booking.getRentalObjectName())
                        .setPositiveButton(R.string.booking_open_car, (dialog, which) -> openClose(true))
                        .setNegativeButton(R.string.booking_close_car, (dialog, which) -> openClose(false))
                        .show();
            }

            private void openClose(final boolean open) {
                BaseApp.getAppComponent().carDataService()
                        .openCloseCar(rentalObject.getUid(), booking.getId(), open)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApingErrorSubscriber<Boolean>(activity) {
                            @Override
                            public void onApingError(ApingError error) {
                                showError(fragmentManager, activity, error.getTitle(), error.getMessage());
                            }

                            @Override
                            public void onNext(Boolean done) {
                                // The message follows the action that was asked for.
                                Toast.makeText(activity, open ? R.string.booking_car_opened
                                        : R.string.booking_car_closed, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        };
    }

    public static View.OnClickListener getCancelBookingButtonListener(final IBooking booking,
                                                                      final FragmentManager fragmentManager) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                final Context context = v.getContext();
                // Asks for confirmation first. The "keep" button has no listener and only
                // dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.booking_cancel_question, booking.getRentalObjectName()))
                        .setPositiveButton(R.string.booking_cancel, (dialog, which) ->
                                sendChange(context, fragmentManager, () -> BaseApp.getAppComponent().hal3Api().delete(
                                        "bookings/" + booking.getId(),
                                        BaseApp.getAppComponent().accountManager().getCurrent())))
                        .setNegativeButton(R.string.booking_keep, null)
                        .show();
            }
        };
    }

    /**
     * A null title or message falls back to the app's generic strings.
     */
    public static void showError(FragmentManager fragmentManager, Context context, String title, String message) {
        ErrorDialog.Companion.show(fragmentManager,
                title != null ? title : context.getString(R.string.error_dialog_title),
                message != null ? message : context.getString(R.string.error_dialog_generic_error));
    }

    static void showError(FragmentManager fragmentManager, Context context, Throwable throwable) {
        // Reads the error by casting the throwable to HAL3Exception.
        HAL3Error error = ((HAL3Exception) throwable).getError();
        showError(fragmentManager, context, error.getTitle(), error.getMessage());
    }

    private static void sendChange(final Context context, final FragmentManager fragmentManager,
                                   Callable<JSONObject> request) {
        // Nothing is sent until subscribe. The request runs on io, and both the EventBus post and
        // the error dialog happen on the main thread.
        Observable.fromCallable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> EventBus.getDefault().post(new StationaryBooking(answer)),
                        throwable -> showError(fragmentManager, context, throwable));
    }
}
