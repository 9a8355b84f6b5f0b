/*
 * Builds the upper part of the expanded player view. The left column holds the current-track pane,
 * the colour slider and the current-time and total-time labels, and it takes all spare width. The
 * right column holds spacers, a hidden like pane and a button that toggles the parent's volume
 * options pane. Only createInstance can build it, and it runs the whole node tree through init
 * before applying styles. Later updates reach the child panes through null-checked fields, and
 * only the label text is handed to publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

// Часть верхней половины экрана,
// в котором название трека + время воспроизведения + картинка
public class TrackLikeMusRoadInfo extends AnchorPane {
    // Commons
    private static final String TAG = TrackLikeMusRoadInfo.class.getName();
    /**
     * A zero anchor on all four sides makes hBoxCont fill this AnchorPane exactly.
     */
    private static final double HBOX_CONT_ANCHOR = 0;
    /**
     * The slider sits in the growing left column, so this stops it collapsing below 112 when the
     * window is narrow.
     */
    private static final double COLOR_SLIDER_PANE_MIN_WIDTH = 112;

    // Размеры, отступы, константы, строки, ...
    private static final PointFM EMPTY_PANE_BETWEEN_LEFT_AND_RIGHT_COLUMNS = new PointFM(22, 1);
    /**
     * Heights of the two vertical spacers in the right column, which set where the like pane and
     * the sound button sit.
     */
    private static final PointFM EMPTY_PANE_BEFORE_LIKES_PANE_SIZE = new PointFM(1, 60);
    private static final PointFM EMPTY_PANE_BEFORE_SHOW_SOUND_PANE_SIZE = new PointFM(1, 25);

    /**
     * The indentation of the fields mirrors the node tree: hBoxCont contains the left column, a
     * spacer and the right column.
     */
    private HBox hBoxCont;
        private VBox vBoxContLeft = null;
            private CurrPlayingTrackPaneForExpanded currentPlayingTrackPane; // название трека, картинка, ...
            private ColorSliderPane2024 colorSliderPane; // Цветной слайдер-плеер
            private HBox hBoxWithTimeLabels; // hBox Для левого времени и правого времени
                private Label currTimeLabel; // Левое время
                private Label totalTimeLabel; // Правое время
        //----
        private VBox vBoxContRight = null;
            private LikeDislikePane likeDislikePane; // показывает лайки
            private ShowSoundPaneButton showSoundPaneButton; // Кнопка для показа/скрытия звуковой панели


    /**
     * This is the only way to create the pane because the constructor is private; styling happens
     * here, after the whole tree has been built by init.
     */
    public static TrackLikeMusRoadInfo createInstance(
            DefaultStatePane2024 defaultStatePane
    ) throws Throwable {

        ThreadType.checkNoVisualThread();

        TrackLikeMusRoadInfo centerPaneToEnterKey =
                new TrackLikeMusRoadInfo(defaultStatePane);
        // переопределение стилей для рут пэйна
        centerPaneToEnterKey.getStylesheets().clear();
        // The stylesheet is registered through the shared StyleController, because this pane's own
        // stylesheet list was emptied just above.
        StyleController.getInstance().addNewStyleClass("/app/styles/trackLikeMusRoadInfo.css");
        centerPaneToEnterKey.getStyleClass().add("root-pane-tlmri");

        return centerPaneToEnterKey;
    }


    private TrackLikeMusRoadInfo(
        DefaultStatePane2024 defaultStatePane
    ) throws Throwable {

        init(defaultStatePane);
    }


    protected void init(
        DefaultStatePane2024 defaultStatePane
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        // This must be stored before any children are built, because createShowSoundPaneButton
        // passes defaultStatePane to ShowSoundPaneButton.createInstance and would otherwise pass
        // null.
        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();

        this.hBoxCont = createHBoxContFtChilds();
        getChildren().add( hBoxCont );
        // The anchors are set after hBoxCont is added as a child, so the anchor values apply to a
        // node that this pane lays out.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }


    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-tlmri");

        this.vBoxContLeft = createVBoxContLeftFtChilds();
        hBox.getChildren().add(vBoxContLeft);
        // With ALWAYS on the left column only, any extra width goes to the track pane and slider,
        // while the spacer and right column keep their own widths.
        HBox.setHgrow(this.vBoxContLeft, Priority.ALWAYS);

        Pane emptyPane = getJavaFxUtilsIV().createEmptyPane(
                EMPTY_PANE_BETWEEN_LEFT_AND_RIGHT_COLUMNS,
                "empty-pane-tlmri"
        );
        hBox.getChildren().add(emptyPane);

        this.vBoxContRight = createVBoxContRight();
        hBox.getChildren().add(vBoxContRight);

        return hBox;
    }


    // название трека + цветной слайдер + надписи с текущей позицией и длительностью
    //
    protected VBox createVBoxContLeftFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-left-tlmri");

        // The boolean passed here is the only configuration this pane gives the track pane.
        this.currentPlayingTrackPane = CurrPlayingTrackPaneForExpanded.createInstance(true);
        vBox.getChildren().add(currentPlayingTrackPane);

        // Цветной слайдер-плеер
        this.colorSliderPane = createColorSliderPane();
        vBox.getChildren().add(colorSliderPane);

        // Надписи со временем
        this.hBoxWithTimeLabels = createHBoxWithTimeLabels();
        vBox.getChildren().add(hBoxWithTimeLabels);

        return vBox;
    }


    protected HBox createHBoxWithTimeLabels() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-time-labels2024");

        // Both labels show "00:00" until the first updatePlayerPosition replaces their text.
        this.currTimeLabel = getJavaFxUtilsIV().overrideStyle(new Label("00:00"), "curr-time-label-css2024");
        hBox.getChildren().add(currTimeLabel);

        // пустая панель - раздвигалка
        HBox emptySpace = new HBox();
        // This growing spacer pushes totalTimeLabel to the right edge, so the two times sit at
        // opposite ends under the slider.
        HBox.setHgrow(emptySpace, Priority.ALWAYS);
        hBox.getChildren().add(emptySpace);

        // Правая надпись со временем
        this.totalTimeLabel = getJavaFxUtilsIV().overrideStyle(new Label("00:00"), "total-time-label-css2024");
        hBox.getChildren().add(totalTimeLabel);

        return hBox;
    }


    protected ColorSliderPane2024 createColorSliderPane() throws Throwable {

        // The range starts at 0 to 183000 and the value starts at 0. Real positions arrive later
        // through updatePlayerPosition and updatePlayerInfo.
        ColorSliderPane2024 colorSliderPane = ColorSliderPane2024.createInstance(
                0, // min
                183000, // max
                false // useBlueLineForUnderTonguePane2024
        );

        colorSliderPane.setNewCurrValue(0L);
        colorSliderPane.setMinWidth(COLOR_SLIDER_PANE_MIN_WIDTH);

        return colorSliderPane;
    }


    // Лайки + кнопка звуковой панели
    //
    protected VBox createVBoxContRight() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-right-tlmri");

        // пустышка
        Pane emptyPane1 =
                getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BEFORE_LIKES_PANE_SIZE, "empty-pane-tlmri");
        vBox.getChildren().add(emptyPane1);

        // панель с Лайками (скрыта)
        this.likeDislikePane = LikeDislikePane.createInstance();
        // The counts set here are never shown while the pane is hidden. Because JavaFX still lays
        // out invisible managed nodes, the pane still takes its height in the column.
        likeDislikePane.updateLikesCount(1587987, 0);
        likeDislikePane.setVisible(false);
        vBox.getChildren().add(likeDislikePane);

        // пустышка
        Pane emptyPane2 =
                getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BEFORE_SHOW_SOUND_PANE_SIZE, "empty-pane-tlmri");
        vBox.getChildren().add(emptyPane2);

        // внизу кнопка для показа-скрытия звуковой панели
        this.showSoundPaneButton = createShowSoundPaneButton();
        vBox.getChildren().add(showSoundPaneButton);

        return vBox;
    }


    protected ShowSoundPaneButton createShowSoundPaneButton() throws Throwable {
        ThreadType.checkNoVisualThread();
        ShowSoundPaneButton pane = ShowSoundPaneButton.createInstance(defaultStatePane);

        // The handler runs on the JavaFX thread, and each click calls the parent's show-or-hide
        // method, so repeated clicks alternate the volume options pane.
        pane.addEventHandler(
                MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        TrackLikeMusRoadInfo.this.defaultStatePane.showOrHideVolumeOptionsPaneAsSafe();
                    }
                }
        );

        return pane;
    }


    /**
     * Repaints the like pane through updateVBoxContRightMinWidth. The slider is then redrawn by
     * setting it to the value it already holds, which leaves the position unchanged.
     */
    public void repaintMe() throws Throwable{
        ThreadType.checkNoVisualThread();
        // перерисуем лайки и слайдер
        updateVBoxContRightMinWidth();
        if (this.colorSliderPane != null){ // nonVisualThreadAdditionalCheck
            this.colorSliderPane.setNewCurrValue(this.colorSliderPane.getCurrValueMs());
        }
    }


    /**
     * Does nothing beyond the thread check.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Passes the refresh on to the sound button, and does nothing if the button was never built.
     */
    public void updateSoundOptionsAtForms() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (this.showSoundPaneButton != null) {
            this.showSoundPaneButton.updateSoundOptionsAtForms();
        }
    }

    // обновляет надписи текущего и общего времени и слайдер
    //
    public void updatePlayerPosition(
            long position,
            long duration
    )  throws Throwable{
        ThreadType.checkNoVisualThread();

        // Both values are formatted on the calling thread before the hand-off, so the lambda only
        // captures two finished strings. For example, a position and a duration in milliseconds
        // each become one label text.
        String currTime = getConvertUtils().formatMillis(position);
        String totalTime = getConvertUtils().formatMillis(duration);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (this.currTimeLabel != null) {
                currTimeLabel.setText(currTime);
            }
            if (this.totalTimeLabel!= null) {
                totalTimeLabel.setText(totalTime);
            }
        });

        // The slider is updated on the calling thread after the label hand-off, with the raw
        // millisecond values rather than the formatted text.
        if (this.colorSliderPane != null) { // nonVisualThreadAdditionalCheck
            this.colorSliderPane.updatePlayerPosition(position, duration);
        }
    }


    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable{
        ThreadType.checkNoVisualThread();

        // The same playerInfo, null or not, is forwarded to the track pane and the slider, and the
        // like pane is repainted afterwards.
        if (this.currentPlayingTrackPane != null) { // nonVisualThreadAdditionalCheck
            this.currentPlayingTrackPane.updatePlayerInfo(playerInfo);
        }
        if (this.colorSliderPane != null) { // nonVisualThreadAdditionalCheck
            this.colorSliderPane.updatePlayerInfo(playerInfo);
        }

        updateVBoxContRightMinWidth();
    }


    /**
     * Despite its name, the only action is likeDislikePane.repaintMe(0); no width is set here.
     */
    protected void updateVBoxContRightMinWidth() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (this.likeDislikePane != null) { // nonVisualThreadAdditionalCheck
            this.likeDislikePane.repaintMe(0);
        }
    }


    protected void createSettingsForMe() {

        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    // Родительская панель
    private DefaultStatePane2024 defaultStatePane;


    /***************
     * Геттеры *
     ***************/
    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        // Every getter looks up its singleton or provider on each call, and nothing is cached in
        // this pane.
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

}
