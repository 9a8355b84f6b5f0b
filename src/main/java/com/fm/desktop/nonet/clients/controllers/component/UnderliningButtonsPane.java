/*
 * Lays out a row of underlined text buttons inside an anchor pane, with a fixed 24 by 1 empty pane
 * between each pair of neighbours. createInstance must run off the FX thread: construction builds
 * the HBox there, hands the filling of the row to the FX thread through
 * publishInMainThreadAsSafeWithWaiting, reads the result back, and then attaches the CSS file and
 * root style class. updateUnderliningButtons later refills the same HBox on the FX thread.
 * Selection stays exclusive through changeSelection, which in a background task selects the
 * clicked button and then clears every other button in the list through updateSelectionForAll; the
 * test factories wire each button's click to it.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Панель с элементами-кнопками. Кнопки отделены друг от друга пустыми панелями.
 *
 */

public class UnderliningButtonsPane
    extends AnchorPane {

    private final static String TAG = UnderliningButtonsPane.class.getName();

    /**
     * Size of the spacer pane placed between two neighbouring buttons: 24 wide and 1 high.
     */
    private static final double EMPTY_PANE_HEIGHT = 1.0;
    private static final double EMPTY_PANE_WIDTH = 24.0;
    /**
     * Row holding buttons and spacers. It is created once in init and refilled in place
     * afterwards, because both fill paths return the same HBox they were given, so this reference
     * does not change after construction.
     */
    private HBox hBoxCont;
    //кнопки для размещения в этой панели
    private List<OneUnderliningTextButtonPane> buttons = null;

    /**
     * Must run off the FX thread, because construction goes through addButtonsToHboxCont, which
     * checks for that. Stylesheets are cleared on the new pane and the shared style file is
     * registered through StyleController before the root style class is added.
     */
    public static UnderliningButtonsPane createInstance(List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {

        ThreadType.checkNoVisualThread();
        UnderliningButtonsPane underliningButtonsPane = new UnderliningButtonsPane(oneUnderliningTextButtonPanes);

        underliningButtonsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/underliningButtonsPane.css");
        underliningButtonsPane.getStyleClass().add("root-pane-ubp");

        return underliningButtonsPane;
    }

    private UnderliningButtonsPane(List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {
        init(oneUnderliningTextButtonPanes);
    }

    /**
     * The field keeps the list after ConvertUtils.convertNullToEmptyCollection, while the row is
     * built from the list exactly as passed. createSettingsForMe runs before the row is added as a
     * child.
     */
    protected void init(List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.buttons = getConvertUtils().convertNullToEmptyCollection(oneUnderliningTextButtonPanes);
        createSettingsForMe();

        this.hBoxCont = createHBoxContFtChilds(oneUnderliningTextButtonPanes);
        getChildren().add(hBoxCont);
    }

    /**
     * Replaces the row's contents on the FX thread. The buttons field is not touched, so it still
     * holds the list given at creation.
     */
    public void updateUnderliningButtons(List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {

        ThreadType.checkVisualThread();
        addButtonsToHboxContCore(this.hBoxCont, oneUnderliningTextButtonPanes);
    }

    /**
     * Clears the row, then adds each button followed by a spacer, except after the last one. Three
     * buttons give button, spacer, button, spacer, button: five children. One button gives no
     * spacer, and an empty list leaves the row empty. Returns the HBox it received.
     */
    protected HBox addButtonsToHboxContCore(HBox hBox, List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {

        ThreadType.checkVisualThread();
        hBox.getChildren().clear();

        if (!CollectionUtilsFm.isEmpty(oneUnderliningTextButtonPanes)) {
            int i = -1;
            // count is the index of the last button; i starts at -1 and is incremented first, so
            // inside the loop it equals the current index, and the spacer is skipped only when i
            // reaches count.
            int count = oneUnderliningTextButtonPanes.size() - 1;
            for (OneUnderliningTextButtonPane oneUnderliningTextButtonPane : oneUnderliningTextButtonPanes) {
                i++;
                hBox.getChildren().add(oneUnderliningTextButtonPane);
                if (i < count) {
                    hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH, EMPTY_PANE_HEIGHT));
                }
            }
        }

        return hBox;
    }

    /**
     * Background-thread entry to the fill. The box must not yet belong to a scene, which is
     * checked with requireNull on its scene, and the fill itself runs on the FX thread. The Model
     * carries the lambda's result out, because a lambda cannot assign the local hBox.
     */
    protected HBox addButtonsToHboxCont(HBox hBox, List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {

        ThreadType.checkNoVisualThread();
        ObjectUtils.requireNull(hBox.getScene());
        final Model<HBox> hBoxModel = new Model<>(hBox);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            hBoxModel.setObject(addButtonsToHboxContCore(hBoxModel.getObject(), oneUnderliningTextButtonPanes));
        });
        hBox = hBoxModel.getObject();
        return hBox;
    }

    /**
     * Builds one spacer styled with empty-pane-udp and gives it the same min, pref and max size,
     * so the HBox cannot stretch or shrink it.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-udp");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
        return pane;
    }

    /**
     * Fills the row through addButtonsToHboxCont, so this too must run off the FX thread and
     * before the box joins a scene.
     */
    protected HBox createHBoxContFtChilds(List<OneUnderliningTextButtonPane> oneUnderliningTextButtonPanes) throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ubp");
        hBox = addButtonsToHboxCont(hBox, oneUnderliningTextButtonPanes);

        return hBox;
    }

    /**
     * Пока ничего не делает, кроме проверки потока
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Снимает выбор со всех кнопок, кроме указанной в качестве параметра
     */
    public static void updateSelectionForAll(OneUnderliningTextButtonPane selectedOneBlueButtonPane, List<OneUnderliningTextButtonPane> buttons) throws Throwable {

        // Does nothing when the selected button is null or the list is empty. The selected
        // button's own state is not set here. Elements are compared with equals, so any element
        // equal to the selected one also keeps its state.
        ThreadType.checkNoVisualThread();

        if (selectedOneBlueButtonPane != null && !CollectionUtilsFm.isEmpty(buttons)) {
            for (OneUnderliningTextButtonPane elem : buttons) {
                if (!elem.equals(selectedOneBlueButtonPane)) {
                    elem.setSelected(false);
                }
            }
        }
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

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

    //=====================TEST ONLY=================================
    public static List<OneUnderliningTextButtonPane> createOneUnderliningTextButtonPanesTest1() throws Throwable {
        // Builds three buttons with the first already selected. Every click handler passes the
        // same result list to changeSelection, so selection stays exclusive among these three.
        List<OneUnderliningTextButtonPane> result = new ArrayList<>();

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane1 = OneUnderliningTextButtonPane.createInstance("Треки");
        oneUnderliningTextButtonPane1.setSelected(true);
        result.add(oneUnderliningTextButtonPane1);
        oneUnderliningTextButtonPane1.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                changeSelection(result, oneUnderliningTextButtonPane1);
            }
        });

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane2 = OneUnderliningTextButtonPane.createInstance("Плейлисты");
        result.add(oneUnderliningTextButtonPane2);
        oneUnderliningTextButtonPane2.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                changeSelection(result, oneUnderliningTextButtonPane2);
            }
        });

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane3 = OneUnderliningTextButtonPane.createInstance("Объявления");
        result.add(oneUnderliningTextButtonPane3);
        oneUnderliningTextButtonPane3.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                changeSelection(result, oneUnderliningTextButtonPane3);
            }
        });

        return result;
    }

    public static List<OneUnderliningTextButtonPane> createOneUnderliningTextButtonPanesTest2() throws Throwable {
        // Same wiring as the first test set, with different captions; the first button starts
        // selected.
        List<OneUnderliningTextButtonPane> result = new ArrayList<>();

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane1 = OneUnderliningTextButtonPane.createInstance("Новинки");
        oneUnderliningTextButtonPane1.setSelected(true);
        result.add(oneUnderliningTextButtonPane1);
        oneUnderliningTextButtonPane1.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                changeSelection(result, oneUnderliningTextButtonPane1);
            }
        });

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane2 = OneUnderliningTextButtonPane.createInstance("Хиты");
        result.add(oneUnderliningTextButtonPane2);
        oneUnderliningTextButtonPane2.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                changeSelection(result, oneUnderliningTextButtonPane2);
            }
        });

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane3 = OneUnderliningTextButtonPane.createInstance("Рекомендации");
        result.add(oneUnderliningTextButtonPane3);
        oneUnderliningTextButtonPane3.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                changeSelection(result, oneUnderliningTextButtonPane3);
            }
        });

        return result;
    }
    //=====================TEST ONLY=================================

    /**
     * Срабатывает при выборе одной из кнопок-табов. Происходит изменение
     * состояния выбранности
     */
    protected static void changeSelection(final List<OneUnderliningTextButtonPane> buttonsLoc,
                                          final OneUnderliningTextButtonPane oneUnderliningTextButtonPane) {
        // A click on the button that is already selected does nothing. Otherwise the change runs
        // in a background task, because click handlers run on the FX thread, and
        // updateSelectionForAll checks that it is not on that thread.
        if (!oneUnderliningTextButtonPane.isSelected()) {
            AsyncRXTask.doInBackgroundAsSafe(() -> {
                // Selecting the clicked button before clearing the others means at least one
                // button stays selected at every step.
                oneUnderliningTextButtonPane.setSelected(true);
                updateSelectionForAll(oneUnderliningTextButtonPane, buttonsLoc);
            });
        }
    }

}
