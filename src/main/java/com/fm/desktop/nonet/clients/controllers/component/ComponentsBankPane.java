/*
 * Builds a scrollable pane that stacks a set of reusable component panes and demo buttons in one
 * vertical column. Instances come only from createInstance, which runs the constructor's init
 * chain: store the state pane, apply settings, then build the scroll pane, whose VBox is filled by
 * the create* helpers in display order. Fields keep the children that click handlers and repaintMe
 * use later, such as the collapsible gradient pane and the flow pane that is resized to the window
 * width. Click handlers either resize a pane in place, start a background task guarded by a flag,
 * or post a VisualUpdaterEvent that calls back into the stored DefaultStatePane2024.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class ComponentsBankPane extends AnchorPane {
    private final static String TAG = ComponentsBankPane.class.getName();
    private static final double ROOT_SCROLL_PANE_ANCHORS = 0.0;
    /**
     * Both sizes are applied as min, pref and max at once, so the pane's layout width matches them
     * exactly; the toggle compares the current width with the invisible X of 0 to decide which
     * size to apply next.
     */
    private final static PointFM RADIAL_GRADIENT_VISIBLE_SIZE = new PointFM(1045, 545);
    private final static PointFM RADIAL_GRADIENT_INVISIBLE_SIZE = new PointFM(0, 0);
    //--------------------------------
    // region for me fields
    //--------------------------------
    private DefaultStatePane2024 defaultStatePane;
    private ScrollPane rootScrollPane;
    private VBox vBoxCont;
    private OneBlueButtonPane showOrHideRadialGradient;
    private Pane radialGradientPane;
    private OneBlueButtonPane showStageInRightBottomOfScreen;
    private SameWidthButtonsPane sameWidthButtonsPane;
    private FlowHidingsButtonsPane flowHidingsButtonsPane;
    private FlowButtonsPane flowButtonsPane;
    private AddPlaylistToSchedulePane addPlaylistToSchedulePane;
    private SearchPane searchPane;
    private PlaylistInSchedulePane playlistInSchedulePane;
    private HBox hBoxButtons;
    private WhiteButtonPane whiteButtonPane;
    private TransparentButtonFtBorderPane transparentButtonFtBorderPane;
    private LikeDislikePane likeDislikePane;
    private OneBlueButtonPane showSchedulesettingsPane;
    //endregion

    public static ComponentsBankPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // Each call runs the thread check first, then logs an error record through
        // addTodoRecordAsError, so every instance creation leaves an entry in the log.
        ThreadType.checkNoVisualThread();
        addTodoRecordAsError(null);
        ComponentsBankPane componentsBankPane = new ComponentsBankPane(defaultStatePane);
        // The pane's own stylesheet list is emptied, the stylesheet is registered through
        // StyleController instead, and the root style class is added last, after the constructor
        // has built all children.
        componentsBankPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/componentsBankPane.css");
        componentsBankPane.getStyleClass().add("root-pane-cmps-bank-pane");
        return componentsBankPane;
    }

    /**
     * лишнее прочитай init
     *
     * @param defaultStatePane
     * @throws Throwable
     */
    private ComponentsBankPane(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // Only delegates to init; styling is added afterwards by createInstance.
        init(defaultStatePane);
    }

    /// ----------------------------
    /// region for overrided methods
    /// ----------------------------
    /**
     * сохраняет панель состояния, применяет настройки и добавляет корневую панель прокрутки
     *
     * @throws Throwable
     * @see #createSettingsForMe
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // Order matters: the state pane and the settings come first, and
        // createRootScrollPaneFtChilds also fills the rootScrollPane and vBoxCont fields before
        // the scroll pane is added and anchored at 0 on all four sides so it fills this pane.
        ThreadType.checkNoVisualThread();
        this.defaultStatePane = defaultStatePane;
        createSettingsForMe();
        rootScrollPane = createRootScrollPaneFtChilds();
        getChildren().add(rootScrollPane);
        getJavaFxUtilsIV().setAnchors(this, rootScrollPane, ComponentsBankPane.ROOT_SCROLL_PANE_ANCHORS
                , ComponentsBankPane.ROOT_SCROLL_PANE_ANCHORS
                , ComponentsBankPane.ROOT_SCROLL_PANE_ANCHORS
                , ComponentsBankPane.ROOT_SCROLL_PANE_ANCHORS);
    }

    //endregion

    /// ----------------------------
    /// ----------------------------
    /// region override subs techniques methods
    /// ----------------------------
    /// ----------------------------
    protected ScrollPane createRootScrollPaneFtChilds() throws Throwable {
        // The field is assigned here as well as returned; init then assigns the same object again.
        rootScrollPane = getJavaFxUtilsIV()
                .overrideStyle(new ScrollPane()
                        , "scroll-pane-for-devided-components-cmps-bank-pane");

        // Builds the whole column of children before it becomes the scroll content.
        vBoxCont = createVBoxContFtChilds();
        rootScrollPane.setContent(vBoxCont);
        return rootScrollPane;
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        vBoxCont = getJavaFxUtilsIV().overrideStyle(new VBox()
                , "vbox-cont-cmps-bank-pane");

        //------- buttons
        showOrHideRadialGradient = createShowOrHideRadialGradient();
        vBoxCont.getChildren().add(showOrHideRadialGradient);
        radialGradientPane = getJavaFxUtilsIV().overrideStyle(new Pane()
                , "radial-gradient-pane-cmps-bank-pane");
        // Starts at 0 x 0, so the gradient pane takes no space until the toggle button above it
        // expands it.
        getJavaFxUtilsIV().applySizeForMinPrefMax(radialGradientPane, RADIAL_GRADIENT_INVISIBLE_SIZE);
        vBoxCont.getChildren().add(radialGradientPane);
        showStageInRightBottomOfScreen = createShowStageInRightBottomOfScreen();
        vBoxCont.getChildren().add(showStageInRightBottomOfScreen);

        // Only the flow hiding pane is kept in a field, because repaintMe resizes it; the two
        // underlining panes below are locals that are reachable only through vBoxCont.
        List<OneBlueButtonPane> buttons2 = SameWidthButtonsPane.createOneBlueButtonPanesTest2();
        flowHidingsButtonsPane = FlowHidingsButtonsPane.createInstance(buttons2);
        vBoxCont.getChildren().add(flowHidingsButtonsPane);

        List<OneUnderliningTextButtonPane> underlineButtons1 = UnderliningButtonsPane.createOneUnderliningTextButtonPanesTest1();
        UnderliningButtonsPane underliningButtonsPane1 = UnderliningButtonsPane.createInstance(underlineButtons1);
        vBoxCont.getChildren().add(underliningButtonsPane1);

        List<OneUnderliningTextButtonPane> underlineButtons2 = UnderliningButtonsPane.createOneUnderliningTextButtonPanesTest2();
        UnderliningButtonsPane underliningButtonsPane2 = UnderliningButtonsPane.createInstance(underlineButtons2);
        vBoxCont.getChildren().add(underliningButtonsPane2);

        flowButtonsPane = FlowButtonsPane.createInstance();
        vBoxCont.getChildren().add(flowButtonsPane);

        // The pane is built with the argument 1 and given a fixed preferred size of 300 x 80.
        addPlaylistToSchedulePane = AddPlaylistToSchedulePane.createInstance(1);
        addPlaylistToSchedulePane.setPrefSize(300, 80);
        vBoxCont.getChildren().add(addPlaylistToSchedulePane);

        searchPane = SearchPane.createInstance();
        vBoxCont.getChildren().add(searchPane);
        // The two buttons are built by createHBoxButtonsFtChilds, which runs its own thread check.
        hBoxButtons = createHBoxButtonsFtChilds();
        vBoxCont.getChildren().add(hBoxButtons);

        likeDislikePane = LikeDislikePane.createInstance();
        vBoxCont.getChildren().add(likeDislikePane);

        showSchedulesettingsPane = createShowScheduleSettingsPane();
        vBoxCont.getChildren().add(showSchedulesettingsPane);

        return vBoxCont;
    }

    public void startResize() throws Throwable {
        if (flowHidingsButtonsPane != null) {
        }
    }

    /**
     * Runs the same thread check as construction, scrolls to the bottom, then refits the flow
     * hiding pane to the window width.
     */
    public void repaintMe() throws Throwable{
        ThreadType.checkNoVisualThread();
        // With the ScrollPane default range of 0 to 1, a vvalue of 1 scrolls the view to the
        // bottom.
        rootScrollPane.setVvalue(1D);
        if (flowHidingsButtonsPane != null) {
            // getWindowByComponent can return null, for example before the pane is shown; in that
            // case nothing is resized.
            Window window = getJavaFxUtilsIV().getWindowByComponent(flowButtonsPane);
            if (window != null) {
                // For a window width of 800 the needed width is 800 - 110 - 30 = 660.
                double needWidth = window.getWidth() - 110 - 30;
                flowHidingsButtonsPane.repaintMe(needWidth);
            }
        }
    }

    /// ----------------------------
    /// ----------------------------
    /// endregion override subs techniques methods
    /// ----------------------------
    /// ----------------------------

    /// ----------------------------
    /// ----------------------------
    /// region for me methods
    /// ----------------------------
    /// ----------------------------

    protected OneBlueButtonPane createShowScheduleSettingsPane() throws Throwable {
        OneBlueButtonPane buttonPane = OneBlueButtonPane.createInstance("show schedule settings pane");
        buttonPane.setSelected(true);
        // Clicking does not call the state pane directly; it posts a call to it as an event to the
        // visual updater provider.
        buttonPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // The call, made with a null argument, is wrapped in RunnableAsSafe together with
                // the app logger and posted under the traslationPane_showScheduleEditPane event
                // type.
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(ComponentsBankPane.getAppLogger()
                        , () ->
                        defaultStatePane.addScheduleSettingsPaneToChilds(null)
                );
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.traslationPane_showScheduleEditPane
                        , runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        });
        return buttonPane;
    }

    protected HBox createHBoxButtonsFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Holds two buttons side by side; no click handlers are attached here.
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox()
                , "hbox-buttons-cmps-bank-pane");
        whiteButtonPane = WhiteButtonPane.createInstance("В эфир");
        hBox.getChildren().add(whiteButtonPane);
        transparentButtonFtBorderPane = TransparentButtonFtBorderPane.createInstance("Сохранить", false);
        hBox.getChildren().add(transparentButtonFtBorderPane);
        return hBox;
    }

    protected void createSettingsForMe() {
        // Runs as the first building step in init, before any child pane is created.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    /**
     * The static accessors return shared singletons on each call and store nothing in this pane.
     */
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
     * Resolved through Provider on each call instead of being cached.
     */
    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /// ----------------------------
    /// ----------------------------
    /// endregion for me methods
    /// ----------------------------
    /// ----------------------------

    ///-------------
    // region TestOnly
    ///-------------

    protected OneBlueButtonPane createShowOrHideRadialGradient() throws Throwable {
        ThreadType.checkNoVisualThread();
        String textShow = "show radial gradient pane";
        String textHide = "hide radial gradient pane";
        OneBlueButtonPane buttonPane = OneBlueButtonPane.createInstance(textShow);
        buttonPane.setMinWidth(200);
        buttonPane.setSelected(true);
        buttonPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                try {
                    // On the first click the width is 0, and 0 <= 0 selects the branch that sets
                    // 1045 x 545 and changes the label to the hide text; the next click finds a
                    // width of 1045 and collapses the pane back to 0 x 0 with the show text.
                    if (radialGradientPane.getWidth() <= RADIAL_GRADIENT_INVISIBLE_SIZE.getX()) {
                        getJavaFxUtilsIV().applySizeForMinPrefMax(radialGradientPane, RADIAL_GRADIENT_VISIBLE_SIZE);
                        buttonPane.setLabelText(textHide);
                    } else {
                        getJavaFxUtilsIV().applySizeForMinPrefMax(radialGradientPane, RADIAL_GRADIENT_INVISIBLE_SIZE);
                        buttonPane.setLabelText(textShow);
                    }
                } catch (Throwable throwable) {
                    // Any failure while resizing or relabelling is logged under TAG with an empty
                    // message and does not leave the handler.
                    ComponentsBankPane.getAppLogger().logError(TAG, "", throwable);
                }
            }
        });
        return buttonPane;
    }

    protected OneBlueButtonPane createShowStageInRightBottomOfScreen() throws Throwable {
        ThreadType.checkNoVisualThread();
        String textShow = "Показать маленькое окно внизу справа экрана";
        OneBlueButtonPane buttonPane = OneBlueButtonPane.createInstance(textShow);
        buttonPane.setMinWidth(200);
        buttonPane.setSelected(true);
        buttonPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            // Per-handler flag: it is cleared before the background task starts, so clicks made
            // while the stage is still being created are ignored.
            private boolean enableToClick = true;

            @Override
            public void handle(MouseEvent mouseEvent) {
                if (enableToClick) {
                    enableToClick = false;
                    // Stage creation runs off the visual thread through AsyncRXTask.
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        try {
                            DesktopProvider.getMainWrapper().getINoNetClientsDesignProvider().createAndShowLimitedFuncStage();
                        } catch (Throwable ex) {
                            throw ex;
                        } finally {
                            // Runs whether creation succeeds or throws, so the button always works
                            // again after one attempt finishes.
                            enableToClick = true;
                        }

                    });
                }

            }
        });
        return buttonPane;
    }

    /**
     * Called with null from createInstance; msg goes through ConvertUtils before it is joined into
     * the message.
     */
    public static void addTodoRecordAsError(String msg) {
        msg = getConvertUtils().convertNullToEmptyString(msg);
        String message = DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName()
                + "\n TODO убрать создание панели после окончания редизайна !!!!"
                + "\n доп инфо: " + msg;
        // The text is wrapped in a new Exception, so the log entry carries the stack trace of the
        // caller that created it.
        getAppLogger().logError(TAG, "", new Exception(message));
    }

    ///-------------
    // endregion TestOnly
    ///-------------
}
