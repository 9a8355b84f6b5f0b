/*
 * A JavaFX AnchorPane that layers a full-size background image, a hidden video player pane and
 * switchable content panes (expanded overview, optional collapsed overview, schedule settings,
 * preloader), then forwards player, queue, status and style updates to whichever of those panes
 * exist. Nearly every public method must be called off the JavaFX thread, and child-list changes
 * are posted to the JavaFX thread with publishInMainThreadAsSafeWithWaiting, so the caller blocks
 * until the scene graph has changed. Switching views follows one pattern: remove the switchable
 * panes, then re-add the wanted one, which also puts it on top of the z-order. Delegate fields may
 * be null and are checked before each call.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.MyTranslRepainterEvent;
import com.fm.core.ProgressEventParam;
import com.fm.core.TotalMainQTrack;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.core.interfaces.IRepaintMe;
import com.fm.desktop.common.controllers.component.CommonPreloaderPane;
import com.fm.desktop.common.controllers.component.ResizableBackImage;
import com.fm.desktop.common.controllers.component.VideoPlayerPane2023;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.desktop.common.wrappers.player.VLCVideoPlayerSP;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.provider.TrackListPaneDataProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.lib.utils.handler.RxHandler;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

/**
 * Implements IRepaintMe so a parent can cascade repaintMe and startResize into this pane; the
 * order of getChildren decides what draws on top of what.
 */
public class DefaultStatePane2024 extends AnchorPane implements IRepaintMe {
	private static final String TAG = DefaultStatePane2024.class.getName();
	
	/**
	 * Zero on all four sides stretches the background image over the whole pane.
	 */
	private static final double BACK_IMAGE_PANE_ANCHOR = 0;

	/**
	 * Margin of 52 shared by the expanded overview, schedule settings and preloader panes, so they
	 * occupy the same inset area.
	 */
	public static final double VBOX_CONT_ANCHOR = 52;

	private static final double RESIZEABLE_BACK_IMAGE_ANCHOR = 0;

	/**
	 * Upper bound for the visibility wait loop; with its 500 ms step this allows at most 8
	 * attempts.
	 */
	private static final long MAX_WAITING_TIME_FOR_VIDEO_PLAYER_VISIBLE_MS = 4 * 1000;

	/**
	 * The collapsed pane gets 52 on left and right, 33 on top and 0 at the bottom, so it reaches
	 * the lower edge, unlike the expanded pane.
	 */
	private static final double COLLAPSED_PANE_LEFT_RIGHT_ANCHOR = 52;
	private static final double COLLAPSED_PANE_TOP_ANCHOR = 33;
	private static final double COLLAPSED_PANE_BOTTOM_ANCHOR = 0;

	private ResizableBackImage resizableBackImage;

	private VideoPlayerPane2023 videoPlayerPane2023;
	
	private ExpandedOverViewPane2024 expandedOverViewPane;
	
	private CollapsedOverViewPane2024 collapsedOverViewPane;
	
	private ScheduleSettingsPane scheduleSettingsPane;
	
	/**
	 * Used only to delay the repaint that follows opening the collapsed pane.
	 */
	private RxHandler rxHandler = new RxHandler();

	private ComponentsBankPane componentsBankPane;

	/**
	 * Factory that runs init off the JavaFX thread, clears any stylesheets on the new pane,
	 * registers the shared stylesheet through StyleController and tags the root with its style
	 * class.
	 */
	public static DefaultStatePane2024 createInstance() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		DefaultStatePane2024 defaultStatePane = new DefaultStatePane2024();
		defaultStatePane.getStylesheets().clear();
		
		StyleController.getInstance().addNewStyleClass("/app/styles/defaultStatePane2024.css");
		defaultStatePane.getStyleClass().add("root-pane-dsp2024");
		
