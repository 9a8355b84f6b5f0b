/*
 * Builds and runs a transparent, borderless JavaFX window for the limited player view.
 * createInstance runs off the JavaFX thread and uses waiting calls to do the UI work on that
 * thread. It first constructs the stage, then initInBackThread builds the root pane off the UI
 * thread and attaches a transparent scene. It then sets size limits and, in a second UI pass,
 * installs the close, key, shown and iconify handlers. The player-update and dock methods also
 * expect a non-UI caller, and those that touch the root pane skip the call while it is still null.
 */
package com.fm.desktop.nonet.clients.controllers.stages;

import com.fm.core.BuildConfigHelper;
import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.ILimitedFuncStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.nonet.clients.controllers.component.LimitedFuncStageRootPane;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class LimitedFuncStage extends Stage implements ILimitedFuncStage {
    private final static String TAG = LimitedFuncStage.class.getName();

    private LimitedFuncStageRootPane limitedFuncStageRootPane;


    /**
     * The Model is a holder that lets the lambda run on the JavaFX thread hand the new stage back.
     * The stage is read from it right after the waiting publish returns.
     */
    public static LimitedFuncStage createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        final Model<LimitedFuncStage> limitedFuncStageModel = new Model<>(null);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            final LimitedFuncStage limitedFuncStage = new LimitedFuncStage();
            limitedFuncStageModel.setObject(limitedFuncStage);
        });

        final LimitedFuncStage stage = limitedFuncStageModel.getObject();

        // This must run before any handler below, because each of them dereferences the root pane
        // that initInBackThread assigns.
        stage.initInBackThread();

        stage.setMinWidth(LimitedFuncStageRootPane.MIN_SIZE.getX());
        stage.setMinHeight(LimitedFuncStageRootPane.MIN_SIZE.getY());
        stage.setWidth(LimitedFuncStageRootPane.PREF_SIZE.getX());
        stage.setHeight(LimitedFuncStageRootPane.PREF_SIZE.getY());

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {

            // The window starts windowed with resizing removed. This matches the state that
            // changeResizeAbility sets when entering full screen, and that toggle flips it back on
            // leaving.
            stage.setFullScreen(false);
            stage.getLimitedFuncStageRootPane().removeResizingAbility();


            // Closing logs a message and then hides the stage. Any error from either step is
            // logged instead of being propagated to JavaFX.
            stage.setOnCloseRequest(event -> {
                try {
                    String err = "before syste.exit(0) at\n src/main/java/app/controllers/component/MainStage.java\n stage.setOnCloseRequest()";
                    getAppLogger().logError(TAG, err, null);

                    stage.hide();

                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            });

            stage.setTitle(BuildConfigHelper.getInstance().getBrandName());
            // Every key press reaching the stage goes to onKeyPressedInStageAsSafe, which handles
            // the full-screen toggle and closing popups.
            stage.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    onKeyPressedInStageAsSafe(stage, t);
                }
            });

            // With NO_MATCH, no key leaves full screen by itself, so only the CTRL+SHIFT+E toggle
            // changes it. The empty hint suppresses the JavaFX exit prompt.
            stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
            stage.setFullScreenExitHint("");  // remove the message in a cool way


            // JavaFX allows initStyle only before the stage is first shown. Together with the
            // transparent scene fill, it leaves all drawing to the root pane.
            stage.initStyle(StageStyle.TRANSPARENT);

            Image icon = ResourceHelper.getInstance().getImageFromResourceByName("app_icon.png");
            stage.getIcons().add(icon);

            // The first show asks the root pane to repaint.
            stage.setOnShown(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent windowEvent) {
                    stage.getLimitedFuncStageRootPane().addEventToRepaintAsSafe();
                }
            });

            ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean aBoolean, Boolean newVal) {
                    try {
                        // A repaint is requested only on restore from the dock (new value false),
                        // not when the window is minimized.
                        if (newVal == false) {
                            stage.getLimitedFuncStageRootPane().addEventToRepaintAsSafe();
                        }
                    } catch (Throwable ex) {
                        getAppLogger().logError(TAG, "", ex);
                    }
                }
            };
            stage.iconifiedProperty().addListener(changeListener);

            // Service builds start minimized; the listener above repaints once the window is
            // restored.
            if (BuildConfigHelper.getInstance().isService()) {
                stage.setIconified(true);
            }
        });

        return stage;

    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }



    private LimitedFuncStage() {
    }

    /**
     * Order matters here. The settings hook runs first, then the pane is created off the UI
     * thread, then the scene is built on the UI thread. createSceneForLimitedFuncsStage reads the
     * pane, so the pane must be assigned before the scene is built.
     */
    protected void initInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        this.createSettingsForMe();

        limitedFuncStageRootPane = LimitedFuncStageRootPane.createInstance();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            Scene scene = createSceneForLimitedFuncsStage();
            // The pane is set as root explicitly, whatever root createNewScene chose.
            scene.setRoot(limitedFuncStageRootPane);

            setScene(scene);
        });




    }

    /**
     * Empty hook for subclasses. It runs before the root pane exists, so it must not touch the
     * pane.
     */
    protected void createSettingsForMe(){

    }

    /**
     * Must run on the JavaFX thread. The transparent fill lets unpainted areas of the pane show
     * the desktop behind the window.
     */
    protected Scene createSceneForLimitedFuncsStage() throws Throwable {
        ThreadType.checkVisualThread();

        final Scene scene = getStyleController().createNewScene(getLimitedFuncStageRootPane());
        scene.setFill(Color.TRANSPARENT);

        return scene;
    }



    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }


    protected StyleController getStyleController() {
        return StyleController.getInstance();
    }

    public LimitedFuncStageRootPane getLimitedFuncStageRootPane() {
        return limitedFuncStageRootPane;
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }



    /**
     * CTRL+SHIFT+E closes popups, sets resizing from the state before the toggle, then flips full
     * screen. Example: while in full screen, resizing is added and the window goes windowed; while
     * windowed, resizing is removed and the window goes full screen. ESCAPE only closes popups,
     * and ENTER does nothing. Any error is logged, not rethrown.
     */
    protected static void onKeyPressedInStageAsSafe(LimitedFuncStage stage, KeyEvent keyEvent) {
        try {
            ThreadType.checkVisualThread();

            KeyCombination kk = KeyCombination.keyCombination("CTRL+SHIFT+E");
            if (kk.match(keyEvent)) {
                removeSomeChilds(stage);
                changeResizeAbility(stage);
                stage.setFullScreen(!stage.isFullScreen());
            } else if (keyEvent.getCode() == KeyCode.ESCAPE) {

                removeSomeChilds(stage);
            } else if (keyEvent.getCode() == KeyCode.ENTER) {

            }

        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Removes the root pane's children of class ParentForPopupPanes, which is how open popups are
     * closed.
     */
    protected static void removeSomeChilds(LimitedFuncStage stage) throws Throwable {
        stage.getLimitedFuncStageRootPane().removeAnyChildByClass(ParentForPopupPanes.class);
    }

    protected static void changeResizeAbility(LimitedFuncStage stage) {
        if (stage.isFullScreen()) {
            stage.getLimitedFuncStageRootPane().addResizingAbility();
        } else {
            stage.getLimitedFuncStageRootPane().removeResizingAbility();
        }
    }


    /**
     * Expects a non-UI caller. The call is ignored while the root pane is still null, that is,
     * before initInBackThread has assigned it.
     */
    @Override
    public void updatePlayerInfo(MainViewPlayerInfo info) throws Throwable {
        ThreadType.checkNoVisualThread();

        if(limitedFuncStageRootPane != null){
            limitedFuncStageRootPane.updatePlayerInfo(info);
        }
    }

    @Override
    public void updatePlayerPosition(long currPlayerPositionSec, long videoDurationSec) throws Throwable {
        ThreadType.checkNoVisualThread();

        if(limitedFuncStageRootPane != null){
            limitedFuncStageRootPane.updatePlayerPosition(currPlayerPositionSec, videoDurationSec);
        }
    }

    @Override
    public void showHideStageInDockPanel(boolean hideToDockPanel) throws Throwable {
        ThreadType.checkNoVisualThread();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setIconified(hideToDockPanel);
        });

    }

    public void showPreloader() {
        if (limitedFuncStageRootPane != null) {
            limitedFuncStageRootPane.showPreloader();
        }
    }

    public void removePreloader() {
        if (limitedFuncStageRootPane != null) {
            limitedFuncStageRootPane.removePreloader();
        }
    }

    /**
     * Returns the current width and height as a new PointFM on each call.
     */
    public PointFM getWindowSize() {
        PointFM result = new PointFM(this.getWidth(), this.getHeight());
        return result;
    }

    public PointFM getWindowCoords() {
        PointFM result = new PointFM(this.getX(), this.getY());
        return result;
    }

    public void showLimitedPlayingInfoPane() {
        if (limitedFuncStageRootPane != null) {
            limitedFuncStageRootPane.showLimitedPlayingInfoPane();
        }
    }

    /**
     * Stops the pane's inner thread and removes this scene from the StyleController list. Every
     * failure is logged rather than thrown, including a call made from the JavaFX thread.
     */
    public void disposeMeAsSafe() throws Throwable {
        try {
            ThreadType.checkNoVisualThread();

            if (limitedFuncStageRootPane != null) {
                limitedFuncStageRootPane.stopInnerThreadAsSafe();
            }

            StyleController.getInstance().deleteSceneFromList(this.getScene());

        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
