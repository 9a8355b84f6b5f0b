/*
 * Builds a small panel of actions for one queued track. These are move up, move down, move to the
 * end and delete from the queue. The panel stacks a small top spacer, a rounded white pane holding
 * the action rows and a row with a down arrow. Which rows appear is decided once, when the panel
 * is built, from the track's index and the size of the list in the model. Each row's click runs
 * one of four Runnables that updateRunableProcs supplies; a missing Runnable makes the click do
 * nothing.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.nonet.clients.core.enums.OneTrackMoverItemPaneType2024;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class OneTrackMoverPane2024 extends AnchorPane implements IDisposable {
    private static final String TAG = OneTrackMoverPane2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * Size of the top spacer, in both width and height.
     */
    private static final double EMPTY_PANE_SIZE = 6.0;

    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
    private static final String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";
    private static final double ARROW_IMAGE_VIEW_WIDTH = 10.0;
    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6.0;


    private static final double HINT_PANE_BACKGROUND_RADIUS = 20.0;


    private static final double TEXT_TOP_ANCHOR = 20.0;
    private static final double TEXT_RIGHT_ANCHOR = 20.0;
    private static final double TEXT_BOTTOM_ANCHOR = 20.0;
    private static final double TEXT_LEFT_ANCHOR = 20.0;

    /**
     * Fixed width of the rounded pane; getMyWidth reports this constant instead of measuring the
     * layout.
     */
    private static final double WHITE_ANCHOR_PANE_WIDTH = 236.0;


    /**
     * Fixed gap to the right of the arrow. With the left spacer growing, the arrow's right edge
     * sits 60 from the row's right edge.
     */
    private static final double EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH = 60.0;


    private VBox vBoxOuter = null;
    private AnchorPane whiteAnchorPane = null;

    /**
     * Both arrow builders assign this field. createHBoxWithArrowUp runs first and
     * createHBoxWithArrowDown second, so after init it holds the down arrow.
     */
    private ImageView arrowImage = null;


    /**
     * The four fields start null and are replaced only by updateRunableProcs; click handlers read
     * them at click time.
     */
    private Runnable moveUpProcAsSafe = null;
    private Runnable moveDownProcAsSafe = null;
    private Runnable moveDownToEndProcAsSafe = null;
    private Runnable deleteFromQueueProcAsSafe = null;

    private Model<List<TotalMainQTrack>> trackListModel;
    private TotalMainQTrack totalMainQTrack;

    /**
     * init builds the whole tree inside the constructor. After that, this clears the node's own
     * stylesheets, registers the shared CSS and adds the root style class.
     */
    public static OneTrackMoverPane2024 createInstance(Model<List<TotalMainQTrack>> trackListModel, TotalMainQTrack totalMainQTrack) throws Throwable {
        ThreadType.checkNoVisualThread();
        OneTrackMoverPane2024 oneTrackMoverPane = new OneTrackMoverPane2024(trackListModel, totalMainQTrack);
        oneTrackMoverPane.getStylesheets().clear();
        loadMyStyle();
        oneTrackMoverPane.getStyleClass().add("root-one-track-mover-pane2024");
        return oneTrackMoverPane;
    }

    public static void loadMyStyle()
    {
        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackMoverPane2024.css");

    }

    private OneTrackMoverPane2024(Model<List<TotalMainQTrack>> trackListModel, TotalMainQTrack totalMainQTrack) throws Throwable {
        init(trackListModel, totalMainQTrack);
    }

    /**
     * Both model and track must be stored before createVBoxOuter, because createVBoxWithItems
     * reads them to choose which rows to show.
     */
    protected void init(Model<List<TotalMainQTrack>> trackListModel, TotalMainQTrack totalMainQTrack) throws Throwable {
        ThreadType.checkNoVisualThread();
        this.trackListModel = trackListModel;
        this.totalMainQTrack = totalMainQTrack;
        createSettingsForMe();
        vBoxOuter = createVBoxOuter();
        getChildren().add(vBoxOuter);
        getJavaFxUtilsIV().setAnchors(this, vBoxOuter, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    private VBox createVBoxOuter() throws Throwable{
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-inner-cont1-one-track-mover-pane2024");

        Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-track-mover-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);

        vBox.getChildren().add(emptyPaneTop);

        // the up arrow row is built but not added to the layout
        createHBoxWithArrowUp();

        // Passes the fixed width, -1 for height and a corner radius of 20 to
        // EmptyPaneWithRoundedCorners.
        whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(WHITE_ANCHOR_PANE_WIDTH, -1, HINT_PANE_BACKGROUND_RADIUS);


        VBox vBoxWithItems = createVBoxWithItems();

        whiteAnchorPane.getChildren().add(vBoxWithItems);
        // The item box is inset by 20 on every side inside the rounded pane.
        getJavaFxUtilsIV().setAnchors(whiteAnchorPane, vBoxWithItems, TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR, TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);


        vBox.getChildren().add(whiteAnchorPane);

        HBox hBoxWithArrowDown = createHBoxWithArrowDown();
        vBox.getChildren().add(hBoxWithArrowDown);

        return vBox;
    }

    /**
     * Row choice uses the track index and the last index of the list. For a list of 5 (last index
     * 4), index 0 gets down, to the end and delete. Index 4 gets up and delete, and index 2 gets
     * all four. Delete needs only a non-negative index, so index 0 in an empty list (last index
     * -1) shows only delete. The rows are not rebuilt if the list changes later.
     */
    private VBox createVBoxWithItems()  throws Throwable
    {
        int currIndex = totalMainQTrack.getIndex();
        int lastIndex = this.getLastIndexByTrackListModel();



        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-with-items-one-track-mover-pane2024");
        if (currIndex > 0)
        {
            final String MOVE_UP_TEXT = Localization.getString(StringKeyFm.move_up_text);
            OneTrackMoverItemPane2024 moveUpPane = OneTrackMoverItemPane2024.createInstance(OneTrackMoverItemPaneType2024.MOVE_UP_ONE_STEP,
                    MOVE_UP_TEXT);
            // The lambda reads the field when clicked, not when built, so callbacks set after
            // construction are used.
            moveUpPane.addEventHandler(MouseEvent.MOUSE_CLICKED,event -> {
                execRunable(moveUpProcAsSafe);
            });
            vBox.getChildren().add(moveUpPane);
        }
        // A move down row and a move to the end row appear together, only when the track is not
        // last.
        if (currIndex < lastIndex)
        {
            final String MOVE_DOWN_TEXT = Localization.getString(StringKeyFm.move_down_text);
            OneTrackMoverItemPane2024 moveDownPane = OneTrackMoverItemPane2024.createInstance(OneTrackMoverItemPaneType2024.MOVE_DOWN_ONE_STEP,
                    MOVE_DOWN_TEXT);
            moveDownPane.addEventHandler(MouseEvent.MOUSE_CLICKED,event -> {
                execRunable(moveDownProcAsSafe);
            });
            vBox.getChildren().add(moveDownPane);

            final String MOVE_TO_THE_END_TEXT = Localization.getString(StringKeyFm.move_to_the_end_text);
            OneTrackMoverItemPane2024 moveDownToTheEndPane = OneTrackMoverItemPane2024.createInstance(OneTrackMoverItemPaneType2024.MOVE_DOWN_TO_THE_END,
                    MOVE_TO_THE_END_TEXT);
            moveDownToTheEndPane.addEventHandler(MouseEvent.MOUSE_CLICKED,event -> {
                execRunable(moveDownToEndProcAsSafe);
            });
            vBox.getChildren().add(moveDownToTheEndPane);
        }

        if (currIndex >= 0)
        {
            final String DELETE_TEXT = Localization.getString(StringKeyFm.delete_from_queue_text);
            OneTrackMoverItemPane2024 deleteFromQueuePane = OneTrackMoverItemPane2024.createInstance(OneTrackMoverItemPaneType2024.DELETE_FROM_QUEUE,
                    DELETE_TEXT);
            deleteFromQueuePane.addEventHandler(MouseEvent.MOUSE_CLICKED,event -> {
                execRunable(deleteFromQueueProcAsSafe);
            });
            vBox.getChildren().add(deleteFromQueuePane);
        }


        return vBox;
    }

    /**
     * Reads the list size while holding the model's lock and returns size minus 1, so an empty
     * list gives -1.
     */
    protected int getLastIndexByTrackListModel()
    {
        int lastIndex = -1;
        synchronized (trackListModel) {
            List<TotalMainQTrack> tracks = trackListModel.getObject();

            lastIndex = tracks.size() - 1;
        }
        return lastIndex;
    }

    /**
     * A null Runnable is skipped, so clicks before updateRunableProcs, or with a null callback, do
     * nothing.
     */
    protected void execRunable(Runnable runnableAsSafe)
    {
        if (runnableAsSafe != null)
        {
            runnableAsSafe.run();
        }
    }


    /**
     * Replaces all four callbacks at once; any of them may be null, which turns the matching row's
     * click into a no-op.
     */
    public void updateRunableProcs(Runnable moveUpProcAsSafe, Runnable moveDownProcAsSafe,
                                   Runnable moveDownToEndProcAsSafe, Runnable deleteFromQueueProcAsSafe)
    {
        this.moveUpProcAsSafe = moveUpProcAsSafe;
        this.moveDownProcAsSafe = moveDownProcAsSafe;
        this.moveDownToEndProcAsSafe = moveDownToEndProcAsSafe;
        this.deleteFromQueueProcAsSafe = deleteFromQueueProcAsSafe;

    }

    /**
     * Layout is a growing spacer, the arrow, then a fixed 60-wide spacer, which keeps the arrow at
     * a fixed distance from the right edge.
     */
    private HBox createHBoxWithArrowUp() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-one-track-mover-pane2024");

        Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-track-mover-pane2024");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);
        HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

        arrowImage = createArrowImageView(true);

        hBox.getChildren().add(arrowImage);

        Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-track-mover-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1);

        hBox.getChildren().add(emptyPaneLeftAfterArrow);


        return hBox;
    }

    private HBox createHBoxWithArrowDown() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-one-track-mover-pane2024");

        Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-track-mover-pane2024");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);
        HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

        // Reassigns arrowImage, so the field refers to this down arrow rather than the up arrow
        // built earlier.
        arrowImage = createArrowImageView(false);

        hBox.getChildren().add(arrowImage);

        Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-track-mover-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1);

        hBox.getChildren().add(emptyPaneLeftAfterArrow);


        return hBox;
    }


    /**
     * The view ignores the mouse, so clicks on the arrow reach the nodes behind it. preserveRatio
     * keeps the image within a 10 by 6 box without distorting it.
     */
    private ImageView createArrowImageView(boolean useArrowUp) throws Throwable{
        ThreadType.checkNoVisualThread();

        ImageView imageView = new ImageView();
        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        Image bgImageSource;
        if (useArrowUp)
        {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        }
        else{
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE);
        }


        imageView.setImage(bgImageSource);

        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);



        return imageView;
    }

    /**
     * Returns the fixed point (65, 0), computed from neither the layout nor the arrow node.
     */
    public PointFM getCoordsOfArrow() throws Throwable
    {
        final double arrowXfromRightOfPane = 65;

        PointFM result = new PointFM(arrowXfromRightOfPane,0);

        return result;
    }

    public double getMyWidth()
    {

        return WHITE_ANCHOR_PANE_WIDTH;
    }

    /**
     * Runs in init before any child exists. The handler is registered on this pane, so a click on
     * a row reaches the row's handler first and is consumed only when it bubbles up here.
     */
    protected void createSettingsForMe()
    {
        getJavaFxUtilsIV().applyFastSpeed(this);

        // keep clicks inside the pane from reaching the nodes below
        addEventHandler(MouseEvent.MOUSE_CLICKED,new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });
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
     * Drops only the model and track references. The built rows, click handlers and callbacks stay
     * in place; any error is logged under TAG.
     */
    @Override
    public void disposeMeInBackThreadAsSafe()
    {
        try{
            trackListModel = null;
            totalMainQTrack = null;
        }catch (Throwable ex)
        {
            getAppLogger().logError(TAG,"",ex);
        }

    }

}
