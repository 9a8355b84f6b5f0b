/*
 * Builds a small menu button: a VBox stretched over the whole anchor pane, holding one 14 by 5
 * pane whose appearance comes from its style class. init runs from the private constructor, off
 * the visual thread. createInstance then clears the pane's own stylesheets, registers the button's
 * CSS with StyleController and adds the root style class. Both the container and the inner pane
 * are kept in fields.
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

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ThreePointsButton2024 extends AnchorPane {
    private static final String TAG = ThreePointsButton2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;


    /**
     * Inner pane size: x as the width 14, y as the height 5.
     */
    private static final PointFM THREE_POINTS_MENU_PANE_SIZE = new PointFM(14.0, 5.0);

    private VBox vBoxCont;

    /**
     * Set as a side effect of createVBoxContFtChilds, not in init.
     */
    private Pane threePointsMenuVBox;

    public static ThreePointsButton2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        // The whole child tree already exists when the constructor returns; styling is attached
        // afterwards.
        ThreePointsButton2024 grHeaderButtonWithArrowSign = new ThreePointsButton2024();

        grHeaderButtonWithArrowSign.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/threePointsButton2024.css");
        grHeaderButtonWithArrowSign.getStyleClass().add("root-pane-three-points-button2024");

        return grHeaderButtonWithArrowSign;
    }

    private ThreePointsButton2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        this.vBoxCont = createVBoxContFtChilds();

        getChildren().add(vBoxCont);
        // Zero anchors on all four sides make the VBox fill the button.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * An override of this method must also assign threePointsMenuVBox, since it is set here rather
     * than returned.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-three-points-button2024"
        );

        threePointsMenuVBox = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "three-points-menu-three-points-button2024"
        );
        getJavaFxUtilsIV().applySizeForMinPrefMax(threePointsMenuVBox, THREE_POINTS_MENU_PANE_SIZE);
        vBox.getChildren().add(threePointsMenuVBox);

        return vBox;
    }

    // =======================

    protected void createSettingsForMe() {
        // Applied to the button itself before its children are created.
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

    // =================================================================================================================
}
