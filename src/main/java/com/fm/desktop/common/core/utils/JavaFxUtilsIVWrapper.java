/*
 * A single shared instance, used as VisualUtils, wraps recurring JavaFX chores. Its core is the
 * pair of hand-offs to the JavaFX thread: one waits on a latch and the other returns at once, and
 * both route failures to the application logger through runAsSafe. Most node helpers build on the
 * waiting hand-off, so a caller on any thread finds the change done when the call returns, while a
 * caller already on the JavaFX thread runs it inline. The sizing helpers measure regions under the
 * stylesheets that StyleController has registered, and the window helpers resolve a node's window,
 * a stage's screen and the system opener for a URL.
 */
package com.fm.desktop.common.core.utils;

import com.fm.desktop.common.core.StyleController;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.ThrowingRunnable;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.VisualUtils;
import com.fm.libcore4all.utils.OSValidator;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * JavaFX helpers of the desktop client: thread hand-offs to the JavaFX thread, styling, sizing and
 * a few node and window utilities. Only the hand-offs may be called from any thread; the rest
 * follow the JavaFX rules (nodes in a shown scene are changed on the JavaFX thread only).
 */
public class JavaFxUtilsIVWrapper implements VisualUtils {
    private static final String TAG = JavaFxUtilsIVWrapper.class.getName();

    /**
     * How often waitUntilStageWillShowing looks at the stage.
     */
    private static final long WAIT_FOR_STAGE_POLL_INTERVAL_MS = 50;

    private static final JavaFxUtilsIVWrapper instance = new JavaFxUtilsIVWrapper();

    public static JavaFxUtilsIVWrapper getInstance() {
        return instance;
    }

    private JavaFxUtilsIVWrapper() {
    }

    //region Threads

