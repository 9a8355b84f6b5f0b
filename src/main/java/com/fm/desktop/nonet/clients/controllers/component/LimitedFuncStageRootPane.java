/*
 * Root pane of the small transparent widget stage. It stacks the playing info pane at the back, a
 * preloader over the card area and popups on top, and lets the user drag the card's right and
 * bottom edges to resize the undecorated window. Children are added and removed on the FX thread,
 * repaints run one at a time on a private daemon executor, and the resize state lives in fields
 * that only the mouse filters touch. init builds the info pane and shows the preloader;
 * showLimitedPlayingInfoPane and removePreloader later swap the content, and stopInnerThreadAsSafe
 * ends the executor when the stage goes.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.controllers.component.CommonPreloaderPane;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

/**
 * Root of the limited-function ("widget") stage, the twin of the main stage's root pane. The stage
 * and its scene are transparent, so this pane paints nothing itself. It holds the playing info
 * pane, a preloader shown over the card until the stage has its data, and the popups that the
 * widget opens above them. Popups are placed by their own layout values, so it is an AnchorPane.
 */
public class LimitedFuncStageRootPane extends AnchorPane {
    /**
     * Log tag for caught failures.
     */
    private static final String TAG = LimitedFuncStageRootPane.class.getName();

    /**
     * Width x height. The playing info pane keeps 200 px on top for popups and 20 px on the other
     * sides; the 380 px left for the card hold the player buttons, slider and time (about 353 px)
     * and the card's side padding. The card itself is about 150 px high.
     */
    public static final PointFM MIN_SIZE = new PointFM(420.0, 370.0);
    /**
     * Ten pixels taller than MIN_SIZE with the same width, so the window starts at its minimum
     * width.
     */
    public static final PointFM PREF_SIZE = new PointFM(420.0, 380.0);

    /**
     * Zero on all sides, so the info pane fills the whole root.
     */
    private static final double CHILDREN_ANCHOR = 0.0;

    /**
     * Width of the zone along the card's right and bottom edges where a drag resizes the window.
     */
    private static final double RESIZE_EDGE_PX = 8.0;

    /**
     * Volatile because it is read on the inner thread, the FX thread and callers' threads; it is
     * set once, in init.
     */
    private volatile LimitedPlayingInfoPane limitedPlayingInfoPane;

    /**
     * Same threading as the info pane; the one preloader instance is moved to the top or removed,
     * never rebuilt.
     */
    private volatile CommonPreloaderPane commonPreloaderPane;

    /**
     * The inner thread: repaints asked for by addEventToRepaintAsSafe run here, off the FX thread
     * and one after another. stopInnerThreadAsSafe ends it when the stage is disposed.
     */
    private final ExecutorService innerThread = Executors.newSingleThreadExecutor(runnable -> {
        // A named thread shows up clearly in thread dumps; as a daemon it does not keep the JVM
        // alive for a stage that was never stopped.
        Thread thread = new Thread(runnable, "LimitedFuncStageRootPane-repaint");
        thread.setDaemon(true);
        return thread;
    });

    //******** resizing (FX thread only) ********
    private boolean resizingAbility = false;
    /**
     * Set by a press inside the right edge zone and cleared by the next press or release; drags
     * change the width only while it is set.
     */
    private boolean resizeRight = false;
    private boolean resizeBottom = false;
    /**
     * Screen position and window size at the press; each drag measures from these, not from the
     * previous drag event.
     */
    private double resizeStartScreenX = 0;
    private double resizeStartScreenY = 0;
    private double resizeStartWidth = 0;
    private double resizeStartHeight = 0;


    //***************************************************************************************
    //******** Constuctor ********************************************************************
    //***************************************************************************************

    /**
     * Must be called off the visual thread. The playing info pane is built here but attached only
     * by showLimitedPlayingInfoPane; until then the preloader is shown.
     */
    public static LimitedFuncStageRootPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        LimitedFuncStageRootPane limitedFuncStageRootPane = new LimitedFuncStageRootPane();
        // Cleared so the styling comes from the shared sheet registered next and the
        // root-pane-lfsrp class.
        limitedFuncStageRootPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/limitedFuncStageRootPane.css");
        limitedFuncStageRootPane.getStyleClass().add("root-pane-lfsrp");

