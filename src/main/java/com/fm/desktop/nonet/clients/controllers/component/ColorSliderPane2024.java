/*
 * Builds a horizontal position slider for the player: a fixed-height gray bar inside a scroll
 * pane, a blue bar anchored to the left whose width marks the current position, and a pane on top
 * that catches mouse input. Player updates come in through updatePlayerInfo and
 * updatePlayerPosition, which clamp the position into the min..max range, map it to a pixel width
 * and resize the blue bar on the JavaFX thread. Mouse press, drag and release on the top pane
 * become runnables queued on the visual updater provider. Press and drag move the bar and the
 * current value, while release seeks the player. While the button is held, and for 1500 ms after
 * the last applied press or drag step, player positions are ignored so they cannot pull the bar
 * back under the user.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicLong;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

/**
 * Instances come only from createInstance, since the constructor is private. The pane's own width
 * sets the pixel range the runner can travel.
 */
public class ColorSliderPane2024 extends AnchorPane {


    private static final String TAG = ColorSliderPane2024.class.getName();

    /**
     * Zero anchors on all four sides make both the scroll pane and the event catch pane fill this
     * pane exactly, so the catch pane covers the whole bar.
     */
    private static final double SCROLL_PANE_CONT_ANCHOR = 0.0;

    //
    // AnchorPane{root-pane-color-slider-pane2024}
    //      ScrollPane{scroll-pane-cont-color-slider-pane2024}
    //          AnchorPane{container-for-grey-blue-pane-ft-runner-color-slider-pane2024}
    //              AnchorPane{gray-anchor-pane-color-slider-pane2024}
    //                  AnchorPane{blue-anchor-pane-color-slider-pane2024}
    //      Pane{event-catch-pane-color-slider-pane2024}
    //

    private static final double CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR = 0.0;

    /**
     * The blue bar gets zero anchors on three sides. Its fourth side is left unanchored so its
     * width alone decides how far it reaches.
     */
    private static final double BLUE_ANCHOR_PANE_ANCHOR = 0.0;

    /**
     * Min, pref and max height of the bar are all set to this value, so the bar stays 4 px tall
     * whatever its anchors ask.
     */
    private static final double GRAY_ANCHOR_PANE_HEIGHT_PX = 4.0;
    /**
     * Vertical offsets of the gray bar inside its container. With zero left and right anchors, the
     * bar spans the full container width.
     */
    private static final double GRAY_PANE_TOP_ANCHOR = 16.0;
    private static final double GRAY_PANE_BOTTOM_ANCHOR = 10.0;


    //
    // @todo put into config
    //
    private static final long TIMEOUT_TO_CHANGE_POS_AFTER_USER_ACTION_MS = 1500;


    /**
     * Value range in milliseconds. Each player update replaces maxValueMs with the track duration,
     * and the pixel mapping divides by maxValueMs - minValueMs.
     */
    private long minValueMs = 0L;
    private long maxValueMs = 100L;
    /**
     * Last value accepted from the player or from a press or drag. It starts at 0, and the release
     * path never writes it.
     */
    private Model<Long> currValueMs = new Model<>(0L);

    /**
     * Wall-clock time of the last applied press or drag step, and 0 before any. setNewCurrValue
     * compares against it to hold back player updates, and it is atomic because the queued
     * runnables write it while player updates read it.
     */
    private final AtomicLong lastPositionChangedByUserTimeMs = new AtomicLong(0);


    private ScrollPane scrollPaneCont;
    private AnchorPane containerForGreyBluePaneFtRunner;
    private AnchorPane grayAnchorPane;
    private AnchorPane blueAnchorPane;

    /**
     * True from an allowed press until the next release. While true, updatePlayerPosition drops
     * player updates and drag events are acted on.
     */
    private boolean mousePressed = false;
    /**
     * Screen X of the press or of the last handled drag event, used as the reference for the next
     * drag or release delta. It is null when no gesture is in progress, and then drag and release
     * queue nothing.
     */
    private Double mouseEventScreenXWhenPressedTrue = null;

    /**
     * Picks the alternate style class for the blue bar. It is read once, while the bar is built.
     */
    private boolean useBlueLineForUnderTonguePane2024 = false;

    /**
     * Added after the scroll pane, so it lies above it and receives mouse events first.
     */
    private Pane eventCatchPane;

