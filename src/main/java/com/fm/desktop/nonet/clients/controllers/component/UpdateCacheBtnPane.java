/*
 * Draws an update control as a row of a 20 by 20 picture pane, a 7 by 1 spacer and a localized
 * label, anchored in its own pane. A progress indicator of the same 20 by 20 size is created
 * during construction but left out of the row. showHideProgressIndicator, called off the FX
 * thread, swaps the indicator and the picture at the front of the row on the FX thread.
 * createInstance also clears the pane's stylesheets, registers the CSS file through
 * StyleController and adds the root style class.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Кнопка обновления.
 * Имеет два режима: обычный (с картинкой внутри) и режим загрузки
 * (картинка замещена индикатором загрузки)
 */
public class UpdateCacheBtnPane
    extends AnchorPane {

    private final static String TAG = UpdateCacheBtnPane.class.getName();

    //отступ контейнера от краёв (используются верх и лево)
    private static final double HBOX_CONT_CONT_ANCHOR = 0.0;
    /**
     * Spacer between the picture and the label: 7 wide and 1 high.
     */
    private static final PointFM EMPTY_SPACE_AFTER_UPDATE_PICT_PANE = new PointFM(7.0, 1.0);
    /**
     * Shared by the picture pane and the progress indicator, so the row keeps the same width
     * whichever of the two is shown.
     */
    private static final PointFM UPDATE_PICT_PANE_SIZE = new PointFM(20.0, 20.0);

    private HBox hBoxCont = null;//главный контейнер для всех составных частей
    /**
     * Picture shown in normal mode. It and progressIndicator are both created in
     * createHBoxContFtChilds, and the swap logic keeps at most one of them in the row.
     */
    private Pane updatePictPane;
    private ProgressIndicator progressIndicator;
    private Label updateLabel;

    public static UpdateCacheBtnPane createInstance() throws Throwable {

        ThreadType.checkNoVisualThread();
        UpdateCacheBtnPane fadeSettingPane = new UpdateCacheBtnPane();

        fadeSettingPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/updateCacheBtnPane.css");
        fadeSettingPane.getStyleClass().add("root-pane-ucbp");

        return fadeSettingPane;
    }

    private UpdateCacheBtnPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        this.hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT_CONT_ANCHOR, null, null, HBOX_CONT_CONT_ANCHOR);
    }

    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ucbp");

        // The indicator is only created here; it enters the row when showHideProgressIndicator is
        // called with true.
        this.progressIndicator = createProgressIndicator();
        this.updatePictPane = getJavaFxUtilsIV().createEmptyPane(UPDATE_PICT_PANE_SIZE, "update-pict-pane-ucbp");
        hBox.getChildren().add(this.updatePictPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_AFTER_UPDATE_PICT_PANE));

        String updateLabelText = Provider.getPlatformWrapper().getStrings()
                .getString(StringKeyFm.update_text);//текст надписи
        this.updateLabel = getJavaFxUtilsIV().overrideStyle(new Label(updateLabelText), "update-label-ucbp");
        hBox.getChildren().add(this.updateLabel);

        return hBox;
    }

    /**
     * Показать индикатор загрузки вместо картинки или вернуть картинку
     */
    public void showHideProgressIndicator(boolean showProgress) throws Throwable {

        // Does nothing while any of the three parts is still null.
        ThreadType.checkNoVisualThread();

        //если showProgress == true то показываем индикатор иначе картинку
        if (this.progressIndicator != null && this.updatePictPane != null && this.hBoxCont != null) {

            if (showProgress) {
                // Both branches change the row on the FX thread. Removing a node that is not in
                // the row has no effect, and the contains check avoids adding the same node twice,
                // which JavaFX rejects. Index 0 puts the shown element back before the spacer and
                // the label.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    //remove updatePictPane and add progressIndicator
                    this.hBoxCont.getChildren().remove(this.updatePictPane);

                    boolean contains = this.hBoxCont.getChildren().contains(this.progressIndicator);
                    if (!contains) {
                        this.hBoxCont.getChildren().add(0, this.progressIndicator);//to the begin of list
                    }
                });
            } else {
                // Reverse swap: the picture returns to index 0. Repeating a call with the same
                // flag leaves the row unchanged.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    //remove progressIndicator and add updatePictPane
                    this.hBoxCont.getChildren().remove(this.progressIndicator);

                    boolean contains = this.hBoxCont.getChildren().contains(this.updatePictPane);
                    if (!contains) {
                        this.hBoxCont.getChildren().add(0, this.updatePictPane);//to the begin of list
                    }
                });
            }
        }
    }

    protected ProgressIndicator createProgressIndicator() throws Throwable {

        ProgressIndicator progressIndicator = new ProgressIndicator();
        //применить стиль к кружку загрузки
        progressIndicator.getStyleClass().add("progress-indicator-ucbp");
        // Min, pref and max are all set to 20 by 20, matching the picture pane, so swapping does
        // not shift the label.
        getJavaFxUtilsIV().applySizeForMinPrefMax(progressIndicator, UPDATE_PICT_PANE_SIZE);

        return progressIndicator;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected Pane createEmptyPane(PointFM pointFM) throws Throwable {

        Pane pane = getJavaFxUtilsIV().createEmptyPane(pointFM, "empty-pane-ucbp");

        return pane;
    }

    /**
     * Пока ничего не делает, кроме проверки потока
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Пока ничего не делает, кроме проверки потока
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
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
