/*
 * Checkbox field whose value is the string J when checked and N otherwise. It starts checked only
 * when initialValue equals J, ignoring case, and each tap toggles it.
 */
package de.fenvonia.flinkster.booking.info;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;

public class BookingInfoBool extends BookingInfo {

	CheckedTextView valueView;

	public BookingInfoBool(BookingInfoSubmission bookingInfoSubmission) {
		super(bookingInfoSubmission);
	}

	@Override
	public String getValueStringFromView() {
		return valueView.isChecked() ? "J" : "N";
	}
	
	@Override
	protected void setupLabel(View rootView, String label) {
		valueView.setText(submissionInfo.getName());
	}

	/**
	 * valueView is fetched before calling super because the base setupInfoView calls the
	 * overridden setupLabel, which writes the name into valueView and would fail while it is still
	 * null.
	 */
	@Override
	public void setupInfoView(View rootView) {
		
		valueView = (CheckedTextView) getValueView(rootView);
		valueView.setChecked(initialValue != null && initialValue.equalsIgnoreCase("J"));
		valueView.setOnClickListener(new SynchronizedOnClickListener(){

			@Override
			public void click(@NonNull View v) {
				((CheckedTextView) v).toggle();
			}
			
		});
		
		super.setupInfoView(rootView);
	}

	@Override
	public int viewResource() {
		return R.layout.booking_info_bool;
	}

}
