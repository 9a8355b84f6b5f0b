/*
 * Builds the header strip of the expanded management view as an AnchorPane: a logo column, a
 * name/address pane that takes the spare width, and a row of circle buttons on the right.
 * Construction goes through createInstance off the visual thread, where init makes the main window
 * draggable by this header, builds and anchors the row, and loads the styles of the popups it
 * opens. Clicks on the buttons open a shared information popup, two web links, or the collapse
 * choices, each anchored to its button. Hints and popups are positioned by jobs queued to the
 * VisualUpdaterProvider, and the public update methods pass data on to the child panes when they
 * exist.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.BuildConfigHelper;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.SecondScreenFormController;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.core.JfxMoveAbility;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.WindowForJfxMoveAbilityHelper;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.interfaces.CircleButtonAction;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintConstants2024;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintPane2024;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintType2024;
import com.fm.desktop.nonet.clients.core.enums.SwitchWindowSource;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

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
import javafx.stage.Window;
import javafx.util.Duration;

public class HeaderForManageExpandedPane2024 extends AnchorPane {
    /**
     * Passed as the tag to every logError call in this class.
     */
    private static final String TAG = HeaderForManageExpandedPane2024.class.getName();
    /**
     * Top inset of hBoxCont inside this pane; together with the bottom and side constants it is
     * applied once in init through setAnchors.
     */
    private static final double HBOX_CONT_ANCHOR_TOP = 23.0;
    private static final double HBOX_CONT_ANCHOR_BOTTOM = 8.0;
    private static final double EMPTY_SPACE_BEFORE_LOGO_FM_FT_PHONES_PANE_HEIGHT = 10.0;
    private static final long TOOLTIP_ACTIVATION_DELAY = 250L;
    /**
     * Left and right insets share one value, so the row stays horizontally centred.
     */
    public static final double HBOX_CONT_ANCHOR_LEFT_RIGHT = 26.0;
    /**
     * The small width separates the circle buttons; the big width separates the logo column, the
     * name pane and the button group.
     */
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL = 8.0;
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG = 40.0;
    /**
     * The pointer must stay over a hinted button this long before its hint is shown.
     */
    public static final double HINT_TIMER_DELAY_MS = 500; //ms
    private static final double EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON = 1.0;

    /**
     * Height of the spacer placed under the logo pane in the logo column.
     */
    private static final double EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT = 8.0;

    private HBox hBoxCont = null;
    private VBox vBoxContForLogoFtVersion;
    private LogoFmFtPhonesFlowPane logoFmFtPhonesPane = null;
    private Label versionLabel;
    private NameFtAddrPane2024 nameFtAddrPane2024;
    private CircleButton showCasesOfCollapsingButton;
    private CircleButton informationCircleButton;

    /**
     * Created once while the row is built and reused for every click on the information button; it
     * is never a child of the row, only shown as a popup.
     */
    private InformationPane2024 informationPane;

    private DefaultStatePane2024 defaultStatePane;

    /**
     * Must be called off the visual thread, because the constructor builds all children and init
     * checks this. The stylesheet is registered with StyleController and the style class is added
     * only after the children exist.
     */
    public static HeaderForManageExpandedPane2024 createInstance(DefaultStatePane2024 defaultStatePane)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        HeaderForManageExpandedPane2024 result = new HeaderForManageExpandedPane2024(defaultStatePane);
        result.getStylesheets().clear();
        StyleController tvc = StyleController.getInstance();
        String styleFileName = "/app/styles/headerForManageExpandedPane2024.css";
        tvc.addNewStyleClass(styleFileName);
        result.getStyleClass().add("root-pane-header-for-mep2024");
        return result;
    }

    /**
     * Private, so that every instance gets its stylesheet and style class from createInstance.
     */
    private HeaderForManageExpandedPane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }

    /**
     * Window dragging is set up before the children are added, and the anchors can only be set
     * once hBoxCont is a child of this pane.
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();
        this.defaultStatePane = defaultStatePane;
        createSettingsForMe();
        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_ANCHOR_TOP, HBOX_CONT_ANCHOR_LEFT_RIGHT,
                HBOX_CONT_ANCHOR_BOTTOM, HBOX_CONT_ANCHOR_LEFT_RIGHT);
        loadChildStyles();
    }

    /**
     * Loads styles for popup panes that open later over the main window and are not part of this
     * header's tree.
     */
    private void loadChildStyles() {
        InformationPane2024.loadMyStyle();
        AlertsListPane2024.loadMyStyle();
        CasesOfCollapsePane.loadMyStyle();
        OneItemCaseOfCollapsePane.loadMyStyle();
    }

    /**
     * The order of children is the visual order from left to right: logo column, big spacer, name
     * pane, big spacer, then the button group. Only the name pane has Hgrow ALWAYS, so it alone
     * absorbs width changes and the buttons stay against the right edge.
     */
    protected HBox createHBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox result = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-header-for-mep2024");
        vBoxContForLogoFtVersion = createVBoxContForLogoFtVersionFtChilds();
        result.getChildren().add(vBoxContForLogoFtVersion);
        result.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG, 1.0));
        nameFtAddrPane2024 = NameFtAddrPane2024.createInstance();
        result.getChildren().add(nameFtAddrPane2024);
        HBox.setHgrow(nameFtAddrPane2024, Priority.ALWAYS);
        result.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG, 1.0));
        List<Node> buttonsGroup = createButtonsGroup();
        result.getChildren().addAll(buttonsGroup);
        // Built after the buttons, so informationCircleButton is already set when the popup
        // exists.
        informationPane = InformationPane2024.createInstance(false);
        return result;
    }

    private VBox createVBoxContForLogoFtVersionFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox result = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-logo-build-num-for-mep2024");
        // Spacers are 1 px wide, so they add vertical gaps only: 10 above the logo pane and 8
        // below it.
        result.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BEFORE_LOGO_FM_FT_PHONES_PANE_HEIGHT));
        logoFmFtPhonesPane = LogoFmFtPhonesFlowPane.createInstance();
        result.getChildren().add(logoFmFtPhonesPane);
        result.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT));
        return result;
    }

    private Label createVersionLabel() throws Throwable {
        // Prefixes the build's version name with "v ".
        String text = "v ";
        text += BuildConfigHelper.getInstance().getVersionName();
        Label result = getJavaFxUtilsIV().overrideStyle(new Label(text), "version-label-for-mep2024");
        return result;
    }

    /**
     * Looked up again on every call rather than cached, so popups always go to the current root
     * pane of the main window.
     */
    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * Runs from the information button's click handler and needs the visual thread. It wraps the
     * root pane as a popup host and passes the button as the anchor for the shared
     * informationPane.
     */
    private void  changeStateSettingsPane(CircleButton informationCircleButton) throws  Throwable  {
        ThreadType.checkVisualThread();
        PaneToShowPopupOfMainWnd paneWrapper = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        InformationPane2024.showInformationPane2024AsSafe(paneWrapper, informationCircleButton, informationPane, true);
    }

    /**
     * The pane is rebuilt and its move is queued before it is shown; the layout itself is applied
     * later by the queued job.
     */
    private void showSettingsPane(CircleButton informationCircleButton) throws  Throwable  {
        updateSettingsPaneView();
        updateSettingsPaneCoordinates(informationCircleButton);
        getIMainStageRootPane().showDialogPanel(informationPane);
    }

    private void hideSettingsPane() throws  Throwable  {
        // Removes the shared information popup from the main root pane.
        getIMainStageRootPane().removeAnyChild(informationPane);;
    }

    private void updateSettingsPaneView() throws Throwable  {
        informationPane.rebuildPane(true);
    }

    /**
     * The placement runs as a VisualUpdaterEvent job wrapped in RunnableAsSafe with the app
     * logger, and the job asserts it is not on the visual thread. The y value is shifted down by
     * one pixel, so a computed point of (120, 40) gives layoutX 120 and layoutY 41.
     */
    private void updateSettingsPaneCoordinates(CircleButton informationCircleButton) throws Throwable {
        RunnableAsSafe createInstanceInvokerVar = new RunnableAsSafe(getAppLogger(),
                        () -> {
                            ThreadType.checkNoVisualThread();
                            PointFM coordinates = informationPane
                                    .determineCoordinates(informationCircleButton, true);
                            informationPane.setLayoutX(coordinates.getX());
                            informationPane.setLayoutY(coordinates.getY() + 1);
                        });
        VisualUpdaterEvent messageVar = new VisualUpdaterEvent(
                VisualUpdaterEventType.updateInformationPaneCoordinates, createInstanceInvokerVar);
        getVisualUpdaterProvider().addEvent(messageVar);
    }

    /**
     * Called when the hover timer finishes, on the visual thread. Any failure is logged and not
     * rethrown, so a bad hint cannot break mouse handling.
     */
    private void showHintPaneAsSafe(CircleButton circleButton) {
        try {
            ThreadType.checkVisualThread();
            updateHintPaneCoordinates(circleButton);
            getIMainStageRootPane().showDialogPanel(circleButton.getHintPane());
        } catch (Throwable throwable) {
            getAppLogger().logError(TAG, "", throwable);
        }
    }

    /**
     * Removes this button's hint pane from the main root pane.
     */
    private void hideHintPane(CircleButton circleButton) throws  Throwable {
        getIMainStageRootPane().removeAnyChild(circleButton.getHintPane());
    }

    /**
     * The cast holds because createCircleButton only ever sets a HintPane2024 as a hint pane. The
     * one-pixel y shift matches the information popup.
     */
    private void updateHintPaneCoordinates(CircleButton hintOfThisButton) throws Throwable {
        RunnableAsSafe createInstanceInvokerVar = new RunnableAsSafe(getAppLogger(),
                () -> {
                    ThreadType.checkNoVisualThread();
                    HintPane2024 hintPane10 = (HintPane2024)hintOfThisButton.getHintPane();
                    PointFM coordinates = hintPane10.determineCoordinates(hintOfThisButton, true);
                    hintPane10.setLayoutX(coordinates.getX());
                    hintPane10.setLayoutY(coordinates.getY() + 1);
        });
        VisualUpdaterEvent messageVar = new VisualUpdaterEvent(
                VisualUpdaterEventType.updateHintPaneCoordinates, createInstanceInvokerVar);
        getVisualUpdaterProvider().addEvent(messageVar);
    }

    /**
     * Returns seven nodes, four buttons with three small spacers between them. The information and
     * collapse buttons are kept in fields for later styling and anchoring and have no hint; the
     * two link buttons get top-sided hints.
     */
    protected List<Node> createButtonsGroup() throws Throwable {
        List<Node> result = new ArrayList<Node>();
        informationCircleButton = createCircleButton(CircleButtonType.INFO_2_BUTTON, (circleButton, mouseEvent) -> {
            try {
                changeStateSettingsPane(circleButton);
            } catch (Throwable e) {
                getAppLogger().logError(TAG, "", e);
            }
        }, HintType2024.NONE);
        result.add(informationCircleButton);
        result.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, 1.0));
        result.add(createCircleButton(CircleButtonType.SECOND_SCREEN_BUTTON, (circleButton, mouseEvent) -> {
            // Opening the link is published to the main thread, and the call waits for it.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getJavaFxUtilsIV().openHyperlink(
                    SecondScreenFormController.SECOND_SCREEN_URL));
        }, HintType2024.TOP_SIDED));
        result.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, 1.0));
        result.add(createCircleButton(CircleButtonType.GO_TO_LK_BUTTON, (circleButton, mouseEvent) -> {
            // Builds the link from the https scheme plus the cabinet host in the build
            // configuration.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getJavaFxUtilsIV().openHyperlink(
                    "https://" + BuildConfigHelper.getInstance().getCabinetHost()));
        }, HintType2024.TOP_SIDED));
        result.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, 1.0));
        showCasesOfCollapsingButton = createCircleButton(CircleButtonType.COLLAPSE_WINDOW_BUTTON_FT_POPUP,
                (circleButton, mouseEvent) -> collapseWindowButtonFtPopupClickedProcAsSafe(), HintType2024.NONE);
        result.add(showCasesOfCollapsingButton);
        return result;
    }

    /**
     * Exceptions thrown by the action are caught and logged inside the click handler, so they
     * never reach the JavaFX event dispatch.
     */
    private CircleButton createCircleButton(CircleButtonType circleButtonType, CircleButtonAction action,
            HintType2024 hintType) throws Throwable {
        CircleButton result = CircleButton.createInstance(circleButtonType);
        result.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
            try {
                action.perform(result, event);
            } catch (Throwable e) {
                getAppLogger().logError(TAG, "", e);
            }
        });
        // With HintType2024.NONE the button gets no hint pane, no timer and no hover handlers.
        if (hintType != HintType2024.NONE) {
            HintPane2024 hintPane = HintPane2024.createInstance(HintConstants2024.getHintText(circleButtonType), hintType, HintConstants2024.getArrowShift(circleButtonType));
            result.setHintPane(hintPane);
            // the hint is shown only after the pointer stays over the button for the delay
            PauseTransition pauseTransition = new PauseTransition(Duration.millis(HINT_TIMER_DELAY_MS));
            // Each entry restarts the timer from zero, so leaving and entering again restarts the
            // full 500 ms wait.
            result.addEventHandler(MouseEvent.MOUSE_ENTERED,
                    (event) -> {
                        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> pauseTransition.playFromStart());
                    });
            // Stopping the timer first stops a hint from appearing after the pointer has left, and
            // removing the pane hides a hint already shown.
            result.addEventHandler(MouseEvent.MOUSE_EXITED,
                    (event) -> {
                        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                            pauseTransition.stop();
                            hideHintPane(result);
                        });
                    });
            // The finish handler runs on the JavaFX thread, which showHintPaneAsSafe requires.
            pauseTransition.setOnFinished((event) -> {
                showHintPaneAsSafe(result);

            });
        }
        return result;
    }

    /**
     * Offering the collapse-to-bottom option is the negation of the player check, so it is offered
     * only when isEnableToInitVideoPlayers returns false. The collapse button is passed as the
     * popup's anchor.
     */
    protected void collapseWindowButtonFtPopupClickedProcAsSafe() {
        IPaneToShowPopup paneWrapper = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        boolean enableToShowCollapseToBottomPane = !SPPlayerProvider.getInstance().isEnableToInitVideoPlayers();
        CasesOfCollapsePane.showCasesOfCollapsePaneAsSafe(paneWrapper, showCasesOfCollapsingButton, true,
                enableToShowCollapseToBottomPane, SwitchWindowSource.MAIN_STAGE_MANAGE_EXPANDED_PANE);
    }

    /**
     * Only asserts that the caller is off the visual thread.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Sizes are applied through applySizeForMinPrefMax, giving each spacer the fixed width and
     * height it is built with.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {
        Pane result = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-header-for-mep2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(result, width, height);
        return result;
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /**
     * Attaches a JfxMoveAbility for the main window to this pane, so dragging the header moves the
     * window.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        IWindowForJfxMoveAbility wnd = WindowForJfxMoveAbilityHelper
                .createInstance(DesktopProvider.getMainWrapper());
                JfxMoveAbility movingAbility = new JfxMoveAbility(wnd, this);
        movingAbility.addMovingAbility();

    }

    /**
     * Does nothing until createButtonsGroup has set the field.
     */
    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) {
        if (informationCircleButton != null) {
            informationCircleButton.applyNewStyle(circleButtonType);
        }
    }

    /**
     * Forwarded to the name pane; does nothing if the row has not been built.
     */
    public void updateAddressAndPointName(String addressWrapper, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (nameFtAddrPane2024 != null) {
            nameFtAddrPane2024.updateAddressAndPointName(addressWrapper, pointName);
        }
    }

    /**
     * Needs a non-visual thread, and is silently ignored before informationPane exists.
     */
    public void updatePlaceId(String placeId) throws Throwable  {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updatePlaceId(placeId);
        }
    }
    /**
     * Same thread check and null guard as updatePlaceId; the list is passed on unchanged.
     */
    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable  {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updateStatuses(statuses);
        }
    }

    /**
     * Same rule as updateStatuses, for alerts.
     */
    public void updateAlerts(List<Alert> alerts) throws Throwable  {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updateAlerts(alerts);
        }
    }

    /**
     * The popup counts as visible only while the utility can find a window for it, which means it
     * is attached to a window's scene; false before it is created.
     */
    public boolean isInformationPaneVisible() {
        boolean result = false;
        if (informationPane != null) {
            Window window = getJavaFxUtilsIV().getWindowByComponent(informationPane);
            if (window != null) {
                result = true;
            }
        }
        return  result;
    }

    /**
     * Shared singleton helper for styling, sizing, thread publishing and window lookup.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Logger used for every error caught in this class.
     */
    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

}
