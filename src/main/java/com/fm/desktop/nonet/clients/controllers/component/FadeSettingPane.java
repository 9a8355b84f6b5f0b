/*
 * Builds a settings row with a localized header and option label beside a switch for the track
 * fade setting, and toggles that setting on click. The static factory constructs the pane. Its
 * init step builds a horizontal box of spacer, label column, spacer, switch and spacer, anchors it
 * inside the pane, and then the factory registers a stylesheet and a root style class. The switch
 * starts from the fade flag in the player's stored configuration. Each click flips it on a
 * background task through the application's player, and the switch is updated only after the
 * player call returns. The build steps call checkNoVisualThread, so the whole build must run from
 * a caller that passes that check.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.core.enums.SwitchPaneState;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class FadeSettingPane extends AnchorPane {

    private static final String TAG = FadeSettingPane.class.getName();

    /**
     * One offset passed for three anchor sides of the row in init; the remaining side is passed
     * null.
     */
    private static final double HBOX_CONT_CONT_ANCHOR = 0;

    /**
     * Spacer sizes handed to createEmptyPane: (16, 1) separates items across the row, and (1, 16)
     * pads the label column above and below.
     */
    private static final PointFM EMPTY_SPACE_BY_LEFT_RIGHT = new PointFM(16, 1);
    private static final PointFM EMPTY_SPACE_BY_TOP_BOTTOM = new PointFM(1, 16);

    private HBox hBoxCont = null;

    private VBox vBoxForLabels = null;

    private Label labelHeader;

    private Label labelOptName;

    private Label labelQualityName;

    private SwitchPane switchPane;

    /**
     * Public entry point, since the constructor is private. The pane's own stylesheets are cleared
     * before the shared fadeSettingPane.css is registered with StyleController, so styling comes
     * from that shared sheet and the class names set on each node.
     */
    public static FadeSettingPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        FadeSettingPane fadeSettingPane = new FadeSettingPane();
        fadeSettingPane.getStylesheets().clear();
        /*
         * Add global style classes
         * */
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/fadeSettingPane.css");
        fadeSettingPane.getStyleClass().add("root-pane-fade-setting-pane");
        return fadeSettingPane;
    }

    private FadeSettingPane() throws Throwable {
        init();
    }

    /**
     * Order matters: createSettingsForMe runs first, then createHBoxContFtChilds, which also fills
     * vBoxForLabels, labelHeader, labelOptName and switchPane, so those fields stay null until
     * init finishes.
     */
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_CONT_ANCHOR,
                HBOX_CONT_CONT_ANCHOR, null,
                HBOX_CONT_CONT_ANCHOR);
    }

    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().
                overrideStyle(new HBox(), "hbox-cont-fade-setting-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        vBoxForLabels = createVBoxForLabelsFtChilds();
        hBox.getChildren().add(vBoxForLabels);
        // Only the label column gets ALWAYS, so any width beyond the preferred sizes goes to the
        // labels and keeps the switch and its trailing spacer at the right edge.
        HBox.setHgrow(vBoxForLabels, Priority.ALWAYS);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        switchPane = createSwitchPane();
        hBox.getChildren().add(switchPane);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    protected SwitchPane createSwitchPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        final SwitchPane switchPaneLoc = SwitchPane.createInstance();
        // The initial state comes from stored config through convertIntegerToBoolean: a value that
        // converts to false shows OFF, anything else shows ON.
        Integer fadeEnabled =
                CustomPlayer.getDbApiRead().getConfigSettingAsSafe().getFadeEnabled();
        boolean fadeEnabledAsBoolean =
                getConvertUtils().convertIntegerToBoolean(fadeEnabled);
        SwitchPaneState newState = SwitchPaneState.ON;
        if(!fadeEnabledAsBoolean) {
            newState = SwitchPaneState.OFF;
        }
        switchPaneLoc.updateStateInAnyThreadAsSafe(newState);
        // The handler keeps its own enableToClick flag. While a toggle task is pending, further
        // clicks are ignored but still consumed, and the finally block reopens the flag whether
        // the task succeeds or throws.
        switchPaneLoc.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    boolean enableToClick = true;

                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        if (enableToClick) {
                            enableToClick = false;
                            AsyncRXTask.doInBackgroundAsSafe(() -> {
                                try {
                                    // The new state is derived from the switch's current state,
                                    // not from config: ON becomes OFF with fade false, and any
                                    // other state becomes ON with fade true.
                                    SwitchPaneState currState =
                                            switchPaneLoc.getSwitchPaneState();
                                    SwitchPaneState newState1 = SwitchPaneState.ON;
                                    boolean fadeEnabledNew = true;
                                    if (currState == SwitchPaneState.ON) {
                                        newState1 = SwitchPaneState.OFF;
                                        fadeEnabledNew = false;
                                    }
                                    final CustomPlayer customPlayer =
                                            getCustomPlayer();
                                    // With no player available, neither the setting nor the switch
                                    // changes, so the click has no visible effect.
                                    if (customPlayer != null) {
                                        customPlayer.setFadeEnabled(
                                                fadeEnabledNew, true);
                                        switchPaneLoc.
                                                updateStateInAnyThreadAsSafe(newState1);
                                    }
                                } catch (Throwable ex) {
                                    throw ex;
                                } finally {
                                    enableToClick = true;
                                }
                            });
                        }
                        // Consumed in every case, including ignored clicks, so the click does not
                        // reach parent nodes.
                        mouseEvent.consume();
                    }
                }
        );
        return switchPaneLoc;
    }

    /**
     * Looked up on each click rather than cached, so the player present at click time is the one
     * updated.
     */
    protected CustomPlayer getCustomPlayer() {
        return Provider.getAppWrapper().getPlayer();
    }

    /**
     * Builds the label column top to bottom as spacer, header, option name, spacer. Both texts are
     * read from Localization once at build time, and this class does not refresh them.
     */
    protected VBox createVBoxForLabelsFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().
                overrideStyle(new VBox(), "vbox-for-labels-fade-setting-pane");
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_TOP_BOTTOM));
        String labelHeaderText =
                Localization.getString(StringKeyFm.transitions_between_tracks);
        labelHeader = getJavaFxUtilsIV().
                overrideStyle(new Label(labelHeaderText), "label-header-fade-setting-pane");
        vBox.getChildren().add(labelHeader);
        String labelOptNameText =
                Localization.getString(StringKeyFm.smooth_mixing_of_tracks_is_enabled);
        labelOptName = getJavaFxUtilsIV().
                overrideStyle(new Label(labelOptNameText), "label-opt-name-fade-setting-pane");
        vBox.getChildren().add(labelOptName);
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_TOP_BOTTOM));
        return vBox;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size,
                "empty-pane-fade-setting-pane");
        return pane;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Runs before any children are added in init, so the speed settings apply to the pane itself.
     */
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

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected RuntimeCache getRuntimeCache() {
        return RuntimeCache.getInstance();
    }
}
