/*
 * Builds the collapsed main-screen view as one column filling the pane: the header, a growing
 * middle area holding the hidden music panel, and the bottom manage strip. createInstance runs the
 * constructor, which runs init, which builds the column. The shared DefaultStatePane2024 is stored
 * before the manage strip is built because the strip receives it. After construction the update
 * methods only pass data on, each skipping a child that was never built, and the header's opacity
 * depends on both the video state and the strip's collapse state.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * "Collapse to bottom pane" view of the main screen, the twin of ExpandedOverViewPane2024. From
 * top to bottom: the header (logo, version, point name and address), a free middle area where
 * the video behind stays visible and where the big music panel (GusliFMCenterPane2024) is shown
 * centred, and the bottom strip with the track panes and buttons (ManageCollapsedPane2024).
 * Updates are forwarded to the children; all public methods but showGusliFMCenterPaneAsSafe must
 * be called off the visual thread.
 */
public class CollapsedOverViewPane2024 extends AnchorPane {
    /**
     * Log tag for the errors caught in showGusliFMCenterPaneAsSafe.
     */
    private static final String TAG = CollapsedOverViewPane2024.class.getName();

    /**
     * The same zero is used for all four anchors of the column.
     */
    private static final double VBOX_CONT_ANCHOR = 0.0;

    //******** Child nodes **********************************************************************
    private VBox vBoxCont;
    /**
     * Receives repaints, the address and point name, and opacity changes.
     */
    private HeaderForCollapsedOverViewPane2024 header;
    private StackPane stackPaneForCenterPane;
    private GusliFMCenterPane2024 gusliFMCenterPane;
    /**
     * Receives every player, track, status and alert update.
     */
    private ManageCollapsedPane2024 manageCollapsedPane;

    //******** Other Main Components ***********************************************************
    protected DefaultStatePane2024 defaultStatePane;


    //***************************************************************************************
    //******** Constuctor ********************************************************************
    //***************************************************************************************

    /**
     * Must be called off the visual thread. Own stylesheets are cleared and the shared sheet is
     * registered through StyleController, like the other panes.
     */
    public static CollapsedOverViewPane2024 createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // Throws when run on the FX thread, before anything is built.
        ThreadType.checkNoVisualThread();

        CollapsedOverViewPane2024 collapsedOverViewPane = new CollapsedOverViewPane2024(defaultStatePane);
        // Cleared so the styling comes only from the shared sheet registered next and the style
        // class added below.
        collapsedOverViewPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/collapsedOverViewPane2024.css");
        collapsedOverViewPane.getStyleClass().add("root-pane-covp2024");

