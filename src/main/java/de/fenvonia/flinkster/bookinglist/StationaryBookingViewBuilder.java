/*
 * Fills one booking-list row for a station-based booking and wires its action buttons.
 * createBookingView is the entry point. It sets the text fields and the time frame first. It stops
 * early when there is no booking. It then picks a button layout from the booking's status string
 * and sets the cancel button last. For confirmed bookings it also fetches the rental object
 * asynchronously through the injected CarDataService, and only that result reveals the open/close
 * and damage controls. Rows are reused, so each setter writes both the shown and the hidden or
 * disabled state rather than relying on what the row held before.
 */
package de.fenvonia.flinkster.bookinglist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.FlinksterMVPView;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.animation.ActivityAnimationsKt;
import de.fenvonia.flinkster.animation.AnimationUtils;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.BookingButtonListenerFactory;
import de.fenvonia.flinkster.booking.BookingDetailActivity;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.ResourceUtils;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.views.TimeframeView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import zweidenker.de.broker.model.proposal.RentalObject;

/**
 * The booking, the adapter and getBooking() are inherited from AbstractBookingViewBuilder; every
 * setter reads the current booking through getBooking() rather than keeping a copy.
 */
public class StationaryBookingViewBuilder extends AbstractBookingViewBuilder {

    @Inject
    AccountManager accountManager;

    /**
     * Used only by setRentalObjectDependendButtons to look up the booked vehicle by its uid.
     */
    @Inject
    CarDataService carDataService;


