package com.fm.desktop.common.core.interfaces;

import com.fm.core.MainViewPlayerInfo;

/**
 * The small window with limited functions (the widget) shown instead of the main window.
 */
public interface ILimitedFuncStage extends IStage {

    /**
     * Off the visual thread.
     */
    void updatePlayerInfo(MainViewPlayerInfo info) throws Throwable;

    /**
     * Off the visual thread.
     */
    void updatePlayerPosition(long currPlayerPositionSec, long durationSec) throws Throwable;

    /**
     * Off the visual thread. true iconifies the window (hides it to the dock panel), false restores it.
     */
    void showHideStageInDockPanel(boolean hideToDockPanel) throws Throwable;
}
