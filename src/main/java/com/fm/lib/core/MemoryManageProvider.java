/*
 * Sizes the cache used by each collection of the memory page. One listing of the track cache
 * folder (track id to file length) is shared by every collection in a call, so all sizes come from
 * the same moment. Orders come from the main queue, the history and the current track; announces
 * from RuntimeCache; the main schedule from the player's tracks by playlist. The other collection
 * is what the listing has left over. reBuildSomeQueuesAfterCleaning is the step after files are
 * deleted: it brings the player's queues back in line with the cache.
 */
package com.fm.lib.core;

import com.fm.cache.start.CacheManager;
import com.fm.core.PlaylistInMemManage;
import com.fm.core.TotalMainQTrack;
import com.fm.core.Track;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.core.enums.PlaylistInMemManageType;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.config.Config;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collections of the memory management page with what their cached track files take on disk
 * (<file cache>/tracks/<track id>.mp3): the guests' audio orders, the announces, the main schedule
 * (the tracks of the schedule's playlists) and "other" (every cached track file none of them
 * uses). A track used by two collections is counted in both.
 */
public class MemoryManageProvider {
    private static final String TAG = MemoryManageProvider.class.getName();

    private static final String ORDERS_NAME = "Заказы гостей";
    private static final String ANNOUNCES_NAME = "Анонсы";
    private static final String MAIN_SCHEDULE_NAME = "Основное расписание";
    private static final String OTHER_NAME = "Прочие файлы";

    private final IAppLogger appLogger;

    public MemoryManageProvider(IAppLogger appLogger) {
        this.appLogger = appLogger;
    }

    /**
     * Orders, announces, main schedule and other, in that order.
     */
    public List<PlaylistInMemManage> createPlaylistsToShow(boolean devMode) throws Throwable {
        // Listed once and passed on, so the three named collections and the other collection see
        // the same files.
        Map<String, Long> cachedFiles = getCachedTrackFiles();
        List<PlaylistInMemManage> result = getPlaylistsToShowInMemPageWoOther(cachedFiles);
        HashSet<String> usedIdents = createUniqueTrackIdentsByPlaylists(result);
        Set<String> otherIdents = new LinkedHashSet<>();
        long otherBytes = 0L;
        // For example, with cached a (10 bytes), b (20) and c (5), orders {a} and main schedule
        // {a, b}: orders weigh 10, main schedule 30, and other holds only c with 5.
        for (Map.Entry<String, Long> file : cachedFiles.entrySet()) {
            if (!usedIdents.contains(file.getKey())) {
                otherIdents.add(file.getKey());
                otherBytes += file.getValue();
            }
        }
        result.add(new PlaylistInMemManage(PlaylistInMemManageType.OTHER, OTHER_NAME, otherBytes, otherIdents));
        return result;
    }

    /**
     * Orders, announces and main schedule (the collections tied to playlists).
     */
    public List<PlaylistInMemManage> getPlaylistsToShowInMemPageWoOther(boolean devMode) throws Throwable {
        // Makes a fresh listing of the cache folder on each call.
        return getPlaylistsToShowInMemPageWoOther(getCachedTrackFiles());
    }

