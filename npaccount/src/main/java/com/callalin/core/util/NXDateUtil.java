/*
 * Formats the current moment in the device's time zone.
 */
package com.callalin.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NXDateUtil {

    /**
     * The device's current offset from UTC, such as "+0900".
     */
    public static String getCurrentTimeZoneOffset() {
        return getCurrentTimeFormat("Z");
    }

    public static String getCurrentTimeFormat(String pattern) {
        // Makes a new formatter on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
