/*
 * Starts the JavaFX toolkit, then creates and registers the main wrapper with its main stage, and
 * shows that stage. The main thread does all of this, which meets the rule that start runs off the
 * FX thread.
 */
package com.fm.desktop.nonet.clients;

import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.controllers.stages.MainStage;

import javafx.application.Platform;

/**
 * The program's start. JavaFX comes from the classpath, so this class starts the toolkit itself
 * instead of extending Application.
 */
public class Launcher {

    public static void main(String[] args) throws Throwable {
        // Platform.startup starts the FX toolkit; a second call in the same process throws
        // IllegalStateException.
        Platform.startup(() -> {
        });
        start().showMainStage();
    }

    /**
     * Must be called off the visual thread with the JavaFX toolkit started. Creates the main
     * wrapper, hands it to DesktopProvider, and builds the main stage on the licence screen.
     */
    public static MainWrapper start() throws Throwable {
        final MainWrapper mainWrapper = new MainWrapper(false);
        // Registered before MainStage.createInstance runs, so anything built there can already
        // reach the wrapper through DesktopProvider.
        DesktopProvider.setMainWrapper(mainWrapper);
        mainWrapper.setMainStage(MainStage.createInstance());
        return mainWrapper;
    }
}
