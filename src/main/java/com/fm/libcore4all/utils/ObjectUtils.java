/*
 * Static null helpers: a null-safe equality built on Objects.equals, and two guards that throw
 * when an object is or is not null.
 */
package com.fm.libcore4all.utils;

import java.util.Objects;

/**
 * Null checks and null-safe comparison.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Throws a NullPointerException when the object is null.
     */
    public static void requireNonNull(Object object) {
        if (object == null) {
            // Unlike Objects.requireNonNull, this returns nothing, so it is used as a statement.
            throw new NullPointerException("The object must not be null");
        }
    }

    /**
     * Throws an IllegalStateException when the object is not null.
     */
    public static void requireNull(Object object) {
        if (object != null) {
            // The message includes the object's toString.
            throw new IllegalStateException("The object must be null, but is: " + object);
        }
    }
}
