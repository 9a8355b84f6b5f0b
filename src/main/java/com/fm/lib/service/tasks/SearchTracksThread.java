/*
 * Runs track searches on one daemon worker thread, which a caller starts once with startThread.
 * addEvent only stores the request under the shared lock and wakes the worker. The worker takes
 * and clears pendingEvent under that lock, then searches outside it, so new requests can arrive
 * meanwhile and overwrite each other. The search walks every playlist's tracks from the player and
 * matches the trimmed lower-case text against name and artist. It keeps the first track per id in
 * playlist order and writes the result count to the spam log.
 */
package com.fm.lib.service.tasks;

import com.fm.core.SearchTracksEvent;
import com.fm.core.Track;
import com.fm.core.interfaces.IFindTracksProgress;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the tracks of the broadcast (the playlists the player holds) by name or artist on its
 * own thread. Only the newest request counts: requests typed while a search runs replace each
 * other, and the latest one runs next. The request's progress callback is shown while its search
 * runs.
 */
public class SearchTracksThread {
    private static final String TAG = SearchTracksThread.class.getName();

    public static SearchTracksThread createInstance(IAppLogger appLogger) {
        return new SearchTracksThread(appLogger);
    }

    private final IAppLogger appLogger;

    /**
     * Guards pendingEvent and thread; the worker waits on it and addEvent notifies it.
     */
    private final Object lock = new Object();

    /**
     * The newest request not yet searched; null when there is none.
     */
    private SearchTracksEvent pendingEvent = null;

    private Thread thread = null;

    private SearchTracksThread(IAppLogger appLogger) {
        this.appLogger = appLogger;
    }

    public void startThread() {
        synchronized (lock) {
            // A second call returns here, so at most one worker ever takes the requests.
            if (thread != null) {
                return;
            }
            thread = new Thread(this::runLoop, "search-tracks");
            // Daemon, so the search loop does not keep the JVM running at exit.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Queues the request in place of any request still waiting. Returns at once.
     */
    public void addEvent(SearchTracksEvent event) {
        // Storing null would erase a waiting request, so null is dropped instead.
        if (event == null) {
            return;
        }
        synchronized (lock) {
            pendingEvent = event;
            lock.notifyAll();
        }
    }

    private void runLoop() {
        while (true) {
            SearchTracksEvent event;
            synchronized (lock) {
                // Loops on the condition, so a spurious wakeup goes back to waiting.
                while (pendingEvent == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        // An interrupt ends the worker for good; thread stays non-null, so
                        // startThread will not start another.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                event = pendingEvent;
                // Cleared while the lock is held, so a request added during the search is kept for
                // the next pass rather than lost.
                pendingEvent = null;
            }

            IFindTracksProgress progress = event.getProgress();
            try {
                if (progress != null) {
                    progress.showOrHideProgressIndicator(true);
                }
                List<Track> found = findTracks(event.getText());
                appLogger.infoForSpamLog(TAG, String.format("search \"%s\": %d tracks", event.getText(), found.size()), null);
            } catch (Throwable ex) {
                appLogger.logError(TAG, "", ex);
            } finally {
                // Hiding runs in finally, so the indicator goes away even when the search throws;
                // its own error is caught so the loop survives.
                if (progress != null) {
                    try {
                        progress.showOrHideProgressIndicator(false);
                    } catch (Throwable ex) {
                        appLogger.logError(TAG, "", ex);
                    }
                }
            }
        }
    }

    /**
     * The broadcast's tracks whose name or artist contains the text (ignoring case), each once; an
     * empty text finds nothing.
     */
    protected List<Track> findTracks(String text) {
        List<Track> result = new ArrayList<>();
        // For example, "  ABBA " becomes "abba"; null or blank text becomes "" and returns an
        // empty result below.
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        if (needle.isEmpty() || player == null) {
            return result;
        }
        // Keyed by id in insertion order: a track that sits in two playlists is kept once, at its
        // first place, and tracks without an id are skipped.
        Map<String, Track> unique = new LinkedHashMap<>();
        for (List<Track> tracks : player.getTracksByPlaylistId().values()) {
            for (Track track : tracks) {
                if (track != null && track.id != null && (contains(track.name, needle) || contains(track.artist, needle))) {
                    unique.putIfAbsent(track.id, track);
                }
            }
        }
        result.addAll(unique.values());
        return result;
    }

    /**
     * Null fields never match; lower-casing both sides with Locale.ROOT makes "Queen" match
     * "QUEEN" whatever the default locale.
     */
    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
