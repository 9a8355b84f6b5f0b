/*
 * Builds the undecorated main window by moving between threads. The Stage object is made on the FX
 * thread, the root pane on the calling background thread, and the scene, sizes and handlers are
 * set on the FX thread again. A Model holder carries the stage out of the first FX-thread task.
 * Key presses in the stage are routed to onKeyPressedInStageAsSafe, which closes popups and
 * toggles full screen.
 */
package com.fm.desktop.nonet.clients.controllers.stages;

import com.fm.core.BuildConfigHelper;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.StageStyle;

/**
 * The main window, the twin of LimitedFuncStage. Built off the JavaFX thread by createInstance:
 * the stage is made on the JavaFX thread, the root pane on the calling thread. Closing it ends the
 * program.
 */
public class MainStage extends javafx.stage.Stage implements IMainStage {
    private final static String TAG = MainStage.class.getName();

    public static final double MIN_WIDTH = 1024;
    public static final double MIN_HEIGHT = 700;
    public static final double PREF_WIDTH = 1280;
    public static final double PREF_HEIGHT = 800;

    private MainStageRootPane mainStageRootPane;

    /**
     * Must be called off the visual thread. Returns the stage with its scene set but not shown.
     */
    public static MainStage createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        // A holder is needed because the lambda cannot assign a local variable of this method.
        final Model<MainStage> mainStageModel = new Model<>(null);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            mainStageModel.setObject(new MainStage());
        });
        // The value is already set here, because the publish call above waits until the FX-thread
        // task has run.
        final MainStage stage = mainStageModel.getObject();

        // Runs on the calling thread, outside the FX tasks, because
        // MainStageRootPane.createInstance checks that it is off the visual thread.
        stage.mainStageRootPane = MainStageRootPane.createInstance();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // The scene is made only now, once the root pane exists.
            Scene scene = StyleController.getInstance().createNewScene(stage.mainStageRootPane);
            stage.setScene(scene);

            stage.setMinWidth(MIN_WIDTH);
            stage.setMinHeight(MIN_HEIGHT);
            stage.setWidth(PREF_WIDTH);
            stage.setHeight(PREF_HEIGHT);

            stage.setOnCloseRequest(event -> {
                getAppLogger().logError(TAG, "before System.exit(0) at MainStage.setOnCloseRequest()", null);
                // Platform.exit ends the JavaFX runtime; System.exit(0) then ends the JVM even if
                // other threads are still running.
                Platform.exit();
                System.exit(0);
            });

            // The alerts list drops updates while the stage is hidden, so they are sent again.
            stage.setOnShown(event -> AsyncRXTask.doInBackgroundAsSafe(() -> Provider.getAppWrapper().getMainPresenter().updateViewAlerts()));

            // The title is set even though the window is undecorated, so it has no system title
            // bar.
            stage.setTitle(BuildConfigHelper.getInstance().getBrandName());
            stage.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    onKeyPressedInStageAsSafe(stage, t);
                }
            });
            // Only CTRL+SHIFT+E leaves full screen; ESC only closes popups.
            stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
            // The empty hint means no text appears when full screen is entered.
            stage.setFullScreenExitHint("");

            // The headers draw their own buttons and move the window when dragged.
            stage.initStyle(StageStyle.UNDECORATED);
            // The icon resource is loaded here, while the rest of the FX-thread setup runs.
            stage.getIcons().add(ResourceHelper.getInstance().getImageFromResourceByName("app_icon.png"));
        });
        return stage;
    }

    private MainStage() {
    }

    public MainStageRootPane getMainStageRootPane() {
        return mainStageRootPane;
    }

    /**
     * Errors are logged, not thrown, because this runs inside a key handler. CTRL+SHIFT+E closes
     * popups and toggles full screen. ESC only closes popups.
     */
    protected static void onKeyPressedInStageAsSafe(MainStage stage, KeyEvent keyEvent) {
        try {
            ThreadType.checkVisualThread();
            // The combination is parsed again on every key press; match checks the modifiers as
            // well as the key.
            KeyCombination kk = KeyCombination.keyCombination("CTRL+SHIFT+E");
            if (kk.match(keyEvent)) {
                // Popups are closed before the mode changes, so none stays open across the switch.
                stage.getMainStageRootPane().removeAnyChildByClass(ParentForPopupPanes.class);
                stage.setFullScreen(!stage.isFullScreen());
            } else if (keyEvent.getCode() == KeyCode.ESCAPE) {
                // ESC is handled only here; the full-screen exit key is disabled above, so ESC
                // never leaves full screen.
                stage.getMainStageRootPane().removeAnyChildByClass(ParentForPopupPanes.class);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
