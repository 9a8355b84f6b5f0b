/*
 * Entry point from the design code to the host: its main stage and root pane, both possibly
 * absent, a dev-mode flag, and the provider that switches between the client's windows.
 */
package com.fm.desktop.common.core.interfaces;

/**
 * The host application as the design code reaches it through DesktopProvider.getMainWrapper().
 */
public interface IMain {

    /**
     * May be null while the main window does not exist.
     */
    IMainStage getIMainStage();

    /**
     * May be null while the main window does not exist.
     */
    IMainStageRootPane getIMainStageRootPane();

    /**
     * false in a normal start.
     */
    boolean isDevMode();

    INoNetClientsDesignProvider getINoNetClientsDesignProvider();
}
