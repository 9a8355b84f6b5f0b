/*
 * Builds the right-hand schedule column as a vertical stack: a top spacer, then a header row, then
 * a spacer, the playlists pane and a bottom spacer. The header row holds the schedule title pane,
 * a stretching filler, an add-playlists button and a right spacer. Construction runs off the
 * JavaFX thread: createInstance builds the whole tree through init, then sets up styling. Later
 * playlist lists, cover images, repaints and disposal are passed on to the held
 * SchedulePlaylistsPane, each behind a null check. A click on the title pane runs a background
 * action that shows a navigation popup anchored to that title pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.BuildConfigHelper;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class RightOfCenterSchedulePane extends AnchorPane implements IDisposable {

    private static final String TAG = RightOfCenterSchedulePane.class.getName();

    public static final double DEFAULT_MIN_MAX_WIDTH = 400.0;

    /**
     * An anchor of zero on all four sides makes the content box fill this pane edge to edge.
     */
    private static final double VBOX_CONT_ANCHOR = 0.0;

    private static final double TOP_EMPTY_PANE_HEIGHT = 16.0;
    private static final double EMPTY_PANE_BEFORE_PLAYLISTS_HEIGHT = 24.0;

    /**
     * These spacer sizes are passed as point pairs to the createEmptyPane overload, unlike the
     * plain heights above, which are paired with an explicit width of 1.
     */
    private static final PointFM EMPTY_PANE_AFTER_PLAYLISTS_PANE = new PointFM(1.0, 20.0);
    private static final PointFM EMPTY_PANE_AFTER_ADD_PLAYLISTS_BUTTON = new PointFM(24.0, 1.0);

    private VBox vBoxCont;

    private TopRightSchedulePane topRightSchedulePane;
    private VBox addPlaylistsButton;
    private SchedulePlaylistsPane schedulePlaylistsPane;
    private ScheduleSettingsPane scheduleSettingsPane;

    /**
     * Like the other builders here, this begins with ThreadType.checkNoVisualThread, so it is
     * meant to be called from a background thread. Styling is applied only after the constructor
     * has built the full child tree.
     */
    public static RightOfCenterSchedulePane createInstance(ScheduleSettingsPane scheduleSettingsPane) throws Throwable {
        ThreadType.checkNoVisualThread();

        RightOfCenterSchedulePane rightOfCenterSchedulePane = new RightOfCenterSchedulePane(scheduleSettingsPane);

        // The node's own stylesheet list is emptied and the CSS file is registered through
        // StyleController, so the style classes set here resolve against that shared registration.
        rightOfCenterSchedulePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/rightOfCenterSchedulePane.css");
        rightOfCenterSchedulePane.getStyleClass().add("root-pane-rocsp");

        return rightOfCenterSchedulePane;
    }

    private RightOfCenterSchedulePane(ScheduleSettingsPane scheduleSettingsPane) throws Throwable {
        init(scheduleSettingsPane);
    }

    /**
     * scheduleSettingsPane must be stored before the children are built, because
     * createSchedulePlaylistsPane reads this field; if the order were swapped, the playlists pane
     * would receive null.
     */
    protected void init(ScheduleSettingsPane scheduleSettingsPane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.scheduleSettingsPane = scheduleSettingsPane;
        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this,
                vBoxCont,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR);
    }

    /**
     * Children are added top to bottom in display order, so reordering the add calls moves the
     * spacers and rows on screen.
     */
    private VBox createVBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-rocsp");

        Pane emptyPaneTop1 = getJavaFxUtilsIV().createEmptyPane(1.0, TOP_EMPTY_PANE_HEIGHT, "empty-pane-rocsp");
        vBox.getChildren().add(emptyPaneTop1);

        //schedule title pane, opens the navigation popup on click:
        RunnableAsSafe onClickActionInBackThread = createOnClickByTopRightSchedulePane();
        // The click action is created before topRightSchedulePane is assigned. This works because
        // the action reads the field only when it runs, which is after a click and therefore after
        // the assignment.
        String topRightSchedulePaneText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.schedule);
        topRightSchedulePane = TopRightSchedulePane.createInstance(onClickActionInBackThread, topRightSchedulePaneText);
        //and hyperlink button to get playlists:
        addPlaylistsButton = createAddPlaylistsButton();
        // The minimum width keeps the button from being squeezed when the filler pane takes up the
        // spare width of the row.
        addPlaylistsButton.setMinWidth(170.0);

        Pane emptyGrowPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-rocsp");
        // The very large preferred width combined with Hgrow ALWAYS lets this filler take all free
        // space in the row, which pushes the button and the right spacer to the right edge.
        emptyGrowPane.setPrefWidth(10000.0);
        HBox.setHgrow(emptyGrowPane, Priority.ALWAYS);

        //title pane + empty grow pane + button + right empty pane in hbox:
        Pane emptyPane = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_AFTER_ADD_PLAYLISTS_BUTTON, "empty-pane-rocsp");

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-rocsp");
        hBox.getChildren().add(topRightSchedulePane);
        hBox.getChildren().add(emptyGrowPane);
        hBox.getChildren().add(addPlaylistsButton);
        hBox.getChildren().add(emptyPane);

        vBox.getChildren().add(hBox);

        Pane emptyPaneTop2 = getJavaFxUtilsIV().createEmptyPane(1.0, EMPTY_PANE_BEFORE_PLAYLISTS_HEIGHT, "empty-pane-rocsp");
        vBox.getChildren().add(emptyPaneTop2);

        //playlists pane:
        schedulePlaylistsPane = createSchedulePlaylistsPane();
        vBox.getChildren().add(schedulePlaylistsPane);

        Pane emptyPane3 = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_AFTER_PLAYLISTS_PANE, "empty-pane-rocsp");
        vBox.getChildren().add(emptyPane3);

        return vBox;
    }

    /**
     * The button is a VBox wrapping a label. A click consumes the event so parent panes do not
     * handle it, then opens the account services page on the main thread and waits for that call.
     * The link's host is built from the lowercased brand name returned by BuildConfigHelper.
     */
    protected VBox createAddPlaylistsButton() throws Throwable {
        VBox buttonVBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "get-playlists-button-pane-rocsp");
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(), "get-playlists-button-label-rocsp");
        label.setText("Добавить плейлисты");
        buttonVBox.getChildren().add(label);

        buttonVBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();

                RightOfCenterSchedulePane.getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                        () -> RightOfCenterSchedulePane.getJavaFxUtilsIV().openHyperlink(
                                "https://account." + BuildConfigHelper.getInstance().getBrandName().toLowerCase() + ".ru/?main_tab=services"
                        )
                );
            }
        });

        return buttonVBox;
    }

    @SuppressWarnings("UnusedParameters")
    protected RunnableAsSafe createOnClickByTopRightSchedulePane() {
        // The action is wrapped in a RunnableAsSafe with the app logger. It checks that it is not
        // on the visual thread and builds a fresh popup host from the main stage root pane on
        // every click.
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
            ThreadType.checkNoVisualThread();

            IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
            CasesOfTraslationPane.showCasesOfTraslationPaneAsSafe(iPaneToShowPopup, topRightSchedulePane, true, NavigationPaneType.SCHEDULE_EDIT_PANE);
        });
        return runnableAsSafe;
    }

    /**
     * Repaints only the playlists pane; the header row is left as it is.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (schedulePlaylistsPane != null) {
            schedulePlaylistsPane.repaintMe();
        }
    }

    /**
     * Does nothing beyond the thread check.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected SchedulePlaylistsPane createSchedulePlaylistsPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Depends on the scheduleSettingsPane field, which init sets before building the children.
        SchedulePlaylistsPane playlistsPane = SchedulePlaylistsPane.createInstance(scheduleSettingsPane);
        return playlistsPane;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * The call is dropped when the playlists pane does not exist; otherwise the list is handed
     * over unchanged.
     */
    public void updatePlaylistsInBackThread(List<PlaylistInScheduleEdit> playlists) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (schedulePlaylistsPane != null) {
            schedulePlaylistsPane.updatePlaylistsInBackThread(playlists);
        }
    }

    /**
     * The id and image bytes are passed straight to the playlists pane, which decides which cover
     * to update.
     */
    public void updateRightPaneCoversInBackThread(String id, byte[] imageAsBytes) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (schedulePlaylistsPane != null) {
            schedulePlaylistsPane.updateRightPaneCoversInBackThread(id, imageAsBytes);
        }
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * Any Throwable from disposing the child pane is logged under TAG and is not rethrown.
     * Clearing scheduleSettingsPane releases this pane's reference to it, while
     * schedulePlaylistsPane stays referenced.
     */
    @Override
    public void disposeMeInBackThreadAsSafe() {
        try {
            if (schedulePlaylistsPane != null) {
                schedulePlaylistsPane.disposeMeInBackThreadAsSafe();
            }
            scheduleSettingsPane = null;
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
