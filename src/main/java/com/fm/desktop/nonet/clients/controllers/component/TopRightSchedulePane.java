/*
 * Builds a clickable header item: a row with a 24 by 24 icon, an 11-wide gap and a text label.
 * Clicks on the row run a caller-supplied action on a background thread. init stores the action
 * and the label text before building the row, because createScheduleLabel reads the text from its
 * field. The icon, gap and label are mouse-transparent, so clicks on them are handled by the row's
 * handler. The handler skips the action while an earlier run is still in progress, and a null
 * action makes clicks do nothing.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class TopRightSchedulePane extends AnchorPane {
    private static final String TAG = TopRightSchedulePane.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0.0;

    /**
     * Public offset that init uses as one of the row's anchors.
     */
    public static final double EMPTY_PANE_WIDTH_BEFORE_PICTURE = 32.0;
    private static final double EMPTY_PANE_WIDTH_AFTER_PICTURE = 11.0;

    private static final PointFM PICTURE_BEFORE_LABEL_SIZE = new PointFM(24.0, 24.0);

    private HBox hBoxCont;

    private Pane pictureBeforeLabel;
    private Label scheduleLabel;

    /**
     * Action run for each accepted click; null leaves clicks with no effect.
     */
    private RunnableAsSafe onClickActionInBackThread = null;

    private String scheduleLabelText;

    public static TopRightSchedulePane createInstance(RunnableAsSafe onClickActionInBackThread, String scheduleLabelText)
            throws Throwable {
        ThreadType.checkNoVisualThread();

        TopRightSchedulePane topRightSchedulePane = new TopRightSchedulePane(onClickActionInBackThread, scheduleLabelText);

        topRightSchedulePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/topRightSchedulePane.css");
        topRightSchedulePane.getStyleClass().add("root-pane-trsp");

        return topRightSchedulePane;
    }

    private TopRightSchedulePane(RunnableAsSafe onClickActionInBackThread, String scheduleLabelText) throws Throwable {
        init(onClickActionInBackThread, scheduleLabelText);
    }

    /**
     * Both fields must be assigned before createHBoxContFtChilds, because the label reads
     * scheduleLabelText while it is being built.
     */
    protected void init(RunnableAsSafe onClickActionInBackThread, String scheduleLabelText) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.onClickActionInBackThread = onClickActionInBackThread;
        this.scheduleLabelText = scheduleLabelText;

        createSettingsForMe();

        this.hBoxCont = createHBoxContFtChilds();

        getChildren().add(hBoxCont);
        // Two anchors at 0, one at 32 and one left free, so the row is held 32 in from one edge
        // and sized by its content along the free axis.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT_ANCHOR, null, HBOX_CONT_ANCHOR, EMPTY_PANE_WIDTH_BEFORE_PICTURE);
    }

    private HBox createHBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-trsp");

        // A single handler instance serves every click on the row, so its flag is shared across
        // clicks.
        final EventHandler eventHandlerForHBox = createEventHandlerForHBox();
        hBox.addEventHandler(MouseEvent.MOUSE_CLICKED, eventHandlerForHBox);

        pictureBeforeLabel = createPictureBeforeLabel();
        hBox.getChildren().add(pictureBeforeLabel);

        final Pane emptyPane2 = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_WIDTH_AFTER_PICTURE,
                1.0, "empty-pane-rocsp");
        // Mouse-transparent so a click on the gap still reaches the row's handler.
        emptyPane2.setMouseTransparent(true);
        hBox.getChildren().add(emptyPane2);

        scheduleLabel = createScheduleLabel();
        hBox.getChildren().add(scheduleLabel);

        return hBox;
    }

    protected EventHandler createEventHandlerForHBox() {
        EventHandler eventHandler = new EventHandler() {
            // Guard against overlapping runs, kept per handler instance. It is read and written
            // only inside the background task.
            private boolean enableToClick = true;

            @Override
            public void handle(Event event) {
                // The action is checked at click time; with null, no background task is started.
                if (onClickActionInBackThread != null) {
                    // Running the action in the background keeps the click handler itself short.
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        // If clicked twice quickly, the first task clears the flag and runs the
                        // action. The second task finds the flag false and returns without running
                        // it. The finally block sets the flag back even when the action throws,
                        // and the error is logged.
                        if (enableToClick) {
                            try {
                                enableToClick = false;
                                onClickActionInBackThread.run();
                            } catch (Throwable ex) {
                                getAppLogger().logError(TAG, "", ex);
                            } finally {
                                enableToClick = true;
                            }
                        }
                    });
                }
            }
        };

        return eventHandler;
    }

    protected Pane createPictureBeforeLabel() throws Throwable {
        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "image-before-label-trsp");
        // Mouse-transparent, like the gap and the label, so clicks on the icon go to the row.
        pane.setMouseTransparent(true);
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, PICTURE_BEFORE_LABEL_SIZE);

        return pane;
    }

    protected Label createScheduleLabel() throws Throwable {
        // Text comes from the field set in init; a later change to that field does not update this
        // label.
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(scheduleLabelText), "schedule-label-trsp");

        label.setMouseTransparent(true);

        return label;
    }

    // =================================================================================================================

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable {
    }

    // =======================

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

    // =================================================================================================================

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    // =================================================================================================================
}
