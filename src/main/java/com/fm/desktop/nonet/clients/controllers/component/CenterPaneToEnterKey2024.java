/*
 * Builds the license-key entry screen. It consists of a full-size row holding a column with a
 * LicenseKeyPane2024, plus a hidden back button placed at a fixed position. The back button is
 * made of an arrow icon, a 4-pixel gap and a localized return label. The back-button row is built
 * first and handed to the license pane, which fixes the order of steps in init. Helpers let
 * callers fill in the current license key and let package or subclass code show alert text in the
 * license pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class CenterPaneToEnterKey2024 extends AnchorPane
{

    private static final String TAG = CenterPaneToEnterKey2024.class.getName();
    private static final double HBOX_CONT1_ANCHOR = 0;
    private HBox hBoxCont1 = null;
    private VBox vBoxCont2 = null;

    private HBox hBoxBackButton = null;
    private LicenseKeyPane2024 licenseKeyPane = null;

    /**
     * These values are the back button's absolute position inside this AnchorPane. It gets no
     * anchors, so it stays at (30, 60) when the pane resizes.
     */
    private static final double GO_BACK_LABEL_X = 30;
    private static final double GO_BACK_LABEL_Y = 60;

    /**
     * The icon is fit into a 20 by 20 box with its ratio preserved, so a non-square image is
     * scaled down to fit inside that box.
     */
    public static final PointFM BACK_ICON_PANE_SIZE = new PointFM(20,20);
    public static final String BACK_IMAGE_PATH = "app/assets/images/arrow_left.png";
    private static final double EMPTY_PANE_BETWEEN_BACK_ICON_AND_BACK_LABEL_WIDTH = 4;

    /**
     * Unlike the other center panes, this factory adds its root style class without clearing the
     * existing ones first.
     */
    public static CenterPaneToEnterKey2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        CenterPaneToEnterKey2024 centerPaneToEnterKey = new CenterPaneToEnterKey2024();

        //applying css
        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/centerPaneToEnterKey2024.css");
        centerPaneToEnterKey.getStyleClass().add("root-pane-center-pane-to-enter-key2024");

        return centerPaneToEnterKey;
    }

    private CenterPaneToEnterKey2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {

        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        // Must run before createHBoxCont1FtChilds, because createVBoxCont2FtChilds passes
        // hBoxBackButton to LicenseKeyPane2024.createInstance; in the reverse order the license
        // pane would receive null. The button starts hidden.
        hBoxBackButton = createHBoxWithBackButton();
        hBoxBackButton.setLayoutX(GO_BACK_LABEL_X);
        hBoxBackButton.setLayoutY(GO_BACK_LABEL_Y);
        hBoxBackButton.setVisible(false);

        hBoxCont1 = createHBoxCont1FtChilds();

        this.getChildren().add(hBoxCont1);
        // Added after the content row, so it is drawn above it.
        this.getChildren().add(hBoxBackButton);
        getJavaFxUtilsIV().setAnchors(this, hBoxCont1,
                HBOX_CONT1_ANCHOR, HBOX_CONT1_ANCHOR, HBOX_CONT1_ANCHOR, HBOX_CONT1_ANCHOR);
    }

    protected HBox createHBoxCont1FtChilds() throws Throwable
    {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-cont1-center-pane-to-enter-key2024");

        vBoxCont2 = createVBoxCont2FtChilds();

        hBox.getChildren().add(vBoxCont2);
        return hBox;
    }

    protected VBox createVBoxCont2FtChilds() throws Throwable
    {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont2-center-pane-to-enter-key2024");

        licenseKeyPane = LicenseKeyPane2024.createInstance(hBoxBackButton);
        vBox.getChildren().add(licenseKeyPane);

        return vBox;
    }

    protected HBox createHBoxWithBackButton() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-back-button-center-pane-to-enter-key2024");

        ImageView iconPane = createIconPane(BACK_IMAGE_PATH);
        hBox.getChildren().add(iconPane);

        Pane emptyPane = createEmptyPane(EMPTY_PANE_BETWEEN_BACK_ICON_AND_BACK_LABEL_WIDTH, 1);
        hBox.getChildren().add(emptyPane);

        // The label text comes from the platform string table under the return_back key.
        Label daypartLabel = createLabel(Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.return_back));
        hBox.getChildren().add(daypartLabel);

        return hBox;
    }

    protected Label createLabel(String labelText) throws Throwable {

        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(labelText), "label-go-back-center-pane-to-enter-key2024");

        return labelLoc;
    }

    /**
     * Called with width 4 and height 1, this gives a small fixed gap between the icon and the
     * label.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {

        Pane pane = getJavaFxUtilsIV().createEmptyPane(width, height, "empty-space-pane-locsp");
        return pane;
    }

    /**
     * Pick-on-bounds makes mouse hits anywhere inside the view's bounds count, including
     * transparent parts of the image.
     */
    public ImageView createIconPane(String path) throws Throwable {
        ThreadType.checkNoVisualThread();

        ImageView imageView = new ImageView();

        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        Image image = ResourceHelper.getInstance().getImageFromResourceByPath(path);
        imageView.setFitWidth(BACK_ICON_PANE_SIZE.getX());
        imageView.setFitHeight(BACK_ICON_PANE_SIZE.getY());
        imageView.setImage(image);
        return imageView;
    }

    /**
     * Forwards without a null check, so it relies on init having already created licenseKeyPane.
     */
    protected void updateAlertTextLabel(String textLabel){

        licenseKeyPane.updateAlertTextLabel(textLabel);
    }

    /**
     * Does nothing when the license pane has not been created.
     */
    public void setCurrLicenseKey() {
       if (licenseKeyPane != null)
           licenseKeyPane.setCurrLicenseKeyAsSafe();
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
    protected IAppLogger getAppLogger() {return Provider.getAppLogger();}

}
