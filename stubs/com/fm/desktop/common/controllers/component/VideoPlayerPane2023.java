/*
 * The two setters ignore their arguments and keep nothing, and repaint and resize only check the
 * calling thread, so no call changes the pane.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.core.interfaces.IRepaintMe;
import com.fm.libcore4all.core.ThreadType;

import javafx.scene.layout.AnchorPane;

/**
 * STAND-IN for the pane that shows the in-process VLC video. There is no video player here, so it is
 * an empty, transparent pane that takes no mouse events; the settings it is given change nothing.
 */
public class VideoPlayerPane2023 extends AnchorPane implements IRepaintMe {

    /**
     * Off the JavaFX thread.
     */
    public static VideoPlayerPane2023 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        VideoPlayerPane2023 pane = new VideoPlayerPane2023();
        pane.getStylesheets().clear();
        pane.getStyleClass().setAll("video-player-pane2023");
        return pane;
    }

    private VideoPlayerPane2023() {
        setMouseTransparent(true);
    }

    /**
     * Nothing is drawn, so there is nothing to repaint.
     */
    @Override
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    @Override
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Whether the video follows the state of the main window (shown or hidden).
     */
    public void setEnableUpdateDisplayOfMainStageState(boolean enableToUpdDisplay) throws Throwable {
    }

    /**
     * The frame interval the video player should use.
     */
    public void setActualFrameIntervalForVlcVideoPlayer(long actualFrameInterval) throws Throwable {
    }
}
