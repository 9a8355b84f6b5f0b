/*
 * Builds the header strip shown above the enter-key screen. It holds a logo-and-version column, a
 * growing name-and-address pane and a row of round buttons that open an information popup, open
 * the cabinet site and minimize the window. Construction goes through createInstance, whose
 * constructor calls init; init sets up move handling, then builds the children and anchors them.
 * Hovering a button that has a hint starts a 500 ms timer, and when it ends the hint is placed and
 * shown; coordinate changes are queued to the visual updater rather than applied directly. Public
 * update methods pass new address, place, status and alert data on to the child panes.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.BuildConfigHelper;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.core.JfxMoveAbility;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.WindowForJfxMoveAbilityHelper;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.interfaces.CircleButtonAction;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.TrayHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintConstants2024;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintPane2024;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintType2024;
import com.fm.desktop.nonet.clients.core.enums.SwitchWindowSource;
import com.fm.lib.app.AppManager;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * An AnchorPane whose only direct child is hBoxCont. The information pane and the hint panes are
 * not children of this pane; they are shown on the main stage root pane.
 */
public class HeaderForEnterKeyPane2024 extends AnchorPane {

    private static final String TAG = HeaderForEnterKeyPane2024.class.getName();

    /**
     * These are the anchor gaps for hBoxCont inside this pane, applied in init: 23 above, 8 below
     * and HBOX_CONT_ANCHOR_LEFT_RIGHT (26) on each side.
     */
    private static final double HBOX_CONT_ANCHOR_TOP = 23.0;
    private static final double HBOX_CONT_ANCHOR_BOTTOM = 8.0;
    private static final double EMPTY_SPACE_BEFORE_LOGO_FM_FT_PHONES_PANE_HEIGHT = 10.0;
    private static final long TOOLTIP_ACTIVATION_DELAY = 250L;

    public static final double HBOX_CONT_ANCHOR_LEFT_RIGHT = 26.0;
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL = 8.0;
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_MEDIUM = 16.0;
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG = 40.0;
    /**
     * This is the hover delay before a hint appears. The timer restarts from zero on every
     * MOUSE_ENTERED, so leaving and re-entering needs the full 500 ms again.
     */
    public static final double HINT_TIMER_DELAY_MS = 500.0;
    /**
     * Added to the Y value from determineCoordinates for both the hint panes and the information
     * pane, which leaves 1 px between the arrow and the button.
     */
    private static final double EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON = 1.0;
    private static final double EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT = 8.0;

    private HBox hBoxCont = null;

    private VBox vBoxContForLogoFtVersion;

    private LogoFmFtPhonesFlowPane logoFmFtPhonesPane = null;
    @SuppressWarnings("FieldCanBeLocal")
    private Label versionLabel;

    private NameFtAddrPane2024 nameFtAddrPane2024;
    private CircleButton showCasesOfCollapsingButton;
    private CircleButton informationCircleButton;
    /**
     * Built once in createHBoxContFtChilds but never placed in hBoxCont. It is handed to the popup
     * code on each info button click and receives the forwarded place, status and alert updates.
     */
    private InformationPane2024 informationPane;

