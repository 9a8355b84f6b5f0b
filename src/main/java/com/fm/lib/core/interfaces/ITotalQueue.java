package com.fm.lib.core.interfaces;

import com.fm.core.TotalMainQTrack;

import java.util.List;

/**
 * A queue of player tracks (the main queue, the previous-track history or test data).
 */
public interface ITotalQueue {

    /**
     * The tracks of the queue in order. The list is the caller's own: it may be changed (e.g.
     * shuffled) without touching the queue.
     */
    List<TotalMainQTrack> getAllTracks() throws Throwable;
}
