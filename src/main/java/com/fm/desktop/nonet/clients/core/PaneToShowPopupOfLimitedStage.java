/*
 * Adapts the limited stage's root pane to IPaneToShowPopup, so popup code can show, remove and
 * measure dialogs without knowing the pane type. Every method forwards unchanged to the wrapped
 * pane.
 */
package com.fm.desktop.nonet.clients.core;

import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.nonet.clients.controllers.component.LimitedFuncStageRootPane;

import javafx.geometry.Bounds;
import javafx.scene.Node;

public class  PaneToShowPopupOfLimitedStage implements IPaneToShowPopup {

    /**
     * The pane is set once in the constructor and used by every forwarded call. A null pane makes
     * each of those calls fail.
     */
    private LimitedFuncStageRootPane limitedFuncStageRootPane;

    public PaneToShowPopupOfLimitedStage(LimitedFuncStageRootPane limitedFuncStageRootPane) {
        this.limitedFuncStageRootPane = limitedFuncStageRootPane;
    }

    public LimitedFuncStageRootPane getLimitedFuncStageRootPane() {
        return limitedFuncStageRootPane;
    }

    @Override
    public void removeAnyChild(Node nodeToDel) {
        getLimitedFuncStageRootPane().removeAnyChild(nodeToDel);
    }

    @Override
    public void showDialogPanel(Node dialogPane) {
        getLimitedFuncStageRootPane().showDialogPanel(dialogPane);
    }

    @Override
    public Bounds getLayoutBounds() {
        return getLimitedFuncStageRootPane().getLayoutBounds();
    }

    @Override
    public void removeAnyChildByClass(Class clazz) {
        getLimitedFuncStageRootPane().removeAnyChildByClass(clazz);
    }

    /**
     * Converts screen coordinates into the pane's local space, so popups can be positioned inside
     * it.
     */
    @Override
    public Bounds screenToLocal(Bounds screenBounds) {
        return getLimitedFuncStageRootPane().screenToLocal(screenBounds);
    }

    public boolean isContainsChild(Node node){
        return getLimitedFuncStageRootPane().isContainsChild(node);
    }

}
