/*
 * A click callback that receives the clicked CircleButton and its mouse event, and may throw any
 * Throwable.
 */
package com.fm.desktop.common.core.interfaces;

import com.fm.desktop.common.controllers.component.CircleButton;

import javafx.scene.input.MouseEvent;

/**
 * What a round icon button does when it is clicked.
 */
@FunctionalInterface
public interface CircleButtonAction {

    void perform(CircleButton button, MouseEvent event) throws Throwable;
}
