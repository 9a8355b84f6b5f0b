/*
 * Immutable summary of one cached collection, normalised at construction: a null name becomes "",
 * negative bytes become 0 and the ids become a duplicate-free copy. getPlaylistWeightDescr turns
 * the byte count and the number of distinct ids into one localized line, and findPlaylistByType
 * picks a summary out of a list by its kind.
 */
package com.fm.core;

import com.fm.core.enums.PlaylistInMemManageType;
import com.fm.core.enums.StringKeyFm;
import com.fm.lib.Locale.Localization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * One collection on the memory management page: its kind, name, the bytes its tracks occupy in the
 * cache and the ids of those cached tracks.
 */
public class PlaylistInMemManage {

    /**
     * A binary megabyte of 1048576 bytes, so 5242880 cached bytes show as 5.0.
     */
    private static final double BYTES_IN_MB = 1024.0 * 1024.0;

    private final PlaylistInMemManageType playlistType;
    private final String name;
    private final long cachedBytes;
    private final Collection<String> uniqueTracksIdents;

    public PlaylistInMemManage(PlaylistInMemManageType playlistType, String name, long cachedBytes,
                               Collection<String> uniqueTracksIdents) {
        this.playlistType = playlistType;
        this.name = name == null ? "" : name;
        // Clamped at 0 so the size text never shows a negative size.
        this.cachedBytes = Math.max(0, cachedBytes);
        // A LinkedHashSet drops duplicate ids and keeps first-seen order, so the track count in
        // the size text counts each cached track once; the copy also keeps later changes to the
        // caller's collection out.
        this.uniqueTracksIdents = uniqueTracksIdents == null
                ? new LinkedHashSet<>() : new LinkedHashSet<>(uniqueTracksIdents);
    }

    //=================================================================================================================

    /**
     * The first collection of that kind (a null kind matches a null kind), or null.
     */
    public static PlaylistInMemManage findPlaylistByType(List<PlaylistInMemManage> playlists,
                                                         PlaylistInMemManageType playlistType) {
        if (playlists == null) {
            return null;
        }
        for (PlaylistInMemManage playlist : playlists) {
            // Null entries are skipped; the == test is exact for enum constants and lets a null
            // kind match a null kind.
            if (playlist != null && playlist.getPlaylistType() == playlistType) {
                return playlist;
            }
        }
        return null;
    }

    //=================================================================================================================

    /**
     * Localized size text: "<MB> <mb text>, <tracks text>: <count>".
     */
    public String getPlaylistWeightDescr(Localization localization) {
        // With no localization passed, the shared Localization.instance supplies the texts.
        Localization loc = localization != null ? localization : Localization.instance;
        // Locale.ROOT keeps the dot as the decimal separator on any default locale; e.g. 1572864
        // bytes gives 1.5, which is rounded to one decimal.
        String mb = String.format(Locale.ROOT, "%.1f", cachedBytes / BYTES_IN_MB);
        return mb + " " + loc.getStringByKey(StringKeyFm.any_mb) + ", "
                + loc.getStringByKey(StringKeyFm.tracks_text) + ": " + uniqueTracksIdents.size();
    }

    public PlaylistInMemManageType getPlaylistType() {
        return playlistType;
    }

    public String getName() {
        return name;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    /**
     * A copy of the ids of the cached tracks.
     */
    public Collection<String> getUniqueTracksIdents() {
        // Returns a new ArrayList each time, so callers can change the result without touching
        // this object.
        return new ArrayList<>(uniqueTracksIdents);
    }
}
