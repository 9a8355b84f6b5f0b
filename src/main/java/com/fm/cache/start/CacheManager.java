/*
 * Keeps the on-disk track cache within a size limit and reports on it. The overview is built on
 * the caller's thread: it lists the cached files, sums their sizes, and estimates the playlists'
 * total size from file sizes and track lengths. All removals are queued on one daemon executor, so
 * they never run at the same time or out of order. The list, size, sort and delete helpers are
 * shared by every path. Whether a file is kept is decided from its file name: the track id is the
 * name minus the extension.
 */
package com.fm.cache.start;

import com.fm.cache.core.CacheOverviewToShow;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.lib.api.model.TrackInfo;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the file cache of tracks. Track files are {@code <cache folder>/tracks/<trackId>.mp3}
 * (covers, in {@code <cache folder>/images}, are left alone).
 * <p>
 * Every removal runs on the manager's own background thread, one job after the other in the order
 * they were started, so a clean started before a removal has finished when the removal begins.
 * The onDone action of a removal runs on that thread after it, also when the removal failed.
 */
public class CacheManager {
    private static final String TAG = CacheManager.class.getName();

    public static final String TRACKS_FOLDER = "tracks";
    public static final String TRACK_FILE_EXTENSION = ".mp3";

    /**
     * This is 10 * 1024 = 10240 MB. It is the limit applied by cleanUnusedTracksAsync and the
     * value reported in the overview.
     */
    public static final long DEFAULT_CACHE_LIMIT_MB = 10L * 1024L;

    private static final long BYTES_IN_MB = 1024L * 1024L;
    /**
     * Bytes per second of playing time assumed for a track that is not cached while no cached
     * track of known length exists to measure from (128 kbit/s).
     */
    private static final long FALLBACK_BYTES_PER_SECOND = 128L * 1000L / 8L;

    /**
     * The shared instance is created when the class initializes, together with its executor thread
     * factory.
     */
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * With a single worker thread, queued jobs run strictly one after another. The daemon flag
     * means a pending cache job does not keep the JVM alive at exit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cache-manager");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Outside this class, only subclasses and the package can construct a manager; other callers
     * use getInstance.
     */
    protected CacheManager() {
    }

    /**
     * A snapshot of the cache: folder, size and count of the cached tracks, free disk space, size
     * and count of the tracks of all playlists (each track once; a track that is not cached is
     * counted with the size its length implies at the average rate of the cached tracks), and the
     * caching limit.
     */
    public CacheOverviewToShow createCacheOverviewToShow() throws Throwable {
        // If the folder does not exist, listing gives an empty list and getUsableSpace returns 0,
        // so the overview shows zeros rather than failing.
        String cacheFolder = Config.getFileCacheFolder();
        File folder = new File(cacheFolder);
        List<File> cachedTracks = listCachedTrackFiles(cacheFolder);
        long cachedBytes = sumSizes(cachedTracks);

        // If the playlists' tracks are not known yet (null), uniqueTracks gives an empty list, so
        // the all-tracks count and size are 0.
        List<TrackInfo> playlistsTracks = uniqueTracks(loadTracksOfAllPlaylists());
        long allTracksBytes = estimateSizeOfTracks(cacheFolder, playlistsTracks);

        // Each byte count is divided with integer division, so for example 1,572,864 bytes (1.5
        // MB) is shown as 1.
        return new CacheOverviewToShow(folder.getAbsolutePath(),
                cachedBytes / BYTES_IN_MB,
                cachedTracks.size(),
                folder.getUsableSpace() / BYTES_IN_MB,
                allTracksBytes / BYTES_IN_MB,
                playlistsTracks.size(),
                DEFAULT_CACHE_LIMIT_MB);
    }

    /**
     * Bytes taken by all files in the cache folder and its subfolders.
     */
    public long getUsedSpace(String cacheFolder) {
        return folderSize(new File(cacheFolder));
    }

