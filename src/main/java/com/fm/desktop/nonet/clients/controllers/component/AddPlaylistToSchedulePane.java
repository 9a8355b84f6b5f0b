/*
 * Builds a fixed-height row for adding playlists to a schedule: a 16x16 icon pane followed by a
 * 4-pixel spacer, stretched to fill this anchor pane. Construction must run off the JavaFX visual
 * thread, and `createInstance` is the entry point. It builds the pane through `init`, clears the
 * pane's own stylesheets, registers the shared css file and adds the root style class. `init`
 * stores the playlist count, clamped to zero or more, before the row is built. That count is read
 * only when the label text is composed.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class AddPlaylistToSchedulePane extends AnchorPane {

    private static final String TAG = AddPlaylistToSchedulePane.class.getName();

    private static final double HBOX_CONT_ANCHORS = 0.0;

    private static final PointFM IMAGE_PANE_SIZE = new PointFM(16.0, 16.0);
    private static final double EMPTY_PANE_BETWEEN_ICON_AND_LABEL_WIDTH = 4.0;

    private static final double PANE_PREF_HEIGHT = 84.0;

    /**
     * Never negative after `init`; read only when the playlist label text is built.
     */
    private int availablePlaylistCount;

    private HBox hBoxCont;
    private Pane imagePane;

    /**
     * Must be called off the visual thread. The root style class added here is what lets the rules
     * in the registered css file reach this pane.
     */
    public static AddPlaylistToSchedulePane createInstance(
            int availablePlaylistCount) throws Throwable {
        ThreadType.checkNoVisualThread();

        AddPlaylistToSchedulePane underliningButtonsPane = new AddPlaylistToSchedulePane(availablePlaylistCount);
        underliningButtonsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/addPlaylistToSchedulePane.css");
        underliningButtonsPane.getStyleClass().add("root-pane-aptsp");
        return underliningButtonsPane;
    }

    private AddPlaylistToSchedulePane(int availablePlaylistCount) throws Throwable {
        super();

        init(availablePlaylistCount);
    }

    protected void init(int availablePlaylistCount) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // A negative count is stored as zero, e.g. -3 becomes 0.
        this.availablePlaylistCount = Math.max(availablePlaylistCount, 0);

        hBoxCont = createHBoxContFtChilds();
        this.getChildren().add(hBoxCont);
        // All four anchors are 0, so the row fills this pane edge to edge.
        getJavaFxUtilsIV().setAnchors(this,
                hBoxCont, HBOX_CONT_ANCHORS, HBOX_CONT_ANCHORS, HBOX_CONT_ANCHORS, HBOX_CONT_ANCHORS);
    }

    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-aptsp");
        // Min and pref height are both 84, so the parent cannot lay the row out shorter than that.
        hBoxLoc.setMinHeight(PANE_PREF_HEIGHT);
        hBoxLoc.setPrefHeight(PANE_PREF_HEIGHT);

        imagePane = createImagePane();
        hBoxLoc.getChildren().add(imagePane);

        hBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_ICON_AND_LABEL_WIDTH, 1));

        return hBoxLoc;
    }

    protected Label createAvailablePlaylistsLabel() throws Throwable {
        // The suffix is appended only when the count is above 1, so 0 and 1 keep the base word
        // while 2 or more get the extra letter.
        String text = availablePlaylistCount + " плейлист";
        if (availablePlaylistCount > 1)
            text += "а";

        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(text), "label-available-playlists-aptsp");

        return labelLoc;
    }

    protected Pane createImagePane() throws Throwable {
        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "image-pane-aptsp");
        // Min, pref and max are all set to 16x16, so the icon area keeps a fixed size whatever
        // space the row offers.
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, IMAGE_PANE_SIZE);
        // Mouse-transparent, so clicks on the icon go to the nodes underneath it.
        pane.setMouseTransparent(true);

        return pane;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected Pane createEmptyPane(
            double width, double height) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(width, height, "empty-space-pane-aptsp");
        return pane;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() { return Provider.getAppLogger(); }

    protected static ConvertUtils getConvertUtils() { return ConvertUtils.getInstance(); }
}
