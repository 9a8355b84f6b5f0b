/*
 * Shows a track's elapsed and total time as two labels in a row, for example "01:23" and " /
 * 04:56", and stretches that row to all four edges of the pane. Construction goes through
 * createInstance: the private constructor runs init, which builds the labels, and createInstance
 * then attaches the style sheet and root class. updatePlayerInfo passes to updatePlayerPosition,
 * which formats milliseconds with ConvertUtils and hands both strings to updateCurrFtTotalTime.
 * That method sets the label text and the pane's minimum width together, in one task given to
 * publishInMainThreadAsSafeWithWaiting. The entry points check that they are not called on the
 * visual thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class TrackTimeDescrPane2024 extends AnchorPane {
    private static final String TAG = TrackTimeDescrPane2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;
    private static final String DIVIDE_STRING = " / ";
    /**
     * Approximate width in pixels of one displayed character; updateCurrFtTotalTime multiplies it
     * by the length of the shown text to get the pane's minimum width.
     */
    private static final double ONE_SYMB_WIDTH = 7.6;
    private HBox hBoxCont;
    private Label currTimeLabel;
    private Label totalTimeLabel;

    public static TrackTimeDescrPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        TrackTimeDescrPane2024 enterKeyPane = new TrackTimeDescrPane2024();

        // Clears any style sheets set on the pane itself; its look comes from the root class added
        // below and the sheet registered with StyleController.
        enterKeyPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/trackTimeDescrPane2024.css");
        enterKeyPane.getStyleClass().add("root-pane-ttdp");
        return enterKeyPane;
    }

    private TrackTimeDescrPane2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);

        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ttdp2024");

        // The placeholders "00:00" and " / 00:00" use the same layout that updateCurrFtTotalTime
        // writes, so zero times show until the first update.
        currTimeLabel = getJavaFxUtilsIV().overrideStyle(new Label("00:00"), "curr-time-label-ttdp2024");
        hBox.getChildren().add(currTimeLabel);

        totalTimeLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(DIVIDE_STRING +"00:00"), "total-time-label-ttdp2024");
        hBox.getChildren().add(totalTimeLabel);

        return hBox;
    }
    public void updateCurrFtTotalTime(String currTime, String totalTime) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                ()-> {
                    // Rebuilds the exact text on screen so the pane can be sized from it. Example:
                    // currTime "01:23" (5 chars) and totalTime "04:56" give " / 04:56" (8 chars),
                    // 13 in all, so the minimum width is 7.6 * 13 = 98.8. If both labels were null
                    // the width would be 0.
                    String allStr = "";

                    if (currTimeLabel != null) {
                        currTimeLabel.setText(currTime);
                        allStr += currTime;
                     }

                    if (totalTimeLabel != null) {
                        // The divider is always prepended here, so callers pass only the bare
                        // total time.
                        totalTimeLabel.setText(DIVIDE_STRING + totalTime);
                        allStr += totalTimeLabel.getText();
                     }

                    double myMinWidth = ONE_SYMB_WIDTH * allStr.length();
                    setMinWidth(myMinWidth);
                }
        );
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        String currPositionStr = getConvertUtils().formatMillis(position);
        String trackDurationStr = getConvertUtils().formatMillis(duration);

        updateCurrFtTotalTime(currPositionStr, trackDurationStr);
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        // A null info leaves both labels unchanged.
        if (playerInfo != null) {
            updatePlayerPosition(playerInfo.position, playerInfo.duration);
        }
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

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
}
