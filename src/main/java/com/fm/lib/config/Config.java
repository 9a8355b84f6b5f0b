/*
 * Resolves this machine's folders and server address from system properties each time they are
 * asked for, falling back to fixed defaults. The folder getters create the folder when it is
 * missing and return its absolute path. getFileCacheFolder builds on getDataFolder, so asking for
 * the cache also creates the data folder. The instance exists only for the video pane delay;
 * everything else is static.
 */
package com.fm.lib.config;

import java.io.File;

/**
 * Settings of this machine: where the program keeps its data (settings, private session, file cache) and
 * where the API server is. Both are system properties, so tests can point them at a temporary folder and a
 * local server.
 */
public class Config
{
    /** System property that chooses the data folder. */
    public static final String DATA_DIR_PROPERTY = "fm.data.dir";
    /** System property that chooses the API base URL. */
    public static final String API_URL_PROPERTY = "fm.api.url";

    /**
     * Used whenever fm.api.url is unset or blank.
     */
    public static final String DEFAULT_API_URL = "http://localhost:8765";
    private static final String DEFAULT_DATA_FOLDER_NAME = ".fm-nonet-client";
    private static final String CACHE_FOLDER_NAME = "cache";

    /** Idle seconds before the video pane is shown; one of 10..120. */
    private static final int DELAY_BEFORE_SHOW_VIDEO_PANE_SEC = 30;

    private static final Config instance = new Config();

    public static Config getInstance()
    {
        return instance;
    }

    private Config()
    {
    }

    /**
     * The program's data folder (property fm.data.dir, default ~/.fm-nonet-client), created on demand.
     */
    public static String getDataFolder()
    {
        String folder = System.getProperty(DATA_DIR_PROPERTY);
        // A blank property counts as unset, so setting fm.data.dir to spaces still gives the
        // home-folder default.
        if (folder == null || folder.isBlank())
        {
            folder = System.getProperty("user.home") + File.separator + DEFAULT_DATA_FOLDER_NAME;
        }
        return ensureFolder(folder);
    }

    /**
     * The file cache inside the data folder (tracks in "tracks", covers in "images"), created on demand.
     */
    public static String getFileCacheFolder()
    {
        // Goes through getDataFolder, so the data folder is ensured before its cache subfolder.
        return ensureFolder(getDataFolder() + File.separator + CACHE_FOLDER_NAME);
    }

    /**
     * Base URL of the API server (property fm.api.url, default this machine), without a trailing slash.
     */
    public static String getApiBaseUrl()
    {
        String url = System.getProperty(API_URL_PROPERTY);
        if (url == null || url.isBlank())
        {
            url = DEFAULT_API_URL;
        }
        // The value is trimmed before the slashes are stripped, so a value with a trailing space
        // and two trailing slashes loses all three characters.
        url = url.trim();
        // A loop rather than a single check, so every trailing slash goes and callers can always
        // append "/path".
        while (url.endsWith("/"))
        {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Seconds of idle time before the video pane is shown (10..120).
     */
    public int getDelayBeforeShowVideoPaneInRange10to120Sec()
    {
        return DELAY_BEFORE_SHOW_VIDEO_PANE_SEC;
    }

    /**
     * getAbsolutePath makes a relative fm.data.dir resolve against the process's working
     * directory. The path is returned whether or not the folder exists afterwards.
     */
    private static String ensureFolder(String path)
    {
        File folder = new File(path);
        if (!folder.isDirectory())
        {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
