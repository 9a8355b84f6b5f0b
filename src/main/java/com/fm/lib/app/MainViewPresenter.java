/*
 * Runs the desktop main screen of the player client. The licence key is checked through the API
 * client, and onLicenseKeyAccepted then loads the configuration, place, schedule, playlists, ads
 * and their tracks. It downloads the missing files into the tracks folder, builds a new
 * CustomPlayer and starts one daemon thread that polls the player. That thread compares version
 * counters so it pushes only a changed track, queue or history, and it uses elapsed time to decide
 * when to refresh statuses and server data. Volatile fields hold the last loaded data and the
 * reachability flag; the loaders write them and the status builders and getTracksOfAllPlaylists
 * read them. Views are looked up again on every call and may be absent, so every push is
 * null-guarded.
 */
package com.fm.lib.app;

import com.fm.cache.start.CacheManager;
import com.fm.core.Alert;
import com.fm.core.AudioOrder;
import com.fm.core.ConfigSetting;
import com.fm.core.GetScheduleResponse;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.ProgressEventParam;
import com.fm.core.ScheduleCommand;
import com.fm.core.ScheduledAd;
import com.fm.core.TotalMainQTrack;
import com.fm.core.Track;
import com.fm.core.TrackCache;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.ProgressEventType;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.INoNetClientsDesignProvider;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.api.FmApiClient;
import com.fm.lib.api.model.OrderInfo;
import com.fm.lib.api.model.PlaceInfoResponse;
import com.fm.lib.api.model.PrivateSession;
import com.fm.lib.api.model.TrackInfo;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.config.Config;
import com.fm.lib.core.AdvertsQueueCommon;
import com.fm.lib.core.QueuesWrapper;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.providers.SoundCacheProvider;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Connects the player and the server data with the views. It takes the licence key to the server;
 * once the server accepts it (onLicenseKeyAccepted) it shows the main screen, loads the place,
 * the configuration, the schedule and the playlists, caches the track files, starts the player and
 * from then on keeps the views up to date: the position every second, the track, the queue and the
 * history when they change, the statuses every half minute, and the server data (place,
 * configuration, alerts, what goes on air with its track files) every few minutes.
 * <p>
 * Views are reached through DesktopProvider.getMainWrapper(): the root pane of the main window and
 * the design provider (which also feeds the widget, the limited func stage).
 */
public class MainViewPresenter {
    /**
     * Tag passed to the logger with every error logged in this class.
     */
    private static final String TAG = MainViewPresenter.class.getName();

    /**
     * Shown on the licence screen by onSubmitLicenseKey when the key check fails with a connection
     * error.
     */
    public static final String CONNECTION_ERROR_TEXT = "Ошибка подключения к серверу";

    /**
     * Cover paths on the server are built as this folder, then the playlist id, then the extension
     * below; playlist 17 gives covers/17.png (see downloadMissingCovers).
     */
    private static final String COVERS_FOLDER_ON_SERVER = "covers/";
    private static final String COVER_FILE_EXTENSION = ".png";

    /**
     * Fixed delay between rounds of updateViewsAsSafe, so the shown position advances about once a
     * second.
     */
    private static final long VIEW_UPDATE_INTERVAL_MS = 1000L;
    /**
     * Statuses are rebuilt once at least 30 000 ms have passed since the last rebuild. The check
     * runs only once per round, so the real spacing is rounded up to the next round.
     */
    private static final long STATUSES_UPDATE_INTERVAL_MS = 30_000L;
    /**
     * 5 × 60 000 = 300 000 ms between server data refreshes, measured on the updater thread.
     */
    private static final long SERVER_DATA_REFRESH_INTERVAL_MS = 5L * 60_000L;
    /**
     * 500 × 1024 × 1024 = 524 288 000 bytes; createDiskStatus sets the warning flag when usable
     * space on the cache disk drops below this.
     */
    private static final long LOW_DISK_SPACE_BYTES = 500L * 1024L * 1024L;
    /**
     * Divisor that turns bytes into MB as a double; 3 145 728 bytes gives 3.0.
     */
    private static final double BYTES_IN_MB = 1024d * 1024d;

    /**
     * Serialises onLicenseKeyAccepted, so two acceptances can't build and swap players at the same
     * time.
     */
    private final Object acceptLock = new Object();
    /**
     * Guards the one-time creation of viewUpdater and the submission of extra rounds in
     * requestViewsUpdate.
     */
    private final Object viewUpdaterLock = new Object();

    /**
     * Last place the server returned. A failed later load leaves it as it was, so the title keeps
     * showing the last known place.
     */
    private volatile PlaceInfoResponse placeInfo = null;
    /**
     * Whether the last exchange with the server worked; null before the first one.
     */
    private volatile Boolean serverReachable = null;
    /**
     * The tracks of the user's playlists as loaded last (by playlist id); null before the load.
     */
    private volatile Map<Integer, List<TrackInfo>> loadedPlaylistTracks = null;
    /**
     * The tracks of the ads as loaded last; null before the load.
     */
    private volatile List<TrackInfo> loadedAdTracks = null;
    /**
     * The ads as loaded last; null before the load.
     */
    private volatile List<ScheduledAd> loadedAds = null;

    /**
     * Created once by startViewUpdater and never replaced. It is null until then, so
     * requestViewsUpdate does nothing before a licence has been accepted.
     */
    private ScheduledExecutorService viewUpdater = null;

