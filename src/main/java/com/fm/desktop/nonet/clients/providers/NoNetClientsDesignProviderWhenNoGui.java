/*
 * Supplies the desktop design provider used when no GUI is shown, where the limited-function stage
 * returned by getLimitedFuncStage is null. The stage methods for showing, hiding, docking and
 * opening panes from that stage only run the ThreadType visual-thread check, and
 * hideToTrayFromLimitedStage does nothing at all. Place, status, alert, navigation, pane and
 * circle-button calls are forwarded to the main stage root pane taken from DesktopProvider's main
 * wrapper, and are dropped when that pane is null. The window state lives in one field, and
 * setting it also opens the expanded manage pane.
 */
package com.fm.desktop.nonet.clients.providers;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.enums.NoNetClientsWindowState;
import com.fm.desktop.common.core.interfaces.ILimitedFuncStage;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.INoNetClientsDesignProvider;
import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.TrayHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.lib.app.MainViewPresenter;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;

import java.util.List;

public class NoNetClientsDesignProviderWhenNoGui implements INoNetClientsDesignProvider
{

	/**
	 * Starts as VIDEO_WINDOWS_HIDDEN; in this class only setNoNetClientsWindowState writes it and
	 * getNoNetClientsWindowState reads it.
	 */
	protected NoNetClientsWindowState noNetClientsWindowState = NoNetClientsWindowState.VIDEO_WINDOWS_HIDDEN;

	protected TrayHelper getTrayHelper()
	{
		return TrayHelper.getInstance();
	}

	public ILimitedFuncStage getLimitedFuncStage()
	{
		// With null here, updatePlayerPositionForLimitedFuncStage and
		// updatePlayerInfoForLimitedFuncStage fail their null test and forward nothing; an
		// override that returns a real stage makes them forward.
		final ILimitedFuncStage result = null;
		return result;
	}

	@Override
	public void createAndShowLimitedFuncStage() throws Throwable
	{
		// The thread check is the whole effect; no stage is created, so getLimitedFuncStage still
		// gives null afterwards.
		ThreadType.checkNoVisualThread();
	}

	public void closeLimitedFuncStage() throws Throwable
	{
		ThreadType.checkNoVisualThread();
	}

	@Override
	public void openManageExpandedPaneFromLimitedStage() throws Throwable
	{
		ThreadType.checkNoVisualThread();
	}

	protected static SPPlayerProvider getSPPlayerProvider()
	{
		return SPPlayerProvider.getInstance();
	}

	@Override
	public void openManageCollapsedPaneFromLimitedStage() throws Throwable
	{
		ThreadType.checkNoVisualThread();
	}

	/**
	 * Empty body with no thread check, unlike the other limited-stage methods, so it can be called
	 * from any thread.
	 */
	@Override
	public void hideToTrayFromLimitedStage() throws Throwable
	{
	}

	public void updatePlaceId(String placeTitle) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		// A null root pane makes the update a silent no-op rather than an error; the same guard is
		// repeated in every forwarding method below.
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.updatePlaceId(placeTitle);
	}

	public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.updateStatuses(statuses);
	}

	public void updateAlerts(List<Alert> alerts) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.updateAlerts(alerts);
	}

	public void updatePlayerPositionForLimitedFuncStage(final long position, final long duration) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		// For example, position 30000 and duration 120000 reach a stage only if
		// getLimitedFuncStage returns one; here nothing is passed on.
		final ILimitedFuncStage limitedFuncStage = this.getLimitedFuncStage();
		if (limitedFuncStage != null)
			limitedFuncStage.updatePlayerPosition(position, duration);
	}

	public void updatePlayerInfoForLimitedFuncStage(final MainViewPlayerInfo playerInfo) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		final ILimitedFuncStage limitedFuncStage = this.getLimitedFuncStage();
		if (limitedFuncStage != null)
			limitedFuncStage.updatePlayerInfo(playerInfo);
	}

	@Override
	public void openManageExpandedPane(final VisualUpdaterEventType eventTypeForSpVideoPlayer)
	{
		// Unlike the update methods above, this forwarding has no thread check, so it runs on
		// whatever thread calls it.
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.openManageExpandedPane(eventTypeForSpVideoPlayer);
	}

	@Override
	public void openCollapsedOverViewPane()
	{
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.openCollapsedOverViewPane();
	}

	@Override
	public void updateStyleForInformationCircleButton(final CircleButtonType circleButtonType) throws Throwable
	{
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.updateStyleForInformationCircleButton(circleButtonType);
	}

	public void showStageInBackThread(final IStage limitedFuncsStage) throws Throwable
	{
		// The passed stage is not used; only the thread check runs.
		ThreadType.checkNoVisualThread();
	}

	@Override
	public void hideStageInBackThread() throws Throwable
	{
		ThreadType.checkNoVisualThread();
	}

	public void showStageFromTrayInBackThread() throws Throwable
	{
		ThreadType.checkNoVisualThread();
	}

	@Override
	public void showHideLimitedFuncStageInDockPanel(final boolean hideToDockPanel) throws Throwable
	{
		ThreadType.checkNoVisualThread();
	}

	@Override
	public void navigateFromSourceToTargetPane(final NavigationPaneType paneCaller, final NavigationPaneType paneTarget)
			throws Throwable
	{
		final IMainStageRootPane iMainStageRootPane = this.getIMain().getIMainStageRootPane();
		if (iMainStageRootPane != null)
			iMainStageRootPane.navigateFromSourceToTargetPane(paneCaller, paneTarget);
	}

	public String getShortSkinFolder()
	{
		// The same folder name is returned whatever the window state is.
		return "win_no_net_cli";
	}

	protected JavaFxUtilsIVWrapper getJavaFxUtilsIV()
	{
		return JavaFxUtilsIVWrapper.getInstance();
	}

	private MainViewPresenter getPresenter()
	{
		return Provider.getAppWrapper().getMainPresenter();
	}

	protected IMain getIMain()
	{
		// Every root pane lookup in this class goes through this getter.
		return DesktopProvider.getMainWrapper();
	}

	@Override
	public NoNetClientsWindowState getNoNetClientsWindowState()
	{
		return this.noNetClientsWindowState;
	}

	@Override
	public void setNoNetClientsWindowState(final NoNetClientsWindowState noNetClientsWindowState,
			final VisualUpdaterEventType eventTypeForSpVideoPlayer) throws Throwable
	{
		ThreadType.checkNoVisualThread();
		// The state is assigned before the pane is opened, so a read of getNoNetClientsWindowState
		// during openManageExpandedPane already sees the new value.
		this.noNetClientsWindowState = noNetClientsWindowState;
		// The expanded pane opens for every state passed in; when the root pane is null only the
		// field changes.
		this.openManageExpandedPane(eventTypeForSpVideoPlayer);
	}

}
