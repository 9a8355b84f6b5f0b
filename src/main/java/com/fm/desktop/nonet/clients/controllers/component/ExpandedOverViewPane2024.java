/*
 * Keeps an expanded overview pane that hosts a management pane and a header bar, and shows one or
 * the other depending on mouse idle time and video playback. A mouse-move handler records the time
 * of the last move and pulls the next visibility check forward. A self-rescheduling check on
 * rxHandler runs every 7 seconds, and each run is handed to the visual updater as an event. If the
 * separate video players are active, the check may switch the client window state to put video
 * windows on top. Otherwise it attaches or detaches the management pane and sets the video frame
 * interval. Most methods must be called off the JavaFX thread, and scene-graph changes are pushed
 * to it with waiting.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.PlayersHolder;
import com.fm.core.ProgressEventParam;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.enums.NoNetClientsWindowState;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.config.Config;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.utils.handler.RxHandler;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

public class ExpandedOverViewPane2024 extends AnchorPane {

    /**
     * Log tag; the catch in addEventToChangeVisibleForManageExpandedPaneAsSafe passes it with an
     * empty message.
     */
    private static final String TAG = ExpandedOverViewPane2024.class.getName();
    private static final double CHILDREN_ANCHOR = 0.;
    /**
     * Idle time after which video takes over: the configured seconds times 1000, e.g. a setting of
     * 30 gives 30000 ms of no mouse movement.
     */
    private static final long CHANGE_VISIBLE_OF_MANAGE_EXPANDED_PANE_INTERVAL_MS =
            Config.getInstance().getDelayBeforeShowVideoPaneInRange10to120Sec() * 1000;
    /**
     * Period of the background visibility check: each run reschedules itself this long after it
     * finishes.
     */
    private static final long CHANGE_VISIBLE_OF_MANAGE_EXPANDED_PANE_INTERVAL_MS_TO_CHECK = 7 * 1000;

    //******** Child nodes **********************************************************************
    private HeaderForCollapsedOverViewPane2024 headerWhenVideoPresent;
    /**
     * Hosts the information, settings and player forms; almost every public method forwards to it
     * and is a no-op while it is null.
     */
    private ManageExpandedPane2024 manageExpandedPane;

    //******** Other **************

    private final RxHandler rxHandler = new RxHandler();
    /**
     * The single Runnable instance used for every posting and removal, so removeCallbacks can
     * cancel a pending check before a new one is posted.
     */
    private Runnable runnabletoChangeVisibleOfManageExpandedPane;


    /**
     * Volatile because the mouse handler writes it on the UI thread and the check reads it
     * elsewhere; it starts at 0, so before the first move the idle time is the whole epoch time
     * and always exceeds the threshold.
     */
    private volatile long lastMouseMovedTimeMs = 0;
    /**
     * First active video player id seen when video was last put on top; it is not reset in this
     * class, so a later change of that id switches video windows to hidden.
     */
    private volatile String lastVideoPlayerProcessId = null;


    //******** Other Main Components ***********************************************************
    protected DefaultStatePane2024 defaultStatePane;


    //***************************************************************************************
    //******** Constuctor ********************************************************************
    //***************************************************************************************

    public static ExpandedOverViewPane2024 createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // Construction runs init, which blocks on the JavaFX thread for scene-graph changes, so it
        // must start from another thread.
        ThreadType.checkNoVisualThread();

        ExpandedOverViewPane2024 collapsedOverViewPane = new ExpandedOverViewPane2024(defaultStatePane);
        // Drops any sheets on the node itself and registers the pane's stylesheet through
        // StyleController, so the root class added below is resolved from there.
        collapsedOverViewPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/expandedOverViewPane2024.css");
        collapsedOverViewPane.getStyleClass().add("root-pane-eovp2024");

        return collapsedOverViewPane;
    }

    private ExpandedOverViewPane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }


    //***************************************************************************************
    //******** Initialization ***************************************************************
    //***************************************************************************************

    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // Order matters: the mouse handler is registered first, then children are built, and only
        // at the end is the periodic check created and first posted.
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();

        // The header starts hidden and only becomes visible when showOrHideManageExpandedPane
        // detaches the management pane.
        headerWhenVideoPresent = HeaderForCollapsedOverViewPane2024.createInstance();
        headerWhenVideoPresent.updateOpacityForSomeComponents(true, true);
        headerWhenVideoPresent.setVisible(false);

        getChildren().add(headerWhenVideoPresent);
        // Three edges are pinned at zero and one is left null, so the header keeps its own size
        // along that edge.
        getJavaFxUtilsIV().setAnchors(this, headerWhenVideoPresent,
                CHILDREN_ANCHOR, CHILDREN_ANCHOR, null, CHILDREN_ANCHOR);


        manageExpandedPane = ManageExpandedPane2024.createInstance(defaultStatePane);

        // The management pane starts attached, so the first check sees it as visible.
        addOrRemoveManageExpandedPane(true);

        runnabletoChangeVisibleOfManageExpandedPane = createRunableToChangeVisibleOfUnderTonguePane();
        rxHandler.postDelayed(runnabletoChangeVisibleOfManageExpandedPane, CHANGE_VISIBLE_OF_MANAGE_EXPANDED_PANE_INTERVAL_MS_TO_CHECK);
    }

    /**
     * Returns a Runnable whose only job is to queue a visual-updater event; the actual check runs
     * inside that event.
     */
    protected Runnable createRunableToChangeVisibleOfUnderTonguePane() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                addEventToChangeVisibleForManageExpandedPaneAsSafe();
            }
        };

        return runnable;
    }

    protected void addEventToChangeVisibleForManageExpandedPaneAsSafe() {
        try {

            // Snapshots the volatile timestamp once so both branches compare against one value
            // even if the mouse moves during the check.
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                long lastMouseMovedTimeMsFinal = 0;
                try {

                    lastMouseMovedTimeMsFinal = lastMouseMovedTimeMs;

                    // Chooses the path: with separate video players enabled, visibility is driven
                    // through the window state; otherwise by attaching and detaching the
                    // management pane.
                    boolean spVideoPlayersActive = getSPPlayerProvider().isEnableToInitVideoPlayers();
                    if (spVideoPlayersActive) {
                        changeVisibleForManageExpandedPaneWhenSP(lastMouseMovedTimeMsFinal);
                    } else {
                        changeVisibleForManageExpandedPaneWhenNoSp(lastMouseMovedTimeMsFinal);
                    }

                } catch (Throwable ex) {
                    // Rethrows so RunnableAsSafe receives the failure; the finally block below
                    // still reschedules.
                    throw ex;
                } finally {
                    // reschedule the periodic check in any case
                    rxHandler.removeCallbacks(runnabletoChangeVisibleOfManageExpandedPane);
                    // Removing first ensures at most one pending check, since a mouse move may
                    // already have posted one; the next check is posted only from here or from the
                    // mouse handler.
                    rxHandler.postDelayed(runnabletoChangeVisibleOfManageExpandedPane, CHANGE_VISIBLE_OF_MANAGE_EXPANDED_PANE_INTERVAL_MS_TO_CHECK);
                }
            });

            VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.expandedOverViewPane2024_changehangeVisibleOfManageExpandedPane2024, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);

        } catch (Throwable ex) {
            // Only failures while building or queuing the event land here; errors inside the check
            // are handled by RunnableAsSafe.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Each guard returns without touching state: no initialised video, no active video players, no
     * management pane, or recreating panes not allowed. Example with a 30000 ms threshold: last
     * move at 0 and a check at 28000 gives a diff of 28000, so nothing changes; a check at 35000
     * puts video on top.
     */
    protected void changeVisibleForManageExpandedPaneWhenSP(long lastMouseMovedTimeMsFinal) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean initedVideo = getSPPlayerProvider().isInitedVideo();
        if (!initedVideo) {
            return;
        }

        List<String> activeVideoPlayersIds = getPlayersHolder().getActivePlayerProcessIdsByType(false);
        if (CollectionUtilsFm.isEmpty(activeVideoPlayersIds)) {
            return;
        }

        if (manageExpandedPane == null) {
            return;
        }

        // The Model argument is passed as false; a false result leaves the current state
        // unchanged.
        boolean enableToVisibleChange = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(new Model(false), this);
        if (!enableToVisibleChange) {
            return;
        }

        boolean needToShowVideoPlayerOnTop = false;

        // An open information pane blocks the idle takeover, however long the mouse has been
        // still.
        boolean infoPaneVisible = isInformationPaneVisible();
        if (!infoPaneVisible) {
            boolean enableToCheck = isEnableToCheckForChangeVisibleForManageExpandedPaneWhenSP();
            if (enableToCheck) {
                long currTimeMs = System.currentTimeMillis();
                long diff = currTimeMs - lastMouseMovedTimeMsFinal;
                if (diff >= CHANGE_VISIBLE_OF_MANAGE_EXPANDED_PANE_INTERVAL_MS) {
                    needToShowVideoPlayerOnTop = true;
                }
            }
        }

        // Only the first active player id is tracked; the list is known to be non-empty from the
        // guard above.
        String activePlayerProcessId = activeVideoPlayersIds.get(0);

        if (needToShowVideoPlayerOnTop) {
            lastVideoPlayerProcessId = activePlayerProcessId;
            getIMain().getINoNetClientsDesignProvider().setNoNetClientsWindowState(
                    NoNetClientsWindowState.VIDEO_WINDOWS_ON_TOP,
                    VisualUpdaterEventType.ExpandedOverViewPane2024_changeVisibleForManageExpandedPaneWhenSP_1);
        } else if (!StringUtils.isEmpty(lastVideoPlayerProcessId)) {
            boolean equals = ObjectUtils.nullSafeEquals(activePlayerProcessId, lastVideoPlayerProcessId);
            if (!equals) {
                lastVideoPlayerProcessId = activePlayerProcessId;
                getIMain().getINoNetClientsDesignProvider().setNoNetClientsWindowState(
                        NoNetClientsWindowState.VIDEO_WINDOWS_HIDDEN,
                        VisualUpdaterEventType.ExpandedOverViewPane2024_changeVisibleForManageExpandedPaneWhenSP_2);
            }
        }
    }

    /**
     * True only when all hold: video enabled in the runtime cache, main stage focused, settings
     * pane not showing, and window state not already VIDEO_WINDOWS_ON_TOP; the last condition
     * keeps the on-top request from repeating on each run.
     */
    protected boolean isEnableToCheckForChangeVisibleForManageExpandedPaneWhenSP() throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean enableToCheck = false;

        boolean videoEnabled = RuntimeCache.getInstance().isVideoEnabled();
        if (videoEnabled) {
            boolean mainStageFocused = DesktopProvider.getMainWrapper().getIMainStage().isFocused();
            if (mainStageFocused) {

                boolean settingsPaneShowing = isSettingsPaneShowing();
                if (!settingsPaneShowing) {
                    boolean hasVlcVideoPlayerSPOnTop = false;

                    NoNetClientsWindowState noNetClientsWindowState = getIMain().getINoNetClientsDesignProvider().getNoNetClientsWindowState();
                    if (noNetClientsWindowState == NoNetClientsWindowState.VIDEO_WINDOWS_ON_TOP) {
                        hasVlcVideoPlayerSPOnTop = true;
                    }

                    if (!hasVlcVideoPlayerSPOnTop) {
                        enableToCheck = true;
                    }
                }
            }
        }

        return enableToCheck;
    }

    /**
     * Returns false while the management pane is null, so a missing pane never blocks the check.
     */
    protected boolean isSettingsPaneShowing() throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean settingsPaneShowing = false;

        if (manageExpandedPane != null) {
            settingsPaneShowing = manageExpandedPane.isSettingsPaneShowing();
        }

        return settingsPaneShowing;
    }


    /**
     * The pane is shown by default; it is hidden only when the information pane is closed, the
     * video player pane is visible and the mouse has been idle at least the configured interval.
     */
    protected void changeVisibleForManageExpandedPaneWhenNoSp(long lastMouseMovedTimeMsFinal) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean needToShow = false;

        if (manageExpandedPane != null) {

            boolean enableToVisibleChange = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(new Model(false), this);
            if (enableToVisibleChange) {

                boolean videoPlayerVisible = defaultStatePane.isVideoPlayerPane2023Visible();
                boolean infoPaneVisible = isInformationPaneVisible();

                // needToShow stays false when the pane is null or changes are not allowed, which
                // also selects the faster frame rate below.
                needToShow = true;
                if (!infoPaneVisible && videoPlayerVisible) {
                    needToShow = true;
                    long currTimeMs = System.currentTimeMillis();
                    long diff = currTimeMs - lastMouseMovedTimeMsFinal;
                    if (diff >= CHANGE_VISIBLE_OF_MANAGE_EXPANDED_PANE_INTERVAL_MS) {
                        needToShow = false;
                    }
                }

                showOrHideManageExpandedPane(needToShow);
            }
        }

        // 1000000000 / 30 = 33333333 ns, about 30 frames per second, while the management pane is
        // hidden; with the pane shown 75000000 ns gives about 13 frames per second.
        long updIntervalForVlcVideoPlayer = 1000000000L / 30L; //nanoseconds; 30 times per sec
        if (needToShow) {
            updIntervalForVlcVideoPlayer = 75000000L; //nanoseconds; 75ms between frames
        }
        defaultStatePane.setActualFrameIntervalForVlcVideoPlayer(updIntervalForVlcVideoPlayer);

    }

    /**
     * Current visibility is inferred from whether the management pane is attached to a window, not
     * from a flag; nothing happens when it already matches the request.
     */
    public void showOrHideManageExpandedPane(boolean needToShow) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            Window parentWindow = getJavaFxUtilsIV().getWindowByComponent(manageExpandedPane);

            boolean oldVisibleVal = false;
            if (parentWindow != null) {
                oldVisibleVal = true;
            }

            if (oldVisibleVal != needToShow) {
                addOrRemoveManageExpandedPane(needToShow);

                // The header is shown exactly when the management pane is hidden, and the reverse.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> headerWhenVideoPresent.setVisible(!needToShow));
            }
        }
    }

    /**
     * Adding is skipped if the pane is already a child, avoiding a duplicate-child error; removal
     * is unconditional.
     */
    protected void addOrRemoveManageExpandedPane(boolean needToAdd) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            if (needToAdd) {
                boolean contains = getChildren().contains(manageExpandedPane);
                if (!contains) {

                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        getChildren().add(manageExpandedPane);
                        // All four anchors at zero make the management pane fill this pane and
                        // cover the header.
                        getJavaFxUtilsIV().setAnchors(this, manageExpandedPane,
                                0D, 0D, 0D, 0D);
                    });
                }
            } else {
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getChildren().remove(manageExpandedPane));
            }
        }
    }

    //***************************************************************************************
    //******** public API ***********************************************************************
    //***************************************************************************************

    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.startResize();
        }
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (headerWhenVideoPresent != null) {
            headerWhenVideoPresent.repaintMe();
        }
        if (manageExpandedPane != null) {
            manageExpandedPane.repaintMe();
        }
    }

    /**
     * Has no thread check, so the periodic check can call it; returns false while the management
     * pane is null.
     */
    public boolean isInformationPaneVisible() {

        boolean result = false;

        if (manageExpandedPane != null) {
            result = manageExpandedPane.isInformationPaneVisible();
        }

        return result;

    }

    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updatePlayerPosition(position, duration);
        }

    }


    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updatePlayerInfo(playerInfo);
        }

    }

    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateStyleForInformationCircleButton(circleButtonType);
        }

    }

    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updatePlaceId(placeTitle);
        }

    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateStatuses(statuses);
        }

    }

    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateAlerts(alerts);
        }

    }

    public void updateSoundOptionsAtForms() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateSoundOptionsAtForms();
        }

    }

    public void updateSoundOptionsInLeftPaneOnly() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateSoundOptionsInLeftPaneOnly();
        }

    }


    /**
     * This and the following update methods are plain forwards to the management pane and run on
     * the caller's non-visual thread.
     */
    public void updateTotalMainQueueInFormsInBackThread(List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateTotalMainQueueInFormsInBackThread(tracksToShow);
        }

    }

    public void updatePlaylistsInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updatePlaylistsInBackThread();
        }

    }

    public void updateAnnouncesInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateAnnouncesInBackThread();
        }

    }

    public void updateTracksHistoryInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateTracksHistoryInBackThread();
        }

    }

    public void showOrHideProgressInfo(ProgressEventParam progressEventParam, boolean showProgress) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.showOrHideProgressInfo(progressEventParam, showProgress);
        }

    }

    public void showOrHideVolumeOptionsPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.showOrHideVolumeOptionsPane();
        }

    }

    /**
     * Both children get the address and point name so the header shows current values whenever it
     * becomes visible.
     */
    public void updateAddressAndPointName(String address, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (headerWhenVideoPresent != null) {
            headerWhenVideoPresent.updateAddressAndPointName(address, pointName);
        }

        if (manageExpandedPane != null) {
            manageExpandedPane.updateAddressAndPointName(address, pointName);
        }

    }

    public void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.navigateFromSourceToTargetPane(paneCaller, paneTarget);
        }

    }

    public void updateFormsWhenServicesWasChanged() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageExpandedPane != null) {
            manageExpandedPane.updateFormsWhenServicesWasChanged();
        }

    }


    //***************************************************************************************
    //******** Settings section ***************************************************************
    //***************************************************************************************

    protected void createSettingsForMe() {
        // Runs during init before the check Runnable is assigned.
        getJavaFxUtilsIV().applyFastSpeed(this);

        // Each move records the time and moves the pending check to 150 ms out; continuous
        // movement keeps pushing it back, so the check runs shortly after the mouse stops.
        addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                lastMouseMovedTimeMs = System.currentTimeMillis();

                rxHandler.removeCallbacks(runnabletoChangeVisibleOfManageExpandedPane);
                rxHandler.postDelayed(runnabletoChangeVisibleOfManageExpandedPane, 150L);

            }
        });

    }


    //***************************************************************************************
    //******** Get Methods & Set Methods ****************************************************
    //***************************************************************************************

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /**
     * Static helper access to the shared JavaFX utility singleton used for anchors, window lookup
     * and main-thread publishing.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected SPPlayerProvider getSPPlayerProvider() {
        return SPPlayerProvider.getInstance();
    }

    /**
     * The main desktop wrapper; its design provider holds the client window state read and set by
     * the video checks.
     */
    protected static IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected static PlayersHolder getPlayersHolder() {
        return PlayersHolder.getInstance();
    }

}
