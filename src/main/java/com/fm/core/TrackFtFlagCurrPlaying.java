/*
 * Immutable row model that pairs a queue entry with the flag marking it as the entry playing now.
 */
package com.fm.core;

/**
 * A row of the shown queue: the queue entry and whether it is the one playing now.
 */
public class TrackFtFlagCurrPlaying {

    /**
     * Stored as given and may be null.
     */
    private final TotalMainQTrack totalMainQTrack;
    private final boolean currPlaying;

    public TrackFtFlagCurrPlaying(TotalMainQTrack totalMainQTrack, boolean currPlaying) {
        this.totalMainQTrack = totalMainQTrack;
        this.currPlaying = currPlaying;
    }

    public TotalMainQTrack getTotalMainQTrack() {
        return totalMainQTrack;
    }

    public boolean isCurrPlaying() {
        return currPlaying;
    }
}