        return collapsedOverViewPane;
    }

    private CollapsedOverViewPane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }


    //***************************************************************************************
    //******** Initialization ***************************************************************
    //***************************************************************************************

    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Stored first, because the manage pane and its under-tongue pane keep the same reference.
        this.defaultStatePane = defaultStatePane;

        // Settings are applied to this pane before its children exist.
        createSettingsForMe();

        // The column is built off the FX thread and attached while this pane is not yet in a
        // scene.
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        // Zero anchors on all four sides make the column fill this pane.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-covp2024");

        // Added first, so it is the column's top row.
        header = HeaderForCollapsedOverViewPane2024.createInstance();
        vBox.getChildren().add(header);

        stackPaneForCenterPane = createStackPaneForCenterPaneFtChilds();
        vBox.getChildren().add(stackPaneForCenterPane);
        // The middle area takes all spare height, which pushes the manage pane to the bottom edge.
        VBox.setVgrow(stackPaneForCenterPane, Priority.ALWAYS);

        // Added last; because the middle area grows, this strip ends up at the bottom edge.
        manageCollapsedPane = ManageCollapsedPane2024.createInstance(defaultStatePane);
        vBox.getChildren().add(manageCollapsedPane);

        return vBox;
    }

    /**
     * The big music panel sits centred in the middle area. It starts hidden: it is shown by
     * showGusliFMCenterPaneAsSafe and hides itself with its own close button.
     */
    protected StackPane createStackPaneForCenterPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        StackPane stackPane = getJavaFxUtilsIV().overrideStyle(new StackPane(), "stack-pane-for-center-pane-covp2024");

        // The music panel is the stack's only child, and the stack centres it.
        gusliFMCenterPane = GusliFMCenterPane2024.createInstance();
        // Hidden from the start, so the video behind shows through the empty middle area.
        gusliFMCenterPane.setVisible(false);
        stackPane.getChildren().add(gusliFMCenterPane);

        return stackPane;
    }


    //***************************************************************************************
    //******** public API ***********************************************************************
    //***************************************************************************************

    public void repaintMe() throws Throwable {
        // Only the header and the strip are repainted; the music panel is not touched.
        ThreadType.checkNoVisualThread();

        // These null checks cover calls made before init has built the children.
        if (header != null) {
            header.repaintMe();
        }

        if (manageCollapsedPane != null) {
            manageCollapsedPane.repaintMe();
        }
    }

    /**
     * Nothing in this pane prepares for a resize: the header and the bottom strip follow the new
     * size on their next repaint.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Position and duration go only to the bottom strip, which shows playback; the header shows
     * none.
     */
    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updatePlayerPosition(position, duration);
        }
    }

    /**
     * Player info also goes to the strip alone.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updatePlayerInfo(playerInfo);
        }
    }

    /**
     * The header fades out only while the video is visible and the bottom strip is collapsed.
     */
    public void updateOpacityForCollapsedOverViewHeader() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (header != null) {
            // Both flags default to false when their source is missing, so the header treats that
            // as no video or an open strip.
            boolean videoPlayerVisible = false;
            if (defaultStatePane != null) {
                videoPlayerVisible = defaultStatePane.isVideoPlayerPane2023Visible();
            }

            boolean collapsedUnderTonguePane = false;
            if (manageCollapsedPane != null) {
                collapsedUnderTonguePane = manageCollapsedPane.isCollapsedUnderTonguePane();
            }

            // Example: video visible and strip collapsed passes (true, true) and the header fades;
            // video visible with the strip open passes (true, false) and the header stays opaque.
            header.updateOpacityForSomeComponents(videoPlayerVisible, collapsedUnderTonguePane);
        }
    }

    /**
     * Called from the FX thread (button clicks) and from background threads, so it never throws:
     * the change is applied on the FX thread, inline when already there.
     */
    public void showGusliFMCenterPaneAsSafe() {
        try {
            if (gusliFMCenterPane != null) {
                // The visibility change goes through the FX thread because the panel may already
                // be in a live scene.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    gusliFMCenterPane.setVisible(true);
                });
            }
        } catch (Throwable ex) {
            // Every failure, the FX hand-off included, ends here, so click handlers never receive
            // an exception.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * The header is the only child that shows the address and point name.
     */
    public void updateAddressAndPointName(String address, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (header != null) {
            header.updateAddressAndPointName(address, pointName);
        }
    }

    /**
     * The next track is shown only by the strip.
     */
    public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updateNextTrack(nextTrack);
        }
    }

    /**
     * The information circle button lives in the strip.
     */
    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updateStyleForInformationCircleButton(circleButtonType);
        }
    }

    /**
     * The place title goes to the strip.
     */
    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updatePlaceId(placeTitle);
        }
    }

    /**
     * Statuses are shown by the strip only.
     */
    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updateStatuses(statuses);
        }
    }

    /**
     * Alerts are shown by the strip only.
     */
    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (manageCollapsedPane != null) {
            manageCollapsedPane.updateAlerts(alerts);
        }
    }


    //***************************************************************************************
    //******** Settings section ***************************************************************
    //***************************************************************************************

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    //***************************************************************************************
    //******** Get Methods & Set Methods ****************************************************
    //***************************************************************************************

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        // Shared helper used here for styles, anchors and hand-offs to the FX thread.
        return JavaFxUtilsIVWrapper.getInstance();
    }

    /**
     * Looked up on every call, so a logger that Provider supplies later is picked up.
     */
    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
