/*
 * Builds the round handle used by CircleRunnerPane2024: an AnchorPane holding a VBox that contains
 * one circle of radius 16.0. The static createInstance constructs the pane, and init adds the VBox
 * with all four anchor offsets at 0.0, so the VBox fills the pane. Only after that does
 * createInstance clear the pane's stylesheets, register the component's CSS resource with
 * StyleController and add the root style class. CircleRunnerPane2024 reads the two public
 * constants to place the handle and its labels.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

public class CircleRunnerFtLabel2024 extends AnchorPane {
    private static final String TAG = CircleRunnerFtLabel2024.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0.0;
    /**
     * Public because CircleRunnerPane2024 subtracts it from a target x, so the circle's centre
     * rather than its left edge lands there, and adds it to the runner's largest x.
     */
    public static final double CIRCLE_RADIUS = 16.0;

    /**
     * Only its Y value (4.0) is read elsewhere: CircleRunnerPane2024 adds it to 32.0, which gives
     * a top offset of 36.0 for the min and max labels.
     */
    public static final PointFM EMPTY_PANE_SIZE = new PointFM(4.0, 4.0);

    private VBox vBoxCont = null;

    private Circle circle;
    private Label currValLabel;

    public static CircleRunnerFtLabel2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        CircleRunnerFtLabel2024 circleRunnerFtLabel = new CircleRunnerFtLabel2024();

        // Runs after the constructor has built the children, so the style setup comes last, once
        // the whole tree exists.
        circleRunnerFtLabel.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/circleRunnerFtLabel2024.css");
        circleRunnerFtLabel.getStyleClass().add("root-pane-crfl2024");

        return circleRunnerFtLabel;
    }

    /**
     * Private, so callers must go through createInstance and the style setup always follows
     * construction.
     */
    private CircleRunnerFtLabel2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-crfl2024");

        // The circle is kept in a field as well as added to the VBox.
        circle = getJavaFxUtilsIV().overrideStyle(new Circle(CIRCLE_RADIUS), "my-circle-crfl2024");
        vBox.getChildren().add(circle);

        return vBox;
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
