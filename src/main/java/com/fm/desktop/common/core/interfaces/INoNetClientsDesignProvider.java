/*
 * A single provider that moves the client between its main window, the limited func stage, the
 * tray and the dock panel, and forwards status, alert and player updates to them. Its
 * limited-stage methods mirror ILimitedFuncStage, and several main-window methods have the same
 * signatures as those of IMainStageRootPane. The video window state is set and read through the
 * pair of methods at the end.
 */
package com.fm.desktop.common.core.interfaces;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.enums.NoNetClientsWindowState;

import java.util.List;

/**
 * Switches between the windows and panes of the client (main window, limited func stage, tray,
 * dock panel) and forwards updates to them.
 */
public interface INoNetClientsDesignProvider {

    //- limited func stage -

    void createAndShowLimitedFuncStage() throws Throwable;

    void openManageExpandedPaneFromLimitedStage() throws Throwable;

    void openManageCollapsedPaneFromLimitedStage() throws Throwable;

    void hideToTrayFromLimitedStage() throws Throwable;

    /**
     * true hides the limited func stage to the dock panel and false restores it, as in
     * ILimitedFuncStage.showHideStageInDockPanel.
     */
    void showHideLimitedFuncStageInDockPanel(boolean hideToDockPanel) throws Throwable;

    void updatePlayerPositionForLimitedFuncStage(long position, long duration) throws Throwable;

    void updatePlayerInfoForLimitedFuncStage(MainViewPlayerInfo playerInfo) throws Throwable;

    //- main window -

    void openManageExpandedPane(VisualUpdaterEventType eventTypeForSpVideoPlayer);

    void openCollapsedOverViewPane();

    void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable;

    void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable;

    void updatePlaceId(String placeTitle) throws Throwable;

    void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable;

    void updateAlerts(List<Alert> alerts) throws Throwable;

    /**
     * Shows the main window over the whole screen of the given stage (or its own screen when null).
     */
    void showStageInBackThread(IStage limitedFuncsStage) throws Throwable;

    void hideStageInBackThread() throws Throwable;

    /**
     * Brings the client back when its tray icon is used.
     */
    void showStageFromTrayInBackThread() throws Throwable;

    NoNetClientsWindowState getNoNetClientsWindowState();

    /**
     * Also takes eventTypeForSpVideoPlayer, the parameter that openManageExpandedPane takes as
     * well.
     */
    void setNoNetClientsWindowState(NoNetClientsWindowState noNetClientsWindowState,
                                    VisualUpdaterEventType eventTypeForSpVideoPlayer) throws Throwable;
}
