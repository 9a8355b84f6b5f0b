/*
 * Builds the schedule copy dropdown as a vertical stack of three parts: a 6-pixel top gap, a row
 * holding an up arrow pushed toward the right, and a 219-wide rounded white panel. The panel holds
 * one checkbox row per localized weekday name, then spacers and an apply button. The row whose
 * index matches LeftOfCenterSchedulePane's selected day is created disabled. Clicking apply reads
 * every row's selected flag in order, stores the list in LeftOfCenterSchedulePane and then runs
 * the runnable last passed to updateRunableProcs, if one is set. Clicks reaching this pane are
 * consumed so they go no further up the scene graph, and construction has to run off the visual
 * thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Дропдаун копирования расписания: стрелочка сверху, список дней недели с чекбоксами
 * и кнопка применения.
 */
public class ScheduleCopyDropdownPane extends AnchorPane {
    private static final String TAG = ScheduleCopyDropdownPane.class.getName();


    private static final double VBOX_CONT_ANCHOR = 0.0;

    private static final double EMPTY_PANE_SIZE = 6.0;

    /**
     * Resource path of the arrow image, loaded through ResourceHelper.
     */
    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";


    private static final double ARROW_IMAGE_VIEW_WIDTH = 10.0;

    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6.0;


    private static final double HINT_PANE_BACKGROUND_RADIUS = 20.0;


    private static final double TEXT_TOP_ANCHOR = 20.0;

    private static final double TEXT_RIGHT_ANCHOR = 20.0;

    private static final double TEXT_BOTTOM_ANCHOR = 20.0;

    private static final double TEXT_LEFT_ANCHOR = 20.0;


    /**
     * Fixed width of the white panel; getMyWidth reports this constant rather than a measured
     * width.
     */
    private static final double WHITE_ANCHOR_PANE_WIDTH = 219.0;


    /**
     * Gap kept to the right of the arrow; getCoordsOfArrow uses it to locate the arrow's center.
     */
    private static final double EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH = 60.0;

    private static final double EMPTY_PANE_BETWEEN_DAYS_HEIGHT = 8.0;

    /**
     * Size used for the dimension of a spacer that does not matter, such as the width of a
     * vertical gap.
     */
    private static final double EMPTY_PANE_ONE_PIXEL = 1.0;


    /**
     * The apply button, created in createVBoxWithItems.
     */
    private WhiteButtonPane whiteButtonPane;


    private VBox vBoxOuter = null;

    private AnchorPane whiteAnchorPane = null;

    private ImageView arrowImage = null;

    /**
     * Set through updateRunableProcs; while it is null the apply button only stores the copy-days
     * list.
     */
    private Runnable scheduleCopyProcAsSafe = null;