    /**
     * Starts, without waiting for it, the removal of the cached tracks that are in no playlist,
     * followed by the removal of the oldest cached tracks while the cache is over its limit. The
     * first step is skipped while the playlists' tracks are not known.
     */
    public void cleanUnusedTracksAsync(String cacheFolder, ClearCacheEventInitiator initiator) {
        executor.execute(new RunnableAsSafe(getAppLogger(), () -> {
            long removedBytes = 0;
            int removedCount = 0;

            List<TrackInfo> playlistsTracks = loadTracksOfAllPlaylists();
            // A null list skips the unused-track step so that unknown playlists delete nothing. A
            // known but empty list makes every cached file count as unused, and every one is
            // removed.
            if (playlistsTracks != null) {
                Set<String> usedIds = new HashSet<>();
                for (TrackInfo track : playlistsTracks) {
                    if (track != null && track.id != null) {
                        usedIds.add(track.id);
                    }
                }
                for (File file : listCachedTrackFiles(cacheFolder)) {
                    if (!usedIds.contains(trackIdOf(file))) {
                        // The size is read before deleting, because length() returns 0 once the
                        // file is gone.
                        long size = file.length();
                        if (deleteFile(file)) {
                            removedBytes += size;
                            removedCount++;
                        }
                    }
                }
            }

            // The limit is 10240 * 1048576 = 10,737,418,240 bytes.
            long limitBytes = DEFAULT_CACHE_LIMIT_MB * BYTES_IN_MB;
            // The folder is listed again after the first step, so files already deleted are
            // neither summed nor tried again.
            List<File> remaining = oldestFirst(listCachedTrackFiles(cacheFolder));
            long remainingBytes = sumSizes(remaining);
            for (File file : remaining) {
                // The check runs before each deletion. For example, with 10.2 GB cached and a 10
                // GB limit, the oldest files are removed until the total is at or under 10 GB, and
                // the rest stay.
                if (remainingBytes <= limitBytes) {
                    break;
                }
                long size = file.length();
                // If a delete fails, remainingBytes does not change, so the loop goes on to the
                // next-oldest file.
                if (deleteFile(file)) {
                    remainingBytes -= size;
                    removedBytes += size;
                    removedCount++;
                }
            }
            logRemoval(initiator, removedCount, removedBytes);
        }));
    }

    /**
     * Starts the removal of the cache files of the given tracks (the tracks stay in their
     * playlists); onDone runs after it.
     */
    public void removeTracksFromCacheOnlyAsync(String cacheFolder, List<String> trackIdents,
            ClearCacheEventInitiator initiator, RunnableAsSafe onDone) {
        // The ids are copied on the caller's thread, so later changes to the caller's list cannot
        // reach the queued job. A null list removes nothing, but the job still logs zero and runs
        // onDone.
        final List<String> ids = trackIdents == null ? new ArrayList<>() : new ArrayList<>(trackIdents);
        executor.execute(new RunnableAsSafe(getAppLogger(), () -> {
            try {
                long removedBytes = 0;
                int removedCount = 0;
                // The HashSet drops duplicate ids, so a repeated id is tried only once.
                for (String id : new HashSet<>(ids)) {
                    File file = trackFileOf(cacheFolder, id);
                    // Ids with no cached file are skipped quietly, so deleteFile does not log an
                    // error for them.
                    if (file.isFile()) {
                        long size = file.length();
                        if (deleteFile(file)) {
                            removedBytes += size;
                            removedCount++;
                        }
                    }
                }
                logRemoval(initiator, removedCount, removedBytes);
            } finally {
                runOnDone(onDone);
            }
        }));
    }

    /**
     * Starts the removal of cached tracks that are not in excludedTrackIdents, oldest first,
     * until bytesToFree bytes have been freed or the cached tracks take no more than bytesToKeep
     * bytes; onDone runs after it.
     */
    public void removeTracksFromCacheOnlyAsyncExceptExcluded(String cacheFolder, long bytesToFree,
            long bytesToKeep, List<String> excludedTrackIdents, ClearCacheEventInitiator initiator,
            RunnableAsSafe onDone) {
        // Copied on the caller's thread into a set, which gives constant-time lookups per file.
        // Null means nothing is excluded.
        final Set<String> excluded = excludedTrackIdents == null
                ? new HashSet<>() : new HashSet<>(excludedTrackIdents);
        executor.execute(new RunnableAsSafe(getAppLogger(), () -> {
            try {
                long removedBytes = 0;
                int removedCount = 0;
                List<File> cachedTracks = oldestFirst(listCachedTrackFiles(cacheFolder));
                long remainingBytes = sumSizes(cachedTracks);
                for (File file : cachedTracks) {
                    // Both limits are checked before every file, excluded files included. For
                    // example, with bytesToFree 300, bytesToKeep 0 and files of 100 and 250 bytes,
                    // both are removed and 350 bytes are freed. One file can push the total past
                    // bytesToFree.
                    if (removedBytes >= bytesToFree || remainingBytes <= bytesToKeep) {
                        break;
                    }
                    // Excluded files stay counted in remainingBytes. If excluded files alone
                    // exceed bytesToKeep, the loop runs through every file.
                    if (excluded.contains(trackIdOf(file))) {
                        continue;
                    }
                    long size = file.length();
                    if (deleteFile(file)) {
                        removedBytes += size;
                        remainingBytes -= size;
                        removedCount++;
                    }
                }
                logRemoval(initiator, removedCount, removedBytes);
            } finally {
                runOnDone(onDone);
            }
        }));
    }

    /**
     * The tracks of all the user's playlists (a track may appear more than once), or null while
     * they are not known. The main presenter loads them when the licence is accepted.
     */
    protected List<TrackInfo> loadTracksOfAllPlaylists() {
        // May return null. Both callers handle that: uniqueTracks returns an empty list, and the
        // clean skips its first step.
        return Provider.getAppWrapper().getMainPresenter().getTracksOfAllPlaylists();
    }

