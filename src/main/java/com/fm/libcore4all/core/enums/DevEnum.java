/*
 * Each constant carries a fixed marker text, returned by getName, for prefixing log records.
 */
package com.fm.libcore4all.core.enums;

/**
 * Markers put at the start of development-only log records, so they are easy to find.
 */
public enum DevEnum {
    NEED_TO_REMOVE_BEFORE_COMMIT("[DEV: NEED TO REMOVE BEFORE COMMIT]");

    /**
     * Kept apart from name(), which returns the constant's identifier.
     */
    private final String name;

    DevEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
