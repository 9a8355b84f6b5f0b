/*
 * Both queries are fixed at false whatever happens, so the debug line always reports them false
 * next to the holder's two process lists.
 */
package com.fm.desktop.common.providers;

import com.fm.core.PlayersHolder;
import com.fm.libcore4all.core.interfaces.IAppLogger;

/**
 * STAND-IN for the provider of the separate-process ("SP") VLC video players. No video player
 * processes exist on this machine: video players cannot be initialised and none is, so the panes
 * take their no-video paths. writeDebugInfoAboutPlayersToLog logs what the player holder holds.
 */
public class SPPlayerProvider {
    private static final String TAG = SPPlayerProvider.class.getName();

    private static final SPPlayerProvider instance = new SPPlayerProvider();

    public static SPPlayerProvider getInstance() {
        return instance;
    }

    private SPPlayerProvider() {
    }

    /**
     * false: there are no separate video player processes to start here.
     */
    public boolean isEnableToInitVideoPlayers() {
        return false;
    }

    /**
     * false: no video player has been initialised.
     */
    public boolean isInitedVideo() {
        return false;
    }

    public void writeDebugInfoAboutPlayersToLog(IAppLogger logger) throws Throwable {
        PlayersHolder playersHolder = PlayersHolder.getInstance();
        String message = "SP video players: enableToInit = " + isEnableToInitVideoPlayers()
                + ", initedVideo = " + isInitedVideo()
                + ", audio player processes = " + playersHolder.getActivePlayerProcessIdsByType(true)
                + ", video player processes = " + playersHolder.getActivePlayerProcessIdsByType(false);
        logger.info(TAG, message);
    }
}
