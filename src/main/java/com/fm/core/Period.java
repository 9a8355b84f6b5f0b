/*
 * Holds one schedule range and its playlists, with static sorting of period lists and copying of a
 * single period. sortByFrom builds a new list without nulls, sorted by start second. cloneAsSafe
 * copies the list container, so the copy's membership can change independently, while the playlist
 * objects themselves stay shared. Getters and setters pass values through unchecked, and
 * getPlaylists returns the live list.
 */
package com.fm.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One time range of a day's schedule, from and to in seconds since midnight, with the playlists
 * played in it and the shuffle flag. The playlists list is live: callers add to and remove from it
 * directly.
 */
public class Period {
    private static final String TAG = Period.class.getName();

    private long from;
    private long to;
    /**
     * Nullable; a new period has an empty list.
     */
    private List<PlaylistInScheduleEdit> playlists = new ArrayList<>();
    private boolean shuffle;

    public Period(long from, long to, List<PlaylistInScheduleEdit> playlists, boolean shuffle) {
        this.from = from;
        this.to = to;
        // The list is stored by reference, so later changes through the caller's list show in this
        // period, and a null argument is kept as null.
        this.playlists = playlists;
        this.shuffle = shuffle;
    }

    //=================================================================================================================

    /**
     * A new list with the periods sorted ascending by from (stable; null entries are dropped).
     */
    public static ArrayList<Period> sortByFrom(ArrayList<Period> periods) {
        ArrayList<Period> result = new ArrayList<>();
        if (periods == null) {
            return result;
        }
        for (Period period : periods) {
            if (period != null) {
                result.add(period);
            }
        }
        // List.sort is stable, so equal starts keep their input order. For example, starts 3600, 0
        // and 3600 sort to 0, then the first 3600, then the second.
        result.sort(Comparator.comparingLong(Period::getFrom));
        return result;
    }

    /**
     * An independent copy: bounds, shuffle flag and a new playlists list (holding the same playlist
     * entries), so edits on the copy do not reach this period. An error is logged and gives null.
     */
    public Period cloneAsSafe(IAppLogger logger) {
        try {
            List<PlaylistInScheduleEdit> playlistsCopy = new ArrayList<>();
            // A null list gives a copy with an empty list, so the copy can always be added to.
            if (playlists != null) {
                playlistsCopy.addAll(playlists);
            }
            return new Period(from, to, playlistsCopy, shuffle);
        } catch (Throwable ex) {
            if (logger != null) {
                logger.logError(TAG, "", ex);
            }
            return null;
        }
    }

    //=================================================================================================================

    public long getFrom() {
        return from;
    }

    /**
     * Neither setter checks that from stays below to, or that values stay within one day.
     */
    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public List<PlaylistInScheduleEdit> getPlaylists() {
        // Returns the live list itself, not a copy, so callers' adds and removes change this
        // period.
        return playlists;
    }

    public void setPlaylists(List<PlaylistInScheduleEdit> playlists) {
        this.playlists = playlists;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }
}
