/*
 * Eager singleton with no methods beyond getInstance; the protected constructor allows subclasses.
 */
package com.fm.libcore4all.utils;

/**
 * Serialization helpers (only the instance is obtained by the project's code).
 */
public class SerializationUtils {
    private static final SerializationUtils INSTANCE = new SerializationUtils();

    public static SerializationUtils getInstance() {
        return INSTANCE;
    }

    protected SerializationUtils() {
    }
}
