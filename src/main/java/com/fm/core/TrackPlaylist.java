/*
 * Mutable id and name pair with public fields, kept by PlayerTrack as the source playlist of a
 * track.
 */
package com.fm.core;

/**
 * The playlist a player track was taken from (its id selects the playlist cover).
 */
public class TrackPlaylist {

    public String id;
    public String name;

    public TrackPlaylist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