    /**
     * The constructor, and so init, runs before styling. After it, this pane's own stylesheet list
     * is cleared, the header CSS is registered through StyleController, and then the root style
     * class that the CSS targets is added.
     */
    public static HeaderForEnterKeyPane2024 createInstance()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        HeaderForEnterKeyPane2024 mainStageRootPane = new HeaderForEnterKeyPane2024();
        mainStageRootPane.getStylesheets().clear();
        String cssFileName = "/app/styles/headerForEnterKeyPane2024.css";
        StyleController.getInstance().addNewStyleClass(cssFileName);
        mainStageRootPane.getStyleClass().add("root-pane-header-for-ekp2024");
        return mainStageRootPane;
    }

    private HeaderForEnterKeyPane2024()
            throws Throwable {
        init();
    }

    protected void init()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        // Move handling is attached first. Then the content row is built, added as the sole child,
        // and anchored 23 at the top, 8 at the bottom and 26 on each side.
        createSettingsForMe();
        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        getJavaFxUtilsIV().setAnchors(
                this,
                hBoxCont,
                HBOX_CONT_ANCHOR_TOP,
                HBOX_CONT_ANCHOR_LEFT_RIGHT,
                HBOX_CONT_ANCHOR_BOTTOM,
                HBOX_CONT_ANCHOR_LEFT_RIGHT);
    }

    //region HBOX CONT

    protected HBox createHBoxContFtChilds()
            throws Throwable {
        // Children end up in this order: the logo/version column, a 40 by 1 spacer, the
        // name-address pane, another 40 by 1 spacer, then the five nodes from createButtonsGroup.
        // The name-address pane is the only child with Hgrow ALWAYS, so it takes all the spare
        // width.
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-header-for-ekp2024");

        //--[0] LOGO-FM-FT-PHONES_PANE
        vBoxContForLogoFtVersion = createVBoxContForLogoFtVersionFtChilds();
        hBox.getChildren().add(vBoxContForLogoFtVersion);

        //--[1] EMPTY_PANE
        hBox.getChildren().add(createEmptyPane(40.0, 1.0));

        //--[2] NAME_FT_NO_ADDRESS
        nameFtAddrPane2024 = NameFtAddrPane2024.createInstance();
        hBox.getChildren().add(nameFtAddrPane2024);
        HBox.setHgrow(nameFtAddrPane2024, Priority.ALWAYS);

        //--[3] EMPTY_PANE
        hBox.getChildren().add(createEmptyPane(40.0, 1.0));

        //--[4] BUTTONS
        List<Node> buttonsGroup = createButtonsGroup();
        hBox.getChildren().addAll(buttonsGroup);

        //--[5] SETTINGS PANE
        informationPane = InformationPane2024.createInstance(true);

        return hBox;
    }

    private VBox createVBoxContForLogoFtVersionFtChilds()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        // Stacks, top to bottom, a 1 by 10 spacer, the logo pane, a 1 by 8 spacer and the version
        // label.
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-logo-build-num-for-ekp2024");

        //[0] EMPTY PANE BEFORE LOGO FM-FT-PHONES PANE
        vBox.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BEFORE_LOGO_FM_FT_PHONES_PANE_HEIGHT));

        //[1] LOGO FM-FT-PHONES PANE
        logoFmFtPhonesPane = LogoFmFtPhonesFlowPane.createInstance();
        vBox.getChildren().add(logoFmFtPhonesPane);

        //[2] EMPTY_PANE
        vBox.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT));

        //[3] VERSION LABEL
        versionLabel = createVersionLabel();
        vBox.getChildren().add(versionLabel);

        return vBox;
    }

    private Label createVersionLabel()
            throws Throwable {
        // The label text is the letter v, a space, then the version name from the build config.
        String version = "v " + BuildConfigHelper.getInstance().getVersionName();
        Label label = getJavaFxUtilsIV().overrideStyle(
                new Label(version),
                "version-label-for-ekp2024");
        return label;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        // The root pane is looked up through DesktopProvider on every call and is not cached.
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    private void changeStateSettingsPane(CircleButton informationCircleButton)
            throws Throwable {
        // Reached from the info button's click handler. Each click wraps the main root pane in a
        // new PaneToShowPopupOfMainWnd, while the same informationPane instance is reused every
        // time.
        ThreadType.checkVisualThread();
        PaneToShowPopupOfMainWnd paneToShowPopupOfMainWnd = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        InformationPane2024.showInformationPane2024AsSafe(paneToShowPopupOfMainWnd, informationCircleButton, informationPane, true);
    }

    private void showSettingsPane(CircleButton informationCircleButton)
            throws Throwable {
        // Content is rebuilt and repositioning is queued before the pane is added to the root as a
        // dialog panel, so the position itself is applied later by the visual updater.
        updateSettingsPaneView();
        updateSettingsPaneCoordinates(informationCircleButton);
        getIMainStageRootPane().showDialogPanel(informationPane);
    }

    private void hideSettingsPane()
            throws Throwable {
        getIMainStageRootPane().removeAnyChild(informationPane);
    }

    private void updateSettingsPaneView()
            throws Throwable {
        informationPane.rebuildPane(true);
    }

    private void updateSettingsPaneCoordinates(CircleButton informationCircleButton)
            throws Throwable {
        // The positioning is wrapped in RunnableAsSafe so failures are logged through the app
        // logger. It is queued as an updateInformationPaneCoordinates event instead of being run
        // here.
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            ThreadType.checkNoVisualThread();
            PointFM point = informationPane.determineCoordinates(informationCircleButton, true);
            informationPane.setLayoutX(point.getX());
            informationPane.setLayoutY(point.getY() + EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
        });
        VisualUpdaterEvent
                event = new VisualUpdaterEvent(VisualUpdaterEventType.updateInformationPaneCoordinates, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    private void showHintPaneAsSafe(CircleButton circleButton) {
        try {
            // Reached from the hint timer's onFinished, which JavaFX runs on the application
            // thread. If anything throws, the error is logged and showDialogPanel is never
            // reached, so the hint does not appear.
            ThreadType.checkVisualThread();
            updateHintPaneCoordinates(circleButton);
            getIMainStageRootPane().showDialogPanel(circleButton.getHintPane());
        } catch (Throwable throwable) {
            getAppLogger().logError(TAG, "", throwable);
        }
    }

    private void hideHintPane(CircleButton circleButton)
            throws Throwable {
        // Runs on every mouse exit, whether or not the hint was ever shown.
        getIMainStageRootPane().removeAnyChild(circleButton.getHintPane());
    }

    private void updateHintPaneCoordinates(CircleButton circleButton)
            throws Throwable {
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            ThreadType.checkNoVisualThread();
            // The cast matches what createCircleButton installs: a HintPane2024 is set only for
            // buttons whose hint type is not NONE, and only those buttons get the hover handlers
            // that lead here.
            HintPane2024 hintPane = (HintPane2024) circleButton.getHintPane();
            PointFM point = hintPane.determineCoordinates(circleButton, true);
            hintPane.setLayoutX(point.getX());
            hintPane.setLayoutY(point.getY() + EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
        });
        VisualUpdaterEvent
                event = new VisualUpdaterEvent(VisualUpdaterEventType.updateHintPaneCoordinates, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    //region Buttons group

    public static void minimizeToTrayWindowAsSafe(CircleButton circleButton, MouseEvent event) {
        try {
            ThreadType.checkVisualThread();
            // isEnableToClick acts as a busy flag. It is cleared before the background job starts,
            // so a second click during minimizing is ignored until the finally block sets it back.
            boolean res = circleButton.isEnableToClick();
            if (res) {
                circleButton.setEnableToClick(false);
                // Consuming the event stops it from being dispatched further. A null event is
                // accepted for callers that have none.
                if (event != null) {
                    event.consume();
                }
                // The minimize runs off the visual thread. The finally block re-enables the button
                // whether minimizeWindowEx succeeds or throws, and the throwable is rethrown to
                // the async task.
                AsyncRXTask.doInBackgroundAsSafe(() -> {
                    try {
                        minimizeWindowEx(true, circleButton);
                    } catch (Throwable throwable) {
                        throw throwable;
                    } finally {
                        circleButton.setEnableToClick(true);
                    }
                });
            }
        } catch (Throwable throwable) {
            getAppLogger().logError(TAG, "", throwable);
        }
    }

    protected static OSValidator getOSValidator() {
        return OSValidator.getInstance();
    }

    protected static TrayHelper getTrayHelper() {
        return TrayHelper.getInstance();
    }

    protected static void minimizeWindowEx(boolean showTrayMessage, CircleButton circleButton)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        IStage atomicReferenceStage = getIMain().getIMainStage();
        // The stage coordinates are saved before either branch below, so both the Windows and
        // non-Windows paths keep them.
        getTrayHelper().saveStageCoordsBeforeHideToTray(atomicReferenceStage);
        boolean ifWindows = getOSValidator().isWindows();
        // On Windows the stage is hidden and a tray message is shown. On other systems the stage
        // is iconified on the main thread while this thread waits, and that step is skipped when
        // no stage is available.
        if (ifWindows) {
            getIMain().getINoNetClientsDesignProvider().hideStageInBackThread();
            TrayHelper.getInstance().showMessageAsSafe(AppManager.getInstance().getString(StringKeyFm.minimize_to_tray_message));
        } else {
            if (atomicReferenceStage != null) {
                JavaFxUtilsIVWrapper.getInstance().publishInMainThreadAsSafeWithWaiting(() -> atomicReferenceStage.setIconified(true));
            }
        }
    }

    protected List<Node> createButtonsGroup()
            throws Throwable {
        // Returns five nodes: the info button, an 8 px spacer, the cabinet-link button, an 8 px
        // spacer and the tray button. The info button gets no hint (NONE) and is kept in a field
        // for later style updates; the other two get top-sided hints.
        List<Node> buttonsGroup = new ArrayList<>();
        informationCircleButton = createCircleButton(CircleButtonType.INFO_2_BUTTON, (button, event) -> {
            try {
                changeStateSettingsPane(button);
            } catch (Throwable throwable) {
                getAppLogger().logError(TAG, "", throwable);
            }
        }, HintType2024.NONE);
        buttonsGroup.add(informationCircleButton);
        buttonsGroup.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, 1.0));
        buttonsGroup.add(createCircleButton(CircleButtonType.GO_TO_LK_BUTTON, (button, event) -> {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getJavaFxUtilsIV().openHyperlink("https://" + BuildConfigHelper.getInstance().getCabinetHost()));
        }, HintType2024.TOP_SIDED));
        buttonsGroup.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, 1.0));
        buttonsGroup.add(createCircleButton(CircleButtonType.GO_TO_TRAY_BUTTON, (button, event) -> minimizeToTrayWindowAsSafe(button, event), HintType2024.TOP_SIDED));
        return buttonsGroup;
    }

    @SuppressWarnings("SameParameterValue")
    private CircleButton createCircleButton(CircleButtonType circleButtonType,
                                            CircleButtonAction circleButtonAction,
                                            HintType2024 hintType)
            throws Throwable {
        CircleButton circleButton = CircleButton.createInstance(circleButtonType);
        // Every click goes through this wrapper, so an exception thrown by the action is logged
        // instead of reaching event dispatch.
        circleButton.addEventHandler(MouseEvent.MOUSE_CLICKED, (e) -> {
            try {
                circleButtonAction.perform(circleButton, e);
            } catch (Throwable throwable) {
                getAppLogger().logError(TAG, "", throwable);
            }
        });
        if (hintType != HintType2024.NONE) {
            HintPane2024 hintPane = HintPane2024.createInstance(
                    HintConstants2024.getHintText(circleButtonType),
                    hintType,
                    HintConstants2024.getArrowShift(circleButtonType));
            // Hint text and arrow shift are both chosen by the button type, so each button kind
            // gets its own text and arrow offset.
            circleButton.setHintPane(hintPane);
            // the hint is shown only after the mouse has stayed over the button for a while
            PauseTransition timer = new PauseTransition(Duration.millis(HINT_TIMER_DELAY_MS));
            // Example: if the pointer leaves after 300 ms, the exit handler stops the timer before
            // it finishes and no hint appears. If it stays 500 ms, onFinished positions and shows
            // the hint, and the later exit removes it.
            circleButton.addEventHandler(MouseEvent.MOUSE_ENTERED, (e) ->
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> timer.playFromStart()));
            circleButton.addEventHandler(MouseEvent.MOUSE_EXITED, (e) ->
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        timer.stop();
                        hideHintPane(circleButton);
                    }));
            timer.setOnFinished(event -> showHintPaneAsSafe(circleButton));
        }
        return circleButton;
    }

    //endregion Buttons group

    //endregion HBOX CONT

    //region Collapse window button FT

    protected void collapseWindowButtonFtPopupClickedProcAsSafe() {
        // Shows the collapse-cases popup over the main window root, animated and allowed to
        // minimize, with MAIN_STAGE_MANAGE_EXPANDED_PANE as the switch source.
        IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        boolean animatedShowing = true;
        boolean minimizeIfNeed = true;
        SwitchWindowSource source = SwitchWindowSource.MAIN_STAGE_MANAGE_EXPANDED_PANE;
        CasesOfCollapsePane.showCasesOfCollapsePaneAsSafe(
                iPaneToShowPopup,
                showCasesOfCollapsingButton,
                animatedShowing,
                minimizeIfNeed,
                source);
    }

    //endregion Collapse window button FT

    //region Repaint and update

    public void repaintMe()
            throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    //endregion Repaint and update

    protected Pane createEmptyPane(double prefWidth, double prefHeight)
            throws Throwable {
        // All spacers share one style class and are sized through applySizeForMinPrefMax with the
        // given width and height. Callers pass 1 for the axis that does not matter, as in 40 by 1
        // between groups or 1 by 10 above the logo.
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-header-for-ekp2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, prefWidth, prefHeight);
        return emptyPane;
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        // The JfxMoveAbility is bound to both the main wrapper's window and this pane, and
        // addMovingAbility runs once, during init.
        IWindowForJfxMoveAbility windowForJfxMoveAbility = WindowForJfxMoveAbilityHelper.createInstance(DesktopProvider.getMainWrapper());
        JfxMoveAbility jfxMoveAbility = new JfxMoveAbility(windowForJfxMoveAbility, this);
        jfxMoveAbility.addMovingAbility();
    }

    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) {
        // The field is null until createButtonsGroup has run; after that, the info button is
        // restyled to the given button type.
        if (informationCircleButton != null) {
            informationCircleButton.applyNewStyle(circleButtonType);
        }
    }

    public void updateAddressAndPointName(String mAddressForUI, String pointName)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        // Each update method passes the new data to its child pane and does nothing when that
        // child has not been built yet.
        if (nameFtAddrPane2024 != null) {
            nameFtAddrPane2024.updateAddressAndPointName(mAddressForUI, pointName);
        }
    }

    public void updatePlaceId(String placeTitle)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updatePlaceId(placeTitle);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> newMainViewStatusInfoList)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updateStatuses(newMainViewStatusInfoList);
        }
    }

    public void updateAlerts(List<Alert> alertsList)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updateAlerts(alertsList);
        }
    }

    //region Statics FM

    protected static IMain getIMain() {
        // Returns the same main wrapper that getIMainStageRootPane reads its root pane from, here
        // typed as IMain for stage and design-provider access.
        return DesktopProvider.getMainWrapper();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    @SuppressWarnings("unused")
    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        // Every click, hint and background error in this class is logged here under TAG with an
        // empty message.
        return Provider.getAppLogger();
    }

    //endregion Statics FM
}
