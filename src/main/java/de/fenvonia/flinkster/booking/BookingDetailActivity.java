/*
 * Reads the serialized booking from the "booking" extra and fills in the title, licence plate and
 * area name. StationaryBookingViewBuilder then fills the rest of the detail view from the
 * activity's content root. The analytics manager is injected at creation and returned to
 * BaseActivity through getAnalyticManager.
 */
package de.fenvonia.flinkster.booking;

import android.os.Bundle;
import android.widget.TextView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.bookinglist.StationaryBookingViewBuilder;

import javax.inject.Inject;

/**
 * The booking of the extra "booking": vehicle, licence plate, station and time frame.
 */
public class BookingDetailActivity extends BaseActivity {

    @Inject
    AnalyticManager analyticManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before the layout is set, so analyticManager is ready for the base
        // class.
        BaseApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_booking_detail);

        // The extra is required. Without it, booking is null and the next call fails.
        IBooking booking = (IBooking) getIntent().getSerializableExtra("booking");
        setTitle(booking.getRentalObjectName());
        ((TextView) findViewById(R.id.license_plate)).setText(booking.getLicensePlate());
        ((TextView) findViewById(R.id.station_full_name)).setText(booking.getAreaName());

        StationaryBookingViewBuilder builder = new StationaryBookingViewBuilder();
        builder.setBooking(booking);
        // android.R.id.content is the root view of the activity's content, so the builder can
        // reach every view of the inflated layout.
        builder.createBookingDetailView(findViewById(android.R.id.content));
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }
}