    /**
     * Size of the given tracks: the file size of each cached one; for the others the length in
     * seconds times the average bytes per second of the cached tracks of known length.
     */
    protected long estimateSizeOfTracks(String cacheFolder, List<TrackInfo> tracks) {
        // knownBytes and knownSeconds come only from cached tracks with a positive length, so
        // files of unknown length do not skew the rate.
        long knownBytes = 0;
        long knownSeconds = 0;
        long uncachedSeconds = 0;
        long total = 0;
        for (TrackInfo track : tracks) {
            File file = trackFileOf(cacheFolder, track.id);
            // A cached file counts with its real size even when its length is 0 or unknown. An
            // uncached track of unknown length adds nothing.
            if (file.isFile()) {
                long size = file.length();
                total += size;
                if (track.duration_sec > 0) {
                    knownBytes += size;
                    knownSeconds += track.duration_sec;
                }
            } else if (track.duration_sec > 0) {
                uncachedSeconds += track.duration_sec;
            }
        }
        // Integer division. For example, cached tracks totalling 4,000,000 bytes over 250 seconds
        // give 16000 B/s, and an uncached 200-second track then adds 3,200,000 bytes.
        long bytesPerSecond = knownSeconds > 0 ? knownBytes / knownSeconds : FALLBACK_BYTES_PER_SECOND;
        return total + uncachedSeconds * bytesPerSecond;
    }

    /**
     * The tracks with an id, each id once.
     */
    protected List<TrackInfo> uniqueTracks(Collection<TrackInfo> tracks) {
        // Null input gives an empty list, which is never null. Output keeps the input order.
        List<TrackInfo> result = new ArrayList<>();
        if (tracks == null) {
            return result;
        }
        Set<String> seen = new HashSet<>();
        for (TrackInfo track : tracks) {
            // seen.add is false for an id already met, so the first track with each id is kept and
            // later ones are dropped.
            if (track != null && track.id != null && seen.add(track.id)) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * The cached track files ({@code <cacheFolder>/tracks/*.mp3}).
     */
    public List<File> listCachedTrackFiles(String cacheFolder) {
        List<File> result = new ArrayList<>();
        // listFiles returns null when the tracks folder is missing or not a directory, and this
        // gives an empty list. Subfolders are not searched.
        File[] files = new File(cacheFolder, TRACKS_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix match is case-sensitive, so a name ending in ".MP3" is not treated as
                // a track.
                if (file.isFile() && file.getName().endsWith(TRACK_FILE_EXTENSION)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * The cache file of the track.
     */
    protected File trackFileOf(String cacheFolder, String trackId) {
        // This builds the same path shape that listCachedTrackFiles scans, so trackIdOf on the
        // result gives trackId back.
        return new File(new File(cacheFolder, TRACKS_FOLDER), trackId + TRACK_FILE_EXTENSION);
    }

    /**
     * The id of the track whose cache file this is.
     */
    public String trackIdOf(File trackFile) {
        String name = trackFile.getName();
        // Expects a name ending in the extension, as listCachedTrackFiles guarantees. The last
        // four characters are cut off whatever they are.
        return name.substring(0, name.length() - TRACK_FILE_EXTENSION.length());
    }

    protected List<File> oldestFirst(List<File> files) {
        List<File> sorted = new ArrayList<>(files);
        // Ascending by lastModified, so the oldest comes first. The input list is copied and left
        // unchanged, and a file that has vanished reads 0 and sorts first.
        sorted.sort(Comparator.comparingLong(file -> file.lastModified()));
        return sorted;
    }

    protected long sumSizes(List<File> files) {
        long sum = 0;
        for (File file : files) {
            // Sizes are read at call time, so a file deleted meanwhile adds 0.
            sum += file.length();
        }
        return sum;
    }

    protected long folderSize(File folder) {
        long sum = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses into every subfolder, so images and any other files count toward
                    // used space, not just tracks.
                    sum += folderSize(file);
                } else {
                    sum += file.length();
                }
            }
        }
        return sum;
    }

    protected boolean deleteFile(File file) {
        boolean deleted = file.delete();
        // A failed delete is logged only if the file still exists. A file that vanished on its own
        // returns false without a log and is not counted as removed.
        if (!deleted && file.exists()) {
            getAppLogger().logError(TAG, "Cannot delete " + file.getAbsolutePath(), null);
        }
        return deleted;
    }

    protected void runOnDone(RunnableAsSafe onDone) {
        if (onDone != null) {
            // Runs synchronously on the calling thread, which for the removals is the
            // cache-manager thread.
            onDone.run();
        }
    }

    protected void logRemoval(ClearCacheEventInitiator initiator, int removedCount, long removedBytes) {
        // The initiator is written with its toString value, so a null initiator prints as "null".
        getAppLogger().info(TAG, String.format("%s: removed %d cached tracks, %d bytes",
                initiator, removedCount, removedBytes));
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
