/*
 * Builds a JavaFX panel that stacks the app logo above a column of support phone numbers, and
 * turns repeated clicks on the logo into a background dump of player debug info to the log.
 * createInstance constructs the pane, whose constructor runs init, and init builds the container
 * tree through the create* methods. The phone labels come from the comma-separated support phone
 * setting in BuildConfigHelper, one label per entry. Each logo click goes to the handler from
 * createImageViewEventHandler, which asks isEnableToWriteDebugInfoAboutPlayersAsSafe whether the
 * click limit has been reached. That click counter is reset either by a delayed runnable posted on
 * rxHandler or directly once the limit is hit.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.BuildConfigHelper;
import com.fm.desktop.common.controllers.component.ResizableBackImage;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.utils.handler.RxHandler;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class LogoFmFtPhonesFlowPane extends AnchorPane {

    private static final String TAG = LogoFmFtPhonesFlowPane.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;

    /**
     * FM_IMAGE and FM_IMAGE_FROM_SKIN feed createFmImageView here, while LogoFmFtPhonesHorizPane
     * reads FM_IMAGE_AFTER_AUTH_PANE and FM_IMAGE_FROM_SKIN from this class.
     */
    public static final String FM_IMAGE = "app/assets/images/newLogo2023.png";
    public static final String FM_IMAGE_AFTER_AUTH_PANE = "app/assets/images/newLogo2023afterAuthPane.png";
    public static final String FM_IMAGE_FROM_SKIN = "win_no_net_cli/drawable/logotype_in_header.png";

    /**
     * Fit box for the logo; with preserveRatio on, the image is scaled to fit inside 175 by 40
     * without distortion, so one side may come out smaller.
     */
    private static final double FM_IMAGE_VIEW_WIDTH = 175.0D;
    private static final double FM_IMAGE_VIEW_HEIGHT = 40.0D;

    private static final double EMPTY_PANE_WIDTH = 28.0D;
    private static final double EMPTY_PANE_HEIGHT = 16.0D;

    /**
     * Counting window of 5000 ms, started by the first click; three clicks inside it trigger the
     * debug dump.
     */
    private static final long RESET_FM_IMAGE_VIEW_MOUSE_CLICKED_DELAY_MS = 1000 * 5;
    private static final long FM_IMAGE_VIEW_MOUSE_CLICKED_MAX = 3;

    private static final double ONE_SYMB_WIDTH = 7.42D;

    private VBox vBoxCont = null;
    private ImageView fmImageView = null;

    //click counter for the debug-info gesture on the logo
    private volatile long fmImageViewMouseClicked =0;
    /**
     * Made once per pane because the same instance is both posted and removed on rxHandler; as a
     * field initializer it exists before the constructor body runs init.
     */
    private Runnable resetFmImageViewMouseClicked = createResetFmImageViewMouseClicked();
    private RxHandler rxHandler = new RxHandler();
    //////////////////////////////////////////////////////////////////////////////

    public static LogoFmFtPhonesFlowPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        LogoFmFtPhonesFlowPane logoFmFtPhonesPane = new LogoFmFtPhonesFlowPane();

        logoFmFtPhonesPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/logoFmFtPhonesFlowPane.css");

        logoFmFtPhonesPane.getStyleClass().add("root-pane-logofm-ft-phones-flow");

        return logoFmFtPhonesPane;
    }

    ///////////////////////////////////////////////////////////////////////////

    private LogoFmFtPhonesFlowPane() throws Throwable {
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

    protected VBox createVBoxContFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(),
                "vbox-cont-logofm-ft-phones-flow"
        );

        //------------------------------------------------------------------
        boolean showPhonesVertical = true;
        // The flag is fixed to true just above, so the stacked layout is the one built; the else
        // branch builds the side-by-side layout.
        if (showPhonesVertical) {
            VBox vBoxAdditional = createVboxInnerCont1FtChilds();
            vBox.getChildren().add(vBoxAdditional);
        } else {

            HBox hBoxAdditional = createHboxInnerCont1FtChilds();
            vBox.getChildren().add(hBoxAdditional);

        }

        //------------------------------------------------------------------

        return vBox;
    }

    /**
     * Stacked layout: logo on top, a 1 x EMPTY_PANE_HEIGHT spacer as the gap, then the phone
     * column; the built view is also kept in fmImageView.
     */
    protected VBox createVboxInnerCont1FtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(),
                "vbox-inner-cont1-logofm-ft-phones-flow"
        );

        //------------------------------------------------------------------
        fmImageView = createFmImageView();
        vBox.getChildren().add(fmImageView);

        //------------------------------------------------------------------
        //empty pane
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(),
                "empty-pane-logofm-ft-phones-flow"
        );
        getJavaFxUtilsIV().applySizeForMinPrefMax(
                emptyPane,
                1.0D,
                EMPTY_PANE_HEIGHT
        );
        vBox.getChildren().add(emptyPane);

        //------------------------------------------------------------------
        VBox vBoxLabelsPhones = createVBoxLabelsPhonesFtChilds();
        vBox.getChildren().add(vBoxLabelsPhones);

        //------------------------------------------------------------------

        return vBox;
    }

    /**
     * Side-by-side layout: logo, a EMPTY_PANE_WIDTH x 1 spacer as the horizontal gap, then the
     * phone column.
     */
    protected HBox createHboxInnerCont1FtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(),
                "hbox-inner-cont1-logofm-ft-phones-flow"
        );

        //------------------------------------------------------------------
        fmImageView = createFmImageView();
        hBox.getChildren().add(fmImageView);

        //------------------------------------------------------------------
        //empty pane
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(),
                "empty-pane-logofm-ft-phones-flow"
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
     * Whitespace around each comma is removed before splitting. Example: "+1 555 0100 , +1 555
     * 0199" becomes "+1 555 0100,+1 555 0199" and then two entries; spaces inside a number are
     * kept, and String.split drops trailing empty entries, so "a,b," gives two.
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
                "vbox-labels-phones-logofm-ft-phones-flow"
        );

        //------------------------------------------------------------------
        List<String> phonesList = getPhones();
        // With an empty list no labels are made, but the empty column is still added to the
        // layout.
        if (!CollectionUtilsFm.isEmpty(phonesList)) {
            for (String onePhone: phonesList) {
                Label labelPhone1 = getJavaFxUtilsIV().overrideStyle(
                        new Label(onePhone),
                        "label-phone-logofm-ft-phones-flow"
                );
                vBox.getChildren().add(labelPhone1);
            }
        }

        //------------------------------------------------------------------

        return vBox;
    }

    /**
     * Width grows linearly with the text length: an 11-character text gives 11 × 7.42 = 81.62.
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

        // Unlike the other logo panes, this view takes mouse events and gets a MOUSE_CLICKED
        // handler.
        imageView.setMouseTransparent(false);

        EventHandler<MouseEvent> eventHandler = createImageViewEventHandler();
        imageView.addEventHandler(MouseEvent.MOUSE_CLICKED, eventHandler);

        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);

        // With pick-on-bounds, a click anywhere in the view's rectangle counts, including
        // transparent pixels of the logo.
        imageView.setPickOnBounds(true);

        ResizableBackImage resizableBackImage = ResizableBackImage.createImageFromSkinOrDefaultAsSafe(
                getAppLogger(),
                FM_IMAGE,
                FM_IMAGE_FROM_SKIN
        );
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

    /**
     * Writes debug info about players to the log in the background
     * once the logo has been clicked often enough.
     */
    protected EventHandler<MouseEvent> createImageViewEventHandler() {
        // The in-progress flag belongs to this handler instance; while a dump runs, clicks skip
        // the counter entirely and are not counted.
        EventHandler<MouseEvent> result = new EventHandler<MouseEvent> (){

            private boolean writtingInProcess = false;

            @Override
            public void handle(MouseEvent mouseEvent) {

                if (!writtingInProcess) {
                    boolean enableToWriteDebugInfo = isEnableToWriteDebugInfoAboutPlayersAsSafe();
                    if (enableToWriteDebugInfo) {

                        // Set before the background task starts and cleared in its finally block,
                        // so a failing dump does not block later ones; the exception is still
                        // rethrown into AsyncRXTask.
                        writtingInProcess = true;

                        AsyncRXTask.doInBackgroundAsSafe(
                                () -> {
                                    try {
                                        getSPPlayerProvider().writeDebugInfoAboutPlayersToLog(
                                                getAppLogger()
                                        );
                                    } catch (Throwable ex) {
                                        throw ex;
                                    } finally {
                                        writtingInProcess = false;
                                    }
                                }
                        );
                    }
                }

            }
        };

        return result;
    }

    protected SPPlayerProvider getSPPlayerProvider() {
        return SPPlayerProvider.getInstance();
    }

    /**
     * Counts clicks on the logo; returns true once the click limit is reached
     * before the reset delay expires.
     * Visual thread only.
     */
    protected boolean isEnableToWriteDebugInfoAboutPlayersAsSafe() {
        boolean enable = false;
        try {
            ThreadType.checkVisualThread();

            // Only the first click of a window schedules the reset, so the window runs from that
            // click and is not extended by later ones; any earlier pending reset is removed first
            // so one at most is queued.
            if (fmImageViewMouseClicked == 0) {
                rxHandler.removeCallbacks(resetFmImageViewMouseClicked);
                rxHandler.postDelayed(
                        resetFmImageViewMouseClicked,
                        RESET_FM_IMAGE_VIEW_MOUSE_CLICKED_DELAY_MS
                );
            }

            fmImageViewMouseClicked++;

            // Reaching the limit cancels the pending reset and runs it at once, so the next click
            // starts a fresh window.
            if (fmImageViewMouseClicked >= FM_IMAGE_VIEW_MOUSE_CLICKED_MAX) {
                rxHandler.removeCallbacks(resetFmImageViewMouseClicked);
                resetFmImageViewMouseClicked.run();

                enable =true;
            }

        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }

        return enable;
    }
    //endregion

    ///////////////////////////////////////////////////////////////////////////

    protected void createSettingsForMe() {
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

    protected Runnable createResetFmImageViewMouseClicked() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fmImageViewMouseClicked = 0;
            }
        };
        return runnable;
    }
}
