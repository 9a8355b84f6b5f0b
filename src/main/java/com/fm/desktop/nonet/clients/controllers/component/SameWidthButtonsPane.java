/*
 * Lays out a list of OneBlueButtonPane buttons side by side in an HBox and treats a null list as
 * empty. Static helpers keep exactly one button selected within a list.
 * changeSelectionForOneBlueButtonPane selects a clicked, unselected button in a background task,
 * then updateSelectionForAll clears the selection on every other button.
 * createOneBlueButtonPanesTest2 builds a fixed set of labeled buttons wired to that helper, with
 * the first button selected.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class SameWidthButtonsPane extends AnchorPane {

    private static final String TAG = SameWidthButtonsPane.class.getName();

    private HBox hBoxCont;

    /**
     * Assigned once in init. getButtonsClone locks on this list object while it copies it.
     */
    private volatile List<OneBlueButtonPane> buttons = null;

    public static SameWidthButtonsPane createInstance(List<OneBlueButtonPane> buttons) throws Throwable {
        ThreadType.checkNoVisualThread();

        SameWidthButtonsPane sameWidthButtonsPane = new SameWidthButtonsPane(buttons);

        sameWidthButtonsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/sameWidthButtonsPane.css");
        sameWidthButtonsPane.getStyleClass().add("root-pane-swbp");

        return sameWidthButtonsPane;
    }

    private SameWidthButtonsPane(List<OneBlueButtonPane> buttons) throws Throwable {
        init(buttons);
    }

    protected void init(List<OneBlueButtonPane> buttons) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Turning null into an empty collection lets the addAll below and getButtonsClone work
        // without null checks.
        this.buttons = getConvertUtils().convertNullToEmptyCollection(buttons);

        createSettingsForMe();

        hBoxCont = createHBoxCont();
        hBoxCont.getChildren().addAll(this.buttons);
        getChildren().add(hBoxCont);
    }

    protected HBox createHBoxCont() throws Throwable {
        HBox hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-swbp");
        return hBoxLoc;
    }

    /**
     * Returns a new list, so callers can add or remove entries without changing this pane's own
     * list. The copy is made while holding the lock on that list.
     */
    public List<OneBlueButtonPane> getButtonsClone() {
        List<OneBlueButtonPane> result = new ArrayList<>();
        synchronized (buttons) {
            result.addAll(buttons);
        }
        return result;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Leaves the selected button as it is and sets every other button in the list to unselected,
     * comparing with equals. A null selection or an empty list does nothing.
     */
    public static void updateSelectionForAll(OneBlueButtonPane selectedOneBlueButtonPane, List<OneBlueButtonPane> buttons) throws Throwable {
        ThreadType.checkNoVisualThread();

        if ((selectedOneBlueButtonPane != null) && (!CollectionUtilsFm.isEmpty(buttons))) {
            for (OneBlueButtonPane elem : buttons) {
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

    /**
     * Builds one button per label, thirteen in all. Every button starts unselected, and each click
     * handler captures the same result list, so one click updates the selection across the whole
     * set. The first button is selected once all the buttons exist.
     */
    public static List<OneBlueButtonPane> createOneBlueButtonPanesTest2() throws Throwable {
        final List<OneBlueButtonPane> result = new ArrayList<>();

        List<String> buttonsText = Arrays.asList(
                "Очередь проигрывания",
                "Рекомендаци",
                "История",
                "Реакции",
                "Религия и природоведение",
                "Фабриканство",
                "Марксизм",
                "Ленинизм",
                "Капитализм",
                "Расстояние и масштаб",
                "Парабеллум",
                "Темпус вернум",
                "Сильвиум диворум"
        );

        for (String oneButtonText : buttonsText) {
            final OneBlueButtonPane oneButton = OneBlueButtonPane.createInstance(oneButtonText);
            result.add(oneButton);
            oneButton.setSelected(false);

            oneButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent mouseEvent) {
                    changeSelectionForOneBlueButtonPane(result, oneButton);
                }
            });
        }

        result.get(0).setSelected(true);

        return result;
    }

    /**
     * A click on a button that is already selected does nothing, so a selection cannot be switched
     * off by clicking it again. Otherwise the work runs in a background task: the clicked button
     * is selected first and then every other button is cleared. For example, with A selected and C
     * clicked, C becomes selected and then A and B are set to unselected.
     */
    public static void changeSelectionForOneBlueButtonPane(final List<OneBlueButtonPane> buttonsLoc, final OneBlueButtonPane oneBlueButtonPane) {
        if (!oneBlueButtonPane.isSelected()) {
            AsyncRXTask.doInBackgroundHardAsSafe(() -> {
                oneBlueButtonPane.setSelected(true);
                updateSelectionForAll(oneBlueButtonPane, buttonsLoc);
            });
        }
    }
}
