/*
 * Holds one entry of the main queue. The player track and source queue are fixed at construction,
 * and only the shown position can change through setIndex. clone gives a separate entry whose
 * position can be changed on its own.
 */
package com.fm.core;

import com.fm.core.enums.PrivacyQueueEnum;

/**
 * One entry of the main play queue: the player track, the queue it came from and its position in
 * the shown list.
 */
public class TotalMainQTrack {

    private PlayerTrack playerTrack;
    /**
     * Nullable.
     */
    private PrivacyQueueEnum queueId;
    /**
     * 0-based position in the shown list; negative = none.
     */
    private int index = -1;

    /**
     * The -1 field default is always overwritten here, so a caller with no position passes a
     * negative index itself.
     */
    public TotalMainQTrack(PlayerTrack playerTrack, PrivacyQueueEnum queueId, int index) {
        this.playerTrack = playerTrack;
        this.queueId = queueId;
        this.index = index;
    }

    /**
     * A copy of the entry, so that setIndex on the copy does not touch the queue's object. The
     * player track is shared (it is not changed through the entry). Null gives null.
     */
    public static TotalMainQTrack clone(TotalMainQTrack src) {
        if (src == null) {
            return null;
        }
        return new TotalMainQTrack(src.playerTrack, src.queueId, src.index);
    }

    public PlayerTrack getPlayerTrack() {
        return playerTrack;
    }

    public PrivacyQueueEnum getQueueId() {
        return queueId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The only field that changes after construction; the index is stored as given, without a
     * range check.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Prints index first, e.g. TotalMainQTrack{3, ORDERS_QUEUE, PlayerTrack{...}}.
        return "TotalMainQTrack{" + index + ", " + queueId + ", " + playerTrack + "}";
    }
}
