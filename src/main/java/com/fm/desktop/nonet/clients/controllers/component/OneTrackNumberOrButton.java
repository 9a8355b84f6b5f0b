/*
 * Builds a fixed-minimum-width track cell that shows either the track number as a label or a
 * play/pause pane, chosen by showPlayPauseButtons. The factory constructs the pane, whose
 * constructor runs reInit, and then picks the root style class from the same flag. reInit rebuilds
 * the VBox contents from the stored number and flag, reusing whichever child already exists. The
 * playing flag is stored separately and drives the pane's style and size. updatePlayerInfo feeds
 * it from player state, and createPlayOrPausePane reads it so that a pane built later matches the
 * last known state.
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
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class OneTrackNumberOrButton extends AnchorPane
{
    private static final String TAG = OneTrackNumberOrButton.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0d;
    /**
     * Sizes are given as x by y. updatePlayButtonStyleCore applies PLAY_PANE_SIZE while not
     * playing and PAUSE_PANE_SIZE while playing.
     */
    private static final PointFM PLAY_PANE_SIZE = new PointFM(16d, 19d);
    private static final PointFM PAUSE_PANE_SIZE = new PointFM(12d, 17d);

    private static final String BUTTON_STYLE_PLAY = "first-track-play-pane-otnob";
    private static final String BUTTON_STYLE_PAUSE = "first-track-pause-pane-otnob";

    /**
     * With PAUSE_PANE_SIZE.getX() at 12, the max picks the first operand, so the minimum width is
     * 19.799999999999997. The max keeps the width at least that of the pause pane.
     */
    private static final double MY_MIN_WIDTH = Math.max(19.799999999999997,
            PAUSE_PANE_SIZE.getX());

    /**
     * Volatile so that a value written by updatePlayButtonStyle is seen by whichever thread later
     * calls createPlayOrPausePane.
     */
    private volatile boolean playing = false;

    private VBox vBoxCont = null;
    private int myNumber;
    private boolean showPlayPauseButtons;

    private Label numberLabel;
    private Pane playOrPausePane;

    /**
     * The root style class is chosen once here from showPlayPauseButtons, and reInit does not
     * touch the root style classes.
     */
    public static OneTrackNumberOrButton createInstance(int myNumber, boolean showPlayPauseButtons)
            throws Throwable
    {

        ThreadType.checkNoVisualThread();

        OneTrackNumberOrButton centerPaneToEnterKey = new OneTrackNumberOrButton(myNumber, showPlayPauseButtons);
        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackNumberOrButton.css");
        String myStyle = "root-pane-otnob-when-show-label";
        if (showPlayPauseButtons)
        {
            myStyle = "root-pane-otnob-when-show-button";
        }
        centerPaneToEnterKey.getStyleClass().add(myStyle);
        return centerPaneToEnterKey;
    }

    /**
     * The class constructor.
     */
    private OneTrackNumberOrButton(int myNumber, boolean showPlayPauseButtons)
            throws Throwable
    {
        super();

        reInit(myNumber, showPlayPauseButtons);
    }

    /**
     * Both fields must be set before createVBoxCont1FtChilds runs, since it reads them instead of
     * taking parameters.
     */
    public void reInit(int myNumber, boolean showPlayPauseButtons) throws Throwable
    {

        ThreadType.checkNoVisualThread();

        this.myNumber = myNumber;

        this.showPlayPauseButtons = showPlayPauseButtons;

        createSettingsForMe();

        vBoxCont = createVBoxCont1FtChilds(vBoxCont);

        // Removing first keeps the reused VBox a single child, since JavaFX rejects adding a node
        // that is already in the children list.
        getChildren().remove(vBoxCont);
        getChildren().add(vBoxCont);

        getJavaFxUtilsIV().setAnchors(this, vBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR,
                HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxCont1FtChilds(VBox vBoxContOld) throws Throwable
    {
        if (vBoxContOld == null)
        {
            vBoxContOld = new VBox();
        }

        VBox vBox = getJavaFxUtilsIV().overrideStyle(vBoxContOld, "vbox-cont-otnob");
        vBox.getChildren().clear();

        // Only one of the two children is placed at a time, and the other field keeps its old
        // node, so switching modes back and forth reuses it. For example, myNumber 7 in label mode
        // shows the text "7".
        if (showPlayPauseButtons)
        {
            playOrPausePane = createPlayOrPausePane(playOrPausePane);
            vBox.getChildren().add(playOrPausePane);
        }
        else
        {
            String text = String.valueOf(myNumber);

            if (numberLabel == null)
            {
                numberLabel = new Label();
            }
            numberLabel = getJavaFxUtilsIV().overrideStyle(numberLabel, "number-label-otnob");
            numberLabel.setText(text);

            vBox.getChildren().add(numberLabel);
        }

        return vBox;
    }

    protected Pane createPlayOrPausePane(Pane playOrPausePaneOld) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (playOrPausePaneOld == null)
        {
            playOrPausePaneOld = new Pane();
        }

        // The base play style is applied first, and then updatePlayButtonStyleCore replaces it
        // with the style matching the current playing flag.
        Pane playOrPausePaneLoc = getJavaFxUtilsIV().overrideStyle(playOrPausePaneOld, BUTTON_STYLE_PLAY);

        updatePlayButtonStyleCore(playOrPausePaneLoc, playing);

        return playOrPausePaneLoc;
    }

    /**
     * Stores the flag even when playOrPausePane is null, as in label mode, so that a pane created
     * by a later reInit starts in the right state.
     */
    protected void updatePlayButtonStyle(boolean playing) throws Throwable
    {

        this.playing = playing;
        updatePlayButtonStyleCore(playOrPausePane, this.playing);
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        // A null player info leaves the current state unchanged.
        if (playerInfo != null)
        {
            updatePlayButtonStyle(playerInfo.isPlaying);
        }
    }

    protected void updatePlayButtonStyleCore(Pane playOrPausePaneLoc, boolean playing) throws Throwable
    {
        if (playOrPausePaneLoc != null)
        {
            String style = BUTTON_STYLE_PAUSE;
            PointFM actualSize = PAUSE_PANE_SIZE;
            // Not playing shows the play style at 16 by 19, and playing shows the pause style at
            // 12 by 17. Min, pref and max sizes are all set to the chosen size, and a null pane is
            // skipped entirely.
            if (!playing)
            {
                style = BUTTON_STYLE_PLAY;
                actualSize = PLAY_PANE_SIZE;
            }
            playOrPausePaneLoc = getJavaFxUtilsIV().overrideStyle(playOrPausePaneLoc, style);

            getJavaFxUtilsIV().applySizeForMinPrefMax(playOrPausePaneLoc, actualSize);
        }
    }

    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();

    }

    public void startResize() throws Throwable
    {
        ThreadType.checkNoVisualThread();

    }

    protected void createSettingsForMe()
    {

        getJavaFxUtilsIV().applyFastSpeed(this);

        // Reapplied on every reInit, keeping the width at or above MY_MIN_WIDTH.
        setMinWidth(MY_MIN_WIDTH);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider()
    {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    /**
     * Releases the number label and detaches the pane. Any Throwable is logged under TAG with an
     * empty message rather than rethrown.
     */
    public void disposeMeAsSafe()
    {
        try
        {
            getJavaFxUtilsIV().releaseResourcesForLabel(numberLabel);

            getJavaFxUtilsIV().removeMeFromParent(this);
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
