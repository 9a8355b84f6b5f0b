/*
 * The isAudio flag is ignored; each call returns a fresh list.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the holder of the separate player processes (the VLC audio and video player
 * processes). No such processes are started on this machine, so it holds none.
 */
public class PlayersHolder {

    private static final PlayersHolder instance = new PlayersHolder();

    public static PlayersHolder getInstance() {
        return instance;
    }

    private PlayersHolder() {
    }

    /**
     * The ids of the running player processes of the kind (audio for true, video for false): a new
     * empty list, as no player process runs here.
     */
    public List<String> getActivePlayerProcessIdsByType(boolean isAudio) {
        return new ArrayList<>();
    }
}
