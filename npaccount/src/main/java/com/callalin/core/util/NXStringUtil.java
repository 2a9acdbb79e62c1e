/*
 * Checks for missing text; whitespace-only text such as " " counts as not null.
 */
package com.callalin.core.util;

public class NXStringUtil {

    /**
     * Null and "" both count as null.
     */
    public static boolean isNull(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotNull(String text) {
        return !isNull(text);
    }
}
