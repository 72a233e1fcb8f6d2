/*
 * Text checks that accept null. Empty means null or zero length; blank also counts text that trims
 * to nothing.
 */
package com.fr.stable;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * trim strips every character up to U+0020, so tabs and newlines alone count as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /**
     * False when either text is null.
     */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }
}
