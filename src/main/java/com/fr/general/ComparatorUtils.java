package com.fr.general;

public class ComparatorUtils {

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
