/*
 * Builds a confirmation popup with a header, a question and two buttons, shows it over the main
 * window, and blocks the calling thread until one of the buttons closes it.
 * showConfirmToClearCachePane takes the header and button captions from localization and wraps the
 * pane in a ParentForPopupPanes. It hands that wrapper to a PaneToShowPopupOfMainWnd and then
 * polls until the wrapper leaves the scene. createInstance runs the private constructor, whose
 * init builds the layout top-down: an outer VBox, a fixed-width white VBox holding spacers and
 * labels, and the button HBox. Each button's click handler records in closedByOkButton which
 * button was used, then calls closeMe to remove the wrapper. That removal ends the polling loop,
 * and the stored flag is returned.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ConfirmToClearCachePane extends AnchorPane {
    private static final String TAG = ConfirmToClearCachePane.class.getName();
    /**
     * Width pinned as min, pref and max of the white content box, so the box stays exactly this
     * wide whatever the length of the text.
     */
    private static final double PANE_WIDTH = 478;
    private static final double VBOX_CONT_MAIN_ANCHORS = 0;
    /**
     * Spacer heights stacked in the white box: 32 above the header, 16 between header and
     * question, 24 above the buttons and 32 below. That is 104 pixels of fixed gap plus the label
     * and button heights.
     */
    private static final double EMPTY_PANE_TOP_BOTTOM_HEIGHT = 32;
    private static final double HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL = 16;
    private static final double HEIGHT_BEFORE_HBOX_BUTTONS = 24;
    /**
     * Size of the 8-by-1 spacer placed between the two buttons in their HBox.
     */
    private static final PointFM EMPTY_PANE_WIDTH_8 = new PointFM(8, 1);

    private VBox vBoxContMain;
    private VBox vBoxContWhite;
    private Label headLabel;
    private Label bodyLabel;
    private HBox hBoxButtons;
    private WhiteButtonPane okButton;
    private TransparentButtonFtBorderPane cancelButton;

    /**
     * Written by the button click handlers and read by showConfirmToClearCachePane after the popup
     * is gone; it stays false if the wrapper is removed without either button being clicked.
     */
    private boolean closedByOkButton = false;

    //for close me
    private ParentForPopupPanes parentForPopupPanes;

    //==================================================================================================================

    /**
     * Common create method
     */
    public static ConfirmToClearCachePane createInstance(
            String headerText,
            String questionText,
            String okButtonText,
            String cancelButtonText,
            ParentForPopupPanes parentForPopupPanes
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        ConfirmToClearCachePane result = new ConfirmToClearCachePane(
                headerText,
                questionText,
                okButtonText,
                cancelButtonText,
                parentForPopupPanes
        );
        // Stylesheets set directly on this node are cleared; the pane is then styled through
        // loadMyStyle and the root style class added next.
        result.getStylesheets().clear();

        loadMyStyle();
        result.getStyleClass().add("root-pane-confirm-clear-cache-pane");
        return result;
    }

    /**
     * Registers the dialog's stylesheet with the shared StyleController; being public and static,
     * it can be called without building a pane.
     */
    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/confirmToClearCachePane.css");
    }

    //==================================================================================================================

    private ConfirmToClearCachePane(
            String headerText,
            String questionText,
            String okButtonText,
            String cancelButtonText,
            ParentForPopupPanes parentForPopupPanes
    ) throws Throwable {
        init(headerText, questionText, okButtonText, cancelButtonText, parentForPopupPanes);
    }


    /**
     * Part of constructor
     */
    protected void init(
            String headerText,
            String questionText,
            String okButtonText,
            String cancelButtonText,
            ParentForPopupPanes parentForPopupPanes
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Rejected here, before any child is built, because closeMe dereferences this field and
        // would otherwise fail only when a button is clicked.
        Objects.requireNonNull(parentForPopupPanes);
        this.parentForPopupPanes = parentForPopupPanes;

        createSettingsForMe();

        vBoxContMain = createVBoxContMainFtChilds(headerText, questionText, okButtonText, cancelButtonText);
        getChildren().add(vBoxContMain);

        //anchors
        getJavaFxUtilsIV().setAnchors(
                this,
                vBoxContMain,
                VBOX_CONT_MAIN_ANCHORS,
                VBOX_CONT_MAIN_ANCHORS,
                VBOX_CONT_MAIN_ANCHORS,
                VBOX_CONT_MAIN_ANCHORS
        );
    }

    /**
     * Part of init method
     */
    protected VBox createVBoxContMainFtChilds(
            String headerText,
            String questionText,
            String okButtonText,
            String cancelButtonText
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-main-confirm-clear-cache-pane");

        vBoxContWhite = createVBoxContWhiteFtChilds(headerText, questionText, okButtonText, cancelButtonText);
        vBox.getChildren().add(vBoxContWhite);

        return vBox;
    }

    /**
     * Part of createVBoxContMainFtChilds method
     */
    protected VBox createVBoxContWhiteFtChilds(
            String headerText,
            String questionText,
            String okButtonText,
            String cancelButtonText
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-confirm-clear-cache-pane");
        vBox.setMinWidth(PANE_WIDTH);
        vBox.setPrefWidth(PANE_WIDTH);
        vBox.setMaxWidth(PANE_WIDTH);

        // Top spacer; the same height is used again for the bottom spacer, so header and buttons
        // get equal outer margins inside the white box.
        vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));

        headLabel = getJavaFxUtilsIV().overrideStyle(new Label(headerText), "head-label-confirm-clear-cache-pane");
        vBox.getChildren().add(headLabel);

        vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL));
        bodyLabel = getJavaFxUtilsIV().overrideStyle(new Label(
                questionText), "body-label-confirm-clear-cache-pane");
        vBox.getChildren().add(bodyLabel);

        vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_HBOX_BUTTONS));
        hBoxButtons = createHBoxButtonsFtChilds(okButtonText, cancelButtonText);
        vBox.getChildren().add(hBoxButtons);

        vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));

        return vBox;
    }

    /**
     * Part of createVBoxContWhiteFtChilds method
     */
    protected HBox createHBoxButtonsFtChilds(String okButtonText, String cancelButtonText) throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "any-button-hbox-confirm-clear-cache-pane");

        okButton = WhiteButtonPane.createInstance(okButtonText);
        okButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Consumed so the click stops bubbling; the flag is set before closeMe so it is
                // already true when the waiting loop sees the popup removed.
                mouseEvent.consume();
                closedByOkButton = true;
                closeMe();
            }
        });
        hBox.getChildren().add(okButton);

        //empty
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH_8));

        //cancel button
        cancelButton = TransparentButtonFtBorderPane.createInstance(cancelButtonText, true);
        hBox.getChildren().add(cancelButton);
        cancelButton.addEventHandler(
                MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        mouseEvent.consume();
                        // Set explicitly so a cancel click yields false regardless of any earlier
                        // state.
                        closedByOkButton = false;
                        closeMe();
                    }
                }
        );

        return hBox;
    }

    protected Pane createEmptyPane(double width, double height) throws Throwable {
        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-confirm-clear-cache-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
        return pane;
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-confirm-clear-cache-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, size);
        return pane;
    }

    protected void closeMe() {
        // Removes the whole wrapper, not just this pane, from the popup host;
        // showConfirmToClearCachePane waits for exactly that wrapper to lose its scene.
        parentForPopupPanes.getIPaneToShowPopup().removeAnyChild(parentForPopupPanes);
    }


    /**
     * Part of init method
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        // JavaFX handlers run while the event bubbles, children first, so the buttons'
        // MOUSE_CLICKED handlers still fire. Consuming every mouse event here keeps presses, moves
        // and drags inside the dialog from reaching the wrapper behind it.
        addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });
    }

    //==================================================================================================================

    public boolean isClosedByOkButton() {
        return closedByOkButton;
    }

    //==================================================================================================================

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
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

    //==================================================================================================================
    //static methods:

    /**
     * Shows the dialog and blocks until it is closed.
     * @return true if the dialog was closed by the ok button
     */
    public static boolean showConfirmToClearCachePane(
            String questionText
    ) throws Throwable {
        // Must run off the visual thread: the loop below sleeps until a click, handled on the
        // visual thread, removes the popup, so calling it there would never let the click through.
        ThreadType.checkNoVisualThread();
        boolean resultOk = false;

        IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(
                getIMainStageRootPane()
        );

        ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstanceByIPaneToShowPopup(
                iPaneToShowPopup,
                true
        );

        // Header and button captions come from localization; only the question text is supplied by
        // the caller.
        String headerText = Localization.instance.getStringByKey(StringKeyFm.clear_cache_text);
        String okButtonText = Localization.instance.getStringByKey(StringKeyFm.clear_text);
        String cancelButtonText = Localization.instance.getStringByKey(StringKeyFm.cancel_text);

        ConfirmToClearCachePane confirmToClearCachePane = createInstance(
                headerText,
                questionText,
                okButtonText,
                cancelButtonText,
                parentForPopupPanes
        );

        Bounds mainStageRootPaneBounds = iPaneToShowPopup.getLayoutBounds();
        // Dialog height is capped at 70% of the popup host's layout height; for example, a host
        // 800 high gives a max height of 560.
        double MAX_PART_HEIGHT_PART = 0.7;
        double maxHeight = mainStageRootPaneBounds.getHeight() * MAX_PART_HEIGHT_PART;
        confirmToClearCachePane.setMaxHeight(maxHeight);

        parentForPopupPanes.addAnyChild(confirmToClearCachePane, true);
        // The wrapper is sized to the host's full width and height, for example 1200 by 800, so it
        // spans the host rather than just the dialog.
        parentForPopupPanes.setPrefSize(
                mainStageRootPaneBounds.getWidth(),
                mainStageRootPaneBounds.getHeight()
        );

        iPaneToShowPopup.showDialogPanel(parentForPopupPanes);


        //sleep, until dialog pane removed:
        boolean exit = false;
        // Polls at each safeSleep(500) interval, and the loop ends once the wrapper has no scene,
        // which closeMe's removal produces. The answer can therefore arrive up to one interval
        // after the click, and if the wrapper is never removed this method does not return.
        while (!exit) {
            getThreadUtils().safeSleep(500);
            if (parentForPopupPanes.getScene() == null) {
                exit = true;
            }
        }

        // Read only after removal, so it reflects whichever button handler ran last.
        resultOk = confirmToClearCachePane.isClosedByOkButton();
        return resultOk;
    }
}
