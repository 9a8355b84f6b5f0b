/*
 * Builds a panel that shows a point's name above its address, with a fixed-height spacer between
 * them, inside a VBox anchored at 0 to all four edges. createInstance runs the private
 * constructor, and its init builds and anchors the children. It then clears the pane's own
 * stylesheets, registers the shared CSS file with StyleController and adds the root style class.
 * Both labels start empty. updateAddressAndPointName stores the new strings in fields, then
 * publishes one block that sets both label texts and sets the address label's minimum height from
 * the address length.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class NameFtAddrPane2024  extends AnchorPane {

    private final static String TAG = NameFtAddrPane2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * Address label heights: min 20 for short text, with pref and max both fixed at 40. An address
     * longer than 90 symbols raises the min to 40 as well, so that label stays at 40.
     */
    private static final double POINT_ADDR_LABEL_MAX_HEIGHT = 40.0;
    private static final double POINT_ADDR_LABEL_MIN_HEIGHT = 20.0;
    private static final int POINT_ADDR_LABEL_MAX_SYMBOLS = 90;
    private static final double EMPTY_PANE_HEIGHT = 10.0;

    private VBox vBoxCont;

    /**
     * Latest values passed to updateAddressAndPointName. The published block reads pointAddress
     * from this field, while the name is taken from the method parameter.
     */
    private String pointName = "";
    private String pointAddress = "";

    private Label pointNameLabel;
    private Label pointAddrLabel;

    public static NameFtAddrPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        NameFtAddrPane2024 obj = new NameFtAddrPane2024();
        obj.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass( "/app/styles/nameFtAddrPane2024.css");
        obj.getStyleClass().add( "root-pane-nfap");
        return obj;
    }

    private NameFtAddrPane2024() throws Throwable {
        init();
    }

    /**
     * The steps run in this order: speed settings, then building the children (which also assigns
     * both label fields), then attaching and anchoring the VBox.
     */
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this,vBoxCont,
                VBOX_CONT_ANCHOR,VBOX_CONT_ANCHOR,VBOX_CONT_ANCHOR,VBOX_CONT_ANCHOR);
    }

    /**
     * The order of the adds sets the layout from top to bottom: name label, a spacer 1 wide and 10
     * high, then the address label.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vbox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-nfap");
        pointNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(""), "point-name-label-nfap");
        vbox.getChildren().add(pointNameLabel);
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(),"empty-pane-nfap");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane,1.0, EMPTY_PANE_HEIGHT);
        vbox.getChildren().add(pane);
        pointAddrLabel = createPointAddrLabel();
        vbox.getChildren().add(pointAddrLabel);
        return vbox;
    }

    /**
     * This runs from init inside the constructor. An override therefore executes before any
     * subclass field initializers have run.
     */
    protected Label createPointAddrLabel() throws Throwable {//possible to be overrided
        Label pointAddrLabelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(""), "point-addr-label-nfap");
        pointAddrLabelLoc.setMinHeight(POINT_ADDR_LABEL_MIN_HEIGHT);
        pointAddrLabelLoc.setPrefHeight(POINT_ADDR_LABEL_MAX_HEIGHT);
        pointAddrLabelLoc.setMaxHeight(POINT_ADDR_LABEL_MAX_HEIGHT);
        return pointAddrLabelLoc;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    /**
     * The labels exist only after construction, so call this only on an instance from
     * createInstance. The method returns after the published block, because it uses the waiting
     * variant.
     */
    public void updateAddressAndPointName(String address, String pointName) throws Throwable {//call After Creating VisualStuff
        ThreadType.checkNoVisualThread();
        pointAddress = address;
        this.pointName = pointName;
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    // Example: a 91-symbol address sets the min height to 40, while a 90-symbol
                    // address sets it to 20. Max stays 40 in both cases.
                    if (pointAddress.length() > POINT_ADDR_LABEL_MAX_SYMBOLS) {
                        pointAddrLabel.setMinHeight(POINT_ADDR_LABEL_MAX_HEIGHT);
                    } else {
                        pointAddrLabel.setMinHeight(POINT_ADDR_LABEL_MIN_HEIGHT);
                    }
                    pointAddrLabel.setText(pointAddress);
                    pointNameLabel.setText(pointName);
                }
            );
    }


    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() { return ThreadUtils.getInstance(); }

    protected IAppLogger getAppLogger() { return Provider.getAppLogger();}
}