    // state of the view updater (its thread only)
    private long lastTrackStateVersion = -1L;
    /**
     * Compared next to the track state version, so a change of play state alone also refreshes the
     * track info.
     */
    private boolean lastIsPlaying = false;
    /**
     * -1 means nothing has been shown yet, so the first round always pushes the next track and
     * repaints the queue and history.
     */
    private long lastQueueVersion = -1L;
    /**
     * Set to the start time in startViewUpdater, so the first status rebuild comes about 30 s
     * after start. onLicenseKeyAccepted has just built the statuses itself.
     */
    private long lastStatusesUpdateMs = 0L;
    /**
     * Likewise set at start, so the first server refresh comes about 5 minutes later, after the
     * load onLicenseKeyAccepted has just done.
     */
    private long lastServerDataRefreshMs = 0L;

    /**
     * Holds no work; everything starts with onSubmitLicenseKey or onLicenseKeyAccepted.
     */
    public MainViewPresenter() {
    }

    //- licence -

    /**
     * Asks the server whether the key is valid. A refusal or a connection error is shown on the
     * licence screen; a yes goes on with onLicenseKeyAccepted.
     */
    public void onSubmitLicenseKey(String key) throws Throwable {
        // The server calls below block, so callers must be off the visual thread;
        // ThreadType.checkNoVisualThread checks this first.
        ThreadType.checkNoVisualThread();

        try {
            // Returning normally means the key was accepted. A refusal and connection trouble
            // arrive as the two exceptions caught below.
            getApiClient().checkLicenseKeyCommand(key);
            serverReachable = true;
        } catch (FmApiClient.LicenseKeyException ex) {
            // A refusal is still an answer from the server, so the server counts as reachable and
            // the server's own error text is shown.
            serverReachable = true;
            showLicenseAlert(ex.getErrorText());
            return;
        } catch (FmApiClient.ApiConnectionException ex) {
            // A connection failure sets reachability to false, so the network status will carry a
            // warning.
            serverReachable = false;
            getAppLogger().logError(TAG, "", ex);
            showLicenseAlert(CONNECTION_ERROR_TEXT);
            return;
        }

        // Reached only after a successful check; any other exception type thrown by the check goes
        // to the caller.
        onLicenseKeyAccepted(key);
    }

