/*
 * Replacement for the outside library class com.radius.utils.IPConvert, which cannot be had:
 * dotted IPv4 addresses to and from their numeric value.
 */
package com.radius.utils;

public class IPConvert {
    public static String longToString(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    public static long stringToLong(String ip) {
        long value = 0;
        for (String part : ip.trim().split("\\.")) {
            value = (value << 8) + Integer.parseInt(part);
        }
        return value;
    }
}
