/*
 * Static string checks only; the private constructor keeps the class from being instantiated.
 */
package com.fm.libcore4all.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
