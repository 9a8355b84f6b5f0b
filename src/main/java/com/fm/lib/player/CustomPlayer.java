/*
 * Plays the main queue of a QueuesWrapper on a ClockSoundOutput, moving each finished entry into
 * the history. All mutable state is guarded by one monitor, lock. Public commands change that
 * state on the caller's thread, while track ends and a 250 ms tick run on a single daemon worker
 * thread. Each tick refreshes the queue from the held schedule every 5 seconds, inserts ads that
 * have become due, starts a track when nothing is loaded and the user has not paused, and
 * reapplies the volume. Two counters tell viewers that the current track or the queues have
 * changed.
 */
package com.fm.lib.player;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.cache.start.CacheManager;
import com.fm.core.GetScheduleResponse;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.ScheduledAd;
import com.fm.core.SoundOptions;
import com.fm.core.TotalMainQTrack;
import com.fm.core.Track;
import com.fm.core.TrackCache;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.core.AdvertsQueueCommon;
import com.fm.lib.core.QueuesContainer;
import com.fm.lib.core.QueuesWrapper;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.stubs.ClockSoundOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The player: it plays the main queue of QueuesWrapper on the sound output, one track after the
 * other. A played track goes to the history (previous queue); "previous" takes the most recent one
 * back. The queue is kept filled from the schedule it holds (the tracks of the current period's
 * playlists), and planned ads are put into it at their time. Crossfade fades each track in and out
 * over FADE_MS. Track files are read from the tracks folder as "<track id>.mp3".
 * <p>
 * Ads and important announcements can be neither skipped, paused nor sought. All public members
 * are thread-safe; the end of a track and the periodic work run on the player's own thread.
 */
public class CustomPlayer {
    private static final String TAG = CustomPlayer.class.getName();

    /**
     * Length of the fade-in and the fade-out ramp that applyVolumeLocked computes while crossfade
     * is on.
     */
    public static final long FADE_MS = 5000L;

    /**
     * Delay between the end of one tick and the start of the next; the crossfade ramp is also
     * refreshed at this rate.
     */
    private static final long TICK_MS = 250L;
    private static final long SCHEDULE_CHECK_INTERVAL_MS = 5000L;

    /**
     * A separate monitor so the settings object can be created lazily without taking the player's
     * lock.
     */
    private static final Object dbApiReadLock = new Object();
    private static DbApiRead dbApiRead = null;

    /**
     * The stored settings of the player (crossfade, quality).
     */
    public static DbApiRead getDbApiRead() {
        synchronized (dbApiReadLock) {
            if (dbApiRead == null) {
                dbApiRead = new DbApiRead();
            }
            return dbApiRead;
        }
    }

    /**
     * Guards every field below apart from the volatile and atomic ones, as well as all calls that
     * change the queues.
     */
    private final Object lock = new Object();

    private final QueuesWrapper queuesWrapper;
    private final File tracksFolder;
    private final ClockSoundOutput output;
    private final ScheduledExecutorService worker;

    /**
     * Grows whenever the current track, its play state or its position changes by a command.
     */
    private final AtomicLong trackStateVersion = new AtomicLong(0L);
    /**
     * Grows whenever the main queue or the history changes.
     */
    private final AtomicLong queueVersion = new AtomicLong(0L);

    /**
     * The entry and file that setNextTrack checked ahead; the file is reused only when the polled
     * entry matches this entry.
     */
    private TotalMainQTrack currentTrack = null;
    private TotalMainQTrack preloadedNextTrack = null;
    private File preloadedNextFile = null;

    private boolean started = false;
    private boolean released = false;
    /**
     * Set by a user pause; while it is set, the tick does not start a new track on its own.
     */
    private boolean pausedByUser = false;

    private volatile boolean fadeEnabled;
    private SoundOptions soundOptions = new SoundOptions();
    /**
     * The last volume sent to the output. The value -1 never matches a computed volume, so the
     * next apply always sends one.
     */
    private double appliedVolume = -1d;

