/*
 * A JavaFX settings pane for track quality, chosen as a pair: a volume-normalization switch and a
 * low/high choice drawn as two circle images that act like radio buttons. It must be built off the
 * visual thread through createInstance. One shared mouse handler changes the visuals, reads the
 * resulting quality back from them with determineByVisualComponents, stores it, and restarts a
 * delayed action that sends it to DataUpdater on a background task. loadData goes the other way:
 * it reads the stored quality options and pushes them into the visuals through
 * setCurrContentQualityEnumInAnyThread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.QualityOptions;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.PlaybackLimitSource;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.core.enums.SwitchPaneState;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.updater.DataUpdater;
import com.fm.lib.utils.handler.RxHandler;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.VisualUtils;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TrackQualitySettingPane extends AnchorPane {
    private static final String TAG = TrackQualitySettingPane.class.getName();
    /**
     * Debounce window: each click cancels the pending send and posts it again, so only the last
     * state of a burst is sent; clicks at 0 ms and 600 ms give one send at about 1600 ms.
     */
    private static final long ACTION_AFTER_CLICK_DELAY_MS = 1000;

    private static final double HBOX_CONT_CONT_ANCHOR = 0;
    private static final PointFM EMPTY_SPACE_BY_LEFT_RIGHT = new PointFM(16.0, 1.0);
    private static final PointFM EMPTY_SPACE_BY_TOP_BOTTOM = new PointFM(1.0, 16.0);
    private static final PointFM EMPTY_SPACE_Y_08 = new PointFM(1.0, 8.0);
    private static final PointFM EMPTY_SPACE_X_29 = new PointFM(29.0, 1.0);
    private static final PointFM LOW_HIGH_IMAGE_VIEW_SIZE = new PointFM(28.0, 28.0);

    /**
     * The two loaded Image instances also serve as selection state: determineByVisualComponents
     * compares the low image view's image against them with equals, so selection must always be
     * set with these same instances.
     */
    private static final String SWITCH_OFF_IMAGE = "app/assets/images/empty_gray_circle.png";
    private static final String SWITCH_ON_IMAGE = "app/assets/images/selected_blue_circle.png";

    private HBox hBoxCont = null;

    private VBox vBoxForLabels = null;
    private Label labelHeader;
    private HBox hBoxForEnableVolumeNormalization;
    private SwitchPane switchPaneEnableVolumeNormalization;
    private Label labelEnableVolumeNormalization;
    private Image bgImageSourceOn;
    private Image bgImageSourceOff;
    private HBox hBoxForLowQuality;
    private HBox hBoxLowQualityGroup;
    private ImageView imageViewLowQuality;
    private Label labelLowQuality;
    private HBox hBoxForHighQuality;
    private HBox hBoxHighQualityGroup;
    private ImageView imageViewHighQuality;
    private Label labelHighQuality;
    /**
     * Written by the click handler on the visual thread and by loadData off it, and read by the
     * delayed action on a background task, hence volatile.
     */
    private volatile ContentQualityEnum currContentQualityEnum = ContentQualityEnum.UNDEFINED;
    private final RxHandler rxHandler = new RxHandler();
    private RunnableAsSafe actionAfterClick;

    private EventHandler<MouseEvent> eventHandlerForAnyElem;

    /**
     * Must run off the visual thread; clears the pane's own stylesheets, registers the pane
     * stylesheet through StyleController, then adds the root style class.
     */
    public static TrackQualitySettingPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        TrackQualitySettingPane trackQualitySettingPane = new TrackQualitySettingPane();
        trackQualitySettingPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/trackQualitySettingPane.css");
        trackQualitySettingPane.getStyleClass().add("root-pane-tracks-quality-setting-pane");
        return trackQualitySettingPane;
    }

    private TrackQualitySettingPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Built first so the handler below always has an action to cancel and repost.
        actionAfterClick = createActionAfterClickForSwitchPaneForQualities();

        // Shared click handler for the switch pane and both quality groups
        eventHandlerForAnyElem = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                try {
                    ThreadType.checkVisualThread();
                    Object eventSource = mouseEvent.getSource();

                    // getSource is the node the handler was registered on, so the source is always
                    // the switch or one of the two groups, never an inner image or spacer.
                    if (switchPaneEnableVolumeNormalization.equals(eventSource)) {
                        // Toggle: ON becomes OFF, and any other current state becomes ON.
                        SwitchPaneState switchPaneStateNew = SwitchPaneState.ON;

                        SwitchPaneState switchPaneStateOld = switchPaneEnableVolumeNormalization.getSwitchPaneState();
                        if (switchPaneStateOld == SwitchPaneState.ON) {
                            switchPaneStateNew = SwitchPaneState.OFF;
                        }

                        switchPaneEnableVolumeNormalization.updateStateInAnyThreadAsSafe(switchPaneStateNew);
                    } else if(hBoxLowQualityGroup.equals(eventSource)) {
                        // Choosing low shows the filled circle on low and the empty one on high;
                        // the high group does the reverse, so exactly one shows as selected.
                        imageViewLowQuality.setImage(bgImageSourceOn);
                        imageViewHighQuality.setImage(bgImageSourceOff);
                    } else if(hBoxHighQualityGroup.equals(eventSource)) {
                        imageViewLowQuality.setImage(bgImageSourceOff);
                        imageViewHighQuality.setImage(bgImageSourceOn);
                    }

                    // Delayed action of update params
                    ContentQualityEnum contentQualityEnumNew = determineByVisualComponents();
                    // Stores the derived value and re-applies the matching switch state and
                    // images, so model and visuals agree before the send is scheduled.
                    setCurrContentQualityEnumInAnyThread(contentQualityEnumNew);
                    rxHandler.removeCallbacks(actionAfterClick);
                    // The action is not run here; it fires after the delay and then reads
                    // currContentQualityEnum, so it sends whatever the latest click produced.
                    rxHandler.postDelayed(actionAfterClick, ACTION_AFTER_CLICK_DELAY_MS);
                } catch (Throwable ex) {
                    // Failures are only logged under TAG with an empty message; the click is not
                    // retried.
                    String infoAsStr = "";
                    getAppLogger().logError(TAG, infoAsStr, ex);
                } finally {
                    // Consumed in finally so the click never bubbles to parent nodes, even when
                    // handling fails.
                    mouseEvent.consume();
                }
            }
        };

        // The child builders below register eventHandlerForAnyElem on the switch and both groups,
        // so the handler must be assigned before createHBoxContFtChilds runs.
        createSettingsForMe();

        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        // Pins the content box to this AnchorPane at 0 on three sides; the side passed as null
        // stays unanchored.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT_CONT_ANCHOR, HBOX_CONT_CONT_ANCHOR, null, HBOX_CONT_CONT_ANCHOR);
    }

    /**
     * Horizontal layout: 16 px spacer, the label column that takes all spare width, and another 16
     * px spacer.
     */
    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-tracks-quality-setting-pane");
        Pane paneSpace = null;

        paneSpace = createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT);
        hBox.getChildren().add(paneSpace);
        vBoxForLabels = createVBoxForLabelsFtChilds();
        hBox.getChildren().add(vBoxForLabels);
        HBox.setHgrow(vBoxForLabels, Priority.ALWAYS);
        paneSpace = createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT);
        hBox.getChildren().add(paneSpace);

        return hBox;
    }

    protected CustomPlayer getCustomPlayer() {
        return Provider.getAppWrapper().getPlayer();
    }

    /**
     * Vertical order: 16 px spacer, header, 8 px, normalization row, 8 px, low row, 8 px, high
     * row, 16 px spacer.
     */
    protected VBox createVBoxForLabelsFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-for-labels-tracks-quality-setting-pane");
        Pane paneSpace = null;

        paneSpace = createEmptyPane(EMPTY_SPACE_BY_TOP_BOTTOM);
        vBox.getChildren().add(paneSpace);

        // Label Header
        String autoSwitchText = Localization.getString(StringKeyFm.tracks_quality_str);
        labelHeader = getJavaFxUtilsIV().overrideStyle(new Label(autoSwitchText), "label-header-tracks-quality-setting-pane");
        vBox.getChildren().add(labelHeader);

        paneSpace = createEmptyPane(EMPTY_SPACE_Y_08);
        vBox.getChildren().add(paneSpace);

        // HBOX
        hBoxForEnableVolumeNormalization = createHBoxForEnableVolumeNormalizationFtChilds();
        vBox.getChildren().add(hBoxForEnableVolumeNormalization);

        paneSpace = createEmptyPane(EMPTY_SPACE_Y_08);
        vBox.getChildren().add(paneSpace);

        final ResourceHelper resourceHelper = ResourceHelper.getInstance();
        // Loaded before the low and high rows exist, but the image views are created empty and get
        // one of these images only when a concrete quality is applied.
        bgImageSourceOn = resourceHelper.getImageFromResourceByPath(SWITCH_ON_IMAGE);
        bgImageSourceOff = resourceHelper.getImageFromResourceByPath(SWITCH_OFF_IMAGE);

        hBoxForLowQuality = createHBoxForLowQualityFtChilds();
        vBox.getChildren().add(hBoxForLowQuality);

        paneSpace = createEmptyPane(EMPTY_SPACE_Y_08);
        vBox.getChildren().add(paneSpace);

        // HBOX
        hBoxForHighQuality = createHBoxForHighQualityFtChilds();
        vBox.getChildren().add(hBoxForHighQuality);

        paneSpace = createEmptyPane(EMPTY_SPACE_BY_TOP_BOTTOM);
        vBox.getChildren().add(paneSpace);

        // UNDEFINED is stored but draws nothing, so both circles stay empty until loadData or a
        // click supplies a real value.
        setCurrContentQualityEnumInAnyThread(ContentQualityEnum.UNDEFINED);

        return vBox;
    }

    /**
     * Entry point for setting the quality from any thread: the field is written first, then the
     * switch and images are brought in line with it.
     */
    public void setCurrContentQualityEnumInAnyThread(ContentQualityEnum currContentQualityEnum) {
        this.currContentQualityEnum = currContentQualityEnum;

        updateBackgroundByCurrStateInAnyThread(currContentQualityEnum);
    }

    /**
     * Mapping: ORIG_LOW and ORIG_HIGH turn the switch OFF, NORM_LOW and NORM_HIGH turn it ON; a
     * LOW value fills the low circle, a HIGH value the high one. UNDEFINED or any other value
     * leaves every control as it is. Image changes are posted to the main thread through
     * VisualUtils, while the switch uses its own any-thread update.
     */
    protected void updateBackgroundByCurrStateInAnyThread(ContentQualityEnum currContentQualityEnum) {
        if (currContentQualityEnum != ContentQualityEnum.UNDEFINED) {
            if (currContentQualityEnum == ContentQualityEnum.ORIG_LOW) {
                switchPaneEnableVolumeNormalization.updateStateInAnyThreadAsSafe(SwitchPaneState.OFF);

                getVisualUtils().publishInMainThreadAsSafeWithWaiting(() -> {
                    imageViewLowQuality.setImage(bgImageSourceOn);
                    imageViewHighQuality.setImage(bgImageSourceOff);
                });
            } else if (currContentQualityEnum == ContentQualityEnum.ORIG_HIGH) {
                // Update
                switchPaneEnableVolumeNormalization.updateStateInAnyThreadAsSafe(SwitchPaneState.OFF);
                getVisualUtils().publishInMainThreadAsSafeWithWaiting(() -> {
                    imageViewLowQuality.setImage(bgImageSourceOff);
                    imageViewHighQuality.setImage(bgImageSourceOn);
                });
            } else if (currContentQualityEnum == ContentQualityEnum.NORM_LOW) {
                // Update
                switchPaneEnableVolumeNormalization.updateStateInAnyThreadAsSafe(SwitchPaneState.ON);
                getVisualUtils().publishInMainThreadAsSafeWithWaiting(() -> {
                    imageViewLowQuality.setImage(bgImageSourceOn);
                    imageViewHighQuality.setImage(bgImageSourceOff);
                });
            } else if (currContentQualityEnum == ContentQualityEnum.NORM_HIGH) {
                // Update
                switchPaneEnableVolumeNormalization.updateStateInAnyThreadAsSafe(SwitchPaneState.ON);
                getVisualUtils().publishInMainThreadAsSafeWithWaiting(() -> {
                    imageViewLowQuality.setImage(bgImageSourceOff);
                    imageViewHighQuality.setImage(bgImageSourceOn);
                });
            }
        }
    }

    /**
     * Inverse of updateBackgroundByCurrStateInAnyThread: only the switch state and the low image
     * decide, so the low circle showing the empty image counts as high. Example: switch ON and low
     * image equal to bgImageSourceOff gives NORM_HIGH. A low image that is neither instance leaves
     * the result UNDEFINED.
     */
    protected ContentQualityEnum determineByVisualComponents() {
        ContentQualityEnum contentQualityEnumResult = ContentQualityEnum.UNDEFINED;

        boolean hasNormalizationTurnedOn = false;
        if (switchPaneEnableVolumeNormalization.getSwitchPaneState() == SwitchPaneState.ON) {
            hasNormalizationTurnedOn = true;
        }

        final Image imageInLowQ = imageViewLowQuality.getImage();
        // Read but not used in the decision below.
        final Image imageInHighQ = imageViewHighQuality.getImage();

        if (hasNormalizationTurnedOn && imageInLowQ.equals(bgImageSourceOn)) {
            contentQualityEnumResult = ContentQualityEnum.NORM_LOW;
        } else if (hasNormalizationTurnedOn && imageInLowQ.equals(bgImageSourceOff)) {
            contentQualityEnumResult = ContentQualityEnum.NORM_HIGH;
        } else if (! hasNormalizationTurnedOn && imageInLowQ.equals(bgImageSourceOn)) {
            contentQualityEnumResult = ContentQualityEnum.ORIG_LOW;
        } else if (! hasNormalizationTurnedOn && imageInLowQ.equals(bgImageSourceOff)) {
            contentQualityEnumResult = ContentQualityEnum.ORIG_HIGH;
        }

        return contentQualityEnumResult;
    }

    protected VisualUtils getVisualUtils() {
        return Provider.getPlatformWrapper().getVisualUtils();
    }

    /**
     * Row with the switch, a 16 px spacer and its label; only the switch carries the click
     * handler.
     */
    private HBox createHBoxForEnableVolumeNormalizationFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxResult = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-for-enable-volume-normalization-tracks-quality-setting-pane");
        Pane paneSpace = null;

        // Switch Pane
        switchPaneEnableVolumeNormalization = SwitchPane.createInstance();
        hBoxResult.getChildren().add(switchPaneEnableVolumeNormalization);
        switchPaneEnableVolumeNormalization.addEventHandler(MouseEvent.MOUSE_CLICKED, eventHandlerForAnyElem);

        paneSpace = createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT);
        hBoxResult.getChildren().add(paneSpace);

        // Label
        String labelOptNameText = Localization.getString(StringKeyFm.turn_on_value_normalization_str);
        labelEnableVolumeNormalization = getJavaFxUtilsIV().overrideStyle(new Label(labelOptNameText), "label-opt-name-tracks-quality-setting-pane");
        hBoxResult.getChildren().add(labelEnableVolumeNormalization);

        return hBoxResult;
    }

    /**
     * The handler sits on the group holding the circle, not on the whole row, and the label is
     * mouse-transparent, so clicking the text does not change the selection.
     */
    private HBox createHBoxForLowQualityFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxResult = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-for-high-low-quality-tracks-quality-setting-pane");
        // Group
        hBoxLowQualityGroup = createHBoxLowQualityGroupFtChilds();
        hBoxLowQualityGroup.addEventHandler(MouseEvent.MOUSE_CLICKED, eventHandlerForAnyElem);
        hBoxResult.getChildren().add(hBoxLowQualityGroup);

        // Label
        String labelText = Localization.getString(StringKeyFm.low_quality_str);
        // Low and high labels share the same style class as the normalization label.
        labelLowQuality = getJavaFxUtilsIV().overrideStyle(new Label(labelText), "label-opt-name-tracks-quality-setting-pane");
        hBoxResult.getChildren().add(labelLowQuality);
        labelLowQuality.setMouseTransparent(true);

        return hBoxResult;
    }

    /**
     * Same structure as the low row, built with the high-quality text and group.
     */
    private HBox createHBoxForHighQualityFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxResult = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-for-high-low-quality-tracks-quality-setting-pane");
        // Group
        hBoxHighQualityGroup = createHBoxHighQualityGroupFtChilds();
        hBoxHighQualityGroup.addEventHandler(MouseEvent.MOUSE_CLICKED, eventHandlerForAnyElem);
        hBoxResult.getChildren().add(hBoxHighQualityGroup);

        // Label
        String labelText = Localization.getString(StringKeyFm.high_quality_str);
        labelHighQuality = getJavaFxUtilsIV().overrideStyle(new Label(labelText), "label-opt-name-tracks-quality-setting-pane");
        hBoxResult.getChildren().add(labelHighQuality);
        labelHighQuality.setMouseTransparent(true);

        return hBoxResult;
    }

    /**
     * Group of the circle image and a 29 px spacer; both children are mouse-transparent, so the
     * click handler on this group sees the group itself as the event source.
     */
    private HBox createHBoxHighQualityGroupFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxResult = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-group-for-high-low-quality-tracks-quality-setting-pane");
        Pane paneSpace;

        imageViewHighQuality = createImageViewForHighLowQuality();
        hBoxResult.getChildren().add(imageViewHighQuality);

        paneSpace = createEmptyPane(EMPTY_SPACE_X_29);
        paneSpace.setMouseTransparent(true);
        hBoxResult.getChildren().add(paneSpace);

        return hBoxResult;
    }

    /**
     * Same as the high group but fills imageViewLowQuality, the only image view
     * determineByVisualComponents compares.
     */
    private HBox createHBoxLowQualityGroupFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxResult = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-group-for-high-low-quality-tracks-quality-setting-pane");
        Pane paneSpace;

        imageViewLowQuality = createImageViewForHighLowQuality();
        hBoxResult.getChildren().add(imageViewLowQuality);

        paneSpace = createEmptyPane(EMPTY_SPACE_X_29);
        paneSpace.setMouseTransparent(true);
        hBoxResult.getChildren().add(paneSpace);

        return hBoxResult;
    }

    /**
     * Starts with no image and a 28 by 28 fit box, keeping the aspect ratio; it is
     * mouse-transparent so clicks go to the enclosing group.
     */
    private ImageView createImageViewForHighLowQuality() throws Throwable {
        ImageView imageView = new ImageView();
        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);
        Image bgImageSource = null;
        imageView.setImage(bgImageSource);
        imageView.setFitWidth(LOW_HIGH_IMAGE_VIEW_SIZE.getX());
        imageView.setFitHeight(LOW_HIGH_IMAGE_VIEW_SIZE.getY());
        return imageView;
    }

    /**
     * Runs on rxHandler after the click delay, then moves the work to a background task; the
     * quality is read at run time and sent with PlaybackLimitSource.SECOND_SCREEN. Both stages are
     * wrapped as safe runners, so errors are routed to the app logger.
     */
    protected RunnableAsSafe createActionAfterClickForSwitchPaneForQualities() {
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
            AsyncRXTask.doInBackgroundAsSafe(() -> {
                ContentQualityEnum contentQualityEnumNew = getCurrContentQualityEnum();

                DataUpdater.updateQualityBySSOrServerAsSafe(contentQualityEnumNew, PlaybackLimitSource.SECOND_SCREEN);
            });
        });
        return runnableAsSafe;
    }

    public ContentQualityEnum getCurrContentQualityEnum() {
        return currContentQualityEnum;
    }

    /**
     * Must run off the visual thread; takes the audio part of the stored quality options and shows
     * its actual quality. It only updates the visuals and does not schedule a send.
     */
    public void loadData() throws Throwable {
        ThreadType.checkNoVisualThread();

        QualityOptions qualityOptions = CustomPlayer.getDbApiRead().getQualityOptionsAsSafe();

        ContentQualityEnum actualQuality = qualityOptions.getAudio().getActualQuality();

        setCurrContentQualityEnumInAnyThread(actualQuality);
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-tracks-quality-setting-pane");
        return pane;
    }

    /**
     * Only checks that it is called off the visual thread; it repaints nothing.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Like repaintMe, only the thread check runs.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Called from init before any children are added.
     */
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

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Returns the shared RuntimeCache singleton, which this pane does not use itself.
     */
    protected RuntimeCache getRuntimeCache() {
        return RuntimeCache.getInstance();
    }
}
