/*
 * Wraps a track with the playlist it came from and the guest order, if any, so the player can
 * treat the item as one object; isAudioOrderTrack depends only on whether audioOrder is set.
 */
package com.fm.core;

/**
 * A track as the player plays it: the track metadata, the playlist it came from (nullable, e.g. for
 * a user track or an ad) and, for a guest's audio order, the order.
 */
public class PlayerTrack {

    private Track track;
    /**
     * Nullable.
     */
    public TrackPlaylist playlist;
    /**
     * Non-null only for a guest's audio order.
     */
    public AudioOrder audioOrder;

    public PlayerTrack(Track track, TrackPlaylist playlist, AudioOrder audioOrder) {
        this.track = track;
        this.playlist = playlist;
        this.audioOrder = audioOrder;
    }

    public Track getTrack() {
        return track;
    }

    /**
     * True for a guest's audio order.
     */
    public boolean isAudioOrderTrack() {
        return audioOrder != null;
    }

    @Override
    public String toString() {
        // Adds the playlist id and the order marker only when they are present, so a plain track
        // prints as PlayerTrack{Track{...}}.
        return "PlayerTrack{" + track + (playlist != null ? ", playlist " + playlist.getId() : "")
                + (audioOrder != null ? ", order" : "") + "}";
    }
}
