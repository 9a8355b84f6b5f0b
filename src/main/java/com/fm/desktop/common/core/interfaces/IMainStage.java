/*
 * Adds focus and root-pane access to IStage for the main window; WindowForJfxMoveAbilityHelper
 * moves it only when the returned object is a Window.
 */
package com.fm.desktop.common.core.interfaces;

/**
 * The main window of the application (a javafx.stage.Stage subclass at run time).
 */
public interface IMainStage extends IStage {

    boolean isFocused();

    /**
     * The root pane of the main window's scene.
     */
    IMainStageRootPane getMainStageRootPane();
}
