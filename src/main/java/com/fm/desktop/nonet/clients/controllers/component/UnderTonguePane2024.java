/*
 * Builds a horizontal control strip: the currently playing track, a track-control pane, the next
 * track and three round action buttons. The strip sits over an optional skin background image,
 * with a fixed 34 px blank strip underneath. createInstance runs init, which builds the whole node
 * tree once and keeps the sub-panes in fields. Later, the public update methods pass player,
 * track, status and alert data down to those sub-panes, skipping any that are still null. Hover
 * hints and the information popup are positioned against their buttons and shown through the main
 * stage root pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.BuildConfigHelper;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.controllers.component.ResizableCentralPartImage;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.ImageSourceEnum;
import com.fm.desktop.common.core.interfaces.CircleButtonAction;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.desktop.common.wrappers.player.VlcVideoPlayer;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintConstants2024;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintPane2024;
import com.fm.desktop.nonet.clients.controllers.component.hints.HintType2024;
import com.fm.desktop.nonet.clients.core.enums.SwitchWindowSource;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.PauseTransition;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.Duration;

/** Pane with the current and next track panes, the track controls and the action buttons */
public class UnderTonguePane2024 extends AnchorPane {
    /**
     * Log tag passed to every logError call in this class.
     */
    private static final String TAG = UnderTonguePane2024.class.getName();


    /**
     * Skin-relative path of the background image; when it resolves to the skin folder, it is drawn
     * behind the content group.
     */
    private final static String BG_COLLAPSED_MANAGE_PANE_FROM_SKIN = "win_no_net_cli/drawable/bg_collapsed_manage_pane.png";

    /**
     * Corner radius, in pixels, passed to the background image so its corners are rounded.
     */
    private final static double ROUND_CORNERS_PX = 16.0;
    private final static double VBOX_CONT_ANCHOR = 0.0;

    private final static double EMPTY_PANE_ON_TOP_BOTTOM_HEIGHT = 15.0;
    private final static double EMPTY_PANE_ON_LEFT_RIGHT_WIDTH = 33.0;
    private final static double EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH = 33.0;
    private final static double EMPTY_PANE_BEFORE_TRACK_PANE_FT_BUTTONS_HEIGHT = 17.0;
    /**
     * Upward shift, in pixels, applied to both the hint pane and the information pane after their
     * coordinates are determined. For example, a computed y of 400 is placed at 393.
     */
    private final static double EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON = 7.0;


    /**
     * Hover time, in milliseconds, before a hint pane appears; moving the mouse away earlier
     * cancels it.
     */
    private final static double HINT_TIMER_DELAY_MS = 500.0;

    /**
     * Preferred width of both the current-track and next-track panes. The horizontal row's fixed
     * parts add up to 33+300+33+33+300+33+8+8+33 = 781 px, plus the three buttons; the
     * track-control column takes whatever width remains.
     */
    private final static double TRACK_PANE_WIDTH_MEDIUM = 300.0;

    /**
     * Minimum, preferred and maximum size (1 × 34) of the blank strip under the content layer.
     */
    private final static PointFM EMPTY_BOTTOM_PANE_SIZE = new PointFM(1.0,34.0);

    private VBox vBoxCont;
    private AnchorPane layerUnderImageFtVBoxGroup;
    private ResizableCentralPartImage resizableCentralPartImage = null;
    private VBox vBoxGroup;
    private HBox hBoxCont = null;
    private CurrPlayingTrackPaneForCollapsed currPlayPane;
    private VBox vBoxForTrackPaneFtButtons;
    private TrackPaneFtButtons2024 trackPaneFtButtons;
    private CurrPlayingTrackPaneForCollapsed nextPlayPane;
    private CircleButton showCasesOfCollapsingButton;

    private Pane emptyBottomPane;

    /**
     * Handed to the track-control pane when it is built, so it must be set before the children are
     * created.
     */
    protected DefaultStatePane2024 defaultStatePane;
    private CircleButton informationCircleButton;
    /**
     * Popup built once in init and reused on every information-button click; its content is
     * refreshed by updatePlaceId, updateStatuses and updateAlerts.
     */
    private InformationPane2024 informationPane;

    /**
     * Builds the pane, then replaces its own stylesheets with a single root style class and
     * registers the shared stylesheet with StyleController. This order matters: clearing happens
     * after construction, so any stylesheet set while building the children is dropped. Callers
     * are checked by ThreadType.checkNoVisualThread, like init.
     */
    public static UnderTonguePane2024 createInstance(DefaultStatePane2024 defaultStatePane)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        UnderTonguePane2024 _inst = new UnderTonguePane2024(defaultStatePane);
        _inst.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/underTonguePane2024.css");

