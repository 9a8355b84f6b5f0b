/*
 * Builds a JavaFX pane with the app logo on the left and a column of support phone numbers on the
 * right, split by a fixed-width spacer. createInstance constructs the pane, whose constructor runs
 * init; init builds the container through the create* methods and anchors it to every edge. The
 * phone labels come from the comma-separated support phone setting in BuildConfigHelper, one label
 * per entry. The logo uses the after-auth and skin image paths declared in LogoFmFtPhonesFlowPane
 * and is mouse transparent, so it has no click behaviour.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.BuildConfigHelper;
import com.fm.desktop.common.controllers.component.ResizableBackImage;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class LogoFmFtPhonesHorizPane extends AnchorPane {

    private static final String TAG = LogoFmFtPhonesHorizPane.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;

    /**
     * Fit box for the logo; with preserveRatio on, the image is scaled to fit inside 175 by 40
     * without distortion.
     */
    private static final double FM_IMAGE_VIEW_WIDTH = 175.0D;
    private static final double FM_IMAGE_VIEW_HEIGHT = 40.0D;

    /**
     * Width of the spacer between logo and phone column; its height is fixed at 1.
     */
    private static final double EMPTY_PANE_WIDTH = 28.0D;

    /**
     * Per-character width used by determineMinLabelWidth.
     */
    private static final double ONE_SYMB_WIDTH = 6.666666666666667d;

    private VBox vBoxCont = null;
    private ImageView fmImageView = null;

    ///////////////////////////////////////////////////////////////////////////

    public static LogoFmFtPhonesHorizPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        LogoFmFtPhonesHorizPane logoFmFtPhonesPane = new LogoFmFtPhonesHorizPane();

        logoFmFtPhonesPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/logoFmFtPhonesHorizPane.css");

        logoFmFtPhonesPane.getStyleClass().add("root-pane-logofm-ft-phones-horiz-pane");

        return logoFmFtPhonesPane;
    }

    ///////////////////////////////////////////////////////////////////////////

    private LogoFmFtPhonesHorizPane() throws Throwable {
        init();
    }

    //region createMainView

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        //------------------------------------------------------------------
        createSettingsForMe();

        //------------------------------------------------------------------
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);

        //------------------------------------------------------------------
        getJavaFxUtilsIV().setAnchors(this,
                vBoxCont,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR
        );

        //------------------------------------------------------------------
    }

    /**
     * Only the side-by-side layout exists here: the outer VBox holds a single HBox.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(),
                "vbox-cont-logofm-ft-phones-horiz-pane"
        );

        //------------------------------------------------------------------
        HBox hBoxAdditional = createHboxInnerCont1FtChilds();
        vBox.getChildren().add(hBoxAdditional);

        //------------------------------------------------------------------

        return vBox;
    }

    /**
     * Logo, a 28 x 1 spacer, then the phone column, left to right; the built view is also kept in
     * fmImageView.
     */
    protected HBox createHboxInnerCont1FtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(),
                "hbox-inner-cont1-logofm-ft-phones-horiz-pane"
        );

        //------------------------------------------------------------------
        fmImageView = createFmImageView();
        hBox.getChildren().add(fmImageView);

        //------------------------------------------------------------------
        //empty pane
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(),
                "empty-pane-logofm-ft-phones-horiz-pane"
        );
        getJavaFxUtilsIV().applySizeForMinPrefMax(
                emptyPane,
                EMPTY_PANE_WIDTH,
                1.0D
        );
        hBox.getChildren().add(emptyPane);

        //------------------------------------------------------------------
        VBox vBoxLabelsPhones = createVBoxLabelsPhonesFtChilds();
        hBox.getChildren().add(vBoxLabelsPhones);

        //------------------------------------------------------------------

        return hBox;
    }

    /**
     * Whitespace around each comma is removed before splitting, so "+1 555 0100 , +1 555 0199"
     * yields two entries; spaces inside a number stay, and trailing empty entries are dropped by
     * String.split.
     */
    private List<String> getPhones() {
        String phones = BuildConfigHelper.getInstance().getSupportPhone();

        phones = phones.replaceAll("\\s*,\\s*", ",");
        String[] result = phones.split(",");

        List<String> resultAsList = ConvertUtils.getInstance()
                .convertArrayToList(result);

        return resultAsList;
    }

    protected VBox createVBoxLabelsPhonesFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(),
                "vbox-labels-phones-logofm-ft-phones-horiz-pane"
        );

        //------------------------------------------------------------------
        List<String> phonesList = getPhones();
        // With an empty list no labels are made, but the empty column is still added.
        if (!CollectionUtilsFm.isEmpty(phonesList)) {
            for (String onePhone: phonesList) {
                Label labelPhone1 = getJavaFxUtilsIV().overrideStyle(
                        new Label(onePhone),
                        "label-phone-logofm-ft-phones-horiz-pane"
                );
                vBox.getChildren().add(labelPhone1);
            }
        }

        //------------------------------------------------------------------

        return vBox;
    }

    /**
     * Width grows linearly with the text length: 15 characters give about 15 × 6.67 = 100.
     */
    protected double determineMinLabelWidth(Label labelPhone1) {
        String maxCount = labelPhone1.getText();
        double width = ONE_SYMB_WIDTH * maxCount.length();
        return width;
    }
    //endregion

    //region createColumnHboxToHeader

    protected ImageView createFmImageView() {
        final ImageView imageView = new ImageView();

        // Mouse transparent, so clicks pass through to nodes underneath; no handler is attached.
        imageView.setMouseTransparent(true);

        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);

        imageView.setPickOnBounds(true);

        // Loads the logo through ResizableBackImage with the after-auth path and skin path from
        // LogoFmFtPhonesFlowPane, plus the app logger.
        ResizableBackImage resizableBackImage = ResizableBackImage.createImageFromSkinOrDefaultAsSafe(
                getAppLogger(),
                LogoFmFtPhonesFlowPane.FM_IMAGE_AFTER_AUTH_PANE,
                LogoFmFtPhonesFlowPane.FM_IMAGE_FROM_SKIN);
        Image bgImageSource = resizableBackImage.getImage();

        imageView.setImage(bgImageSource);

        imageView.setFitWidth(
                FM_IMAGE_VIEW_WIDTH
        );

        imageView.setFitHeight(
                FM_IMAGE_VIEW_HEIGHT
        );
        return imageView;
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////

    protected void createSettingsForMe() {
        // Applies the wrapper's fast-speed settings to this pane before any children are built.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    //region STATIC UTILS
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    @SuppressWarnings("unused")
    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
    //endregion
}
