/*
 * Keeps the player's crossfade flag and audio quality in one JSON file and merges them with the
 * server configuration for the player. Every read goes through readSettings, which parses the file
 * afresh and falls back to a new default StoredSettings, so callers always get an object. Each
 * setter reads, changes one field and writes the whole file back while holding the shared lock, so
 * two setters running together cannot overwrite each other's change. getConfigSettingAsSafe copies
 * the server's fields from RuntimeCache and then lets the flag stored on this machine override the
 * server's.
 */
package com.fm.lib.player;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.ConfigSetting;
import com.fm.core.QualityOptions;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.config.Config;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.io.IOException;

/**
 * The player's stored settings: the crossfade flag and the audio quality, kept as settings.json in
 * the data folder (Config.getDataFolder()). Reads never throw ("AsSafe"): a missing or unreadable
 * file gives the defaults. Thread-safe.
 */
public class DbApiRead {
    private static final String TAG = DbApiRead.class.getName();

    public static final String SETTINGS_FILE_NAME = "settings.json";

    /**
     * The audio quality while none was chosen: as recorded (no normalisation), high.
     */
    public static final ContentQualityEnum DEFAULT_AUDIO_QUALITY = ContentQualityEnum.ORIG_HIGH;

    /**
     * The content of settings.json. A Jackson bean.
     */
    public static class StoredSettings {
        /**
         * Crossfade 0/1; null while never chosen on this machine.
         */
        public Integer fade_enabled;
        public QualityOptions quality_options = new QualityOptions();

        public StoredSettings() {
        }
    }

    /**
     * Guards every read and write of the file; setters hold it across readSettings and
     * writeSettings, which take it again, and Java monitors are reentrant, so this nesting does
     * not deadlock.
     */
    private final Object lock = new Object();

    public DbApiRead() {
    }

    /**
     * The configuration as the player applies it: the server configuration loaded last (if any)
     * with the crossfade flag stored on this machine (0 when neither has one). Never null.
     */
    public ConfigSetting getConfigSettingAsSafe() {
        // The result exists before anything can fail, so even when the try block throws, a
        // non-null object is returned.
        ConfigSetting result = new ConfigSetting();
        try {
            ConfigSetting serverConfig = RuntimeCache.getInstance().getConfigSetting();
            if (serverConfig != null) {
                result.setAppVersion(serverConfig.getAppVersion());
                result.setUpdateAppFileInfo(serverConfig.getUpdateAppFileInfo());
                result.setAnnounceEnabled(serverConfig.getAnnounceEnabled());
                result.setVideoEnabled(serverConfig.getVideoEnabled());
                result.setFadeEnabled(serverConfig.getFadeEnabled());
            }
            // The local choice wins over the server's: a server value of 1 with a stored 0 gives
            // 0.
            Integer storedFade = readSettings().fade_enabled;
            if (storedFade != null) {
                result.setFadeEnabled(storedFade);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        // With no server configuration and no stored flag, for example on a fresh machine, the
        // flag becomes 0.
        if (result.getFadeEnabled() == null) {
            result.setFadeEnabled(0);
        }
        return result;
    }

    /**
     * The stored quality options; while no audio quality was chosen on this machine it is
     * DEFAULT_AUDIO_QUALITY (the settings pane shows and builds on a defined quality). Never null.
     */
    public QualityOptions getQualityOptionsAsSafe() {
        try {
            QualityOptions options = readSettings().quality_options;
            // Options whose audio quality is still UNDEFINED count as unset; a null audio part
            // throws here, is caught and logged, and also leads to the default.
            if (options != null && options.getAudio().getActualQuality() != ContentQualityEnum.UNDEFINED) {
                return options;
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        return new QualityOptions(DEFAULT_AUDIO_QUALITY);
    }

    public void setFadeEnabled(boolean fadeEnabled) throws IOException {
        synchronized (lock) {
            // Reading first keeps the stored quality options unchanged in the rewritten file.
            StoredSettings settings = readSettings();
            settings.fade_enabled = fadeEnabled ? 1 : 0;
            writeSettings(settings);
        }
    }

    /**
     * Stores the audio quality the player uses (as chosen here or sent by the server).
     */
    public void setAudioQuality(ContentQualityEnum quality) throws IOException {
        synchronized (lock) {
            StoredSettings settings = readSettings();
            // The file can hold an explicit null for quality_options, which leaves this field null
            // after parsing.
            if (settings.quality_options == null) {
                settings.quality_options = new QualityOptions();
            }
            settings.quality_options.getAudio().setActualQuality(quality);
            writeSettings(settings);
        }
    }

    /**
     * The stored settings; defaults when the file is missing or can't be read (that is logged).
     */
    protected StoredSettings readSettings() {
        synchronized (lock) {
            File file = getSettingsFile();
            // isFile is false both for a missing path and for a directory of that name, and both
            // give defaults.
            if (file.isFile()) {
                try {
                    StoredSettings settings = getMapper().readValue(file, StoredSettings.class);
                    // Jackson returns null when the file's content is the JSON literal null.
                    if (settings != null) {
                        return settings;
                    }
                } catch (IOException ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            }
            return new StoredSettings();
        }
    }

    protected void writeSettings(StoredSettings settings) throws IOException {
        synchronized (lock) {
            // Replaces the whole file; a write failure propagates to the setter's caller.
            getMapper().writerWithDefaultPrettyPrinter().writeValue(getSettingsFile(), settings);
        }
    }

    protected File getSettingsFile() {
        // The data folder is looked up on every call, never cached here.
        return new File(Config.getDataFolder(), SETTINGS_FILE_NAME);
    }

    protected ObjectMapper getMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
