/*
 * Keeps one Track per id in an insertion-ordered map. Every method synchronizes on the cache
 * object, so reads and writes from several threads do not interleave. getTracks returns a snapshot
 * list, so callers can iterate it without holding the lock.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata of cached tracks by track id (e.g. the announce tracks). Thread-safe.
 */
public class TrackCache {

    /**
     * LinkedHashMap keeps insertion order; replacing the track of an existing id keeps that id's
     * original place in the order.
     */
    private final Map<String, Track> tracks = new LinkedHashMap<>();

    public TrackCache() {
    }

    /**
     * The track with that id, or null.
     */
    public synchronized Track getTrack(String trackId) {
        // A null id returns null before the map is consulted.
        if (trackId == null) {
            return null;
        }
        return tracks.get(trackId);
    }

    /**
     * Adds or replaces the track (by its id); a track without id is ignored.
     */
    public synchronized void putTrack(Track track) {
        // A null track or a track with a null id is ignored, so the map never holds a null key.
        if (track != null && track.id != null) {
            tracks.put(track.id, track);
        }
    }

    /**
     * A copy of the cached tracks, in insertion order.
     */
    public synchronized List<Track> getTracks() {
        return new ArrayList<>(tracks.values());
    }

    @Override
    public synchronized String toString() {
        return "TrackCache{" + tracks.size() + " tracks}";
    }
}