    /**
     * Clears any stylesheets on the new node, registers the shared CSS file with StyleController
     * and adds the root style class.
     */
    public static ScheduleCopyDropdownPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        ScheduleCopyDropdownPane scheduleCopyDropdownPane = new ScheduleCopyDropdownPane();
        scheduleCopyDropdownPane.getStylesheets().clear();
        loadMyStyle();
        scheduleCopyDropdownPane.getStyleClass().add("root-schedule-copy-dropdown-pane");
        return scheduleCopyDropdownPane;
    }



    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/scheduleCopyDropdownPane.css");
    }



    private ScheduleCopyDropdownPane() throws Throwable {
        init();
    }



    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        vBoxOuter = createVBoxOuter();
        getChildren().add(vBoxOuter);
        // Zero anchors on all sides make the outer VBox fill this pane.
        getJavaFxUtilsIV().setAnchors(this,
                vBoxOuter,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR);
    }



    private VBox createVBoxOuter() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-cont-schedule-copy-dropdown-pane");
        /* ---------------- */
        Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-schedule-copy-dropdown-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop,
                EMPTY_PANE_SIZE,
                EMPTY_PANE_SIZE);
        vBox.getChildren().add(emptyPaneTop);
        /* ---------------- */
        HBox hBoxWithArrow = createHBoxWithArrow();
        vBox.getChildren().add(hBoxWithArrow);
        /* ---------------- */
        whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(WHITE_ANCHOR_PANE_WIDTH,
                -1.0,
                HINT_PANE_BACKGROUND_RADIUS);
        // The items box is anchored 20 pixels in from each side of the white panel, so the rows
        // and button sit inside its rounded border.
        VBox vBoxWithItems = createVBoxWithItems();
        whiteAnchorPane.getChildren().add(vBoxWithItems);
        getJavaFxUtilsIV().setAnchors(whiteAnchorPane,
                vBoxWithItems,
                TEXT_TOP_ANCHOR,
                TEXT_RIGHT_ANCHOR,
                TEXT_BOTTOM_ANCHOR,
                TEXT_LEFT_ANCHOR);
        /* ---------------- */
        vBox.getChildren().add(whiteAnchorPane);
        /* ---------------- */
        return vBox;
    }



    private VBox createVBoxWithItems() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-with-items-schedule-copy-dropdown-pane");
        /* ---------------- */
        List<String> daysOfWeek = Arrays.asList(Localization.getArray(StringKeyFm.days_of_week));
        // The capacity of 7 is only an initial size; the list holds one row for every entry in the
        // localized array, and none if the array is empty.
        final List<ScheduleCopyDropdownItemPane> dropdownItems = new ArrayList<>(7);

        // Only the row whose index equals this value is disabled, and an index outside 0..size-1
        // leaves every row enabled. A disabled row keeps selected false, so its entry in the copy
        // list is always false.
        int currentDayIndex = LeftOfCenterSchedulePane.getSelectedDayIndex();
        for(int i = 0; i < daysOfWeek.size(); i++) {
            dropdownItems.add(ScheduleCopyDropdownItemPane.createInstance(daysOfWeek.get(i),
                    i == currentDayIndex));
        }
        // Each row is followed by a 1x8 spacer and one more is added after the loop, so the last
        // row ends 16 pixels above the apply button.
        for(ScheduleCopyDropdownItemPane node : dropdownItems) {
            vBox.getChildren().add(node);

            vBox.getChildren().add(createEmptyPane(EMPTY_PANE_ONE_PIXEL,
                    EMPTY_PANE_BETWEEN_DAYS_HEIGHT));
        }
        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_ONE_PIXEL,
                EMPTY_PANE_BETWEEN_DAYS_HEIGHT));
        /* ---------------- */
        whiteButtonPane = WhiteButtonPane.createInstance(Localization.getString(StringKeyFm.apply));
        whiteButtonPane.setPrefWidth(171.0);

        whiteButtonPane.addEventHandler(MouseEvent.MOUSE_CLICKED,
                event -> {
                    // Entries follow row order, so index i matches weekday i of the localized
                    // array. For example, seven rows with only the third clicked once give [false,
                    // false, true, false, false, false, false].
                    List<Boolean> copyDaysList = new ArrayList<>(7);
                    for (int i = 0; i < dropdownItems.size(); i++) {
                        copyDaysList.add(dropdownItems.get(i).isSelected());
                    }

                    // The list is stored before the runnable runs, so that runnable can already
                    // read it from LeftOfCenterSchedulePane.
                    LeftOfCenterSchedulePane.setCopyDaysList(copyDaysList);

                    execRunable(scheduleCopyProcAsSafe);
                });
        /* ---------------- */
        vBox.getChildren().add(whiteButtonPane);
        /* ---------------- */
        return vBox;
    }



    /**
     * Runs the given runnable on the calling thread; a null argument is ignored.
     */
    protected void execRunable(Runnable runnableAsSafe) {
        if(runnableAsSafe != null) {
            runnableAsSafe.run();
        }
    }



    protected Pane createEmptyPane(double width,
            double height) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-schedule-copy-dropdown-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane,
                width,
                height);
        return pane;
    }



    /**
     * Replaces any earlier runnable; passing null leaves the apply button only storing the list.
     */
    public void updateRunableProcs(Runnable scheduleCopyProcAsSafe) {
        this.scheduleCopyProcAsSafe = scheduleCopyProcAsSafe;
    }



    /**
     * Содержит внутри HBox пустую панельку и стрелочку */
    private HBox createHBoxWithArrow() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "hbox-cont-schedule-copy-dropdown-pane");

        // This spacer grows to take all free width, pushing the arrow right so that exactly the
        // 60-pixel spacer follows it.
        Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-schedule-copy-dropdown-pane");
        hBox.getChildren().add(emptyPaneLeftBeforeArrow);
        HBox.setHgrow(emptyPaneLeftBeforeArrow,
                Priority.ALWAYS);

        arrowImage = createArrowImageView();
        hBox.getChildren().add(arrowImage);

        Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-schedule-copy-dropdown-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow,
                EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH,
                EMPTY_PANE_ONE_PIXEL);
        hBox.getChildren().add(emptyPaneLeftAfterArrow);
        return hBox;
    }



    /**
     * Create Arrow Image View */
    private ImageView createArrowImageView() throws Throwable {
        ThreadType.checkNoVisualThread();

        ImageView imageView = new ImageView();
        // Mouse transparent, so clicks on the arrow fall through to the nodes beneath it.
        imageView.setMouseTransparent(true);
        // With preserveRatio on, the image is scaled to fit within 10 by 6 while keeping its
        // proportions.
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        Image bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        imageView.setImage(bgImageSource);

        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);
        return imageView;
    }



    /**
     * X of the arrow's center measured from the right edge of the pane */
    public PointFM getCoordsOfArrow() throws Throwable {
        // 10 / 2 + 60 = 65, so the arrow's center is 65 pixels left of the pane's right edge; y is
        // always 0.
        double arrowXfromRightOfPane = ARROW_IMAGE_VIEW_WIDTH / 2.0 + EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH;
        PointFM result = new PointFM(arrowXfromRightOfPane, 0.0);
        return result;
    }



    /**
     * Returns the white panel's fixed width regardless of how the pane is actually laid out.
     */
    public double getMyWidth() {
        double width = WHITE_ANCHOR_PANE_WIDTH;
        return width;
    }



    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        // Consuming here stops clicks from travelling past this pane. Handlers on the rows and on
        // the apply button still run first, because those nodes sit deeper in the scene graph.
        addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });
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
}
