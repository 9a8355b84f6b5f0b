/*
 * Brings client windows back from the tray or dock and hides them; showForm consumes the bounds
 * TrayHelper saved before hiding, so they are applied once per hide.
 */
package com.fm.desktop.common.tools;

import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.helpers.TrayHelper;

import javafx.geometry.Rectangle2D;

/**
 * Shows and hides a window of the client. Used on the JavaFX thread.
 */
public class PlatformTools {

    /**
     * Package-private, so only PlatformProvider creates the instance.
     */
    PlatformTools() {
    }

    /**
     * Shows the window (also from the tray or the dock panel) and raises it. When its place and
     * size were saved before it went to the tray, they are restored, since a hidden or iconified
     * window may report a place off the screen. A null stage is ignored.
     */
    public void showForm(IStage stage) {
        if (stage == null) {
            return;
        }
        // Taking removes the entry, so a later show without a new hide leaves the window where it
        // is.
        Rectangle2D savedCoords = TrayHelper.getInstance().takeSavedStageCoords(stage);
        if (savedCoords != null) {
            stage.setX(savedCoords.getMinX());
            stage.setY(savedCoords.getMinY());
            stage.setWidth(savedCoords.getWidth());
            stage.setHeight(savedCoords.getHeight());
        }
        // De-iconifying and raising follow the show, so one call restores and brings forward a
        // window that was either hidden or iconified.
        stage.show();
        if (stage.isIconified()) {
            stage.setIconified(false);
        }
        stage.toFront();
    }

    /**
     * Hides the window. A null stage is ignored.
     */
    public void hideForm(IStage stage) {
        if (stage != null) {
            stage.hide();
        }
    }
}