    /**
     * Orders, announces and main schedule, sized by these cached files (track id to file size).
     */
    private List<PlaylistInMemManage> getPlaylistsToShowInMemPageWoOther(Map<String, Long> cachedFiles)
            throws Throwable {
        List<PlaylistInMemManage> result = new ArrayList<>();

        Set<String> orderIdents = new LinkedHashSet<>();
        QueuesContainer queues = Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer();
        // History entries and the track playing now are counted too, since the main queue holds
        // neither.
        List<TotalMainQTrack> queued = new ArrayList<>(queues.cloneTotalMainQueue().getAllTracks());
        queued.addAll(queues.cloneTotalPrevQueue().getAllTracks());
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        if (player != null && player.getCurrentTrack() != null) {
            queued.add(player.getCurrentTrack());
        }
        for (TotalMainQTrack entry : queued) {
            // Only entries from the guests' orders queue count; entries with no player track or no
            // track are skipped.
            if (entry.getQueueId() == PrivacyQueueEnum.ORDERS_QUEUE && entry.getPlayerTrack() != null
                    && entry.getPlayerTrack().getTrack() != null) {
                orderIdents.add(entry.getPlayerTrack().getTrack().id);
            }
        }

        Set<String> announceIdents = new LinkedHashSet<>();
        // Every announce track known to the cache is listed, file or not; createCollection later
        // keeps only those with a file.
        for (Track track : RuntimeCache.getInstance().getAnnounceTrackCache().getTracks()) {
            announceIdents.add(track.id);
        }

        Set<String> mainIdents = new LinkedHashSet<>();
        // No player gives an empty main schedule rather than an error.
        if (player != null) {
            for (List<Track> tracks : player.getTracksByPlaylistId().values()) {
                for (Track track : tracks) {
                    if (track != null && track.id != null) {
                        mainIdents.add(track.id);
                    }
                }
            }
        }

        result.add(createCollection(PlaylistInMemManageType.ORDER, ORDERS_NAME, orderIdents, cachedFiles));
        result.add(createCollection(PlaylistInMemManageType.ANNOUNCES, ANNOUNCES_NAME, announceIdents, cachedFiles));
        result.add(createCollection(PlaylistInMemManageType.MAIN_SCHEDULE, MAIN_SCHEDULE_NAME, mainIdents, cachedFiles));
        return result;
    }

    /**
     * The ids of the cached tracks of all the given collections, each once.
     */
    public HashSet<String> createUniqueTrackIdentsByPlaylists(List<PlaylistInMemManage> playlists) throws Throwable {
        // A set, so a track held by several collections appears once when the other collection is
        // worked out.
        HashSet<String> result = new HashSet<>();
        if (playlists != null) {
            for (PlaylistInMemManage playlist : playlists) {
                if (playlist != null) {
                    result.addAll(playlist.getUniqueTracksIdents());
                }
            }
        }
        return result;
    }

    /**
     * After cache files were removed: queue and history entries whose file is gone are dropped,
     * the queue is refilled from the schedule with the tracks still cached, and the lists are
     * repainted.
     */
    public void reBuildSomeQueuesAfterCleaning() throws Throwable {
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        if (player == null) {
            return;
        }
        // The player rebuilds first and only then are repaint events queued, so the lists are
        // redrawn from the rebuilt queues.
        player.rebuildQueuesForCachedFiles();
        appLogger.info(TAG, "Queues rebuilt after the cache was cleaned");

        MyTranslRepainterTask.addQueuesChangedEvent(MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE);
        MyTranslRepainterTask.addQueuesChangedEvent(MyTranslRepainterEventType.REPAINT_HISTORY_TRACKS);
    }

    /**
     * Counts each id once, and only when it has a cached file. Ids listed twice or missing from
     * the cache add no bytes. The returned set holds just the cached ids, in first-seen order.
     */
    protected PlaylistInMemManage createCollection(PlaylistInMemManageType type, String name,
                                                   Collection<String> trackIdents, Map<String, Long> cachedFiles) {
        Set<String> cachedIdents = new LinkedHashSet<>();
        long bytes = 0L;
        for (String ident : trackIdents) {
            // Null ids are skipped before the listing is looked up by id.
            Long size = ident == null ? null : cachedFiles.get(ident);
            if (size != null && cachedIdents.add(ident)) {
                bytes += size;
            }
        }
        return new PlaylistInMemManage(type, name, bytes, cachedIdents);
    }

    /**
     * Track id to file size of every cached track file.
     */
    protected Map<String, Long> getCachedTrackFiles() {
        Map<String, Long> result = new LinkedHashMap<>();
        CacheManager cacheManager = CacheManager.getInstance();
        // Keys come from CacheManager.trackIdOf, so ids are compared here as plain strings and the
        // file naming stays in CacheManager.
        for (File file : cacheManager.listCachedTrackFiles(Config.getFileCacheFolder())) {
            result.put(cacheManager.trackIdOf(file), file.length());
        }
        return result;
    }
}
