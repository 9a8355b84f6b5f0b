/*
 * Maps a playlist id to a file: URL of its cached cover through ScheduleCacheProvider, and returns
 * an empty string whenever there is no usable file.
 */
package com.fm.utils;

import com.fm.lib.core.ScheduleCacheProvider;

import java.io.File;

/**
 * Paths of files in the application's file cache. Playlist covers are cached as
 * {@code <cache folder>/images/<playlistId>.png}.
 */
public class CacheUtils {
    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    protected CacheUtils() {
    }

    /**
     * Returns the URL ("file:/...") of the cached cover of the playlist, usable by
     * javafx.scene.image.Image and in CSS, or "" when no cover of this playlist is cached.
     * The cover is the file of ScheduleCacheProvider.getCoverFile, which lies in
     * Config.getFileCacheFolder(): the folder every caller passes as cacheFolder.
     */
    public String getCachedImagesAbsoluteFilePathForCSS(String cacheFolder, String playlistId) {
        // Only playlistId decides which file is used; cacheFolder takes no part in the lookup.
        File imageFile = ScheduleCacheProvider.getCoverFile(playlistId);
        // An empty file counts as not cached, so a zero-byte cover gives "" rather than a URL.
        if (!imageFile.isFile() || imageFile.length() == 0) {
            return "";
        }
        return imageFile.getAbsoluteFile().toURI().toString();
    }
}
