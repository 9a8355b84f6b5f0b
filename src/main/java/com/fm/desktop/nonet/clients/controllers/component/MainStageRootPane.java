/*
 * Holds the main window's content: the licence-entry pane first, then the main-screen pane once
 * showDefaultStatePane runs, with popup nodes stacked above either. Construction and the swap must
 * run off the JavaFX thread, and every change to the child list is pushed to the FX thread with
 * waiting, so the tree is updated by the time a method returns. The two pane fields are volatile
 * and are read by the forwarding methods from any thread. Each forwarder does nothing while the
 * main screen is not yet shown, and updateAlertTextLabel does nothing once it is.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.ProgressEventParam;
import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

/**
 * Root of the main stage, the twin of LimitedFuncStageRootPane. It holds the licence screen
 * (EnterKeyPane2024) until the presenter reports a valid licence, then the main screen
 * (DefaultStatePane2024). Popups are added above either and placed by their own layout values.
 */
public class MainStageRootPane extends AnchorPane implements IMainStageRootPane {
    private static final String TAG = MainStageRootPane.class.getName();

    /**
     * An anchor of 0 on all four sides stretches the content pane to fill the whole root pane as
     * the window resizes.
     */
    private static final double CONTENT_ANCHOR = 0.0;

    /**
     * Written on a background thread in init and showDefaultStatePane and read from any thread,
     * hence volatile; it is set to null once the main screen replaces it.
     */
    private volatile EnterKeyPane2024 enterKeyPane;

    /**
     * Null until showDefaultStatePane sets it; every forwarding method below tests it, so calls
     * made before then are dropped, not queued.
     */
    private volatile DefaultStatePane2024 defaultStatePane;

