/*
 * Provides a wrapping flow container that accepts drops of string data holding a JSON-serialized
 * playlist schedule entry. The factory builds the pane, whose init adds a FlowPane with a
 * preferred wrap length of 800 and anchors it, and then registers the shared stylesheet and root
 * style class. createSettingsForMe installs drag handlers. Drag-over decides whether a drop is
 * accepted, and the drop handler hands off to finishDroppingAsSafe. That method parses the
 * dragboard string with the application's Jackson mapper and reports success back to the drag
 * gesture.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class FlowButtonsPane extends AnchorPane {

    private static final String TAG = FlowButtonsPane.class.getName();

    private static final double FLOW_PANE_ANCHOR = 0;

    /**
     * Preferred wrap length in pixels: children move to a new row once a row reaches this width.
     */
    private static final double FLOW_PANE_WIDTH = 800;

    private FlowPane rootFlowPane;

    /**
     * Public entry point, since the constructor is private; it clears the pane's own stylesheets
     * and relies on the shared flowButtonsPane.css registered with StyleController.
     */
    public static FlowButtonsPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        FlowButtonsPane flowButtonsPane = new FlowButtonsPane();
        flowButtonsPane.getStylesheets().clear();
        /*
         * Add global style classes
         * */
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/flowButtonsPane.css");
        flowButtonsPane.getStyleClass().add("root-pane-flow-buttons-pane");
        return flowButtonsPane;
    }

    private FlowButtonsPane() throws Throwable {
        init();
    }

    /**
     * createSettingsForMe runs before the flow pane is added, so the drag handlers are installed
     * on this outer pane, not on the flow pane.
     */
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        rootFlowPane = createRootFlowPane();
        getChildren().add(rootFlowPane);
        getJavaFxUtilsIV().setAnchors(this, rootFlowPane, FLOW_PANE_ANCHOR, null, null, FLOW_PANE_ANCHOR);
    }

    protected FlowPane createRootFlowPane() throws Throwable {
        FlowPane flowPane = new FlowPane();
        flowPane.setPrefWrapLength(FLOW_PANE_WIDTH);
        getJavaFxUtilsIV().overrideStyle(flowPane, "flow-pane-flow-buttons-pane");
        return flowPane;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {

                /* data is dragged over the target */
            /* accept it only if it is not dragged from the same node
             * and if it has a string data */
                if (event.getGestureSource() != FlowButtonsPane.this &&
                        event.getDragboard().hasString()) {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.ANY);
                }

                // Consumed even when the transfer is not accepted, so parent nodes do not also
                // handle drag-over for this pane.
                event.consume();
            }
        });

        setOnDragEntered(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                /* the drag-and-drop gesture entered the target */
                if (event.getGestureSource() != FlowButtonsPane.this &&
                        event.getDragboard().hasString()) {


                }

                event.consume();
            }
        });

        setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                /* mouse moved away */

                event.consume();
            }
        });

        setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Not consumed here; finishDroppingAsSafe consumes the event only on its normal
                // path.
                finishDroppingAsSafe(event);
            }
        });
    }

    /**
     * Must run on the JavaFX application thread, where drop events are delivered. If the dragboard
     * has no string, the drop completes with false. If parsing throws, the error is logged and
     * both setDropCompleted and consume are skipped.
     */
    protected void finishDroppingAsSafe(DragEvent event) {
        try {
            ThreadType.checkVisualThread();

            Dragboard db = event.getDragboard();
            boolean success = false;
            String recoveredDataToString = "";
            PlaylistInScheduleEdit recoveredData = null;
            if (db.hasString()) {
                // The string must be JSON that Jackson can map onto PlaylistInScheduleEdit;
                // malformed or mismatched text throws and is logged by the catch below.
                recoveredData =
                        getJacksonMapper().readValue(
                                db.getString(), PlaylistInScheduleEdit.class);
                recoveredDataToString = recoveredData.toString();

                success = true;
            }

            event.setDropCompleted(success);
            event.consume();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Shared mapper from the application wrapper, so its configuration also governs how dropped
     * text is parsed.
     */
    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }
}
