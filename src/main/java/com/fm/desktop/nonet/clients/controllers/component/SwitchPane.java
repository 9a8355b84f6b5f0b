/*
 * Shows a three-state switch as one fixed-size image pane whose style class is swapped to match
 * the current state. The pane carries no children of its own; its look comes only from which of
 * three style classes it holds. The state starts as ON and is applied once at the end of init.
 * After that, callers change it through updateStateInAnyThreadAsSafe and read it with
 * getSwitchPaneState. The switch is created off the visual thread through createInstance, which
 * attaches the CSS and root style class after the tree is built.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.core.enums.SwitchPaneState;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class SwitchPane extends AnchorPane {
    private static final String TAG = SwitchPane.class.getName();

    private static final double IMAGE_PANE_ANCHOR = 0.0;

    /**
     * Switch image size: 41 wide, 24 high.
     */
    private static final PointFM IMAGE_PANE_SIZE = new PointFM(41.0, 24.0);

    private static final String IMAGE_ON_STYLE = "image-on-switch-pane";
    private static final String IMAGE_OFF_STYLE = "image-off-switch-pane";
    private static final String IMAGE_DISABLED_STYLE = "image-disabled-switch-pane";

    private Pane imagePane;

    /**
     * Initial state. init applies it, so changing this default also changes the first style shown.
     */
    private SwitchPaneState switchPaneState = SwitchPaneState.ON;

    public static SwitchPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        SwitchPane switchPane = new SwitchPane();

        switchPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/switchPane.css");
        switchPane.getStyleClass().add("root-pane-switch-pane");

        return switchPane;
    }

    private SwitchPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        this.imagePane = createImagePane();
        getChildren().add(imagePane);
        // Two sides are anchored at 0 and the other two are left free, so the image keeps its
        // fixed size instead of stretching.
        getJavaFxUtilsIV().setAnchors(this, imagePane,
                IMAGE_PANE_ANCHOR, null, null, IMAGE_PANE_ANCHOR);

        // createImagePane always starts with the ON style, so this call brings the style in line
        // with whatever the field holds.
        updateStateInAnyThreadAsSafe(switchPaneState);
    }

    protected Pane createImagePane() throws Throwable {
        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), IMAGE_ON_STYLE);
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, IMAGE_PANE_SIZE);

        return pane;
    }

    // ==========

    public SwitchPaneState getSwitchPaneState() {
        return switchPaneState;
    }

    /**
     * The field is stored before the style is chosen, so getSwitchPaneState reports the new state
     * even if restyling fails. ON maps to the on style and OFF to the off style; any other value,
     * null included, gets the disabled style. A Throwable is logged, not rethrown.
     */
    public void updateStateInAnyThreadAsSafe(SwitchPaneState switchPaneState) {
        try {
            this.switchPaneState = switchPaneState;

            String imageStyle = IMAGE_DISABLED_STYLE;
            if (this.switchPaneState == SwitchPaneState.ON) {
                imageStyle = IMAGE_ON_STYLE;
            } else if (this.switchPaneState == SwitchPaneState.OFF) {
                imageStyle = IMAGE_OFF_STYLE;
            }

            getJavaFxUtilsIV().overrideStyle(imagePane, imageStyle);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    // ==========

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected Pane createEmptyPane(PointFM pointFM) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(pointFM, "empty-pane-switch-pane");
        return pane;
    }

    // =================================================================================================================

    public void repaintMe() throws Throwable {
        // Performs only the visual-thread check.
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    // =======================

    protected void createSettingsForMe() {
        // Applied to the pane itself before the image child is created.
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
