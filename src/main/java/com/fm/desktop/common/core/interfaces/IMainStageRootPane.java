/*
 * Contract of the main window's root pane, grouped into node geometry, popup management, the
 * licence screen and the main screen. The geometry and popup methods match IPaneToShowPopup one
 * for one, which lets PaneToShowPopupOfMainWnd forward to them unchanged. The main-screen methods
 * take the player, status, alert and queue model types and declare Throwable, so the caller
 * handles their failures.
 */
package com.fm.desktop.common.core.interfaces;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.ProgressEventParam;
import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Node;

/**
 * The root pane of the main window (a javafx pane at run time). It shows the licence screen or the
 * main screen and holds the popups above them. The update methods run off the visual thread.
 */
public interface IMainStageRootPane {

    //- node -

    Bounds getLayoutBounds();

    /**
     * Converts bounds given in screen coordinates into the pane's own coordinates.
     */
    Bounds screenToLocal(Bounds screenBounds);

    //- popups -

    /**
     * Puts the node on top of everything else of the pane.
     */
    void showDialogPanel(Node dialogPane);

    void removeAnyChild(Node nodeToDel);

    /**
     * Removes every child whose class is exactly the given one.
     */
    void removeAnyChildByClass(Class<?> clazz);

    //- licence screen -

    /**
     * The alert text of the licence screen.
     */
    void updateAlertTextLabel(String text);

    /**
     * Replaces the licence screen by the main screen.
     */
    void showDefaultStatePane() throws Throwable;

    //- main screen -

    void openManageExpandedPane(VisualUpdaterEventType eventTypeForSpVideoPlayer);

    void openCollapsedOverViewPane();

    /**
     * paneCaller is the pane that navigation starts from and paneTarget the one it goes to, both
     * NavigationPaneType values.
     */
    void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable;

    /**
     * Takes a flag that turns updates of the main stage's displayed state on or off.
     */
    void setEnableUpdateDisplayOfMainStageState(boolean enableToUpdDisplay) throws Throwable;

    void updatePlaceId(String placeTitle) throws Throwable;

    void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable;

    void updateAlerts(List<Alert> alerts) throws Throwable;

    void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable;

    void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable;

    void updatePlayerPosition(long position, long duration) throws Throwable;

    void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable;

    void updateAddressAndPointName(String address, String pointName) throws Throwable;

    void showOrHideProgressInfo(ProgressEventParam progressEventParam, boolean showProgress) throws Throwable;

    void updateTotalMainQueueInFormsInBackThread() throws Throwable;

    void updatePlaylistsInBackThread() throws Throwable;

    void updateAnnouncesInBackThread() throws Throwable;

    void updateTracksHistoryInBackThread() throws Throwable;

    void updateSoundOptionsAtForms() throws Throwable;

    void updateFormsWhenServicesWasChanged() throws Throwable;
}
