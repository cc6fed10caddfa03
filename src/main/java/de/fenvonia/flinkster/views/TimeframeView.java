/*
 * A TextView that shows a begin–end range as text from the FormattingHelper passed in on each
 * update.
 */
package de.fenvonia.flinkster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

import de.fenvonia.flinkster.utils.FormattingHelper;

public class TimeframeView extends TextView {

    /**
     * Android uses the constructor taking a context and an AttributeSet when it inflates the view
     * from layout XML.
     */
    public TimeframeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTimeframe(FormattingHelper formattingHelper, Date begin, Date end) {
        setText(formattingHelper.formatTimeframe(begin, end));
    }
}
