/*
 * Replacement for the outside library class com.reve.utils.time.TimeFormatter, which cannot be
 * had: formats epoch milliseconds with a pattern in the JVM's time zone.
 */
package com.reve.utils.time;

import java.text.SimpleDateFormat;

public class TimeFormatter {
    public String getFormattedTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(time);
    }
}
