/*
 * Keeps the popups of one host above everything else and decides how presses beside them behave.
 * Both factories end in the private constructor. The main-window factory first wraps the root pane
 * in PaneToShowPopupOfMainWnd. Callers add popups with addAnyChild and take them off with
 * removeAnyChild, each of which changes the children on the JavaFX thread. centeredChildren is
 * written on the calling thread and read during layout on the JavaFX thread, which is why it is a
 * concurrent set.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

/**
 * The overlay that holds popups. It is sized by the caller to cover its whole host (a root pane)
 * and put on the host with showDialogPanel; a popup is closed by removing the overlay from the host.
 * A modal overlay (dialogs) dims what is under it and ignores clicks beside its popups. A
 * non-modal one (dropdowns, hints) is transparent, and a press beside its popups closes it.
 */
public class ParentForPopupPanes extends AnchorPane {

    /**
     * Black at alpha 0.35, a slightly darker dim than the preloader's.
     */
    private static final Color MODAL_DIM_COLOR = Color.rgb(0, 0, 0, 0.35);

    private final IPaneToShowPopup iPaneToShowPopup;
    /**
     * Fixed for the overlay's lifetime. It selects both the dim background and whether a press
     * beside the popups closes the overlay.
     */
    private final boolean modal;

    /**
     * Children placed in the middle of the overlay at every layout.
     */
    private final Set<Node> centeredChildren = ConcurrentHashMap.newKeySet();

    /**
     * The host is the main window's root pane.
     */
    public static ParentForPopupPanes createInstance(IMainStageRootPane mainStageRootPane, boolean modal) throws Throwable {
        // A null root pane fails here, before any wrapper is built.
        Objects.requireNonNull(mainStageRootPane);
        return createInstanceByIPaneToShowPopup(new PaneToShowPopupOfMainWnd(mainStageRootPane), modal);
    }

    public static ParentForPopupPanes createInstanceByIPaneToShowPopup(IPaneToShowPopup iPaneToShowPopup, boolean modal) throws Throwable {
        Objects.requireNonNull(iPaneToShowPopup);
        ParentForPopupPanes parentForPopupPanes = new ParentForPopupPanes(iPaneToShowPopup, modal);
        // Dropping any attached stylesheets and using setAll leaves exactly one style class on the
        // overlay.
        parentForPopupPanes.getStylesheets().clear();
        parentForPopupPanes.getStyleClass().setAll("parent-for-popup-panes");
        return parentForPopupPanes;
    }

    private ParentForPopupPanes(IPaneToShowPopup iPaneToShowPopup, boolean modal) {
        this.iPaneToShowPopup = iPaneToShowPopup;
        this.modal = modal;
        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        // The empty area must take the mouse too, so that a press beside the popups reaches here.
        setPickOnBounds(true);
        // A non-modal overlay gets no background, so it stays invisible, yet pickOnBounds still
        // makes its empty area receive presses.
        if (modal) {
            setBackground(new Background(new BackgroundFill(MODAL_DIM_COLOR, CornerRadii.EMPTY, Insets.EMPTY)));
        }
        addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            // The target is the overlay itself only when the press lands on empty overlay area. A
            // press inside a popup targets a node within it, passes this test, and is left alone.
            if (event.getTarget() == this) {
                // The press is consumed in both modes, so an outside press never reaches handlers
                // above the overlay. A modal overlay simply swallows it and stays open.
                event.consume();
                if (!modal) {
                    // The overlay asks its host to remove it, which closes every popup it holds at
                    // once.
                    getIPaneToShowPopup().removeAnyChild(this);
                }
            }
        });
    }

    /**
     * The host the overlay is shown on; removing the overlay from it closes the popup.
     */
    public IPaneToShowPopup getIPaneToShowPopup() {
        return iPaneToShowPopup;
    }

    /**
     * Puts the child on top of the other popups of the overlay. A centered child is kept in the
     * middle of the overlay; any other child stays at its own layout position (or anchors).
     * Changes the overlay on the JavaFX thread and waits for it.
     */
    public void addAnyChild(Node child, boolean centered) throws Throwable {
        Objects.requireNonNull(child);
        // The flag is recorded before the child is added, so the first layout already centres it.
        // Adding again with false stops the centring.
        if (centered) {
            centeredChildren.add(child);
        } else {
            centeredChildren.remove(child);
        }
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Removing first makes a second add of the same node move it to the end of the list,
            // the topmost place, instead of adding it twice, which JavaFX rejects.
            getChildren().remove(child);
            getChildren().add(child);
        });
    }

    /**
     * Takes the child off the overlay, on the JavaFX thread, and waits for it.
     */
    public void removeAnyChild(Node child) throws Throwable {
        // A null child is ignored and nothing is posted to the JavaFX thread.
        if (child == null) {
            return;
        }
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            getChildren().remove(child);
        });
        // The set is cleaned up after the node has left the children. Layout only visits current
        // children, so a stale entry in between changes nothing.
        centeredChildren.remove(child);
    }

    @Override
    protected void layoutChildren() {
        // AnchorPane first places every child by its anchors or layout position, and centred
        // children are then moved on top of that result.
        super.layoutChildren();
        // Only managed children are visited, so an unmanaged child in the set is never centred.
        for (Node child : getManagedChildren()) {
            if (centeredChildren.contains(child)) {
                double childWidth = child.getLayoutBounds().getWidth();
                double childHeight = child.getLayoutBounds().getHeight();
                // For an 800x600 overlay and a 300x200 child, x = 250 and y = 200. A child 900
                // wide would give -50, which is clamped to 0, so its left edge stays visible and
                // the overflow goes to the right.
                double x = Math.max(0.0, (getWidth() - childWidth) / 2.0);
                double y = Math.max(0.0, (getHeight() - childHeight) / 2.0);
                child.relocate(x, y);
            }
        }
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
