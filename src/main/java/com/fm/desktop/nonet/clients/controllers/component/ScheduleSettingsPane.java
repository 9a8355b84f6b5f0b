/*
 * Builds the schedule settings screen as a single live instance held in a static Model. A header,
 * a divider and a CenterPaneOfScheduleSettingsPane are stacked in a VBox that fills this
 * AnchorPane. createInstance fills the model slot and disposeMe empties it, both under the model's
 * lock. During init the pane registers an ICoverUpdater with ScheduleCacheProvider, which routes
 * cover images into both schedule caches and into the center pane. loadDataInBackThread then pulls
 * the schedule, user playlists and playlist limit from the cache provider. It chooses between the
 * times-of-day view and the hours view and pushes the results into the center pane. Most other
 * public methods are null-guarded delegations to the header or the center pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.interfaces.ICoverUpdater;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.MainViewPresenter;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ScheduleSettingsPane extends AnchorPane implements IDisposable
{
    private static final String TAG = ScheduleSettingsPane.class.getName();


    private static final double VBOX_CONT_ANCHOR = 0;



    /* Dispose Region */

    private static final Model<ScheduleSettingsPane> scheduleSettingsPaneModel = new Model(null);

    /**
     * Holding the model's lock across the check, the build and the store keeps two concurrent
     * callers from both creating a pane. The slot must be empty (checked with
     * ObjectUtils.requireNull) before a new pane is built, so a second call needs disposeMe to run
     * first.
     */
    public static ScheduleSettingsPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable
    {
        ScheduleSettingsPane scheduleSettingsPane = null;
        synchronized(scheduleSettingsPaneModel)
        {
            ObjectUtils.requireNull(scheduleSettingsPaneModel.getObject());
            scheduleSettingsPane = createInstanceInner(defaultStatePane);
            scheduleSettingsPaneModel.setObject(scheduleSettingsPane);
        }
        return scheduleSettingsPane;
    }

    /**
     * Under the same lock, disposes the stored pane if there is one and clears the slot, so
     * createInstance can run again. Calling it with an empty slot just clears it again.
     */
    public static ScheduleSettingsPane disposeMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        ScheduleSettingsPane scheduleSettingsPane = null;
        synchronized(scheduleSettingsPaneModel)
        {
            scheduleSettingsPane = scheduleSettingsPaneModel.getObject();
            if (scheduleSettingsPane != null)
            {
                scheduleSettingsPane.disposeMeInBackThreadAsSafe();
            }
            // The local is set to null before returning, so this method always returns null,
            // whether or not a pane was stored.
            scheduleSettingsPane = null;
            scheduleSettingsPaneModel.setObject(null);
        }
        ObjectUtils.requireNull(scheduleSettingsPane);
        return scheduleSettingsPane;
    }

    /**
     * The updater reads the centerPane field each time it is called rather than capturing it, so
     * calls that arrive before the center pane exists, or after it is gone, are skipped by the
     * null checks.
     */
    protected ICoverUpdater createICoverUpdater()
    {
        ICoverUpdater iCoverUpdater = new ICoverUpdater()
        {
            @Override
            public void updateCoverInScheduleCaches(String playlistAndPeriodId, byte[] imageAsBytes)
            {
                // The same id and bytes go to both the times-of-day cache and the hours cache, so
                // whichever view is shown later already has the new cover.
                getScheduleCacheProvider().updateCoverInScheduleCache(playlistAndPeriodId, imageAsBytes);
                getScheduleCacheProvider().updateCoverInScheduleCacheForHours(playlistAndPeriodId, imageAsBytes);
            }

            @Override
            public void updateCoverInLeftPane(String playlistAndPeriodId, byte[] imageAsBytes) throws Throwable
            {
                if (centerPane != null)
                {
                    centerPane.updateScheduleCoversInBackThread(playlistAndPeriodId, imageAsBytes);
                }
            }

            @Override
            public void updateCoverInRightPane(String playlistInEditId, byte[] imageAsBytes) throws Throwable
            {
                if (centerPane != null)
                {
                    centerPane.updateRightPaneCoversInBackThread(playlistInEditId, imageAsBytes);
                }
            }
        };

        return iCoverUpdater;
    }

    /* Dispose Region End */




    /* Common Methods Region */


    private static ScheduleSettingsPane createInstanceInner(DefaultStatePane2024 defaultStatePane) throws Throwable
    {
        // Built through the private constructor, so init runs fully before the node's stylesheets
        // are cleared and its own CSS and root class are applied.
        ThreadType.checkNoVisualThread();

        ScheduleSettingsPane scheduleSettingsPane = new ScheduleSettingsPane(defaultStatePane);
        scheduleSettingsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/scheduleSettingsPane.css");
        // The "ssp" suffix is used by every style class of this pane, for example "vbox-cont-ssp"
        // and "white-line-divider-ssp".
        scheduleSettingsPane.getStyleClass().add("root-pane-ssp"); // ssp = ScheduleSettingsPane

        return scheduleSettingsPane;
    }

    private ScheduleSettingsPane(DefaultStatePane2024 defaultStatePane) throws Throwable
    {
        init(defaultStatePane);
    }

    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        // Must be assigned before createVBoxContFtChilds, because the header and the center pane
        // are both created with this value.
        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);

        ICoverUpdater iCoverUpdater = createICoverUpdater();
        // Registered after the VBox is built, so the centerPane field is already set when the
        // cache provider starts sending cover updates.
        getScheduleCacheProvider().init(iCoverUpdater);

        loadChildStyles();
    }

    /**
     * Registers the stylesheets of the child panes used inside the schedule screen up front. It
     * only calls their static loadMyStyle methods and builds none of those panes.
     */
    private void loadChildStyles()
    {
        PeriodEditPane.loadMyStyle();
        ScheduleRepeatPane.loadMyStyle();

        ConfirmSchedulePublishPane.loadMyStyle();

        ConfirmScheduleCopyPane.loadMyStyle();
        ScheduleCopyDropdownPane.loadMyStyle();
        ScheduleCopyDropdownItemPane.loadMyStyle();

        SchedulePlaylistDropdownPane.loadMyStyle();
        SchedulePlaylistDropdownItemPane.loadMyStyle();


    }

    /* Common Methods Region End */




    private VBox vBoxCont = null;

    /**
     * Children are stacked top to bottom as header, divider, center pane. The center pane also
     * receives this instance, which gives it a way back to the settings pane.
     */
    protected VBox createVBoxContFtChilds() throws Throwable
    {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-ssp"); // ssp = ScheduleSettingsPane

        headerForScheduleSettingsPane = HeaderForScheduleSettingsPane.createInstance(defaultStatePane);
        vBox.getChildren().add(headerForScheduleSettingsPane);

        whiteLineDivider = createWhiteLineDivider();
        vBox.getChildren().add(whiteLineDivider);

        centerPane = CenterPaneOfScheduleSettingsPane.createInstance(defaultStatePane, this);
        vBox.getChildren().add(centerPane);

        return vBox;
    }

    private HeaderForScheduleSettingsPane headerForScheduleSettingsPane = null;

    private Pane whiteLineDivider = null;
    protected Pane createWhiteLineDivider() throws Throwable
    {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "white-line-divider-ssp");

        return pane;
    }

    private CenterPaneOfScheduleSettingsPane centerPane;

    protected DefaultStatePane2024 defaultStatePane;

    /**
     * Forwards to the center pane; nothing happens if the center pane has not been created yet.
     */
    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (centerPane != null)
        {
            centerPane.repaintMe();
        }
    }

    /**
     * Forwards the resize start to the center pane only; the header is not told.
     */
    public void startResize() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (centerPane != null)
        {
            centerPane.startResize();
        }
    }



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

    protected IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    public DefaultStatePane2024 getDefaultStatePane()
    {
        return defaultStatePane;
    }


    /**
     * Fills the screen after the pane is built. It first refreshes title, alerts and statuses
     * through the main presenter, then loads the schedule, then the playlists, then the limit, and
     * only then updates the center pane. The boolean from loadScheduleFromBackend picks the
     * default view: true means times of day, false means hours.
     */
    public void loadDataInBackThread() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        getPresenter().updateViewTitle();
        getPresenter().updateViewAlerts();
        getPresenter().updateViewStatuses();

        // Picture sizes are truncated to int for the backend request; for example, a width of 56.9
        // is sent as 56.
        boolean showTimesOfDayPaneAsDefault = getScheduleCacheProvider().loadScheduleFromBackend((int)RoundedPlaylistPicture.getPicturePaneWidth(), (int)RoundedPlaylistPicture.getPicturePaneHeight());

        List<PlaylistInScheduleEdit> availablePlaylists = null;
        try
        {
            availablePlaylists = getScheduleCacheProvider().loadUserPlaylists((int)RoundedPlaylistPicture.getPicturePaneWidth(), (int)RoundedPlaylistPicture.getPicturePaneHeight());
        }
        catch (Exception ex)
        {
            // If loading playlists fails, the error is logged and availablePlaylists stays null,
            // so the playlist update below is skipped while the rest of the load goes on.
            getAppLogger().logError(TAG, "", ex);
        }

        String maxPlaylistCount = getScheduleCacheProvider().loadMaxPlaylists();


        if (centerPane != null)
        {
            centerPane.updateMaxPlaylistCount(maxPlaylistCount);
            centerPane.selectWeekDaysCurrentDay();
            String uniquePlaylistCount = "";
            // The times-of-day branch also requires a non-empty cache. For example, if the flag is
            // true but the cache is empty, neither branch runs: no view is selected and the
            // current playlist count is sent as an empty string.
            if (showTimesOfDayPaneAsDefault && getScheduleCacheProvider().getScheduleCache() != null && !getScheduleCacheProvider().getScheduleCache().isEmpty())
            {
                uniquePlaylistCount = String.valueOf(getScheduleCacheProvider().getUniquePlaylistCount(true));
                centerPane.changeSelectionForTimesOfDayAndHoursButtons(true);
                centerPane.updateWeekDaysCircleStyle();
                centerPane.updateScheduleInBackThread();
            }
            else if (!showTimesOfDayPaneAsDefault && getScheduleCacheProvider().getScheduleCacheForHours() != null)
            {
                // In the hours branch only a non-null hours cache is required; an empty one still
                // selects the hours view.
                uniquePlaylistCount = String.valueOf(getScheduleCacheProvider().getUniquePlaylistCount(false));
                centerPane.changeSelectionForTimesOfDayAndHoursButtons(false);
                centerPane.updateWeekDaysCircleStyle();
                centerPane.updateScheduleHoursInBackThread();
            }
            // Always called, with either the unique playlist count of the selected view or "" when
            // no view was selected.
            centerPane.updateCurrentPlaylistCount(uniquePlaylistCount);
            // An empty list is treated the same as a failed load and leaves the center pane's
            // playlists as they were.
            if (availablePlaylists != null && !availablePlaylists.isEmpty())
            {
                centerPane.updatePlaylistsInBackThread(availablePlaylists);
            }
        }

    }

    public void updateWeekDaysCircleStyle()
    {
        // Queued on a background task and returns at once, so the style may change after this
        // method returns.
        AsyncRXTask.doInBackgroundAsSafe(()->centerPane.updateWeekDaysCircleStyle());
    }

    public void updateWeekDaysCircleStyle(int selectedWeekday)
    {
        // Same as the overload above, but highlights the given weekday.
        AsyncRXTask.doInBackgroundAsSafe(()->centerPane.updateWeekDaysCircleStyle(selectedWeekday));
    }

    /**
     * This and the next four methods forward to the header after the thread guard, and do nothing
     * while the header is null.
     */
    public void updateAddressAndPointName(String address, String pointName) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (headerForScheduleSettingsPane != null)
        {
            headerForScheduleSettingsPane.updateAddressAndPointName(address, pointName);
        }
    }

    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (headerForScheduleSettingsPane != null)
        {
            headerForScheduleSettingsPane.updateStyleForInformationCircleButton(circleButtonType);
        }
    }

    public void updatePlaceId(String placeId) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (headerForScheduleSettingsPane != null)
        {
            headerForScheduleSettingsPane.updatePlaceId(placeId);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> mainViewStatusInfoList) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (headerForScheduleSettingsPane != null)
        {
            headerForScheduleSettingsPane.updateStatuses(mainViewStatusInfoList);
        }
    }

    public void updateAlerts(List<Alert> alertList) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (headerForScheduleSettingsPane != null)
        {
            headerForScheduleSettingsPane.updateAlerts(alertList);
        }
    }


    private MainViewPresenter getPresenter()
    {
        return Provider.getAppWrapper().getMainPresenter();
    }

    protected ScheduleCacheProvider getScheduleCacheProvider()
    {
        return ScheduleCacheProvider.getInstance();
    }

    /**
     * Disposes the center pane and drops the reference to the default state pane. Any failure is
     * logged rather than thrown, so disposeMe can always go on to clear the model slot.
     */
    @Override
    public void disposeMeInBackThreadAsSafe()
    {
        try
        {
            if (centerPane != null)
            {
                centerPane.disposeMeInBackThreadAsSafe();
            }
            defaultStatePane = null;
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
