/*
 * Holds one lazily read set of volumes behind a lock and only ever hands out or takes in copies,
 * so no caller shares the stored object. Every read goes through ensureLoaded, which must run
 * under the lock. A change replaces the whole object and can rewrite the JSON file. Which player
 * already has the values is tracked by object identity in appliedToPlayer, and the player itself
 * is called outside the lock in both paths.
 */
package com.fm.providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.SoundOptions;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.lib.player.CustomPlayer;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the volume settings (general, main schedule, announcements, audio orders; percent)
 * in sound_options.json in the data folder and applies them to the player.
 * <p>
 * The options are read from the file on first use (all 100 when there is no file). They count as
 * applied once the current player has received them; a player that appears later (or a new one)
 * receives them the next time isInitedAndApplied() is asked.
 */
public class SoundCacheProvider {
    private static final String TAG = SoundCacheProvider.class.getName();

    public static final String SOUND_OPTIONS_FILE_NAME = "sound_options.json";

    private static final String KEY_GENERAL = "volumeGeneral";
    private static final String KEY_MAIN_SOUND = "volumeMainSound";
    private static final String KEY_ANNOUNCES = "volumeAnnounces";
    private static final String KEY_ORDERS = "volumeOrders";

    private static final SoundCacheProvider INSTANCE = new SoundCacheProvider();

    public static SoundCacheProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Guards both fields below; file reads and writes also happen while it is held, so they never
     * overlap.
     */
    private final Object lock = new Object();
    /** The current options; null until they are read from the file. Guarded by lock. */
    private SoundOptions currSoundOptions = null;
    /** The player that last received the current options. Guarded by lock. */
    private CustomPlayer appliedToPlayer = null;

    /**
     * The protected constructor and the protected helpers let a subclass replace the file
     * location, the player, the mapper or the logger.
     */
    protected SoundCacheProvider() {
    }

    /**
     * True when the options have been read and the current player has received them. When a
     * player exists that has not received them yet, they are applied to it first. Without a
     * player this is false, so volume changes are dropped.
     */
    public boolean isInitedAndApplied() {
        try {
            // The player is looked up before locking, so the app wrapper is never called under the
            // lock.
            CustomPlayer player = getPlayer();
            SoundOptions toApply;
            synchronized (lock) {
                // Runs even when there is no player yet, so the first call reads the file either
                // way.
                ensureLoaded();
                if (player == null) {
                    return false;
                }
                // Compared by identity: a replaced player object counts as not yet applied, even
                // if it already holds the same settings.
                if (appliedToPlayer == player) {
                    return true;
                }
                // currSoundOptions is never changed in place, and the player copies what it gets.
                toApply = currSoundOptions;
            }
            // The player is called outside the lock, so a player that asks this provider from
            // its own locked code cannot deadlock with it.
            player.applySoundOptions(toApply);
            synchronized (lock) {
                appliedToPlayer = player;
            }
            return true;
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
            return false;
        }
    }

    /**
     * A copy of the current options (the caller may change it and hand it to applyNewSoundOptions),
     * or null when they cannot be read.
     */
    public SoundOptions getCurrSoundOptionsAsSafe() {
        try {
            synchronized (lock) {
                ensureLoaded();
                return copyOf(currSoundOptions);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
            return null;
        }
    }

    /**
     * Makes the given volumes the current options, stores them in
     * sound_options.json when saveToFile is true, and applies them to the player if there is one.
     */
    public void applyNewSoundOptions(SoundOptions soundOptions, boolean saveToFile) throws Throwable {
        // Copied before locking, so later changes to the caller's object never reach the stored
        // options. A null argument fails here with NullPointerException before anything changes.
        SoundOptions newOptions = copyOf(soundOptions);
        synchronized (lock) {
            // The new values become current before the write, so if writeToFile throws they stay
            // current in memory and the player is not called.
            currSoundOptions = newOptions;
            if (saveToFile) {
                writeToFile(newOptions);
            }
        }
        CustomPlayer player = getPlayer();
        if (player != null) {
            // appliedToPlayer is set only after applySoundOptions returns; if it throws, the next
            // isInitedAndApplied tries that player again.
            player.applySoundOptions(newOptions);
            synchronized (lock) {
                appliedToPlayer = player;
            }
        }
    }

    /**
     * Not synchronized itself; every caller already holds lock, which keeps two threads from
     * reading the file at once.
     */
    protected void ensureLoaded() {
        if (currSoundOptions == null) {
            currSoundOptions = readFromFile();
        }
    }

    /**
     * Reads the options; a missing or unreadable file gives the defaults (the error is logged).
     */
    protected SoundOptions readFromFile() {
        SoundOptions options = createDefaultSoundOptions();
        File file = getSoundOptionsFile();
        // A missing file, or a directory with that name, gives the defaults without logging
        // anything.
        if (!file.isFile()) {
            return options;
        }
        try {
            JsonNode root = getJacksonMapper().readTree(file);
            // When the root is not a JSON object, for example an array, the defaults are returned
            // unchanged.
            if (root != null && root.isObject()) {
                options.setVolumeGeneral(readVolume(root, KEY_GENERAL));
                options.setVolumeMainSound(readVolume(root, KEY_MAIN_SOUND));
                options.setVolumeAnnounces(readVolume(root, KEY_ANNOUNCES));
                options.setVolumeOrders(readVolume(root, KEY_ORDERS));
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        return options;
    }

    protected int readVolume(JsonNode root, String key) {
        JsonNode node = root.get(key);
        // A missing key, or a node for which Jackson reports no int conversion (such as null or an
        // object), gives DEFAULT_VOLUME. Nothing here limits the result to 0–100.
        if (node == null || !node.canConvertToInt()) {
            return SoundOptions.DEFAULT_VOLUME;
        }
        return node.asInt();
    }

    protected void writeToFile(SoundOptions options) throws Throwable {
        // The LinkedHashMap keeps the keys in this order in the pretty-printed file, under the
        // same names readFromFile looks for.
        Map<String, Integer> values = new LinkedHashMap<>();
        values.put(KEY_GENERAL, options.getVolumeGeneral());
        values.put(KEY_MAIN_SOUND, options.getVolumeMainSound());
        values.put(KEY_ANNOUNCES, options.getVolumeAnnounces());
        values.put(KEY_ORDERS, options.getVolumeOrders());
        getJacksonMapper().writerWithDefaultPrettyPrinter().writeValue(getSoundOptionsFile(), values);
    }

    protected SoundOptions createDefaultSoundOptions() {
        return new SoundOptions();
    }

    /**
     * A new object with the source's volumes.
     */
    protected SoundOptions copyOf(SoundOptions source) {
        // Example: a source holding 80, 100, 50, 100 gives a separate object with 80, 100, 50,
        // 100, so changing either object leaves the other as it was.
        SoundOptions copy = new SoundOptions();
        copy.setVolumeGeneral(source.getVolumeGeneral());
        copy.setVolumeMainSound(source.getVolumeMainSound());
        copy.setVolumeAnnounces(source.getVolumeAnnounces());
        copy.setVolumeOrders(source.getVolumeOrders());
        return copy;
    }

    protected File getSoundOptionsFile() {
        // Resolved on every call, so the path follows whatever Config.getDataFolder returns at
        // that moment.
        return new File(Config.getDataFolder(), SOUND_OPTIONS_FILE_NAME);
    }

    protected CustomPlayer getPlayer() {
        return Provider.getAppWrapper().getPlayer();
    }

    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