        return limitedFuncStageRootPane;
    }

    private LimitedFuncStageRootPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // Built with a reference to this root pane but not attached yet, so the preloader is the
        // only child at first.
        limitedPlayingInfoPane = LimitedPlayingInfoPane.createInstance(this);

        commonPreloaderPane = CommonPreloaderPane.createInstance();
        // showPreloader hands the child change to the FX thread itself, so init can call it from
        // this thread.
        showPreloader();
    }


    //***************************************************************************************
    //******** Content ***********************************************************************
    //***************************************************************************************

    /**
     * Puts the playing info pane below everything else (preloader, popups) and queues a repaint.
     * Calling it again does nothing more.
     */
    public void showLimitedPlayingInfoPane() {
        // Read once into a local, so the lambda uses the instance the null check saw.
        final LimitedPlayingInfoPane pane = limitedPlayingInfoPane;
        if (pane == null) {
            return;
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // JavaFX rejects a node added twice to the same parent with IllegalArgumentException,
            // hence the contains check.
            if (!getChildren().contains(pane)) {
                // Index 0 is the back of the z-order, so a preloader or popup already shown stays
                // above it.
                getChildren().add(0, pane);
                getJavaFxUtilsIV().setAnchors(this, pane, CHILDREN_ANCHOR, CHILDREN_ANCHOR, CHILDREN_ANCHOR, CHILDREN_ANCHOR);
            }
        });

        // The repaint goes to the inner thread, so this method may be called from any thread,
        // including the FX thread.
        addEventToRepaintAsSafe();
    }

    /**
     * The preloader covers the card area only (the same insets as the playing info pane's card),
     * on top of the other children.
     */
    public void showPreloader() {
        final CommonPreloaderPane preloader = commonPreloaderPane;
        if (preloader == null) {
            return;
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Removing and then adding moves the preloader to the end of the list, the top of the
            // z-order, without a duplicate-child error; on the first call the remove does nothing.
            getChildren().remove(preloader);
            getChildren().add(preloader);
            // Example: with a top anchor of 200 and 20 on the other sides, as MIN_SIZE's comment
            // describes, the preloader covers only the card and leaves the popup area above it
            // free.
            getJavaFxUtilsIV().setAnchors(this, preloader,
                    LimitedPlayingInfoPane.VBOX_CONT_TOP_ANCHOR, LimitedPlayingInfoPane.VBOX_CONT_RIGHT_ANCHORS,
                    LimitedPlayingInfoPane.VBOX_CONT_BOTTOM_ANCHORS, LimitedPlayingInfoPane.VBOX_CONT_LEFT_ANCHORS);
        });
    }

    public void removePreloader() {
        final CommonPreloaderPane preloader = commonPreloaderPane;
        if (preloader == null) {
            return;
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Removing a preloader that is not shown does nothing.
            getChildren().remove(preloader);
        });
    }

    /**
     * Shows the preloader and holds the calling thread 500 ms, so it is seen before the stage
     * closes. Nothing happens while the pane is not in a window.
     */
    public void showPreloaderForLimitedFuncStageIfPossible() throws Throwable {
        ThreadType.checkNoVisualThread();

        Window window = getJavaFxUtilsIV().getWindowByComponent(this);
        if (window != null) {
            showPreloader();
            // The pause runs on the caller's thread; on the FX thread it would freeze the
            // preloader it has just shown, which is why the check above forbids that thread.
            getThreadUtils().safeSleep(500);
        }
    }


    //***************************************************************************************
    //******** Popups ************************************************************************
    //***************************************************************************************

    public void showDialogPanel(Node dialogPane) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // The same remove-then-add as the preloader, so an open popup is brought to the top
            // rather than added twice.
            getChildren().remove(dialogPane);
            getChildren().add(dialogPane);
        });
    }

    public void removeAnyChild(Node nodeToDel) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            getChildren().remove(nodeToDel);
        });
    }

    /**
     * Removes every child whose class is exactly the one given (e.g. all popup overlays).
     */
    public void removeAnyChildByClass(Class clazz) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Classes are compared with ==, so children of a subclass of the given class stay.
            getChildren().removeIf(child -> child.getClass() == clazz);
        });
    }

    public boolean isContainsChild(Node node) {
        return getChildren().contains(node);
    }


    //***************************************************************************************
    //******** Repaint and player updates ****************************************************
    //***************************************************************************************

    /**
     * Safe from any thread, the FX thread included: the repaint itself runs later on the inner
     * thread. Failures are logged, not thrown.
     */
    public void addEventToRepaintAsSafe() {
        try {
            // Each request queues its own repaint; requests made in quick succession run one after
            // another and are not merged.
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
                    getAppLogger(),
                    () -> repaintMe()
            );
            // After stopInnerThreadAsSafe a request is dropped quietly instead of submitted.
            if (!innerThread.isShutdown()) {
                innerThread.execute(runnableAsSafe);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    public void repaintMe() throws Throwable {
        // Throws on the FX thread; the queued path through addEventToRepaintAsSafe always runs
        // here, off that thread.
        ThreadType.checkNoVisualThread();

        final LimitedPlayingInfoPane pane = limitedPlayingInfoPane;
        if (pane != null) {
            pane.repaintMe();
        }
    }

    /**
     * Forwarded straight to the info pane on the caller's thread, not through the inner thread.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        final LimitedPlayingInfoPane pane = limitedPlayingInfoPane;
        if (pane != null) {
            pane.updatePlayerInfo(playerInfo);
        }
    }

    /**
     * Same direct forwarding as updatePlayerInfo.
     */
    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();

        final LimitedPlayingInfoPane pane = limitedPlayingInfoPane;
        if (pane != null) {
            pane.updatePlayerPosition(position, duration);
        }
    }

    /**
     * Ends the inner thread; repaints already queued are dropped and later ones are ignored.
     */
    public void stopInnerThreadAsSafe() {
        try {
            // shutdownNow interrupts a running repaint and returns the queued ones, which are
            // discarded here.
            innerThread.shutdownNow();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }


    //***************************************************************************************
    //******** Resizing **********************************************************************
    //***************************************************************************************

    /**
     * The undecorated stage has no frame to resize it by; while this is on, dragging the right or
     * bottom edge of the card (or its corner) resizes the window.
     */
    public void addResizingAbility() {
        // Only sets the flag; the filters were installed once, in createSettingsForMe, and check
        // it on every event.
        resizingAbility = true;
    }

    public void removeResizingAbility() {
        // Also clears any drag in progress and the resize cursor, so turning resizing off mid-drag
        // stops the resize at once.
        resizingAbility = false;
        resizeRight = false;
        resizeBottom = false;
        setCursor(Cursor.DEFAULT);
    }

    /**
     * Filters see the events of every child, so the card's edges work although this pane itself
     * has no background to catch them.
     */
    protected void addResizeHandlers() {
        // Moving the mouse only changes the cursor, showing where a press would start a resize.
        addEventFilter(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (!resizingAbility) {
                    return;
                }
                // In a filter on this pane the event coordinates are in this pane's local space,
                // which matches the getWidth and getHeight used by the edge tests.
                boolean right = isOnRightEdge(mouseEvent.getX());
                boolean bottom = isOnBottomEdge(mouseEvent.getY());
                setCursor(getResizeCursor(right, bottom));
            }
        });

        addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Reset first, so a press outside the edges, or while resizing is off, leaves no
                // stale drag behind.
                resizeRight = false;
                resizeBottom = false;
                Window window = getJavaFxUtilsIV().getWindowByComponent(LimitedFuncStageRootPane.this);
                if (!resizingAbility || window == null) {
                    return;
                }
                resizeRight = isOnRightEdge(mouseEvent.getX());
                resizeBottom = isOnBottomEdge(mouseEvent.getY());
                if (resizeRight || resizeBottom) {
                    resizeStartScreenX = mouseEvent.getScreenX();
                    resizeStartScreenY = mouseEvent.getScreenY();
                    resizeStartWidth = window.getWidth();
                    resizeStartHeight = window.getHeight();
                    // The header would move the window on the same drag.
                    mouseEvent.consume();
                }
            }
        });

        addEventFilter(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (!resizingAbility || !(resizeRight || resizeBottom)) {
                    return;
                }
                Window window = getJavaFxUtilsIV().getWindowByComponent(LimitedFuncStageRootPane.this);
                if (window == null) {
                    return;
                }
                if (resizeRight) {
                    // Example: at a press with the window 420 wide and the pointer at screen x
                    // 1000, dragging to 1100 gives 520, and dragging to 950 gives 370, which is
                    // clamped to MIN_SIZE's 420.
                    double newWidth = resizeStartWidth + mouseEvent.getScreenX() - resizeStartScreenX;
                    window.setWidth(Math.max(MIN_SIZE.getX(), newWidth));
                }
                if (resizeBottom) {
                    double newHeight = resizeStartHeight + mouseEvent.getScreenY() - resizeStartScreenY;
                    window.setHeight(Math.max(MIN_SIZE.getY(), newHeight));
                }
                // Consumed, so the children never see a drag that resizes the window.
                mouseEvent.consume();
            }
        });

        addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Only a release that ends a resize is consumed; every other release reaches the
                // children as usual.
                if (resizeRight || resizeBottom) {
                    resizeRight = false;
                    resizeBottom = false;
                    mouseEvent.consume();
                }
            }
        });
    }

    protected boolean isOnRightEdge(double x) {
        // Example: with a right anchor of 20 and the pane 420 wide, cardRight is 400 and x from
        // 392 to 400 counts as the edge; the 20 px outside the card does not.
        double cardRight = getWidth() - LimitedPlayingInfoPane.VBOX_CONT_RIGHT_ANCHORS;
        return x <= cardRight && x >= cardRight - RESIZE_EDGE_PX;
    }

    protected boolean isOnBottomEdge(double y) {
        // The same rule for the height, measured from the card's bottom inset.
        double cardBottom = getHeight() - LimitedPlayingInfoPane.VBOX_CONT_BOTTOM_ANCHORS;
        return y <= cardBottom && y >= cardBottom - RESIZE_EDGE_PX;
    }

    protected static Cursor getResizeCursor(boolean right, boolean bottom) {
        Cursor cursor = Cursor.DEFAULT;
        // The corner is checked first, so a point inside both zones gets the diagonal cursor.
        if (right && bottom) {
            cursor = Cursor.SE_RESIZE;
        } else if (right) {
            cursor = Cursor.E_RESIZE;
        } else if (bottom) {
            cursor = Cursor.S_RESIZE;
        }
        return cursor;
    }


    //***************************************************************************************
    //******** Settings section ***************************************************************
    //***************************************************************************************

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        // Added once, at construction; addResizingAbility and removeResizingAbility only toggle
        // the flag these filters read.
        addResizeHandlers();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        // Used for the pause in showPreloaderForLimitedFuncStageIfPossible.
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
