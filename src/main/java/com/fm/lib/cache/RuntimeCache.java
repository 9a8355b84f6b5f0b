/*
 * Holds two server-loaded values for the whole process in volatile fields, so a value the
 * presenter sets on one thread is seen by readers on others. The service flags are derived on each
 * call from whatever configuration is current. The announce track cache is kept non-null from
 * construction through every set, so readers never need a null check.
 */
package com.fm.lib.cache;

import com.fm.core.ConfigSetting;
import com.fm.core.TrackCache;

/**
 * What the program learned from the server during this run and keeps in memory only: the configuration
 * (app version, update file, service flags) and the metadata of the announce tracks. The presenter fills
 * it (setConfigSetting / setAnnounceTrackCache) when it loads them; readers get the last value.
 */
public class RuntimeCache
{
    private static final RuntimeCache instance = new RuntimeCache();

    public static RuntimeCache getInstance()
    {
        return instance;
    }

    private volatile ConfigSetting configSetting = null;
    /**
     * Starts as an empty cache rather than null, so getAnnounceTrackCache never returns null even
     * before any load.
     */
    private volatile TrackCache announceTrackCache = new TrackCache();

    private RuntimeCache()
    {
    }

    /**
     * The configuration loaded last, or null while none was loaded.
     */
    public ConfigSetting getConfigSetting()
    {
        return configSetting;
    }

    public void setConfigSetting(ConfigSetting configSetting)
    {
        this.configSetting = configSetting;
    }

    /**
     * True when the loaded configuration switches the video service on.
     */
    public boolean isVideoEnabled()
    {
        // Copying the volatile field to a local means the null check and the getter use the same
        // object, even if setConfigSetting runs in between.
        ConfigSetting config = configSetting;
        return config != null && isOn(config.getVideoEnabled());
    }

    /**
     * True when the loaded configuration switches the announcements service on (the announces tab is
     * shown then).
     */
    public boolean isEnableAnnounce()
    {
        ConfigSetting config = configSetting;
        return config != null && isOn(config.getAnnounceEnabled());
    }

    /**
     * Metadata of the announce (ad) tracks by track id; never null (empty until filled).
     */
    public TrackCache getAnnounceTrackCache()
    {
        return announceTrackCache;
    }

    public void setAnnounceTrackCache(TrackCache announceTrackCache)
    {
        // Null is turned into a new empty cache, which keeps the non-null rule of the getter.
        this.announceTrackCache = announceTrackCache == null ? new TrackCache() : announceTrackCache;
    }

    /**
     * Only a flag equal to 1 counts as on: 1 gives true, while 0, 2 or null give false.
     */
    private static boolean isOn(Integer flag)
    {
        return flag != null && flag == 1;
    }
}
