/*
 * Builds a layered license-key screen: a background image pinned to every edge, an optional
 * central image inset by 52 px, and a VBox at the same inset. The VBox holds a header, a divider
 * line and the key-entry pane. The central image is added only when its source is SKIN_FOLDER, and
 * createVBoxCont then picks a transparent style class so the image shows through. Each change to
 * the pane's bounds in its parent queues a VisualUpdaterEvent that later calls repaintMe.
 * setCurrLicenseKey and updateAlertTextLabel forward to the center pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.core.interfaces.IRepaintMe;
import com.fm.desktop.common.controllers.component.ResizableBackImage;
import com.fm.desktop.common.controllers.component.ResizableCentralPartImage;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.ImageSourceEnum;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class EnterKeyPane2024 extends AnchorPane
        implements IRepaintMe {

    private static final String TAG = EnterKeyPane2024.class.getName();

    private static final double RESIZEABLE_BACK_IMAGE_ANCHOR = 0.0;
    public static final String BG_IMAGE_DEFAULT = "app/assets/images/bg_image_shutterstoct_official.jpg";
    public static final String BG_IMAGE_FROM_SKIN = "win_no_net_cli/drawable/bg_back.png";
    public static final String CENTRAL_PART_IMAGE_FROM_SKIN = "win_no_net_cli/drawable/bg_central_pane.png";
    public static final double ROUND_CORNERS_PX = 16.0;
    /**
     * The same inset is used for the central image and the VBox, so the content sits exactly over
     * the image.
     */
    public static final double VBOX_CONT_ANCHOR = 52.0;


    private ResizableBackImage resizableBackImage;


    private ResizableCentralPartImage resizableCentralPartImage = null;

    private VBox vBoxCont = null;

    private HeaderForEnterKeyPane2024 headerDragPane = null;

    private Pane whiteLineDivider = null;

    private CenterPaneToEnterKey2024 centerPaneToEnterKey = null;

    /**
     * Must run off the visual thread. It clears the pane's own stylesheets, registers the shared
     * css through StyleController, and adds the root style class.
     */
    public static EnterKeyPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        final EnterKeyPane2024 enterKeyPane = new EnterKeyPane2024();
        enterKeyPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/enterKeyPane2024.css"
        );
        enterKeyPane.getStyleClass().add("root-pane-enter-key-pane2024");

        return enterKeyPane;
    }

    private EnterKeyPane2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The bounds listener is attached before any child exists; repaintMe's null check covers
        // an event that runs before resizableBackImage is set.
        createSettingsForMe();

        resizableBackImage = ResizableBackImage.createInstance(
                getAppLogger(),
                BG_IMAGE_DEFAULT, BG_IMAGE_FROM_SKIN
        );
        // Added first, so it is drawn beneath everything added after it.
        getChildren().add(resizableBackImage);
        getJavaFxUtilsIV().setAnchors(this, resizableBackImage, RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR,
                RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR);

        resizableCentralPartImage = ResizableCentralPartImage.createInstance(
                getAppLogger(),
                "", CENTRAL_PART_IMAGE_FROM_SKIN, ROUND_CORNERS_PX
        );
        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        // With any other source the central image is left out of the scene, and the VBox's own
        // style class supplies the background.
        if (imageSourceEnum == ImageSourceEnum.SKIN_FOLDER) {
            getChildren().add(resizableCentralPartImage);
            getJavaFxUtilsIV().setAnchors(this, resizableCentralPartImage, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
                    VBOX_CONT_ANCHOR);
        }

        // Must come after resizableCentralPartImage is created, because createVBoxCont reads its
        // image source; called earlier, the field would still be null.
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = createVBoxCont();

        headerDragPane = HeaderForEnterKeyPane2024.createInstance();
        vBox.getChildren().add(headerDragPane);

        whiteLineDivider = createWhiteLineDivider();
        vBox.getChildren().add(whiteLineDivider);

        centerPaneToEnterKey = CenterPaneToEnterKey2024.createInstance();
        vBox.getChildren().add(centerPaneToEnterKey);

        return vBox;
    }

    protected VBox createVBoxCont() {
        final VBox vBox = new VBox();
        vBox.getStyleClass().clear();
        // The transparent style class is chosen only when the central image is actually in the
        // scene.
        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        if (imageSourceEnum == ImageSourceEnum.SKIN_FOLDER) {
            vBox.getStyleClass().add("vbox-cont-enter-key-pane2024-transparent");
        } else {
            vBox.getStyleClass().add("vbox-cont-enter-key-pane2024");
        }

        return vBox;
    }

    protected Pane createWhiteLineDivider() {
        final Pane pane = new Pane();
        pane.getStyleClass().clear();
        pane.getStyleClass().add("white-line-divider-enter-key-pane2024");
        return pane;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        // The listener does not repaint directly: each change wraps repaintMe in a RunnableAsSafe
        // with the app logger and hands it to the VisualUpdaterProvider under the
        // enterKeyPane2024_changeBounds event type.
        boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds t1) {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(),
                        () -> repaintMe());

                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.enterKeyPane2024_changeBounds, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        });
    }

    public void authorize() {

    }


    @Override
    public void repaintMe() throws Throwable {
        // Only the background image is repainted; the central image and the VBox are left alone.
        ThreadType.checkNoVisualThread();
        if (resizableBackImage != null) {
            resizableBackImage.repaintMe();
        }
    }

    @Override
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

    }

    /**
     * Does nothing if the center pane has not been created.
     */
    public void setCurrLicenseKey() {
        if (centerPaneToEnterKey != null) {
            centerPaneToEnterKey.setCurrLicenseKey();
        }
    }


    /**
     * centerPaneToEnterKey is assigned during construction by createVBoxContFtChilds, which sets
     * it before any caller can hold the pane.
     */
    public void updateAlertTextLabel(String text) {
        centerPaneToEnterKey.updateAlertTextLabel(text);
    }

    //- provider area -

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        // Looked up from Provider on each call, so every bounds event uses the current provider.
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    //- util area -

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
