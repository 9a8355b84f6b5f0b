/*
 * Adapts a javafx Stage to the IStage interface, so code written against IStage can move, size,
 * show and iconify a real window. createInstance is the only way in. It holds exactly one stage
 * for its whole life, and every method forwards to it without any added state or checks.
 */
package com.fm.desktop.common.core;

import com.fm.desktop.common.core.interfaces.IStage;

import java.util.Objects;

import javafx.stage.Stage;

/**
 * Wraps a plain javafx Stage as an IStage. Every call goes to the stage unchanged, so, like the
 * stage itself, it must be used on the JavaFX thread.
 */
public class IStageImpl implements IStage {

    private final Stage stage;

    public static IStageImpl createInstance(Stage stage) {
        return new IStageImpl(stage);
    }

    private IStageImpl(Stage stage) {
        // A null stage fails when the wrapper is created, so no later call can meet a missing
        // stage.
        this.stage = Objects.requireNonNull(stage);
    }

    @Override
    public void setX(double x) {
        // The position is set directly on the stage, and the getters read back what the stage
        // reports at that moment.
        stage.setX(x);
    }

    @Override
    public void setY(double y) {
        stage.setY(y);
    }

    @Override
    public void setWidth(double width) {
        stage.setWidth(width);
    }

    @Override
    public void setHeight(double height) {
        stage.setHeight(height);
    }

    @Override
    public double getX() {
        return stage.getX();
    }

    @Override
    public double getY() {
        return stage.getY();
    }

    @Override
    public double getWidth() {
        return stage.getWidth();
    }

    @Override
    public double getHeight() {
        return stage.getHeight();
    }

    @Override
    public void show() {
        // Showing, hiding and raising are passed through one call each. Repeated calls do whatever
        // the stage itself does on them.
        stage.show();
    }

    @Override
    public void hide() {
        stage.hide();
    }

    @Override
    public void toFront() {
        stage.toFront();
    }

    @Override
    public boolean isShowing() {
        return stage.isShowing();
    }

    @Override
    public void setIconified(boolean iconified) {
        // Minimising or restoring is forwarded as is, and isIconified reports the stage's own
        // current state.
        stage.setIconified(iconified);
    }

    @Override
    public boolean isIconified() {
        return stage.isIconified();
    }
}
