/*
 * Pools OneTrackPane2024 objects in two lists keyed by pane id: busy panes in use and free panes
 * that were cleared for reuse. updateOneTrackPanesCache accepts only the caller name
 * "disposeOldOneTrackPane2024". It moves old panes to the free list and new panes to the busy
 * list, then logs the counts at most once every three minutes. Adding a pane to free removes its
 * id from busy, and adding a new id to busy removes it from free. getFirstFreeOneTrackPane takes a
 * pane out of the free list without adding it to busy. The busy list allows at most 200 entries,
 * and most methods reject the JavaFX thread.
 */
package com.fm.desktop.nonet.clients.core;

import com.fm.desktop.nonet.clients.controllers.component.OneTrackPane2024;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class OneTrackPane2024Storage {
	private final static String TAG = OneTrackPane2024Storage.class.getName();

	/**
	 * 1000 * 3 * 60 = 180000 ms, which is three minutes between count logs.
	 */
	private final static long SPAM_LOG_INTERVAL_MS = 1000 * 3 * 60;

	/**
	 * The lists are guarded by locking on their Model objects. When both are needed, busy is
	 * locked before free. The reassignments below put back the same Model instance, so the lock
	 * objects never change.
	 */
	private Model<List<OneTrackPane2024>> busyPanesModel = new Model(new ArrayList<>());
	private Model<List<OneTrackPane2024>> freePanesModel = new Model(new ArrayList<>());
	private final AtomicLong lastSpamLogTimeMs = new AtomicLong(0);

	private static OneTrackPane2024Storage oneTrackPaneStorage = null;

	/**
	 * Creates the shared storage on the first call and returns that same object afterwards.
	 */
	public static OneTrackPane2024Storage getInstance(){
		if (oneTrackPaneStorage == null){
			oneTrackPaneStorage = new OneTrackPane2024Storage();
		}

		return oneTrackPaneStorage;
	}

	// we can add to free oneTrackPaneListOld and freeRightNow (added to busy) oneTrackPaneListNew
	public void updateOneTrackPanesCache(IAppLogger appLogger,
										 List<OneTrackPane2024> oneTrackPaneListOld,
										 List<OneTrackPane2024> oneTrackPaneListNew,
										 String caller) throws Throwable {
		ThreadType.checkNoVisualThread();

		final String etalon = "disposeOldOneTrackPane2024";
		// Throws unless caller equals the etalon string, which restricts who may update the cache.
		AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, etalon);

		int freePanesCount = 0;
		// Old panes are processed before new ones, so a pane in both lists ends up busy. Example:
		// id "a" in both lists is cleared and moved to free, then moved back to busy and removed
		// from free, still cleared.
		if (!CollectionUtilsFm.isEmpty(oneTrackPaneListOld)) {

			synchronized (busyPanesModel) {
			synchronized (freePanesModel) {
				for (OneTrackPane2024 oneTrackPane : oneTrackPaneListOld) {
					addOneTrackPaneToFree(oneTrackPane);
				}

				freePanesCount = freePanesModel.getObject().size();
			}
			}
		}


		int busyPanesCount = 0;
		if (!CollectionUtilsFm.isEmpty(oneTrackPaneListNew)) {

			synchronized (busyPanesModel) {
				for (OneTrackPane2024 oneTrackPane : oneTrackPaneListNew) {
					addOneTrackPaneToBusy(oneTrackPane);
				}

				busyPanesCount = busyPanesModel.getObject().size();
			}
		}


		// Each count is read only when its input list is non-empty; otherwise it is reported as 0
		// even if the pool holds panes.
		addDebugInfoToLog(appLogger, freePanesCount, busyPanesCount);

	}

	protected void addDebugInfoToLog(IAppLogger appLogger, int freePanesCount, int busyPanesCount) throws Throwable {
		ThreadType.checkNoVisualThread();


		long currTimeMs = System.currentTimeMillis();
		// lastSpamLogTimeMs starts at 0, so the first call always logs. Later calls log only once
		// 180000 ms have passed since the last log.
		long diffMs = currTimeMs - lastSpamLogTimeMs.get();
		if (diffMs >= SPAM_LOG_INTERVAL_MS) {

			lastSpamLogTimeMs.set(currTimeMs);

			int totalPanesCount = freePanesCount + busyPanesCount;

			String message = DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName() + "\n";
			message += String.format("freePanesCount (free panes after using) = %s,\n", freePanesCount);
			message += String.format(" busyPanesCount (shown panes) = %s, ", busyPanesCount);
			message += String.format("totalPanesCount = %s", totalPanesCount);

			appLogger.infoForSpamLog(TAG, message, null);
		}

	}

	/**
	 * Returns true only when no busy pane has the same id. It then also removes that id from the
	 * free list under the free list's own lock.
	 */
	protected boolean addOneTrackPaneToBusy(OneTrackPane2024 oneTrackPane) throws Throwable {
		ThreadType.checkNoVisualThread();

		Objects.requireNonNull(oneTrackPane);
		boolean successAdded = false;

		synchronized (busyPanesModel) {
			//1. is busyPane?
			//2. add to busyPane.
			//3. delete from freePane
			List<OneTrackPane2024> busyPanes = busyPanesModel.getObject();

			boolean contains = isContainsOneTrackPaneInList(busyPanes, oneTrackPane);
			if (!contains) {
				busyPanes.add(oneTrackPane);
				busyPanesModel.setObject(busyPanes);
				successAdded = true;

				freePanesModel = removeOneTrackPaneFromAnyListModel(this.freePanesModel, oneTrackPane);
			}

			// The size check runs even when nothing was added. With 201 busy panes it throws,
			// after the list was already changed.
			throwIfOverMaxSize();
		}

		return successAdded;
	}

	protected boolean addOneTrackPaneToFree(OneTrackPane2024 oneTrackPane) throws Throwable {
		ThreadType.checkNoVisualThread();

		Objects.requireNonNull(oneTrackPane);
		boolean successAdded = false;

		synchronized (busyPanesModel) {
		synchronized (freePanesModel) {

			//1. is free already?
			//2. add to free
			//3. delete from busy

			List<OneTrackPane2024> freePanes = freePanesModel.getObject();

			boolean contains = isContainsOneTrackPaneInList(freePanes, oneTrackPane);
			if (!contains) {
				// A pane is cleared before entering the free list, so a reused pane carries no old
				// data. A pane that is already free is neither cleared again nor removed from
				// busy.
				oneTrackPane.clearByData();

				freePanes.add(oneTrackPane);
				successAdded = true;

				busyPanesModel = removeOneTrackPaneFromAnyListModel(this.busyPanesModel, oneTrackPane);

			}

		}
		}

		return successAdded;
	}


	/**
	 * Throws only above 200, so exactly 200 busy panes is allowed. isBusyPanesFull reports full
	 * from 200, so callers see full before this limit is crossed.
	 */
	protected void throwIfOverMaxSize() throws Exception {
		final int MAX_CNT = 200;

		int size = getBusyPanesSize();
		if (size > MAX_CNT) {
			String message = "something wrong in code logic!!! ";
			message += String.format("busyPanes.size (%s) > %s (max count) ", size, MAX_CNT);
			throw new Exception(message);
		}
	}

	public boolean isBusyPanesFull() {
		boolean fullPanes = false;

		int size = getBusyPanesSize();
		if (size >= 200) {
			fullPanes = true;
		}

		return fullPanes;
	}

	public int getBusyPanesSize() {
		int size = 0;
		synchronized (busyPanesModel) {
			size = busyPanesModel.getObject().size();
		}

		return size;
	}

	public int getFreePanesSize() {
		int size = 0;
		synchronized (freePanesModel) {
			size = freePanesModel.getObject().size();
		}

		return size;
	}

	/**
	 * Edits the held list in place and returns the same Model it was given.
	 */
	protected Model<List<OneTrackPane2024>> removeOneTrackPaneFromAnyListModel(Model<List<OneTrackPane2024>> anyListModel, OneTrackPane2024 oneTrackPane) throws Throwable {
		ThreadType.checkNoVisualThread();

		synchronized (anyListModel) {


			List<OneTrackPane2024> anyList = anyListModel.getObject();
			final String caller = "removeOneTrackPaneFromAnyListModel";
			anyList = removeOneTrackPaneFromList(anyList, oneTrackPane, caller);


			anyListModel.setObject(anyList);
		}

		return anyListModel;
	}

	/**
	 * Removes every element whose id matches, not just the first. Example: with ids [a, b, a],
	 * removing a leaves [b].
	 */
	protected List<OneTrackPane2024> removeOneTrackPaneFromList(List<OneTrackPane2024> list, OneTrackPane2024 oneTrackPaneToDel, String caller) throws Throwable {
		ThreadType.checkNoVisualThread();

		final String etalon = "removeOneTrackPaneFromAnyListModel";
		AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, etalon);

		if (!CollectionUtilsFm.isEmpty(list) && oneTrackPaneToDel != null) {

			Iterator<OneTrackPane2024> iterator = list.iterator();
			while (iterator.hasNext()) {
				OneTrackPane2024 elem = iterator.next();

				String elemId = elem.getId();
				String paneId = oneTrackPaneToDel.getId();

				if (ObjectUtils.nullSafeEquals(elemId, paneId)) {
					iterator.remove();
				}
			}

		}

		return list;

	}

	/**
	 * Matches by id rather than by reference, so two distinct pane objects with equal ids count as
	 * the same pane.
	 */
	protected boolean isContainsOneTrackPaneInList(List<OneTrackPane2024> list, OneTrackPane2024 oneTrackPane) throws Throwable {
		ThreadType.checkNoVisualThread();
		boolean contains = false;

		if (!CollectionUtilsFm.isEmpty(list) && oneTrackPane != null) {

			for (OneTrackPane2024 elem : list) {
				String elemId = elem.getId();
				String paneId = oneTrackPane.getId();

				if (ObjectUtils.nullSafeEquals(elemId, paneId)) {
					contains = true;
					break;
				}
			}

		}

		return contains;
	}

	// can be null
	public OneTrackPane2024 getFirstFreeOneTrackPane() throws Throwable {
		ThreadType.checkNoVisualThread();

		OneTrackPane2024 result = null;
		synchronized (freePanesModel) {
			List<OneTrackPane2024> list = freePanesModel.getObject();
			if (!CollectionUtilsFm.isEmpty(list)) {

				int size1 = list.size();
				result = list.remove(0);
				int size2 = list.size();
				AnyValueCheckers.throwIfSizesIsEquals(size1, size2);

				freePanesModel.setObject(list);
			}
		}

		return result;
	}
}
