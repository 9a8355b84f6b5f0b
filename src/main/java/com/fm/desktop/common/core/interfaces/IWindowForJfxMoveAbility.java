/*
 * Four coordinate accessors plus a move permission, which JfxMoveAbility checks on every press and
 * drag before it reads or writes them.
 */
package com.fm.desktop.common.core.interfaces;

/**
 * A window that JfxMoveAbility moves. The window may be looked up only when it is moved, so every
 * method copes with a window that does not exist (yet).
 */
public interface IWindowForJfxMoveAbility {

    /**
     * false while there is no window or while it must not be moved (e.g. full screen, maximized).
     */
    boolean isAbleToMove();

    double getX();

    double getY();

    void setX(double x);

    void setY(double y);
}
