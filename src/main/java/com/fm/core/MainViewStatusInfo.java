/*
 * A plain holder: id picks the row, text is shown as given, and isWarning switches the warning
 * look. Nothing is checked, so a null id or text is stored as passed.
 */
package com.fm.core;

/**
 * One row of the system information (statuses) pane: which status, its text and whether it is
 * shown as a warning.
 */
public class MainViewStatusInfo {

    /**
     * Which status row the info belongs to.
     */
    public enum StatusId {
        STATUS_IP,
        STATUS_NETWORK,
        STATUS_UPDATE,
        STATUS_PLAYER_STAT,
        STATUS_UP_TIME,
        STATUS_DISK
    }

    /**
     * Non-null.
     */
    public StatusId id;
    public String text;
    public boolean isWarning;

    public MainViewStatusInfo(StatusId id, String text, boolean isWarning) {
        this.id = id;
        this.text = text;
        this.isWarning = isWarning;
    }
}
