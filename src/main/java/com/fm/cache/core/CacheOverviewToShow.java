/*
 * An immutable value object that carries one cache snapshot to the settings pane.
 * CacheManager.createCacheOverviewToShow turns byte counts into megabytes and passes all seven
 * values to the constructor in one call. The getters only read them back, and nothing here
 * computes or checks them.
 */
package com.fm.cache.core;

/**
 * A snapshot of the file cache statistics for the cache settings pane. Sizes are in megabytes
 * (1 MB = 1024 * 1024 bytes, rounded down).
 */
public class CacheOverviewToShow {
    private final String pathToCacheFolder;
    private final long cachedTracksInMb;
    private final int cachedTracksCount;
    private final long availableSpaceInMb;
    /**
     * This size includes estimated sizes of tracks that are not cached, so it can be larger than
     * cachedTracksInMb even before anything is downloaded.
     */
    private final long allTracksInMb;
    private final int allTracksCount;
    /**
     * CacheManager passes its fixed DEFAULT_CACHE_LIMIT_MB here, so this value does not depend on
     * availableSpaceInMb.
     */
    private final long cacheSpaceLimitInMb;

    /**
     * Arguments are stored as given, so a null path or a negative size passes through to the
     * getters unchanged.
     */
    public CacheOverviewToShow(String pathToCacheFolder, long cachedTracksInMb, int cachedTracksCount,
            long availableSpaceInMb, long allTracksInMb, int allTracksCount, long cacheSpaceLimitInMb) {
        this.pathToCacheFolder = pathToCacheFolder;
        this.cachedTracksInMb = cachedTracksInMb;
        this.cachedTracksCount = cachedTracksCount;
        this.availableSpaceInMb = availableSpaceInMb;
        this.allTracksInMb = allTracksInMb;
        this.allTracksCount = allTracksCount;
        this.cacheSpaceLimitInMb = cacheSpaceLimitInMb;
    }

    /**
     * Absolute path of the cache folder.
     */
    public String getPathToCacheFolder() {
        return pathToCacheFolder;
    }

    /**
     * Size of the track files in the cache.
     */
    public long getCachedTracksInMb() {
        return cachedTracksInMb;
    }

    /**
     * Number of track files in the cache.
     */
    public int getCachedTracksCount() {
        return cachedTracksCount;
    }

    /**
     * Free space on the disk that holds the cache.
     */
    public long getAvailableSpaceInMb() {
        return availableSpaceInMb;
    }

    /**
     * Size of the tracks of all the user's playlists (each track counted once).
     */
    public long getAllTracksInMb() {
        return allTracksInMb;
    }

    /**
     * Number of the tracks of all the user's playlists (each track counted once).
     */
    public int getAllTracksCount() {
        return allTracksCount;
    }

    /**
     * The most space the cached tracks may take.
     */
    public long getCacheSpaceLimitInMb() {
        return cacheSpaceLimitInMb;
    }
}
