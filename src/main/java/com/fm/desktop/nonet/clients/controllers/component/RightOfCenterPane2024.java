/*
 * Manages the right-hand area of a center view, where exactly one of three prebuilt panes
 * (translation, volume management, settings) is the single child at a time. init builds the
 * translation pane and shows it at once, then builds the volume and settings panes. Every switch
 * goes through showAnyPane, which clears the children, disposes the translation pane's inner
 * panes, then adds and anchors the target on the main thread. navigateFromSourceToTargetPane wraps
 * a switch in a preloader owned by the shared DefaultStatePane2024 and dispatches on the caller
 * and target pair. Most update methods just forward to the translation pane when it exists.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MyTranslRepainterEvent;
import com.fm.core.ProgressEventParam;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.desktop.common.controllers.component.CommonPreloaderPane;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;
import java.util.Objects;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class RightOfCenterPane2024 extends AnchorPane 
{
	private static final String TAG = RightOfCenterPane2024.class.getName();
	
	private static final double ANY_PANE_ANCHOR = 0.0;
	
	
	public static final double DEFAULT_MIN_MAX_WIDTH = 656;
	
	
	/**
	 * These panes are created once in init and reused; switching only changes which one is
	 * attached, so their state survives being hidden.
	 */
	private TranslationPane translationPane;
	
	private VolumeManageMainPane2024 volumeManageMainPane;
	private SettingsPane settingsPane;
	
	
	/**
	 * The shared state pane is handed to every child pane factory and also hosts the preloader and
	 * the schedule settings pane.
	 */
	private DefaultStatePane2024 defaultStatePane;
	
	
	public static RightOfCenterPane2024 createInstance(
		  final DefaultStatePane2024 defaultStatePane) 
		  throws Throwable
	{
		ThreadType.checkNoVisualThread();


		RightOfCenterPane2024 centerPaneToEnterKey;
		centerPaneToEnterKey = new RightOfCenterPane2024(
			defaultStatePane);
		
		
		centerPaneToEnterKey.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass(
			"/app/styles/rightOfCenterPane2024.css");
		centerPaneToEnterKey.getStyleClass().add(
			"root-pane-rocp2024");

		
		return centerPaneToEnterKey;
	}
	private RightOfCenterPane2024(
		   final DefaultStatePane2024 defaultStatePane) 
		   throws Throwable
	{
		super();

		this.init(defaultStatePane);
	}

	protected void init(
		   final DefaultStatePane2024 defaultStatePane) 
		   throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		this.defaultStatePane = defaultStatePane;
		
		
		this.createSettingsForMe();
	
		
		// The translation pane must exist before it is shown, because showAnyPane rejects a null
		// pane with requireNonNull.
		this.translationPane = this.createTranslationPane();

		this.showTranslationPaneFtReLoadData();
		

		// The volume and settings panes are assigned only after the translation pane is already
		// shown, so until init ends these two fields are null.
		this.volumeManageMainPane = 
			this.createVolumeManageMainPane2024();
		
		
		this.settingsPane = SettingsPane.createInstance(
			defaultStatePane);
	}
	
	protected VolumeManageMainPane2024 createVolumeManageMainPane2024()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		
		VolumeManageMainPane2024 volumeManageMainPane2024Loc;
		
		volumeManageMainPane2024Loc = VolumeManageMainPane2024.
			createInstance(this.defaultStatePane);
		
		return volumeManageMainPane2024Loc;
	}
	
	public void showTranslationPaneFtReLoadData() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		this.showAnyPane(this.translationPane);
		this.translationPane.showDefaultPane();
		
		
		
		
		
	
		// After the pane is attached and reset to its default view, a REPAINT_TOTAL_MAIN_QUEUE
		// event is queued on MyTranslRepainterTask instead of repainting here.
		MyTranslRepainterEvent event = new MyTranslRepainterEvent(
			MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE,
			MyTranslRepainterEventSource.
			RightOfCenterPane2024_showTranslationPaneFtReLoadData);
		MyTranslRepainterTask.getInstance().addEvent(
			event, true);
	}
	
	public void showSettingsPaneFtReLoadData() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		// The settings pane is hidden before it is attached and stays hidden while loadData and
		// repaintMe run, with fixed waits of 300 ms and 200 ms, so about half a second passes
		// before it is made visible again.
		RightOfCenterPane2024.getJavaFxUtilsIV().
		    setVisibilityForNodeAsSafe(this.settingsPane, false);
		
		
		this.showAnyPane(this.settingsPane);
		
		
		
		
		this.settingsPane.loadData();
		
		
		RightOfCenterPane2024.getThreadUtils().safeSleep(300);
		
		
		this.settingsPane.repaintMe();
		
		
		RightOfCenterPane2024.getThreadUtils().safeSleep(200);
		
	
		RightOfCenterPane2024.getJavaFxUtilsIV().
		    setVisibilityForNodeAsSafe(this.settingsPane, true);
	}
	
	public void showOrHideVolumeOptionsPane()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		boolean showing;
		showing = false;
		
		// A non-null parent is taken to mean the volume pane is the current child, since
		// showAnyPane clears every other child; in that case the call toggles back to the
		// translation pane.
		if (this.volumeManageMainPane.getParent() != null)
		{
			showing = true;
		}
		
		
		
		if (showing)
		{
		    this.showTranslationPaneFtReLoadData();
		}
		
		else
		{
			
			// When opening, the volume pane is hidden on the main thread first, attached, given
			// 200 ms, refreshed and repainted, and only then made visible.
			this.getJavaFxUtilsIV().
				publishInMainThreadAsSafeWithWaiting(() -> 
			{	
				this.volumeManageMainPane.setVisible(false);
			});
			
			
			
			this.showAnyPane(this.volumeManageMainPane);
			
			
			
			this.getThreadUtils().safeSleep(200);
			
			
			
			this.volumeManageMainPane.updateSoundOptionsAtForms();
			this.volumeManageMainPane.repaintMe();
			
			
			this.getJavaFxUtilsIV().
				publishInMainThreadAsSafeWithWaiting(() -> 
			{	
				this.volumeManageMainPane.setVisible(true);
			});
		}
	}
	
	protected void showAnyPane(
		  final Pane anyPane)
		  throws Throwable
	{
		ThreadType.checkNoVisualThread();
		Objects.requireNonNull(anyPane);

		
		
		// The old children are removed before the translation pane's inner panes are disposed, and
		// this happens on every switch, even when the target is the translation pane itself.
		this.removeAllPanes();
		this.disposeForInnerPanes();
		
		
		
		// Adding the child and setting its four zero anchors run together in one waiting
		// main-thread call, so the pane is in the scene and fills this area before
		// forceRepaintWhenNodeInScene runs.
		this.getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> 
		{	
			this.getChildren().add(anyPane);
			
			
			this.getJavaFxUtilsIV().setAnchors(
				this, 
				anyPane, 
				RightOfCenterPane2024.ANY_PANE_ANCHOR, 
				RightOfCenterPane2024.ANY_PANE_ANCHOR, 
				RightOfCenterPane2024.ANY_PANE_ANCHOR, 
				RightOfCenterPane2024.ANY_PANE_ANCHOR);
		});
		
		
		
		this.getJavaFxUtilsIV().
		    forceRepaintWhenNodeInScene(anyPane);
	}
	
	protected void removeAllPanes()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
	

		this.getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> 
		{
		    this.getChildren().clear();
		});
	}
	
	protected TranslationPane createTranslationPane() 
		throws Throwable
	{
		TranslationPane translationPaneLoc;
		
		translationPaneLoc = TranslationPane.createInstance(
			this.defaultStatePane);
		
		
		return translationPaneLoc;
	}
	
	public void repaintMe()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		// Null checks cover the window in init before the volume and settings panes are assigned.
		if(this.volumeManageMainPane != null)
		{
			this.volumeManageMainPane.repaintMe();
		}
			
		
		
		if(this.settingsPane != null)
		{
			this.settingsPane.repaintMe();
		}
		
	}
	
	
	public void startResize()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		
	}
	
	
	/**
	 * These forwarding methods do not check which pane is attached, so the translation pane is
	 * updated even while settings or volume options are showing.
	 */
	public void updatePlayerInfo(
	    final MainViewPlayerInfo playerInfo) 
	    throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		if(this.translationPane != null)
		{
			this.translationPane.updatePlayerInfo(playerInfo);
		}
		
		
	}

	public void showOrHideProgressInfo(
		final ProgressEventParam progressEventParam,
		final boolean showProgress) 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		if(this.translationPane != null)
		{
			this.translationPane.showOrHideProgressInfo(
				progressEventParam, showProgress);
		}
	}
	
	
	public void updateSoundOptionsAtForms() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.volumeManageMainPane != null)
		{
			this.volumeManageMainPane.updateSoundOptionsAtForms();
		}
	}
	
	public void updateFormsWhenServicesWasChanged() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.translationPane != null)
		{
			this.translationPane.updateFormsWhenServicesWasChanged();
		}
	}

	public void updateTotalMainQueueInFormsInBackThread(
		final List<TrackFtFlagCurrPlaying> tracksToShow) 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.translationPane != null)
		{
			this.translationPane.updateTotalMainQueueInFormsInBackThread(
				tracksToShow);
		}
	}

	public void updatePlaylistsInBackThread() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.translationPane != null)
		{
			this.translationPane.updatePlaylistsInBackThread();
		}
	}

	public void updateAnnouncesInBackThread() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.translationPane != null)
		{
			this.translationPane.updateAnnouncesInBackThread();
		}
	}

	public void updateTracksHistoryInBackThread() 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.translationPane != null)
		{
			this.translationPane.updateTracksHistoryInBackThread();
		}
	}
	
	/**
	 * The result is true only if the settings pane exists, is attached and is visible; during
	 * showSettingsPaneFtReLoadData it is attached but hidden, so this returns false until the
	 * final step.
	 */
	public boolean isSettingsPaneShowing()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		boolean settingsPaneShowing;
		settingsPaneShowing = false;
		
		
		if(this.settingsPane != null)
		{
			if(this.settingsPane.getParent() != null)
			{
				if(this.settingsPane.isVisible())
				{
					
					settingsPaneShowing = true;
				}
			}
		}
		
		return settingsPaneShowing;
	}
	
	public void navigateFromSourceToTargetPane(
	    final NavigationPaneType paneCaller,
		final NavigationPaneType paneTarget)
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		
		CommonPreloaderPane commonPreloaderPane;
		commonPreloaderPane = null;
		
		try {
			
			// If creating the preloader throws, the finally block still runs with
			// commonPreloaderPane still null.
			commonPreloaderPane = CommonPreloaderPane.createInstance();
			
			
			this.defaultStatePane.showPreloader(commonPreloaderPane);
			
			
			
			
			this.navigateFromSourceToTargetPaneCore(
				paneCaller,
				paneTarget, 
		        commonPreloaderPane, 
		        "navigateFromSourceToTargetPane");
			
			
		}catch (Throwable ex) {
			// The exception is rethrown unchanged; the try block exists so that the finally block
			// always repaints the state pane, waits 500 ms and removes the preloader.
			throw ex;
		}finally {
			
			
			this.defaultStatePane.repaintMe();
			
			
			this.getThreadUtils().safeSleep(500);
			
			this.defaultStatePane.removePreloader(commonPreloaderPane);
		}
	}
	
	protected void navigateFromSourceToTargetPaneCore(
		final NavigationPaneType paneCaller,
		final NavigationPaneType paneTarget,
		final CommonPreloaderPane commonPreloaderPane, 
		final String funcCaller)
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		// only navigateFromSourceToTargetPane may call this method
		AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(
	        "navigateFromSourceToTargetPane", funcCaller);
		
		
		
		
		// Six caller and target pairs are handled; any other pair, for example SETTINGS_PANE to
		// SETTINGS_PANE, matches no branch and changes nothing.
		if(paneCaller == NavigationPaneType.TRASLATION_PANE)
		{
			if(paneTarget == NavigationPaneType.SETTINGS_PANE)
			{
				this.showSettingsPaneFtReLoadData();
			
			}else if(paneTarget == NavigationPaneType.SCHEDULE_EDIT_PANE)
			{
				// For schedule editing, the schedule pane is added by the shared state pane
				// instead of this area, and it is given the preloader.
				this.defaultStatePane.addScheduleSettingsPaneToChilds(
					commonPreloaderPane);
			}
			
			
		}else if(paneCaller == NavigationPaneType.SETTINGS_PANE)
		{
			if(paneTarget == NavigationPaneType.TRASLATION_PANE)
			{
				this.showTranslationPaneFtReLoadData();
				
			}else if(paneTarget == NavigationPaneType.SCHEDULE_EDIT_PANE)
			{
				this.defaultStatePane.addScheduleSettingsPaneToChilds(
		        		commonPreloaderPane);
			}
			
			
		}else if(paneCaller == NavigationPaneType.SCHEDULE_EDIT_PANE)
		{
			if(paneTarget == NavigationPaneType.TRASLATION_PANE)
			{
				this.goFromScheduleToTranslationPane();
				
			}else if(paneTarget == NavigationPaneType.SETTINGS_PANE)
			{
				this.goFromScheduleToSettingsPane();
			}
		}
	}
	
	
	/**
	 * The settings pane is hidden while the schedule pane closes and the translation pane is
	 * shown, and the finally block makes it visible again even if a step throws.
	 */
	protected void goFromScheduleToTranslationPane()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		try {
				
			
			
			this.getJavaFxUtilsIV().setVisibilityForNodeAsSafe(
				this.settingsPane,
		        false);
			
			
			this.defaultStatePane.closeScheduleSettingsPane();
			
			
			
			
			this.showTranslationPaneFtReLoadData();
		
		
		}catch (Throwable ex) {
			throw ex;
		}finally {
			
			this.getJavaFxUtilsIV().setVisibilityForNodeAsSafe(
		        this.settingsPane,
		        true);
		}
	}

	/**
	 * This mirrors goFromScheduleToTranslationPane with the translation pane hidden instead, while
	 * showSettingsPaneFtReLoadData handles the settings pane's own hide and show.
	 */
	protected void goFromScheduleToSettingsPane()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		try {
			
			
			this.getJavaFxUtilsIV().setVisibilityForNodeAsSafe(
				this.translationPane,
		        false);
			
			
			this.defaultStatePane.closeScheduleSettingsPane();
			
			
			
			
			this.showSettingsPaneFtReLoadData();
		
		
		}catch (Throwable ex) {
			throw ex;
		}finally {
			
			this.getJavaFxUtilsIV().setVisibilityForNodeAsSafe(
		        this.translationPane,
		        true);
		}
	}
	
	protected void createSettingsForMe() 
	{
		RightOfCenterPane2024.getJavaFxUtilsIV().applyFastSpeed(this);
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
	protected IAppLogger getAppLogger()
	{
		return Provider.getAppLogger();
	}
	
	
	
	/**
	 * Only the translation pane has inner panes disposed here; showAnyPane calls this on every
	 * switch.
	 */
	public void disposeForInnerPanes()
		throws Throwable
	{
		ThreadType.checkNoVisualThread();
		
		
		if(this.translationPane != null)
		{
			this.translationPane.disposeForInnerPanes();
		}
	}
}