    /**
     * Создает экземпляр (создание пользовательского интерфейса)
     * Вызывается не из JavaFX потока
     */
    public static ColorSliderPane2024 createInstance(int minValueMs, int maxValueMs, boolean useBlueLineForUnderTonguePane2024) throws Throwable {
        ThreadType.checkNoVisualThread();

        ColorSliderPane2024 enterKeyPane = new ColorSliderPane2024(minValueMs, maxValueMs, useBlueLineForUnderTonguePane2024);

        //
        // стили исключительно из файла css
        //
        enterKeyPane.getStylesheets().clear();
        // Styles come only from the shared CSS registered here. Clearing the node's own
        // stylesheets first means none set on this instance survive.
        StyleController.getInstance().addNewStyleClass("/app/styles/colorSliderPane2024.css");
        enterKeyPane.getStyleClass().add("root-pane-color-slider-pane2024");      // base for extended styles

        return enterKeyPane;
    }


    private ColorSliderPane2024(int minValueMs, int maxValueMs, boolean useBlueLineForUnderTonguePane2024) throws Throwable {
        init(minValueMs, maxValueMs, useBlueLineForUnderTonguePane2024);
    }


    protected void init(int minValueMs, int maxValueMs, boolean useBlueLineForUnderTonguePane2024) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Range and flag are stored before any child is built, because
        // createGrayAnchorPaneFtChilds reads the flag to choose the blue bar's style.
        this.minValueMs = minValueMs;
        updateMaxValueMs(maxValueMs);

        this.useBlueLineForUnderTonguePane2024 = useBlueLineForUnderTonguePane2024;

        createSettingsForMe();


        // -------------------- SCROLL PANE CONT --------------------/


        scrollPaneCont = getJavaFxUtilsIV().overrideStyle(new ScrollPane(), "scroll-pane-cont-color-slider-pane2024");

        // Added first, so it sits beneath the event catch pane added below.
        getChildren().add(scrollPaneCont);
        getJavaFxUtilsIV().setAnchors(this, scrollPaneCont,
            SCROLL_PANE_CONT_ANCHOR,
            SCROLL_PANE_CONT_ANCHOR,
            SCROLL_PANE_CONT_ANCHOR,
            SCROLL_PANE_CONT_ANCHOR);


        // -------------------- CONTAINER FOR GRAY / BLUE PANE --------------------/

        containerForGreyBluePaneFtRunner = createContainerForGreyBluePaneFtRunnerFtChilds();

        // The container becomes the scroll pane's content, so both bars sit inside the scroll
        // viewport.
        scrollPaneCont.setContent(containerForGreyBluePaneFtRunner);


        // -------------------- EVENT PANE --------------------/


        eventCatchPane = createEventCatchPane();

