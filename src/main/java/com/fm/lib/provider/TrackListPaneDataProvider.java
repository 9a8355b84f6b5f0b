/*
 * Turns the player's current track and the main queue into the rows of the track list, and
 * compares such rows with the list already shown. createQueueToShow puts the current track, as a
 * flagged clone, at index 0 ahead of the queued tracks. The variant without it numbers the queue
 * from 0. determineNextTrack and isEqualsListsByTotalMainQTrack work on those rows, so the pane
 * can find the next track and skip a repaint when nothing changed.
 */
package com.fm.lib.provider;

import com.fm.core.TotalMainQTrack;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.lib.app.Provider;
import com.fm.lib.core.QueuesContainer;
import com.fm.lib.player.CustomPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The main queue as the track list shows it: the track playing now (flagged) first, then the
 * tracks still to play. Entries are copies; their index is the position in the shown list.
 */
public class TrackListPaneDataProvider {

    public TrackListPaneDataProvider() {
    }

    /**
     * The track playing now (flagged as such, when there is one) followed by the main queue.
     */
    public List<TrackFtFlagCurrPlaying> createQueueToShow(boolean devMode) throws Throwable {
        List<TrackFtFlagCurrPlaying> result = new ArrayList<>();
        TotalMainQTrack current = getCurrentTrack();
        if (current != null) {
            // The current track is cloned so that setting its index does not alter the player's
            // object.
            TotalMainQTrack currentCopy = TotalMainQTrack.clone(current);
            currentCopy.setIndex(0);
            result.add(new TrackFtFlagCurrPlaying(currentCopy, true));
        }
        // Indexes continue from the rows already added: a current track plus three queued tracks
        // gives 0, 1, 2, 3, and without a current track the queue starts at 0.
        for (TotalMainQTrack track : getQueueTracks()) {
            track.setIndex(result.size());
            result.add(new TrackFtFlagCurrPlaying(track, false));
        }
        return result;
    }

    /**
     * The main queue without the track playing now: the first entry is the next track.
     */
    public List<TrackFtFlagCurrPlaying> createQueueToShowWOFirstCurrPlayingTrack(boolean devMode) throws Throwable {
        List<TrackFtFlagCurrPlaying> result = new ArrayList<>();
        // Same numbering as createQueueToShow, starting at 0 because nothing precedes the queue.
        for (TotalMainQTrack track : getQueueTracks()) {
            track.setIndex(result.size());
            result.add(new TrackFtFlagCurrPlaying(track, false));
        }
        return result;
    }

    /**
     * The first entry of the list that is not playing now, or null.
     */
    public static TotalMainQTrack determineNextTrack(List<TrackFtFlagCurrPlaying> tracksToShow) {
        if (tracksToShow == null) {
            return null;
        }
        // Null rows and the flagged current row are passed over, so on createQueueToShow's output
        // this yields the first queued track.
        for (TrackFtFlagCurrPlaying track : tracksToShow) {
            if (track != null && !track.isCurrPlaying()) {
                return track.getTotalMainQTrack();
            }
        }
        return null;
    }

    /**
     * True when both lists hold the same queue entries in the same order (a null list counts as
     * empty).
     */
    public static boolean isEqualsListsByTotalMainQTrack(List<TrackFtFlagCurrPlaying> tracksToShow,
                                                         List<TotalMainQTrack> shownTracks) {
        // A null list counts as size 0, so null and an empty list compare equal.
        int size1 = tracksToShow == null ? 0 : tracksToShow.size();
        int size2 = shownTracks == null ? 0 : shownTracks.size();
        if (size1 != size2) {
            return false;
        }
        for (int i = 0; i < size1; i++) {
            TrackFtFlagCurrPlaying row = tracksToShow.get(i);
            TotalMainQTrack track1 = row == null ? null : row.getTotalMainQTrack();
            TotalMainQTrack track2 = shownTracks.get(i);
            // A null entry matches only a null entry at the same position.
            if (track1 == null || track2 == null) {
                if (track1 != track2) {
                    return false;
                }
            } else if (!QueuesContainer.isSameEntry(track1, track2)) {
                return false;
            }
        }
        return true;
    }

    protected TotalMainQTrack getCurrentTrack() {
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        // Null when there is no player yet.
        return player == null ? null : player.getCurrentTrack();
    }

    protected List<TotalMainQTrack> getQueueTracks() throws Throwable {
        return Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer().cloneTotalMainQueue().getAllTracks();
    }
}
