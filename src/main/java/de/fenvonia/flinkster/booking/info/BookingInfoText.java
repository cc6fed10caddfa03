/*
 * Free-text or numeric input field whose layout depends on the submission's isNumber flag. The
 * label becomes the hint of a TextInputLayout, and an empty mandatory value is reported through
 * the TextView's own error text.
 */
package de.fenvonia.flinkster.booking.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;

public class BookingInfoText extends BookingInfo {

	private TextView valueView;
	private boolean isNumber;

	public BookingInfoText(BookingInfoSubmission bookingInfoSubmission) {
		super(bookingInfoSubmission);
		// Set only after super returns, so the value is not available inside setup(); viewResource
		// reads it later.
		isNumber = bookingInfoSubmission.isNumber();
	}

	public TextView getValueView() {
		return valueView;
	}

	@Override
	public String getValueStringFromView() {
		CharSequence text = valueView.getText();
		return text == null ? "" : text.toString();
	}

	@Override 
	public void setupInfoView(View rootView) {
		valueView = (TextView) getValueView(rootView);
		super.setupInfoView(rootView);
	}

	
	@Override
	protected void setupLabel(View rootView, String label) {
		((TextInputLayout) rootView.findViewById(2131296951)).setHint(label);
	}

	@Override
	protected void indicateError() {
		// Only text that is blank after trimming is flagged. infoEntry checks the untrimmed
		// length, so a value of two spaces has length 2, passes, and never reaches this method.
		if (TextUtils.isEmpty(valueView.getText().toString().trim())) {
			valueView.setError(valueView.getContext().getString(R.string.error_field_empty));
		}
	}

	@Override
	public int viewResource() {
		return isNumber ? R.layout.booking_info_int : R.layout.booking_info_text;
	}

}
