/*
 * Shows the playlists assigned to one period (picked by periodIndex) of the selected day and lets
 * the user drop a playlist onto it. A drop arrives on the FX thread as a JSON string, which is
 * parsed into a PlaylistInScheduleEdit and written into one of two schedule caches; the flag
 * isTimesOfDayPeriodsActive chooses between the times-of-day cache and the hourly cache. The pane
 * is then rebuilt on a background thread, and the new child panes are published back to the main
 * thread. Construction through createInstance, the constructor and init must run off the visual
 * thread. The period rebuild and the cover refresh both lock updatePeriodInBackThreadLocker, so
 * they run one at a time.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.Period;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class PeriodPane extends AnchorPane {
    private static final String TAG = PeriodPane.class.getName();

    /**
     * The core update methods throw unless they are passed exactly these constants, so in normal
     * use they are reached only through their locked wrapper methods.
     */
    private static final String CALLER_ETALON_TO_UPDATE_PERIOD = "updatePeriodInBackThread";
    private static final String CALLER_ETALON_TO_UPDATE_PERIOD_COVER = "updatePeriodCoversInBackThread";

    private static final double PERIOD_PANE_ANCHOR = 0.0;

    private int periodIndex;
    private ScheduleSettingsPane scheduleSettingsPane;
    private LeftOfCenterSchedulePane leftOfCenterSchedulePane;
    /**
     * Shared by updatePeriodInBackThread and updatePeriodCoversInBackThread, so a rebuild of the
     * children and a cover refresh never overlap.
     */
    private volatile Object updatePeriodInBackThreadLocker = new Object();
    /**
     * Holds either one PlaylistInSchedulePane per playlist or a single AddPlaylistToSchedulePane;
     * updatePeriodCore clears and refills it.
     */
    private VBox periodPane;

    // 1. Create an instance of the component from the main GUI (Usually the Controller)
    public static PeriodPane createInstance(int periodIndex, ScheduleSettingsPane scheduleSettingsPane,
            LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
        ThreadType.checkNoVisualThread();
        PeriodPane periodPane = new PeriodPane(periodIndex, scheduleSettingsPane, leftOfCenterSchedulePane);
        // The node's own stylesheets are cleared, and the CSS file is registered through
        // StyleController, which the added root style class relies on.
        periodPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/periodPane.css");
        periodPane.getStyleClass().add("root-pane-period-pane");
        return periodPane;
    }

    // 2. Constructor (Use this constructor parameters as for the init method, and call init method immediately).
    private PeriodPane(int periodIndex, ScheduleSettingsPane scheduleSettingsPane,
            LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
        init(periodIndex, scheduleSettingsPane, leftOfCenterSchedulePane);
    }

    // 3. Init all.
    protected void init(int periodIndex, ScheduleSettingsPane scheduleSettingsPane,
            LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
        ThreadType.checkNoVisualThread();
        // The drag handlers are installed before the fields are set, which works because they read
        // periodIndex and the panes only when an event fires.
        createSettingsForMe();

        this.periodIndex = periodIndex;
        this.scheduleSettingsPane = scheduleSettingsPane;
        this.leftOfCenterSchedulePane = leftOfCenterSchedulePane;

        // Create all dependent Nodes.
        periodPane = createRootPeriodPane();

        // Add all items owner root elements.
        getChildren().add(periodPane);

        // Set anchors
        getJavaFxUtilsIV().setAnchors(this, periodPane, PERIOD_PANE_ANCHOR, PERIOD_PANE_ANCHOR, PERIOD_PANE_ANCHOR,
                PERIOD_PANE_ANCHOR);
    }

    protected VBox createRootPeriodPane() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-period-pane");
        return vBox;
    }

    // You can call this method to repaint component externally (Usually calls after ViewModel Store operation)
    public void repaintMe() throws Throwable {
        // Only checks the thread and does no repaint work.
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        this.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // A transfer mode is accepted only for drags from another source that carry a
                // string; with nothing accepted, JavaFX does not deliver the drop to this pane.
                if (event.getGestureSource() != PeriodPane.this && event.getDragboard().hasString()) {
                    event.acceptTransferModes(TransferMode.ANY);
                }
                event.consume();
            }
        });
        this.setOnDragEntered(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // The body is empty, so entering only consumes the event.
                if (event.getGestureSource() != PeriodPane.this && event.getDragboard().hasString()) {
                }
                event.consume();
            }
        });
        this.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                event.consume();
            }
        });
        this.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Delegates to finishDroppingAsSafe, which catches every Throwable so the handler
                // never throws.
                finishDroppingAsSafe(event);
            }
        });
    }

    protected void finishDroppingAsSafe(DragEvent event) {
        try {
            // Must run on the visual thread, where the dragboard is read.
            ThreadType.checkVisualThread();

            // if there is a string data on dragboard, read it and use it
            Dragboard db = event.getDragboard();
            boolean success = false;
            String recoveredDataToString = "";
            PlaylistInScheduleEdit recoveredData = null;
            if (db.hasString()) {
                // The string is parsed as JSON with Jackson; malformed JSON throws, is logged
                // below, and the drop is never marked completed.
                recoveredData = getJacksonMapper().readValue(db.getString(), PlaylistInScheduleEdit.class);
                recoveredDataToString = recoveredData.toString();
                success = true;
            }
            // The cache is a list of days, each holding a list of periods; the statically selected
            // day and this pane's periodIndex pick the target period.
            int currentDayIndex = LeftOfCenterSchedulePane.getSelectedDayIndex();
            ArrayList<ArrayList<Period>> cache = new ArrayList<>();
            // The same flag is checked again further down, and all of these checks must resolve to
            // the same cache, because the result is written back to it.
            if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
                cache = getScheduleCacheProvider().getScheduleCache();
            } else {
                cache = getScheduleCacheProvider().getScheduleCacheForHours();
            }
            // This is the period's own list taken from the cache, so adding to it changes the
            // cache in place.
            List<PlaylistInScheduleEdit> playlistInScheduleEditList = cache.get(currentDayIndex).get(periodIndex)
                    .getPlaylists();
            boolean isCacheContainsNewId;
            if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
                isCacheContainsNewId = getScheduleCacheProvider()
                        .containsByIdField(getScheduleCacheProvider().getScheduleCache(), recoveredData);
            } else {
                isCacheContainsNewId = getScheduleCacheProvider()
                        .containsByIdField(getScheduleCacheProvider().getScheduleCacheForHours(), recoveredData);
            }
            // A drop is allowed when its id already appears anywhere in the active cache, since
            // the unique count would not grow, or when the unique count is below the maximum.
            // Example: with a maximum of 10 and 10 unique playlists, a new id is rejected, while
            // an id already used in another period is accepted.
            if (isCacheContainsNewId || (getScheduleCacheProvider().getUniquePlaylistCount(
                    leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) < getScheduleCacheProvider()
                            .getMaxPlaylistCount())) {
                // Inside this period the same id is not added twice; the match ignores case.
                if (!containsByIdField(playlistInScheduleEditList, recoveredData)) {
                    playlistInScheduleEditList.add(recoveredData);
                    cache.get(currentDayIndex).get(periodIndex).setPlaylists(playlistInScheduleEditList);
                    // Two or more playlists turn shuffle on; nothing in this method turns it back
                    // off.
                    if (playlistInScheduleEditList.size() >= 2) {
                        cache.get(currentDayIndex).get(periodIndex).setShuffle(true);
                    }
                    if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
                        getScheduleCacheProvider().setScheduleCache(cache);
                    } else {
                        getScheduleCacheProvider().setScheduleCacheForHours(cache);
                    }
                    // The week-day circles and the playlist counter are refreshed from the updated
                    // cache.
                    scheduleSettingsPane.updateWeekDaysCircleStyle(currentDayIndex);
                    leftOfCenterSchedulePane.updateCurrentPlaylistCount(String.valueOf(
                            getScheduleCacheProvider().getUniquePlaylistCount(
                                    leftOfCenterSchedulePane.isTimesOfDayPeriodsActive())));
                    LeftOfCenterSchedulePane.setCacheChanged(true);
                    // updatePeriodInBackThread requires a non-visual thread, so the rebuild runs
                    // in the background; the scroll container style is updated after the rebuild,
                    // following a 100 ms sleep.
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        // Update period pane in background thread
                        updatePeriodInBackThread(playlistInScheduleEditList);
                        getThreadUtils().safeSleep(100L);
                        // update style of scroll pane container
                        leftOfCenterSchedulePane.updateScrollPaneContStyle();
                    });
                }
            }
            // let the source know whether the string was successfully
            // transferred and used
            event.setDropCompleted(success);
            event.consume();
        } catch (Throwable ex) {
            // On any failure the error is logged under TAG with an empty message, and the event is
            // neither completed nor consumed.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Compares playlistId ignoring case and returns at the first match; an empty list gives false.
     */
    private boolean containsByIdField(List<PlaylistInScheduleEdit> playlists, PlaylistInScheduleEdit recoveredData) {
        String id = recoveredData.getPlaylistId();
        for (PlaylistInScheduleEdit playlist : playlists) {
            if (playlist.getPlaylistId().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    public void updatePeriodInBackThread(List<PlaylistInScheduleEdit> playlists) throws Throwable {
        ThreadType.checkNoVisualThread();
        synchronized (updatePeriodInBackThreadLocker) {
            // The flag is always true, so the core method always runs while the lock is held.
            boolean enableToExec = true; // here may be smth checkers

            if (enableToExec) {
                // Passing the etalon constant is what lets the caller check in updatePeriodCore
                // pass.
                final String caller = CALLER_ETALON_TO_UPDATE_PERIOD;
                updatePeriodCore(playlists, caller);
            }
        }
    }

    protected void updatePeriodCore(List<PlaylistInScheduleEdit> playlists, final String caller) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Throws unless caller equals CALLER_ETALON_TO_UPDATE_PERIOD.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, CALLER_ETALON_TO_UPDATE_PERIOD);
        // A null list becomes empty, which makes the pane show only the add placeholder.
        playlists = getConvertUtils().convertNullToEmptyCollection(playlists);
        final List<PlaylistInSchedulePane> playlistInSchedulePaneList = new ArrayList<>();
        // The child panes are built on the background thread, before the UI publish, so the visual
        // thread only swaps the children.
        if (!playlists.isEmpty()) {
            for (PlaylistInScheduleEdit playlist : playlists) {
                PlaylistInSchedulePane playlistInSchedulePane = PlaylistInSchedulePane.createInstance(playlist,
                        periodIndex, this, leftOfCenterSchedulePane);
                playlistInSchedulePaneList.add(playlistInSchedulePane);
            }
        }

        // The placeholder is given the remaining slots, which is the maximum minus the number of
        // panes: with a maximum of 10 and 3 playlists it gets 7. It is created even when it will
        // not be shown.
        final AddPlaylistToSchedulePane addPlaylistToSchedulePane = AddPlaylistToSchedulePane
                .createInstance(getScheduleCacheProvider().getMaxPlaylistCount() - playlistInSchedulePaneList.size());

        List<PlaylistInScheduleEdit> finalPlaylists = playlists;
        // The children are changed only inside this main-thread callback.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            periodPane.getChildren().clear();
            periodPane.getChildren().addAll(playlistInSchedulePaneList);

            // If UI not contains PlaylistInSchedulePane - show 'AddPlaylistToSchedulePane'
            if (playlistInSchedulePaneList.isEmpty()) {
                periodPane.getChildren().addAll(addPlaylistToSchedulePane);
                leftOfCenterSchedulePane.updateShuffleLabels(periodIndex, false);
            } else {
                if (finalPlaylists.size() >= 2) {
                    leftOfCenterSchedulePane.updateShuffleLabels(periodIndex, true);
                } else {
                    boolean shuffle;
                    if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
                        shuffle = getScheduleCacheProvider().getScheduleCache()
                                .get(LeftOfCenterSchedulePane.getSelectedDayIndex()).get(periodIndex).isShuffle();
                    } else {
                        shuffle = getScheduleCacheProvider().getScheduleCacheForHours()
                                .get(LeftOfCenterSchedulePane.getSelectedDayIndex()).get(periodIndex).isShuffle();
                    }
                    leftOfCenterSchedulePane.updateShuffleLabels(periodIndex, shuffle);
                }
            }
        });
    }

    /**
     * Uses the same lock as updatePeriodInBackThread.
     */
    public void updatePeriodCoversInBackThread(String id, byte[] imageAsBytes) throws Throwable {
        ThreadType.checkNoVisualThread();
        synchronized (updatePeriodInBackThreadLocker) {
            boolean enableToExec = true; // here may be smth checkers

            if (enableToExec) {
                final String caller = CALLER_ETALON_TO_UPDATE_PERIOD_COVER;
                updatePeriodCoversCore(id, imageAsBytes, caller);
            }
        }
    }

    protected void updatePeriodCoversCore(String id, byte[] imageAsBytes, final String caller) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Throws unless caller equals CALLER_ETALON_TO_UPDATE_PERIOD_COVER.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, CALLER_ETALON_TO_UPDATE_PERIOD_COVER);
        // We need to pass imageAsBytes and update only that(!), which have id param (PlaylistId (String))
        // Do we have the same id (PlaylistInSchedulePane.PlaylistId) in PeriodPane?
        for (Node node : periodPane.getChildren()) {
            // Only exact PlaylistInSchedulePane instances are checked, so the add placeholder and
            // any subclasses are skipped.
            if (node.getClass() == PlaylistInSchedulePane.class) {
                PlaylistInSchedulePane playlistInSchedulePane = (PlaylistInSchedulePane) node;
                // Here the id match is case-sensitive, unlike containsByIdField, and every pane
                // with a matching id gets the new picture.
                if (playlistInSchedulePane.getPlaylistInScheduleEdit().getPlaylistId().equals(id)) {
                    playlistInSchedulePane.updatePlaylistPicture(imageAsBytes);
                }
            }
        }
    }

    /**
     * The Jackson mapper comes from the application wrapper and is used to parse dropped
     * playlists.
     */
    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    // Usually common class using statically component Utils (pls use constant for tags if you display).
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * The schedule caches live in this singleton, which is shared with the other schedule panes
     * that read and write them.
     */
    protected ScheduleCacheProvider getScheduleCacheProvider() {
        return ScheduleCacheProvider.getInstance();
    }
}
