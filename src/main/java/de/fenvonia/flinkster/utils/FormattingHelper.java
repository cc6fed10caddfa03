package de.fenvonia.flinkster.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;

/**
 * Formats values in the locale of the app's resources.
 */
public class FormattingHelper {

    private final Context context;

    public FormattingHelper(Context context) {
        this.context = context;
    }

    /**
     * @param amount in the currency's smallest unit, such as cents
     */
    public String formatAmount(int amount, String currency) {
        Currency unit = Currency.getInstance(currency);
        NumberFormat format = NumberFormat.getCurrencyInstance(
                context.getResources().getConfiguration().locale);
        format.setCurrency(unit);
        return format.format(amount / Math.pow(10, unit.getDefaultFractionDigits()));
    }

    /**
     * Begin and end in the locale's short date and time, such as "12.05.25 10:00 – 12.05.25 14:00".
     */
    public String formatTimeframe(Date begin, Date end) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                context.getResources().getConfiguration().locale);
        return format.format(begin) + " – " + format.format(end);
    }
}
