/*
 * Keeps the upcoming queue and the played history as two lists guarded by one lock, so moves and
 * lookups always see the pair in one state. Readers get snapshots: the clone methods copy every
 * entry under the lock and number the copies by position. peek and poll, in contrast, hand out the
 * stored objects themselves. Editing methods take an entry, often a clone from a snapshot, find
 * its queue by the shared player track and change that list in place.
 */
package com.fm.lib.core;

import com.fm.core.TotalMainQTrack;
import com.fm.lib.core.interfaces.ITotalQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The play queues of the player: the total main queue (the tracks still to play, the head plays
 * next; the track playing now is not in it) and the total previous queue (the history of played
 * tracks, the most recent first, at most MAX_PREV_QUEUE_SIZE entries).
 * <p>
 * A queue entry is identified by its player track object: TotalMainQTrack.clone shares it, so an
 * entry shown in a list (a clone) still finds its original here. All members are thread-safe.
 */
public class QueuesContainer {

    public static final int MAX_PREV_QUEUE_SIZE = 100;

    private final Object lock = new Object();

    /**
     * Index 0 is the head, the entry that plays next.
     */
    private final List<TotalMainQTrack> totalMainQueue = new ArrayList<>();

    /**
     * A LinkedList, so adding the newest entry at the front and trimming the oldest at the back
     * need no shifting.
     */
    private final LinkedList<TotalMainQTrack> totalPrevQueue = new LinkedList<>();

    public QueuesContainer() {
    }

    /**
     * A copy of the history (the most recent first); the entries are clones.
     */
    public ITotalQueue cloneTotalPrevQueue() {
        synchronized (lock) {
            return new SnapshotQueue(cloneEntries(totalPrevQueue));
        }
    }

    /**
     * A copy of the main queue (the head plays next); the entries are clones.
     */
    public ITotalQueue cloneTotalMainQueue() {
        synchronized (lock) {
            return new SnapshotQueue(cloneEntries(totalMainQueue));
        }
    }

    //- main queue -

    /**
     * The entry that plays next (not a copy), or null when the queue is empty.
     */
    public TotalMainQTrack peekFirstFromTotalMainQueue() {
        synchronized (lock) {
            return totalMainQueue.isEmpty() ? null : totalMainQueue.get(0);
        }
    }

    /**
     * Takes the entry that plays next out of the queue; null when the queue is empty.
     */
    public TotalMainQTrack pollFirstFromTotalMainQueue() {
        synchronized (lock) {
            // The stored object leaves the queue, so clones of it taken earlier no longer find it
            // here.
            return totalMainQueue.isEmpty() ? null : totalMainQueue.remove(0);
        }
    }

    /**
     * Puts the entry at the head of the queue, so it plays next.
     */
    public void addFirstToTotalMainQueue(TotalMainQTrack track) {
        if (track == null) {
            return;
        }
        synchronized (lock) {
            totalMainQueue.add(0, track);
        }
    }

    public void addLastToTotalMainQueue(List<TotalMainQTrack> tracks) {
        if (tracks == null) {
            return;
        }
        synchronized (lock) {
            for (TotalMainQTrack track : tracks) {
                if (track != null) {
                    totalMainQueue.add(track);
                }
            }
        }
    }

    /**
     * Puts the entries, in their order, before the first entry of the main queue the filter
     * accepts (at the end when none does).
     */
    public void addBeforeFirstInTotalMainQueue(List<TotalMainQTrack> tracks, Predicate<TotalMainQTrack> filter) {
        synchronized (lock) {
            int index = 0;
            // Scans from the head and stops at the first accepted entry, or at size so that addAll
            // appends. With [A, B, C] where only B is accepted, adding [X, Y] gives [A, X, Y, B,
            // C].
            while (index < totalMainQueue.size() && !filter.test(totalMainQueue.get(index))) {
                index++;
            }
            totalMainQueue.addAll(index, tracks);
        }
    }

    /**
     * Removes every entry the filter accepts from the main queue; returns how many were removed.
     */
    public int removeFromTotalMainQueueIf(Predicate<TotalMainQTrack> filter) {
        synchronized (lock) {
            return removeIf(totalMainQueue, filter);
        }
    }

    /**
     * How many entries of the main queue the filter accepts.
     */
    public int countInTotalMainQueue(Predicate<TotalMainQTrack> filter) {
        synchronized (lock) {
            int count = 0;
            for (TotalMainQTrack entry : totalMainQueue) {
                if (filter.test(entry)) {
                    count++;
                }
            }
            return count;
        }
    }

    //- previous queue (history) -

    /**
     * Adds a played entry as the most recent one; the oldest entries beyond the limit are dropped.
     */
    public void addToTotalPrevQueue(TotalMainQTrack track) {
        if (track == null) {
            return;
        }
        synchronized (lock) {
            totalPrevQueue.addFirst(track);
            // A loop rather than a single check, so the history always ends at no more than
            // MAX_PREV_QUEUE_SIZE; at 100 entries, one add gives 101 and the oldest goes.
            while (totalPrevQueue.size() > MAX_PREV_QUEUE_SIZE) {
                totalPrevQueue.removeLast();
            }
        }
    }

