/*
 * Spinner field offering the submission's options. setup, which runs from the base constructor,
 * copies each option's label and value into an insertion-ordered map. setupInfoView lists the
 * labels, and getValueStringFromView maps the selected label back to its value.
 */
package de.fenvonia.flinkster.booking.info;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSelection;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;

import java.util.LinkedHashMap;

public class BookingInfoEnum extends BookingInfo {

	/**
	 * Keyed by label, so two options with the same label keep a single entry holding the later
	 * value, in the position of the first.
	 */
	private LinkedHashMap<String, String> entries;
	Spinner valueView;
	
	public BookingInfoEnum(BookingInfoSubmission info) {
		super(info);
	}
	
	public void addEntry(String label, String value) {
		entries.put(label, value);
	}

	@Override
	public String getValueStringFromView() {
		Object selectedLabel = valueView.getSelectedItem();
		// With no options the spinner is empty and the result is an empty string. For example, an
		// option labelled Yes with value 1 yields 1 when Yes is selected.
		return selectedLabel == null ? "" : entries.get(selectedLabel);
	}
	
	@Override
	public void setupInfoView(View rootView) {
		super.setupInfoView(rootView);
		valueView = (Spinner) getValueView(rootView);
		// The spinner lists the labels in the order of the options.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(),	R.layout.item_spinner, entries.keySet().toArray(new String[] {}));
		valueView.setAdapter(adapter);
	}

	@Override
	protected void setup() {
		entries = new LinkedHashMap<>(2);
		// Missing options leave the map empty rather than null, so the spinner adapter and later
		// lookups still work.
		if (submissionInfo.getOptions() == null) {
			Log.e("hal", "options null on enum type");
			return;
		}

		for (BookingInfoSelection mapping : submissionInfo.getOptions()) {
			addEntry(mapping.getLabel(), mapping.getValue());
		}
	}

	@Override
	public int viewResource() {
		return R.layout.booking_info_enum;
	}

}
