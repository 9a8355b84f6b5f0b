/*
 * Lets design code position, size, show, hide, raise and iconify a window without depending on
 * Stage itself.
 */
package com.fm.desktop.common.core.interfaces;

/**
 * A window as the design code sees it. Every method has the signature of the public method of
 * javafx.stage.Stage, so a Stage subclass implements it without writing any of them. All of them
 * must be called on the JavaFX thread.
 */
public interface IStage {

    void setX(double x);

    void setY(double y);

    void setWidth(double width);

    void setHeight(double height);

    double getX();

    double getY();

    double getWidth();

    double getHeight();

    void show();

    void hide();

    void toFront();

    boolean isShowing();

    /**
     * true minimizes the window and false restores it.
     */
    void setIconified(boolean iconified);

    boolean isIconified();
}
