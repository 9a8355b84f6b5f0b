/*
 * The popup-facing part of a root pane: put a node on top, remove by node or by exact class, read
 * the layout bounds and map screen bounds into the pane.
 */
package com.fm.desktop.common.core.interfaces;

import javafx.geometry.Bounds;
import javafx.scene.Node;

/**
 * A root pane that popups are put on and taken from.
 */
public interface IPaneToShowPopup {

    void removeAnyChild(Node nodeToDel);

    /**
     * Puts the node on top of everything else of the pane.
     */
    void showDialogPanel(Node dialogPane);

    Bounds getLayoutBounds();

    /**
     * Removes every child whose class is exactly the given one.
     */
    void removeAnyChildByClass(Class<?> clazz);

    Bounds screenToLocal(Bounds screenBounds);
}
