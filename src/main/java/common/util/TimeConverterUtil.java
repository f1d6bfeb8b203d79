/*
 * Static calendar and duration helpers. They use the JVM default time zone, and the duration
 * formats do not cap their leading field.
 */
package common.util;

import java.util.Calendar;

public class TimeConverterUtil {

    /**
     * Moves the calendar to 23:59:59.999 of its day, in place.
     */
    public static void setEndTimeOfDayInCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    public static int getHourOfDay(long time) {
        // The hour comes from the default time zone, so the same instant can give different hours
        // on hosts set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String convertLongSecondsToHHMMSSFormat(long seconds) {
        // For example, 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static String convertDoubleSecondsToMMSSFormat(double seconds) {
        // Math.round rounds half up before splitting, so 125.6 gives "02:06" and 3600 gives
        // "60:00".
        long rounded = Math.round(seconds);
        return String.format("%02d:%02d", rounded / 60, rounded % 60);
    }
}
