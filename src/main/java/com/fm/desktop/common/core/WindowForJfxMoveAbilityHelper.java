/*
 * Builds IWindowForJfxMoveAbility targets that find their window through a Supplier on every call
 * instead of holding it. The two factories differ only in the lookup: one asks IMain for its main
 * stage, the other asks a node for its scene's window. WindowByLookup turns a missing window into
 * a refusal to move, zero coordinates and ignored moves.
 */
package com.fm.desktop.common.core;

import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IWindowForJfxMoveAbility;

import java.util.Objects;
import java.util.function.Supplier;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Makes the window targets for JfxMoveAbility. The window is looked up each time it is moved,
 * because the panes that get the ability are built before their window exists.
 */
public class WindowForJfxMoveAbilityHelper {

    private WindowForJfxMoveAbilityHelper() {
    }

    /**
     * The target is the main window of the host application.
     */
    public static IWindowForJfxMoveAbility createInstance(IMain iMain) {
        Objects.requireNonNull(iMain);
        // instanceof is false for null, so both a missing main stage and one that is not a Window
        // give null.
        return new WindowByLookup(() -> {
            Object mainStage = iMain.getIMainStage();
            return (mainStage instanceof Window) ? (Window) mainStage : null;
        });
    }

    /**
     * The target is the window that holds the given node.
     */
    public static IWindowForJfxMoveAbility createInstance(Parent nodeOnStage) {
        Objects.requireNonNull(nodeOnStage);
        return new WindowByLookup(() -> {
            Scene scene = nodeOnStage.getScene();
            // null while the node is not in a scene, or while its scene is not in a window.
            return (scene == null) ? null : scene.getWindow();
        });
    }

    /**
     * A window found through the lookup given to it. Used on the JavaFX thread.
     */
    protected static class WindowByLookup implements IWindowForJfxMoveAbility {

        private final Supplier<Window> windowLookup;

        protected WindowByLookup(Supplier<Window> windowLookup) {
            this.windowLookup = windowLookup;
        }

        protected Window getWindow() {
            return windowLookup.get();
        }

        @Override
        public boolean isAbleToMove() {
            Window window = getWindow();
            // A hidden window is not moved either, even when the lookup finds it.
            if (window == null || !window.isShowing()) {
                return false;
            }
            if (window instanceof Stage) {
                Stage stage = (Stage) window;
                // A full-screen or maximized window keeps its place.
                return !stage.isFullScreen() && !stage.isMaximized();
            }
            return true;
        }

        @Override
        public double getX() {
            Window window = getWindow();
            // 0.0 when no window exists; JfxMoveAbility reads these only after isAbleToMove has
            // returned true.
            return (window == null) ? 0.0 : window.getX();
        }

        @Override
        public double getY() {
            Window window = getWindow();
            return (window == null) ? 0.0 : window.getY();
        }

        @Override
        public void setX(double x) {
            Window window = getWindow();
            // With no window the move is dropped silently.
            if (window != null) {
                window.setX(x);
            }
        }

        @Override
        public void setY(double y) {
            Window window = getWindow();
            if (window != null) {
                window.setY(y);
            }
        }
    }
}
