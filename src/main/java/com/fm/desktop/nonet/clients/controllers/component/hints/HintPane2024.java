/*
 * Builds a hint bubble and works out where to place it next to a CircleButton. createInstance is
 * the only way in: it runs the private constructor, which stacks a top spacer, an arrow row and a
 * rounded white box holding the label, then attaches the stylesheet and root style class. The
 * arrow sits above the box for TOP_SIDED and below it otherwise, and it is pushed right by
 * arrowShift. determineCoordinates uses the same arrowShift and the fixed sizes to return a
 * position in the main stage root pane that centers the arrow on the button. The pane builds its
 * own content, and several methods first call ThreadType.checkNoVisualThread.
 */
package com.fm.desktop.nonet.clients.controllers.component.hints;

import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class HintPane2024 extends AnchorPane {

    private static final String TAG = HintPane2024.class.getName();

    /**
     * The only child of this pane, anchored at 0 on all four sides so it fills the pane.
     */
    private VBox vBoxOuter;
    private AnchorPane whiteAnchorPane;
    private ImageView arrowImage;
    private Label hintTextLabel;

    /**
     * Used as the width of the spacer left of the arrow, and subtracted again in
     * determineCoordinates, so the layout and the placement math stay in step.
     */
    private double arrowShift;
    private String hintText;
    /**
     * Only TOP_SIDED is tested, so NONE and BOTTOM_SIDED both get the down arrow below the box.
     */
    private HintType2024 hintType2024;

    private static final double VBOX_CONT_ANCHOR = 0;
    /**
     * Passed as both size values of the top spacer, and the first term of getCurrentHeight.
     */
    private static final double EMPTY_PANE_SIZE = 6;
    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
    private static final String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";
    /**
     * The arrow width is halved in determineCoordinates to find the arrow's center, and the arrow
     * height is added in getCurrentHeight.
     */
    private static final double ARROW_IMAGE_VIEW_WIDTH = 10;
    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6;
    /**
     * The white box's fixed size; its height is the largest part of getCurrentHeight.
     */
    private static final double HINT_PANE_WIDTH = 267;
    private static final double HINT_PANE_HEIGHT = 71;
    private static final double HINT_PANE_BACKGROUND_RADIUS = 20;
    /**
     * Insets of the label inside the white box, in the top, right, bottom, left order that
     * setAnchors takes; the right inset is wider, at 42.
     */
    private static final double TEXT_TOP_ANCHOR = 16;
    private static final double TEXT_RIGHT_ANCHOR = 42;
    private static final double TEXT_BOTTOM_ANCHOR = 16;
    private static final double TEXT_LEFT_ANCHOR = 16;

    /**
     * Must run off the visual thread. The constructor builds the whole tree first. Then any
     * stylesheets on this pane are cleared, the CSS file is registered through StyleController and
     * the root style class is added.
     */
    public static HintPane2024 createInstance(String hintText, HintType2024 hintType2024, double arrowShift) throws Throwable {
        ThreadType.checkNoVisualThread();
        HintPane2024 hintPane2024 = new HintPane2024(hintText, hintType2024, arrowShift);
        hintPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/HintPane2024.css");
        hintPane2024.getStyleClass().add("root-ss-hint-pane2024");
        return hintPane2024;
    }

    /**
     * The three values are stored before init because the builder methods read hintText,
     * hintType2024 and arrowShift while creating children.
     */
    private HintPane2024(String hintText, HintType2024 hintType2024, double arrowShift) throws Throwable {
        this.vBoxOuter = null;
        this.whiteAnchorPane = null;
        this.arrowImage = null;

        this.hintText = hintText;
        this.hintType2024 = hintType2024;
        this.arrowShift = arrowShift;

        init();
    }

    /**
     * Applies this pane's own settings before any child exists, then adds the outer VBox.
     */
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        this.vBoxOuter = createVBoxOuter();
        this.getChildren().add(this.vBoxOuter);
        getJavaFxUtilsIV().setAnchors(this, this.vBoxOuter, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * The top spacer always comes first; only the order of the arrow row and the white box depends
     * on the hint type.
     */
    private VBox createVBoxOuter() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-inner-cont1-ss-hint-pane2024");
        Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-ss-hint-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);

        HBox hBoxWithArrow = createHBoxWithArrow();

        this.whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(HINT_PANE_WIDTH, HINT_PANE_HEIGHT, HINT_PANE_BACKGROUND_RADIUS);
        this.hintTextLabel = getJavaFxUtilsIV().overrideStyle(new Label(this.hintText), "hint-text-ss-hint-pane2024");
        this.whiteAnchorPane.getChildren().add(this.hintTextLabel);
        getJavaFxUtilsIV().setAnchors(this.whiteAnchorPane, this.hintTextLabel, TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR, TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);

        vBox.getChildren().add(emptyPaneTop);
        // For TOP_SIDED the arrow row comes before the box, so the up arrow points at a button
        // above the pane.
        if (hintType2024 == HintType2024.TOP_SIDED) {
            vBox.getChildren().add(hBoxWithArrow);
            vBox.getChildren().add(this.whiteAnchorPane);
        } else {
            vBox.getChildren().add(this.whiteAnchorPane);
            vBox.getChildren().add(hBoxWithArrow);
        }
        return vBox;
    }

    /**
     * The left spacer gets arrowShift as its width and 0 for its other size, so the arrow starts
     * arrowShift units from the row's left edge, plus any padding or spacing the CSS adds.
     */
    private HBox createHBoxWithArrow() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ss-hint-pane2024");
        Pane emptyPaneLeft = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-ss-hint-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeft, arrowShift, 0.0);
        hBox.getChildren().add(emptyPaneLeft);
        this.arrowImage = createArrowImageView();
        hBox.getChildren().add(this.arrowImage);
        return hBox;
    }

    /**
     * Mouse transparent, so clicks on the arrow reach whatever is beneath it; the image is scaled
     * to fit within 10 by 6 while keeping its aspect ratio.
     */
    private ImageView createArrowImageView() throws Throwable {
        ImageView imageView = new ImageView();
        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        Image bgImageSource;
        if (this.hintType2024 == HintType2024.TOP_SIDED) {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        } else {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE);
        }
        imageView.setImage(bgImageSource);
        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);
        return imageView;
    }

    /**
     * Maps the button's layout bounds to screen coordinates and then into the main stage root
     * pane's coordinates. X puts the arrow's center over the button's center. Example: minX 300,
     * width 40, shift 134 gives 300 - 134 - 5 + 20 = 181, so the arrow spans 315 to 325, centered
     * at 320. The topSided flag is separate from hintType2024, so the caller has to keep the two
     * in agreement.
     */
    public PointFM determineCoordinates(CircleButton button, boolean topSided) throws Throwable {
        ThreadType.checkNoVisualThread();

        Bounds buttonBounds = button.getLayoutBounds();
        Bounds screenBounds = button.localToScreen(buttonBounds);
        Bounds mainStageRootBounds = getMainStage().getMainStageRootPane().screenToLocal(screenBounds);

        PointFM coords = new PointFM(0, 0);

        coords.setX(mainStageRootBounds.getMinX() - this.getEmptyPaneBeforeArrowWidth() - this.getArrowImageViewWidth() / 2d + button.getWidth() / 2d);
        // When topSided, the pane's top meets the button's bottom; otherwise the pane's bottom
        // meets the button's top, found by going up getCurrentHeight from minY.
        if (topSided) {
            coords.setY(mainStageRootBounds.getMinY() + button.getLayoutBounds().getHeight());
        } else {
            coords.setY(mainStageRootBounds.getMinY() - this.getCurrentHeight());
        }
        return coords;
    }

    public double getArrowImageViewWidth() {
        return ARROW_IMAGE_VIEW_WIDTH;
    }

    public double getEmptyPaneBeforeArrowWidth() {
        return arrowShift;
    }

    /**
     * A sum of constants, 6 + 6 + 71 = 83, not a measured height, so it ignores any padding the
     * CSS adds.
     */
    public double getCurrentHeight() {
        return EMPTY_PANE_SIZE + ARROW_IMAGE_VIEW_HEIGHT + HINT_PANE_HEIGHT;
    }

    /**
     * Supplies the root pane whose coordinates determineCoordinates returns.
     */
    protected IMainStage getMainStage() {
        return DesktopProvider.getMainWrapper().getIMainStage();
    }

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
}