    /**
     * Injection runs in the constructor, so BaseApp's app component must already exist when a
     * builder is created; otherwise carDataService stays null and the first confirmed row fails.
     */
    public StationaryBookingViewBuilder(){
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public void createBookingView(View v, FragmentManager fragmentManager) {

        // These four run before the null check, so a reused row with no booking still has its text
        // cleared and its time frame hidden instead of showing the previous booking.
        setVehicleName(v);
        setLicensePlate(v);
        setStationName(v);
        setTimeframeView(v);

        IBooking booking = getBooking();
        // With no booking, no button is touched and the adapter is asked to rebind its rows.
        if(booking == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Status is compared case-insensitively with enum names. A status matching none of
        // CONFIRMED, CREATED or UNKNOWN skips both branches and only gets the cancel button set
        // below.
        if (BookingStatus.CONFIRMED.name().equalsIgnoreCase(booking.getStatus())) {
            // This must come before setRentalObjectDependendButtons: it makes the open/close
            // button visible, and the later call hides it again until the rental object arrives.
            // In the reverse order the control would show before the vehicle data existed.
            unsetNotConfirmedWarning(v);
            setBookingDetailButton(v);
            setChangeTimeButton(v, fragmentManager);
            setNavigationButton(v,  booking.getRentalObjectLocation());
            setRentalObjectDependendButtons(v, fragmentManager, booking.getRentalObjectUid());
        }
        else if (BookingStatus.CREATED.name().equalsIgnoreCase(booking.getStatus())
              || BookingStatus.UNKNOWN.name().equalsIgnoreCase(booking.getStatus())) {
            setNotConfirmedWarning(v);
        }
        // Runs for every non-null booking whatever its status, so even an unconfirmed booking can
        // be cancelled while its begin lies ahead.
        setCancelBookingButton(v, fragmentManager);
    }

    @Override
    public void createBookingDetailView(View v) {

        setTimeframeView(v);
    }

    /**
     * Each text setter writes an empty string for a missing booking so a reused row never keeps
     * another booking's value.
     */
    protected void setVehicleName(View v){
        TextView vehicleNameView =  v.findViewById(R.id.vehicle_name);
        vehicleNameView.setText(getBooking() == null ? "" : getBooking().getRentalObjectName());
    }

    protected void setLicensePlate(View v){
        TextView licensePlateView = v.findViewById(R.id.license_plate);
        licensePlateView.setText(getBooking() == null ? "" : getBooking().getLicensePlate());
    }

    protected void setStationName(View v){
        TextView stationNameView = v.findViewById(R.id.station_full_name);
        stationNameView.setText(getBooking() == null ? "" : getBooking().getAreaName());
    }

    protected void setTimeframeView(View v){
        TimeframeView timeframeView = v.findViewById(R.id.time_frame);

        IBooking booking = getBooking();
        // INVISIBLE rather than GONE keeps the row height stable. A missing begin or a missing end
        // alone is enough to hide it.
        if(booking == null){
            timeframeView.setVisibility(View.INVISIBLE);
            return;
        }
        if(booking.getBegin() == null || booking.getEnd() == null){
            timeframeView.setVisibility(View.INVISIBLE);
            return;
        }
        timeframeView.setVisibility(View.VISIBLE);

        // A FormattingHelper is built from the view's context on every bind.
        timeframeView.updateTimeframe(new FormattingHelper(v.getContext()), booking.getBegin(), booking.getEnd());
    }

    protected void setBookingDetailButton(View v){
        ImageButton bookingDetailButton = v.findViewById(R.id.flinkster_booking_item_detail_button);
        TextView bookingDetailLabel = v.findViewById(R.id.flinkster_booking_item_detail_label);
        View.OnClickListener buttonListener =  new SynchronizedOnClickListener() {
            @Override
            public void click(final View v) {
                // The booking is read at click time, not bind time, so a reused row opens the
                // booking it shows now. A tap while no booking is set does nothing.
                final IBooking booking = getBooking();
                if (booking == null) return;
                Intent intent = new Intent(v.getContext(), BookingDetailActivity.class);
                intent.putExtra("booking", booking);
                ActivityAnimationsKt.startActivityWithAnimationIfPossible(v.getContext(), intent);
            }
        };
        // Icon and label share one listener, so tapping either opens the same detail screen; only
        // the icon gets the long-press tooltip.
        bookingDetailButton.setOnClickListener(buttonListener);
        bookingDetailLabel.setOnClickListener(buttonListener);
        setTooltip(bookingDetailButton, v.getContext().getString(R.string.tooltip_detail));
    }

    /**
     * The damage and open/close controls are hidden first and shown only when the rental object
     * arrives. The fetch runs on the io scheduler and the result is handled on the main thread. On
     * an API error they stay hidden. The error is shown only if the row view itself is a
     * FlinksterMVPView. A result that comes after the row was bound to another booking is dropped.
     */
    protected void setRentalObjectDependendButtons(View convertView, FragmentManager fragmentManager, String rentalObjectUid) {
        ImageButton damageButton = convertView.findViewById(R.id.flinkster_booking_item_damage_button);
        TextView damageButtonLabel = convertView.findViewById(R.id.flinkster_booking_item_damage_label);

        // Hidden before the request starts, so a reused row never shows controls belonging to the
        // previous booking's vehicle while the new lookup is pending.
        damageButton.setVisibility(View.GONE);
        damageButtonLabel.setVisibility(View.GONE);

        ImageButton openCloseButton = convertView.findViewById(R.id.vehicle_current_bookings_open_close_button);
        TextView openCloseButtonLabel = convertView.findViewById(R.id.vehicle_current_bookings_open_close_button_label);

        openCloseButton.setVisibility(View.GONE);
        openCloseButtonLabel.setVisibility(View.GONE);

        // Captured now and compared by reference in onNext to detect that the row moved on.
        final IBooking booking = getBooking();
        carDataService.getRentalObjectById(rentalObjectUid)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ApingErrorSubscriber<RentalObject>(convertView.getContext()) {

                  @Override
                  public void onApingError(ApingError error) {
                      if (convertView instanceof FlinksterMVPView) {
                          ((FlinksterMVPView) convertView).showError(error);
                      }
                  }

                  @Override
                  public void onNext(RentalObject rentalObject) {
                      // Example: the row is bound to booking A and starts a fetch, then is reused
                      // for booking B before the reply. getBooking() returns B, which is not the
                      // same object as A, so the reply is ignored. A fresh instance of the same
                      // booking is also treated as different.
                      if (booking != getBooking()) {
                          return;
                      }

                      // Wraps the broker model so the button setters work on
                      // FlinksterRentalObject.
                      FlinksterRentalObject flinksterRentalObject = new FlinksterRentalObject(rentalObject);

                      // Both setters run only from onNext, which is observed on the main thread,
                      // so touching views here is allowed.
                      setOpenCloseButton(convertView, fragmentManager, flinksterRentalObject);

                      setDamagesButton(convertView, flinksterRentalObject);
                  }
              });
    }

    protected void setChangeTimeButton(View v, FragmentManager fragmentManager){
        ImageButton changeTimeButton = v.findViewById(R.id.flinkster_booking_item_change_time_button);
        TextView changeTimeButtonLabel = v.findViewById(R.id.flinkster_booking_item_change_time_label);
        // The factory receives this builder rather than a booking object.
        View.OnClickListener changeTimeButtonListener = BookingButtonListenerFactory.getChangeTimeButtonListener(this, fragmentManager);
        changeTimeButton.setOnClickListener(changeTimeButtonListener);
        changeTimeButtonLabel.setOnClickListener(changeTimeButtonListener);
        setTooltip(changeTimeButton, v.getContext().getString(R.string.tooltip_time_change));
    }

    protected void setOpenCloseButton(View v, FragmentManager fragmentManager, FlinksterRentalObject rentalObject){
        ImageButton openCloseButton = v.findViewById(R.id.vehicle_current_bookings_open_close_button);
        TextView openCloseButtonLabel = v.findViewById(R.id.vehicle_current_bookings_open_close_button_label);

        // Reverses the GONE set before the fetch; nothing else makes this control visible.
        openCloseButton.setVisibility(View.VISIBLE);
        openCloseButtonLabel.setVisibility(View.VISIBLE);

        // Casting the context to Activity requires the row to be inflated with an Activity
        // context; any other context throws ClassCastException here. The booking passed is the one
        // current when the reply arrived, which onNext has just checked.
        View.OnClickListener openCloseListener =  BookingButtonListenerFactory.getOpenCloseButtonListener(getBooking(), (Activity) v.getContext(), fragmentManager, rentalObject);
        openCloseButton.setOnClickListener(openCloseListener);
        openCloseButton.setEnabled(true);

        openCloseButtonLabel.setOnClickListener(openCloseListener);
        setTooltip(openCloseButton, v.getContext().getString(R.string.tooltip_open_close));
    }

    protected void setNavigationButton(View v, LatLng location){
        ImageButton navigationButton = v.findViewById(R.id.vehicle_current_bookings_route_button);
        TextView navigationButtonLabel = v.findViewById(R.id.vehicle_current_bookings_route_button_label);
        // The route tag is set in both branches, so it is present even when the button is
        // disabled.
        navigationButton.setTag(RouteLabel.VEHICLE_CURRENT_BOOKINGS);
        // A null location clears both listeners and disables the button, so a reused row cannot
        // route to an earlier booking's place.
        if (location != null) {
            LocationRouteListener listener = new LocationRouteListener(location);
            navigationButton.setOnClickListener(listener);
            navigationButtonLabel.setOnClickListener(listener);
            navigationButton.setEnabled(true);
        }
        else {
            navigationButton.setOnClickListener(null);
            navigationButtonLabel.setOnClickListener(null);
            navigationButton.setEnabled(false);
        }
        setTooltip(navigationButton, v.getContext().getString(R.string.tooltip_directions));
    }

    protected void setDamagesButton(View convertView, FlinksterRentalObject rentalObject){
        // No else branch: without a damage report both controls stay GONE as set before the fetch.
        if (rentalObject.getHasDamageReport()) {
            ImageButton damageButton = convertView.findViewById(R.id.flinkster_booking_item_damage_button);
            TextView damageButtonLabel = convertView.findViewById(R.id.flinkster_booking_item_damage_label);

            damageButton.setVisibility(View.VISIBLE);
            damageButtonLabel.setVisibility(View.VISIBLE);

            SynchronizedOnClickListener damageButtonListener = new SynchronizedOnClickListener() {
                @Override
                protected void click(@NonNull View v) {
                    // Uses the row view captured at bind time, not the clicked view, to find the
                    // hosting activity.
                    IntentStarter.startDamageActivity(ResourceUtils.getActivity(convertView), rentalObject);
                }
            };
            damageButton.setOnClickListener(damageButtonListener);
            damageButtonLabel.setOnClickListener(damageButtonListener);
        }
    }

    protected void setCancelBookingButton(View v, FragmentManager fragmentManager){
        ImageButton cancelBookingButton = v.findViewById(R.id.flinkster_booking_item_cancel_button);
        TextView cancelBookingButtonLabel = v.findViewById(R.id.flinkster_booking_item_cancel_label);
        IBooking booking = getBooking();
        // Cancel is offered only for a non-null booking whose begin is not yet past. Otherwise the
        // listeners are removed and both views are GONE, not just disabled.
        if(booking != null && !DateUtils.isPast(booking.getBegin())){
            cancelBookingButton.setEnabled(true);
            View.OnClickListener cancelBookingListener = BookingButtonListenerFactory.getCancelBookingButtonListener(booking, fragmentManager);
            cancelBookingButton.setOnClickListener(cancelBookingListener);
            cancelBookingButtonLabel.setOnClickListener(cancelBookingListener);
            cancelBookingButton.setVisibility(View.VISIBLE);
            cancelBookingButtonLabel.setVisibility(View.VISIBLE);
            setTooltip(cancelBookingButton, v.getContext().getString(R.string.tooltip_cancel_booking));
        }
        else{
            cancelBookingButton.setEnabled(false);
            cancelBookingButton.setOnClickListener(null);
            cancelBookingButtonLabel.setOnClickListener(null);
            cancelBookingButton.setVisibility(View.GONE);
            cancelBookingButtonLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Long press shows the text as a tooltip. The returned flag tells Android whether the long
     * click was consumed.
     */
    private void setTooltip(final View v, final String text){
        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return AnimationUtils.showToolTip(v, text);
            }
        });
    }