    /**
     * Takes the most recently played entry out of the history; null when it is empty.
     */
    public TotalMainQTrack pollMostRecentFromTotalPrevQueue() {
        synchronized (lock) {
            // The front is the most recent entry, since addToTotalPrevQueue adds there.
            return totalPrevQueue.isEmpty() ? null : totalPrevQueue.removeFirst();
        }
    }

    public int removeFromTotalPrevQueueIf(Predicate<TotalMainQTrack> filter) {
        synchronized (lock) {
            return removeIf(totalPrevQueue, filter);
        }
    }

    //- editing one entry (main queue or history, wherever the entry is) -

    /**
     * Removes the entry from the queue that holds it. Returns false when no queue holds it.
     */
    public boolean deleteEntry(TotalMainQTrack track) {
        synchronized (lock) {
            List<TotalMainQTrack> queue = findQueueOf(track);
            if (queue == null) {
                return false;
            }
            // Removes by position because identity here is the shared player track, not equals.
            // findQueueOf has already proved the index is not -1.
            queue.remove(indexOfEntry(queue, track));
            return true;
        }
    }

    /**
     * Moves the entry to the end of the queue that holds it.
     */
    public boolean moveEntryToTheEnd(TotalMainQTrack track) {
        synchronized (lock) {
            List<TotalMainQTrack> queue = findQueueOf(track);
            if (queue == null) {
                return false;
            }
            TotalMainQTrack entry = queue.remove(indexOfEntry(queue, track));
            // In the history, the end is the oldest position.
            queue.add(entry);
            return true;
        }
    }

    /**
     * Moves the entry just before (placeBefore true) or just after the anchor entry, both in the
     * same queue. Returns false when the two are not in one queue.
     */
    public boolean moveEntryNextTo(TotalMainQTrack track, TotalMainQTrack anchor, boolean placeBefore) {
        synchronized (lock) {
            List<TotalMainQTrack> queue = findQueueOf(track);
            // A track that is its own anchor is refused: once it was removed, the anchor lookup
            // would give -1 and add would throw.
            if (queue == null || isSameEntry(track, anchor) || indexOfEntry(queue, anchor) < 0) {
                return false;
            }
            // The anchor index is read after the removal, which may shift it. In [A, T, B], moving
            // T after B gives [A, B], finds B at 1 and inserts at 2, giving [A, B, T].
            TotalMainQTrack entry = queue.remove(indexOfEntry(queue, track));
            int anchorIndex = indexOfEntry(queue, anchor);
            queue.add(placeBefore ? anchorIndex : anchorIndex + 1, entry);
            return true;
        }
    }

    /**
     * True when the entry is in the history (not in the main queue).
     */
    public boolean isInTotalPrevQueue(TotalMainQTrack track) {
        synchronized (lock) {
            return indexOfEntry(totalPrevQueue, track) >= 0;
        }
    }

    //- helpers -

    /**
     * Two entries are the same queue entry when they share the player track object.
     */
    public static boolean isSameEntry(TotalMainQTrack a, TotalMainQTrack b) {
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return true;
        }
        // Two distinct entries that both have null player tracks are never the same.
        return a.getPlayerTrack() != null && a.getPlayerTrack() == b.getPlayerTrack();
    }

    private List<TotalMainQTrack> findQueueOf(TotalMainQTrack track) {
        // The main queue is searched first, so an entry found in both lists is treated as a
        // main-queue entry.
        if (indexOfEntry(totalMainQueue, track) >= 0) {
            return totalMainQueue;
        }
        if (indexOfEntry(totalPrevQueue, track) >= 0) {
            return totalPrevQueue;
        }
        return null;
    }

    /**
     * A linear search by isSameEntry; the result is -1 when the entry is absent or null.
     */
    private static int indexOfEntry(List<TotalMainQTrack> queue, TotalMainQTrack track) {
        int index = 0;
        for (TotalMainQTrack entry : queue) {
            if (isSameEntry(entry, track)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private static int removeIf(List<TotalMainQTrack> queue, Predicate<TotalMainQTrack> filter) {
        int removed = 0;
        // Iterator.remove keeps the walk valid while deleting, for both the ArrayList and the
        // LinkedList.
        Iterator<TotalMainQTrack> iterator = queue.iterator();
        while (iterator.hasNext()) {
            if (filter.test(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    private static List<TotalMainQTrack> cloneEntries(List<TotalMainQTrack> source) {
        List<TotalMainQTrack> result = new ArrayList<>(source.size());
        int index = 0;
        for (TotalMainQTrack entry : source) {
            TotalMainQTrack copy = TotalMainQTrack.clone(entry);
            // Numbers each copy by its position in this snapshot, 0 at the head.
            copy.setIndex(index++);
            result.add(copy);
        }
        return result;
    }

    /**
     * A fixed copy of a queue; every getAllTracks call returns a new list of the same entries.
     */
    private static class SnapshotQueue implements ITotalQueue {
        private final List<TotalMainQTrack> tracks;

        SnapshotQueue(List<TotalMainQTrack> tracks) {
            this.tracks = tracks;
        }

        @Override
        public List<TotalMainQTrack> getAllTracks() {
            // A new list on each call, so callers may add to or sort it without changing the
            // snapshot; the entries themselves are shared.
            return new ArrayList<>(tracks);
        }
    }
}