		return defaultStatePane;
	}
	
	private DefaultStatePane2024() throws Throwable {
		init();
	}
	
	/**
	 * Children are added in a fixed order, background first and video player second, so both stay
	 * beneath every overview pane added later.
	 */
	protected void init() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		createSettingsForMe();
		
		// add back image to visual tree
		resizableBackImage = ResizableBackImage.createInstance(
				getAppLogger(), 
				"app/assets/images/bg_image_shutterstoct_official.jpg", 
				"win_no_net_cli/drawable/bg_back.png"
			);
		getChildren().add(resizableBackImage);
		getJavaFxUtilsIV().setAnchors(this, resizableBackImage, BACK_IMAGE_PANE_ANCHOR, BACK_IMAGE_PANE_ANCHOR, BACK_IMAGE_PANE_ANCHOR, BACK_IMAGE_PANE_ANCHOR);
		
		
		// The video pane starts hidden; showOrHideVideoPlayer is what makes it visible later.
		videoPlayerPane2023 = VideoPlayerPane2023.createInstance();
		videoPlayerPane2023.setVisible(false);
		getChildren().add(videoPlayerPane2023);
		getJavaFxUtilsIV().setAnchors(this, videoPlayerPane2023, RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR);


		expandedOverViewPane = ExpandedOverViewPane2024.createInstance(this);
		
		// The collapsed pane is built only when SP video players are disabled; otherwise it stays
		// null and every collapsed-pane call in this class is skipped.
		final boolean enableToInitVideoPlayersSP = getSPPlayerProvider().isEnableToInitVideoPlayers();
		if (!enableToInitVideoPlayersSP) {
			// create collapsedOverViewPane
			collapsedOverViewPane = CollapsedOverViewPane2024.createInstance(this);
		}

		// add expandedOverViewPane to visual tree
		addManageExpandedPaneToChilds();
	}

	
	/**
	 * Whatever was shown before, this clears the switchable panes and leaves the expanded pane on
	 * top.
	 */
	public void showNeedingPaneAtFront() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		removeExpandedFtCollapsedPanes();
		
		// always manageExpandedPane!!!
		addManageExpandedPaneToChilds();
	}
	
	
	/**
	 * Records which pane is currently attached, attaches both overview panes so both can be laid
	 * out, repaints three times 200 ms apart (about 600 ms), then restores the earlier view. If
	 * the expanded pane was not attached, the collapsed pane is restored; when the collapsed pane
	 * is null too, the expanded pane comes back instead.
	 */
	public void addAllInnerPanesToVisualTreeeFtRepaint() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		Node defaulNode = collapsedOverViewPane;
		if (getChildren().contains(expandedOverViewPane)) {
			defaulNode = expandedOverViewPane;
		}

		addManageExpandedPaneToChilds();
		addCollapsedOverViewPaneToChilds();
		
		for (int i = 0; i < 3; i++) {
			getThreadUtils().safeSleep(200);
			repaintMe();
		}
		
		removeExpandedFtCollapsedPanes();
		
		// A null defaulNode means neither pane could be chosen, which falls through to showing the
		// expanded pane.
		if (defaulNode != null && defaulNode.equals(collapsedOverViewPane)) {
			addCollapsedOverViewPaneToChilds();
		} else {
			addManageExpandedPaneToChilds();
		}
	}

	/**
	 * Detaches the expanded, collapsed, schedule settings and components-bank panes in one
	 * JavaFX-thread step; the background, video player and preloader stay attached.
	 */
	public void removeExpandedFtCollapsedPanes() {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			getChildren().remove(expandedOverViewPane);
			
			if (collapsedOverViewPane != null) {
				getChildren().remove(collapsedOverViewPane);	
			}
			
			if (scheduleSettingsPane != null) {
				getChildren().remove(scheduleSettingsPane);
			}

			if (componentsBankPane != null) {
				getChildren().remove(componentsBankPane);
			}
		});
	}
	
	/**
	 * Removing before adding moves an attached pane to the top and avoids the exception JavaFX
	 * throws when the same node is added twice to one child list.
	 */
	protected void addCollapsedOverViewPaneToChilds() {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			if (collapsedOverViewPane != null) {
				getChildren().remove(collapsedOverViewPane);
				getChildren().add(collapsedOverViewPane);
				getJavaFxUtilsIV().setAnchors(this, collapsedOverViewPane, COLLAPSED_PANE_TOP_ANCHOR, COLLAPSED_PANE_LEFT_RIGHT_ANCHOR,
						COLLAPSED_PANE_BOTTOM_ANCHOR, COLLAPSED_PANE_LEFT_RIGHT_ANCHOR);
			}
		});
	}
	
	/**
	 * Besides re-attaching the expanded pane on top, this queues a REPAINT_TOTAL_MAIN_QUEUE event
	 * so the queue shown in the pane is redrawn after the view changes.
	 */
	public void addManageExpandedPaneToChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			getChildren().remove(expandedOverViewPane);
			getChildren().add(expandedOverViewPane);
			getJavaFxUtilsIV().setAnchors(this, expandedOverViewPane, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
					VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
		});

		// repaint queue after change the view!!!!
		MyTranslRepainterEvent event = new MyTranslRepainterEvent(MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE,
				MyTranslRepainterEventSource.DefaultStatePane2024_showTracksListPaneTabCore);
		// Queued only after the blocking JavaFX-thread call has returned, so the repaint applies
		// to the pane once it is in the scene.
		MyTranslRepainterTask.getInstance().addEvent(event, true);
	}
	
	
	/**
	 * Disposes the settings pane, detaches all switchable panes and clears the field so repaintMe
	 * and status updates stop reaching it, then returns to the expanded pane.
	 */
	public void closeScheduleSettingsPane() throws Throwable {
		ThreadType.checkNoVisualThread();
		ScheduleSettingsPane.disposeMe();
		removeExpandedFtCollapsedPanes();
		scheduleSettingsPane = null;
		addManageExpandedPaneToChilds();
	}
	
	
	/**
	 * Navigation between sub-panes is handled entirely by the expanded overview pane.
	 */
	public void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.navigateFromSourceToTargetPane(paneCaller, paneTarget);	
		}
	}

	
	/**
	 * Passed through to the video player pane; this is a no-op if that pane is null.
	 */
	public void setEnableUpdateDisplayOfMainStageState(boolean enableToUpdDisplay) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (videoPlayerPane2023 != null) {
			videoPlayerPane2023.setEnableUpdateDisplayOfMainStageState(enableToUpdDisplay);	
		}
	}
	
	public void setActualFrameIntervalForVlcVideoPlayer(long actualFrameIntervalNew) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (videoPlayerPane2023 != null) {
			videoPlayerPane2023.setActualFrameIntervalForVlcVideoPlayer(actualFrameIntervalNew);	
		}
	}


	/**
	 * Creates a new settings pane and inserts it just below the given preloader when the preloader
	 * is attached, so the preloader stays on top while data loads. Example: children [background,
	 * video, preloader] give index 2, so settings go to index 2 and the preloader moves to 3. If
	 * the preloader is absent, settings are appended on top.
	 */
	public void addScheduleSettingsPaneToChilds(CommonPreloaderPane commonPreloaderPane) throws Throwable {
		ThreadType.checkNoVisualThread();
		try {
			scheduleSettingsPane = ScheduleSettingsPane.createInstance(this);
			
			removeExpandedFtCollapsedPanes();
			
			CommonPreloaderPane commonPreloaderPaneFinal = commonPreloaderPane;
			getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
				// Removing first keeps indexOf working on a list that cannot already hold the
				// settings pane, and prevents a duplicate-child error.
				getChildren().remove(scheduleSettingsPane);
				
				int preloaderPaneIndex = getChildren().indexOf(commonPreloaderPaneFinal);
				if (preloaderPaneIndex >= 0) {
					getChildren().add(preloaderPaneIndex, scheduleSettingsPane);	
				} else {
					getChildren().add(scheduleSettingsPane);	
				}

				getJavaFxUtilsIV().setAnchors(this, scheduleSettingsPane, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
						VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
			});

			// Data loading starts only after the pane is in the scene.
			scheduleSettingsPane.loadDataInBackThread();
		} catch (Throwable ex) {
			throw ex;
		} finally {
			// The repaint runs in finally, so it happens after loading succeeds and also after it
			// throws.
			scheduleSettingsPane.repaintMe();
		}
	}


	/**
	 * Puts the preloader on top of every other child with the shared 52 margin; a null preloader
	 * is ignored.
	 */
	public void showPreloader(CommonPreloaderPane commonPreloaderPane) {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			if (commonPreloaderPane != null) {
				getChildren().remove(commonPreloaderPane);
				getChildren().add(commonPreloaderPane);
				getJavaFxUtilsIV().setAnchors(this, commonPreloaderPane, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
						VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);	
			}
		});
	}


	/**
	 * A null preloader is ignored here, and removing one that is not attached changes nothing.
	 */
	public void removePreloader(CommonPreloaderPane commonPreloaderPane) {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			if (commonPreloaderPane != null) {
				getChildren().remove(commonPreloaderPane);
			}
		});
	}



	/**
	 * After swapping the collapsed pane for the expanded one, the given event type is passed to
	 * VLCVideoPlayerSP so the SP players can update their visibility for the new view.
	 */
	public void openManageExpandedPane(VisualUpdaterEventType eventTypeForSpVideoPlayer) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		closeCollapsedOverViewPane();
		addManageExpandedPaneToChilds();
		
		VLCVideoPlayerSP.addEventToUpdVisibilityPlayersAsSafe(eventTypeForSpVideoPlayer);
	}
	
	/**
	 * The swap runs inside one JavaFX-thread task. The repaint is delayed 1500 ms and goes through
	 * repaintMeAsSafe, because repaintMe itself refuses to run on the visual thread.
	 */
	public void openCollapsedOverViewPane() {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			closeManageExpandedPane();
			addCollapsedOverViewPaneToChilds();
			
			rxHandler.postDelayed(() -> {
				repaintMeAsSafe();
			}, 1500l);
		});
	}
	
	/**
	 * Wraps repaintMe in a RunnableAsSafe and queues it on the visual updater provider instead of
	 * running it here; failures while queuing are logged rather than thrown, so callers need no
	 * throws clause.
	 */
	public void repaintMeAsSafe() {
		try {
			VisualUpdaterEventType eventType = VisualUpdaterEventType.defaultStatePane_repaintMe;
			// init simple Runnable
			RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
					getAppLogger(), 
					() -> repaintMe()
			);
			VisualUpdaterEvent visualUpdaterEvent = new VisualUpdaterEvent(eventType, runnableAsSafe);
			getVisualUpdaterProvider().addEvent(visualUpdaterEvent);
		} catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}
	
	
	public void closeManageExpandedPane() {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			getChildren().remove(expandedOverViewPane);
		});
	}
	
	protected void closeCollapsedOverViewPane() {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			if (collapsedOverViewPane != null) {
				getChildren().remove(collapsedOverViewPane);
			}
		});
	}
	
	/**
	 * Cascades the repaint through every child that exists, starting with the background; it must
	 * run off the JavaFX thread like the children's repaintMe methods it calls.
	 */
	@Override
	public void repaintMe() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (resizableBackImage != null) {
			resizableBackImage.repaintMe();
		}

		if (expandedOverViewPane != null) {
			expandedOverViewPane.repaintMe();	
		}
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.repaintMe();	
		}
		
		if (videoPlayerPane2023 != null) {
			videoPlayerPane2023.repaintMe();
		}
		
		if (componentsBankPane != null) {
			componentsBankPane.repaintMe();	
		}

		if (scheduleSettingsPane != null) {
			scheduleSettingsPane.repaintMe();	
		}
	}

	/**
	 * Only the overview, video player and components-bank panes are told to start resizing; the
	 * background and schedule settings panes are not.
	 */
	@Override
	public void startResize() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.startResize();	
		}
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.startResize();	
		}

		if (videoPlayerPane2023 != null) {
			videoPlayerPane2023.startResize();
		}
		
		if (componentsBankPane != null) {
			componentsBankPane.startResize();
		}
	}


	/**
	 * Each change to this pane's bounds queues one visual-updater event that repaints only the
	 * background image, so the image follows window resizes without a full repaint.
	 */
	protected void createSettingsForMe() {
		getJavaFxUtilsIV().applyFastSpeed(this);
		
		//added listener for changing bounds
		boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
		    @Override
		    public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds t1) {
		    	RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
		    			getAppLogger(), 
		    			() -> {
		    		        if (resizableBackImage != null) {
						        resizableBackImage.repaintMe();	
		    		        }
		    			}
		    	);
			    VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.defaultStatePane2024_changeBounds, runnableAsSafe);
			    getVisualUpdaterProvider().addEvent(event);
		    }
		});
	}


	/**
	 * Compares the two sizes after truncating each to int; for example a width of 1280.7 against
	 * 1280.2 counts as equal, while 1279.9 against 1280.0 does not.
	 */
	private boolean isEqualsSizes(double windowWidth, double windowHeight, double fitWidth, double fitHeight) {
		boolean equals = false;
		
		if ((int) fitWidth == (int) windowWidth &&
			(int) fitHeight == (int) windowHeight) {
			
			equals = true;
		}
		
		return equals;
	}	


	/**
	 * On macOS or Unix the pane's own size is used; on other systems the enclosing window's size
	 * is used, and 0 by 0 is returned when the pane has no window yet.
	 */
	private PointFM getWindowSize() {
		double windowWidth = 0;
		double windowHeight = 0;
		
		if (OSValidator.getInstance().isMacOrUnixAndNotAndroid()) {
			windowWidth = getWidth();
			windowHeight = getHeight();
		} else {
			Window window = getJavaFxUtilsIV().getWindowByComponent(this);
			if (window != null) {
				windowWidth = window.getWidth();
				windowHeight = window.getHeight();
			}
		}
		
		PointFM result = new PointFM(windowWidth, windowHeight);
		
		return result;
	}
	
	
	
	/**
	 * Position and duration go to both overview panes, so the collapsed view stays in step even
	 * while detached.
	 */
	public void updatePlayerPosition(long position, long duration) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updatePlayerPosition(position, duration);	
		}
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updatePlayerPosition(position, duration);	
		}
	}
	

	/**
	 * The same player info goes to both overview panes, whichever of them is currently attached.
	 */
	public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updatePlayerInfo(playerInfo);	
		}
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updatePlayerInfo(playerInfo);	
		}
	}


	/**
	 * Sound options are shown only in the expanded overview pane, so only it is updated here.
	 */
	public void updateSoundOptionsAtForms() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateSoundOptionsAtForms();	
		}
	}
	
	public void updateSoundOptionsInLeftPaneOnly() throws Throwable {
		ThreadType.checkNoVisualThread();

		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateSoundOptionsInLeftPaneOnly();	
		}
	}

	/**
	 * Must run neither on the JavaFX thread nor on the visual updater thread. It builds the
	 * displayed queue without the first currently playing track, honouring dev mode, and gives it
	 * to the expanded pane. It then derives the next track from that same list and pushes it to
	 * the player and the collapsed pane.
	 */
	public void updateTotalMainQueueInFormsInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
		ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
		
		final boolean devMode = this.getIMain().isDevMode();
		
		TrackListPaneDataProvider trackListPaneDataProvider = new TrackListPaneDataProvider();
		List<TrackFtFlagCurrPlaying> tracksToShow 
			= trackListPaneDataProvider.createQueueToShowWOFirstCurrPlayingTrack(devMode)
		;
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateTotalMainQueueInFormsInBackThread(tracksToShow);	
		}
		
		// Derived from the already filtered list, so the player and the collapsed pane see the
		// same next track as the queue display.
		TotalMainQTrack nextTrack = TrackListPaneDataProvider.determineNextTrack(tracksToShow);
		if (getCustomPlayer() != null) {
			getCustomPlayer().setNextTrack(nextTrack);	
		}

		updateNextTrack(nextTrack);
	}
	
	
	public void updatePlaylistsInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updatePlaylistsInBackThread();	
		}
	}
	
	public void updateAnnouncesInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateAnnouncesInBackThread();	
		}
	}
	
	
	public void updateTracksHistoryInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateTracksHistoryInBackThread();	
		}
	}

	
	protected CustomPlayer getCustomPlayer() {
		return Provider.getAppWrapper().getPlayer();
	}

	protected SPPlayerProvider getSPPlayerProvider() {
		return SPPlayerProvider.getInstance();
	}


	/**
	 * Acts only when SP video players are disabled and the requested visibility differs from the
	 * current one. This skips the wait loop, the header opacity update and the full repaint when
	 * nothing would change.
	 */
	public void showOrHideVideoPlayer(boolean videoPlayerVisible) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		final boolean enabledSPVideoPlayers = getSPPlayerProvider().isEnableToInitVideoPlayers();

		if (!enabledSPVideoPlayers) {
			if (videoPlayerPane2023 != null) {
				boolean currVisibleForVideoPlayerPane2023 = videoPlayerPane2023.isVisible();
				
				if (currVisibleForVideoPlayerPane2023 != videoPlayerVisible) {
					changeVisibilityForVideoPlayerFtWaiting(videoPlayerVisible);
					updateOpacityForCollapsedOverViewHeader();
					
					repaintMe();
				}
			}
		}
		
	}
	
	/**
	 * Posts setVisible to the JavaFX thread, sleeps 500 ms, then reads isVisible from this thread.
	 * It stops as soon as the value matches or when 4000 ms have passed. For example, if the first
	 * post takes effect, the loop exits after one pass; otherwise it gives up after 8 passes
	 * without signalling failure.
	 */
	protected void changeVisibilityForVideoPlayerFtWaiting(boolean videoPlayerVisibleEtalon) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		
		long waitingTimeMs = 0;
		final long waitingIntervalMs = 500;
		
		boolean exit = false;
		while (!exit) {
			// The post is repeated on each pass because publishInMainThreadAsSafe does not wait
			// for the change to be applied.
			getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
				videoPlayerPane2023.setVisible(videoPlayerVisibleEtalon);
			});
			getThreadUtils().safeSleep(waitingIntervalMs);
			
			waitingTimeMs += waitingIntervalMs;
			
			boolean actualVisible = videoPlayerPane2023.isVisible();
			if (actualVisible == videoPlayerVisibleEtalon) {
				exit = true;
			}
			
			if (waitingTimeMs >= MAX_WAITING_TIME_FOR_VIDEO_PLAYER_VISIBLE_MS) {
				exit = true;
			}
		}

	}

	public void updateOpacityForCollapsedOverViewHeader() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updateOpacityForCollapsedOverViewHeader();
		}
	}


	public void showOrHideProgressInfo(ProgressEventParam progressEventParam, boolean showProgress) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.showOrHideProgressInfo(progressEventParam, showProgress);	
		}
	}

	/**
	 * Acts only when the collapsed pane exists and is attached to a parent, so a detached
	 * collapsed pane is left untouched.
	 */
	public void showGusliFMCenterPaneAsSafe() {
		if (collapsedOverViewPane != null && collapsedOverViewPane.getParent() != null) {
			collapsedOverViewPane.showGusliFMCenterPaneAsSafe();
		}
	}

	/**
	 * Returns false when the video player pane is null.
	 */
	public boolean isVideoPlayerPane2023Visible() {
		boolean result = false;
		
		if (videoPlayerPane2023 != null) {
			result = videoPlayerPane2023.isVisible();	
		}
		
		return result;
	}


	/**
	 * Address and point name go to all three info-carrying panes that exist.
	 */
	public void updateAddressAndPointName(String address, String pointName) throws Throwable {
		ThreadType.checkNoVisualThread();

		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateAddressAndPointName(address, pointName);	
		}

		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updateAddressAndPointName(address, pointName);	
		}
		
		if (scheduleSettingsPane != null) {
			scheduleSettingsPane.updateAddressAndPointName(address, pointName);
		}
	}


	/**
	 * The toggle is queued on the visual updater provider instead of running directly; queuing
	 * errors are logged, not thrown.
	 */
	public void showOrHideVolumeOptionsPaneAsSafe() {
		try {
			// init simple Runnable
			RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
					getAppLogger(),
					() ->{
						if (expandedOverViewPane != null) {
							expandedOverViewPane.showOrHideVolumeOptionsPane();	
						}
					}
			);
			VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.defaultStatePane2024_showOrHideVolumeOptionsPane, runnableAsSafe);
			getVisualUpdaterProvider().addEvent(event);
		} catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}

	/**
	 * The next track is displayed only by the collapsed pane.
	 */
	public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updateNextTrack(nextTrack);
		}
	}

	/**
	 * The same button style goes to the expanded, collapsed and schedule settings panes, so the
	 * button looks the same in every view.
	 */
	public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateStyleForInformationCircleButton(circleButtonType);
		}
		
		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updateStyleForInformationCircleButton(circleButtonType);
		}

		if (scheduleSettingsPane != null) {
			scheduleSettingsPane.updateStyleForInformationCircleButton(circleButtonType);
		}
	}

	/**
	 * The place title is forwarded to each of the three overview and settings panes that exist.
	 */
	public void updatePlaceId(String placeTitle) throws Throwable {
		ThreadType.checkNoVisualThread();

		if (expandedOverViewPane != null) {
			expandedOverViewPane.updatePlaceId(placeTitle);	
		}

		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updatePlaceId(placeTitle);	
		}
		
		if (scheduleSettingsPane != null) {
			scheduleSettingsPane.updatePlaceId(placeTitle);
		}
	}

	/**
	 * Statuses reach the schedule settings pane too, so it stays current while it replaces the
	 * overview.
	 */
	public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
		ThreadType.checkNoVisualThread();

		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateStatuses(statuses);	
		}

		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updateStatuses(statuses);	
		}
		
		if (scheduleSettingsPane != null) {
			scheduleSettingsPane.updateStatuses(statuses);
		}
	}

	/**
	 * Alerts go to the three panes that show them; a null pane is skipped.
	 */
	public void updateAlerts(List<Alert> alerts) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateAlerts(alerts);	
		}

		if (collapsedOverViewPane != null) {
			collapsedOverViewPane.updateAlerts(alerts);	
		}
		
		if (scheduleSettingsPane != null) {
			scheduleSettingsPane.updateAlerts(alerts);
		}
	}

	/**
	 * Only the expanded pane reacts to service changes.
	 */
	public void updateFormsWhenServicesWasChanged() throws Throwable {
		ThreadType.checkNoVisualThread();

		if (expandedOverViewPane != null) {
			expandedOverViewPane.updateFormsWhenServicesWasChanged();
		}
	}

	public VideoPlayerPane2023 getVideoPlayerPane2023() {
		return videoPlayerPane2023;
	}

	/**
	 * Looked up from the app wrapper on each call rather than cached in a field.
	 */
	protected VisualUpdaterProvider getVisualUpdaterProvider() {
		return Provider.getAppWrapper().getVisualUpdaterProvider();
	}
	
	
	/**
	 * Static so the static factory and instance code share the same singleton helper.
	 */
	protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
		return JavaFxUtilsIVWrapper.getInstance();
	}
	
	protected static ThreadUtils getThreadUtils() {
		return ThreadUtils.getInstance();
	}
	
	protected IAppLogger getAppLogger() {
		return Provider.getAppLogger();
	}

	protected IMain getIMain() {
		return DesktopProvider.getMainWrapper();
	}
	

	/**
	 * The id of the visual updater thread, which updateTotalMainQueueInFormsInBackThread refuses
	 * to run on.
	 */
	protected long getVisualUpdaterProviderThreadId() {
		return Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
	}
	
}
