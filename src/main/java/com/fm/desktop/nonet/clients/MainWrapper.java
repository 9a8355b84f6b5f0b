/*
 * Holds what the rest of the client reaches through DesktopProvider: the main stage, set once
 * after construction, its root pane, the dev-mode flag and a design provider created with the
 * wrapper. showMainStage needs setMainStage to have run first, which Launcher.start guarantees.
 */
package com.fm.desktop.nonet.clients;

import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStage;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.INoNetClientsDesignProvider;
import com.fm.desktop.nonet.clients.controllers.stages.MainStage;
import com.fm.desktop.nonet.clients.providers.NoNetClientsDesignProvider;

/**
 * The program's main wrapper, handed to DesktopProvider at the start: the main stage, its root
 * pane and the design provider of this client.
 */
public class MainWrapper implements IMain {

    /**
     * Created with the wrapper, so getINoNetClientsDesignProvider never returns null.
     */
    private final NoNetClientsDesignProvider designProvider = new NoNetClientsDesignProvider();

    private final boolean devMode;

    /**
     * Volatile because it is set on the start thread and read on the FX thread inside
     * showMainStage.
     */
    private volatile MainStage mainStage;

    public MainWrapper(boolean devMode) {
        this.devMode = devMode;
    }

    public void setMainStage(MainStage mainStage) {
        this.mainStage = mainStage;
    }

    /**
     * Must be called off the visual thread; returns once the stage is shown.
     */
    public void showMainStage() {
        JavaFxUtilsIVWrapper.getInstance().publishInMainThreadAsSafeWithWaiting(() -> {
            mainStage.show();
            mainStage.toFront();
        });
    }

    @Override
    public IMainStage getIMainStage() {
        return mainStage;
    }

    /**
     * Null until the main stage is created.
     */
    @Override
    public IMainStageRootPane getIMainStageRootPane() {
        // Read once into a local, so the null check and the call use the same stage.
        final MainStage stage = mainStage;
        return stage == null ? null : stage.getMainStageRootPane();
    }

    @Override
    public boolean isDevMode() {
        return devMode;
    }

    @Override
    public INoNetClientsDesignProvider getINoNetClientsDesignProvider() {
        return designProvider;
    }
}
