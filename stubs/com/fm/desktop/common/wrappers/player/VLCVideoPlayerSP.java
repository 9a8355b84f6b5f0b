/*
 * The event type is ignored and the body is empty.
 */
package com.fm.desktop.common.wrappers.player;

import com.fm.core.enums.VisualUpdaterEventType;

/**
 * STAND-IN for the wrapper of the separate-process VLC video players. No video player processes
 * exist on this machine, so there are no player windows whose visibility could be updated.
 */
public class VLCVideoPlayerSP {

    private VLCVideoPlayerSP() {
    }

    /**
     * Tells the video player windows to recompute their visibility after a pane switch. There is no
     * video player window here, so nothing is to be done.
     */
    public static void addEventToUpdVisibilityPlayersAsSafe(VisualUpdaterEventType eventType) {
    }
}
