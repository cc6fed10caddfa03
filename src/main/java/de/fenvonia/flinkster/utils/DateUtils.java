/*
 * Static date helpers that format in the device's default locale and compare against the current
 * time.
 */
package de.fenvonia.flinkster.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static String format(String pattern, Date date) {
        // A new SimpleDateFormat is made on each call, so no instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date now() {
        return new Date();
    }

    public static String getMMMMyyyyString(Date date) {
        // Full month name and year, in the default locale's language.
        return format("MMMM yyyy", date);
    }

    /**
     * False for no date.
     */
    public static boolean isPast(Date date) {
        return date != null && date.before(now());
    }
}