        getChildren().add(eventCatchPane);
        getJavaFxUtilsIV().setAnchors(this, eventCatchPane,
            SCROLL_PANE_CONT_ANCHOR,
            SCROLL_PANE_CONT_ANCHOR,
            SCROLL_PANE_CONT_ANCHOR,
            SCROLL_PANE_CONT_ANCHOR);

    }

    /**
     * Update GUI
     */
    public void setNewCurrValue(long newCurrValue) {
        // Если за N мс  было действие со стороны пользователя, то еще передигать потечет не можем
        long diffMs = System.currentTimeMillis() - lastPositionChangedByUserTimeMs.get();
        // Example: the last user step was at 10 000 ms and an update arrives at 11 000 ms, so diff
        // is 1000 and the update is dropped. At 11 600 ms diff is 1600 and the update applies. A
        // dropped update leaves currValueMs untouched too.
        if (diffMs >= TIMEOUT_TO_CHANGE_POS_AFTER_USER_ACTION_MS) {
            long newCurrValueCorrected = correctCurrValue(newCurrValue);

            // Обновляем
            currValueMs.setObject(newCurrValueCorrected);

            // Value to pixels: on a 200 px wide pane with range 0..100 000 ms, 25 000 ms becomes
            // 50 px.
            double newX = convertPercentsToCoordX(newCurrValueCorrected);
            setVisualElementsByNewX(newX);
        }
    }

    /**
     * Only UI. Перемещает Runner (ширина синей полосы)
     */
    protected void setVisualElementsByNewX(double newX) {

        // Runs the resize on the JavaFX thread and waits for it. Callers on other threads
        // therefore continue only after the bar width has changed.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {

            //
            // Перемещаем runner по UI
            //

            //
            // анимации не нужны
            //
            blueAnchorPane.setMinWidth(newX);
            blueAnchorPane.setPrefWidth(newX);
            blueAnchorPane.setMaxWidth(newX);
        });
    }

    /**
     * Uses min width as the runner X, because setVisualElementsByNewX keeps it equal to the bar
     * width. Gives 0 before the bar exists.
     */
    protected double getBlueAnchorPaneWidthAsXCoord() {
        double result = 0.0;
        if (blueAnchorPane != null) {
            result = blueAnchorPane.getMinWidth();
        }
        return result;
    }

    /**
     * Shared by press and drag. It stamps the user-action time first so player updates arriving
     * meanwhile are held back, then stores the clamped value and resizes the bar to newX.
     */
    private void setNewCurrValueByCoordXWhenMousePressedOrDragged(double newX) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Если мы в это время возьмемся за указатель linea, то, когда мы его
        // отпустим, то движение мы сами и установим сами по трекингу - на основании оригинальной
        // длительности.
        lastPositionChangedByUserTimeMs.set(System.currentTimeMillis());

        // Преобразуем X в процент:
        long newCurrValue = convertCoordXToPercents(newX); // runner currValue in MS
        long currValueMsLoc = correctCurrValue(newCurrValue); // check in bounds
        currValueMs.setObject(currValueMsLoc);

        // анимации не нужны
        setVisualElementsByNewX(newX);

    }

    /**
     * On release the value only goes to the player as an asynchronous seek. currValueMs and the
     * bar are left to later player updates, which setNewCurrValue accepts once the timeout since
     * the last press or drag step has passed.
     */
    private void setNewCurrValueByCoordXWhenMouseReleased(double newX) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Преобразуем X в процент:
        long newCurrValue = convertCoordXToPercents(newX); // runner currValue in MS
        long currValueMsLoc = correctCurrValue(newCurrValue); // check in bounds

        Provider.getAppWrapper().getPlayer().seekAsync(currValueMsLoc, false);
    }

    /**
     * Clamps into minValueMs..maxValueMs: with range 0..100 000, -5 becomes 0 and 120 000 becomes
     * 100 000.
     */
    protected long correctCurrValue(long newCurrValue) {
        long result = newCurrValue;
        if (result < minValueMs) {
            result = minValueMs;
        }
        if (result > maxValueMs) {
            result = maxValueMs;
        }
        return result;
    }

    /**
     * Allowed
     * AND
     * CustomPlayer
     * AND
     * Player Ready
     */
    private boolean isRewindAllowed() {
        // Defaults to false, so a missing or not-ready player stops all three mouse handlers from
        // moving the runner or seeking.
        boolean rewind = false;

        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        boolean hasPlayerReady = player != null && player.isReady();
        if (hasPlayerReady) {
            rewind = player.canSkipOrSetPauseCurrentTrack();
        }

        return rewind;
    }

    /**
     * Преобразуем в коорданату X
     */
    protected int convertPercentsToCoordX(long targetCurrValueMs) {
        double maxCoordX = determineMaxCoordXForRunner();

        // Определяем сколько пикселей приходится на 1%.
        double oneStepPerPercent = maxCoordX / (maxValueMs - minValueMs);

        double coordX = oneStepPerPercent * (targetCurrValueMs - minValueMs);

        // The cast truncates toward zero, so 50.9 px becomes 50.
        int result = (int) coordX;

        return result;
    }

    /**
     * Это назад для события
     */
    protected long convertCoordXToPercents(double coordX) {
        // Inverse of convertPercentsToCoordX. With the same 0.002 px per ms, 50 px gives 0 + 50 /
        // 0.002 = 25 000 ms, and the cast truncates any fraction.
        double maxCoordX = determineMaxCoordXForRunner();

        double oneStepPerPercent = maxCoordX / (maxValueMs - minValueMs);

        double percents = minValueMs + coordX / oneStepPerPercent;    // for value
        long result = (long) percents;
        return result;
    }

    /**
     * Определяем значение для Runner (в пределах от 0 до максимальной координаты)
     */
    protected double determineNewXCoordForCircleRunnerFtLabel(double oldX, double diffX) {

        // Adds the mouse delta to the current runner X and clamps the result to 0..pane width. On
        // a 200 px pane, oldX 190 with diffX 30 gives 200, and oldX 10 with diffX -30 gives 0.
        double newX = oldX + diffX;
        if (newX < 0) {
            newX = 0.0;
        }

        double maxCoordX = determineMaxCoordXForRunner();
        if (newX >= maxCoordX) {
            newX = maxCoordX;
        }

        return newX;
    }

    protected double determineMaxCoordXForRunner() {
        double maxCoordX = 0.0;

        // The full local width of this pane is the runner's travel. myWidth is 0, so nothing is
        // subtracted.
        double maxWidthParent = getBoundsInLocal().getWidth();
        double myWidth = 0;

        maxCoordX = maxWidthParent - myWidth;

        return maxCoordX;
    }

    /**
     * Создаем контейнер с серой полосой
     */
    protected AnchorPane createContainerForGreyBluePaneFtRunnerFtChilds() throws Throwable {
        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(),
            "container-for-grey-blue-pane-ft-runner-color-slider-pane2024");

        // Also assigns blueAnchorPane as a side effect, which every positioning method relies on.
        grayAnchorPane = createGrayAnchorPaneFtChilds();
        anchorPane.getChildren().add(grayAnchorPane);

        getJavaFxUtilsIV().setAnchors(anchorPane, grayAnchorPane,
            GRAY_PANE_TOP_ANCHOR,
            CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR,
            GRAY_PANE_BOTTOM_ANCHOR,
            CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR);

        return anchorPane;
    }

    protected AnchorPane createGrayAnchorPaneFtChilds() throws Throwable {
        //
        // AnchorPane{gray-anchor-pane-color-slider-pane2024}
        //      AnchorPane{blue-anchor-pane-color-slider-pane2024}
        // [/AnchorPane{gray-anchor-pane-color-slider-pane2024}]
        //
        AnchorPane anchorPane = createGrayRoad("gray-anchor-pane-color-slider-pane2024");

        String style = "blue-anchor-pane-color-slider-pane2024";
        if (useBlueLineForUnderTonguePane2024) {
            style = "blue-anchor-pane-color-slider-pane2024-under-tongue-pane";
        }

        blueAnchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), style);

        anchorPane.getChildren().add(blueAnchorPane);

        // One anchor is passed as null, so the blue bar is not stretched across the gray bar and
        // its fixed width can mark the position.
        getJavaFxUtilsIV().setAnchors(anchorPane, blueAnchorPane,
            BLUE_ANCHOR_PANE_ANCHOR, null, BLUE_ANCHOR_PANE_ANCHOR, BLUE_ANCHOR_PANE_ANCHOR);

        return anchorPane;
    }

    /**
     * Полоса фиксированной высоты с заданным стилем
     */
    protected AnchorPane createGrayRoad(String styleClass) throws Throwable {

        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), styleClass);
        anchorPane.setMinHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);
        anchorPane.setPrefHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);
        anchorPane.setMaxHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);

        return anchorPane;
    }


    public long getCurrValueMs() {
        // Returns the last stored value, which is 0 until the first update or user step.
        long result = currValueMs.getObject();
        return result;
    }

    /**
     * Only replaces the upper bound and does not re-clamp currValueMs. The next setNewCurrValue
     * clamps against the new range.
     */
    protected void updateMaxValueMs(long maxValueMs) {
        this.maxValueMs = maxValueMs;
    }

    // --------------------/ MAIN /--------------------

    /**
     * Update GUI by calculated player's values
     */
    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        // While the button is held, neither the duration nor the position changes, so the range a
        // drag is mapped against stays fixed.
        if (!mousePressed) {
            updateMaxValueMs(duration);
            setNewCurrValue(position);
        }
    }

    /**
     * Update gui by player's info
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (playerInfo != null) {
            updatePlayerPosition(playerInfo.position, playerInfo.duration);
        }
    }


    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    // --------------------/ EVENTS /--------------------


    protected Pane createEventCatchPane() throws Throwable {

        Pane result = getJavaFxUtilsIV().overrideStyle(new Pane(), "event-catch-pane-color-slider-pane2024");

        // JavaFX calls this on its application thread. It only records the press position and
        // queues a runnable, and that runnable does the move off this thread, jumping the runner
        // to the pointer.
        result.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // позицию меняем, только если плеер готов и разрешает перемотку
                if (ColorSliderPane2024.this.isRewindAllowed()) {
                    ColorSliderPane2024.this.mousePressed = true;

                    ColorSliderPane2024.this.mouseEventScreenXWhenPressedTrue = mouseEvent.getScreenX();

                    ColorSliderPane2024.this.addOneMoveEventWhenPressedAsSafe(ColorSliderPane2024.this.mouseEventScreenXWhenPressedTrue);
                }

                // Consumed whether or not the press was acted on, so it does not propagate further
                // up the scene graph.
                mouseEvent.consume();
            }
        });

        result.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                try {
                    // позицию меняем, только если плеер готов и разрешает перемотку
                    if (ColorSliderPane2024.this.isRewindAllowed()) {
                        ColorSliderPane2024.this.addOneMoveEventWhenReleasedAsSafe(mouseEvent);
                    }
                } catch (Throwable ex) {
                    ColorSliderPane2024.this.getAppLogger().logError(TAG, "", ex);
                } finally {
                    // Reset in finally so that a failed seek still ends the gesture and lets
                    // player updates through again.
                    ColorSliderPane2024.this.mousePressed = false;
                    ColorSliderPane2024.this.mouseEventScreenXWhenPressedTrue = null;

                    mouseEvent.consume();
                }
            }
        });

        result.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // позицию меняем, только если плеер готов и разрешает перемотку
                if (ColorSliderPane2024.this.isRewindAllowed()) {
                    if (ColorSliderPane2024.this.mousePressed) {
                        // The runnable captures the previous screen X before the next line
                        // overwrites it. Each drag step therefore moves the runner by the distance
                        // since the last step, not since the press.
                        ColorSliderPane2024.this.addOneMoveEventWhenDraggedAsSafe(mouseEvent);
                        ColorSliderPane2024.this.mouseEventScreenXWhenPressedTrue = mouseEvent.getScreenX();
                    }
                }

                mouseEvent.consume();
            }
        });

        return result;
    }

    protected void addOneMoveEventWhenReleasedAsSafe(MouseEvent mouseEvent) {
        try {
            if (mouseEvent != null && mouseEventScreenXWhenPressedTrue != null) {
                // The event is copied so the runnable, which runs later off the JavaFX thread,
                // keeps its own screen X.
                MouseEvent mouseEventCopy = mouseEvent.copyFor(mouseEvent.getSource(), mouseEvent.getTarget());

                // Unboxed into a local, so the release handler nulling the field in finally cannot
                // affect the queued runnable.
                double mouseEventScreenXWhenPressedTrueCopy = this.mouseEventScreenXWhenPressedTrue;

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();
                    // Delta since the last handled drag, or since the press if there was none.
                    // Example: last X 400 and release at 430 add 30 px to the bar width, as read
                    // when the runnable runs.
                    double diffX = mouseEventCopy.getScreenX() - mouseEventScreenXWhenPressedTrueCopy;

                    double oldX = ColorSliderPane2024.this.getBlueAnchorPaneWidthAsXCoord();
                    double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);

                    setNewCurrValueByCoordXWhenMouseReleased(newX);
                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.colorSliderPane_mouseReleased, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected void addOneMoveEventWhenDraggedAsSafe(MouseEvent mouseEvent) {
        try {
            if (mouseEvent != null && mouseEventScreenXWhenPressedTrue != null) {
                MouseEvent mouseEventCopy = mouseEvent.copyFor(mouseEvent.getSource(), mouseEvent.getTarget());

                double mouseEventScreenXWhenPressedTrueCopy = this.mouseEventScreenXWhenPressedTrue;

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();
                    double diffX = mouseEventCopy.getScreenX() - mouseEventScreenXWhenPressedTrueCopy;

                    // The bar width is read when the runnable runs, so it reflects every earlier
                    // step that has already resized the bar.
                    double oldX = ColorSliderPane2024.this.getBlueAnchorPaneWidthAsXCoord();
                    double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);

                    setNewCurrValueByCoordXWhenMousePressedOrDragged(newX);
                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.colorSliderPane_mouseDragged, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Добавляем обработчик
     */
    protected void addOneMoveEventWhenPressedAsSafe(Double mouseEventScreenXWhenPressedTrueLoc) {
        try {
            if (mouseEventScreenXWhenPressedTrueLoc != null) {
                // Unboxed into a local so the runnable keeps the press position even after drag or
                // release change the field.
                double mouseEventScreenXWhenPressedTrueCopy = mouseEventScreenXWhenPressedTrueLoc;

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();

                    double oldX = ColorSliderPane2024.this.getBlueAnchorPaneWidthAsXCoord();

                    // правый край синей полосы в экранных координатах
                    Point2D screenCoordiantes = blueAnchorPane.localToScreen(oldX, 0.0);

                    // Example: the bar is 50 px wide with its right edge at screen X 350, and the
                    // press is at screen X 420. Then diff is 70 and the new runner X is 120, so
                    // the runner jumps under the pointer.
                    double oldXInScreenCoords = screenCoordiantes.getX();
                    double diffX = mouseEventScreenXWhenPressedTrueCopy - oldXInScreenCoords;

                    double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);

                    setNewCurrValueByCoordXWhenMousePressedOrDragged(newX);
                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.colorSliderPane_mousePressed, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    // --------------------/ VISUAL AND EVENT UTILS /--------------------
    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        // Looked up through Provider on every call instead of being cached in a field.
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    // --------------------/ UTILS /--------------------
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Логгер
     */
    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

}
