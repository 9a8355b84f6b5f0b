/*
 * Coordinates two windows of the no-network client: a small limited-function stage placed in the
 * bottom right corner of a screen, and the main stage with its root pane. The limited stage lives
 * in limitedFuncStageModel, and each method that creates it, closes it or switches away from it
 * holds that model's monitor, so these steps never interleave. Many methods first call
 * ThreadType.checkNoVisualThread and then post visual work through
 * JavaFxUtilsIVWrapper.publishInMainThreadAsSafeWithWaiting. A switch away from the limited stage
 * shows the main stage on that stage's screen, opens the wanted pane, shows the preloader and only
 * then closes the limited stage. Status, alert, place and navigation updates go to the main stage
 * root pane and are skipped when it is null.
 */
package com.fm.desktop.nonet.clients.providers;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.enums.NoNetClientsWindowState;
import com.fm.desktop.common.core.interfaces.ILimitedFuncStage;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.INoNetClientsDesignProvider;
import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.TrayHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.desktop.common.tools.PlatformProvider;
import com.fm.desktop.nonet.clients.controllers.stages.LimitedFuncStage;
import com.fm.lib.app.AppManager;
import com.fm.lib.app.MainViewPresenter;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.utils.ObjectUtils;

import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class NoNetClientsDesignProvider implements INoNetClientsDesignProvider {
    /**
     * Short skin folder name returned by getShortSkinFolder for CSS lookup.
     */
    public static final String SKIN_FOLDER = "win_no_net_cli";

    /**
     * Holds the single limited-function stage, or null when none is open. It is also the lock for
     * creating, switching from and closing that stage. Java monitors are reentrant, so
     * closeLimitedFuncStage can run inside another method's synchronized block on the same model.
     */
    protected Model<LimitedFuncStage> limitedFuncStageModel = new Model<>(null);
    /**
     * Starts as VIDEO_WINDOWS_HIDDEN and changes only through setNoNetClientsWindowState; it is
     * read and written without the model lock.
     */
    protected NoNetClientsWindowState noNetClientsWindowState = NoNetClientsWindowState.VIDEO_WINDOWS_HIDDEN;


    protected TrayHelper getTrayHelper() {
        return TrayHelper.getInstance();
    }

    /**
     * Reads the stage under the lock, so a caller blocks while creation or closing is in progress
     * and then sees the finished result; returns null when no stage is open.
     */
    public ILimitedFuncStage getLimitedFuncStage() {
        LimitedFuncStage result = null;
        synchronized (limitedFuncStageModel) {
            result = limitedFuncStageModel.getObject();
        }
        return result;
    }

    @Override
    public void createAndShowLimitedFuncStage()  throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (limitedFuncStageModel) {
            // Only one limited stage may exist, so a stored stage is rejected before a new one is
            // created.
            ObjectUtils.requireNull(limitedFuncStageModel.getObject());

            //create "Limited func stage"

            final LimitedFuncStage limitedFuncStage = LimitedFuncStage.createInstance();
            // Stored before it is shown. The whole method holds the lock, so other threads calling
            // getLimitedFuncStage wait until the stage is fully set up.
            limitedFuncStageModel.setObject(limitedFuncStage);

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                // Without this, closing or hiding the last visible window would end the JavaFX
                // platform, and the app runs with only this small stage or with no window at all.
                Platform.setImplicitExit(false);
            });

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                // place the stage in the bottom right corner of the main stage's screen
                Rectangle2D bounds = getJavaFxUtilsIV().getWindowScreen((Stage)getIMain().getIMainStage()).getVisualBounds();
                // The stage is offset 20 px from the right and bottom edges. For example, with
                // visual bounds ending at 1920 x 1040 and a 300 x 200 stage, x = 1920 - 300 - 20 =
                // 1600 and y = 1040 - 200 - 20 = 820.
                double lengthBySides = 20d;
                double x = bounds.getMaxX() - limitedFuncStage.getWidth() - lengthBySides;
                double y = bounds.getMaxY() - limitedFuncStage.getHeight() - lengthBySides;

                limitedFuncStage.setX(x);
                limitedFuncStage.setY(y);

                limitedFuncStage.show();

                // Raised after show so the new stage is not left behind other windows.
                limitedFuncStage.toFront();

            }); // end publishInMainThreadAsSafeWithWaiting


            // Allows up to 10 seconds for the stage to be reported as showing before it is filled
            // with player data.
            final int MAX_WAITING_TIME_TO_SHOW_LIMITED_FUNCS_STAGE_MS = 10000;
            getJavaFxUtilsIV().waitUntilStageWillShowing(limitedFuncStage, MAX_WAITING_TIME_TO_SHOW_LIMITED_FUNCS_STAGE_MS);

            MainViewPresenter presenter = getPresenter();
            // Without a presenter the preloader stays and the playing-info pane is never shown.
            if (presenter != null) {
                boolean devMode = getIMain().isDevMode();
                // In dev mode player info is not fetched, but the preloader is still removed and
                // the info pane shown.
                if (!devMode) {
                    MainViewPlayerInfo playerInfo = presenter.updateViewPlayer();
                    limitedFuncStage.updatePlayerInfo(playerInfo);
                }

                limitedFuncStage.removePreloader();
                limitedFuncStage.showLimitedPlayingInfoPane();
            } // end if presenter != null

        } // end synchronized
    }

    /**
     * Disposes the stage's own resources, then closes the window on the FX thread. The model is
     * cleared in every case, so calling this with no stage open only stores null again.
     */
    public void closeLimitedFuncStage() throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (limitedFuncStageModel) {
            final LimitedFuncStage limitedFuncStage = limitedFuncStageModel.getObject();
            if (limitedFuncStage != null) {
                limitedFuncStage.disposeMeAsSafe();

                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    limitedFuncStage.close();
                });
            }
            limitedFuncStageModel.setObject(null);
        }
    }

    @Override
    public void openManageExpandedPaneFromLimitedStage() throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (limitedFuncStageModel) {
            final LimitedFuncStage limitedFuncStage = limitedFuncStageModel.getObject();
            // Does nothing when no limited stage is open, whereas the collapsed variant throws in
            // that case.
            if (limitedFuncStage != null) {

                // The main stage is shown and the pane opened before the limited stage closes, so
                // one of the two windows stays up during the switch.
                showStageInBackThread(limitedFuncStage);

                openManageExpandedPane(VisualUpdaterEventType.NoNetClientsDesignProvider_openManageExpandedPaneFromLimitedStage);

                // The preloader covers the limited stage for the short time before
                // closeLimitedFuncStage disposes it.
                limitedFuncStage.getLimitedFuncStageRootPane().showPreloaderForLimitedFuncStageIfPossible();

                closeLimitedFuncStage();
            }
        }
    }

    protected static SPPlayerProvider getSPPlayerProvider() {
        return SPPlayerProvider.getInstance();
    }


    @Override
    public void openManageCollapsedPaneFromLimitedStage() throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (limitedFuncStageModel) {
            final LimitedFuncStage limitedFuncStage = limitedFuncStageModel.getObject();
            // Reaching this without a stage is treated as an error and thrown to the caller.
            if (limitedFuncStage == null) {
                throw new Exception("limitedFuncStage is NULL! OOPS how it possible ?? ");
            }

            showStageInBackThread(limitedFuncStage);

            limitedFuncStage.getLimitedFuncStageRootPane().showPreloaderForLimitedFuncStageIfPossible();

            closeLimitedFuncStage();

            // When video players may run in a separate process, the window state is set to
            // VIDEO_WINDOWS_ON_TOP through the design provider that IMain returns; otherwise the
            // collapsed overview pane opens directly.
            boolean enableVideoInSepProc = getSPPlayerProvider().isEnableToInitVideoPlayers();
            if (enableVideoInSepProc) {
                getIMain().getINoNetClientsDesignProvider().setNoNetClientsWindowState(NoNetClientsWindowState.VIDEO_WINDOWS_ON_TOP,
                        VisualUpdaterEventType.NoNetClientsDesignProvider_openManageCollapsedPaneFromLimitedStage);
            } else {
                openCollapsedOverViewPane();
            }

        }
    }

    @Override
    public void hideToTrayFromLimitedStage() throws Throwable {
        // No thread check is made here, but closeLimitedFuncStage checks the thread before
        // anything closes.
        synchronized (limitedFuncStageModel) {
            final LimitedFuncStage limitedFuncStage = limitedFuncStageModel.getObject();
            if (limitedFuncStage == null) {
                throw new Exception("limitedFuncStage is NULL! OOPS how it possible ?? ");
            }

            limitedFuncStage.getLimitedFuncStageRootPane().showPreloaderForLimitedFuncStageIfPossible();

            // Coordinates must be read while the stage still exists, because the next call
            // disposes and closes it.
            getTrayHelper().saveStageCoordsBeforeHideToTray(limitedFuncStage);

            closeLimitedFuncStage();

            // The tray message is shown only after the stage is gone; its text comes from the
            // app's string resources.
            getTrayHelper().showMessageAsSafe(AppManager.getInstance().getString(StringKeyFm.minimize_to_tray_message));

        } // end synchronized
    }

    public void updatePlaceId(final String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();

        // The root pane may be null, for instance before the main stage exists, and then the
        // update is dropped; the same applies to statuses and alerts below.
        final IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.updatePlaceId(placeTitle);
        }
    }

    public void updateStatuses(final List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();

        final IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.updateStatuses(statuses);
        }
    }

    public void updateAlerts(final List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();

        final IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.updateAlerts(alerts);
        }
    }


    public void updatePlayerPositionForLimitedFuncStage(final long position, final long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Dropped when no limited stage is open. getLimitedFuncStage takes the lock, so this call
        // waits while the stage is being created or closed.
        final ILimitedFuncStage limitedFuncStage = getLimitedFuncStage();
        if (limitedFuncStage != null) {
            limitedFuncStage.updatePlayerPosition(position, duration);
        }
    }


    public void updatePlayerInfoForLimitedFuncStage(final MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        final ILimitedFuncStage limitedFuncStage = getLimitedFuncStage();
        if (limitedFuncStage != null) {
            limitedFuncStage.updatePlayerInfo(playerInfo);
        }

    }


    /**
     * Unlike most methods here it makes no thread check and simply forwards the event type to the
     * root pane.
     */
    @Override
    public void openManageExpandedPane(final VisualUpdaterEventType eventTypeForSpVideoPlayer) {
        final IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.openManageExpandedPane(eventTypeForSpVideoPlayer);
        }
    }

    @Override
    public void openCollapsedOverViewPane() {
        final IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.openCollapsedOverViewPane();
        }
    }


    @Override
    public void updateStyleForInformationCircleButton(final CircleButtonType circleButtonType) throws Throwable {

        IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.updateStyleForInformationCircleButton(circleButtonType);
        }

    }

    /**
     * Stretches the main stage over the full screen bounds, not the visual bounds, of the screen
     * holding the limited stage, or over its own screen when null is passed. For example, a
     * limited stage on a monitor at 1920,0 sized 1920 x 1080 puts the main stage at x 1920, y 0
     * with size 1920 x 1080.
     */
    public void showStageInBackThread(final IStage limitedFuncsStage) throws Throwable {
        ThreadType.checkNoVisualThread();

        final IStage mainStage = getIMain().getIMainStage();

        if (mainStage != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                Screen currScreen = null;
                if (limitedFuncsStage != null) {
                    currScreen = getJavaFxUtilsIV().getWindowScreen((Stage) limitedFuncsStage);
                } else {
                    currScreen = getJavaFxUtilsIV().getWindowScreen((Stage) mainStage);
                }

                mainStage.setX(currScreen.getBounds().getMinX());
                mainStage.setY(currScreen.getBounds().getMinY());
                mainStage.setWidth(currScreen.getBounds().getWidth());
                mainStage.setHeight(currScreen.getBounds().getHeight());

                mainStage.show();

                mainStage.toFront();
            });

            // Main-stage state display updates resume only after the stage is shown;
            // hideStageInBackThread turns them off before hiding, in the opposite order.
            getIMain().getIMainStageRootPane().setEnableUpdateDisplayOfMainStageState(true);
        }
    }

    @Override
    public void hideStageInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        final IStage mainStage = getIMain().getIMainStage();

        getIMain().getIMainStageRootPane().setEnableUpdateDisplayOfMainStageState(false);

        if (mainStage != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                mainStage.hide();
            }); // end publishInMainThreadAsSafeWithWaiting
        }
    }


    public void showStageFromTrayInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        final IStage mainStage = getIMain().getIMainStage();
        final ILimitedFuncStage limitedFuncStage = getLimitedFuncStage();

        // An open limited stage takes priority and is only raised. The main stage is shown through
        // the platform tools only when no limited stage exists, and only then are its state
        // updates re-enabled.
        if (limitedFuncStage != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                limitedFuncStage.toFront();
            });
        } else {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                PlatformProvider.getPlatformTools().showForm(mainStage);
            });
            getIMain().getIMainStageRootPane().setEnableUpdateDisplayOfMainStageState(true);
        }
    }


    @Override
    public void showHideLimitedFuncStageInDockPanel(boolean hideToDockPanel) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Ignored when no limited stage is open.
        final ILimitedFuncStage limitedFuncStage = getLimitedFuncStage();
        if (limitedFuncStage != null) {
            limitedFuncStage.showHideStageInDockPanel(hideToDockPanel);
        }
    }




    @Override
    public void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable {
        IMainStageRootPane iMainStageRootPane = getIMain().getIMainStageRootPane();
        if (iMainStageRootPane != null) {
            iMainStageRootPane.navigateFromSourceToTargetPane(paneCaller, paneTarget);
        }
    }

    //CSS
    public String getShortSkinFolder() {
        return SKIN_FOLDER;
    }

    protected JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    //Other tools
    private MainViewPresenter getPresenter() {
        return Provider.getAppWrapper().getMainPresenter();
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }


    @Override
    public NoNetClientsWindowState getNoNetClientsWindowState() {
        return noNetClientsWindowState;
    }

    /**
     * Each call, even with an unchanged state, stores the state first and then reopens the
     * expanded manage pane with the given event type.
     */
    @Override
    public void setNoNetClientsWindowState(NoNetClientsWindowState noNetClientsWindowState, VisualUpdaterEventType eventTypeForSpVideoPlayer) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.noNetClientsWindowState = noNetClientsWindowState;

        openManageExpandedPane(eventTypeForSpVideoPlayer);
    }

}
