/*
 * Builds a JavaFX transport strip with back, play/pause and next buttons, a track-position slider
 * and a time readout, laid out in one row. createInstance runs the constructor, whose init builds
 * the full child tree, and then resets the root's stylesheets and style classes. Button clicks are
 * forwarded to the main presenter from Provider; the play/pause click runs its work in the
 * background. updatePlayerPosition and updatePlayerInfo pass player state on to the slider and
 * time panes. The play/pause state lives only in the style class of the inner picture pane. The
 * public entry points and init first call ThreadType.checkNoVisualThread.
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

public class TrackPaneFtButtonsBigWOLikes extends AnchorPane {

    private static final String TAG = TrackPaneFtButtonsBigWOLikes.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * All three button sizes are 32 by 32, so the back, play/pause and next controls are the same
     * size.
     */
    private static final PointFM BACK_BUTTON_SIZE = new PointFM(32.0, 32.0);
    private static final PointFM PLAY_PAUSE_BUTTON_SIZE = new PointFM(32.0, 32.0);
    private static final PointFM NEXT_BUTTON_SIZE = new PointFM(32.0, 32.0);
    private static final double EMPTY_PANE_WIDTH = 10.0;
    private static final double EMPTY_PANE_2_WIDTH = 16.0;
    /**
     * Keeps the slider at least 112 wide, because it is the only child set to grow and would
     * otherwise be squeezed by its fixed-size neighbours.
     */
    private static final double COLOR_SLIDER_PANE_MIN_WIDTH = 112.0;

    private static final String PLAY_BUTTON_STYLE = "play-button-track-pane-ft-buttons-big";
    private static final String PAUSE_BUTTON_STYLE = "pause-button-track-pane-ft-buttons-big";

    private VBox vBoxCont;

    private HBox hBoxCont;
    private Pane backButton;
    private StackPane playPauseButton;
    private Pane pictureOfPlayPauseButton;
    private Pane nextButton;
    private ColorSliderPane2024 colorSliderPane;
    private TrackTimeDescrPane2024 trackTimeDescrPane;

    /**
     * The only way to build an instance, since the constructor is private; the children already
     * exist when the stylesheet and style classes are reset.
     */
    public static TrackPaneFtButtonsBigWOLikes createInstance()
        throws Throwable {
        ThreadType.checkNoVisualThread();

        TrackPaneFtButtonsBigWOLikes trackPaneFtButtonsBigWOLikes = new TrackPaneFtButtonsBigWOLikes();
        trackPaneFtButtonsBigWOLikes.getStylesheets().clear();
        // Registers the stylesheet through StyleController rather than on this pane, whose own
        // stylesheet list was just emptied.
        StyleController.getInstance().addNewStyleClass("/app/styles/trackPaneFtButtonsBigWOLikes.css");

        // Clearing first leaves the root pane with exactly one style class.
        trackPaneFtButtonsBigWOLikes.getStyleClass().clear();
        trackPaneFtButtonsBigWOLikes.getStyleClass().add("root-pane-track-pane-ft-buttons-big");

        return trackPaneFtButtonsBigWOLikes;
    }

    private TrackPaneFtButtonsBigWOLikes(
        ) throws Throwable {
        init();
    }

    //************
    // MAIN BLOCK
    //************
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
            VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
            "vbox-cont-track-pane-ft-buttons-big");

        hBoxCont = createHBoxContFtChilds();
        vBox.getChildren().add(hBoxCont);

        return vBox;
    }

    /**
     * Builds the row in this order: back, 10 gap, play/pause, 10 gap, next, 10 gap, slider, 16
     * gap, time text. Each field is assigned as its control is built.
     */
    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
            "hbox-cont-track-pane-ft-buttons-big");

        backButton = createBackButton();
        hBox.getChildren().add(backButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        playPauseButton = createPlayPauseButton();
        hBox.getChildren().add(playPauseButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        nextButton = createNextButton();
        hBox.getChildren().add(nextButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        //Progress bar (song position)
        colorSliderPane = createColorSliderPane();
        hBox.getChildren().add(colorSliderPane);
        // Only the slider gets Priority.ALWAYS, so any extra row width goes to it and the buttons
        // and gaps keep their fixed sizes.
        HBox.setHgrow(colorSliderPane, Priority.ALWAYS);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_2_WIDTH));

        trackTimeDescrPane = TrackTimeDescrPane2024.createInstance();
        // Shows a zeroed readout until the first position update arrives.
        trackTimeDescrPane.updateCurrFtTotalTime("00:00", "00:00");
        hBox.getChildren().add(trackTimeDescrPane);

        return hBox;
    }

    protected ColorSliderPane2024 createColorSliderPane() throws Throwable {
        // The bounds are 0 and 183 * 1000 = 183000; setNewCurrValue(0L) then puts the slider at
        // the start.
        ColorSliderPane2024 colorSliderPaneLoc = ColorSliderPane2024.createInstance(0, (183 * 1000), false);
        colorSliderPaneLoc.setNewCurrValue(0L);
        colorSliderPaneLoc.setMinWidth(COLOR_SLIDER_PANE_MIN_WIDTH);

        return colorSliderPaneLoc;
    }

    protected StackPane createPlayPauseButton() throws Throwable {
        StackPane stackPane = getJavaFxUtilsIV().overrideStyle(new StackPane(),
            "root-stack-pane-track-pane-ft-buttons-big");
        getJavaFxUtilsIV().applySizeForMinPrefMax(stackPane, PLAY_PAUSE_BUTTON_SIZE);

        pictureOfPlayPauseButton = new Pane();
        // setPlayButtonStyleCore returns the pane it was given, so the field still points to the
        // same pane, now with the play look because the flag is false.
        pictureOfPlayPauseButton = setPlayButtonStyleCore(pictureOfPlayPauseButton, false);
        stackPane.getChildren().add(pictureOfPlayPauseButton);

        stackPane.addEventHandler(
            MouseEvent.MOUSE_CLICKED,
            new EventHandler<MouseEvent>() {
                @Override
                public void handle(
                    MouseEvent mouseEvent) {

                    // Disables the button so repeat clicks are ignored while the background call
                    // is in progress.
                    stackPane.setDisable(true);

                    //keep the click work off the UI thread
                    AsyncRXTask.doInBackgroundHardAsSafe(() -> {
                        try {
                            Provider.getAppWrapper().getMainPresenter().onPlayPauseClick();

                        } catch (Throwable throwable) {
                            // Rethrows any error from the presenter, but the finally block still
                            // runs, so the button is re-enabled whether onPlayPauseClick succeeds
                            // or fails.
                            throw throwable;
                        } finally {
                            // Re-enabling is posted to the main thread because the code here runs
                            // in the background task.
                            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                                () -> stackPane.setDisable(false));
                        }
                    });
                }
            });

        return stackPane;
    }

    protected Pane createBackButton() throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(
            new Pane(),
            "back-button-track-pane-ft-buttons-big");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, BACK_BUTTON_SIZE);

        pane.addEventHandler(
            MouseEvent.MOUSE_CLICKED,
            new EventHandler<MouseEvent>() {
                @Override
                public void handle(
                    MouseEvent mouseEvent) {

                    // Unlike play/pause, this runs straight in the click handler and does not
                    // disable the button.
                    Provider.getAppWrapper().getMainPresenter().onPrevTrackClick();
                }
            });

        return pane;
    }

    protected Pane createNextButton() throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(
            new Pane(),
            "next-button-track-pane-ft-buttons-big");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, NEXT_BUTTON_SIZE);

        pane.addEventHandler(
            MouseEvent.MOUSE_CLICKED,
            new EventHandler<MouseEvent>() {
                @Override
                public void handle(
                    MouseEvent mouseEvent) {

                    // Same as back: runs in the handler with no disabling, so fast clicks each
                    // reach onNextTrackClick.
                    Provider.getAppWrapper().getMainPresenter().onNextTrackClick();
                }
            });

        return pane;
    }

    protected Pane createEmptyPane(double width) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(
            new Pane(), "empty-pane-track-pane-ft-buttons-big");
        // Makes a fixed spacer of the given width and height 1.0; only the width matters in the
        // row.
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, 1.0);

        return pane;
    }

    /**
     * true gives the pause look (the track is playing) and false gives the play look.
     */
    public void setPlayButtonStyle(boolean setPlay) throws Throwable {
        setPlayButtonStyleCore(pictureOfPlayPauseButton, setPlay);
    }

    protected Pane setPlayButtonStyleCore(Pane pictureOfPlayPauseButtonLoc, boolean setPlaying)
        throws Throwable {

        // A null pane is returned as-is and no style change is posted.
        if (null != pictureOfPlayPauseButtonLoc) {
            String style = PLAY_BUTTON_STYLE;
            PointFM buttonSize = PLAY_PAUSE_BUTTON_SIZE;
            if (setPlaying) {
                style = PAUSE_BUTTON_STYLE;
                // Both branches use the same 32 by 32 size, so only the style differs between play
                // and pause.
                buttonSize = PLAY_PAUSE_BUTTON_SIZE;
            }

            String finalStyle = style;
            PointFM finalButtonSize = buttonSize;
            // Size and style are changed inside the runnable posted to the main thread, so this
            // method can be called from a background thread.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                () -> {
                    getJavaFxUtilsIV().applySizeForMinPrefMax(pictureOfPlayPauseButtonLoc, finalButtonSize);

                    getJavaFxUtilsIV().overrideStyle(pictureOfPlayPauseButtonLoc, finalStyle);
                });
        }

        return pictureOfPlayPauseButtonLoc;
    }

    /**
     * Reads the state back from the picture pane: the answer is true only when its style classes
     * contain the pause style set by setPlayButtonStyleCore.
     */
    public boolean isPlaying() throws Throwable {
        boolean playing = false;

        if (pictureOfPlayPauseButton.getStyleClass().contains(PAUSE_BUTTON_STYLE)) {
            playing = true;
        }

        return playing;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (null != colorSliderPane) {
            // Sets the slider to its own current value, which leaves the position the same but
            // sends it through setNewCurrValue again.
            colorSliderPane.setNewCurrValue(colorSliderPane.getCurrValueMs());
        }
    }

    //***************
    // BUSINESS LOGIC
    //***************
    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (null != trackTimeDescrPane) {
            trackTimeDescrPane.updatePlayerPosition(position, duration);
        }

        if (null != colorSliderPane) {
            colorSliderPane.updatePlayerPosition(position, duration);
        }
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        // A null playerInfo leaves the button style as it is, but is still passed on to both child
        // panes below.
        if (null != playerInfo) {
            setPlayButtonStyle(playerInfo.isPlaying);
        }

        if (null != trackTimeDescrPane) {
            trackTimeDescrPane.updatePlayerInfo(playerInfo);
        }

        if (null != colorSliderPane) {
            colorSliderPane.updatePlayerInfo(playerInfo);
        }
    }

    //*********
    // GETTERS
    //*********
    protected CustomPlayer getCustomPlayer() {
        // Returns the player held by the app wrapper from Provider; this class keeps no reference
        // to it.
        return Provider.getAppWrapper().getPlayer();
    }

    //***************
    // OTHER METHODS
    //***************
    protected void createSettingsForMe() {
        // Runs in init before any child is added.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    //DEPENDENCIES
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
