/*
 * Holds one playlist entry for the schedule editor as a Jackson bean, with the server playlist
 * stored under the JSON key playlist. It can be filled from a PlaylistForScheduleEdit directly or
 * from an AnyPlaylistForScheduleEdit, whose text id must parse as an int. The id, name and
 * duration getters turn a missing playlist into "", "" and zero minutes, and
 * determineMaxLikesCount finds the largest like count over a list of entries.
 */
package com.fm.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fm.core.enums.StringKeyFm;
import com.fm.lib.Locale.Localization;
import com.fm.libcore4all.core.interfaces.ILocalization;

import java.util.List;

/**
 * One playlist placed in (or offered for) a schedule period: the server playlist, whether it is a
 * local playlist, its likes, its cover image and its position in the shown list. A Jackson bean (it
 * travels through the drag board as JSON). Equality is identity.
 */
public class PlaylistInScheduleEdit {

    /**
     * Both setPlaylist overloads carry JsonIgnore; the JSON key playlist is declared on this
     * field.
     */
    @JsonProperty("playlist")
    private PlaylistForScheduleEdit playlist;
    private boolean localPlaylist;
    private int likeCount;
    /**
     * Null or empty = the default picture. Serialized as base64.
     */
    private byte[] playlistImageAsBytes;
    /**
     * 0-based position in the shown list.
     */
    private int index;

    /**
     * Jackson needs this constructor; every field starts at its default (null, false, 0, null, 0).
     */
    public PlaylistInScheduleEdit() {
    }

    //=================================================================================================================

    /**
     * The largest like count of the list (0 for an empty or null list).
     */
    public static int determineMaxLikesCount(List<PlaylistInScheduleEdit> playlists) {
        // Starts at 0, so an empty list, a null list or a list with only negative counts gives 0.
        int max = 0;
        if (playlists != null) {
            for (PlaylistInScheduleEdit p : playlists) {
                // Null entries are skipped, so a list with gaps is still scanned.
                if (p != null && p.getLikeCount() > max) {
                    max = p.getLikeCount();
                }
            }
        }
        return max;
    }

    //=================================================================================================================

    public PlaylistForScheduleEdit getPlaylist() {
        return playlist;
    }

    /**
     * Stores the reference as given, with no copy and no check.
     */
    @JsonIgnore
    public void setPlaylist(PlaylistForScheduleEdit playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes the playlist over; its id must be a number.
     */
    @JsonIgnore
    public void setPlaylist(AnyPlaylistForScheduleEdit anyPlaylist) {
        if (anyPlaylist == null) {
            this.playlist = null;
            return;
        }
        int id;
        try {
            // A null id becomes "" and so fails the parse like any other non-number; surrounding
            // spaces are trimmed, so " 42 " gives 42.
            id = Integer.parseInt(anyPlaylist.id == null ? "" : anyPlaylist.id.trim());
        } catch (NumberFormatException ex) {
            // The NumberFormatException is kept as the cause.
            throw new IllegalArgumentException("Playlist id is not a number: " + anyPlaylist.id, ex);
        }
        // The track count is not available from this source, so it is set to 0; name and duration
        // are taken as they are.
        this.playlist = new PlaylistForScheduleEdit(id, anyPlaylist.name, 0, anyPlaylist.duration);
    }

    /**
     * The playlist id as text; "" without a playlist.
     */
    @JsonIgnore
    public String getPlaylistId() {
        // The id is an int, so a present playlist always gives digits, with a minus sign if
        // negative.
        return playlist == null ? "" : String.valueOf(playlist.getId());
    }

    /**
     * The playlist name; "" without a playlist.
     */
    @JsonIgnore
    public String getPlaylistName() {
        return playlist == null || playlist.getName() == null ? "" : playlist.getName();
    }

    /**
     * The playlist length as localized text, e.g. "1 ч 05 мин" or "25 мин" (minutes rounded up).
     */
    public String getPlaylistDurationAsText(ILocalization localization) {
        // Null, or any ILocalization that is not a Localization, falls back to the shared
        // instance.
        Localization loc = localization instanceof Localization ? (Localization) localization : Localization.instance;
        // A negative duration is treated as 0, which gives "0" and the minutes text.
        long seconds = playlist == null ? 0 : Math.max(0, playlist.getDuration());
        // Rounds up to whole minutes: 61 s gives 2, 60 s gives 1; e.g. 3901 s gives (3901+59)/60 =
        // 66 minutes, so 1 hour and 6 minutes.
        long minutesTotal = (seconds + 59) / 60;
        long hours = minutesTotal / 60;
        long minutes = minutesTotal % 60;
        String minutesText = loc.getStringByKey(StringKeyFm.minutes_short_text);
        // Under one hour only the minutes are shown, with no padding, e.g. 25.
        if (hours == 0) {
            return minutes + " " + minutesText;
        }
        // Minutes are padded to two digits only when hours are shown, so 66 minutes prints 1, the
        // hours text, 06 and the minutes text.
        return hours + " " + loc.getStringByKey(StringKeyFm.hours_short_text) + " "
                + (minutes < 10 ? "0" : "") + minutes + " " + minutesText;
    }

    public boolean isLocalPlaylist() {
        return localPlaylist;
    }

    public void setLocalPlaylist(boolean localPlaylist) {
        this.localPlaylist = localPlaylist;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public byte[] getPlaylistImageAsBytes() {
        return playlistImageAsBytes;
    }

    public void setPlaylistImageAsBytes(byte[] playlistImageAsBytes) {
        this.playlistImageAsBytes = playlistImageAsBytes;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "PlaylistInScheduleEdit{" + playlist + ", local " + localPlaylist + ", likes " + likeCount
                + ", index " + index + "}";
    }
}
