/*
 * Builds the player state the views show from one queue track, and turns it into the
 * artist-and-playlist line. The constructor copies the track's title, artist, playlist name and
 * duration, converting the duration to milliseconds. The static method reads artist and
 * playlistTitle from an info, and the queue id from its track, adding localized prefix and
 * fallback texts. Fields are public, so the player can later update isPlaying and position
 * directly.
 */
package com.fm.core;

import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.lib.Locale.Localization;

/**
 * What the views show about the player: the current (or next) queue track, its title, artist and
 * playlist, play/pause state, position and duration (milliseconds).
 */
public class MainViewPlayerInfo {

    /**
     * Separator placed between the artist and the playlist text.
     */
    private static final char POINT_CHAR = (char) 183;

    /**
     * Nullable.
     */
    public TotalMainQTrack currTotalMainQTrack;
    public boolean isPlaying;
    /**
     * Milliseconds.
     */
    public long position;
    /**
     * Milliseconds.
     */
    public long duration;
    public String trackTitle;
    public String artist;
    /**
     * Empty for a user track.
     */
    public String playlistTitle;

    /**
     * Wraps one queue track: title, artist, playlist and duration are taken from it; the info is
     * not playing and the position is 0. Without a track (null) the info holds a SILENCE_QUEUE
     * entry without player track, as the views expect an entry and show silence as empty.
     */
    public MainViewPlayerInfo(TotalMainQTrack track) {
        this.currTotalMainQTrack = track != null ? track : new TotalMainQTrack(null, PrivacyQueueEnum.SILENCE_QUEUE, -1);
        this.isPlaying = false;
        this.position = 0;
        // Reads from the argument, not the field, so the silence entry made above never supplies a
        // title. Without a player track, title, artist and playlist stay null and duration stays
        // 0.
        PlayerTrack playerTrack = track != null ? track.getPlayerTrack() : null;
        if (playerTrack != null) {
            Track t = playerTrack.getTrack();
            if (t != null) {
                this.trackTitle = t.name;
                this.artist = t.artist;
                // The 1000L makes the product a long. For example, 215 seconds become 215000 ms.
                this.duration = t.durationSeconds * 1000L;
            }
            if (playerTrack.playlist != null) {
                // Set only when the player track has a playlist, which leaves playlistTitle null
                // for a user track. The label method then shows the user-track text for it.
                this.playlistTitle = playerTrack.playlist.getName();
            }
        }
    }

    /**
     * Builds the second line of the current-track view: artist, a separator and
     * "<playlist prefix><playlist name>". Empty when there is no track, when its queue id is null or
     * when the queue is SILENCE_QUEUE. An empty playlist name becomes the user-track text; with no
     * artist the line starts with the playlist prefix.
     */
    public static String createTextForArtistFtPlaylistLabel(Localization localization, MainViewPlayerInfo playerInfo) {
        String totalText = "";
        if (playerInfo == null) {
            return totalText;
        }
        TotalMainQTrack currTrack = playerInfo.currTotalMainQTrack;
        // A silence entry always ends here, so the info made for a null track always gives an
        // empty line.
        if (currTrack == null
                || currTrack.getQueueId() == null
                || currTrack.getQueueId() == PrivacyQueueEnum.SILENCE_QUEUE) {
            return totalText;
        }
        // A null localization falls back to the shared Localization.instance.
        Localization loc = localization != null ? localization : Localization.instance;
        String playlistText = loc.getStringByKey(StringKeyFm.playlist_ft_colon);
        String artist = playerInfo.artist == null ? "" : playerInfo.artist;
        String playlistName = playerInfo.playlistTitle == null ? "" : playerInfo.playlistTitle;
        if (playlistName.isEmpty()) {
            // An empty or null playlist name shows as the user-track text, so a track is never
            // labelled with a bare prefix.
            playlistName = loc.getStringByKey(StringKeyFm.user_track_text);
        }
        if (artist.isEmpty()) {
            totalText = playlistText + playlistName;
        } else {
            // No space is added between prefix and name. For example, artist "A", prefix "P" and
            // name "N" give "A", a space, the separator, a space, then "PN".
            totalText = artist + " " + POINT_CHAR + " " + playlistText + playlistName;
        }
        return totalText;
    }
}