    /**
     * The server accepted the key: it is stored, the main screen replaces the licence screen, the
     * data is loaded, the track files are cached and the player starts. Data the server can't give
     * now is left out (the player then has less or nothing to play).
     */
    public void onLicenseKeyAccepted(String key) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Everything below runs under acceptLock. A second acceptance waits until the first has
        // published and started its player.
        synchronized (acceptLock) {
            // The session is set before any other server call in this method.
            Provider.getAppWrapper().setPrivateSession(new PrivateSession(key));

            // The configuration comes first: the settings panes of the main screen read it (the
            // crossfade flag) when they are built.
            loadConfigSettingAsSafe();

            // The root pane may be null when there is no main window, so each use below is
            // guarded.
            IMainStageRootPane rootPane = getIMainStageRootPane();
            if (rootPane != null) {
                rootPane.showDefaultStatePane();
            }

            // A failed place load leaves placeInfo unchanged, and pushTitle then shows the older
            // place or nothing.
            loadPlaceAsSafe();
            pushTitle();

            if (rootPane != null) {
                rootPane.updateFormsWhenServicesWasChanged();
            }

            // The new player is filled before the old one is released. The old player is therefore
            // left alone through the downloads in loadBroadcastData.
            CustomPlayer oldPlayer = getPlayer();
            CustomPlayer player = new CustomPlayer(getQueuesWrapper(), getTracksFolder());
            loadBroadcastData(player);
            // On the first acceptance there is no old player to release.
            if (oldPlayer != null) {
                oldPlayer.release();
            }
            Provider.getAppWrapper().setPlayer(player);
            // the stored volumes go to the new player and to the volume button and sliders
            SoundCacheProvider.getInstance().isInitedAndApplied();
            if (rootPane != null) {
                rootPane.updateSoundOptionsAtForms();
            }
            // Started only after setPlayer and the volume update, so the player Provider hands out
            // is the one that plays.
            player.start();
            // queueNewOrdersAsSafe reads the player from Provider, so it must come after
            // setPlayer; on a null player it would do nothing.
            queueNewOrdersAsSafe();

            updateViewAlerts();
            updateViewStatuses();
            repaintLists(MyTranslRepainterEventType.REPAINT_PLAYLISTS, MyTranslRepainterEventType.REPAINT_ANNOUNCES);
            // On a later acceptance the updater is already running and simply keeps polling. It
            // reads the player from Provider each round, so it moves to the new player.
            startViewUpdater();
        }
    }

    //- player controls -

    public void onPlayPauseClick() throws Throwable {
        CustomPlayer player = getPlayer();
        // The views are refreshed only when playOrPause reports a change. Unlike next and
        // previous, an exception here reaches the caller.
        if (player != null && player.playOrPause()) {
            requestViewsUpdate();
        }
    }

    /**
     * Runs on the visual thread: the player switches at once (it does not block), the views are
     * updated in the background.
     */
    public void onNextTrackClick() {
        // Any error is logged here, so nothing escapes into the visual thread's click handling.
        try {
            CustomPlayer player = getPlayer();
            if (player != null && player.next()) {
                requestViewsUpdate();
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Like onNextTrackClick, for the previous track.
     */
    public void onPrevTrackClick() {
        // Same handling as onNextTrackClick: errors are logged, and the views are refreshed only
        // on a reported change.
        try {
            CustomPlayer player = getPlayer();
            if (player != null && player.previous()) {
                requestViewsUpdate();
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    //- views -

    /**
     * Rebuilds the alert panes (after one was closed). May be called on the visual thread: the
     * work runs in the background.
     */
    public void updateAlerts() throws Throwable {
        // doInBackgroundAsSafe moves the call off the visual thread, so the thread check in
        // updateViewAlerts passes.
        AsyncRXTask.doInBackgroundAsSafe(this::updateViewAlerts);
    }

    /**
     * Refreshes the place from the server (the last known place when that fails) and shows its
     * address, name and id.
     */
    public void updateViewTitle() throws Throwable {
        ThreadType.checkNoVisualThread();
        loadPlaceAsSafe();
        pushTitle();
    }

    public void updateViewAlerts() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The alerts come from the app wrapper, which loadConfigSettingAsSafe updates with every
        // configuration it receives.
        List<Alert> alerts = Provider.getAppWrapper().getAlerts().getAlerts();
        INoNetClientsDesignProvider designProvider = getDesignProvider();
        // The design provider takes precedence; when it exists, the root pane does not get the
        // alerts.
        if (designProvider != null) {
            designProvider.updateAlerts(alerts);
        } else {
            IMainStageRootPane rootPane = getIMainStageRootPane();
            if (rootPane != null) {
                rootPane.updateAlerts(alerts);
            }
        }
    }

    public void updateViewStatuses() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The statuses are built afresh on each call from the current player, reachability,
        // configuration and disk.
        List<MainViewStatusInfo> statuses = createStatuses();
        INoNetClientsDesignProvider designProvider = getDesignProvider();
        if (designProvider != null) {
            designProvider.updateStatuses(statuses);
        } else {
            IMainStageRootPane rootPane = getIMainStageRootPane();
            if (rootPane != null) {
                rootPane.updateStatuses(statuses);
            }
        }
    }

    /**
     * The player info now (an empty info without player), also shown on the main window. The
     * caller hands it to the widget.
     */
    public MainViewPlayerInfo updateViewPlayer() throws Throwable {
        ThreadType.checkNoVisualThread();
        CustomPlayer player = getPlayer();
        // Without a player an empty info is returned and no view is touched.
        if (player == null) {
            return new MainViewPlayerInfo(null);
        }
        MainViewPlayerInfo info = player.createPlayerInfo();
        IMainStageRootPane rootPane = getIMainStageRootPane();
        if (rootPane != null) {
            rootPane.updatePlayerInfo(info);
            rootPane.updatePlayerPosition(info.position, info.duration);
        }
        return info;
    }

    /**
     * The tracks of all the user's playlists and of the ads as loaded last (a track may appear
     * more than once), or null before the licence was accepted. The cache keeps these files.
     */
    public List<TrackInfo> getTracksOfAllPlaylists() {
        // The field is read once into a local, so a concurrent loadBroadcastData replacing it
        // can't mix two loads.
        Map<Integer, List<TrackInfo>> tracks = loadedPlaylistTracks;
        if (tracks == null) {
            return null;
        }
        List<TrackInfo> result = new ArrayList<>();
        for (List<TrackInfo> playlistTracks : tracks.values()) {
            result.addAll(playlistTracks);
        }
        // Ad tracks are appended even when they also appear in a playlist; no de-duplication
        // happens here.
        List<TrackInfo> adTracks = loadedAdTracks;
        if (adTracks != null) {
            result.addAll(adTracks);
        }
        return result;
    }

    //- view updater -

    protected void startViewUpdater() {
        synchronized (viewUpdaterLock) {
            // A second call, such as a later licence acceptance, finds the executor and returns,
            // so there is at most one updater thread.
            if (viewUpdater != null) {
                return;
            }
            // A daemon thread, so the executor never keeps the JVM alive on exit.
            viewUpdater = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "main-view-presenter");
                thread.setDaemon(true);
                return thread;
            });
            // Resetting the versions to -1 makes the first round push the track info, the next
            // track and the list repaints.
            lastTrackStateVersion = -1L;
            lastQueueVersion = -1L;
            lastStatusesUpdateMs = System.currentTimeMillis();
            lastServerDataRefreshMs = System.currentTimeMillis();
            // The initial delay of 0 runs the first round at once. With a fixed delay, a slow
            // round, such as downloads in refreshServerData, pushes the next one back instead of
            // stacking rounds. A scheduled task that throws gets no further runs, which is why
            // updateViewsAsSafe catches everything.
            viewUpdater.scheduleWithFixedDelay(this::updateViewsAsSafe, 0L, VIEW_UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs one view update soon (after a command changed the player).
     */
    protected void requestViewsUpdate() {
        synchronized (viewUpdaterLock) {
            if (viewUpdater != null) {
                // execute queues the extra round on the same single thread, so it never overlaps a
                // scheduled round and the last* fields stay confined to that thread.
                viewUpdater.execute(this::updateViewsAsSafe);
            }
        }
    }

    /**
     * One round of the view updater: the position always; the track info when the track or its
     * play state changed; the queue, the next track and the history when they changed; statuses
     * and server data when their time has come.
     */
    protected void updateViewsAsSafe() {
        try {
            CustomPlayer player = getPlayer();
            // Nothing can be shown before a player exists, so the round ends here.
            if (player == null) {
                return;
            }
            IMainStageRootPane rootPane = getIMainStageRootPane();
            INoNetClientsDesignProvider designProvider = getDesignProvider();

            // The versions are read before the info. If a change lands between the reads, the info
            // is newer than the stored version and the next round pushes again, so nothing is
            // missed.
            long trackStateVersion = player.getTrackStateVersion();
            long queueVersion = player.getQueueVersion();
            MainViewPlayerInfo info = player.createPlayerInfo();

            // When a paused track starts playing, the version stays the same but isPlaying
            // differs, so the info is pushed once and lastIsPlaying is updated.
            if (trackStateVersion != lastTrackStateVersion || info.isPlaying != lastIsPlaying) {
                lastTrackStateVersion = trackStateVersion;
                lastIsPlaying = info.isPlaying;
                if (rootPane != null) {
                    rootPane.updatePlayerInfo(info);
                }
                if (designProvider != null) {
                    designProvider.updatePlayerInfoForLimitedFuncStage(info);
                }
            }

            // The position is pushed every round, changed or not, to both the main window and the
            // limited func stage.
            if (rootPane != null) {
                rootPane.updatePlayerPosition(info.position, info.duration);
            }
            if (designProvider != null) {
                designProvider.updatePlayerPositionForLimitedFuncStage(info.position, info.duration);
            }

            if (queueVersion != lastQueueVersion) {
                lastQueueVersion = queueVersion;
                // The next track is the head of the total main queue. When this comes back null,
                // the next-track view is left as it was, but the lists are still repainted.
                TotalMainQTrack nextTrack = TotalMainQTrack.clone(
                        getQueuesWrapper().getQueuesContainer().peekFirstFromTotalMainQueue());
                if (rootPane != null && nextTrack != null) {
                    rootPane.updateNextTrack(nextTrack);
                }
                // The repaints are queued as events for MyTranslRepainterTask rather than drawn on
                // this thread.
                repaintLists(MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE,
                        MyTranslRepainterEventType.REPAINT_HISTORY_TRACKS);
            }

            // One clock reading serves both checks. The refresh runs first, so a rebuild in the
            // same round shows the reachability the refresh just found.
            long now = System.currentTimeMillis();
            if (now - lastServerDataRefreshMs >= SERVER_DATA_REFRESH_INTERVAL_MS) {
                lastServerDataRefreshMs = now;
                // Runs on this thread and may block for downloads; position updates wait until it
                // returns.
                refreshServerData();
            }
            if (now - lastStatusesUpdateMs >= STATUSES_UPDATE_INTERVAL_MS) {
                lastStatusesUpdateMs = now;
                updateViewStatuses();
            }
        } catch (Throwable ex) {
            // Catching Throwable keeps the scheduled task alive for the next rounds.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Place, configuration, what goes on air and the guests' new orders again from the server; the
     * alerts follow the configuration.
     */
    protected void refreshServerData() throws Throwable {
        loadPlaceAsSafe();
        pushTitle();
        // The forms are rebuilt only when a new configuration actually arrived; the alerts are
        // pushed either way.
        if (loadConfigSettingAsSafe()) {
            IMainStageRootPane rootPane = getIMainStageRootPane();
            if (rootPane != null) {
                rootPane.updateFormsWhenServicesWasChanged();
            }
        }
        updateViewAlerts();
        loadBroadcastData(getPlayer());
        repaintLists(MyTranslRepainterEventType.REPAINT_PLAYLISTS, MyTranslRepainterEventType.REPAINT_ANNOUNCES);
        queueNewOrdersAsSafe();
    }

    /**
     * Loads what goes on air (the published schedule, the playlists with their tracks, the ads),
     * downloads the track files and covers that are missing and hands the data to the player. A
     * player that has a schedule keeps it while the server gives none.
     */
    protected void loadBroadcastData(CustomPlayer player) throws Throwable {
        // A null schedule means the load failed. If the player already has a schedule, the method
        // stops here and the track lists, ads, caches and the player's data all stay as they were.
        // On a first load it goes on with no scheduled playlist ids.
        GetScheduleResponse schedule = loadScheduleAsSafe();
        if (schedule == null && player.getSchedule() != null) {
            return;
        }
        List<Integer> scheduledPlaylistIds = getScheduledPlaylistIds(schedule);
        // On failure this is an empty list, so the player then gets no user playlists.
        List<PlaylistInScheduleEdit> playlists = loadUserPlaylistsAsSafe();
        Map<Integer, List<TrackInfo>> playlistTracks = loadPlaylistTracksAsSafe(scheduledPlaylistIds, playlists);
        // Published before the downloads below, so getTracksOfAllPlaylists already reports the new
        // tracks while files are still downloading.
        loadedPlaylistTracks = playlistTracks;

        List<ScheduledAd> ads = loadAdsAsSafe();
        List<TrackInfo> adTracks = loadAdTracksAsSafe();
        loadedAdTracks = adTracks;
        // The ads go to the shared adverts queue, and the announce cache built from them goes to
        // RuntimeCache.
        AdvertsQueueCommon.getInstance().setAds(ads);
        RuntimeCache.getInstance().setAnnounceTrackCache(createAnnounceTrackCache(ads, adTracks, playlistTracks));

        // Only tracks of the scheduled playlists and of the ads are downloaded; playlists that are
        // only in the user's list get no files here.
        downloadMissingTrackFiles(collectTracksToCache(scheduledPlaylistIds, playlistTracks, ads, adTracks));
        downloadMissingCovers(scheduledPlaylistIds);
        // The player gets the data last, after the downloads have been attempted.
        player.setBroadcastData(schedule, playlists, convertTracks(playlistTracks));
    }

    protected void repaintLists(MyTranslRepainterEventType... types) {
        // One event is posted per type, in the order given.
        for (MyTranslRepainterEventType type : types) {
            MyTranslRepainterTask.addQueuesChangedEvent(type);
        }
    }

    protected void pushTitle() throws Throwable {
        // Read once into a local, so the three pushes below show the same place.
        PlaceInfoResponse place = placeInfo;
        if (place == null) {
            return;
        }
        IMainStageRootPane rootPane = getIMainStageRootPane();
        if (rootPane != null) {
            rootPane.updateAddressAndPointName(nullToEmpty(place.address), nullToEmpty(place.point_name));
        }
        INoNetClientsDesignProvider designProvider = getDesignProvider();
        // The place id goes to the design provider when it exists, otherwise to the root pane;
        // never to both.
        if (designProvider != null) {
            designProvider.updatePlaceId(nullToEmpty(place.place_id));
        } else if (rootPane != null) {
            rootPane.updatePlaceId(nullToEmpty(place.place_id));
        }
    }

    protected void showLicenseAlert(String text) {
        IMainStageRootPane rootPane = getIMainStageRootPane();
        if (rootPane != null) {
            rootPane.updateAlertTextLabel(text);
        }
    }

    //- server data -

    protected void loadPlaceAsSafe() {
        try {
            // On success the field is replaced; on failure it keeps its old value.
            placeInfo = getApiClient().getPlaceInfoCommand();
            serverReachable = true;
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
        }
    }

    /**
     * Loads the configuration into RuntimeCache and updates the alerts by it. Returns true when it
     * was loaded.
     */
    protected boolean loadConfigSettingAsSafe() {
        try {
            ConfigSetting configSetting = getApiClient().getConfigSettingCommand();
            serverReachable = true;
            // RuntimeCache is where createUpdateStatus and the settings panes find the
            // configuration.
            RuntimeCache.getInstance().setConfigSetting(configSetting);
            Provider.getAppWrapper().getAlerts().updateByConfigSetting(configSetting);
            return true;
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
            return false;
        }
    }

    protected GetScheduleResponse loadScheduleAsSafe() {
        try {
            GetScheduleResponse schedule = getApiClient().getPublishedScheduleCommand();
            serverReachable = true;
            return schedule;
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
            return null;
        }
    }

    protected List<PlaylistInScheduleEdit> loadUserPlaylistsAsSafe() {
        try {
            List<PlaylistInScheduleEdit> playlists = getApiClient().getUserPlaylistsCommand();
            serverReachable = true;
            return playlists;
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
            // On failure this returns an empty list, not the last one, unlike the ads and ad
            // tracks loaders below.
            return new ArrayList<>();
        }
    }

    protected List<ScheduledAd> loadAdsAsSafe() {
        try {
            List<ScheduledAd> ads = getApiClient().getAdsCommand();
            serverReachable = true;
            // Kept so that a later failed load can fall back to this list.
            loadedAds = ads;
            return ads;
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
            List<ScheduledAd> lastAds = loadedAds;
            // Falls back to the last ads, or to an empty list before any successful load.
            return lastAds != null ? lastAds : new ArrayList<>();
        }
    }

    /**
     * The tracks the ads play (with their files).
     */
    protected List<TrackInfo> loadAdTracksAsSafe() {
        try {
            List<TrackInfo> tracks = getApiClient().getAdTracksCommand();
            serverReachable = true;
            return tracks;
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
            List<TrackInfo> lastAdTracks = loadedAdTracks;
            // Falls back to loadedAdTracks, which loadBroadcastData sets from this method's
            // result, or to an empty list.
            return lastAdTracks != null ? lastAdTracks : new ArrayList<>();
        }
    }

    /**
     * The tracks of every user playlist and of every playlist the schedule names, by playlist id.
     * A playlist whose tracks can't be loaded is left out.
     */
    protected Map<Integer, List<TrackInfo>> loadPlaylistTracksAsSafe(List<Integer> scheduledPlaylistIds,
                                                                    List<PlaylistInScheduleEdit> playlists) {
        // The scheduled ids come first in schedule order, then the user playlist ids not already
        // present, each once. With scheduled [3, 5] and user playlists 5 and 8, the fetches are 3,
        // 5, 8.
        Set<Integer> ids = new LinkedHashSet<>(scheduledPlaylistIds);
        for (PlaylistInScheduleEdit playlist : playlists) {
            if (playlist != null && playlist.getPlaylist() != null) {
                ids.add(playlist.getPlaylist().getId());
            }
        }
        Map<Integer, List<TrackInfo>> result = new LinkedHashMap<>();
        for (Integer id : ids) {
            try {
                // One request per playlist. A failure leaves that id out of the map, and later
                // lookups treat it as having no tracks.
                result.put(id, getApiClient().getPlaylistTracksCommand(id));
                serverReachable = true;
            } catch (Throwable ex) {
                onServerErrorAsSafe(ex);
            }
        }
        return result;
    }

    protected void onServerErrorAsSafe(Throwable ex) {
        // Only connection errors mark the server unreachable; every other failure is only logged.
        if (ex instanceof FmApiClient.ApiConnectionException) {
            serverReachable = false;
        }
        getAppLogger().logError(TAG, "", ex);
    }

    //- guests' orders -

    /**
     * Asks the server for new guests' orders, caches their tracks and has the player queue them
     * (orders queue, after the current track). An order whose track can't be cached is left out.
     */
    protected void queueNewOrdersAsSafe() {
        CustomPlayer player = getPlayer();
        // Without a player, orders are not even fetched, so they stay new on the server side for a
        // later call.
        if (player == null) {
            return;
        }
        try {
            List<OrderInfo> orders = getApiClient().getNewOrdersCommand();
            serverReachable = true;
            List<TrackInfo> tracks = new ArrayList<>();
            for (OrderInfo order : orders) {
                // Orders without a track or a track id get nothing downloaded.
                if (order.track != null && order.track.id != null) {
                    tracks.add(order.track);
                }
            }
            downloadMissingTrackFiles(tracks);
            List<TotalMainQTrack> entries = new ArrayList<>();
            for (OrderInfo order : orders) {
                Track track = order.track == null ? null : convertTrack(order.track);
                // Only orders whose file the player reports present get an entry, so an order
                // whose download failed is left out.
                if (player.hasTrackFile(track)) {
                    // Only vip == 1 marks the order as VIP.
                    entries.add(new TotalMainQTrack(new PlayerTrack(track, null, new AudioOrder(order.id, order.vip == 1)),
                            PrivacyQueueEnum.ORDERS_QUEUE, -1));
                }
            }
            player.addOrders(entries);
        } catch (Throwable ex) {
            onServerErrorAsSafe(ex);
        }
    }

    //- track files -

    /**
     * The tracks whose files the player needs: those of the scheduled playlists and those of the
     * ads, each once.
     */
    protected List<TrackInfo> collectTracksToCache(List<Integer> scheduledPlaylistIds,
                                                  Map<Integer, List<TrackInfo>> playlistTracks,
                                                  List<ScheduledAd> ads,
                                                  List<TrackInfo> adTracks) {
        // Keyed by track id, so a track that appears in several places is downloaded once and
        // first-seen order is kept.
        Map<String, TrackInfo> byId = new LinkedHashMap<>();
        for (Integer id : scheduledPlaylistIds) {
            // A scheduled playlist whose tracks failed to load has no entry and adds nothing.
            List<TrackInfo> tracks = playlistTracks.get(id);
            if (tracks != null) {
                for (TrackInfo track : tracks) {
                    if (track != null && track.id != null) {
                        byId.putIfAbsent(track.id, track);
                    }
                }
            }
        }
        // Ad tracks are looked up among the ad tracks first, then among the playlists' tracks; an
        // ad whose track is in neither is skipped.
        Map<String, TrackInfo> allTracks = indexAdTracks(adTracks, playlistTracks);
        for (ScheduledAd ad : ads) {
            TrackInfo track = ad == null || ad.track_id == null ? null : allTracks.get(ad.track_id);
            if (track != null) {
                byId.putIfAbsent(track.id, track);
            }
        }
        return new ArrayList<>(byId.values());
    }

    /**
     * Downloads the covers of these playlists that the cover cache lacks; a playlist without cover
     * on the server is skipped.
     */
    protected void downloadMissingCovers(List<Integer> playlistIds) {
        for (Integer id : playlistIds) {
            File coverFile = ScheduleCacheProvider.getCoverFile(String.valueOf(id));
            // Any existing cover file is skipped, so a cover is fetched at most once per cache.
            if (coverFile.isFile()) {
                continue;
            }
            try {
                getApiClient().downloadFileCommand(COVERS_FOLDER_ON_SERVER + id + COVER_FILE_EXTENSION, coverFile);
                serverReachable = true;
            } catch (FmApiClient.ApiConnectionException ex) {
                // A 404 means the playlist has no cover. The server did answer, so it counts as
                // reachable, and nothing is logged.
                if (ex.getStatusCode() == 404) {
                    serverReachable = true;
                } else {
                    onServerErrorAsSafe(ex);
                }
            } catch (Throwable ex) {
                onServerErrorAsSafe(ex);
            }
        }
    }

    /**
     * Downloads the track files that are not in the cache yet, showing the progress of each (the MB
     * downloaded so far and the percentage of the file); a failed download is logged and the track
     * is left out.
     */
    protected void downloadMissingTrackFiles(List<TrackInfo> tracks) throws Throwable {
        File tracksFolder = getTracksFolder();
        List<TrackInfo> missing = new ArrayList<>();
        for (TrackInfo track : tracks) {
            File file = getTrackFile(tracksFolder, track.id);
            // A zero-length file counts as missing, so an empty leftover file is downloaded again.
            if (!file.isFile() || file.length() == 0L) {
                missing.add(track);
            }
        }
        if (missing.isEmpty()) {
            return;
        }

        // The root pane is looked up once for the whole batch.
        IMainStageRootPane rootPane = getIMainStageRootPane();
        for (TrackInfo track : missing) {
            String trackName = nullToEmpty(track.name);
            // Each track's progress starts at 0 MB and 0 % before its request.
            showDownloadProgressAsSafe(rootPane, trackName, 0L, 0);
            try {
                // A track without a file path is handled like a failed download: it is logged and
                // the loop goes on to the next track.
                if (track.file == null || track.file.trim().isEmpty()) {
                    throw new IllegalStateException("The track " + track.id + " has no file on the server");
                }
                // A one-element array, so the callback can change the last shown percent; captured
                // locals must be effectively final.
                int[] shownPercent = {0};
                getApiClient().downloadFileCommand(track.file, getTrackFile(tracksFolder, track.id), (bytes, size) -> {
                    // With 1 572 864 of 3 145 728 bytes the percent is 50. The view is called only
                    // when the whole percent changes, and an unknown size (0 or less) keeps it at
                    // 0.
                    int percent = size > 0 ? (int) (bytes * 100 / size) : 0;
                    if (percent != shownPercent[0]) {
                        shownPercent[0] = percent;
                        showDownloadProgressAsSafe(rootPane, trackName, bytes, percent);
                    }
                });
                serverReachable = true;
            } catch (Throwable ex) {
                onServerErrorAsSafe(ex);
            }
        }
        // The progress panel is hidden once after the whole batch, including after failures.
        if (rootPane != null) {
            rootPane.showOrHideProgressInfo(null, false);
        }
    }

    protected void showDownloadProgressAsSafe(IMainStageRootPane rootPane, String trackName, long bytes, int percent) {
        if (rootPane == null) {
            return;
        }
        try {
            // The bytes are shown as MB with a fraction; 1 048 576 bytes gives 1.0.
            rootPane.showOrHideProgressInfo(new ProgressEventParam(ProgressEventType.DOWNLOAD_TRACK, trackName,
                    bytes / BYTES_IN_MB, percent), true);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected File getTracksFolder() {
        File folder = new File(Config.getFileCacheFolder(), CacheManager.TRACKS_FOLDER);
        // Created when missing, so callers can build file paths inside it.
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder;
    }

    protected static File getTrackFile(File tracksFolder, String trackId) {
        // The file name is the track id plus the cache's track extension; getTrackFile must be
        // used for both the lookup and the download target so they match.
        return new File(tracksFolder, trackId + CacheManager.TRACK_FILE_EXTENSION);
    }

    /**
     * Metadata of the ads' tracks (from the ad tracks, else from the playlists' tracks).
     */
    protected TrackCache createAnnounceTrackCache(List<ScheduledAd> ads, List<TrackInfo> adTracks,
                                                  Map<Integer, List<TrackInfo>> playlistTracks) {
        TrackCache trackCache = new TrackCache();
        // Uses the same lookup as collectTracksToCache, so the cache holds exactly the ads' tracks
        // that were queued for download.
        Map<String, TrackInfo> allTracks = indexAdTracks(adTracks, playlistTracks);
        for (ScheduledAd ad : ads) {
            TrackInfo track = ad == null || ad.track_id == null ? null : allTracks.get(ad.track_id);
            if (track != null) {
                trackCache.putTrack(convertTrack(track));
            }
        }
        return trackCache;
    }

    protected static Map<Integer, List<Track>> convertTracks(Map<Integer, List<TrackInfo>> playlistTracks) {
        Map<Integer, List<Track>> result = new LinkedHashMap<>();
        // Every playlist key is kept, even when its list ends up empty; entries that are null or
        // lack an id are dropped.
        for (Map.Entry<Integer, List<TrackInfo>> entry : playlistTracks.entrySet()) {
            List<Track> tracks = new ArrayList<>();
            for (TrackInfo track : entry.getValue()) {
                if (track != null && track.id != null) {
                    tracks.add(convertTrack(track));
                }
            }
            result.put(entry.getKey(), tracks);
        }
        return result;
    }

    protected static Track convertTrack(TrackInfo track) {
        // Copies id, name, artist and duration; other TrackInfo fields, such as the file path, are
        // not carried over.
        return new Track(track.id, track.name, track.artist, track.duration_sec);
    }

    protected static Map<String, TrackInfo> indexTracks(Map<Integer, List<TrackInfo>> playlistTracks) {
        Map<String, TrackInfo> result = new LinkedHashMap<>();
        for (List<TrackInfo> tracks : playlistTracks.values()) {
            for (TrackInfo track : tracks) {
                if (track != null && track.id != null) {
                    // The first occurrence of an id wins, in playlist order.
                    result.putIfAbsent(track.id, track);
                }
            }
        }
        return result;
    }

    /**
     * The ad tracks by id, then the playlists' tracks whose id is not among them.
     */
    protected static Map<String, TrackInfo> indexAdTracks(List<TrackInfo> adTracks,
                                                          Map<Integer, List<TrackInfo>> playlistTracks) {
        Map<String, TrackInfo> result = new LinkedHashMap<>();
        // Ad tracks are added first, so for the same id the ad version wins over a playlist
        // version.
        for (TrackInfo track : adTracks) {
            if (track != null && track.id != null) {
                result.putIfAbsent(track.id, track);
            }
        }
        for (Map.Entry<String, TrackInfo> entry : indexTracks(playlistTracks).entrySet()) {
            result.putIfAbsent(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * The ids of the playlists the schedule names (all days), each once.
     */
    protected static List<Integer> getScheduledPlaylistIds(GetScheduleResponse schedule) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (schedule != null && schedule.schedule != null) {
            for (List<ScheduleCommand.Block> blocks : schedule.schedule.values()) {
                // Null days, null blocks and null ids are skipped.
                if (blocks == null) {
                    continue;
                }
                for (ScheduleCommand.Block block : blocks) {
                    if (block != null && block.ids != null) {
                        for (Integer id : block.ids) {
                            if (id != null) {
                                ids.add(id);
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<>(ids);
    }

    //- statuses -

    protected List<MainViewStatusInfo> createStatuses() {
        // Fixed order: IP, network, update, player, uptime, disk; the views get them in this
        // order.
        List<MainViewStatusInfo> statuses = new ArrayList<>();
        statuses.add(createIpStatus());
        statuses.add(createNetworkStatus());
        statuses.add(createUpdateStatus());
        statuses.add(createPlayerStatus());
        statuses.add(createUpTimeStatus());
        statuses.add(createDiskStatus());
        return statuses;
    }

    /**
     * The first IPv4 address of a working network interface other than loopback.
     */
    protected MainViewStatusInfo createIpStatus() {
        try {
            // The first match in the order getNetworkInterfaces returns wins, so with several
            // interfaces the shown address depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_IP, address.getHostAddress(), false);
                    }
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        // Reached when no address was found or the lookup threw; the status then carries a
        // warning.
        return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_IP, "нет адреса", true);
    }

    protected MainViewStatusInfo createNetworkStatus() {
        Boolean reachable = serverReachable;
        // Null means no exchange with the server has happened yet, so the status is neutral with
        // no warning.
        if (reachable == null) {
            return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_NETWORK, "нет данных", false);
        }
        return reachable
                ? new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_NETWORK, "сервер доступен", false)
                : new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_NETWORK, "нет связи с сервером", true);
    }

    protected MainViewStatusInfo createUpdateStatus() {
        ConfigSetting configSetting = RuntimeCache.getInstance().getConfigSetting();
        if (configSetting == null) {
            return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_UPDATE, "нет данных", false);
        }
        if (ConfigSetting.isNewAppVersionAvailableToInstall(getAppLogger(), configSetting)) {
            String version = configSetting.getAppVersion();
            // When the configuration gives no app version, the version name of the update file is
            // used instead.
            if ((version == null || version.isEmpty()) && configSetting.getUpdateAppFileInfo() != null) {
                version = configSetting.getUpdateAppFileInfo().getVersionName();
            }
            return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_UPDATE,
                    "доступна версия " + nullToEmpty(version), true);
        }
        return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_UPDATE, "версия актуальна", false);
    }

    protected MainViewStatusInfo createPlayerStatus() {
        CustomPlayer player = getPlayer();
        String text;
        boolean warning = false;
        if (player == null) {
            text = "не запущен";
            warning = true;
        } else if (player.getCurrentTrack() == null) {
            text = "нет треков для воспроизведения";
            warning = true;
        } else if (player.isPlaying()) {
            text = "воспроизведение";
        } else {
            text = "пауза";
        }
        return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_PLAYER_STAT, text, warning);
    }

    protected MainViewStatusInfo createUpTimeStatus() {
        // Uptime of the JVM in whole minutes. 1 500 minutes gives 1 day, 1 h, 0 min, and the day
        // part is left out while it is zero.
        long upTimeMinutes = ManagementFactory.getRuntimeMXBean().getUptime() / 60_000L;
        long days = upTimeMinutes / (24 * 60);
        long hours = (upTimeMinutes / 60) % 24;
        long minutes = upTimeMinutes % 60;
        String text = (days > 0 ? days + " д " : "") + hours + " ч " + minutes + " мин";
        return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_UP_TIME, text, false);
    }

    /**
     * The size of the file cache; a warning when the disk it is on has little free space.
     */
    protected MainViewStatusInfo createDiskStatus() {
        File cacheFolder = new File(Config.getFileCacheFolder());
        // The used space comes from CacheManager for the whole cache folder; the free space comes
        // from the filesystem that holds it.
        long usedBytes = CacheManager.getInstance().getUsedSpace(Config.getFileCacheFolder());
        long freeBytes = cacheFolder.getUsableSpace();
        String mb = Localization.getString(StringKeyFm.any_mb);
        // Locale.ROOT keeps a decimal point whatever the system locale is; 157 286 400 bytes gives
        // 150.0.
        String text = String.format(Locale.ROOT, "%.1f %s", usedBytes / BYTES_IN_MB, mb);
        return new MainViewStatusInfo(MainViewStatusInfo.StatusId.STATUS_DISK, text, freeBytes < LOW_DISK_SPACE_BYTES);
    }

    //- access -

    protected CustomPlayer getPlayer() {
        // Read from Provider on every call, so after a new licence acceptance callers see the new
        // player.
        return Provider.getAppWrapper().getPlayer();
    }

    protected QueuesWrapper getQueuesWrapper() {
        return Provider.getAppWrapper().getQueuesWrapper();
    }

    protected FmApiClient getApiClient() {
        return Provider.getAppWrapper().getApiClient();
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        // Without a main wrapper both view getters return null, and every push in this class then
        // does nothing.
        IMain main = DesktopProvider.getMainWrapper();
        return main == null ? null : main.getIMainStageRootPane();
    }

    protected INoNetClientsDesignProvider getDesignProvider() {
        IMain main = DesktopProvider.getMainWrapper();
        return main == null ? null : main.getINoNetClientsDesignProvider();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