    /**
     * Runs the task on the JavaFX thread and waits until it has finished. On the JavaFX thread
     * itself the task runs at once, so calls may be nested. Whatever the task throws is logged, not
     * passed on.
     */
    @Override
    public void publishInMainThreadAsSafeWithWaiting(ThrowingRunnable task) {
        // A null task is ignored without logging.
        if (task == null) {
            return;
        }
        // Running inline here is required: waiting on the latch from the JavaFX thread would block
        // the very thread that has to run the task.
        if (Platform.isFxApplicationThread()) {
            runAsSafe(task);
            return;
        }
        final CountDownLatch doneLatch = new CountDownLatch(1);
        try {
            Platform.runLater(() -> {
                try {
                    runAsSafe(task);
                } finally {
                    // In finally, so the waiting thread is released however the task ends.
                    doneLatch.countDown();
                }
            });
            // Waits with no timeout; the caller stays blocked until the JavaFX thread gets to the
            // task.
            doneLatch.await();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag for the caller; the task may still run later, after this
            // call has returned.
            Thread.currentThread().interrupt();
            getAppLogger().logError(TAG, "interrupted while waiting for the JavaFX thread", ex);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Hands the task to the JavaFX thread and returns at once; the task runs later, also when this
     * is called on the JavaFX thread. Whatever the task throws is logged.
     */
    public void publishInMainThreadAsSafe(ThrowingRunnable task) {
        // A null task is ignored without logging.
        if (task == null) {
            return;
        }
        try {
            Platform.runLater(() -> runAsSafe(task));
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * The one place where a task's failure becomes a log entry instead of being passed on.
     */
    protected void runAsSafe(ThrowingRunnable task) {
        try {
            task.run();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Off the JavaFX thread: waits until the stage is showing, or until maxWaitMs have passed (then
     * the timeout is logged and the call returns).
     */
    public void waitUntilStageWillShowing(Stage stage, int maxWaitMs) throws Throwable {
        // The sleep loop must stay off the JavaFX thread, since that thread is the one that makes
        // the stage show.
        ThreadType.checkNoVisualThread();

        // Example: maxWaitMs 200 gives about four sleeps of 50 ms, and the last one may end a
        // little past the deadline; 0 or less returns at the first check unless the stage already
        // shows. A stage that shows returns without logging.
        long deadline = System.currentTimeMillis() + maxWaitMs;
        while (!stage.isShowing()) {
            if (System.currentTimeMillis() >= deadline) {
                getAppLogger().logError(TAG, "the stage is not showing after " + maxWaitMs + " ms", null);
                return;
            }
            Thread.sleep(WAIT_FOR_STAGE_POLL_INTERVAL_MS);
        }
    }

    //endregion Threads

    //region Style and size

    /**
     * Replaces all style classes of the node by the given one and returns the same node. A node in a
     * scene is restyled on the JavaFX thread (this waits for it), since a style change reapplies CSS
     * and lays the node out at once; a node not in a scene yet is restyled on the calling thread.
     */
    public <T extends Node> T overrideStyle(T node, String styleClass) {
        if (!Platform.isFxApplicationThread() && node.getScene() != null) {
            publishInMainThreadAsSafeWithWaiting(() -> setStyleClass(node, styleClass));
        } else {
            setStyleClass(node, styleClass);
        }
        // Returning the node lets a call wrap a constructor, as createEmptyPane does.
        return node;
    }

    private static void setStyleClass(Node node, String styleClass) {
        // Null or empty leaves the node with no style class; otherwise exactly one remains, e.g.
        // classes a and b restyled with c become just c.
        if (styleClass == null || styleClass.isEmpty()) {
            node.getStyleClass().clear();
        } else {
            node.getStyleClass().setAll(styleClass);
        }
    }

    /**
     * Sets the AnchorPane anchors of the child in the order top, right, bottom, left. A null value
     * leaves that side unanchored. The parent is the pane that holds the child.
     */
    public void setAnchors(AnchorPane parent, Node child, Double top, Double right, Double bottom, Double left) {
        // The anchors are stored on the child itself, so they take effect in whichever AnchorPane
        // holds it.
        AnchorPane.setTopAnchor(child, top);
        AnchorPane.setRightAnchor(child, right);
        AnchorPane.setBottomAnchor(child, bottom);
        AnchorPane.setLeftAnchor(child, left);
    }

    /**
     * Fixes the size: min, pref and max are all set to size (x is the width, y the height).
     */
    public void applySizeForMinPrefMax(Region region, PointFM size) {
        applySizeForMinPrefMax(region, size.getX(), size.getY());
    }

    /**
     * Fixes the size: min, pref and max are all set to width x height.
     */
    public void applySizeForMinPrefMax(Region region, double width, double height) {
        // With min, pref and max equal, a parent layout can neither grow nor shrink the region.
        region.setMinSize(width, height);
        region.setPrefSize(width, height);
        region.setMaxSize(width, height);
    }

    /**
     * An empty pane of a fixed size with the given style class, used as a spacer or an icon.
     */
    public Pane createEmptyPane(PointFM size, String styleClass) {
        return createEmptyPane(size.getX(), size.getY(), styleClass);
    }

    /**
     * An empty pane of a fixed size with the given style class, used as a spacer or an icon.
     */
    public Pane createEmptyPane(double width, double height, String styleClass) {
        // The new pane has no scene, so overrideStyle styles it on the calling thread.
        Pane pane = overrideStyle(new Pane(), styleClass);
        applySizeForMinPrefMax(pane, width, height);
        return pane;
    }

    /**
     * Lets JavaFX render the node from a cached bitmap, preferring speed.
     */
    public void applyFastSpeed(Node node) {
        // Caching keeps a rendered bitmap of the node, and the hint SPEED lets JavaFX reuse that
        // bitmap during transforms at some cost in quality.
        node.setCache(true);
        node.setCacheHint(CacheHint.SPEED);
    }

    /**
     * Off the JavaFX thread: the preferred size (x width, y height) of a region, with the
     * registered stylesheets applied, also when it is not shown yet. A region without a parent is
     * put into a scratch scene for the measure and taken out of it again.
     */
    public PointFM getRealSizesWORealRepaint(Region region) throws Throwable {
        // The two models carry the size or the error out of the lambda, which cannot assign the
        // method's locals.
        final Model<PointFM> sizeModel = new Model<>(null);
        final Model<Throwable> errorModel = new Model<>(null);
        publishInMainThreadAsSafeWithWaiting(() -> {
            try {
                Scene scratchScene = null;
                Group scratchRoot = null;
                // Only a region with neither a parent nor a scene gets a scratch scene, made
                // through StyleController so that the registered sheets take part in the measure.
                if (region.getParent() == null && region.getScene() == null) {
                    scratchRoot = new Group(region);
                    scratchScene = StyleController.getInstance().createNewScene(scratchRoot);
                }
                try {
                    region.applyCss();
                    // The width is asked with -1, meaning no height constraint, and clamped to its
                    // min and max; the height is then asked for that width, so content that wraps
                    // is measured at the width found.
                    double width = boundedSize(region.minWidth(-1), region.prefWidth(-1), region.maxWidth(-1));
                    double height = boundedSize(region.minHeight(width), region.prefHeight(width), region.maxHeight(width));
                    sizeModel.setObject(new PointFM(width, height));
                } finally {
                    // Leaves the region as it was found, without a parent, and stops
                    // StyleController from pushing later sheets to the scratch scene.
                    if (scratchRoot != null) {
                        scratchRoot.getChildren().remove(region);
                        StyleController.getInstance().deleteSceneFromList(scratchScene);
                    }
                }
            } catch (Throwable ex) {
                // Kept so it is rethrown on the caller's thread, instead of only being logged by
                // runAsSafe.
                errorModel.setObject(ex);
            }
        });
        if (errorModel.getObject() != null) {
            throw errorModel.getObject();
        }
        // No size and no error means the task did not run before the wait ended, as when the
        // waiting thread was interrupted.
        if (sizeModel.getObject() == null) {
            throw new IllegalStateException("the size of the region was not measured");
        }
        return sizeModel.getObject();
    }

    protected static double boundedSize(double min, double pref, double max) {
        // pref is clamped to min and max, and min wins when max is below it. Example: min 10, pref
        // 5, max 100 gives 10; min 50, pref 80, max 20 gives 50.
        return Math.min(Math.max(pref, min), Math.max(min, max));
    }

    /**
     * The current laid-out height of the region.
     */
    public double getActualHeight(Region region) {
        // Both getters read the size from the last layout, so a region that has not been laid out
        // yet reports 0.
        return region.getHeight();
    }

    /**
     * The current laid-out width of the region.
     */
    public double getActualWidth(Region region) {
        return region.getWidth();
    }

    /**
     * Makes a pane that is already in a scene apply its CSS and lay out again now. Runs on the
     * JavaFX thread and waits for it.
     */
    public void forceRepaintWhenNodeInScene(Pane pane) throws Throwable {
        publishInMainThreadAsSafeWithWaiting(() -> {
            // A pane outside any scene is left alone.
            if (pane.getScene() != null) {
                pane.applyCss();
                // applyCss comes first so the layout uses the current styles; requestLayout marks
                // the pane as needing layout, so layout() lays it out even when nothing else
                // changed.
                pane.requestLayout();
                pane.layout();
            }
        });
    }

    //endregion Style and size

    //region Nodes

    /**
     * Sets the visibility on the JavaFX thread and waits for it. Failures are logged.
     */
    public void setVisibilityForNodeAsSafe(Node node, boolean visible) {
        publishInMainThreadAsSafeWithWaiting(() -> {
            // A null node is ignored inside the task, after the hand-off.
            if (node != null) {
                node.setVisible(visible);
            }
        });
    }

    /**
     * Used when a pane is disposed: unbinds the label and clears its text, graphic and tooltip, on
     * the JavaFX thread.
     */
    public void releaseResourcesForLabel(Label label) {
        if (label == null) {
            return;
        }
        publishInMainThreadAsSafeWithWaiting(() -> {
            // Unbinding comes first because JavaFX refuses to set a bound property; text, graphic
            // and tooltip are then dropped so the label no longer holds them.
            label.textProperty().unbind();
            label.graphicProperty().unbind();
            label.setText(null);
            label.setGraphic(null);
            label.setTooltip(null);
        });
    }

    /**
     * Removes the node from the children of its parent, if it has one. Runs on the JavaFX thread.
     */
    public void removeMeFromParent(Node node) {
        if (node == null) {
            return;
        }
        publishInMainThreadAsSafeWithWaiting(() -> {
            Parent parent = node.getParent();
            // getChildren is protected on Parent, so only Pane and Group parents are handled; a
            // node under any other kind of parent stays where it is.
            if (parent instanceof Pane) {
                ((Pane) parent).getChildren().remove(node);
            } else if (parent instanceof Group) {
                ((Group) parent).getChildren().remove(node);
            }
        });
    }

    /**
     * The index of the child among the children of the parent, or -1 when it is not one of them.
     */
    public int getChildIndexInParent(Pane parent, Node child) {
        // Runs on the calling thread, unlike the node helpers around it.
        return parent.getChildren().indexOf(child);
    }

    /**
     * false once the pane has been disposed (the model holds true), so a disposed pane is not built
     * again.
     */
    public boolean isEnableToReCreateVisualPanes(Model<Boolean> disposedModel, Node pane) {
        if (pane == null) {
            return false;
        }
        // A missing model or an unset value counts as not disposed, so only an explicit true
        // blocks rebuilding.
        Boolean disposed = (disposedModel == null) ? null : disposedModel.getObject();
        return !Boolean.TRUE.equals(disposed);
    }

    //endregion Nodes

    //region Windows

    /**
     * The window that shows the node, or null when the node is not in a scene with a window.
     */
    public Window getWindowByComponent(Node node) {
        if (node == null) {
            return null;
        }
        Scene scene = node.getScene();
        return (scene == null) ? null : scene.getWindow();
    }

    /**
     * The screen that holds the stage (the first one it overlaps), or the primary screen when the
     * stage is not on any screen yet.
     */
    public Screen getWindowScreen(Stage stage) {
        // An unplaced stage reports NaN coordinates, which skips the search and falls back to the
        // primary screen.
        double x = stage.getX();
        double y = stage.getY();
        double width = stage.getWidth();
        double height = stage.getHeight();
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            // A missing or sub-pixel size is raised to 1 so the search rectangle is never empty;
            // e.g. width 0 becomes 1.
            double w = (Double.isNaN(width) || width < 1) ? 1 : width;
            double h = (Double.isNaN(height) || height < 1) ? 1 : height;
            List<Screen> screens = Screen.getScreensForRectangle(x, y, w, h);
            if (!screens.isEmpty()) {
                return screens.get(0);
            }
        }
        return Screen.getPrimary();
    }

    /**
     * Hands the URL to the system's opener (the browser): `xdg-open` (found on PATH) on Linux and
     * other Unix systems, `open` on macOS, `rundll32 url.dll,FileProtocolHandler` on Windows. Does
     * not wait for the opener.
     */
    public void openHyperlink(String url) throws Throwable {
        if (url == null || url.isEmpty()) {
            // Unlike most helpers here, a bad call throws instead of being logged.
            throw new IllegalArgumentException("no url to open");
        }
        OSValidator osValidator = OSValidator.getInstance();
        ProcessBuilder processBuilder;
        if (osValidator.isWindows()) {
            // No shell is involved: the URL is passed as one argument of the opener's process.
            processBuilder = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url);
        } else if (osValidator.isMac()) {
            processBuilder = new ProcessBuilder("open", url);
        } else {
            processBuilder = new ProcessBuilder("xdg-open", url);
        }
        // The opener's output and errors are discarded, so its pipes never fill and nothing has to
        // read them.
        processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        processBuilder.redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            processBuilder.start();
        } catch (IOException ex) {
            // Rethrown with the URL in the message; the original failure stays as the cause.
            throw new IOException("the url opener could not be started for " + url, ex);
        }
    }

    //endregion Windows

    protected static IAppLogger getAppLogger() {
        // Looked up through Provider on each call.
        return Provider.getAppLogger();
    }
}
