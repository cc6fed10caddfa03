/*
 * Base for one booking-info form field built from a BookingInfoSubmission. setupFrom picks the
 * subclass, viewResource names its layout, and setupInfoView binds the label, description and
 * error views. infoEntry reads the value back and turns it into the broker's BookingInfo entry.
 * The constructor calls the overridable setup hook, so subclass initialisation runs before the
 * subclass constructor body, and setupInfoView must run before infoEntry because subclasses read
 * their value view there.
 */
package de.fenvonia.flinkster.booking.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoValueType;

public abstract class BookingInfo {
	private View errorView;

	protected BookingInfoSubmission submissionInfo;
	protected String initialValue;

	protected BookingInfo() {
	}
	
	public BookingInfo(BookingInfoSubmission bookingInfoSubmission) {
		super();
		// submissionInfo is assigned before setup() so that overriding setup methods can read it;
		// fields a subclass assigns in its own constructor are still unset at this point.
		submissionInfo = bookingInfoSubmission;
		setup();
	}
	
	/**
	 * Returns null for null input, or for a missing or unmatched display type.
	 */
	public static BookingInfo setupFrom(BookingInfoSubmission info) {
		BookingInfo res = null;
		if (info == null) {
			return null;
		}
		// no display type but a text value: show as text field
		if (info.getDisplayType() == null && info.getValueType() == BookingInfoValueType.text) {
			res = new BookingInfoText(info);
		}
		// uid 61 is shown as a place field
		else if (info.getUid().equals("61")) {
			// This check comes before the display-type switch, so a matching uid gets a place
			// field whatever its display type, unless the text case above already matched.
			// Reaching it requires a non-null uid.
			res = new BookingInfoPlace(info);
		} else if (info.getDisplayType() != null) {
			switch (info.getDisplayType()) {
			case checkbox:
				res = new BookingInfoBool(info);
				break;
			case radio:
				res = new BookingInfoEnum(info);
				break;
			case select:
				res = new BookingInfoEnum(info);
				break;
			case combo:
				res = new BookingInfoText(info);
				break;
			case input:
				res = new BookingInfoText(info);
				break;
			default:
				res = null;
				break;
			}
		}
		return res;
	}

	protected void setupLabel(View rootView, String label) {
		((TextView) rootView.findViewById(R.id.tvLabel)).setText(label);
	}

	protected void showDescription(View rootView, String desc) {
		TextView tvDescription = rootView.findViewById(R.id.booking_info_desc);
		tvDescription.setVisibility(View.VISIBLE);
		tvDescription.setText(submissionInfo.getDescription());
	}

	public void setupInfoView(View rootView) {
		errorView = rootView.findViewById(R.id.tvError);
		setupLabel(rootView, submissionInfo.getName());
		if (!TextUtils.isEmpty(submissionInfo.getDescription())) {
			showDescription(rootView, submissionInfo.getDescription());
		}
	}
	
	protected void indicateError() {
		if (errorView != null) errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Any earlier error is hidden first so that a corrected field clears it. An empty value for a
	 * mandatory field shows the error and returns null; otherwise the uid, type and value are
	 * copied into a new entry.
	 */
	public zweidenker.de.broker.model.book.BookingInfo infoEntry() {
		if (errorView != null) errorView.setVisibility(View.INVISIBLE);
		String value = getValueStringFromView();
		
		if (value.length() == 0 && submissionInfo.isMandatory()) {
			indicateError();
			return null;
		}
		
		zweidenker.de.broker.model.book.BookingInfo info = new zweidenker.de.broker.model.book.BookingInfo();
		
		// The uid string must parse as a long, since Long.valueOf throws NumberFormatException
		// otherwise.
		info.setUid(Long.valueOf(submissionInfo.getUid()));
		info.setType(submissionInfo.getType());
		info.setValue(value);

		return info;
	}

	protected View getValueView(View rootView) {
		return rootView.findViewById(R.id.tvValue);
	}

	protected abstract String getValueStringFromView();
	public abstract int viewResource();
	
	protected void setup() {
	}
}
