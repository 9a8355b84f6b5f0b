/*
 * Builds a horizontal transport control: a previous button, a spacer, a 64x64 play/pause pane,
 * another spacer and a next button, all in one HBox stretched over this anchor pane. Previous and
 * next clicks call the main presenter from Provider directly. Play/pause clicks are handed to a
 * background task. The play/pause pane's look changes only by swapping its CSS style class,
 * through updatePlayerInfo and updatePlayOrPauseButtonStyle, which also record the shown state in
 * showPlayImage. Construction and the style updates each start with
 * ThreadType.checkNoVisualThread(), so callers must meet the thread rule that check enforces.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.nonet.clients.core.enums.PrevOrNextButtonType2024;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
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

public class BackPlayNextButtonsPane2024 extends AnchorPane{

    private static final String TAG = BackPlayNextButtonsPane2024.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0.0;

    /**
     * Both spacers between the buttons are fixed at 30x1 through min, pref and max, so they keep a
     * constant gap.
     */
    private static final double EMPTY_PANE_WIDTH = 30.0;
    private static final double EMPTY_PANE_HEIGHT = 1.0;

    private static final String PLAY_BUTTON_STYLE = "play-button-back-play-next-pane2024";
    private static final String PAUSE_BUTTON_STYLE = "pause-button-back-play-next-pane2024";
    /**
     * Its Y value (64) is also the preferred height of the previous and next buttons, so all three
     * controls share one height; those two buttons are only 32 wide.
     */
    private static final PointFM PLAY_OR_PAUSE_BUTTON_SIZE = new PointFM(64.0, 64.0);
    private static final double PREV_NEXT_BUTTON_WIDTH = 32.0;


    private HBox hBoxCont = null;

    private PrevOrNextButton2024 prevButton;
    private Pane playOrPauseButton;
    /**
     * True means the play style is shown, which is the state while the player is not playing; it
     * starts true to match createPlayOrPauseButton.
     */
    private boolean showPlayImage = true;
    private PrevOrNextButton2024 nextButton;


    // ---------------------------------------------------------------------------------------------------

    public static BackPlayNextButtonsPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        BackPlayNextButtonsPane2024 backPlayNextButtonsPane = new BackPlayNextButtonsPane2024();
        backPlayNextButtonsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/backPlayNextPane2024.css");
        backPlayNextButtonsPane.getStyleClass().add("root-pane-back-play-next-pane2024");

        return backPlayNextButtonsPane;
    }

    private BackPlayNextButtonsPane2024() throws Throwable{
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // This call also fills the prevButton, playOrPauseButton and nextButton fields as side
        // effects.
        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);

        // Zero anchors on all four sides make the HBox fill this pane.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }



    // -------------------------------- protected methods --------------------------------

    protected HBox createHBoxContFtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-back-play-next-pane2024");

        prevButton = createPrevButton();
        hBox.getChildren().add(prevButton);
        hBox.getChildren().add(createEmptySpaceColumnsPane());

        // createPlayOrPauseButton already sets this field itself; the assignment here stores the
        // same object again.
        playOrPauseButton = createPlayOrPauseButton();
        hBox.getChildren().add(playOrPauseButton);
        hBox.getChildren().add(createEmptySpaceColumnsPane());

        nextButton = createNextButton();
        hBox.getChildren().add(nextButton);
        return hBox;

    }

    protected PrevOrNextButton2024 createPrevButton() throws Throwable{
        PrevOrNextButton2024 prevButtonLoc = PrevOrNextButton2024.createInstance(
                PrevOrNextButtonType2024.PREV_BUTTON);
        // The previous button is 64 tall and 32 wide.
        prevButtonLoc.setPrefHeight(PLAY_OR_PAUSE_BUTTON_SIZE.getY());
        prevButtonLoc.setPrefWidth(PREV_NEXT_BUTTON_WIDTH);
        // addEventHandler is used rather than setOnMouseClicked, so other click handlers on the
        // same node still run.
        prevButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                prevButtonOnClick();
            }
        });
        return prevButtonLoc;
    }

    protected PrevOrNextButton2024 createNextButton() throws Throwable{
        PrevOrNextButton2024 button = PrevOrNextButton2024.createInstance(
                PrevOrNextButtonType2024.NEXT_BUTTON);
        button.setPrefHeight(PLAY_OR_PAUSE_BUTTON_SIZE.getY());
        button.setPrefWidth(PREV_NEXT_BUTTON_WIDTH);
        button.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                nextButtonOnClick();
            }
        });
        return button;
    }

    /**
     * Runs on the thread that delivers the click, unlike play/pause, which goes to a background
     * task.
     */
    protected void nextButtonOnClick(){
        Provider.getAppWrapper().getMainPresenter().onNextTrackClick();
    }

    protected void prevButtonOnClick(){
        Provider.getAppWrapper().getMainPresenter().onPrevTrackClick();
    }

    protected Pane createPlayOrPauseButton() throws Throwable{
        ThreadType.checkNoVisualThread();

        // The field must be set before updatePlayOrPauseButtonStyle runs, because that method
        // styles the playOrPauseButton field, not a parameter.
        playOrPauseButton = new Pane();

        getJavaFxUtilsIV().applySizeForMinPrefMax(playOrPauseButton, PLAY_OR_PAUSE_BUTTON_SIZE);

        // Every new button starts with the play style.
        updatePlayOrPauseButtonStyle(true);

        playOrPauseButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                playOrPauseButtonOnClick();
            }
        });
        return playOrPauseButton;
    }

    /**
     * Static and free of instance state. It only posts onPlayPauseClick to
     * AsyncRXTask.doInBackgroundHardAsSafe, so the presenter work runs away from the click
     * handler.
     */
    public static void playOrPauseButtonOnClick() {
        AsyncRXTask.doInBackgroundHardAsSafe(()->{
            Provider.getAppWrapper().getMainPresenter().onPlayPauseClick();
        });//------- AsyncRXTask doInBackgroundHardAsSafe
    }

    /**
     * Reads the playOrPauseButton field, so createPlayOrPauseButton must have assigned it first.
     */
    protected void updatePlayOrPauseButtonStyle(boolean showPlayImageNew) throws Throwable{
        ThreadType.checkNoVisualThread();
        this.showPlayImage = showPlayImageNew;

        // The flag picks the style: true gives the play style, false the pause style.
        String newStyle = PAUSE_BUTTON_STYLE;
        if(showPlayImage){
            newStyle = PLAY_BUTTON_STYLE;
        }

        final String finalNewStyle = newStyle;
        // The field is replaced by the node that overrideStyle returns.
        this.playOrPauseButton = getJavaFxUtilsIV().overrideStyle(playOrPauseButton, finalNewStyle);
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable{
        ThreadType.checkNoVisualThread();
        // A null info is ignored and the current style stays. Otherwise the flag is inverted:
        // isPlaying true passes false and shows the pause style, and isPlaying false shows the
        // play style.
        if(playerInfo != null) {
            updatePlayOrPauseButtonStyle(!playerInfo.isPlaying);
        }
    }

    protected Pane createEmptySpaceColumnsPane() throws Throwable {
        Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-space-pane-back-play-next-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace, EMPTY_PANE_WIDTH, EMPTY_PANE_HEIGHT);
        return emptySpace;

    }

    protected void createSettingsForMe(){
        // Applied to this root pane before any children are built.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    // ----------------------------------------- getters with default impl ----------------------------------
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

}
