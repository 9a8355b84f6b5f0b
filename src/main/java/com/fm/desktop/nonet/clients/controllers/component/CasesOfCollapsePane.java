/*
 * Builds and shows a popup pane that lets the user switch the app window to full screen, a bottom
 * pane, a widget, the tray or the dock panel, with a small arrow pointing at the node that opened
 * it. showCasesOfCollapsePaneAsSafe queues a visual-updater event whose runnable removes any
 * earlier popup, builds a ParentForPopupPanes and this pane through createInstance, creates the
 * click actions with the create* factories, hands them over through updateItemsProcs, measures the
 * pane, places it with determineCoordinatesForCasesOfCollapsePane and shows it. The item panes
 * read the stored action fields only when clicked, so the actions can be attached after the items
 * are built. The construction methods are guarded by checkNoVisualThread, while the widget, tray
 * and dock actions are guarded by checkVisualThread and push their slow work to a background task.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NoNetClientsWindowState;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.common.helpers.TrayHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.desktop.nonet.clients.core.enums.OneItemCaseOfCollapsePaneType;
import com.fm.desktop.nonet.clients.core.enums.SwitchWindowSource;
import com.fm.lib.Locale.Localization;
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

public class CasesOfCollapsePane extends AnchorPane
{

    /**
     * Log tag used when showCasesOfCollapsePaneAsSafe fails to build or queue its event.
     */
    private static final String TAG = CasesOfCollapsePane.class.getName();

    //----------------------------------------------------------------------------------------
    // CONSTANTS

    private static final double SMALL_HEIGHT_DIFF_FOR_BEAUTY = 5.00;

    /**
     * Width and height of the spacer at the very top of the outer column.
     */
    private static final double EMPTY_PANE_SIZE = 6.00;

    /**
     * Image paths loaded by createArrowImageView; only one of the two is used per instance, chosen
     * by useTopArrow.
     */
    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";

    private static final String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";

    /**
     * Fit width of the arrow; half of it is also part of the arrow offset computed in
     * getCoordsOfArrow.
     */
    private static final double ARROW_IMAGE_VIEW_WIDTH = 10.00;

    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6.00;

    /**
     * Corner radius of the white rounded pane that holds the item list.
     */
    private static final double HINT_PANE_BACKGROUND_RADIUS = 20.00;

    /**
     * Insets of the item list inside the white pane, used together in createVBoxOuter.
     */
    private static final double TEXT_TOP_ANCHOR = 20.00;
    private static final double TEXT_RIGHT_ANCHOR = 20.00;
    private static final double TEXT_BOTTOM_ANCHOR = 20.00;
    private static final double TEXT_LEFT_ANCHOR = 20.00;

    /**
     * Added to the computed layout X in showCasesOfCollapsePaneAsSafe after the arrow has been
     * lined up with the caller.
     */
    private static final double CASES_OF_COLLAPSE_PANE_LAYOUT_X_SHADOW_DIFF = 4.00;

    /**
     * Fixed width of the spacer to the right of the arrow, so the arrow sits this far in from the
     * pane's right edge; getCoordsOfArrow depends on this value.
     */
    private static final double EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH = 20.00;

    //----------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTORS

    private boolean useTopArrow = true;

    /**
     * When false, the bottom-pane item is left out of the list even for sources that show the
     * other window items.
     */
    private boolean enableToShowCollapseToBottomPane = true;

    /**
     * Builds the pane, then empties its own stylesheet list, registers the shared sheet through
     * loadMyStyle and adds the root style class. Like init, this is guarded by
     * checkNoVisualThread.
     */
    public static CasesOfCollapsePane createInstance(boolean useTopArrow, boolean enableToShowCollapseToBottomPane,
                                                     SwitchWindowSource switchWindowSource)
            throws Throwable
    {
        ThreadType.checkNoVisualThread();

        CasesOfCollapsePane casesOfCollapsePane = new CasesOfCollapsePane(useTopArrow, enableToShowCollapseToBottomPane, switchWindowSource);
        // The instance's stylesheet list is cleared before the shared sheet is registered and the
        // root class is added below.
        casesOfCollapsePane.getStylesheets().clear();

        //-------------------------------------------------------------

        loadMyStyle();

        // Root style class that the registered sheet can target for this pane.
        casesOfCollapsePane.getStyleClass().add("root-one-cases-ocp");

        //-------------------------------------------------------------

        return casesOfCollapsePane;
    }

    /**
     * Registers the pane's stylesheet through StyleController; createInstance calls it on every
     * build, and it is public so others can register it too.
     */
    public static void loadMyStyle()
    {
        StyleController.getInstance().addNewStyleClass("/app/styles/casesOfCollapsePane.css");
    }

    /**
     * Private, so instances come only from createInstance, which also applies the styling.
     */
    private CasesOfCollapsePane(boolean useTopArrow, boolean enableToShowCollapseToBottomPane,
                                SwitchWindowSource switchWindowSource)
            throws Throwable
    {
        init(useTopArrow, enableToShowCollapseToBottomPane, switchWindowSource);
    }

    /**
     * The three fields must be set before createVBoxOuter runs, because the arrow position and the
     * item list are chosen from them while the layout is built.
     */
    protected void init(boolean useTopArrow, boolean enableToShowCollapseToBottomPane,
                        SwitchWindowSource switchWindowSource)
            throws Throwable
    {
        ThreadType.checkNoVisualThread();

        this.useTopArrow = useTopArrow;
        this.enableToShowCollapseToBottomPane = enableToShowCollapseToBottomPane;
        this.switchWindowSource = switchWindowSource;

        // Installed before the children are added; it includes the click-consuming handler on the
        // pane itself.
        createSettingsForMe();

        // The outer column is the only direct child of this pane, and its size is what
        // showCasesOfCollapsePaneAsSafe measures.
        vBoxOuter = createVBoxOuter();
        getChildren().add(vBoxOuter);
    }

    protected static OSValidator getOSValidator()
    {
        return OSValidator.getInstance();
    }

    /**
     * Stores the five click actions. Any of them may be null: execRunable then does nothing.
     * Because the item handlers read these fields at click time, calling this again replaces what
     * later clicks run.
     */
    public void updateItemsProcs(RunnableAsSafe expandToFullScreen, RunnableAsSafe collapseToBottomPane,
                                 RunnableAsSafe collapseToWidget,
                                 RunnableAsSafe collapseToTheTray, RunnableAsSafe collapseToDockPanel)
    {
        this.expandToFullScreen = expandToFullScreen;

        this.collapseToBottomPane = collapseToBottomPane;

        this.collapseToWidget = collapseToWidget;

        this.collapseToTheTray = collapseToTheTray;

        this.collapseToDockPanel = collapseToDockPanel;
    }

    //----------------------------------------------------------------------------------------
    // DESIGN

    private VBox vBoxOuter = null;
    /**
     * Rounded white background that holds the item list with 20-unit insets.
     */
    private AnchorPane whiteAnchorPane = null;

    /**
     * Set by whichever arrow row is built; each instance builds exactly one of the two rows, so
     * this holds the only arrow.
     */
    private ImageView arrowImage = null;

    /**
     * Stacks, from top to bottom: a 6x6 spacer, the up-arrow row when useTopArrow is true, the
     * white pane with the items, and the down-arrow row when useTopArrow is false. The arrow
     * therefore touches the caller whether the pane opens below or above it.
     */
    private VBox createVBoxOuter()
            throws Throwable
    {
        VBox vBox = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new VBox(), "vbox-inner-cont1-cases-ocp");

        //------------------

        Pane emptyPaneTop = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new Pane(), "empty-pane-cases-ocp");
        // Fixed size, so the column starts with a constant 6-unit gap above the arrow or the white
        // pane.
        JavaFxUtilsIVWrapper.getInstance().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);

        vBox.getChildren().add(emptyPaneTop);

        //------------------

        if (useTopArrow)
        {
            HBox hBoxWithArrowUp = createHBoxWithArrowUp();
            vBox.getChildren().add(hBoxWithArrowUp);
        }

        //------------------

        whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(-1, -1,
                HINT_PANE_BACKGROUND_RADIUS);

        // The item list is built before being put into the white pane, so the pane's size follows
        // the items shown.
        VBox vBoxWithItems = createVBoxWithItems();

        whiteAnchorPane.getChildren().add(vBoxWithItems);

        // The list is anchored 20 units in from every edge of the white pane, which gives the
        // background its padding.
        JavaFxUtilsIVWrapper.getInstance().setAnchors(
                whiteAnchorPane, vBoxWithItems,
                TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR, TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);

        vBox.getChildren().add(whiteAnchorPane);

        //------------------

        if (!useTopArrow)
        {
            HBox hBoxWithArrowDown = createHBoxWithArrowDown();
            vBox.getChildren().add(hBoxWithArrowDown);
        }

        //------------------

        return vBox;
    }

    //----------------------------------------------------------------------------------------
    // HELPERS

    protected static TrayHelper getTrayHelper()
    {
        return TrayHelper.getInstance();
    }

    /**
     * Chooses the items from the source and the OS. The full screen, optional bottom-pane and
     * widget items appear for every source except MAIN_STAGE_SCHEDULE_PANE; then exactly one of
     * tray or dock panel follows. For example, the schedule pane on Windows shows only the tray
     * item, while another source with the bottom pane enabled on a non-Windows OS shows four
     * items.
     */
    private VBox createVBoxWithItems()
            throws Throwable
    {
        VBox vBox = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new VBox(), "vbox-with-items-cases-ocp");

        //------------------

        if (switchWindowSource != SwitchWindowSource.MAIN_STAGE_SCHEDULE_PANE)
        {
            String toFullScreenText = Localization.getString(StringKeyFm.to_full_screen);
            OneItemCaseOfCollapsePane toManageExpandedPane = OneItemCaseOfCollapsePane.createInstance(
                    OneItemCaseOfCollapsePaneType.FULL_SCREEN, toFullScreenText);
            // The lambda reads the field when clicked, not when the handler is added, so the
            // action set later by updateItemsProcs is used.
            toManageExpandedPane.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(expandToFullScreen));
            vBox.getChildren().add(toManageExpandedPane);

            //------------------

            if (enableToShowCollapseToBottomPane)
            {
                String collapseToBottomPaneText = Localization.getString(StringKeyFm.to_collapsed_pane);
                OneItemCaseOfCollapsePane collapseToBottomPane = OneItemCaseOfCollapsePane.createInstance(
                        OneItemCaseOfCollapsePaneType.COLLAPSE_TO_BOTTOM_PANE, collapseToBottomPaneText);
                // The local item pane in this block has the same name as the field, so
                // this.collapseToBottomPane is written out to reach the stored action rather than
                // the pane.
                collapseToBottomPane.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(this.collapseToBottomPane));
                vBox.getChildren().add(collapseToBottomPane);
            }

            //------------------

            String collapseToWidgetText = Localization.getString(StringKeyFm.to_widget);
            OneItemCaseOfCollapsePane toWidgetPane = OneItemCaseOfCollapsePane.createInstance(
                    OneItemCaseOfCollapsePaneType.COLLAPSE_TO_WIDGET, collapseToWidgetText);
            toWidgetPane.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(collapseToWidget));
            vBox.getChildren().add(toWidgetPane);
        }

        //------------------

        boolean windows = getOSValidator().isWindows();

        //------------------

        if (windows)
        {
            // Windows gets the tray item; every other OS gets the dock panel item instead, so the
            // list never has both.
            String collapseToTheTrayText = Localization.getString(StringKeyFm.to_tray);
            OneItemCaseOfCollapsePane toTrayState = OneItemCaseOfCollapsePane.createInstance(
                    OneItemCaseOfCollapsePaneType.COLLAPSE_TO_THE_TRAY, collapseToTheTrayText);
            toTrayState.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(collapseToTheTray));
            vBox.getChildren().add(toTrayState);
        }

        //------------------

        else
        {
            String collapseToTheDockPanelText = Localization.getString(StringKeyFm.to_dock_panel);
            OneItemCaseOfCollapsePane toDockPanelState = OneItemCaseOfCollapsePane.createInstance(
                    OneItemCaseOfCollapsePaneType.COLLAPSE_TO_THE_DOCK_PANEL, collapseToTheDockPanelText);
            toDockPanelState.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(collapseToDockPanel));
            vBox.getChildren().add(toDockPanelState);
        }

        //------------------

        return vBox;
    }

    /**
     * Runs the action if one is set; a null action makes the click a no-op. The RunnableAsSafe
     * fields are passed in as plain Runnable.
     */
    protected void execRunable(Runnable runnableAsSafe)
    {
        if (runnableAsSafe != null)
        {
            runnableAsSafe.run();
        }
    }

    //----------------------------------------------------------------------------------------
    // DESIGN

    protected static SPPlayerProvider getSPPlayerProvider()
    {
        return SPPlayerProvider.getInstance();
    }

    /**
     * Click actions filled in by updateItemsProcs; they stay null until then, and
     * showCasesOfCollapsePaneAsSafe passes null for the first three when the source is
     * MAIN_STAGE_SCHEDULE_PANE.
     */
    private RunnableAsSafe expandToFullScreen = null;

    private RunnableAsSafe collapseToBottomPane = null;

    private RunnableAsSafe collapseToWidget = null;

    private RunnableAsSafe collapseToTheTray = null;

    private RunnableAsSafe collapseToDockPanel = null;

    /**
     * Decides in createVBoxWithItems whether the full screen, bottom-pane and widget items are
     * shown.
     */
    private SwitchWindowSource switchWindowSource = null;

    /**
     * Row of a growing spacer, the up arrow and a fixed 20-unit spacer, which pins the arrow near
     * the right edge. This row sits above the white pane, so it is used when the pane opens below
     * the caller.
     */
    private HBox createHBoxWithArrowUp()
            throws Throwable
    {
        ThreadType.checkNoVisualThread();

        HBox hBox = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new HBox(), "hbox-cont-cases-ocp");

        Pane emptyPaneLeftBeforeArrow = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new Pane(), "empty-pane-cases-ocp");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);

        // The left spacer takes all spare width, pushing the arrow and the fixed spacer to the
        // right end of the row.
        HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

        arrowImage = createArrowImageView(true);
        hBox.getChildren().add(arrowImage);

        Pane emptyPaneLeftAfterArrow = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new Pane(), "empty-pane-cases-ocp");
        JavaFxUtilsIVWrapper.getInstance().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1);

        hBox.getChildren().add(emptyPaneLeftAfterArrow);

        return hBox;
    }

    /**
     * Same layout as the up-arrow row but with the down image; it sits under the white pane, for
     * when the pane opens above the caller.
     */
    private HBox createHBoxWithArrowDown()
            throws Throwable
    {
        ThreadType.checkNoVisualThread();

        HBox hBox = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new HBox(), "hbox-cont-cases-ocp");

        Pane emptyPaneLeftBeforeArrow = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new Pane(), "empty-pane-cases-ocp");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);

        HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

        arrowImage = createArrowImageView(false);
        hBox.getChildren().add(arrowImage);

        Pane emptyPaneLeftAfterArrow = JavaFxUtilsIVWrapper.getInstance().overrideStyle(new Pane(), "empty-pane-cases-ocp");
        JavaFxUtilsIVWrapper.getInstance().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1);

        hBox.getChildren().add(emptyPaneLeftAfterArrow);

        return hBox;
    }

    /**
     * Builds the 10x6 arrow view from the up or down image. With the ratio preserved, the image is
     * scaled to fit inside both limits.
     */
    private ImageView createArrowImageView(boolean useArrowUp)
            throws Throwable
    {
        ThreadType.checkNoVisualThread();

        ImageView imageView = new ImageView();

        Image bgImageSource;

        // Clicks on the arrow pass through to the nodes beneath it.
        imageView.setMouseTransparent(true);

        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);

        imageView.setPickOnBounds(true);

        if (useArrowUp)
        {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        }
        else
        {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE);
        }

        imageView.setImage(bgImageSource);

        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);


        return imageView;
    }

    //----------------------------------------------------------------------------------------
    // SIZE

    public PointFM getCoordsOfArrow()
            throws Throwable
    {
        // Horizontal offset of the arrow's center from the pane's right edge: 10 / 2 + 20 = 25. Y
        // is left at 0. The value matches only while the arrow row keeps its current layout.
        double arrowXfromRightOfPane = ARROW_IMAGE_VIEW_WIDTH / 2.00 + EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH;

        PointFM result = new PointFM(arrowXfromRightOfPane, 0);

        return result;
    }

    //----------------------------------------------------------------------------------------
    // SETTINGS

    protected void createSettingsForMe()
    {
        // Also installs a click handler on the pane itself.
        JavaFxUtilsIVWrapper.getInstance().applyFastSpeed(this);

        // Consuming every click that bubbles up to this pane keeps it from reaching the popup
        // container behind it. Item handlers sit on child nodes, so they run before this one
        // during bubbling and still fire.
        this.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent mouseEvent)
            {
                mouseEvent.consume();
            }
        });
    }

    //----------------------------------------------------------------------------------------
    // HELPERS

    protected static VisualUpdaterProvider getVisualUpdaterProvider()
    {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    protected static IMainStageRootPane getIMainStageRootPane()
    {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    //----------------------------------------------------------------------------------------
    // PROVIDER

    protected static IMain getIMain()
    {
        return DesktopProvider.getMainWrapper();
    }

    //========================================================================================
    // HELPER STATIC METHODS FOR CALCULATING THE SIZE
    //========================================================================================

    private static PointFM determineCoordinatesForCasesOfCollapsePane(
            IPaneToShowPopup iPaneToShowPopup, CasesOfCollapsePane casesOfCollapsePane, Node componentCaller, PointFM casesOfCollapsePaneRealSize)
            throws Throwable
    {
        // Guarded by checkNoVisualThread, like the rest of the build path.
        ThreadType.checkNoVisualThread();

        // The caller's bounds are converted to screen coordinates and then into the popup host's
        // local space, so the result can be used directly as a layout position in that host.
        Bounds circleButtonLayoutBounds = componentCaller.getLayoutBounds();
        Bounds screenBounds = componentCaller.localToScreen(circleButtonLayoutBounds);
        Bounds mainStageRootBounds = iPaneToShowPopup.screenToLocal(screenBounds);

        PointFM coordsOfArrowImage = casesOfCollapsePane.getCoordsOfArrow();

        double x = mainStageRootBounds.getMinX() + circleButtonLayoutBounds.getWidth() / 2.00;

        // Puts the pane's left edge so that the arrow's center sits over the caller's center.
        // Example: caller min X 300 and width 40 give a center of 320; a pane width of 200 gives
        // 320 - 200 + 25 = 145, so the pane spans 145 to 345 and the arrow center lies at 345 - 25
        // = 320.
        x = x - casesOfCollapsePaneRealSize.getX() + coordsOfArrowImage.getX();

        PointFM coords = new PointFM(0, 0);
        coords.setX(x);
        // Y is the caller's bottom edge, which is directly usable when the pane opens below; the
        // above case is adjusted by the caller of this method.
        coords.setY(mainStageRootBounds.getMinY() + circleButtonLayoutBounds.getHeight());

        return coords;
    }

    /**
     * The returned action only queues a visual-updater event; the inner runnable does the switch
     * when that event is processed. Both branches remove the popup first. The limited stage opens
     * the expanded pane from there, while other sources show the main stage and then open the
     * expanded pane.
     */
    protected static RunnableAsSafe createExpandToFullScreen(IPaneToShowPopup iPaneToShowPopup,
                                                             ParentForPopupPanes parentForPopupPanes,
                                                             SwitchWindowSource switchWindowSource)
    {
        RunnableAsSafe result = new RunnableAsSafe(getAppLogger(),
                () ->
                {
                    RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
                    {
                        if (switchWindowSource == SwitchWindowSource.LIMITED_STAGE)
                        {
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                            getIMain().getINoNetClientsDesignProvider().openManageExpandedPaneFromLimitedStage();
                        }
                        else
                        {
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                            // The main stage takes the whole bounds of its screen, as from the limited stage.
                            getIMain().getINoNetClientsDesignProvider().showStageInBackThread(null);
                            getIMain().getINoNetClientsDesignProvider().openManageExpandedPane(VisualUpdaterEventType.casesOfCollapsePane_createExpandToFullScreen);
                        }
                    });

                    VisualUpdaterEvent event = new VisualUpdaterEvent(
                            VisualUpdaterEventType.casesOfCollapsedPane_createExpandToFullScreen, runnableAsSafe);

                    getVisualUpdaterProvider().addEvent(event);
                });

        return result;
    }

    /**
     * Queued the same way as the full-screen action. From the limited stage it opens the collapsed
     * pane from there; otherwise the window state is chosen by the video setting below.
     */
    protected static RunnableAsSafe createCollapseToBottomPane(IPaneToShowPopup iPaneToShowPopup,
                                                               ParentForPopupPanes parentForPopupPanes,
                                                               SwitchWindowSource switchWindowSource)
    {
        RunnableAsSafe result = new RunnableAsSafe(getAppLogger(),
                () ->
                {
                    RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
                    {
                        if (switchWindowSource == SwitchWindowSource.LIMITED_STAGE)
                        {
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                            getIMain().getINoNetClientsDesignProvider().openManageCollapsedPaneFromLimitedStage();
                        }
                        else
                        {
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                            // When video players may be started in a separate process, the window
                            // state is set to keep the video windows on top; otherwise the
                            // collapsed overview pane is opened.
                            boolean enableVideoInSepProc = getSPPlayerProvider().isEnableToInitVideoPlayers();

                            if (enableVideoInSepProc)
                            {
                                getIMain().getINoNetClientsDesignProvider().setNoNetClientsWindowState(NoNetClientsWindowState.VIDEO_WINDOWS_ON_TOP, VisualUpdaterEventType.casesOfCollapsePane_createCollapseToBottomPane);
                            }
                            else
                            {
                                getIMain().getINoNetClientsDesignProvider().openCollapsedOverViewPane();
                            }
                        }
                    });

                    VisualUpdaterEvent event = new VisualUpdaterEvent(
                            VisualUpdaterEventType.casesOfCollapsedPane_createCollapseToBottomPane, runnableAsSafe);

                    getVisualUpdaterProvider().addEvent(event);
                });

        return result;
    }

    /**
     * Runs on the visual thread, disables the popup container at once, then, in a background task,
     * removes the popup, creates and shows the limited stage and hides the main stage.
     */
    protected static RunnableAsSafe createCollapseToWidget(IPaneToShowPopup iPaneToShowPopup,
                                                           ParentForPopupPanes parentForPopupPanes,
                                                           SwitchWindowSource switchWindowSource)
    {
        RunnableAsSafe result = new RunnableAsSafe(getAppLogger(),
                () ->
                {
                    ThreadType.checkVisualThread();

                    // Disabling happens on the visual thread before the background work starts, so
                    // the items cannot be clicked again while the switch is running.
                    parentForPopupPanes.setDisable(true);

                    AsyncRXTask.doInBackgroundAsSafe(() ->
                    {
                        iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                        getIMain().getINoNetClientsDesignProvider().createAndShowLimitedFuncStage();

                        getIMain().getINoNetClientsDesignProvider().hideStageInBackThread();
                    });
                });

        return result;
    }

    /**
     * Disables the popup, then in the background records the main stage coordinates through
     * TrayHelper before anything is hidden. From the limited stage it then hides to the tray from
     * there; otherwise it hides the main stage and shows a tray message.
     */
    protected static RunnableAsSafe createCollapseToTheTray(IPaneToShowPopup iPaneToShowPopup,
                                                            ParentForPopupPanes parentForPopupPanes,
                                                            SwitchWindowSource switchWindowSource)
    {
        RunnableAsSafe result = new RunnableAsSafe(getAppLogger(),
                () ->
                {
                    ThreadType.checkVisualThread();

                    parentForPopupPanes.setDisable(true);

                    AsyncRXTask.doInBackgroundAsSafe(() ->
                    {
                        getTrayHelper().saveStageCoordsBeforeHideToTray(getIMain().getIMainStage());

                        if (switchWindowSource == SwitchWindowSource.LIMITED_STAGE)
                        {
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                            getIMain().getINoNetClientsDesignProvider().hideToTrayFromLimitedStage();
                        }
                        else
                        {
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);

                            getIMain().getINoNetClientsDesignProvider().hideStageInBackThread();

                            // show tray balloon message
                            TrayHelper.getInstance().showMessageAsSafe(AppManager.getInstance().getString(StringKeyFm.minimize_to_tray_message));
                        }
                    });
                });

        return result;
    }

    /**
     * Disables the popup, then in the background removes it and waits 100 ms. From the limited
     * stage it shows the limited stage in the dock panel; otherwise it iconifies the main stage.
     */
    protected static RunnableAsSafe createCollapseToDockPanel(IPaneToShowPopup iPaneToShowPopup,
                                                              ParentForPopupPanes parentForPopupPanes,
                                                              SwitchWindowSource switchWindowSource)
    {
        RunnableAsSafe result = new RunnableAsSafe(getAppLogger(),
                () ->
                {
                    ThreadType.checkVisualThread();

                    parentForPopupPanes.setDisable(true);

                    AsyncRXTask.doInBackgroundAsSafe(() ->
                    {
                        if (switchWindowSource == SwitchWindowSource.LIMITED_STAGE)
                        {
                            // short pause after removing the popup before changing the stage
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);
                            getThreadUtils().safeSleep(100);

                            getIMain().getINoNetClientsDesignProvider().showHideLimitedFuncStageInDockPanel(true);
                        }
                        else
                        {
                            // short pause after removing the popup before changing the stage
                            iPaneToShowPopup.removeAnyChild(parentForPopupPanes);
                            getThreadUtils().safeSleep(100);

                            IStage stage = getIMain().getIMainStage();

                            // With no main stage, nothing is iconified and the popup is simply
                            // gone.
                            if (stage != null)
                            {
                                // The iconify call is handed to the main thread, and the
                                // background task waits for it to finish.
                                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
                                {
                                    stage.setIconified(true);
                                });
                            }
                        }
                    });
                });

        return result;
    }

    //========================================================================================
    // STATIC METHODS FOR EXT USING
    //========================================================================================

    //----------------------------------------------------------------------------------------
    // PUBLIC API

    public static void showCasesOfCollapsePaneAsSafe(
            IPaneToShowPopup iPaneToShowPopup, Node componentCaller, boolean useTopArrow, boolean enableToShowCollapseToBottomPane,
            SwitchWindowSource switchWindowSource)
    {
        // The try covers only building and queuing the event; the popup itself is built later,
        // when the visual updater runs the runnable.
        try
        {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
            {
                // The whole build runs under checkNoVisualThread, matching the guards in
                // createInstance and the arrow builders.
                ThreadType.checkNoVisualThread();

                // A null source fails here, before any old popup is removed or a new one is built.
                Objects.requireNonNull(switchWindowSource);

                // Any popup container already in the host is removed first, so at most one such
                // popup is shown at a time.
                iPaneToShowPopup.removeAnyChildByClass(ParentForPopupPanes.class);

                //-------------------------------------------------------------

                ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.
                        createInstanceByIPaneToShowPopup(iPaneToShowPopup, false);

                //-------------------------------------------------------------

                CasesOfCollapsePane casesOfCollapsePane = CasesOfCollapsePane.
                        createInstance(useTopArrow, enableToShowCollapseToBottomPane, switchWindowSource);

                //-------------------------------------------------------------

                RunnableAsSafe expandToFullScreen = null;
                // These stay null for MAIN_STAGE_SCHEDULE_PANE, matching createVBoxWithItems,
                // which does not build those items for that source.
                RunnableAsSafe collapseToBottomPane = null;
                RunnableAsSafe collapseToWidget = null;

                if (switchWindowSource != SwitchWindowSource.MAIN_STAGE_SCHEDULE_PANE)
                {
                    expandToFullScreen = CasesOfCollapsePane.
                            createExpandToFullScreen(iPaneToShowPopup, parentForPopupPanes, switchWindowSource);

                    collapseToBottomPane = CasesOfCollapsePane.
                            createCollapseToBottomPane(iPaneToShowPopup, parentForPopupPanes, switchWindowSource);

                    collapseToWidget = CasesOfCollapsePane.
                            createCollapseToWidget(iPaneToShowPopup, parentForPopupPanes, switchWindowSource);
                }

                // Both actions are always created, but only the one matching the OS has an item to
                // trigger it.
                RunnableAsSafe collapseToTheTray = CasesOfCollapsePane.
                        createCollapseToTheTray(iPaneToShowPopup, parentForPopupPanes, switchWindowSource);

                RunnableAsSafe collapseToDockPanel = CasesOfCollapsePane.
                        createCollapseToDockPanel(iPaneToShowPopup, parentForPopupPanes, switchWindowSource);

                // Attached after construction; this works because the item handlers read the
                // fields only when clicked.
                casesOfCollapsePane.updateItemsProcs(
                        expandToFullScreen, collapseToBottomPane, collapseToWidget,
                        collapseToTheTray, collapseToDockPanel);

                //-------------------------------------------------------------

                PointFM casesOfCollapsePaneRealSize = getJavaFxUtilsIV().
                        getRealSizesWORealRepaint(casesOfCollapsePane);

                // The measured size is needed for the horizontal alignment and, in the above case,
                // for the vertical offset.
                PointFM coords = determineCoordinatesForCasesOfCollapsePane(iPaneToShowPopup, casesOfCollapsePane, componentCaller,
                        casesOfCollapsePaneRealSize);

                //-------------------------------------------------------------

                casesOfCollapsePane.setLayoutX(coords.getX() + CASES_OF_COLLAPSE_PANE_LAYOUT_X_SHADOW_DIFF);

                // Below the caller, the pane's top is at the caller's bottom. Above it, the Y is
                // the caller's bottom minus the pane height, the caller height and 5. Example:
                // caller Y 500 with height 40 gives 540; a pane height of 180 gives 540 - 180 - 40
                // - 5 = 315, so the pane ends at 495, 5 above the caller's top.
                if (useTopArrow)
                {
                    casesOfCollapsePane.setLayoutY(coords.getY());
                }
                else
                {
                    casesOfCollapsePane.setLayoutY(coords.getY() - casesOfCollapsePaneRealSize.getY() - componentCaller.getLayoutBounds().getHeight() - SMALL_HEIGHT_DIFF_FOR_BEAUTY);
                }

                //-------------------------------------------------------------

                parentForPopupPanes.addAnyChild(casesOfCollapsePane, false);

                // The container is sized to the whole host, so it covers the host area behind the
                // popup.
                Bounds mainStageRootPaneBounds = iPaneToShowPopup.getLayoutBounds();
                parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(), mainStageRootPaneBounds.getHeight());

                iPaneToShowPopup.showDialogPanel(parentForPopupPanes);
            });

            //---------------------------------------------------------------------

            VisualUpdaterEvent event = new VisualUpdaterEvent(
                    VisualUpdaterEventType.casesOfCollapsedPane_showCasesOfCollapsePane, runnableAsSafe);

            getVisualUpdaterProvider().addEvent(event);
        }
        catch (Throwable ex)
        {
            // Logged with an empty message; the popup is not shown when building or queuing its
            // event fails.
            getAppLogger().logError(TAG, "", ex);
        }
    }

}
