/*
 * Builds a horizontal slider that maps an int value in [minValue; maxValue] to an x position. The
 * parts are a gray track with a blue fill, a circle handle (CircleRunnerFtLabel2024), "%" labels
 * for the bounds, and a transparent pane laid over everything that catches the mouse. A value can
 * arrive from code through setNewCurrValue, or from a mouse press or drag. A mouse event queues a
 * RunnableAsSafe with the VisualUpdaterProvider, and that runnable later turns the pointer's
 * screen x into a clamped layout x. Both paths clamp currValue, then move the handle and resize
 * the blue fill through publishInMainThreadAsSafeWithWaiting, then run the optional callback. The
 * conversions depend on the live widths of this pane and the handle.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class CircleRunnerPane2024 extends AnchorPane {
    private static final String TAG = CircleRunnerPane2024.class.getName();

    private static final double SCROLL_PANE_CONT_ANCHOR = 0.0;

    private static final double CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR = 0.0;
    private static final double BLUE_ANCHOR_PANE_ANCHOR = 0.0;

    private static final double GRAY_ANCHOR_PANE_HEIGHT_PX = 4.0;
    private static final double GRAY_PANE_TOP_ANCHOR = 14.0;

    /**
     * 32.0 + 4.0 gives 36.0.
     */
    private static final double MIN_MAX_VALUE_LABEL_TOP_ANCHOR = 32.0 + CircleRunnerFtLabel2024.EMPTY_PANE_SIZE.getY();
    private static final double EVENT_CATCH_PANE_ANCHOR = 0.0;

    /* members */
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Every assignment goes through correctCurrValue, so the value stays within the bounds.
     */
    private int currValue = 0;

    private ScrollPane scrollPaneCont;
    private AnchorPane containerForGreyBluePaneFtRunner;
    private AnchorPane grayAnchorPane;
    private AnchorPane blueAnchorPane;

    private Label minValueLabel;
    private Label maxValueLabel;

    /**
     * May be null; it is run after every value change, both from code and from the mouse.
     */
    private Runnable actionAfterRunnerChangedInBackThreadAsSafe;

    private CircleRunnerFtLabel2024 circleRunnerFtLabel;
    /**
     * Added last in init, so it sits above the other children and receives the mouse events first.
     */
    private Pane eventCatchPane;

    public static CircleRunnerPane2024 createInstance(int minValue, int maxValue, Runnable actionAfterRunnerChangedAsSafe) throws Throwable {
        ThreadType.checkNoVisualThread();

        CircleRunnerPane2024 circleRunnerPane = new CircleRunnerPane2024(minValue, maxValue, actionAfterRunnerChangedAsSafe);

        circleRunnerPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/circleRunnerPane2024.css");
        circleRunnerPane.getStyleClass().add("root-pane-crp2024");

        return circleRunnerPane;
    }

    private CircleRunnerPane2024(int minValue, int maxValue, Runnable actionAfterRunnerChangedInBackThreadAsSafe) throws Throwable {
        init(minValue, maxValue, actionAfterRunnerChangedInBackThreadAsSafe);
    }

    protected void init(int minValue, int maxValue, Runnable actionAfterRunnerChangedAsSafe) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.actionAfterRunnerChangedInBackThreadAsSafe = actionAfterRunnerChangedAsSafe;

        createSettingsForMe();

        scrollPaneCont = getJavaFxUtilsIV().overrideStyle(new ScrollPane(), "scroll-pane-cont-crp2024");
        getChildren().add(scrollPaneCont);
        getJavaFxUtilsIV().setAnchors(this, scrollPaneCont, SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR, null, SCROLL_PANE_CONT_ANCHOR);

        containerForGreyBluePaneFtRunner = createContainerForGreyBluePaneFtRunnerFtChilds();
        scrollPaneCont.setContent(containerForGreyBluePaneFtRunner);

        // The bound is shown as typed, for example 0 becomes "0%".
        minValueLabel = getJavaFxUtilsIV().overrideStyle(new Label(minValue + "%"), "min-max-value-label-crp2024");
        getChildren().add(minValueLabel);
        getJavaFxUtilsIV().setAnchors(this, minValueLabel, MIN_MAX_VALUE_LABEL_TOP_ANCHOR, null, null, SCROLL_PANE_CONT_ANCHOR);

        maxValueLabel = getJavaFxUtilsIV().overrideStyle(new Label(maxValue + "%"), "min-max-value-label-crp2024");
        getChildren().add(maxValueLabel);
        getJavaFxUtilsIV().setAnchors(this, maxValueLabel, MIN_MAX_VALUE_LABEL_TOP_ANCHOR, SCROLL_PANE_CONT_ANCHOR, null, null);

        // Must stay the last child added, so it covers the track, the handle and the labels.
        eventCatchPane = createEventCatchPane();
        getChildren().add(eventCatchPane);
        getJavaFxUtilsIV().setAnchors(this, eventCatchPane, EVENT_CATCH_PANE_ANCHOR, EVENT_CATCH_PANE_ANCHOR, EVENT_CATCH_PANE_ANCHOR, EVENT_CATCH_PANE_ANCHOR);
    }

    /**
     *
     * @param newCurrValue Can be out of bounds [minValue; maxValue]
     * @throws Throwable
     */
    public void setNewCurrValue(int newCurrValue) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Example with min 0, max 100 and maxCoordX 200: an input of 150 is clamped to 100 and
        // becomes x 200, while 25 becomes x 50.
        currValue = correctCurrValue(newCurrValue);

        double newX = convertPercentsToCoordX(currValue);

        setVisualElementsByNewX(newX);

        callActionAfterRunnerChangedInBackThreadAsSafe();
    }

    /**
     * Moves the handle to x 0 and the fill to width 0 but leaves currValue alone, so the picture
     * and the value disagree until the next setNewCurrValue call.
     */
    public void setVisualElementsToZeroBeforeRepaint() {
        setVisualElementsByNewX(0.0);
    }

    protected void setVisualElementsByNewX(double newX) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // The handle's left edge goes to newX minus the radius, kept within [0; maxCoordX].
            // For example newX 100 gives 84, and newX 0 gives -16, which is clamped to 0.
            circleRunnerFtLabel.setLayoutX(determineNewXCoordForCircleRunnerFtLabel(newX - CircleRunnerFtLabel2024.CIRCLE_RADIUS, 0.0));

            // Setting min, pref and max to the same value keeps the layout from stretching or
            // shrinking the fill.
            blueAnchorPane.setMinWidth(newX);
            blueAnchorPane.setPrefWidth(newX);
            blueAnchorPane.setMaxWidth(newX);
        });
    }

    /**
     * Unlike setNewCurrValue, the visuals use the raw x and not one recomputed from the value, so
     * the handle follows the pointer while the value is truncated. Example with range 0..100 and
     * maxCoordX 200: x 101 gives 50.5, which becomes 50.
     */
    private void setNewCurrValueByCoordX(double newX) throws Throwable {
        ThreadType.checkNoVisualThread();

        int newCurrValue = convertCoordXToPercents(newX);
        currValue = correctCurrValue(newCurrValue);

        setVisualElementsByNewX(newX);

        callActionAfterRunnerChangedInBackThreadAsSafe();
    }

    protected void callActionAfterRunnerChangedInBackThreadAsSafe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (actionAfterRunnerChangedInBackThreadAsSafe != null) {
            actionAfterRunnerChangedInBackThreadAsSafe.run();
        }
    }

    /**
     * The lower bound is applied before the upper bound.
     */
    protected int correctCurrValue(int newCurrValue) {
        int result = newCurrValue;

        if (result < minValue) {
            result = minValue;
        }

        if (result > maxValue) {
            result = maxValue;
        }

        return result;
    }

    protected CircleRunnerFtLabel2024 createCircleRunnerFtLabel() throws Throwable {
        CircleRunnerFtLabel2024 result = CircleRunnerFtLabel2024.createInstance();

        return result;
    }

    /**
     * A null screen x queues nothing. Any Throwable thrown while building or queueing the event is
     * logged with TAG.
     */
    protected void addOneMoveEventAsSafe(Double mouseEventScreenXWhenPressedTrueLoc, VisualUpdaterEventType visualUpdaterEventType) {
        try {
            if (mouseEventScreenXWhenPressedTrueLoc != null) {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();

                    // The runnable runs later, so it reads the handle's current position and
                    // parent at that moment instead of capturing them now.
                    if (circleRunnerFtLabel != null && circleRunnerFtLabel.getParent() != null) {
                        double oldX = circleRunnerFtLabel.getLayoutX();
                        Point2D screenCoordinates = circleRunnerFtLabel.getParent().localToScreen(oldX, 0.0);
                        double oldXInScreenCoords = screenCoordinates.getX();

                        // Example: handle layout x 50 sits at screen x 350; a pointer at 380 gives
                        // diff 30, so newX is 80 before clamping.
                        double diffX = mouseEventScreenXWhenPressedTrueLoc - oldXInScreenCoords;
                        double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);

                        setNewCurrValueByCoordX(newX);
                    }
                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(visualUpdaterEventType, runnableAsSafe);

                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     *
     * @return maxCoordX may be 0.0 and other
     */
    protected double determineMaxCoordXForRunner() {
        // Stays 0.0 until the handle has a parent.
        double maxCoordX = 0.0;

        if (circleRunnerFtLabel != null && circleRunnerFtLabel.getParent() != null) {
            double maxWidthParent = this.getBoundsInLocal().getWidth();

            double myWidth = circleRunnerFtLabel.getBoundsInParent().getWidth();

            // Example: a pane 300 wide and a handle 32 wide give (300 - 32) + 16 = 284.
            maxCoordX =  (maxWidthParent - myWidth) + CircleRunnerFtLabel2024.CIRCLE_RADIUS;
        }

        return maxCoordX;
    }

    /**
     *
     * @param percents [minValue; maxValue]
     * @return coordX [0; maxCoordX]
     */
    protected int convertPercentsToCoordX(int percents) {
        double maxCoordX = determineMaxCoordXForRunner();

        // Width of one value step. Example: maxCoordX 200 over range 0..100 gives 2.0.
        double oneStepPerPercent = maxCoordX / (maxValue - minValue);

        double coordX = oneStepPerPercent * (percents - minValue);

        // The cast truncates toward zero, so a fractional coordinate is dropped instead of
        // rounded.
        int result = (int)coordX;

        return result;
    }

    /**
     *
     * @param coordX [0; maxCoordX]
     * @return percents [minValue; maxValue]
     */
    protected int convertCoordXToPercents(double coordX) {
        double maxCoordX = determineMaxCoordXForRunner();

        double oneStepPerPercent = maxCoordX / (maxValue - minValue);

        // Inverse of convertPercentsToCoordX. Example with step 2.0 and min 0: coordX 61 gives
        // 30.5, which truncates to 30, so a round trip can lose up to one step.
        double percents = minValue + (coordX / oneStepPerPercent);

        int result = (int)percents;

        return result;
    }

    protected double determineNewXCoordForCircleRunnerFtLabel(double oldX, double diffX) {
        double newX = oldX + diffX;

        // The lower bound is applied first, so when maxCoordX is 0.0 the result is always 0.0.
        if (newX < 0.0) {
            newX = 0.0;
        }

        double maxCoordX = determineMaxCoordXForRunner();

        if (newX >= maxCoordX) {
            newX = maxCoordX;
        }

        return newX;
    }

    /**
     * The gray track is anchored 14.0 from the top. The handle is added after it, so it draws
     * above the track; it gets no anchors and is placed only through setLayoutX.
     */
    protected AnchorPane createContainerForGreyBluePaneFtRunnerFtChilds() throws Throwable {
        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), "container-for-grey-blue-pane-ft-runner2024");

        grayAnchorPane = createGrayAnchorPaneFtChilds();
        anchorPane.getChildren().add(grayAnchorPane);
        getJavaFxUtilsIV().setAnchors(anchorPane, grayAnchorPane, GRAY_PANE_TOP_ANCHOR, CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR, null, CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR);

        // Assigning the field here is what lets determineMaxCoordXForRunner and the mouse runnable
        // find a parent.
        circleRunnerFtLabel = createCircleRunnerFtLabel();
        anchorPane.getChildren().add(circleRunnerFtLabel);

        return anchorPane;
    }

    protected AnchorPane createGrayAnchorPaneFtChilds() throws Throwable {
        // The track's height is fixed at 4 px. The blue fill inside it has one horizontal anchor
        // left null, so its width comes only from setVisualElementsByNewX.
        AnchorPane anchorPane = createGrayRoad("gray-anchor-pane-crp2024");

        blueAnchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), "blue-anchor-pane-crp2024");
        anchorPane.getChildren().add(blueAnchorPane);
        getJavaFxUtilsIV().setAnchors(anchorPane, blueAnchorPane, BLUE_ANCHOR_PANE_ANCHOR, null, BLUE_ANCHOR_PANE_ANCHOR, BLUE_ANCHOR_PANE_ANCHOR);

        return anchorPane;
    }

    protected AnchorPane createGrayRoad(String styleClass) throws Throwable {
        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), styleClass);

        anchorPane.setMinHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);
        anchorPane.setPrefHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);
        anchorPane.setMaxHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);

        return anchorPane;
    }

    public int getCurrValue() {
        return currValue;
    }

    protected Pane createEventCatchPane() throws Throwable {
        Pane result = getJavaFxUtilsIV().overrideStyle(new Pane(), "event-catch-pane-crp2024");

        // Each press and each drag queues its own event. Consuming the event keeps it from
        // bubbling to parent nodes.
        result.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent)
            {
                addOneMoveEventAsSafe(mouseEvent.getScreenX(), VisualUpdaterEventType.circleRunnerFtPane_circleRunnerFtLabel_mousePressed);

                mouseEvent.consume();
            }
        });

        // A release does nothing except stop the event from reaching the parents.
        result.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent)
            {
                mouseEvent.consume();
            }
        });

        result.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent)
            {
                addOneMoveEventAsSafe(mouseEvent.getScreenX(), VisualUpdaterEventType.circleRunnerFtPane_circleRunnerFtLabel_mouseDragged);

                mouseEvent.consume();
            }
        });

        return result;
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
