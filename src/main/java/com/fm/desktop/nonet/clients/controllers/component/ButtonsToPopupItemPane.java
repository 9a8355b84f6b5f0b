/*
 * Builds one row of the popup list: an 8-wide spacer and a label with the text of the given
 * OneBlueButtonPane, inside an HBox stretched over this pane. Clicking anywhere on the row prints
 * the text to standard output and removes the owning ParentForPopupPanes from the main stage root
 * pane. Both constructor arguments must be stored before the row is built, because the builder
 * reads the blue button and the click handler uses the popup parent.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class ButtonsToPopupItemPane extends AnchorPane {


    private static final String TAG = ButtonsToPopupItemPane.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;

    /**
     * The spacer is 8 wide and 1 high, fixed through min, pref and max.
     */
    private static final double EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH = 8.0;

    private HBox hBoxOuter = null;

    private ParentForPopupPanes parentForPopupPanes;
    private OneBlueButtonPane oneBlueButtonPane;

    // ---------------------------------------------------------------------------------------------------

    public static ButtonsToPopupItemPane createInstance(
            ParentForPopupPanes parentForPopupPanes,
            OneBlueButtonPane oneBlueButtonPane
    ) throws Throwable{
        ThreadType.checkNoVisualThread();

        // The constructor is private, so this factory is the only way in. It clears the pane's own
        // stylesheets, registers the row CSS and adds the root style class.
        ButtonsToPopupItemPane oneTrackMoverItemPane = new ButtonsToPopupItemPane(
               parentForPopupPanes, oneBlueButtonPane);
        oneTrackMoverItemPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/buttonsToPopupItemPane.css");
        oneTrackMoverItemPane.getStyleClass().add("root-buttons-to-popup-item-pane");

        return oneTrackMoverItemPane;
    }

    private ButtonsToPopupItemPane(ParentForPopupPanes parentForPopupPanes, OneBlueButtonPane oneBlueButtonPane) throws Throwable{
        init(parentForPopupPanes, oneBlueButtonPane);
    }

    protected void init(ParentForPopupPanes parentForPopupPanes, OneBlueButtonPane oneBlueButtonPane) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Both arguments are checked with ObjectUtils.requireNonNull before any field is set.
        ObjectUtils.requireNonNull(parentForPopupPanes);
        ObjectUtils.requireNonNull(oneBlueButtonPane);
        this.parentForPopupPanes = parentForPopupPanes;
        this.oneBlueButtonPane = oneBlueButtonPane;

        createSettingsForMe();

        // Must follow the field assignments, since createHBoxWithIconAndLabel reads
        // oneBlueButtonPane and its handler captures parentForPopupPanes.
        hBoxOuter = createHBoxWithIconAndLabel();
        getChildren().add(hBoxOuter);

        getJavaFxUtilsIV().setAnchors(this, hBoxOuter,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    // ----------------------------------------- protected methods ----------------------------------

    protected HBox createHBoxWithIconAndLabel() throws Throwable{
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "hbox-cont-buttons-to-popup-item-pane");

        hBox.getChildren().add(createEmptySpaceColumnsPane(
                EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH,
                1.0
        ));

        // The text is read once, at build time. A later change to the blue button's text does not
        // update this label.
        final String text = oneBlueButtonPane.getLabelText();
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text),
                "label-buttons-to-popup-item-pane");
        // The label takes up the row's remaining width after the spacer.
        HBox.setHgrow(label, Priority.ALWAYS);
        hBox.getChildren().add(label);

        // The handler is on the whole HBox, so a click on the spacer or on the label both trigger
        // it.
        hBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                System.out.println(TAG + ": " + text + " was clicked");


                // Removes the whole popup parent, not just this row, so one click closes the
                // popup.
                getIMainStageRootPane().removeAnyChild(parentForPopupPanes);
            }
        });


        return hBox;
    }

    /**
     * Looked up through DesktopProvider on every call, not cached.
     */
    protected IMainStageRootPane getIMainStageRootPane(){
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }


    /**
     * The width and height are applied to min, pref and max, so the spacer neither grows nor
     * shrinks.
     */
    protected Pane createEmptySpaceColumnsPane(final double width, final double height) throws Throwable {
        Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-buttons-to-popup-item-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace, width, height);
        return emptySpace;
    }

    protected void createSettingsForMe(){
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    // ----------------------------------------- getters with default impl ----------------------------------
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
