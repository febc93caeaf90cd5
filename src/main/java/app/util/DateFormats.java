/*
 * Holds shared date-pattern formatters and exposes two of them as static helpers that turn epoch
 * milliseconds into text.
 */
package app.util;

import java.text.SimpleDateFormat;

public abstract class DateFormats {
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private static final SimpleDateFormat dayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");

    /**
     * The long is boxed because DateFormat.format(Object) accepts a Number as epoch milliseconds;
     * the default time zone applies.
     */
    public static String formatDateTime(long time) {
        return dateTimeFormat.format(Long.valueOf(time));
    }

    public static String formatCompactDate(long time) {
        String format;
        // SimpleDateFormat keeps mutable calendar state, so calls on this shared instance are
        // serialized on the formatter itself.
        synchronized (compactDateFormat) {
            format = compactDateFormat.format(Long.valueOf(time));
        }
        return format;
    }
}
