/*
 * Turns mouse presses and drags on one node into moves of a window that it reaches through
 * IWindowForJfxMoveAbility. A primary press records where the cursor sits relative to the window's
 * corner and arms the drag. Each drag event then places the window so that this offset is kept,
 * and a release disarms it. The three handlers share offsetX, offsetY and dragging, and nothing
 * happens until addMovingAbility has installed them.
 */
package com.fm.desktop.common.core;

import com.fm.desktop.common.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.lib.app.Provider;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Lets the user move a window by dragging a node of it (usually a header pane) with the primary
 * mouse button. The events are only read, never consumed, so clicks still reach the buttons of the
 * handle.
 */
public class JfxMoveAbility {
    private static final String TAG = JfxMoveAbility.class.getName();

    private final IWindowForJfxMoveAbility window;
    private final Node dragHandle;

    /**
     * Distance from the window's top-left corner to the mouse at the press, in screen pixels.
     */
    private double offsetX;
    private double offsetY;
    /**
     * Set only by a primary press while the window may move, so a drag begun with another button,
     * or on a fixed window, leaves the window in place.
     */
    private boolean dragging = false;

    public JfxMoveAbility(IWindowForJfxMoveAbility window, Node dragHandle) {
        this.window = Objects.requireNonNull(window);
        this.dragHandle = Objects.requireNonNull(dragHandle);
    }

    /**
     * Installs the mouse handlers on the drag handle. Call it once.
     */
    public void addMovingAbility() {
        dragHandle.addEventHandler(MouseEvent.MOUSE_PRESSED, this::onMousePressedAsSafe);
        dragHandle.addEventHandler(MouseEvent.MOUSE_DRAGGED, this::onMouseDraggedAsSafe);
        dragHandle.addEventHandler(MouseEvent.MOUSE_RELEASED, event -> dragging = false);
    }

    protected void onMousePressedAsSafe(MouseEvent event) {
        try {
            dragging = false;
            if (event.getButton() == MouseButton.PRIMARY && window.isAbleToMove()) {
                // Example: with the window at x 100, a press at screen x 130 gives offsetX 30;
                // dragging to 180 sets x 150, so the grabbed point stays under the cursor.
                offsetX = event.getScreenX() - window.getX();
                offsetY = event.getScreenY() - window.getY();
                dragging = true;
            }
        } catch (Throwable ex) {
            Provider.getAppLogger().logError(TAG, "", ex);
        }
    }

    protected void onMouseDraggedAsSafe(MouseEvent event) {
        try {
            // Checked again on every drag, so a window that becomes maximized or hidden during a
            // drag stops following the mouse.
            if (dragging && window.isAbleToMove()) {
                window.setX(event.getScreenX() - offsetX);
                window.setY(event.getScreenY() - offsetY);
            }
        } catch (Throwable ex) {
            Provider.getAppLogger().logError(TAG, "", ex);
        }
    }
}
