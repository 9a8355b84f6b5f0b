/*
 * Mutable metadata record with public fields, used as the payload of a PlayerTrack and as the
 * value type of TrackCache.
 */
package com.fm.core;

/**
 * Metadata of one track (audio file): id, name, artist and length in whole seconds. The track
 * file itself is cached by id.
 */
public class Track {

    public String id;
    public String name;
    public String artist;
    /**
     * The track stores whole seconds.
     */
    public long durationSeconds;

    /**
     * Stores the values as given; nothing is checked or defaulted.
     */
    public Track(String id, String name, String artist, long durationSeconds) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public String toString() {
        // Example: id a1, artist Band, name Song, 215 s prints Track{a1, Band - Song, 215s}.
        return "Track{" + id + ", " + artist + " - " + name + ", " + durationSeconds + "s}";
    }
}
