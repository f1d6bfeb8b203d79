/*
 * Replacement for the outside library class com.reve.utils.time.TimeParser, which cannot be had:
 * parses a date string with a pattern in the JVM's time zone.
 */
package com.reve.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeParser {
    public long getLongTime(String time, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(time).getTime();
    }
}
