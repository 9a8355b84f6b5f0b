/*
 * Builds a popup listing buttons: a 6x6 top gap, a row with an upward arrow pushed toward the
 * right, then a white rounded pane 236 wide holding one ButtonsToPopupItemPane per given
 * OneBlueButtonPane. The outer VBox is anchored to fill this pane. Every item gets the same
 * ParentForPopupPanes, so clicking any item removes that parent and closes the popup.
 * getCoordsOfArrow and getMyWidth report fixed geometry that the caller can use to place the
 * popup. Clicks that reach this pane are consumed, so they do not fall through to the panes below.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ButtonsToPopupPane extends AnchorPane {


    private static final String TAG = ButtonsToPopupPane.class.getName();

	private static final double VBOX_CONT_ANCHOR = 0.0;
    private static final double EMPTY_PANE_SIZE = 6.0;
    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
    private static final double ARROW_IMAGE_VIEW_WIDTH = 10.0;
    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6.0;
    /**
     * Corner radius of the white pane.
     */
    private static final double HINT_PANE_BACKGROUND_RADIUS = 20.0;
    /**
     * The four text anchors inset the item list by 20 on every side of the white pane.
     */
    private static final double TEXT_TOP_ANCHOR = 20.0;
    private static final double TEXT_RIGHT_ANCHOR = 20.0;
    private static final double TEXT_BOTTOM_ANCHOR = 20.0;
    private static final double TEXT_LEFT_ANCHOR = 20.0;

    private static final double WHITE_ANCHOR_PANE_WIDTH = 236.0;
    /**
     * Fixed gap to the right of the arrow. With the growing spacer on its left, the arrow ends up
     * 60 from the row's right edge.
     */
    private static final double EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH = 60.0;

	private VBox vBoxOuter = null;
    private AnchorPane whiteAnchorPane = null;

    private ImageView arrowImage = null;

    private ParentForPopupPanes parentForPopupPanes;
    private List<OneBlueButtonPane> buttonsToShowInPopup = null;

    // ---------------------------------------------------------------------------------------------------

    public static ButtonsToPopupPane createInstance(
            ParentForPopupPanes parentForPopupPanes,
            List<OneBlueButtonPane> buttonsToShowInPopup
    ) throws Throwable{
        ThreadType.checkNoVisualThread();

        // The constructor is private, so this factory is the only way in. It clears the pane's own
        // stylesheets, registers the popup CSS and adds the root style class.
        ButtonsToPopupPane oneTrackMoverPane = new ButtonsToPopupPane(parentForPopupPanes, buttonsToShowInPopup);
        oneTrackMoverPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/buttonsToPopupPane.css");
        oneTrackMoverPane.getStyleClass().add("root-buttons-to-popup-pane");

        return oneTrackMoverPane;
    }

    private ButtonsToPopupPane(ParentForPopupPanes parentForPopupPanes, List<OneBlueButtonPane> buttonsToShowInPopup) throws Throwable{
        init(parentForPopupPanes, buttonsToShowInPopup);
    }

    protected void init(ParentForPopupPanes parentForPopupPanes, List<OneBlueButtonPane> buttonsToShowInPopup) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Stored before the VBox is built, because createVBoxWithItems passes the
        // parentForPopupPanes field to every item. Unlike the item pane, nothing here checks for
        // null.
        this.parentForPopupPanes = parentForPopupPanes;
        this.buttonsToShowInPopup = buttonsToShowInPopup;

        createSettingsForMe();

        vBoxOuter = createVBoxOuterFtChilds(buttonsToShowInPopup);
        getChildren().add(vBoxOuter);

        getJavaFxUtilsIV().setAnchors(this, vBoxOuter,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    // ----------------------------------------- private methods ----------------------------------

    private VBox createVBoxOuterFtChilds(List<OneBlueButtonPane> buttonsToShowInPopupLoc) throws Throwable{
        final VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-inner-cont1-buttons-to-popup-pane");

        Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-buttons-to-popup-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);
        vBox.getChildren().add(emptyPaneTop);

        HBox hBoxWithArrow = createHBoxWithArrow();
        vBox.getChildren().add(hBoxWithArrow);

        // The width is fixed at WHITE_ANCHOR_PANE_WIDTH, which getMyWidth also reports.
        whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(
                WHITE_ANCHOR_PANE_WIDTH, -1.0, HINT_PANE_BACKGROUND_RADIUS);

        VBox vBoxWithItems = createVBoxWithItems(buttonsToShowInPopupLoc);

        whiteAnchorPane.getChildren().add(vBoxWithItems);
        // Zero is not used here: the item list sits 20 inside each edge of the rounded pane.
        getJavaFxUtilsIV().setAnchors(whiteAnchorPane, vBoxWithItems,
                TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR, TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);

        vBox.getChildren().add(whiteAnchorPane);

        return vBox;
    }

    private VBox createVBoxWithItems(List<OneBlueButtonPane> buttonsToShowInPopupLoc) throws Throwable{

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-with-items-buttons-to-popup-pane");

        // When CollectionUtilsFm.isEmpty reports the list empty, the white pane holds an empty
        // VBox.
        if(!CollectionUtilsFm.isEmpty(buttonsToShowInPopupLoc)){
            // Items are stacked top to bottom in list order. Each createInstance can throw, which
            // aborts the whole popup build.
            for(OneBlueButtonPane oneBlueButtonPane : buttonsToShowInPopupLoc){
                ButtonsToPopupItemPane buttonsToPopupItemPane =
                        ButtonsToPopupItemPane.createInstance(
                                parentForPopupPanes, oneBlueButtonPane);
                vBox.getChildren().add(buttonsToPopupItemPane);
            }
        }
        return vBox;
    }

    private HBox createHBoxWithArrow() throws Throwable{
        ThreadType.checkNoVisualThread();

        final HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "hbox-cont-buttons-to-popup-pane");

        Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-buttons-to-popup-pane");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);
        // Priority.ALWAYS lets this spacer take all the spare width, which pushes the arrow and
        // the 60-wide spacer to the right end.
        HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

        this.arrowImage = createArrowImageView();
        hBox.getChildren().add(arrowImage);

        Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-buttons-to-popup-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH,
                1.0);
        hBox.getChildren().add(emptyPaneLeftAfterArrow);

        return hBox;
    }

    private ImageView createArrowImageView() throws Throwable{
        ThreadType.checkNoVisualThread();

        final ImageView imageView = new ImageView();
        // Mouse-transparent, so clicks on the arrow go to the nodes beneath it.
        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);
        final Image bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(
                ARROW_UP_IMAGE);
        imageView.setImage(bgImageSource);
        // With preserveRatio set, the image is scaled to fit inside a 10x6 box without distortion.
        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);
        return imageView;
    }

    /**
     * The X value is measured from the pane's right edge and Y is 0 at the top. 65 is the 60-wide
     * spacer plus half of the 10-wide arrow, which gives the arrow's centre while the arrow row is
     * as wide as the pane.
     */
    public PointFM getCoordsOfArrow() throws Throwable{
        double arrowXfromRightOfPane = 65.0;
        PointFM result = new PointFM(arrowXfromRightOfPane, 0.0);
        return result;
    }

    /**
     * Returns the constant width of the white pane, not a measured layout width.
     */
    public double getMyWidth(){
        return WHITE_ANCHOR_PANE_WIDTH;
    }

    protected void createSettingsForMe(){
        getJavaFxUtilsIV().applyFastSpeed(this);

        // keep clicks inside the popup from reaching the panes below
        addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> mouseEvent.consume());
    }


    // ----------------------------------------- getters with default impl ----------------------------------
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