    /**
     * Must be called off the visual thread. The licence screen is built and attached here, with
     * the stored licence key put into its key field.
     */
    public static MainStageRootPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The constructor runs init, so the licence pane is already attached when the style setup
        // below runs.
        final MainStageRootPane rootPane = new MainStageRootPane();
        // The pane's own stylesheet list is emptied; its look comes from the file registered with
        // StyleController and from the style class added below.
        rootPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/mainStageRootPane.css");
        rootPane.getStyleClass().add("root-pane-msrp");
        return rootPane;
    }

    private MainStageRootPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        enterKeyPane = EnterKeyPane2024.createInstance();
        // Filled before the pane is attached, so the pane appears with the key already in its
        // field.
        enterKeyPane.setCurrLicenseKey();
        showContentPane(enterKeyPane);
    }

    /**
     * The content pane always stays below the popups, so it goes in at index 0.
     */
    protected void showContentPane(Node contentPane) {
        // The waiting variant returns only after the node is in the tree; showDefaultStatePane
        // relies on this before it fills the main screen's inner panes.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Popups are appended at the end of the list, so anything at index 0 is drawn beneath
            // all of them.
            getChildren().add(0, contentPane);
            getJavaFxUtilsIV().setAnchors(this, contentPane, CONTENT_ANCHOR, CONTENT_ANCHOR, CONTENT_ANCHOR, CONTENT_ANCHOR);
        });
    }

    public DefaultStatePane2024 getDefaultStatePane() {
        return defaultStatePane;
    }

    //- licence screen -

    @Override
    public void updateAlertTextLabel(String text) {
        // A local copy of the volatile field, so a swap between the null test and the call cannot
        // make the call reach null.
        final EnterKeyPane2024 pane = enterKeyPane;
        if (pane != null) {
            pane.updateAlertTextLabel(text);
        }
    }

    /**
     * Called by the presenter once the server has accepted the licence: the licence screen is
     * replaced by the main screen.
     */
    @Override
    public void showDefaultStatePane() throws Throwable {
        ThreadType.checkNoVisualThread();
        // A call made after the main screen has been set returns at once, without building a
        // second one.
        if (defaultStatePane != null) {
            return;
        }
        // Built before the licence pane is removed, so if creation throws, the licence screen
        // stays where it was.
        final DefaultStatePane2024 newDefaultStatePane = DefaultStatePane2024.createInstance();
        // Captured for the FX-thread lambda, because the field is cleared right after.
        final EnterKeyPane2024 oldEnterKeyPane = enterKeyPane;
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            getChildren().remove(oldEnterKeyPane);
        });
        // From here on updateAlertTextLabel finds null and no longer reaches the removed pane.
        enterKeyPane = null;
        defaultStatePane = newDefaultStatePane;
        showContentPane(newDefaultStatePane);
        // Runs after showContentPane has returned, so the main screen is already a child of this
        // pane when its inner panes are added.
        newDefaultStatePane.addAllInnerPanesToVisualTreeeFtRepaint();
        // A change of the stage's size reaches the main screen; it re-lays out off the FX thread,
        // once the first repaints above are done (two repaints at once break the layout).
        newDefaultStatePane.layoutBoundsProperty().addListener((observable, oldBounds, newBounds) -> Provider.getAppWrapper().getVisualUpdaterProvider().addEvent(
                new VisualUpdaterEvent(VisualUpdaterEventType.defaultStatePane_repaintMe, new RunnableAsSafe(getAppLogger(), () -> {
                    // The resize step runs before the repaint, both inside one queued event of the
                    // visual updater.
                    newDefaultStatePane.startResize();
                    newDefaultStatePane.repaintMe();
                }))));
    }

    //- popups -

    @Override
    public void showDialogPanel(Node node) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Removing first moves a popup that is already shown to the top instead of adding the
            // same node twice, which a JavaFX child list does not allow.
            getChildren().remove(node);
            getChildren().add(node);
        });
    }

    @Override
    public void removeAnyChild(Node node) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            getChildren().remove(node);
        });
    }

    @Override
    public void removeAnyChildByClass(Class childClass) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Only children whose class is exactly childClass are removed; instances of its
            // subclasses stay, and if nothing matches the list is unchanged.
            getChildren().removeIf(child -> child.getClass() == childClass);
        });
    }

    //- main screen: forwarded to DefaultStatePane2024 once it is shown -

    @Override
    public void openManageExpandedPane(VisualUpdaterEventType eventTypeForSpVideoPlayer) {
        // This is the only forwarder that catches: its errors are logged here, while the others
        // pass their Throwable on to the caller.
        try {
            if (defaultStatePane != null) {
                defaultStatePane.openManageExpandedPane(eventTypeForSpVideoPlayer);
            }
        } catch (Throwable ex) {
            // The message is empty; the logged exception carries the detail.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    @Override
    public void openCollapsedOverViewPane() {
        if (defaultStatePane != null) {
            defaultStatePane.openCollapsedOverViewPane();
        }
    }

    @Override
    public void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable {
        // Like the other forwarders, a call made while the licence screen is shown is lost, not
        // replayed later.
        if (defaultStatePane != null) {
            defaultStatePane.navigateFromSourceToTargetPane(paneCaller, paneTarget);
        }
    }

    @Override
    public void setEnableUpdateDisplayOfMainStageState(boolean enableToUpdDisplay) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.setEnableUpdateDisplayOfMainStageState(enableToUpdDisplay);
        }
    }

    @Override
    public void updatePlaceId(String placeTitle) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updatePlaceId(placeTitle);
        }
    }

    @Override
    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateStatuses(statuses);
        }
    }

    @Override
    public void updateAlerts(List<Alert> alerts) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateAlerts(alerts);
        }
    }

    @Override
    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateStyleForInformationCircleButton(circleButtonType);
        }
    }

    @Override
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updatePlayerInfo(playerInfo);
        }
    }

    @Override
    public void updatePlayerPosition(long position, long duration) throws Throwable {
        // Both values are passed on unchanged; this class does no range check on them.
        if (defaultStatePane != null) {
            defaultStatePane.updatePlayerPosition(position, duration);
        }
    }

    @Override
    public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateNextTrack(nextTrack);
        }
    }

    @Override
    public void updateAddressAndPointName(String address, String pointName) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateAddressAndPointName(address, pointName);
        }
    }

    @Override
    public void showOrHideProgressInfo(ProgressEventParam progressEventParam, boolean showProgress) throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.showOrHideProgressInfo(progressEventParam, showProgress);
        }
    }

    @Override
    public void updateTotalMainQueueInFormsInBackThread() throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateTotalMainQueueInFormsInBackThread();
        }
    }

    @Override
    public void updatePlaylistsInBackThread() throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updatePlaylistsInBackThread();
        }
    }

    @Override
    public void updateAnnouncesInBackThread() throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateAnnouncesInBackThread();
        }
    }

    @Override
    public void updateTracksHistoryInBackThread() throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateTracksHistoryInBackThread();
        }
    }

    @Override
    public void updateSoundOptionsAtForms() throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateSoundOptionsAtForms();
        }
    }

    /**
     * The services of the loaded configuration changed: the forms follow them, and the video
     * layer is shown while the video service is on (hidden while it is off).
     */
    @Override
    public void updateFormsWhenServicesWasChanged() throws Throwable {
        if (defaultStatePane != null) {
            defaultStatePane.updateFormsWhenServicesWasChanged();
            // The forms are updated first; the video flag is then read from RuntimeCache at that
            // moment, so both steps follow the same configuration change.
            defaultStatePane.showOrHideVideoPlayer(RuntimeCache.getInstance().isVideoEnabled());
        }
    }

    //- util area -

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        // Every thread hop in this class goes through this one shared helper.
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected IAppLogger getAppLogger() {
        // Errors from the listener task and from openManageExpandedPane go through this logger.
        return Provider.getAppLogger();
    }
}