    private GetScheduleResponse schedule = null;
    private Map<Integer, PlaylistInScheduleEdit> playlistsById = new LinkedHashMap<>();
    private Map<Integer, List<Track>> tracksByPlaylistId = new LinkedHashMap<>();

    /**
     * Set to 0 when the schedule changes, so the next tick's interval test passes at once and the
     * queue is refilled.
     */
    private long lastScheduleCheckMs = 0L;
    /**
     * Only ads planned after this time are inserted; start() sets it to the start time, so ads
     * planned earlier are not played.
     */
    private long lastAdsCheckMs = 0L;

    public CustomPlayer(QueuesWrapper queuesWrapper, File tracksFolder) {
        this.queuesWrapper = queuesWrapper;
        this.tracksFolder = tracksFolder;
        this.output = new ClockSoundOutput();
        // A single worker thread runs track ends, ticks and seeks one after another. It is a
        // daemon thread so it does not keep the JVM alive.
        this.worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "custom-player");
            thread.setDaemon(true);
            return thread;
        });
        // The output's end callback only queues the work onto the worker, so all end handling runs
        // on the player's thread under lock.
        this.output.setEndListener(endedFile -> worker.execute(() -> onTrackEndAsSafe(endedFile)));

        Integer storedFade = getDbApiRead().getConfigSettingAsSafe().getFadeEnabled();
        // Crossfade is on only when the stored value is exactly 1; a missing value turns it off.
        this.fadeEnabled = storedFade != null && storedFade == 1;
    }

    //- broadcast data -

    /**
     * The schedule and the playlists (with their tracks) the player plays from. When the schedule
     * differs from the one held, the main queue is refilled from them at the next check; the same
     * schedule again leaves the queue as it is.
     */
    public void setBroadcastData(GetScheduleResponse scheduleNew,
                                 List<PlaylistInScheduleEdit> playlists,
                                 Map<Integer, List<Track>> tracksByPlaylistIdNew) {
        Map<Integer, PlaylistInScheduleEdit> byId = new LinkedHashMap<>();
        if (playlists != null) {
            for (PlaylistInScheduleEdit playlist : playlists) {
                // Playlists without an inner playlist are skipped; when two share an id, the later
                // one wins.
                if (playlist != null && playlist.getPlaylist() != null) {
                    byId.put(playlist.getPlaylist().getId(), playlist);
                }
            }
        }
        Map<Integer, List<Track>> tracksCopy = new LinkedHashMap<>();
        if (tracksByPlaylistIdNew != null) {
            for (Map.Entry<Integer, List<Track>> entry : tracksByPlaylistIdNew.entrySet()) {
                // The track lists are copied and wrapped read-only, so a caller changing its own
                // map or lists later does not affect the player.
                tracksCopy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
            }
        }
        ObjectMapper mapper = Provider.getAppWrapper().getJacksonMapper();
        synchronized (lock) {
            // Both schedules are converted to JSON trees and compared by value, which does not
            // depend on GetScheduleResponse having an equals method.
            if (!Objects.equals(mapper.valueToTree(schedule), mapper.valueToTree(scheduleNew))) {
                queuesWrapper.resetCurrentPeriod();
                lastScheduleCheckMs = 0L;
            }
            schedule = scheduleNew;
            playlistsById = byId;
            tracksByPlaylistId = tracksCopy;
        }
    }

    public GetScheduleResponse getSchedule() {
        synchronized (lock) {
            return schedule;
        }
    }

    /**
     * The playlists of the broadcast by id (a copy).
     */
    public Map<Integer, PlaylistInScheduleEdit> getPlaylistsById() {
        synchronized (lock) {
            return new LinkedHashMap<>(playlistsById);
        }
    }

    /**
     * The tracks of each playlist of the broadcast (a copy of the map; the lists are read-only).
     */
    public Map<Integer, List<Track>> getTracksByPlaylistId() {
        synchronized (lock) {
            return new LinkedHashMap<>(tracksByPlaylistId);
        }
    }

    public File getTrackFile(String trackId) {
        return new File(tracksFolder, trackId + CacheManager.TRACK_FILE_EXTENSION);
    }

    public boolean hasTrackFile(Track track) {
        return track != null && track.id != null && getTrackFile(track.id).isFile();
    }

    //- life cycle -

    /**
     * Fills the queue from the schedule and starts playing; the periodic work begins.
     */
    public void start() {
        synchronized (lock) {
            // A second start, or a start after release, does nothing, so the tick is never
            // scheduled twice.
            if (started || released) {
                return;
            }
            started = true;
            lastAdsCheckMs = System.currentTimeMillis();
            // The queue is filled before the first track is polled; otherwise an empty queue would
            // leave the output silent until a tick.
            checkScheduleLocked(System.currentTimeMillis());
            startNextFromQueueLocked();
        }
        // Scheduled after the lock is released; the first tick runs TICK_MS after start.
        worker.scheduleWithFixedDelay(this::tickAsSafe, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops playing for good and frees the output.
     */
    public void release() {
        synchronized (lock) {
            released = true;
            // Clearing the current track also makes any end event still waiting on the worker
            // return early.
            currentTrack = null;
        }
        worker.shutdownNow();
        output.release();
    }

    //- state -

    /**
     * The queue entry playing (or paused) now; null when nothing is loaded.
     */
    public TotalMainQTrack getCurrentTrack() {
        synchronized (lock) {
            return currentTrack;
        }
    }

    /**
     * True once the player is started and a track is loaded on the output.
     */
    public boolean isReady() {
        synchronized (lock) {
            return started && !released && currentTrack != null && output.getTrackFile() != null;
        }
    }

    public boolean isPlaying() {
        return output.isPlaying();
    }

    /**
     * False without a current track and for ads and important announcements, which must play
     * through.
     */
    public boolean canSkipOrSetPauseCurrentTrack() {
        synchronized (lock) {
            return currentTrack != null && !isUnskippableQueue(currentTrack.getQueueId());
        }
    }

    public long getPositionMs() {
        return output.getPositionMs();
    }

    public long getDurationMs() {
        return output.getDurationMs();
    }

    public long getTrackStateVersion() {
        return trackStateVersion.get();
    }

    public long getQueueVersion() {
        return queueVersion.get();
    }

    /**
     * What the views show about the current track (a copy of the entry), its play state, position
     * and duration (ms).
     */
    public MainViewPlayerInfo createPlayerInfo() {
        TotalMainQTrack current;
        synchronized (lock) {
            // Returns a copy so the views cannot change the player's entry; the output's values
            // are read without the lock.
            current = TotalMainQTrack.clone(currentTrack);
        }
        MainViewPlayerInfo info = new MainViewPlayerInfo(current);
        info.isPlaying = output.isPlaying();
        info.position = output.getPositionMs();
        long durationMs = output.getDurationMs();
        // A zero or negative duration is left out, and the info keeps its own default.
        if (durationMs > 0) {
            info.duration = durationMs;
        }
        return info;
    }

    //- commands -

    /**
     * Pauses the current track or plays it on. Without a current track the next one of the queue
     * starts. Ads and important announcements are not paused. Returns false when nothing changed.
     */
    public boolean playOrPause() {
        synchronized (lock) {
            if (!started || released) {
                return false;
            }
            if (currentTrack == null) {
                pausedByUser = false;
                // With nothing loaded, playOrPause acts as play and clears the pause so that ticks
                // may start tracks again.
                return startNextFromQueueLocked();
            }
            if (output.isPlaying()) {
                // Ads and announcements can be resumed but not paused.
                if (isUnskippableQueue(currentTrack.getQueueId())) {
                    return false;
                }
                output.pause();
                pausedByUser = true;
            } else {
                output.resume();
                pausedByUser = false;
            }
            trackStateVersion.incrementAndGet();
            return true;
        }
    }

    /**
     * Ends the current track (it goes to the history) and plays the next one of the queue. Returns
     * false when the current track may not be skipped.
     */
    public boolean next() {
        synchronized (lock) {
            if (!started || released || (currentTrack != null && isUnskippableQueue(currentTrack.getQueueId()))) {
                return false;
            }
            pausedByUser = false;
            // advanceLocked also refills the queue from the schedule before polling, so next()
            // returns true even when nothing follows.
            advanceLocked();
            return true;
        }
    }

    /**
     * Plays the most recent track of the history again; the current track goes back to the head of
     * the queue. With an empty history the current track starts over. Returns false when the
     * current track may not be skipped.
     */
    public boolean previous() {
        synchronized (lock) {
            if (!started || released || (currentTrack != null && isUnskippableQueue(currentTrack.getQueueId()))) {
                return false;
            }
            QueuesContainer queues = queuesWrapper.getQueuesContainer();
            // Taking the entry from the history removes it there; it goes back only when it is
            // later advanced past.
            TotalMainQTrack previousTrack = queues.pollMostRecentFromTotalPrevQueue();
            if (previousTrack == null) {
                if (currentTrack != null) {
                    // With an empty history, previous() restarts the current track from zero and
                    // also resumes it if it was paused.
                    output.seek(0L);
                    output.resume();
                    pausedByUser = false;
                    trackStateVersion.incrementAndGet();
                }
                return currentTrack != null;
            }
            if (currentTrack != null) {
                // The current entry goes to the head of the queue, so it plays right after the one
                // taken from the history.
                queues.addFirstToTotalMainQueue(currentTrack);
            }
            currentTrack = null;
            pausedByUser = false;
            queueVersion.incrementAndGet();
            if (!playLocked(previousTrack, null)) {
                // If the history entry has no file, the queue head plays instead, which is the
                // former current track whenever there was one.
                startNextFromQueueLocked();
            }
            return true;
        }
    }

    /**
     * Moves the current track to the position (ms) on the player's thread; waitUntilDone makes the
     * caller wait for it. Not done for tracks that may not be skipped.
     */
    public void seekAsync(long positionMs, boolean waitUntilDone) throws Throwable {
        // The seek runs on the worker, so it cannot run in the middle of a tick or a track-end
        // step.
        Future<?> future = worker.submit(() -> {
            synchronized (lock) {
                if (currentTrack != null && !isUnskippableQueue(currentTrack.getQueueId())) {
                    output.seek(positionMs);
                    applyVolumeLocked();
                    trackStateVersion.incrementAndGet();
                }
            }
        });
        if (waitUntilDone) {
            // Waits for the seek; a failure inside the task reaches the caller wrapped in an
            // ExecutionException.
            future.get();
        }
    }

    /**
     * Crossfade on or off; persist stores the choice in the settings (a failure to store is thrown
     * and the player keeps its previous state).
     */
    public void setFadeEnabled(boolean enabled, boolean persist) throws Throwable {
        if (persist) {
            // The setting is stored before the lock is taken, so a failure to store leaves
            // fadeEnabled as it was.
            getDbApiRead().setFadeEnabled(enabled);
        }
        synchronized (lock) {
            fadeEnabled = enabled;
            applyVolumeLocked();
        }
    }

    /**
     * The track the views show as next (may be null). Its file is checked ahead, so the next start
     * does not have to look for it.
     */
    public void setNextTrack(TotalMainQTrack nextTrack) {
        File file = null;
        if (nextTrack != null && nextTrack.getPlayerTrack() != null && nextTrack.getPlayerTrack().getTrack() != null) {
            File candidate = getTrackFile(nextTrack.getPlayerTrack().getTrack().id);
            // A missing file is logged, and preloadedNextFile then stays null, so playLocked will
            // build the path itself.
            if (candidate.isFile()) {
                file = candidate;
            } else {
                getAppLogger().logError(TAG, "The next track has no file: " + candidate.getAbsolutePath(), null);
            }
        }
        synchronized (lock) {
            preloadedNextTrack = nextTrack;
            preloadedNextFile = file;
        }
    }

    /**
     * The volumes (percent): general times the volume of the current track's kind (orders,
     * announcements or main schedule).
     */
    public void applySoundOptions(SoundOptions soundOptionsNew) {
        if (soundOptionsNew == null) {
            return;
        }
        // The values are copied field by field, so later changes to the caller's object do not
        // change the volume.
        SoundOptions copy = new SoundOptions();
        copy.setVolumeGeneral(soundOptionsNew.getVolumeGeneral());
        copy.setVolumeOrders(soundOptionsNew.getVolumeOrders());
        copy.setVolumeAnnounces(soundOptionsNew.getVolumeAnnounces());
        copy.setVolumeMainSound(soundOptionsNew.getVolumeMainSound());
        synchronized (lock) {
            soundOptions = copy;
            applyVolumeLocked();
        }
    }

    /**
     * Guests' orders play after the current track (and the orders and ads queued before them),
     * before the schedule's next track.
     */
    public void addOrders(List<TotalMainQTrack> orders) {
        if (orders.isEmpty()) {
            return;
        }
        synchronized (lock) {
            // The orders are placed before the first entry that isScheduleTrack accepts, which
            // puts them behind orders and ads already queued.
            queuesWrapper.getQueuesContainer().addBeforeFirstInTotalMainQueue(orders, QueuesWrapper::isScheduleTrack);
            queueVersion.incrementAndGet();
        }
    }

    /**
     * Drops queue and history entries whose track file is gone (e.g. after the cache was cleaned)
     * and refills the queue from the schedule. A current track without file is skipped.
     */
    public void rebuildQueuesForCachedFiles() {
        synchronized (lock) {
            QueuesContainer queues = queuesWrapper.getQueuesContainer();
            // Both counts are summed, so a single version step covers removals from either queue.
            int removed = queues.removeFromTotalMainQueueIf(entry -> !hasTrackFile(getTrack(entry)));
            removed += queues.removeFromTotalPrevQueueIf(entry -> !hasTrackFile(getTrack(entry)));
            if (removed > 0) {
                queueVersion.incrementAndGet();
            }
            // Runs after the removals, so the refill can replace the entries just dropped with
            // tracks that still have files.
            checkScheduleLocked(System.currentTimeMillis());
            if (currentTrack != null && !hasTrackFile(getTrack(currentTrack))) {
                currentTrack = null;
                output.stop();
                trackStateVersion.incrementAndGet();
                startNextFromQueueLocked();
            }
        }
    }

    //- inner work -

    private void onTrackEndAsSafe(String endedFile) {
        try {
            synchronized (lock) {
                if (released || currentTrack == null) {
                    return;
                }
                File currentFile = getTrackFile(getTrack(currentTrack).id);
                // An end event for another file is stale, for example from a track that a command
                // has already replaced, and is ignored. A null file counts as the current track's
                // end.
                if (endedFile != null && !new File(endedFile).getAbsoluteFile().equals(currentFile.getAbsoluteFile())) {
                    return;
                }
                advanceLocked();
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    private void tickAsSafe() {
        try {
            synchronized (lock) {
                if (released || !started) {
                    return;
                }
                long now = System.currentTimeMillis();
                if (now - lastScheduleCheckMs >= SCHEDULE_CHECK_INTERVAL_MS) {
                    checkScheduleLocked(now);
                }
                playDueAdsLocked(now);
                // Ticks start a track only when nothing is loaded and the user has not paused, for
                // example after an empty queue has been refilled by the schedule.
                if (currentTrack == null && !pausedByUser) {
                    startNextFromQueueLocked();
                }
                // Called on every tick, so the crossfade ramp follows the playing position in 250
                // ms steps.
                applyVolumeLocked();
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * The current track goes to the history and the next one of the queue starts.
     */
    private void advanceLocked() {
        QueuesContainer queues = queuesWrapper.getQueuesContainer();
        if (currentTrack != null) {
            // The finished entry is moved to the history before the schedule check, which then
            // sees the queue without it.
            queues.addToTotalPrevQueue(currentTrack);
            currentTrack = null;
            queueVersion.incrementAndGet();
        }
        checkScheduleLocked(System.currentTimeMillis());
        if (!startNextFromQueueLocked()) {
            // When nothing follows, the output is stopped and the state version is still bumped,
            // so the views notice that nothing is playing.
            output.stop();
            trackStateVersion.incrementAndGet();
        }
    }

    /**
     * Plays the first entry of the queue that has a file; entries without one are dropped.
     * Returns false when the queue has nothing to play.
     */
    private boolean startNextFromQueueLocked() {
        QueuesContainer queues = queuesWrapper.getQueuesContainer();
        while (true) {
            TotalMainQTrack entry = queues.pollFirstFromTotalMainQueue();
            if (entry == null) {
                return false;
            }
            // The version is bumped for every entry polled, including entries that are then
            // dropped because they have no file.
            queueVersion.incrementAndGet();
            // The file checked ahead is used only when the polled entry is the one that
            // setNextTrack was given.
            File knownFile = QueuesContainer.isSameEntry(entry, preloadedNextTrack) ? preloadedNextFile : null;
            if (playLocked(entry, knownFile)) {
                return true;
            }
        }
    }

    private boolean playLocked(TotalMainQTrack entry, File knownFile) {
        Track track = getTrack(entry);
        if (track == null || track.id == null) {
            getAppLogger().logError(TAG, "A queue entry without track is dropped: " + entry, null);
            return false;
        }
        File file = knownFile != null ? knownFile : getTrackFile(track.id);
        try {
            // The entry's duration in seconds, with negative values treated as 0, is passed to the
            // output in ms; for example 187 gives 187000.
            output.play(file.getAbsolutePath(), Math.max(0L, track.durationSeconds) * 1000L, 0L);
        } catch (FileNotFoundException ex) {
            getAppLogger().logError(TAG, "The track can't be played", ex);
            return false;
        }
        currentTrack = entry;
        preloadedNextTrack = null;
        preloadedNextFile = null;
        // The volume is reset so the new track's kind and fade-in are sent even when the computed
        // value equals the old one.
        appliedVolume = -1d;
        applyVolumeLocked();
        trackStateVersion.incrementAndGet();
        return true;
    }

    private void checkScheduleLocked(long nowMs) {
        lastScheduleCheckMs = nowMs;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMs);
        // The file test is handed over so the refill can leave out tracks that have no cached
        // file.
        boolean changed = queuesWrapper.updateMainQueueBySchedule(schedule, playlistsById, tracksByPlaylistId, now,
                this::hasTrackFile);
        if (changed) {
            queueVersion.incrementAndGet();
        }
    }

    /**
     * Ads planned since the last check are put into the queue: an interrupting ad or an important
     * announcement plays at once (the interrupted track goes back to the head of the queue), an ad
     * "at the end of the track" plays next. Ads whose track is unknown or has no file are skipped.
     */
    private void playDueAdsLocked(long nowMs) {
        // Nothing is done when the clock has not moved forward; the window runs from
        // lastAdsCheckMs to now, so each ad is picked up once.
        if (nowMs <= lastAdsCheckMs) {
            return;
        }
        List<ScheduledAd> dueAds = AdvertsQueueCommon.getInstance().getAdsForPeriodForSS(lastAdsCheckMs, nowMs);
        lastAdsCheckMs = nowMs;
        if (dueAds.isEmpty()) {
            return;
        }
        TrackCache announceTrackCache = RuntimeCache.getInstance().getAnnounceTrackCache();
        QueuesContainer queues = queuesWrapper.getQueuesContainer();

        List<TotalMainQTrack> playNow = new ArrayList<>();
        List<TotalMainQTrack> playNext = new ArrayList<>();
        for (ScheduledAd ad : dueAds) {
            Track track = announceTrackCache.getTrack(ad.track_id);
            if (!hasTrackFile(track)) {
                getAppLogger().logError(TAG, "A planned ad can't be played: " + ad, null);
                continue;
            }
            // An ad without a queue kind is treated as one that waits for the end of the track.
            PrivacyQueueEnum queueId = ad.queue == null ? PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED : ad.queue;
            TotalMainQTrack entry = new TotalMainQTrack(new PlayerTrack(track, null, null), queueId, -1);
            if (queueId == PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED || queueId == PrivacyQueueEnum.OVER_IMPORTANT_QUEUE) {
                playNow.add(entry);
            } else {
                playNext.add(entry);
            }
        }

        // added from the last to the first, so they play in their planned order
        for (int i = playNext.size() - 1; i >= 0; i--) {
            queues.addFirstToTotalMainQueue(playNext.get(i));
        }
        if (!playNow.isEmpty()) {
            // An ad or announcement that is already playing is not interrupted; the new entries
            // are queued ahead of everything else and play after it ends.
            if (currentTrack != null && !isUnskippableQueue(currentTrack.getQueueId())) {
                queues.addFirstToTotalMainQueue(currentTrack);
                currentTrack = null;
            }
            // Inserting from the last entry to the first keeps the planned order: for due X then
            // Y, inserting Y and then X leaves the queue as X, Y.
            for (int i = playNow.size() - 1; i >= 0; i--) {
                queues.addFirstToTotalMainQueue(playNow.get(i));
            }
            if (currentTrack == null) {
                // An interrupting ad also clears a user pause, so it starts even when the player
                // was paused.
                pausedByUser = false;
                startNextFromQueueLocked();
            }
        }
        if (!playNow.isEmpty() || !playNext.isEmpty()) {
            queueVersion.incrementAndGet();
        }
    }

    /**
     * General volume times the volume of the current track's kind, times the crossfade ramp (in
     * over the first FADE_MS of a track and out over its last FADE_MS).
     */
    private void applyVolumeLocked() {
        double volume = soundOptions.getVolumeGeneral() / 100d;
        PrivacyQueueEnum queueId = currentTrack == null ? null : currentTrack.getQueueId();
        // The kind's volume is multiplied in; for example, general 80 and orders 50 give 0.8 × 0.5
        // = 0.4.
        if (queueId == PrivacyQueueEnum.ORDERS_QUEUE) {
            volume *= soundOptions.getVolumeOrders() / 100d;
        } else if (isUnskippableQueue(queueId)) {
            volume *= soundOptions.getVolumeAnnounces() / 100d;
        } else {
            volume *= soundOptions.getVolumeMainSound() / 100d;
        }

        if (fadeEnabled && currentTrack != null) {
            long position = output.getPositionMs();
            long duration = output.getDurationMs();
            double ramp = 1d;
            // With position 1000 ms the ramp is 1000 / 5000 = 0.2; on a track shorter than 10
            // seconds both ramps apply and the smaller one wins.
            if (position < FADE_MS) {
                ramp = Math.min(ramp, position / (double) FADE_MS);
            }
            if (duration - position < FADE_MS) {
                // Near the end, 2500 ms remaining gives 0.5; a position past the duration gives 0
                // instead of a negative value.
                ramp = Math.min(ramp, Math.max(0L, duration - position) / (double) FADE_MS);
            }
            volume *= ramp;
        }

        // The volume is sent only when it has changed, so ticks without a change do not call the
        // output.
        if (volume != appliedVolume) {
            output.setVolume(volume);
            appliedVolume = volume;
        }
    }

    private static boolean isUnskippableQueue(PrivacyQueueEnum queueId) {
        // Ads of both kinds and important announcements; commands refuse to skip, pause or seek
        // these, and they use the announcements volume.
        return queueId == PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED
                || queueId == PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED
                || queueId == PrivacyQueueEnum.OVER_IMPORTANT_QUEUE;
    }

    private static Track getTrack(TotalMainQTrack entry) {
        if (entry == null || entry.getPlayerTrack() == null) {
            return null;
        }
        return entry.getPlayerTrack().getTrack();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
