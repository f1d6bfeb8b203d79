/*
 * Formats epoch milliseconds as English date strings and turns report period words into
 * millisecond ranges, always in the JVM default time zone through Calendar and SimpleDateFormat.
 * setParamValue rewinds the caller's Calendar to today's midnight and moves it to the period's
 * first day. It then derives the closing millisecond and leaves the Calendar on the start.
 * startOfDay and startOfHour are the rounding helpers that it shares with the day counts and the
 * summary cutoff.
 */
package util;

import common.constants.ReportConstants;
import common.util.TimeConverterUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Date strings and report periods, all in the JVM's time zone.
 */
public class TimeConverter {

    public static String ConvertMilliSecondsToFormattedDate(long time, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread safe.
        // Locale.ENGLISH keeps month abbreviations such as Mar the same whatever the JVM locale
        // is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(time);
    }

    public static String getDateString_dd_MON_yy(long time) {
        return ConvertMilliSecondsToFormattedDate(time, "dd-MMM-yy");
    }

    public static String getDateString_dd_MON_yy_HH_mm_ss(long time) {
        return ConvertMilliSecondsToFormattedDate(time, "dd-MMM-yy HH:mm:ss");
    }

    public static String getDateString_dd_MM_yyyy(long time) {
        return ConvertMilliSecondsToFormattedDate(time, "dd-MM-yyyy");
    }

    public static String getTimeString_HH_mm_ss(long time) {
        return ConvertMilliSecondsToFormattedDate(time, "HH:mm:ss");
    }

    /**
     * Days that the range spans, a started day counted whole: 1 for the first to the last
     * millisecond of one day.
     */
    public static long getDayDifference(long fromTime, long toTime) {
        // Ceiling division: a span of exactly MILLIS_IN_A_DAY gives 1, one millisecond more gives
        // 2, and an empty range gives 0.
        return (toTime - fromTime + ReportConstants.MILLIS_IN_A_DAY - 1) / ReportConstants.MILLIS_IN_A_DAY;
    }

    /**
     * Calendar days that the range touches, both ends counted.
     */
    public static long getDayDifferenceCustomer(long fromTime, long toTime) {
        // Both ends are cut to midnight first, so 23:00 to 01:00 the next day gives 2, and any two
        // times on one day give 1.
        return (startOfDay(toTime) - startOfDay(fromTime)) / ReportConstants.MILLIS_IN_A_DAY + 1;
    }

    /**
     * Seconds as minutes and seconds, e.g. 125 gives "2:05".
     */
    public static String formatDuration(long seconds) {
        // Minutes are never carried into hours, so 3600 gives "60:00".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The last millisecond that the hourly summary tables cover for a request ending at toTime:
     * the end of the last whole hour at or before toTime, and before the hour of now.
     */
    public static long getModifiedToTimeFor_VoiceAcdAsr_didSummary_Table(long toTime, long now) {
        // Adding 1 ms keeps a toTime that already ends an hour, so 10:59:59.999 stays, while 10:30
        // falls back to 09:59:59.999. The min then drops the unfinished hour of now: with now at
        // 10:15, the result is at most 09:59:59.999.
        long toTimeHourEnd = startOfHour(toTime + 1) - 1;
        return Math.min(toTimeHourEnd, startOfHour(now) - 1);
    }

    /**
     * Turns a period word into fromTime, toTime, DATA_SIZE (points) and reportType (1 hourly, 2
     * daily): today and yesterday are hourly, last7days and thisMonth daily. The offsets shift
     * both ends.
     */
    public static HashMap<String, Object> setParamValue(String reportTime, Calendar cal, int hourOffset, int minuteOffset) {
        cal.setTimeInMillis(startOfDay(System.currentTimeMillis()));
        int dataSize;
        int reportType = ReportConstants.REPORT_TYPE_DAILY;
        // String.valueOf turns null into "null", so a missing period reaches the default branch
        // instead of causing a NullPointerException.
        switch (String.valueOf(reportTime)) {
            case "today":
                dataSize = 24;
                reportType = ReportConstants.REPORT_TYPE_HOURLY;
                break;
            case "yesterday":
                cal.add(Calendar.DAY_OF_MONTH, -1);
                dataSize = 24;
                reportType = ReportConstants.REPORT_TYPE_HOURLY;
                break;
            case "last7days":
                cal.add(Calendar.DAY_OF_MONTH, -6);
                dataSize = 7;
                break;
            case "thisMonth":
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // The range covers the whole calendar month, including days still to come.
                dataSize = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            default:
                throw new IllegalArgumentException("Unknown report time: " + reportTime);
        }
        // Both ends move by the same offset, so hourOffset 5 and minuteOffset 30 shift the range
        // 5.5 hours later.
        long offset = hourOffset * ReportConstants.MILLIS_IN_A_HOUR + minuteOffset * 60000L;
        long fromTime = cal.getTimeInMillis() + offset;
        // Hourly periods span one day and daily ones dataSize days. For example, last7days runs
        // from midnight six days ago to the last millisecond of today.
        cal.add(Calendar.DAY_OF_MONTH, reportType == ReportConstants.REPORT_TYPE_HOURLY ? 1 : dataSize);
        long toTime = cal.getTimeInMillis() - 1 + offset;
        // The caller's Calendar is left on fromTime.
        cal.setTimeInMillis(fromTime);

        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("fromTime", fromTime);
        resultMap.put("toTime", toTime);
        resultMap.put("DATA_SIZE", dataSize);
        resultMap.put("reportType", reportType);
        return resultMap;
    }

    private static long startOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        // The hour is cleared only after the minutes and smaller fields have been cleared, and
        // this happens in the default zone.
        cal.setTimeInMillis(startOfHour(time));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis();
    }

    private static long startOfHour(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
