/*
 * The four collection kinds a memory management summary can have.
 */
package com.fm.core.enums;

/**
 * Kind of a collection shown on the memory management page.
 */
public enum PlaylistInMemManageType {
    ORDER,
    ANNOUNCES,
    MAIN_SCHEDULE,
    OTHER
}
