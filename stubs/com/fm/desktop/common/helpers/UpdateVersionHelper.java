/*
 * Only the version name reaches the dialog; file name, version and size reach only the log. If
 * neither the main window nor the root pane's window is showing, the dialog gets no owner.
 */
package com.fm.desktop.common.helpers;

import com.fm.core.UpdateAppFileInfo;
import com.fm.desktop.common.core.interfaces.IMainStage;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;

import java.util.Objects;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * STAND-IN for the installer of a new version of the client. It asks the user to confirm, like the
 * installer, and then only logs the update file it would install: nothing is downloaded or run.
 */
public class UpdateVersionHelper {
    private static final String TAG = UpdateVersionHelper.class.getName();

    private static final String CONFIRM_TITLE = "Обновление";
    private static final String CONFIRM_HEADER = "Доступна новая версия плеера";
    private static final String CONFIRM_TEXT = "Установить версию %s?";

    private UpdateVersionHelper() {
    }

    /**
     * Off the JavaFX thread. Asks for confirmation in a dialog over the main window and waits for
     * the answer; on a yes it logs the update file it would install, on a no it logs that the
     * update was declined.
     */
    public static void confirmAndInstallAtBackThread(UpdateAppFileInfo updateAppFileInfo,
                                                     IMainStageRootPane mainStageRootPane,
                                                     IMainStage mainStage) throws Throwable {
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(updateAppFileInfo);

        final String confirmText = String.format(CONFIRM_TEXT, updateAppFileInfo.getVersionName());
        final Model<Boolean> confirmedModel = new Model<>(false);
        JavaFxUtilsIVWrapper.getInstance().publishInMainThreadAsSafeWithWaiting(() -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, confirmText, ButtonType.YES, ButtonType.NO);
            alert.setTitle(CONFIRM_TITLE);
            alert.setHeaderText(CONFIRM_HEADER);
            Window owner = findOwner(mainStageRootPane, mainStage);
            if (owner != null) {
                alert.initOwner(owner);
            }
            Optional<ButtonType> answer = alert.showAndWait();
            // An empty answer and NO both store false, as does a dialog that never sets it.
            confirmedModel.setObject(answer.isPresent() && answer.get() == ButtonType.YES);
        });

        if (confirmedModel.getObject()) {
            Provider.getAppLogger().info(TAG, "update confirmed; the installer stand-in would install the file "
                    + updateAppFileInfo.getFileName() + " (version " + updateAppFileInfo.getVersionName()
                    + ", " + updateAppFileInfo.getSizeBytes() + " bytes)");
        } else {
            Provider.getAppLogger().info(TAG, "update declined: " + updateAppFileInfo);
        }
    }

    /**
     * The main window when it is showing, else the window of the root pane, else none.
     */
    protected static Window findOwner(IMainStageRootPane mainStageRootPane, IMainStage mainStage) {
        if (mainStage instanceof Window && ((Window) mainStage).isShowing()) {
            return (Window) mainStage;
        }
        if (mainStageRootPane instanceof Node) {
            Window window = JavaFxUtilsIVWrapper.getInstance().getWindowByComponent((Node) mainStageRootPane);
            if (window != null && window.isShowing()) {
                return window;
            }
        }
        return null;
    }
}
