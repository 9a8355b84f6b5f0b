/*
 * Shows a single localized label filling an anchor pane, and a click on it starts a player update.
 * The click handler passes the work to the FX thread, where updatePlayer checks and raises a busy
 * flag and starts a background task. That task reads the cached ConfigSetting and asks whether a
 * newer app version can be installed. If one can, it passes the UpdateAppFileInfo, the main stage
 * and the root pane to UpdateVersionHelper.confirmAndInstallAtBackThread. The busy flag is cleared
 * in finally, whether the task succeeds or throws.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.ConfigSetting;
import com.fm.core.UpdateAppFileInfo;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.UpdateVersionHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * Кнопка обновления плеера.
 * При нажатии на кнопку происходит обновление плеера если оно доступно
 *
 */
public class UpdatePlayerButton2024
    extends AnchorPane {

    private final static String TAG = UpdatePlayerButton2024.class.getName();

    //отступ контейнера от всех четырёх краёв
    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * Evaluated once, when the class is initialized, so every button shows the text resolved at
     * that moment.
     */
    private static final String UPDATE_PLAYER_TEXT =
            Localization.getString(StringKeyFm.update_player_button_text);
    //признак идущей установки (защита от повторного запуска)
    private volatile Model<Boolean> installingInWorkModel = new Model<>(false);

    private VBox vBoxCont;

    /**
     * Must run off the FX thread; it also clears the stylesheets, registers the CSS file through
     * StyleController and adds the root style class.
     */
    public static UpdatePlayerButton2024 createInstance() throws Throwable {

        ThreadType.checkNoVisualThread();
        UpdatePlayerButton2024 updatePlayerButton2024 = new UpdatePlayerButton2024();

        updatePlayerButton2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/updatePlayerButton2024.css");
        updatePlayerButton2024.getStyleClass().add("root-pane-update-player-button2024");

        return updatePlayerButton2024;
    }

    private UpdatePlayerButton2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        this.vBoxCont = createVBoxContFtChilds();
        getChildren().add(this.vBoxCont);
        // Zero anchors on all four sides make the clickable VBox cover the whole button.
        getJavaFxUtilsIV().setAnchors(this, this.vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-update-player-button2024");

        Label updatePlayerLabel =
                getJavaFxUtilsIV().overrideStyle(
                        new Label(UPDATE_PLAYER_TEXT), "update-player-label-update-player-button2024");
        vBox.getChildren().add(updatePlayerLabel);

        // The click is consumed inside the FX-thread block, after updatePlayer returns.
        // updatePlayer only checks the flag and submits the background task, so it returns without
        // waiting for the install.
        vBox.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                //загрузить плеер и проинсталлировать
                updatePlayer();
                mouseEvent.consume();
            });
        });

        return vBox;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    private void updatePlayer() {
        // Re-entry guard: a click while a check or install is still running is ignored. The flag
        // is raised before the task is submitted, so a second click that comes right after already
        // sees it.
        boolean installingInWork = this.installingInWorkModel.getObject().booleanValue();
        if (!installingInWork) {
            this.installingInWorkModel.setObject(true);
            AsyncRXTask.doInBackgroundAsSafe(() -> {
                try {
                    //проверить наличие новой версии и, если она есть, подтвердить и установить
                    ConfigSetting configSetting = getRuntimeCache().getConfigSetting();
                    // When no new version is available, the task ends without any dialog, and
                    // finally only resets the flag.
                    boolean newVersionAvailable = ConfigSetting.isNewAppVersionAvailableToInstall(
                            getAppLogger(), configSetting);
                    if (newVersionAvailable) {
                        UpdateAppFileInfo updateAppFileInfo = configSetting.getUpdateAppFileInfo();
                        UpdateVersionHelper.confirmAndInstallAtBackThread(updateAppFileInfo,
                                DesktopProvider.getMainWrapper().getIMainStageRootPane(),
                                DesktopProvider.getMainWrapper().getIMainStage());
                    }
                } catch (Throwable throwable) {
                    throw throwable;
                } finally {
                    //снять признак идущей установки
                    this.installingInWorkModel.setObject(false);
                }
            });
        }
    }

    //====================================BEAN METHODS========================================

    protected RuntimeCache getRuntimeCache() {
        return RuntimeCache.getInstance();
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

}
