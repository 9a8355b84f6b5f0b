/*
 * Builds a one-row player bar: back, play/pause and next buttons, a colour slider that takes the
 * spare width, and a current/total time pane. A like pane is also created but never added to the
 * row. Clicks are sent to the main presenter through Provider. After each click, if the player's
 * current track is an audio-order track, the parent DefaultStatePane2024 is asked to show its
 * center pane. The play/pause state is stored only as a style class on the inner picture pane,
 * which isPlaying reads back. Position and player-info updates are forwarded to the slider and the
 * time pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

// Панель с кнопками назад, play/pause, вперед,
// цветным слайдером для показа текущей позиции и временем трека
//
public class TrackPaneFtButtons2024 extends AnchorPane {
    private static final String TAG = TrackPaneFtButtons2024.class.getName();
    /**
     * Zero anchors on every side make vBoxCont fill the whole pane.
     */
    private static final double VBOX_CONT_ANCHOR = 0;
    private static final PointFM BACK_BUTTON_SIZE = new PointFM(24, 24);
    private static final PointFM PLAY_PAUSE_BUTTON_SIZE = new PointFM(24, 24);
    /**
     * The 20x20 picture sits inside the 24x24 play/pause StackPane, which centres it by default,
     * leaving a 2-pixel margin on each side.
     */
    private static final PointFM PICTURE_OF_PLAY_PAUSE_BUTTON_SIZE = new PointFM(20, 20);
    private static final PointFM NEXT_BUTTON_SIZE = new PointFM(24, 24);
    /**
     * Spacer widths: 10 between the buttons and before the slider, and 16 between the slider and
     * the time pane.
     */
    private static final double EMPTY_PANE_WIDTH = 10;
    private static final double EMPTY_PANE_2_WIDTH = 16;
    private static final double COLOR_SLIDER_PANE_MIN_WIDTH = 112;

    /**
     * Exactly one of these two classes is applied to the picture pane at a time. The pause class
     * means playback is on, and isPlaying depends on that.
     */
    private static final String PLAY_BUTTON_STYLE = "play-button-track-pane-ft-buttons2024";
    private static final String PAUSE_BUTTON_STYLE = "pause-button-track-pane-ft-buttons2024";

    private VBox vBoxCont;
        private HBox hBoxCont; // Строка с кнопками, слайдером и временем
            private Pane backButton;  // Кнопка "предыдущий трек"
            private StackPane playPauseButton; // Кнопка play/pause
                private Pane pictureOfPlayPauseButton;
            private Pane nextButton; // Кнопка "следующий трек"
            private ColorSliderPane2024 colorSliderPane; // Цветной слайдер-плеер
            private TrackTimeDescrPane2024 trackTimeDescrPane; // (00:00 / 00:00)
            private LikeDislikePane likeDislikePane; // показывает лайки



    /**
     * This is the only way to build the bar because the constructor is private. Both the
     * stylesheet list and the style class list are cleared, so root-pane-track-pane-ft-buttons2024
     * is the only class left on the root.
     */
    public static TrackPaneFtButtons2024 createInstance(
            DefaultStatePane2024 defaultStatePane,
            boolean useBlueLineForUnderTonguePane2024
    ) throws Throwable {

        ThreadType.checkNoVisualThread();

        TrackPaneFtButtons2024 mainStageRootPane =
                new TrackPaneFtButtons2024(
                    defaultStatePane,
                    useBlueLineForUnderTonguePane2024
                );
        // переопределение стилей для рут пэйна
        mainStageRootPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/trackPaneFtButtons2024.css"
        );
        // Переопределение класса root pane
        mainStageRootPane.getStyleClass().clear();
        mainStageRootPane.getStyleClass().add("root-pane-track-pane-ft-buttons2024");

        return mainStageRootPane;
    }


    private TrackPaneFtButtons2024(
            DefaultStatePane2024 defaultStatePane,
            boolean useBlueLineForUnderTonguePane2024
    ) throws Throwable {

        init(defaultStatePane, useBlueLineForUnderTonguePane2024);
    }


    protected void init(
            DefaultStatePane2024 defaultStatePane,
            boolean useBlueLineForUnderTonguePane2024
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;

        // This must be set before createVBoxContFtChilds, because createColorSliderPane reads the
        // field. The field's "= false" initializer runs before the constructor body, so it does
        // not overwrite this value.
        this.useBlueLineForUnderTonguePane2024 = useBlueLineForUnderTonguePane2024;

        createSettingsForMe();

        this.vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);

        // Растягиваем контейнер на всю панель
        getJavaFxUtilsIV().setAnchors(
                this,
                vBoxCont,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR
        );
    }


    protected VBox createVBoxContFtChilds() throws Throwable{
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-track-pane-ft-buttons2024");

        this.hBoxCont = createHBoxContFtChilds();
        vBox.getChildren().add(hBoxCont);

        return vBox;
    }


    // Внутри цепочка: назад + play/pause + вперед + слайдер + время
    protected HBox createHBoxContFtChilds() throws Throwable {
        // The order of the children is the on-screen order: back, spacer, play/pause, spacer,
        // next, spacer, slider, wider spacer, time pane.
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-track-pane-ft-buttons2024");


        this.backButton = createBackButton();
        hBox.getChildren().add(backButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        this.playPauseButton = createPlayPauseButton();
        hBox.getChildren().add(playPauseButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        this.nextButton = createNextButton();
        hBox.getChildren().add(nextButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        // Цветной слайдер-плеер
        this.colorSliderPane = createColorSliderPane();
        hBox.getChildren().add(colorSliderPane);
        // Only the slider grows, so all extra row width goes to it and the buttons keep their
        // fixed sizes.
        HBox.setHgrow(colorSliderPane, Priority.ALWAYS);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_2_WIDTH));

        // Это для курсового времени - (00:00 / 00:00)
        this.trackTimeDescrPane = TrackTimeDescrPane2024.createInstance();
        // Shows "00:00" for both times until the first updatePlayerPosition or updatePlayerInfo.
        trackTimeDescrPane.updateCurrFtTotalTime("00:00", "00:00");
        hBox.getChildren().add(trackTimeDescrPane);

        // likeDislikePane создается, но в строку не добавляется
        this.likeDislikePane = LikeDislikePane.createInstance();
        // This pane is never added to hBox, so it is not displayed, although repaintMe still
        // repaints it.
        likeDislikePane.updateLikesCount(1587987, 0);

        return hBox;
    }


    protected ColorSliderPane2024 createColorSliderPane() throws Throwable {

        ColorSliderPane2024 colorSliderPaneLoc = ColorSliderPane2024.createInstance(
                0, // min
                183000, // max
                useBlueLineForUnderTonguePane2024
        );

        colorSliderPaneLoc.setNewCurrValue(0L);
        colorSliderPaneLoc.setMinWidth(COLOR_SLIDER_PANE_MIN_WIDTH);

        return colorSliderPaneLoc;
    }


    protected StackPane createPlayPauseButton() throws Throwable {
        StackPane stackPane = getJavaFxUtilsIV()
                .overrideStyle(new StackPane(), "root-stack-pane-track-pane-ft-buttons2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(stackPane, PLAY_PAUSE_BUTTON_SIZE);

        // The new Pane is handed to setPlayButtonStyleCore, which returns the same instance with
        // the play style, meaning the bar starts in the not-playing state.
        this.pictureOfPlayPauseButton = new Pane();
        this.pictureOfPlayPauseButton = setPlayButtonStyleCore(
            pictureOfPlayPauseButton,
            false
        );
        stackPane.getChildren().add(pictureOfPlayPauseButton);

        stackPane.addEventHandler(
            MouseEvent.MOUSE_CLICKED,
            new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                    // The click handler runs on the JavaFX thread. Disabling the button here
                    // blocks further clicks while the presenter call runs in the background.
                    stackPane.setDisable(true);
                    // The presenter call and the track check run off the JavaFX thread, unlike the
                    // back and next buttons, which call the presenter inside the handler.
                    AsyncRXTask.doInBackgroundHardAsSafe(() -> {
                        try {
                            Provider.getAppWrapper().getMainPresenter().onPlayPauseClick();
                            // после клика на play/pause
                            // показать большую музыкальную панель (только для аудио-трека)
                            if ((getCustomPlayer() != null)
                                    && (getCustomPlayer().getCurrentTrack() != null)
                                    && (getCustomPlayer().getCurrentTrack().getPlayerTrack().isAudioOrderTrack())){
                                // This is reached only when the player, its current track and the
                                // audio-order flag all pass the checks above, in that order.
                                TrackPaneFtButtons2024.this.showGusliFMCenterPaneAsSafe();
                            }
                        } finally {
                            // Because this sits in finally, the button is re-enabled on the main
                            // thread even if onPlayPauseClick or the panel call throws.
                            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                                () -> stackPane.setDisable(false));
                        }
                    });
                }
            }
        );

        return stackPane;
    }


    protected Pane createBackButton() throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "back-button-track-pane-ft-buttons2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, BACK_BUTTON_SIZE);

        pane.addEventHandler(
                MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        // The presenter is called directly on the JavaFX thread, and the button is
                        // not disabled in the meantime.
                        Provider.getAppWrapper().getMainPresenter().onPrevTrackClick();
                        // после клика на предыдущий трек
                        // показать большую музыкальную панель (только для аудио-трека)
                        if ((getCustomPlayer().getCurrentTrack() != null)
                                && (getCustomPlayer().getCurrentTrack().getPlayerTrack().isAudioOrderTrack())){
                            TrackPaneFtButtons2024.this.showGusliFMCenterPaneAsSafe();
                        }

                    }
                }
        );

        return pane;
    }


    protected Pane createNextButton() throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "next-button-track-pane-ft-buttons2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, NEXT_BUTTON_SIZE);

        pane.addEventHandler(
                MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        Provider.getAppWrapper().getMainPresenter().onNextTrackClick();
                        // после клика на следующий трек
                        // показать большую музыкальную панель (только для аудио-трека)
                        if ((getCustomPlayer().getCurrentTrack() != null)
                                && (getCustomPlayer().getCurrentTrack().getPlayerTrack().isAudioOrderTrack())){
                            TrackPaneFtButtons2024.this.showGusliFMCenterPaneAsSafe();
                        }
                    }
                }
        );

        return pane;
    }


    /**
     * Builds a fixed-size spacer with the given width and a height of 1, so it adds horizontal gap
     * without setting the row height.
     */
    protected Pane createEmptyPane(double width) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-track-pane-ft-buttons2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, 1);

        return pane;
    }


    /**
     * Any Throwable from the parent is logged with TAG and an empty message instead of being
     * rethrown, so a failure cannot escape the click handlers. If there is no parent, the call
     * does nothing.
     */
    protected void showGusliFMCenterPaneAsSafe() {
        try {
            if (this.defaultStatePane != null) { // nonVisualThreadAdditionalCheck
                this.defaultStatePane.showGusliFMCenterPaneAsSafe();
            }
        } catch(Throwable t) {
            getAppLogger().logError(TAG, "", t);
        }
    }


    /**
     * Passing true shows the pause picture and passing false shows the play picture.
     */
    public void setPlayButtonStyle(boolean setPlay) throws Throwable {
        setPlayButtonStyleCore(pictureOfPlayPauseButton, setPlay);
    }


    /**
     * For example, setPlaying = true selects PAUSE_BUTTON_STYLE. The size and style are then
     * applied through publishInMainThreadAsSafeWithWaiting, and the pane passed in is returned,
     * null included.
     */
    protected Pane setPlayButtonStyleCore(Pane pictureOfPlayPauseButtonLoc, boolean setPlaying) throws Throwable {

        if (pictureOfPlayPauseButtonLoc != null) { // nonVisualThreadAdditionalCheck
            String style = PLAY_BUTTON_STYLE;
            if (setPlaying)
                style = PAUSE_BUTTON_STYLE;
            // Для лямбда-функции потребовались final
            final String finalStyle = style;
            final PointFM finalButtonSize = PICTURE_OF_PLAY_PAUSE_BUTTON_SIZE;
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                getJavaFxUtilsIV().applySizeForMinPrefMax(pictureOfPlayPauseButtonLoc, finalButtonSize);
                getJavaFxUtilsIV().overrideStyle(pictureOfPlayPauseButtonLoc, finalStyle);
            });
        }

        return pictureOfPlayPauseButtonLoc;
    }


    /**
     * The result comes from the button's style class, not from the player. It reports the state
     * set by the last setPlayButtonStyle call, which comes from updatePlayerInfo or from
     * construction.
     */
    public boolean isPlaying() throws Throwable {
        boolean playing = false;
        // Проверяет стиль кнопки - если показана пауза, значит идет воспроизведение
        if (pictureOfPlayPauseButton.getStyleClass().contains(PAUSE_BUTTON_STYLE))
            playing = true;

        return playing;
    }


    /**
     * Redraws the slider by setting it to its own current value, then repaints the like pane even
     * though that pane is not in the row.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (colorSliderPane != null) { // nonVisualThreadAdditionalCheck
            this.colorSliderPane.setNewCurrValue(this.colorSliderPane.getCurrValueMs());
        }

        if (this.likeDislikePane != null) { // nonVisualThreadAdditionalCheck
            this.likeDislikePane.repaintMe(0);
        }
    }


    /**
     * The raw millisecond values go to both the time pane and the slider, and no formatting is
     * done here.
     */
    public void updatePlayerPosition(
            long position,
            long duration
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (this.trackTimeDescrPane != null) { // nonVisualThreadAdditionalCheck
            this.trackTimeDescrPane.updatePlayerPosition(position, duration);
        }

        if (this.colorSliderPane != null) { // nonVisualThreadAdditionalCheck
            this.colorSliderPane.updatePlayerPosition(position, duration);
        }
    }


    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();
        // A null playerInfo leaves the button picture unchanged, but the null is still passed to
        // the time pane and the slider.
        if (playerInfo != null) {
            setPlayButtonStyle(playerInfo.isPlaying);
        }

        if (this.trackTimeDescrPane != null) { // nonVisualThreadAdditionalCheck
            this.trackTimeDescrPane.updatePlayerInfo(playerInfo);
        }

        if (this.colorSliderPane != null) { // nonVisualThreadAdditionalCheck
            this.colorSliderPane.updatePlayerInfo(playerInfo);
        }
    }


    protected void createSettingsForMe() {

        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    // Родительская панель
    private DefaultStatePane2024 defaultStatePane;

    // передается в ColorSliderPane2024 при создании слайдера
    private boolean useBlueLineForUnderTonguePane2024 = false;



    /***************
     *** Геттеры ***
     ***************/
    protected CustomPlayer getCustomPlayer() {
        // The player is looked up again on every call, so each check in the click handlers makes
        // its own fresh lookup.
        return Provider.getAppWrapper().getPlayer();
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
