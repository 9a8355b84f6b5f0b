/*
 * Static assertion helpers that fail with an IllegalStateException whose message holds the
 * compared values.
 */
package com.fm.libcore4all.utils;

/**
 * Checks that throw an IllegalStateException when a value is not what the calling code expects.
 */
public final class AnyValueCheckers {

    private AnyValueCheckers() {
    }

    /**
     * Throws when the caller token differs from the expected (etalon) one.
     */
    public static void throwIfClassCallerNoEqualsToEtalon(String caller, String etalon) {
        // Null-safe: two nulls are equal and pass, while null against a text throws, for example
        // (null, "A").
        if (caller == null ? etalon != null : !caller.equals(etalon)) {
            throw new IllegalStateException("Unexpected caller: " + caller + ", expected: " + etalon);
        }
    }

    /**
     * Throws when both sizes are equal.
     */
    public static void throwIfSizesIsEquals(int size1, int size2) {
        // For example, (3, 3) throws and (3, 4) passes.
        if (size1 == size2) {
            throw new IllegalStateException("The sizes must differ, but both are " + size1);
        }
    }
}
