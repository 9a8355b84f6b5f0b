package com.fm.utils;

import java.io.File;

/**
 * Paths of files in the application's file cache. Playlist covers are cached as
 * {@code <cache folder>/images/<playlistId>.png}.
 */
public class CacheUtils {
    private static final String IMAGES_FOLDER = "images";
    private static final String IMAGE_EXTENSION = ".png";

    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    protected CacheUtils() {
    }

    /**
     * Returns the URL ("file:/...") of the cached cover of the playlist, usable by
     * javafx.scene.image.Image and in CSS, or "" when no cover of this playlist is cached.
     */
    public String getCachedImagesAbsoluteFilePathForCSS(String cacheFolder, String playlistId) {
        if (cacheFolder == null || cacheFolder.isEmpty() || playlistId == null || playlistId.isEmpty()) {
            return "";
        }
        // An id with path characters cannot name a cached cover.
        if (playlistId.contains("/") || playlistId.contains("\\") || playlistId.contains("..")) {
            return "";
        }
        File imageFile = new File(new File(cacheFolder, IMAGES_FOLDER), playlistId + IMAGE_EXTENSION);
        if (!imageFile.isFile() || imageFile.length() == 0) {
            return "";
        }
        return imageFile.getAbsoluteFile().toURI().toString();
    }
}
