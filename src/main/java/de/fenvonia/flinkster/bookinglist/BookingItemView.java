/*
 * A LinearLayout row that shows Aping errors as a dialog through BookingButtonListenerFactory,
 * using the support fragment manager of the activity the row lives in.
 */
package de.fenvonia.flinkster.bookinglist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import de.fenvonia.flinkster.FlinksterMVPView;
import de.fenvonia.flinkster.booking.BookingButtonListenerFactory;
import de.fenvonia.flinkster.error.ApingError;

public class BookingItemView extends LinearLayout implements FlinksterMVPView {

    public BookingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showError(ApingError error) {
        // The view's context must be a FragmentActivity for this cast to hold.
        BookingButtonListenerFactory.showError(((FragmentActivity) getContext()).getSupportFragmentManager(),
                getContext(), error.getTitle(), error.getMessage());
    }
}
