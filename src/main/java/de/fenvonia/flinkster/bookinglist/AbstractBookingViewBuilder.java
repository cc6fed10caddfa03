/*
 * Holds the booking to draw and the adapter that owns the builder. A caller sets the booking first
 * and then calls one of the two create methods with the view to fill.
 */
package de.fenvonia.flinkster.bookinglist;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.bookingModel.IBooking;

/**
 * Binds one booking to a booking-list row or to the booking detail screen.
 */
public abstract class AbstractBookingViewBuilder {

    /**
     * Set by BookingListFragment's adapter when it creates a row.
     */
    protected RecyclerView.Adapter<?> adapter;

    private IBooking booking;

    public IBooking getBooking() {
        return booking;
    }

    public void setBooking(IBooking booking) {
        this.booking = booking;
    }

    public abstract void createBookingView(View v, FragmentManager fragmentManager);

    public abstract void createBookingDetailView(View v);
}
