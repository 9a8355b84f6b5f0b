/*
 * Duration is fixed at 0, so any seek, e.g. seek(5000), leaves position 0.
 */
package com.fm.desktop.common.wrappers.player;

/**
 * STAND-IN for the in-process VLC video player. There is no VLC here, so no video is ever loaded:
 * the duration is 0 and a seek only moves the position within that (empty) length.
 */
public class VlcVideoPlayer {

    private static final VlcVideoPlayer instance = new VlcVideoPlayer();

    /**
     * Length of the loaded video; nothing is loaded.
     */
    private final long durationMsec = 0L;
    private volatile long positionMsec = 0L;

    public static VlcVideoPlayer getInstance() {
        return instance;
    }

    private VlcVideoPlayer() {
    }

    public long getDurationMsec() {
        return durationMsec;
    }

    public long getPositionMsec() {
        return positionMsec;
    }

    /**
     * Moves the position, kept within 0 and the duration.
     */
    public void seek(long newPositionMsec) {
        positionMsec = Math.max(0L, Math.min(newPositionMsec, durationMsec));
    }
}