    /**
     * Hides the open/close, change-time, detail and route controls and their labels, and shows the
     * confirm button and the not-confirmed message. Damage and cancel controls are left alone.
     */
    protected void setNotConfirmedWarning(View view){
        view.findViewById(R.id.vehicle_current_bookings_open_close_button).setVisibility(View.GONE);
        view.findViewById(R.id.flinkster_booking_item_change_time_button).setVisibility(View.GONE);
        view.findViewById(R.id.flinkster_booking_item_detail_button).setVisibility(View.GONE);
        view.findViewById(R.id.vehicle_current_bookings_route_button).setVisibility(View.GONE);
        view.findViewById(R.id.vehicle_current_bookings_open_close_button_label).setVisibility(View.GONE);
        view.findViewById(R.id.flinkster_booking_item_change_time_label).setVisibility(View.GONE);
        view.findViewById(R.id.flinkster_booking_item_detail_label).setVisibility(View.GONE);
        view.findViewById(R.id.vehicle_current_bookings_route_button_label).setVisibility(View.GONE);
        view.findViewById(R.id.flinkster_booking_confirm_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.flinkster_booking_not_confirmed_message).setVisibility(View.VISIBLE);
    }

    /**
     * Exact inverse of setNotConfirmedWarning, applying each visibility the other way round to the
     * same ten views.
     */
    protected void unsetNotConfirmedWarning(View view){
        view.findViewById(R.id.vehicle_current_bookings_open_close_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.flinkster_booking_item_change_time_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.flinkster_booking_item_detail_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.vehicle_current_bookings_route_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.vehicle_current_bookings_open_close_button_label).setVisibility(View.VISIBLE);
        view.findViewById(R.id.flinkster_booking_item_change_time_label).setVisibility(View.VISIBLE);
        view.findViewById(R.id.flinkster_booking_item_detail_label).setVisibility(View.VISIBLE);
        view.findViewById(R.id.vehicle_current_bookings_route_button_label).setVisibility(View.VISIBLE);
        view.findViewById(R.id.flinkster_booking_confirm_button).setVisibility(View.GONE);
        view.findViewById(R.id.flinkster_booking_not_confirmed_message).setVisibility(View.GONE);
    }
}
