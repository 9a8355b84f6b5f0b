/*
 * Shows the playlists of a schedule as a vertical scrolling list of OnePlaylistInSchedulePane
 * rows, rebuilt from a list of PlaylistInScheduleEdit on a background thread.
 * updatePlaylistsInBackThread holds the disposedModel lock for the whole rebuild. During it, new
 * panes are built off the JavaFX thread, a reindexed copy of their data goes into playlistsModel,
 * and the children are swapped on the JavaFX thread while the caller waits. The old panes are
 * disposed after a pause. updateRightPaneCoversInBackThread pushes cover image bytes to the rows
 * whose playlist id matches. disposeMeInBackThreadAsSafe disposes the current rows and sets the
 * disposed flag under the same lock, so no update can start after it finishes.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SchedulePlaylistsPane extends AnchorPane implements IDisposable
{
	private static final String TAG = SchedulePlaylistsPane.class.getName();

	private static final double VBOX_CONT_ANCHOR = 0D;

	/**
	 * Each core method throws unless its caller argument equals its constant, so a core method
	 * only runs when entered through the public wrapper that passes it.
	 */
	private static final String CALLER_ETALON_TO_UPDATE_PLAYLISTS = "updatePlaylistsInBackThread";

	private static final String CALLER_ETALON_TO_UPDATE_RIGHT_PANE_COVERS =
														"updateRightPaneCoversInBackThread";


	private ScheduleSettingsPane scheduleSettingsPane;

	private VBox vBoxCont = null;
	private StandardVertScrollPane scrollPaneCont = null;

	private VBox vBoxContForPlaylist = null;

	/**
	 * Measured once from the first pane ever created and reused as the max height for every later
	 * pane, across all updates.
	 */
	private PointFM oneTrackPaneSize = null;

	/**
	 * Serves as both the lock and the flag. Updates, cover refreshes and disposal all synchronize
	 * on it, so they never overlap, and once it is true the update wrappers skip their work.
	 */
	private volatile Model<Boolean> disposedModel = new Model<>(false);

	/**
	 * Holds the playlists currently shown, guarded by its own lock. It is set to null on disposal.
	 */
	private Model<List<PlaylistInScheduleEdit>> playlistsModel = new Model<>(new ArrayList<>());


	public static SchedulePlaylistsPane createInstance(ScheduleSettingsPane scheduleSettingsPane)
																				throws Throwable
	{
		ThreadType.checkNoVisualThread();

		SchedulePlaylistsPane schedulePlaylistsPane = new SchedulePlaylistsPane(scheduleSettingsPane);

		schedulePlaylistsPane.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass(
									   "/app/styles/schedulePlaylistsPane.css");
		schedulePlaylistsPane.getStyleClass().add(
															    "root-pane-schedule-playlist-pane");

		return schedulePlaylistsPane;
	}


	private SchedulePlaylistsPane(ScheduleSettingsPane scheduleSettingsPane) throws Throwable
	{
		init(scheduleSettingsPane);
	}


	protected void init(ScheduleSettingsPane scheduleSettingsPane) throws Throwable
	{
		ThreadType.checkNoVisualThread();

		this.scheduleSettingsPane = scheduleSettingsPane;

		createSettingsForMe();

		vBoxCont = createVBoxContFtChilds();

		getChildren().add(vBoxCont);

		getJavaFxUtilsIV().setAnchors(this, vBoxCont,
											 VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
											 VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
	}


	protected VBox createVBoxContFtChilds() throws Throwable
	{
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
											"vbox-cont-schedule-playlist-pane");

		scrollPaneCont = createScrollPaneContFtChilds();
		vBox.getChildren().add(scrollPaneCont);

		VBox.setVgrow(scrollPaneCont, Priority.ALWAYS);

		return vBox;
	}


	protected StandardVertScrollPane createScrollPaneContFtChilds() throws Throwable
	{
		StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();

		scrollPane = StandardVertScrollPane.updateScrollPaneContStyle(scrollPane);

		// Every layout-bounds change of the scroll pane posts a typed event to the
		// VisualUpdaterProvider carrying the restyle work, instead of restyling inside the
		// listener.
		scrollPane.layoutBoundsProperty().addListener(new ChangeListener<Bounds>()
		{
			@Override
			public void changed(ObservableValue<? extends Bounds> observableValue,
											   Bounds bounds, Bounds newBounds)
			{
				RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
				{
					// Reads the scrollPaneCont field, not the local variable, so the restyle
					// applies to whatever scroll pane the field holds when the event runs.
					StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);
				});

				VisualUpdaterEvent event = new VisualUpdaterEvent(
								VisualUpdaterEventType.schedulePlaylistPane_scrollPaneCont_layoutBoundsChanged,
															   runnableAsSafe);

				getVisualUpdaterProvider().addEvent(event);
			}
		});

		vBoxContForPlaylist = createVBoxContForPlaylistFtChilds();
		scrollPane.setContent(vBoxContForPlaylist);

		return scrollPane;
	}


	protected VBox createVBoxContForPlaylistFtChilds() throws Throwable
	{
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
								"vbox-cont-for-playlist-schedule-playlist-pane");

		return vBox;
	}


	/**
	 * Must run off the JavaFX thread. The disposedModel lock is held through the whole rebuild,
	 * including its two sleeps of about 700 ms in total, so a concurrent dispose waits until the
	 * rebuild ends.
	 */
	public void updatePlaylistsInBackThread(List<PlaylistInScheduleEdit> playlists) throws Throwable
	{
		ThreadType.checkNoVisualThread();

		//создание и наполнение новых
		synchronized(disposedModel)
		{
			boolean enableToExec = !disposedModel.getObject();

			if (enableToExec)
			{
				String caller = CALLER_ETALON_TO_UPDATE_PLAYLISTS;

				updatePlaylistsCore(playlists, caller);
			}
		}
	}


	protected void updatePlaylistsCore(List<PlaylistInScheduleEdit> playlists, String caller)
																						throws Throwable
	{
		ThreadType.checkNoVisualThread();
		AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, CALLER_ETALON_TO_UPDATE_PLAYLISTS);

		final String myFuncName= "updatePlaylistsCore";

		// A null list becomes empty, so the rebuild still runs: the old rows are cleared and
		// disposed and the view ends up empty.
		playlists = ConvertUtils.getInstance().convertNullToEmptyCollection(playlists);

		List<OnePlaylistInSchedulePane> oneTrackPaneListNew = new ArrayList<>();


		// The maximum like count is computed once over the whole list and given to every pane, so
		// all rows share the same reference value.
		int maxLikesCount = PlaylistInScheduleEdit.determineMaxLikesCount(playlists);

		//создание плэйлистов
		if (!playlists.isEmpty())
		{
			for (PlaylistInScheduleEdit playlist : playlists)
			{
				OnePlaylistInSchedulePane onePlaylistPane = createOnePlaylistInSchedulePane(
																	playlist, maxLikesCount);

				oneTrackPaneListNew.add(onePlaylistPane);
			}
		}

		//задержка
		getThreadUtils().safeSleep(200L);

		// Indexes follow the order of the new panes. Three playlists get indexes 0, 1 and 2.
		List<PlaylistInScheduleEdit> tracks = convertOneTrackPaneListToTracksList(
																		oneTrackPaneListNew);

		synchronized (playlistsModel)
		{
			playlistsModel.setObject(tracks);
		}

		// The old panes must be captured before the swap; afterwards the children list holds only
		// the new panes and the old ones could no longer be found to dispose.
		List<OnePlaylistInSchedulePane> oldPlaylistsPanesToFree = createPanesToFree();

		//использование в первом потоке javaFx!!! НЕ МЕНЯТЬ!!!
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
		{
			vBoxContForPlaylist.getChildren().clear();

			vBoxContForPlaylist.getChildren().addAll(oneTrackPaneListNew);
		});

		//измненение стилей скрол-панели
		scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

		//задержка
		getThreadUtils().safeSleep(500L);

		// Old panes are disposed only after they have been detached from the scene and a further
		// delay has passed.
		disposeOldOneTrackHistoryPane(oldPlaylistsPanesToFree);
	}


	public void updateRightPaneCoversInBackThread(String id, byte[] imageAsBytes) throws Throwable
	{
		ThreadType.checkNoVisualThread();

		synchronized(disposedModel)
		{
			// Unlike the playlist update, this gate also takes the pane itself into account
			// through isEnableToReCreateVisualPanes, not only the disposed flag.
			boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(
											disposedModel, this);

			if (enableToExec)
			{
				String caller = CALLER_ETALON_TO_UPDATE_RIGHT_PANE_COVERS;

				updateRightPaneCoversInBackThreadCore(id, imageAsBytes, caller);
			}
		}
	}


	protected void updateRightPaneCoversInBackThreadCore(String id, byte[] imageAsBytes,
																  String caller) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller,
											CALLER_ETALON_TO_UPDATE_RIGHT_PANE_COVERS);

		// Iterates over a copy of the children. The exact class check skips subclasses and other
		// nodes. Every row whose playlist id equals the given id gets the image, so duplicate ids
		// all update.
		ArrayList<Node> list = new ArrayList<>(vBoxContForPlaylist.getChildren());

		for (Node node : list)
		{
			if (node.getClass() == OnePlaylistInSchedulePane.class)
			{
				OnePlaylistInSchedulePane onePlaylistInSchedulePane = (OnePlaylistInSchedulePane)node;

				if (onePlaylistInSchedulePane.getPlaylistInScheduleEdit().getPlaylistId().equals(id))
				{
					onePlaylistInSchedulePane.updatePlaylistPicture(imageAsBytes);
				}
			}
		}
	}


	protected void disposeOldOneTrackHistoryPane(List<OnePlaylistInSchedulePane> panesToFree)
																							throws Throwable
	{
		ThreadType.checkNoVisualThread();

		// A null or empty list does nothing, and null entries are skipped.
		if (!CollectionUtilsFm.isEmpty(panesToFree))
		{
			for (OnePlaylistInSchedulePane elem : panesToFree)
			{
				if (elem != null)
				{
					elem.disposeMeAsSafe();
				}
			}
		}
	}


	protected List<OnePlaylistInSchedulePane> createPanesToFree() throws Throwable
	{
		ThreadType.checkNoVisualThread();

		List<OnePlaylistInSchedulePane> result = new ArrayList<>();

		// Every child is cast to OnePlaylistInSchedulePane, so any other node type placed in this
		// box would throw ClassCastException here.
		synchronized(vBoxContForPlaylist)
		{
			for(Node node : vBoxContForPlaylist.getChildren())
			{
				OnePlaylistInSchedulePane oneTrackPane = (OnePlaylistInSchedulePane)node;

				result.add(oneTrackPane);
			}
		}

		return result;
	}


	/**
	 * Returns the first entry only when at least two playlists are stored. With zero or one entry
	 * the result is null.
	 */
	protected PlaylistInScheduleEdit determineNextTrack()
	{
		PlaylistInScheduleEdit result = null;

		synchronized (playlistsModel)
		{
			List<PlaylistInScheduleEdit> tracks = playlistsModel.getObject();

			if (!CollectionUtilsFm.isEmpty(tracks) && tracks.size() > 1)
			{
				result = tracks.get(0);
			}
		}

		return result;
	}


	protected List<PlaylistInScheduleEdit> convertOneTrackPaneListToTracksList(
			List<OnePlaylistInSchedulePane> oneTrackPaneListNew) throws Throwable
	{
		ThreadType.checkNoVisualThread();

		List<PlaylistInScheduleEdit> playlists = new ArrayList<>();

		// Starts at -1 and increments before use, so the first playlist gets index 0.
		int throughIndex = -1;

		for(OnePlaylistInSchedulePane onePlaylistInSchedulePane : oneTrackPaneListNew)
		{
			throughIndex++;

			PlaylistInScheduleEdit playlistInScheduleEdit =
												onePlaylistInSchedulePane.getPlaylistInScheduleEdit();
			playlistInScheduleEdit.setIndex(throughIndex);

			playlists.add(playlistInScheduleEdit);
		}

		return playlists;
	}


	protected OnePlaylistInSchedulePane createOnePlaylistInSchedulePane(
			PlaylistInScheduleEdit playlist, int maxLikesCount) throws Throwable
	{
		ThreadType.checkNoVisualThread();

		OnePlaylistInSchedulePane onePlaylistPane = OnePlaylistInSchedulePane.createInstance(
															playlist, maxLikesCount);


		//фиксируем размеры
		if (oneTrackPaneSize == null)
		{
			oneTrackPaneSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(onePlaylistPane);
		}

		// Every row is capped at the height measured from the first pane, so all rows share one
		// height.
		onePlaylistPane.setMaxHeight(oneTrackPaneSize.getY());

		onePlaylistPane.repaintMe();

		return onePlaylistPane;
	}


	/**
	 * Only refreshes the scroll pane's style; the rows are left untouched.
	 */
	public void repaintMe() throws Throwable
	{
		ThreadType.checkNoVisualThread();

		//измненение стилей скрол-панели
		StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);
	}


	protected CustomPlayer getCustomPlayer()
	{
		return Provider.getAppWrapper().getPlayer();
	}


	/**
	 * Only the fast-speed settings are applied; this pane adds no event handlers of its own.
	 */
	protected void createSettingsForMe()
	{
		getJavaFxUtilsIV().applyFastSpeed(this);
	}


	protected VisualUpdaterProvider getVisualUpdaterProvider()
	{
		return Provider.getAppWrapper().getVisualUpdaterProvider();
	}


	protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
	{
		return JavaFxUtilsIVWrapper.getInstance();
	}


	protected static ThreadUtils getThreadUtils()
	{
		return ThreadUtils.getInstance();
	}


	protected static IAppLogger getAppLogger()
	{
		return Provider.getAppLogger();
	}


	/**
	 * Runs entirely under the disposedModel lock. The rows still attached are disposed but not
	 * removed from the box, then both references are cleared and the flag is set. Any failure is
	 * logged rather than thrown, and a failure before the last step leaves the flag false.
	 */
	public void disposeMeInBackThreadAsSafe()
	{
		try
		{
			synchronized (disposedModel)
			{
				List<OnePlaylistInSchedulePane> oldPlaylistsPanesToFree = createPanesToFree();

				disposeOldOneTrackHistoryPane(oldPlaylistsPanesToFree);

				playlistsModel = null;

				scheduleSettingsPane = null;

				disposedModel.setObject(true);
			}
		}
		catch (Throwable ex)
		{
			getAppLogger().logError(TAG, "", ex);
		}
	}
}
