/*
 * Builds a popup information panel with a pointer arrow, an alerts list, a support-info block and
 * a statuses block, and places it next to the node that opened it. createInstance builds the node
 * tree once, wiring child nodes into fields. rebuildPane then orders those nodes so the arrow sits
 * above the panel (panel below the caller) or below it (panel above the caller).
 * showInformationPane2024AsSafe queues a visual-updater event that re-orients the pane, computes
 * its coordinates with determineCoordinates and adds it to a fresh popup parent. The update
 * methods forward new statuses, place titles and alerts to the child panes once they exist.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class InformationPane2024 extends AnchorPane {

    // ************************************************** CONSTANTS AND STATICS
    private final static String TAG = InformationPane2024.class.getName();

    /**
     * Margin used for all four anchors of coreVBox, so the outer VBox fills this pane.
     */
    private final static double VBOX_CONT_ANCHOR = 0;

    private final static String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
    private final static String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";
    private final static double ARROW_IMAGE_VIEW_WIDTH = 10.0;
    private final static double ARROW_IMAGE_VIEW_HEIGHT = 6.0;
    /**
     * Width and height of emptyPaneTop, the spacer at the end of the column that is nearest the
     * calling button.
     */
    private final static double EMPTY_PANE_SIZE = 6;
    /**
     * Used as both min and pref width of the whole pane in createInstance.
     */
    private final static double ROOT_PANE_WIDTH = 567.0;

    /**
     * Panel height apart from the alerts list, used by determineCoordinates to lift the pane above
     * the button when the arrow points down.
     */
    private final static double BASIC_HEIGHT_WITHOUT_ALERTS = 395;
    /**
     * Width of the spacer left of the arrow, which fixes the arrow's horizontal offset inside the
     * pane; determineCoordinates subtracts it so the arrow lines up with the button.
     */
    private final static double EMPTY_PANE_BEFORE_ARROW_WIDTH = 400.0;
    /**
     * Gap between arrow and button, applied in determineCoordinates for the bottom case and again
     * in showInformationPane2024AsSafe for both cases.
     */
    private final static double EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON = 7.0;

    /**
     * Width and height of the spacers on both sides of the alerts list.
     */
    private final static PointFM HORIZONTAL_EMPTY_PANE_SIZE = new PointFM(16.0, 1.0);

    // *************************************************** MEMBERS AND LOCKERS
    private StatusesPane2024 statusesPane2024 = null;

    /**
     * Set by createVBoxGlobal; null only until construction finishes, which the update methods
     * check.
     */
    private SupportInfoPane2024 supportInfoPane2024 = null;

    private VBox vBoxGlobal = null;

    private AnchorPane coreRoundedPane = null;
    private ImageView arrowImage = null;
    private Pane emptyPaneTop = null;
    private HBox hBoxWithArrow = null;
    private VBox coreVBox = null;
    /**
     * Starts false, so the first rebuildPane(true) call in init always passes the equality guard
     * and fills coreVBox.
     */
    private boolean topSided;

    /**
     * Chosen in init before the children are built, because createVBoxGlobal passes it on to
     * StatusesPane2024.createInstance.
     */
    private boolean shortVersion;

    /**
     * Stays null if the alerts row fails to build in createVBoxGlobal; its current height feeds
     * the bottom-side placement.
     */
    private AlertsListPane2024 alertsListPane = null;

    // ************************************************** NODES CREATING METHODS
    public static InformationPane2024 createInstance(boolean shortVersion) throws Throwable {

        // Same thread check that every public entry point of this class runs first.
        ThreadType.checkNoVisualThread();

        InformationPane2024 fmInformationPane = new InformationPane2024(shortVersion);

        // Clears the node's own stylesheets before the shared stylesheet is registered and the
        // root style class is added.
        fmInformationPane.getStylesheets().clear();
        loadMyStyle();
        fmInformationPane.getStyleClass().add("root-pane-information2024");
        fmInformationPane.setMinWidth(ROOT_PANE_WIDTH);
        fmInformationPane.setPrefWidth(ROOT_PANE_WIDTH);

        return fmInformationPane;
    }

    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/" + "app/styles/InformationPane2024.css");
    }

    // ******************************************* INSTANCE INITIALIZATION AND LIFECYCLE
    private InformationPane2024(boolean shortVersion) throws Throwable {
        super();

        init(shortVersion);
    }

    protected void init(boolean shortVersion) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // Must be set before createVBoxOuter, which builds the statuses pane from this value.
        this.shortVersion = shortVersion;

        // other initializations
        coreVBox = createVBoxOuter();
        // coreVBox is still empty here; rebuildPane adds the spacer, arrow row and rounded pane.
        getChildren().add(coreVBox);
        getJavaFxUtilsIV().setAnchors(this, coreVBox, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);

        // Passing false here would hit the early return (topSided is already false) and leave
        // coreVBox empty.
        rebuildPane(true);
    }

    /**
     * Orders the three nodes built in createVBoxOuter: when topSided the spacer, up arrow and
     * panel run top to bottom, otherwise the panel comes first and a down arrow points at a button
     * below. Calling it again with the current side does nothing.
     */
    protected void rebuildPane(boolean topSided) throws Throwable {
        // ok... rebuilding

        if (this.topSided == topSided) {
            //  nothing to update here...
            return;
        }

        this.topSided = topSided;

        if (topSided) {
            coreVBox.getChildren().clear();
            arrowImage.setImage(ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE));
            coreVBox.getChildren().add(emptyPaneTop);
            coreVBox.getChildren().add(hBoxWithArrow);
            coreVBox.getChildren().add(coreRoundedPane);
        } else {
            coreVBox.getChildren().clear();
            arrowImage.setImage(ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE));
            coreVBox.getChildren().add(coreRoundedPane);
            coreVBox.getChildren().add(hBoxWithArrow);
            coreVBox.getChildren().add(emptyPaneTop);
        }
    }

    /**
     * Builds the spacer, arrow row and rounded pane into fields but returns an empty VBox;
     * rebuildPane needs arrowImage and the other nodes to exist before it runs.
     */
    protected VBox createVBoxOuter() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-information2024");

        // top empty pane
        emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-information2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);

        hBoxWithArrow = createHBoxWithUpArrow();

        coreRoundedPane = createCoreRoundedPane();


        return vBox;
    }

    protected AnchorPane createCoreRoundedPane() throws Throwable {
        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), "anchor-pane-information2024");

        vBoxGlobal = createVBoxGlobal();
        anchorPane.getChildren().add(vBoxGlobal);

        return anchorPane;
    }

    /**
     * Stacks the alerts row, support info and statuses. A failure while building the alerts row is
     * printed and skipped, so the pane is still built without alerts.
     */
    protected VBox createVBoxGlobal() throws Throwable {


        // create and add all "pieces"
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-information2024");

        try {
            HBox hBoxWithAlerts = createHBoxWithAlerts();
            vBox.getChildren().add(hBoxWithAlerts);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        supportInfoPane2024 = SupportInfoPane2024.createInstance();

        statusesPane2024 = StatusesPane2024.createInstance(shortVersion);

        vBox.getChildren().add(supportInfoPane2024);
        vBox.getChildren().add(statusesPane2024);

        return vBox;
    }

    /**
     * Wraps the alerts list between two 16-pixel spacers; the list receives this pane as its
     * owner.
     */
    protected HBox createHBoxWithAlerts() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-inner-cont1-information2024");

        Pane leftSideEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-information2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(leftSideEmptyPane, HORIZONTAL_EMPTY_PANE_SIZE);
        hBox.getChildren().add(leftSideEmptyPane);


        this.alertsListPane = AlertsListPane2024.createInstance(this);
        VBox.setVgrow(this.alertsListPane, Priority.ALWAYS);
        hBox.getChildren().add(this.alertsListPane);


        Pane rightSideEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-information2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(rightSideEmptyPane, HORIZONTAL_EMPTY_PANE_SIZE);
        hBox.getChildren().add(rightSideEmptyPane);

        return hBox;
    }

    /**
     * The 400-pixel spacer puts the arrow's left edge 400 pixels from the pane's left edge, the
     * offset determineCoordinates relies on.
     */
    protected HBox createHBoxWithUpArrow() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-information2024");

        Pane emptyPaneLeft = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-information2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeft, EMPTY_PANE_BEFORE_ARROW_WIDTH, 0);

        hBox.getChildren().add(emptyPaneLeft);

        // hint arrow
        arrowImage = createArrowImageView();

        hBox.getChildren().add(arrowImage);


        return hBox;
    }

    /**
     * Mouse-transparent, so clicks on the arrow do not go to the arrow itself; it starts with the
     * up image, which rebuildPane swaps for the down image when needed.
     */
    protected ImageView createArrowImageView() throws Throwable {
        ImageView imageView = new ImageView();

        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        // set image into the view
        Image bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        imageView.setImage(bgImageSource);

        // set the view size
        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        // With preserveRatio on, the image is scaled to fit inside 10 by 6 pixels without
        // distortion.
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);

        return imageView;
    }


    // ************************************************* LOCAL API AND SUPPORT
    public PointFM determineCoordinates(Node button, boolean topSided) throws Throwable {
        ThreadType.checkNoVisualThread();

        PointFM coords = new PointFM(0, 0);

        if (button.getScene() != null) {

            // lets determine actual global position
            Bounds buttonBounds = button.getLayoutBounds();
            Bounds screenBounds = button.localToScreen(buttonBounds);
            Bounds mainStageRootBounds = getIMainStageRootPane().screenToLocal(screenBounds);

            // place the arrow over the middle of the button
            coords.setX(mainStageRootBounds.getMinX()
                    - getEmptyPaneBeforeArrowWidth()
                    - (getArrowImageViewWidth() / 2.0)
                    + (button.getLayoutBounds().getWidth() / 2.0));

            // Top-sided places the pane just below the button, e.g. minY 50 and height 30 give 80.
            // Otherwise the pane's height (395 plus the current alerts height) and the 7-pixel gap
            // are subtracted from the button's top, e.g. minY 700 with 100 of alerts gives 198.
            if (topSided) {
                coords.setY(mainStageRootBounds.getMinY()
                        + button.getLayoutBounds().getHeight());
            } else {
                coords.setY(mainStageRootBounds.getMinY()
                        - getBasicHeightWithoutAlerts()
                        - EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON
                        - this.alertsListPane.getCurrentHeight());
            }
        }

        return coords;
    }

    /**
     * The coordinate space determineCoordinates converts into, taken from the desktop main
     * wrapper.
     */
    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    public double getBasicHeightWithoutAlerts() {
        return BASIC_HEIGHT_WITHOUT_ALERTS;
    }

    public static double getArrowImageViewWidth() {
        return ARROW_IMAGE_VIEW_WIDTH;
    }

    public static double getEmptyPaneBeforeArrowWidth() {
        return EMPTY_PANE_BEFORE_ARROW_WIDTH;
    }

    public boolean isTopSided() {
        return topSided;
    }


    /**
     * No-op until the statuses pane has been built.
     */
    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (statusesPane2024 == null) {
            return;
        }
        statusesPane2024.updatePlaceId(placeTitle);
    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (statusesPane2024 == null) {
            return;
        }
        statusesPane2024.updateStatuses(statuses);
    }

    /**
     * No-op if the alerts list was never created.
     */
    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (alertsListPane == null) {
            return;
        }
        alertsListPane.updateAlerts(alerts);
    }


    // ****************************************************** INNER HOOKS & METHODS
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    // ***************************************************** UTILS
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    // ******************************************* STATIC ACTIONS
    public static void showInformationPane2024AsSafe(IPaneToShowPopup iPaneToShowPopup, Node componentCaller, InformationPane2024 informationPane, boolean useTopArrow) {

        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                ThreadType.checkNoVisualThread();

                // Removes any popup parent already on the host, so a new call replaces the old
                // one.
                iPaneToShowPopup.removeAnyChildByClass(ParentForPopupPanes.class);

                ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstanceByIPaneToShowPopup(iPaneToShowPopup, false);

                // let's rebuild...
                informationPane.rebuildPane(useTopArrow);

                // let's find some good place for the information pane
                ThreadType.checkNoVisualThread();
                PointFM coords = informationPane.determineCoordinates(componentCaller, useTopArrow);

                informationPane.setLayoutX(coords.getX());

                if (useTopArrow) {
                    // Adds the 7-pixel gap a second time: above the button, e.g. 80 becomes 87, or
                    // below it, e.g. 198 becomes 191.
                    informationPane.setLayoutY(coords.getY() + EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
                } else {
                    informationPane.setLayoutY(coords.getY() - EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
                }

                // add it...
                parentForPopupPanes.addAnyChild(informationPane, false);

                // size the popup parent to the whole popup host pane
                Bounds mainStageRootPaneBounds = iPaneToShowPopup.getLayoutBounds();
                // Sizes the popup parent to the host's layout bounds so the pane's layout
                // coordinates match the space they were computed in.
                parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(), mainStageRootPaneBounds.getHeight());
                iPaneToShowPopup.showDialogPanel(parentForPopupPanes);

            });

            // let's create and fire visual update event
            VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.informationPane2024_showInformationPane2024AsSafe, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (Throwable t) {
            getAppLogger().logError(TAG, "", t);
        }
    }
}
