package com.fm.core.interfaces;

/**
 * Callback of the schedule cache provider: each loaded playlist cover is handed to the schedule
 * caches and to the left and right lists of the schedule center pane.
 */
public interface ICoverUpdater {

    /**
     * Puts the cover into both schedule caches (by day parts and by hours).
     */
    void updateCoverInScheduleCaches(String playlistAndPeriodId, byte[] imageAsBytes);

    /**
     * Updates the cover in the period rows of the left pane.
     */
    void updateCoverInLeftPane(String playlistAndPeriodId, byte[] imageAsBytes) throws Throwable;

    /**
     * Updates the cover in the playlist list of the right pane.
     */
    void updateCoverInRightPane(String playlistInEditId, byte[] imageAsBytes) throws Throwable;
}
