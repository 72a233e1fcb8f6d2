package com.fr.stable;

import java.lang.reflect.Array;

public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * The items of both arrays in one array of the first array's component type.
     */
    public static Object[] addAll(Object[] first, Object[] second) {
        Object[] all = (Object[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
