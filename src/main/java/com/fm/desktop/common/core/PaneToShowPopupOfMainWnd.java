/*
 * Forwards each IPaneToShowPopup call to the IMainStageRootPane given at construction, so popup
 * code works against the narrower interface while the main window's root pane does the work. It
 * holds no state beyond that reference and adds no checks, so results and failures are those of
 * the root pane.
 */
package com.fm.desktop.common.core;

import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;

import javafx.geometry.Bounds;
import javafx.scene.Node;

/**
 * Adapter that lets popup code add and remove nodes on the main window's root pane. Every call is
 * forwarded to that pane unchanged, so the pane must be non-null before any method is used.
 */
public class PaneToShowPopupOfMainWnd implements IPaneToShowPopup {

    private final IMainStageRootPane mainStageRootPane;

    public PaneToShowPopupOfMainWnd(IMainStageRootPane mainStageRootPane) {
        this.mainStageRootPane = mainStageRootPane;
    }

    /**
     * Every forwarding method reads the pane through this getter, not the field, so a subclass
     * that overrides it redirects all of them.
     */
    public IMainStageRootPane getMainStageRootPane() {
        return mainStageRootPane;
    }

    @Override
    public void removeAnyChild(Node nodeToDel) {
        getMainStageRootPane().removeAnyChild(nodeToDel);
    }

    @Override
    public void showDialogPanel(Node dialogPane) {
        getMainStageRootPane().showDialogPanel(dialogPane);
    }

    @Override
    public Bounds getLayoutBounds() {
        return getMainStageRootPane().getLayoutBounds();
    }

    @Override
    public void removeAnyChildByClass(Class<?> clazz) {
        getMainStageRootPane().removeAnyChildByClass(clazz);
    }

    @Override
    public Bounds screenToLocal(Bounds screenBounds) {
        return getMainStageRootPane().screenToLocal(screenBounds);
    }
}
