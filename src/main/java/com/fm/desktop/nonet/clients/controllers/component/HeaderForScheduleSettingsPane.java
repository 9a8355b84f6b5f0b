/*
 * Builds the header bar of the schedule settings screen as an AnchorPane holding one HBox. The
 * HBox holds a column with the logo, phones and version, a name-and-address pane that takes the
 * spare width, and a row of three circle buttons. Construction checks that it is not on the visual
 * thread. Click and hover handlers run on the visual thread and either open popups through the
 * main stage root pane or queue layout work on VisualUpdaterProvider. The information popup is
 * built once while the layout is created, and the public update methods pass new statuses, alerts,
 * place id and address on to the child panes when those exist.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.BuildConfigHelper;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.core.IStageImpl;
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
import com.fm.desktop.common.tools.PlatformProvider;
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
import javafx.stage.Stage;
import javafx.util.Duration;

public class HeaderForScheduleSettingsPane extends AnchorPane {

    private static final String TAG = HeaderForScheduleSettingsPane.class.getName();

    /**
     * Anchor offsets (top 23, left and right 26, bottom 8) that init applies to the HBox inside
     * this pane.
     */
    private static final double HBOX_CONT_ANCHOR_TOP = 23.0;
    private static final double HBOX_CONT_ANCHOR_BOTTOM = 8.0;
    private static final double EMPTY_SPACE_BEFORE_LOGO_FM_FT_PHONES_PANE_HEIGHT = 10.0;
    private static final long TOOLTIP_ACTIVATION_DELAY = 250;
    public static final double HBOX_CONT_ANCHOR_LEFT_RIGHT = 26.0;
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL = 8.0;
    public static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG = 40.0;
    /**
     * Hover time in milliseconds before a button's hint appears; createCircleButton uses it as the
     * length of the PauseTransition.
     */
    public static final double HINT_TIMER_DELAY_MS = 500;
    /**
     * Added to the Y coordinate of the hint and information popups, so each one sits 1 pixel lower
     * than its computed point. It is also the height of the spacer panes between buttons.
     */
    private static final double EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON = 1.0;

    private static final double EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT = 8.0;

    /**
     * The indentation of these fields follows the node tree: the VBox and its logo and label sit
     * inside the HBox, next to the name pane and the buttons.
     */
    private HBox hBoxCont = null;
        private VBox vBoxContForLogoFtVersion;
            private LogoFmFtPhonesFlowPane logoFmFtPhonesPane = null;
            private Label versionLabel;
        private NameFtAddrPane2024 nameFtAddrPane2024;

        private CircleButton showCasesOfCollapsingButton;
        private CircleButton informationCircleButton;
        private InformationPane2024 informationPane;

        private DefaultStatePane2024 defaultStatePane;

    
    /**
     * Factory that builds the pane and then styles it. It clears the pane's own stylesheets,
     * registers the header CSS through StyleController and adds the root style class. It must be
     * called off the visual thread, since init and its helpers check for that.
     */
    public static HeaderForScheduleSettingsPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        final HeaderForScheduleSettingsPane mainStageRootPane = new HeaderForScheduleSettingsPane(defaultStatePane);

        mainStageRootPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/headerForScheduleSettingsPane.css");
        mainStageRootPane.getStyleClass().add("root-pane-header-for-ssp");

        return mainStageRootPane;
    }

    private HeaderForScheduleSettingsPane(final DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }

    /**
     * The move handlers are installed before any child is built, and the anchors are set only
     * after hBoxCont has been added as a child.
     */
    protected void init(final DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;
        
        createSettingsForMe();

        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);

        getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_ANCHOR_TOP, HBOX_CONT_ANCHOR_LEFT_RIGHT, HBOX_CONT_ANCHOR_BOTTOM, HBOX_CONT_ANCHOR_LEFT_RIGHT);
    }

    /**
     * Children are added left to right: the logo/version column, a 40x1 spacer, the name and
     * address pane, another 40x1 spacer, then the buttons. The information pane is created here
     * but never added to the HBox; it is shown later as a dialog panel. The info button's click
     * handler reads informationPane only when clicked, so creating the pane after the buttons
     * causes no problem.
     */
    protected HBox createHBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox newHBoxCont;
        newHBoxCont = new HBox();
        newHBoxCont = getJavaFxUtilsIV().overrideStyle(newHBoxCont, "hbox-cont-header-for-ssp");
        
        vBoxContForLogoFtVersion = createVBoxContForLogoFtVersionFtChilds();
        newHBoxCont.getChildren().add(vBoxContForLogoFtVersion);

        newHBoxCont.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG, EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON));

        nameFtAddrPane2024 = NameFtAddrPane2024.createInstance();
        newHBoxCont.getChildren().add(nameFtAddrPane2024);
        // ALWAYS growth lets the name pane take all spare width, which pushes the buttons to the
        // right edge.
        HBox.setHgrow(nameFtAddrPane2024, Priority.ALWAYS);

        newHBoxCont.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_BIG, EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON));

        List<Node> buttonsGroup = createButtonsGroup();
        newHBoxCont.getChildren().addAll(buttonsGroup);

        informationPane = InformationPane2024.createInstance(false);
        
        return newHBoxCont;
    }

    private VBox createVBoxContForLogoFtVersionFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        VBox newVbox;
        newVbox = new VBox();
        newVbox = getJavaFxUtilsIV().overrideStyle(newVbox, "vbox-cont-for-logo-build-num-for-ssp");
        
        // A spacer 1 wide and 10 high puts a gap above the logo pane. A second spacer at 8 high
        // separates the logo from the version label.
        newVbox.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BEFORE_LOGO_FM_FT_PHONES_PANE_HEIGHT));
        
        logoFmFtPhonesPane = LogoFmFtPhonesFlowPane.createInstance();
        newVbox.getChildren().add(logoFmFtPhonesPane);
        
        newVbox.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT));
        
        versionLabel = createVersionLabel();
        newVbox.getChildren().add(versionLabel);
        
        return newVbox;
    }

    private Label createVersionLabel() throws Throwable {
        // The text is "v " plus the build's version name, for example "v 1.4.0" when the version
        // name is "1.4.0".
        String versionHeadline = "v " + BuildConfigHelper.getInstance().getVersionName();

        Label newVersionLabel = new Label(versionHeadline);
        newVersionLabel = getJavaFxUtilsIV().overrideStyle(newVersionLabel, "version-label-for-ssp");

        return newVersionLabel;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * Handler for the information button. It wraps the main root pane as a popup host and passes
     * the clicked button and the one shared informationPane to InformationPane2024, which decides
     * what to show.
     */
    private void changeStateSettingsPane(CircleButton circleButton) throws Throwable {
        ThreadType.checkVisualThread();

        PaneToShowPopupOfMainWnd paneToShowPopup = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        InformationPane2024.showInformationPane2024AsSafe(paneToShowPopup, circleButton, informationPane, true);
    }

    /**
     * Rebuilds the pane, queues its repositioning, then shows it. The coordinates are set through
     * a queued event, so the pane can show up before it has moved.
     */
    private void showSettingsPane(CircleButton circleButton) throws Throwable {
        updateSettingsPaneView();
        updateSettingsPaneCoordinates(circleButton);

        getIMainStageRootPane().showDialogPanel(informationPane);
    }

    private void hideSettingsPane() throws Throwable {
        getIMainStageRootPane().removeAnyChild(informationPane);
    }

    private void updateSettingsPaneView() throws Throwable {
        informationPane.rebuildPane(true);
    }

    private void updateSettingsPaneCoordinates(CircleButton circleButton) throws Throwable {
        // Wrapped in RunnableAsSafe with the app logger. The position is worked out against the
        // button, and Y is then moved down by EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON.
        RunnableAsSafe updateInformationPaneCoordinatesRunnable = new RunnableAsSafe(getAppLogger(), () -> {
            ThreadType.checkNoVisualThread();

            PointFM paneCoordinates = informationPane.determineCoordinates(circleButton, true);
            informationPane.setLayoutX(paneCoordinates.getX());
            informationPane.setLayoutY(paneCoordinates.getY() + EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
        });

        // Runs through VisualUpdaterProvider as a typed event instead of being applied directly.
        VisualUpdaterEvent updateInformationPaneCoordinatesEvent = new VisualUpdaterEvent(VisualUpdaterEventType.updateInformationPaneCoordinates, updateInformationPaneCoordinatesRunnable);
        getVisualUpdaterProvider().addEvent(updateInformationPaneCoordinatesEvent);
    }

    /**
     * Called when the hover PauseTransition finishes. It queues the hint's repositioning and then
     * shows the hint as a dialog panel. Any error is logged rather than thrown, because this runs
     * from an animation callback.
     */
    private void showHintPaneAsSafe(CircleButton circleButton) {
        try {
            ThreadType.checkVisualThread();
            
            updateHintPaneCoordinates(circleButton);
            
            getIMainStageRootPane().showDialogPanel(circleButton.getHintPane());
        } catch(Throwable e) {
            getAppLogger().logError(TAG, "", e);
        }
    }

    private void hideHintPane(CircleButton circleButton) throws Throwable {
        getIMainStageRootPane().removeAnyChild(circleButton.getHintPane());
    }
    
    private void updateHintPaneCoordinates(CircleButton circleButton) throws Throwable {
        // Same pattern as updateSettingsPaneCoordinates, but for the button's HintPane2024. The
        // cast requires that the hint was created by createCircleButton.
        RunnableAsSafe updateHintPaneCoordinatesRunnable = new RunnableAsSafe(getAppLogger(), () -> {
            ThreadType.checkNoVisualThread();
            
            HintPane2024 hintPane = (HintPane2024)circleButton.getHintPane();
            PointFM hintPaneCoordinates = hintPane.determineCoordinates(circleButton, true);
            hintPane.setLayoutX(hintPaneCoordinates.getX());
            hintPane.setLayoutY(hintPaneCoordinates.getY() + EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
        });

        VisualUpdaterEvent updateHintPaneCoordinatesEvent = new VisualUpdaterEvent(VisualUpdaterEventType.updateHintPaneCoordinates, updateHintPaneCoordinatesRunnable);
        getVisualUpdaterProvider().addEvent(updateHintPaneCoordinatesEvent);
    }
    
    /**
     * isEnableToClick works as a guard against repeated clicks: the first click turns it off, so
     * any click that arrives while a minimize is running is ignored. mouseEvent may be null, and
     * it is consumed only when present.
     */
    public static void minimizeToTrayWindowAsSafe(CircleButton closeWindowButton, MouseEvent mouseEvent) {
        try {
            ThreadType.checkVisualThread();
            
            boolean enableToClickClose = closeWindowButton.isEnableToClick();
            if (enableToClickClose) {
                closeWindowButton.setEnableToClick(false);
                if (mouseEvent != null) {
                    mouseEvent.consume();
                }

                // The minimize runs in the background. The finally block turns clicking back on
                // even if minimizeWindowEx throws.
                AsyncRXTask.doInBackgroundAsSafe(() -> {
                    try {
                        minimizeWindowEx(true, closeWindowButton);
                    } finally {
                        closeWindowButton.setEnableToClick(true);
                    }
                });
            }
        } catch(Throwable e) {
            getAppLogger().logError(TAG, "", e);
        }
    }

    /**
     * Shows the limited-function stage first, then hides the window that owns the button. The hide
     * is run on the main thread and waited for. The stage comes from the button's scene, so the
     * button must be attached to a shown window.
     */
    protected static void minimizeWindowEx(boolean showMinimizeToTray, CircleButton closeWindowButton) throws Throwable  {
        ThreadType.checkNoVisualThread();

        DesktopProvider.getMainWrapper().getINoNetClientsDesignProvider().createAndShowLimitedFuncStage();

        Stage stage = (Stage)closeWindowButton.getScene().getWindow();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            PlatformProvider.getPlatformTools().hideForm(IStageImpl.createInstance(stage));
        });
    }
    
    /**
     * Returns the information button, the go-to-cabinet button and the collapse button, with a
     * spacer 8 wide and 1 high between each pair. Only the cabinet button is given a hint
     * (TOP_SIDED).
     */
    protected List<Node> createButtonsGroup() throws Throwable {
        List<Node> group = new ArrayList<>();

        // informationCircleButton
        informationCircleButton = createCircleButton(CircleButtonType.INFO_2_BUTTON, (b, e)-> {
            try {
                changeStateSettingsPane(b);
            } catch(Throwable e2) {
                getAppLogger().logError(TAG, "", e2);
            }
        }, HintType2024.NONE);
        group.add(informationCircleButton);
        
        group.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON));

        // goToLkButton
        CircleButton goToLkButton = createCircleButton(CircleButtonType.GO_TO_LK_BUTTON, (b, e)-> getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->  getJavaFxUtilsIV().openHyperlink("https://" + BuildConfigHelper.getInstance().getCabinetHost())), HintType2024.TOP_SIDED);
        group.add(goToLkButton);
        
        group.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON));

        // showCasesOfCollapsingButton
        showCasesOfCollapsingButton = createCircleButton(CircleButtonType.COLLAPSE_WINDOW_BUTTON_FT_POPUP, (b, e)-> collapseWindowButtonFtPopupClickedProcAsSafe(), HintType2024.NONE);
        group.add(showCasesOfCollapsingButton);
        
        return group;
    }

    /**
     * Each button gets one click handler that logs any Throwable, so a failing action never
     * reaches JavaFX. With HintType2024.NONE no hint pane or timer is created.
     */
    private CircleButton createCircleButton(CircleButtonType circleButtonType, CircleButtonAction circleButtonAction, HintType2024 hintTypeParam) throws Throwable {
        CircleButton newCircleButton = CircleButton.createInstance(circleButtonType);
        
        newCircleButton.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            try {
                circleButtonAction.perform(newCircleButton, e);
            } catch(Throwable e2) {
                getAppLogger().logError(TAG, "", e2);
            }
        });

        if (hintTypeParam != HintType2024.NONE) {
            HintPane2024 hintPane = HintPane2024.createInstance(HintConstants2024.getHintText(circleButtonType), hintTypeParam, HintConstants2024.getArrowShift(circleButtonType));
            newCircleButton.setHintPane(hintPane);
        
            // A new timer is made for each button. Entering the button restarts the timer from
            // zero. Leaving it stops the timer and removes the hint, so a short pass over the
            // button never shows the hint.
            final PauseTransition pauseTransition = new PauseTransition(Duration.millis(HINT_TIMER_DELAY_MS));
            newCircleButton.addEventHandler(MouseEvent.MOUSE_ENTERED, e-> 
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
                    pauseTransition.playFromStart()));
            newCircleButton.addEventHandler(MouseEvent.MOUSE_EXITED, e ->
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        pauseTransition.stop();
                    
                        hideHintPane(newCircleButton);
                    }));
            pauseTransition.setOnFinished(e -> showHintPaneAsSafe(newCircleButton));
        }

        return newCircleButton;
    }

    protected void collapseWindowButtonFtPopupClickedProcAsSafe() {
        IPaneToShowPopup paneToShowPopup = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        // The collapse-to-bottom choice is offered only when SPPlayerProvider reports that video
        // players cannot be initialised.
        boolean collapseToBottomEnabled = !SPPlayerProvider.getInstance().isEnableToInitVideoPlayers();
        CasesOfCollapsePane.showCasesOfCollapsePaneAsSafe(paneToShowPopup, showCasesOfCollapsingButton, true, collapseToBottomEnabled, SwitchWindowSource.MAIN_STAGE_SCHEDULE_PANE);
    }
    
    /**
     * Only checks the thread; nothing is redrawn.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }
    
    /**
     * Setting the same value for min, pref and max keeps the spacer at exactly the given width and
     * height, so it never grows or shrinks in the layout.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {
        Pane newEmptyPane = new Pane();
        newEmptyPane = getJavaFxUtilsIV().overrideStyle(newEmptyPane, "empty-grow-pane-header-for-ssp");
        
        getJavaFxUtilsIV().applySizeForMinPrefMax(newEmptyPane, width, height);
        
        return newEmptyPane;
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }
    
    /**
     * Applies the fast-speed setting to the pane and makes the header a drag area that moves the
     * main window through JfxMoveAbility.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        
        IWindowForJfxMoveAbility windowForJfxMoveAbility = WindowForJfxMoveAbilityHelper.createInstance(DesktopProvider.getMainWrapper());
        JfxMoveAbility jfxMoveAbility = new JfxMoveAbility(windowForJfxMoveAbility, this);
        jfxMoveAbility.addMovingAbility();
    }

    /**
     * Does nothing while informationCircleButton is null.
     */
    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) {
        if (informationCircleButton != null) {
            informationCircleButton.applyNewStyle(circleButtonType);
        }
    }

    /**
     * The null check makes the call do nothing while the pane has not been created yet.
     */
    public void updateAddressAndPointName(String pointAddr, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if (nameFtAddrPane2024 != null) {
            nameFtAddrPane2024.updateAddressAndPointName(pointAddr, pointName);
        }
    }

    /**
     * This method and the two after it pass data to the one informationPane, so the popup already
     * holds current data when it is next shown.
     */
    public void updatePlaceId(String placeIdRow2) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (informationPane != null) {
            informationPane.updatePlaceId(placeIdRow2);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> mainViewStatuses) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (informationPane != null) {
            informationPane.updateStatuses(mainViewStatuses);
        }
    }

    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if (informationPane != null) {
            informationPane.updateAlerts(alerts);
        }
    }

    // For shorter work with objects - start
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    // For shorter work with objects - end
}
