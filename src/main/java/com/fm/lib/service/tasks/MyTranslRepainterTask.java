/*
 * Runs repaints of the broadcast tabs' lists one at a time on a single daemon thread that the
 * first added event starts. addEvent puts events on a list guarded by the list's own monitor,
 * optionally dropping waiting events of the same type, and wakes the loop. runLoop removes the
 * oldest event under the lock and calls the root pane outside it, so adding events never waits for
 * a running repaint. Failures are logged, and the loop goes on with the next event.
 */
package com.fm.lib.service.tasks;

import com.fm.core.MyTranslRepainterEvent;
import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Repaints the lists of the "my broadcast" tabs on its own background thread (neither the visual
 * thread nor the visual updater's, as the update*InBackThread methods of the root pane require).
 * Events run in the order they were added, one at a time.
 */
public class MyTranslRepainterTask {
    private static final String TAG = MyTranslRepainterTask.class.getName();

    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static final MyTranslRepainterTask instance = new MyTranslRepainterTask();

    public static MyTranslRepainterTask getInstance() {
        return instance;
    }

    /**
     * Queues a repaint of the list of that type after the queues changed, replacing a waiting
     * event of the same type.
     */
    public static void addQueuesChangedEvent(MyTranslRepainterEventType type) {
        getInstance().addEvent(
                new MyTranslRepainterEvent(type, MyTranslRepainterEventSource.QueuesContainer_queuesChanged), true);
    }

    /**
     * Pending events in arrival order; every access, and the start of the thread, happens while
     * holding this list's monitor.
     */
    private final LinkedList<MyTranslRepainterEvent> events = new LinkedList<>();

    /**
     * Set once, under the events lock, when the first event arrives.
     */
    private Thread thread = null;

    private MyTranslRepainterTask() {
    }

    /**
     * Queues a repaint. With replaceQueuedOfSameType an event of the same type that is still
     * waiting is dropped, since the new one repaints the same list with newer data. Returns at once.
     */
    public void addEvent(MyTranslRepainterEvent event, boolean replaceQueuedOfSameType) {
        // Events without a type are dropped, since repaint switches on the type.
        if (event == null || event.getType() == null) {
            return;
        }
        synchronized (events) {
            if (replaceQueuedOfSameType) {
                // Only events still waiting are removed; one already taken by the loop keeps
                // running. With [playlists, history] waiting, a new playlists event gives
                // [history, playlists].
                Iterator<MyTranslRepainterEvent> iterator = events.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getType() == event.getType()) {
                        iterator.remove();
                    }
                }
            }
            events.addLast(event);
            startThreadIfNeededLocked();
            // Wakes the loop if it is waiting on an empty list.
            events.notifyAll();
        }
    }

    private void startThreadIfNeededLocked() {
        if (thread == null) {
            thread = new Thread(this::runLoop, "my-transl-repainter");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void runLoop() {
        while (true) {
            MyTranslRepainterEvent event;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        // wait releases the lock, so addEvent can run while the loop sleeps.
                        events.wait();
                    } catch (InterruptedException ex) {
                        // An interrupt ends the thread and keeps the interrupt flag set.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                event = events.removeFirst();
            }
            try {
                // The repaint runs outside the lock, so callers of addEvent do not wait for it.
                repaint(event.getType());
            } catch (Throwable ex) {
                getAppLogger().logError(TAG, "", ex);
            }
        }
    }

    /**
     * Calls the root pane's update method for the list of that type; nothing happens without a
     * root pane.
     */
    protected void repaint(MyTranslRepainterEventType type) throws Throwable {
        IMainStageRootPane rootPane = getIMainStageRootPane();
        if (rootPane == null) {
            return;
        }
        // Types not listed here do nothing.
        switch (type) {
            case REPAINT_TOTAL_MAIN_QUEUE:
                rootPane.updateTotalMainQueueInFormsInBackThread();
                break;
            case REPAINT_HISTORY_TRACKS:
                rootPane.updateTracksHistoryInBackThread();
                break;
            case REPAINT_PLAYLISTS:
                rootPane.updatePlaylistsInBackThread();
                break;
            case REPAINT_ANNOUNCES:
                rootPane.updateAnnouncesInBackThread();
                break;
            default:
                break;
        }
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        IMain main = DesktopProvider.getMainWrapper();
        // Null when there is no main wrapper, and repaint then does nothing.
        return main == null ? null : main.getIMainStageRootPane();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
