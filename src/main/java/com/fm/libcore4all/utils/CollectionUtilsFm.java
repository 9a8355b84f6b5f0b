/*
 * A single null-safe emptiness test, so callers need no separate null check before isEmpty.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class CollectionUtilsFm {

    private CollectionUtilsFm() {
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
