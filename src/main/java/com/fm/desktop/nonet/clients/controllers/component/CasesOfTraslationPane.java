/*
 * Builds and shows a small popup navigation menu: a rounded panel with clickable items for the
 * translation, schedule and settings panes, plus an arrow image above or below it. The item for
 * the pane that opened the menu is left out. showCasesOfTraslationPaneAsSafe is the entry point.
 * It queues a visual-updater event whose runnable clears earlier popup overlays, builds a
 * ParentForPopupPanes overlay and creates the menu through createInstance. It then wires each item
 * to a runnable from createGoToEditPane, places the menu next to the calling node and shows the
 * overlay. A click on an item runs its stored runnable, which queues a second event that removes
 * the overlay and then navigates from the caller pane to the target pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.core.enums.OneItemCasesOfTraslationPaneType;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CasesOfTraslationPane extends AnchorPane {


    private static final String TAG = CasesOfTraslationPane.class.getName();


    /**
     * Extra gap subtracted when the menu is placed above the caller, so its bottom edge stops this
     * far above the caller's top.
     */
    private static final double SMALL_HEIGHT_DIFF_FOR_BEAUTY = 5.0;
    private static final double EMPTY_PANE_SIZE = 6.0;
    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
    private static final String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";
    private static final double ARROW_IMAGE_VIEW_WIDTH = 10.0;
    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6.0;
    private static final double HINT_PANE_BACKGROUND_RADIUS = 20.0;
    private static final double TEXT_TOP_ANCHOR = 20.0;
    private static final double TEXT_RIGHT_ANCHOR = 20.0;
    private static final double TEXT_BOTTOM_ANCHOR = 20.0;
    private static final double TEXT_LEFT_ANCHOR = 20.0;
    /**
     * Added to the computed x when the menu is positioned, shifting it right by 4.
     */
    private static final double CASES_OF_COLLAPSE_PANE_LAYOUT_X_SHADOW_DIFF = 4.0;
    private static final double EMPTY_PANE_LEFT_BEFORE_ARROW_WIDTH = 30.0;
    /**
     * Subtracted from the caller-based x in determineCoordinatesForCasesOfCollapsePane. Example:
     * caller minX 100 in the overlay, layout minX 0, arrow x 30 gives 100 + 0 + 30 - 24 = 106, and
     * layoutX becomes 110 after the shadow shift.
     */
    private static final double DIFF_TO_SHOW_POPUP_WND = 24.0;


    /**
     * True puts the up arrow before the panel and places the menu below the caller; false puts the
     * down arrow after the panel and places the menu above the caller.
     */
    private boolean useTopArrow = true;

    /**
     * Pane type that opened the menu; the item leading back to this same pane is not created.
     */
    private NavigationPaneType callerSource;


    private VBox vBoxOuter = null;
    
    private AnchorPane whiteAnchorPane = null;

    /**
     * Holds the one arrow built, either up or down, because createVBoxOuter creates only one arrow
     * row.
     */
    private ImageView arrowImage = null;

    /**
     * These stay null until updateItemsProcs runs; execRunable skips null, so clicks before wiring
     * do nothing.
     */
    private RunnableAsSafe goToTranslationPane;
    private RunnableAsSafe goToScheduleEditPane;
    private RunnableAsSafe goToSettingsPane;

    /**
     * Stylesheets are cleared on the new instance, then the menu stylesheet is registered through
     * StyleController before the root style class is added.
     */
    public static CasesOfTraslationPane createInstance(boolean useTopArrow, NavigationPaneType callerSource)
            throws Throwable {

        ThreadType.checkNoVisualThread();

        CasesOfTraslationPane oneTrackMoverPane = new CasesOfTraslationPane(useTopArrow, callerSource);
        oneTrackMoverPane.getStylesheets().clear();
        loadMyStyle();
        oneTrackMoverPane.getStyleClass().add("root-one-cases-otp");
        return oneTrackMoverPane;

    }

    public static void loadMyStyle() {

        StyleController.getInstance().addNewStyleClass("/app/styles/casesOfTraslationPane.css");

    }


    /**
     * Private, so instances come only from createInstance, which also applies styling.
     */
    private CasesOfTraslationPane(boolean useTopArrow, NavigationPaneType callerSource) throws Throwable {

        init(useTopArrow, callerSource);

    }


    /**
     * Click consumption is set up before the children are built; vBoxOuter is kept as the single
     * direct child.
     */
    protected void init(boolean useTopArrow, NavigationPaneType callerSource) throws Throwable {

        ThreadType.checkNoVisualThread();

        this.useTopArrow = useTopArrow;
        this.callerSource = callerSource;

        createSettingsForMe();

        vBoxOuter = createVBoxOuter();

        getChildren().add(vBoxOuter);

    }

    /**
     * Replaces all three targets at once. Any of them may be null, and the matching item then
     * ignores clicks.
     */
    public void updateItemsProcs (RunnableAsSafe goToTranslationPane,
                                  RunnableAsSafe goToScheduleEditPane,
                                  RunnableAsSafe goToSettingsPane)
    {
        this.goToTranslationPane = goToTranslationPane;
        this.goToScheduleEditPane = goToScheduleEditPane;
        this.goToSettingsPane = goToSettingsPane;
    }


    /**
     * Children are added top to bottom: a 6x6 spacer, the up-arrow row if useTopArrow is true, the
     * rounded panel with the items inset 20 on every side, and the down-arrow row if useTopArrow
     * is false.
     */
    private VBox createVBoxOuter() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-inner-cont1-cases-otp");

        Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cases-otp");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);
        vBox.getChildren().add(emptyPaneTop);

        if (useTopArrow) {

            HBox hBoxWithArrowUp = createHBoxWithArrowUp();
            vBox.getChildren().add(hBoxWithArrowUp);

        }

        whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(-1.0, -1.0, HINT_PANE_BACKGROUND_RADIUS);

        VBox vBoxWithItems = createVBoxWithItems();
        whiteAnchorPane.getChildren().add(vBoxWithItems);

        getJavaFxUtilsIV().setAnchors(whiteAnchorPane,
                vBoxWithItems, TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR, TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);

        vBox.getChildren().add(whiteAnchorPane);

        if (!useTopArrow) {

            HBox hBoxWithArrowDown = createHBoxWithArrowDown();
            vBox.getChildren().add(hBoxWithArrowDown);

        }

        return vBox;

    }

    /**
     * Each item is added only when callerSource differs from its target. Example: with
     * TRASLATION_PANE as caller, only the schedule and settings items appear. A caller type
     * matching none of the three gets all three items.
     */
    private VBox createVBoxWithItems() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-with-items-cases-otp");

        if (callerSource != NavigationPaneType.TRASLATION_PANE) {

            String toTranslationPaneText = Localization.getString(StringKeyFm.translation_menu);
            OneItemCasesOfTraslationPane moveUpPane = OneItemCasesOfTraslationPane.createInstance(
                    OneItemCasesOfTraslationPaneType.TO_TRANSLATION_PANE, toTranslationPaneText);
            // The handler reads the field at click time, so targets set by updateItemsProcs after
            // construction still take effect.
            moveUpPane.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
                execRunable(goToTranslationPane);
            });

            vBox.getChildren().add(moveUpPane);

        }

        if (callerSource != NavigationPaneType.SCHEDULE_EDIT_PANE) {
            String toScheduleEditText = Localization.getString(StringKeyFm.schedule);
            OneItemCasesOfTraslationPane toScheduleEditPane = OneItemCasesOfTraslationPane.createInstance(
                    OneItemCasesOfTraslationPaneType.TO_SCHEDULE_EDIT, toScheduleEditText);
            toScheduleEditPane.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
                execRunable(goToScheduleEditPane);
            });

            vBox.getChildren().add(toScheduleEditPane);
        }

        if (callerSource != NavigationPaneType.SETTINGS_PANE) {
            String toSettingsText = Localization.getString(StringKeyFm.app_settings_name);
            OneItemCasesOfTraslationPane moveDownToTheEndPane = OneItemCasesOfTraslationPane.createInstance(
                    OneItemCasesOfTraslationPaneType.TO_SETTINGS_PANE, toSettingsText);
            moveDownToTheEndPane.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
                execRunable(goToSettingsPane);
            });

            vBox.getChildren().add(moveDownToTheEndPane);

        }

        return vBox;

    }

    /**
     * Null-tolerant runner used by every item's click handler.
     */
    protected void execRunable(Runnable runnableAsSafe){
        if (runnableAsSafe != null)
            runnableAsSafe.run();
    }

    /**
     * Arrow-up row: a fixed spacer built with width 30 keeps the arrow 30 units from the left
     * edge.
     */
    private HBox createHBoxWithArrowUp() throws Throwable {

        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-cases-otp");


        Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_LEFT_BEFORE_ARROW_WIDTH, 1.0, "empty-pane-cases-otp");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);

        arrowImage = createArrowImageView(true);
        hBox.getChildren().add(arrowImage);

        return hBox;

    }

    private HBox createHBoxWithArrowDown() throws Throwable {

        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-cases-otp");


        Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_LEFT_BEFORE_ARROW_WIDTH, 1.0, "empty-pane-cases-otp");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);
        // Unlike the up row, the spacer grows to fill free width, which pushes the down arrow to
        // the right end of the row.
        HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

        arrowImage = createArrowImageView(false);
        hBox.getChildren().add(arrowImage);

        return hBox;

    }


    /**
     * The image is mouse transparent, so clicks on the arrow go through to what lies beneath it.
     * The image is fitted to 10x6 with its ratio kept.
     */
    private ImageView createArrowImageView(boolean useArrowUp) throws Throwable {

        ThreadType.checkNoVisualThread();


        ImageView imageView = new ImageView();

        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        Image bgImageSource;

        if (useArrowUp)
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        else
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE);

        imageView.setImage(bgImageSource);
        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);

        return imageView;

    }
    /**
     * Returns the constant (30, 0) whatever the arrow direction or actual layout. The 30 equals
     * EMPTY_PANE_LEFT_BEFORE_ARROW_WIDTH.
     */
    public PointFM getCoordsOfArrow() throws Throwable {

        double arrowXfromRightOfPane = 30.0;

        PointFM result = new PointFM(arrowXfromRightOfPane, 0.0);

        return result;

    }

    /**
     * Every click inside the menu is consumed here, so it stops at this pane and does not bubble
     * to the overlay's handlers; item handlers still run because they sit on the items, which
     * receive the event first.
     */
    protected void createSettingsForMe() {

        getJavaFxUtilsIV().applyFastSpeed(this);

        addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });

    }


    protected static VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected static IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    /**
     * Maps the caller's layout bounds to screen coordinates and then into the popup host's
     * coordinates. y is the caller's top plus its height, which is just below the caller. x is
     * derived from the caller's left edge and the arrow offset.
     */
    private static PointFM determineCoordinatesForCasesOfCollapsePane(
            IPaneToShowPopup iPaneToShowPopup,
            CasesOfTraslationPane casesOfCollapsePane, Node componentCaller,
            PointFM casesOfCollapsePaneRealSize)
            throws Throwable {

        ThreadType.checkNoVisualThread();

        Bounds circleButtonLayoutBounds = componentCaller.getLayoutBounds();

        Bounds screenBounds = componentCaller.localToScreen(circleButtonLayoutBounds);
        Bounds mainStageRootBounds = iPaneToShowPopup.screenToLocal(screenBounds);

        PointFM coordsOfArrowImage = casesOfCollapsePane.getCoordsOfArrow();

        double x = mainStageRootBounds.getMinX() + circleButtonLayoutBounds.getMinX();

        x = x + coordsOfArrowImage.getX() -DIFF_TO_SHOW_POPUP_WND;

        PointFM coords = new PointFM(0.0, 0.0);

        coords.setX(x);
        coords.setY(mainStageRootBounds.getMinY() + circleButtonLayoutBounds.getHeight());

        return coords;
    }

    /**
     * Two-stage runnable: running it only queues a visual-updater event. When that event runs, the
     * overlay is removed first and navigation from paneCaller to paneTarget happens second.
     */
    protected static RunnableAsSafe createGoToEditPane(IPaneToShowPopup iPaneToShowPopup,  ParentForPopupPanes parentForPopupPanes, NavigationPaneType paneCaller,  NavigationPaneType paneTarget) {

        RunnableAsSafe result = new RunnableAsSafe(getAppLogger(), () -> {

            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                iPaneToShowPopup.removeAnyChild(parentForPopupPanes);
                getIMain().getINoNetClientsDesignProvider().navigateFromSourceToTargetPane(paneCaller, paneTarget);
            });

            VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.casesOfTraslationPane_createGoToEditPane,
                    runnableAsSafe);

            getVisualUpdaterProvider().addEvent(event);

        });

        return result;
    }

    /**
     * The try covers only creating and queuing the event. The menu itself is built, measured and
     * shown later, when the queued runnable runs.
     */
    public static void showCasesOfTraslationPaneAsSafe(
            IPaneToShowPopup iPaneToShowPopup,
            Node componentCaller,
            boolean useTopArrow, NavigationPaneType callerSource)   {

        try {

            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                ThreadType.checkNoVisualThread();

                Objects.requireNonNull(callerSource);

                // Any earlier overlay is removed so that only one popup overlay is present at a
                // time.
                iPaneToShowPopup.removeAnyChildByClass(ParentForPopupPanes.class);

                // The overlay is created before the menu because each navigation runnable needs it
                // in order to remove it later.
                ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstanceByIPaneToShowPopup(iPaneToShowPopup, false);

                CasesOfTraslationPane casesOfCollapsePane = createInstance(useTopArrow, callerSource);

                RunnableAsSafe goToTranslationPane = createGoToEditPane(iPaneToShowPopup, parentForPopupPanes, callerSource, NavigationPaneType.TRASLATION_PANE);
                RunnableAsSafe goToScheduleEditPane = createGoToEditPane(iPaneToShowPopup, parentForPopupPanes, callerSource, NavigationPaneType.SCHEDULE_EDIT_PANE);
                RunnableAsSafe goToSettingsPane = createGoToEditPane(iPaneToShowPopup, parentForPopupPanes, callerSource, NavigationPaneType.SETTINGS_PANE);


                casesOfCollapsePane.updateItemsProcs(
                        goToTranslationPane,
                        goToScheduleEditPane,
                        goToSettingsPane);

                // The size is measured before the menu is added to the overlay, because placing
                // the menu above the caller needs its height.
                PointFM casesOfCollapsePaneRealSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(casesOfCollapsePane);

                PointFM coords = determineCoordinatesForCasesOfCollapsePane(
                        iPaneToShowPopup, casesOfCollapsePane, componentCaller, casesOfCollapsePaneRealSize);

                casesOfCollapsePane.setLayoutX(coords.getX() + CASES_OF_COLLAPSE_PANE_LAYOUT_X_SHADOW_DIFF);

                // Example: the caller top is 260 and its height is 40, so coords.y is 300; the
                // menu height is 150. With the top arrow, layoutY is 300. Otherwise layoutY is 300
                // - 150 - 40 - 5 = 105, so the menu ends at 255, 5 above the caller.
                if (useTopArrow)
                    casesOfCollapsePane.setLayoutY(coords.getY());
                else
                    casesOfCollapsePane.setLayoutY(coords.getY() - casesOfCollapsePaneRealSize.getY() -
                            componentCaller.getLayoutBounds().getHeight() - SMALL_HEIGHT_DIFF_FOR_BEAUTY);


                parentForPopupPanes.getChildren().add(casesOfCollapsePane);


                Bounds mainStageRootPaneBounds = iPaneToShowPopup.getLayoutBounds();
                // The overlay is sized to the host's full layout bounds, so it covers the whole
                // host area behind the menu.
                parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(), mainStageRootPaneBounds.getHeight());

                iPaneToShowPopup.showDialogPanel(parentForPopupPanes);

            });

            VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.casesOfTraslationPane_showCasesOfCollapsePane,
                    runnableAsSafe);

            getVisualUpdaterProvider().addEvent(event);

        }
        catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }

    }





}
