/*
 * Applies the row edits of a track list view to the shared QueuesContainer. Each edit first
 * records whether the entry is in the history, then asks the container to change it. Only a
 * successful change leads to a repaint of the matching list, which is requested through
 * MyTranslRepainterTask. Up and down moves first resolve the neighbour row from a snapshot of the
 * shown list, then place the entry next to that neighbour in the queue.
 */
package com.fm.lib.core;

import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.lib.app.Provider;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.libcore4all.core.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one entry of a shown track list in the queue it comes from (the main queue or the
 * history): delete it, move it to the end, or one row up or down. "Up" and "down" are relative to
 * the neighbour row of the shown list. The shown list itself is not changed; the changed list is
 * repainted from the queue afterwards.
 * <p>
 * getInstance() returns a holder that callers lock while they edit, so edits never interleave.
 */
public class TracksMoverForNoNetCli {

    /**
     * The single instance, created eagerly; callers synchronize on this Model to keep their edits
     * apart.
     */
    private static final Model<TracksMoverForNoNetCli> instanceModel = new Model<>(new TracksMoverForNoNetCli());

    public static Model<TracksMoverForNoNetCli> getInstance() {
        return instanceModel;
    }

    private TracksMoverForNoNetCli() {
    }

    public void deleteFromQueueOneTrackPane(Model<List<TotalMainQTrack>> shownListModel, TotalMainQTrack track) throws Throwable {
        // The lookup has to come before the edit, because an entry that has been deleted can no
        // longer be found in the history.
        boolean fromHistory = getQueuesContainer().isInTotalPrevQueue(track);
        // No repaint is requested when the container reports that nothing changed.
        if (getQueuesContainer().deleteEntry(track)) {
            repaint(fromHistory);
        }
    }

    public void moveToTheEndOneTrackPane(Model<List<TotalMainQTrack>> shownListModel, TotalMainQTrack track) throws Throwable {
        boolean fromHistory = getQueuesContainer().isInTotalPrevQueue(track);
        if (getQueuesContainer().moveEntryToTheEnd(track)) {
            repaint(fromHistory);
        }
    }

    public void moveDownOneTrackPane(Model<List<TotalMainQTrack>> shownListModel, TotalMainQTrack track) throws Throwable {
        moveNextToNeighbour(shownListModel, track, 1);
    }

    public void moveUpOneTrackPane(Model<List<TotalMainQTrack>> shownListModel, TotalMainQTrack track) throws Throwable {
        moveNextToNeighbour(shownListModel, track, -1);
    }

    /**
     * Places the entry before the row above it (step -1) or after the row below it (step 1).
     * Nothing happens at the edge of the shown list.
     */
    protected void moveNextToNeighbour(Model<List<TotalMainQTrack>> shownListModel, TotalMainQTrack track, int step) throws Throwable {
        TotalMainQTrack neighbour = findNeighbour(shownListModel, track, step);
        if (neighbour == null) {
            return;
        }
        boolean fromHistory = getQueuesContainer().isInTotalPrevQueue(track);
        // For step -1 the entry goes before the neighbour, and for step 1 it goes after it.
        if (getQueuesContainer().moveEntryNextTo(track, neighbour, step < 0)) {
            repaint(fromHistory);
        }
    }

    protected TotalMainQTrack findNeighbour(Model<List<TotalMainQTrack>> shownListModel, TotalMainQTrack track, int step) {
        if (shownListModel == null) {
            return null;
        }
        List<TotalMainQTrack> shown;
        // The list is copied under the model's monitor so the search below is not disturbed by
        // changes to the shown list. For example, with [A, B, C], B and step -1 give A, while A
        // and step -1 give index -1 and so null.
        synchronized (shownListModel) {
            List<TotalMainQTrack> list = shownListModel.getObject();
            shown = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (int i = 0; i < shown.size(); i++) {
            // Entries are matched with isSameEntry rather than by reference, so a copy of the
            // entry is also found.
            if (QueuesContainer.isSameEntry(shown.get(i), track)) {
                int neighbourIndex = i + step;
                if (neighbourIndex >= 0 && neighbourIndex < shown.size()) {
                    return shown.get(neighbourIndex);
                }
                // The entry was found but sits at the edge of the list, so there is no neighbour
                // to move next to.
                return null;
            }
        }
        return null;
    }

    protected void repaint(boolean history) {
        MyTranslRepainterEventType type = history
                ? MyTranslRepainterEventType.REPAINT_HISTORY_TRACKS
                : MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE;
        MyTranslRepainterTask.addQueuesChangedEvent(type);
    }

    protected QueuesContainer getQueuesContainer() {
        return Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer();
    }
}