        _inst.getStyleClass().add("root-pane-under-tongue-pane2024");
        return _inst;
    }

    private UnderTonguePane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);

    }

    /**
     * Sets defaultStatePane first, because building the track-control pane reads it. Next it
     * applies the speed settings and builds the content column, anchoring it at 0 on all four
     * sides so it fills this pane. The information popup is created last. Any failure while
     * building propagates to createInstance.
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        //init internal components cont
        ThreadType.checkNoVisualThread();
        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().
                setAnchors(this,vBoxCont,VBOX_CONT_ANCHOR,VBOX_CONT_ANCHOR,
                        VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
        informationPane = InformationPane2024.createInstance(false);
    }

    /**
     * The column has two children: the content layer on top and a fixed 1 × 34 blank pane below
     * it.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().
                overrideStyle(new VBox(),"vbox-cont-under-tongue-pane2024");

        layerUnderImageFtVBoxGroup = createLayerUnderImageFtVBoxGroup();
        vBox.getChildren().add(layerUnderImageFtVBoxGroup );

        emptyBottomPane =  getJavaFxUtilsIV().
                overrideStyle(new Pane(),"empty-bottom-pane-under-tongue-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyBottomPane,EMPTY_BOTTOM_PANE_SIZE);


        vBox.getChildren().add(emptyBottomPane);
        return vBox;
    }

    /**
     * Decides the background from where the image was resolved. For the skin folder, the image is
     * added first, so it is drawn beneath the content group, and the layer gets a transparent
     * style class. Otherwise, the image is not added and the layer uses its styled background
     * instead.
     */
    protected AnchorPane createLayerUnderImageFtVBoxGroup() throws Throwable {
        ThreadType.checkNoVisualThread();
        AnchorPane anchorPane = new AnchorPane();

        anchorPane.getStyleClass().clear();
        resizableCentralPartImage = ResizableCentralPartImage.createInstance(getAppLogger(),"",
                BG_COLLAPSED_MANAGE_PANE_FROM_SKIN,ROUND_CORNERS_PX);

        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        if (imageSourceEnum == ImageSourceEnum.SKIN_FOLDER) {
            // A 1 × 1 preferred size keeps the image from inflating the layer's preferred size;
            // the zero anchors below still stretch it to the layer's full bounds.
            resizableCentralPartImage.setPrefSize(1.0,1.0);
            anchorPane.getChildren().add(resizableCentralPartImage);
            getJavaFxUtilsIV().
                    setAnchors(anchorPane, resizableCentralPartImage,
                            0.0, 0.0, 0.0, 0.0);
            anchorPane.getStyleClass().add("layer-anchor-pane-under-tongue-pane2024-transparent");
        } else {
            anchorPane.getStyleClass().add("layer-anchor-pane-under-tongue-pane2024");
        }

        vBoxGroup = createVboxGroup();
        anchorPane.getChildren().add(vBoxGroup);
        getJavaFxUtilsIV().setAnchors(anchorPane,vBoxGroup,0.0,0.0,0.0,0.0);
        return anchorPane;
    }

    /**
     * Pads the horizontal row with a 15 px spacer above and below.
     */
    protected VBox createVboxGroup() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().
                overrideStyle(new VBox(),"vbox-cont-group-under-tongue-pane2024");

        vBox.getChildren().add(createEmptyPane(1.0,EMPTY_PANE_ON_TOP_BOTTOM_HEIGHT));

        hBoxCont = createHBoxContFtChilds();
        vBox.getChildren().add(hBoxCont);

        vBox.getChildren().add(createEmptyPane(1.0,EMPTY_PANE_ON_TOP_BOTTOM_HEIGHT));

        return vBox;
    }

    /**
     * Builds the row from left to right: a 33 px margin, the current track, a spacer, the
     * track-control column (the only child set to grow), a spacer, the next track, a spacer, the
     * button group and a closing 33 px margin.
     */
    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().
                overrideStyle(new HBox(),"hbox-cont-under-tongue-pane2024");
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_ON_LEFT_RIGHT_WIDTH,1.0));

        currPlayPane = CurrPlayingTrackPaneForCollapsed.createInstance(true);

        currPlayPane.updatePlayingNowHeaderLabelWrapper(Localization.getString(StringKeyFm.playing_now));
        currPlayPane.setPrefWidth(TRACK_PANE_WIDTH_MEDIUM);
        hBox.getChildren().add(currPlayPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH,1.0));

        vBoxForTrackPaneFtButtons = createVBoxForTrackPaneFtButtonsFtChilds();
        hBox.getChildren().add(vBoxForTrackPaneFtButtons);
        HBox.setHgrow(vBoxForTrackPaneFtButtons,Priority.ALWAYS);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH,1.0));

        nextPlayPane = createNextPlayPane();
        nextPlayPane.setPrefWidth(TRACK_PANE_WIDTH_MEDIUM);
        hBox.getChildren().add(nextPlayPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH,1.0));

        List<Node> buttonsGroup = createButtonsGroup();
        hBox.getChildren().addAll(buttonsGroup);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_ON_LEFT_RIGHT_WIDTH,1.0));
        return hBox;
    }

    /**
     * Builds the same pane type as the current track but with the flag set to false, and labels
     * its header with the next-track text instead of the playing-now text.
     */
    protected CurrPlayingTrackPaneForCollapsed createNextPlayPane() throws Throwable {
        CurrPlayingTrackPaneForCollapsed nextPlayPaneLoc =
                CurrPlayingTrackPaneForCollapsed.createInstance(false);
        nextPlayPaneLoc.updatePlayingNowHeaderLabelWrapper(Localization.getString(StringKeyFm.next_track_text));
        return nextPlayPaneLoc;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();

    }

    /**
     * Runs from the information button's click handler, which is checked to be on the visual
     * thread. It wraps the main stage root pane as the popup host and shows the shared information
     * pane anchored to the clicked button.
     */
    private void changeStateSettingsPane(CircleButton button) throws Throwable {
        ThreadType.checkVisualThread();

        PaneToShowPopupOfMainWnd paneToShowPopupOfMainWnd =
                new PaneToShowPopupOfMainWnd(getIMainStageRootPane());

        InformationPane2024.showInformationPane2024AsSafe(paneToShowPopupOfMainWnd,
                button, informationPane, false);
    }

    /**
     * Returns true only when the information pane is currently attached to a window; a null pane
     * or a detached pane gives false.
     */
    public boolean isInformationPaneVisible() {
        boolean visibleInfoPane = false;
        if (informationPane != null) {
            Window window = getJavaFxUtilsIV().
                    getWindowByComponent(informationPane);
            if (window != null)
                visibleInfoPane = true;
        }
        return visibleInfoPane;
    }

    /**
     * Runs when the hover timer finishes. It queues a position update and then asks the root pane
     * to show the hint. Errors from either step are logged and not rethrown, so the timer callback
     * never fails.
     */
    private void showHintPaneAsSafe(CircleButton button) {
        try {
            updateHintPaneCoordinates(button);
            getIMainStageRootPane().showDialogPanel(button.getHintPane());
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    private void hideHintPane(CircleButton button) {
        getIMainStageRootPane().removeAnyChild(button.getHintPane());
    }

    /**
     * Does not move the hint directly. It wraps the positioning in a RunnableAsSafe and queues it
     * on the visual updater as an updateHintPaneCoordinates event. The runnable checks it is off
     * the visual thread, asks the hint for coordinates relative to its button and lifts it by the
     * arrow spacing.
     */
    private void updateHintPaneCoordinates(CircleButton button) throws Throwable {
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(),
                () -> {
                    ThreadType.checkNoVisualThread();
                    HintPane2024 hintPane = (HintPane2024) button.getHintPane();
                    PointFM coords = hintPane.determineCoordinates(button, false);
                    hintPane.setLayoutX(coords.getX());
                    hintPane.setLayoutY(coords.getY() -
                            EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
                });
        VisualUpdaterEvent event = new VisualUpdaterEvent(
                VisualUpdaterEventType.updateHintPaneCoordinates, runnableAsSafe);
        getVisualUpdaterProvider().addEvent(event);
    }

    /**
     * Returns the information button, an 8 px spacer, the cabinet button, another 8 px spacer and
     * the collapse button, in that order. Only the cabinet button gets a hint, shown below it. The
     * information and collapse buttons are kept in fields because other methods restyle or anchor
     * popups to them.
     */
    protected List<Node> createButtonsGroup() throws Throwable {
        List<Node> group = new ArrayList<>();
        informationCircleButton = createCircleButton(CircleButtonType.INFO_2_BUTTON,
                (btn, event) -> {
                    try {
                        changeStateSettingsPane(btn);
                    }catch(Throwable ex) {
                        getAppLogger().logError(TAG,"", ex);
                    }
                },
                HintType2024.NONE
        );
        group.add(informationCircleButton);

        group.add(createEmptyPane(8.0,1.0));

        group.add(createCircleButton(CircleButtonType.GO_TO_LK_BUTTON,
                (btn, event) -> {
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                            ()-> {
                                // Builds an https link from the cabinet host in the build
                                // configuration and opens it, waiting for the main thread to run
                                // it.
                                getJavaFxUtilsIV().openHyperlink("https://" +
                                        BuildConfigHelper.getInstance().getCabinetHost());
                            });
                } , HintType2024.  BOTTOM_SIDED
        ));

        group.add(createEmptyPane(8.0,1.0));

        showCasesOfCollapsingButton = createCircleButton(CircleButtonType.COLLAPSE_WINDOW_BUTTON_FT_POPUP,
                (btn, event) -> {
                    collapseWindowButtonFtPopupClickedProcAsSafe();
                }, HintType2024.    NONE
        );
        group.add(showCasesOfCollapsingButton);

        return group;
    }


    /**
     * The click handler runs only while enableToClick is true and clears it until the background
     * work ends. The finally block sets it back even if the work throws, so a second click during
     * the seek is ignored. If more than 5 s remain in the video, it seeks to 3.5 s before the end.
     * For example, with a duration of 60000 and a position of 10000, the difference is 50000, so
     * it seeks to 56500; with a position of 57000, only 3000 remain and nothing happens.
     */
    protected Button createTestButton() {
        Button testBtn = new Button("SwitchVideo");
        testBtn.setMinSize(100.0, 60.0);
        AtomicBoolean enableToClick = new AtomicBoolean(true);
        testBtn.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (enableToClick.get()) {
                enableToClick.set(false);
                AsyncRXTask.doInBackgroundAsSafe(() -> {
                    try {
                        VlcVideoPlayer vlcVideoPlayer = VlcVideoPlayer.getInstance();
                        long durationMs = vlcVideoPlayer.getDurationMsec();
                        String message = String.format("test button was clicked: durationMs = %s",
                                durationMs);
                        System.out.println(message);
                        if (durationMs > 0) {
                            long positionMs = vlcVideoPlayer.getPositionMsec();
                            long diffMs = durationMs - positionMs;
                            if (diffMs > 5_000) {
                                long newPositionMs = durationMs - 3_500;
                                vlcVideoPlayer.seek(newPositionMs);
                                message = String.format(
                                        "newPositionMs before switching = %s, durationMs = %s",
                                        newPositionMs, durationMs);
                                System.out.println(message);
                            }
                        }
                    }catch(Throwable ex) {
                        throw ex;
                    } finally {
                        enableToClick.set(true);
                    }
                });
            }
        });
        return testBtn;
    }

    /**
     * Offers the bottom collapse option only when SPPlayerProvider reports that video players
     * cannot be initialized. The popup is anchored to the collapse button, so that field must
     * already be set.
     */
    protected void collapseWindowButtonFtPopupClickedProcAsSafe() {
        IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        boolean enableToShowCollapseToBottomPane =
                !SPPlayerProvider.getInstance().isEnableToInitVideoPlayers();
        CasesOfCollapsePane.showCasesOfCollapsePaneAsSafe(iPaneToShowPopup,
                showCasesOfCollapsingButton, false,
                enableToShowCollapseToBottomPane,
                SwitchWindowSource.MAIN_STAGE_MANAGE_COLLAPSED_PANE);
    }


    /**
     * Every click is routed through the given action, and any throwable from it is logged rather
     * than thrown. For a hint type other than NONE, the hint pane is attached to the button and
     * driven by a restartable pause timer.
     */
    private CircleButton createCircleButton(CircleButtonType type, CircleButtonAction action,
                                            HintType2024 hintType)  throws Throwable {
        CircleButton button = CircleButton.createInstance(type);
        button.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            try {
                action.perform(button, event);
            } catch (Throwable ex) {
                getAppLogger().logError(TAG, "", ex);
            }
        });

        if (hintType != HintType2024.NONE) {
            HintPane2024 hintPane = HintPane2024.createInstance(
                    HintConstants2024.getHintText(type), hintType,
                    HintConstants2024.getArrowShift(type));
            button.setHintPane(hintPane);

            // the hint is shown only after the mouse has stayed over the button for the delay
            PauseTransition pauseTransition = new PauseTransition(
                    Duration.millis(HINT_TIMER_DELAY_MS));
            // Each enter restarts the timer from zero, so the hint appears only after an unbroken
            // 500 ms hover.
            button.addEventHandler(MouseEvent.MOUSE_ENTERED, event ->
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                    ()-> pauseTransition.playFromStart()));

            // Stops the timer before removing the hint, so a pending timer cannot show the hint
            // after the mouse has left.
            button.addEventHandler(MouseEvent.MOUSE_EXITED, event ->
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        pauseTransition.stop();
                        hideHintPane(button);
            }));

            pauseTransition.setOnFinished(event -> {
                showHintPaneAsSafe(button);
            });
        }
        return button;
    }


    /**
     * Puts a 17 px spacer above the track-control pane, which gets the state pane stored in init.
     */
    protected VBox createVBoxForTrackPaneFtButtonsFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().
                overrideStyle(new VBox(),"vbox-for-track-pane-ft-buttons-group-under-tongue-pane2024");
        vBox.getChildren().add(
                createEmptyPane(1.0, EMPTY_PANE_BEFORE_TRACK_PANE_FT_BUTTONS_HEIGHT));

        trackPaneFtButtons = TrackPaneFtButtons2024.
                createInstance(defaultStatePane, true);
        vBox.getChildren().add(trackPaneFtButtons);
        return vBox;
    }

    /**
     * Forwards repaint to the track-control pane and the background image. Each is skipped while
     * it is null, which includes the case where the image was never created.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (trackPaneFtButtons != null)
            trackPaneFtButtons.repaintMe();
        if (resizableCentralPartImage != null)
            resizableCentralPartImage.repaintMe();
    }

    /**
     * Only the track-control pane shows position and duration; both values are passed through
     * unchanged.
     */
    public void updatePlayerPosition(long position,long duration) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (trackPaneFtButtons != null)
            trackPaneFtButtons.updatePlayerPosition(position,duration);
    }

    /**
     * Sends the same player info to the current-track pane and the track-control pane, but not to
     * the next-track pane.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (currPlayPane != null)
            currPlayPane.updatePlayerInfo(playerInfo);
        if (trackPaneFtButtons != null)
            trackPaneFtButtons.updatePlayerInfo(playerInfo);
    }

    /**
     * Wraps the next track in a MainViewPlayerInfo, so the next-track pane reuses the same update
     * path as the current track.
     */
    public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (nextPlayPane != null) {
            MainViewPlayerInfo playerInfo = new MainViewPlayerInfo(nextTrack);
            nextPlayPane.updatePlayerInfo(playerInfo);
        }
    }

    /**
     * Always applies the shared spacer style class. If either width or height is null, no size is
     * applied and the pane keeps its styled or default size.
     */
    protected Pane createEmptyPane(Double width, Double height) throws Throwable {
        Pane emptyPaneOnTop = getJavaFxUtilsIV().
                overrideStyle(new Pane(),"empty-pane-on-top-bottom-under-tongue-pane2024");
        if (width != null && height != null)
           getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneOnTop,width.doubleValue(),
                    height.doubleValue());
        return emptyPaneOnTop;
    }

    /**
     * Swaps the information button's look to the given type; this does nothing before the button
     * exists.
     */
    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) {
        if (informationCircleButton != null) {
            informationCircleButton.applyNewStyle(circleButtonType);
        }
    }

    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updatePlaceId(placeTitle);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (informationPane != null) {
            informationPane.updateStatuses(statuses);
        }
    }

    /**
     * After the alerts change, the popup is repositioned against the information button so its
     * placement matches the new content.
     */
    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (informationPane != null){
            informationPane.updateAlerts(alerts);
            updateInformationPaneCoordinates();
        }
    }

    /**
     * Computes coordinates on the calling thread, then applies them on the main thread and waits
     * for that to finish. The y value is lifted by the same arrow spacing as the hints. This
     * relies on informationPane and informationCircleButton both being built.
     */
    public void updateInformationPaneCoordinates() throws Throwable {
        ThreadType.checkNoVisualThread();
        PointFM coords = informationPane.determineCoordinates(
                informationCircleButton, false);

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            informationPane.setLayoutX(coords.getX());
            informationPane.setLayoutY(coords.getY() -
                    EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
        });
    }

    /**
     * Called from init before any child is built, so the speed setting applies to this pane from
     * the start.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    /**
     * Queue that the hint positioning events are sent to.
     */
    protected static VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /**
     * Shared helper for styles, anchors, sizes, windows and main-thread dispatch, used by every
     * builder here.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Logger for every error caught in click, hover and hint handlers.
     */
    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
