/*
 * Builds a one-button information popup: a fixed-width white card showing the head and body text
 * given to createInstance, with spacer panes between the parts. createInstance registers the
 * pane's stylesheet, and init stores the texts before createVBoxContWhiteFtChilds reads them into
 * labels. The single button only closes the popup, by removing the host from its popup container.
 * A mouse handler on the root pane consumes every mouse event so none passes through the popup.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ConfirmSchedulePublishPane extends AnchorPane {
	private static final String TAG = ConfirmSchedulePublishPane.class.getName();
	private static final double PANE_WIDTH = 478;
	private static final double VBOX_CONT_MAIN_ANCHORS = 0;
	private static final double EMPTY_PANE_TOP_BOTTOM_HEIGHT = 32;
	/**
	 * Height of the spacer between the head label and the body label.
	 */
	private static final double HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL = 16;
	private static final double HEIGHT_BEFORE_HBOX_BUTTONS = 24;
	private static final double ANY_BUTTON_VBOX_ANCHORS = 0;
	private static final double EMPTY_SPACE_BEFORE_CANCEL_BUTTON = 8;
	/**
	 * Used only in createAnyButton to work out the maximum button width.
	 */
	private static final double LEFT_RIGHT_PADDINGS = 58;

	private VBox vBoxContMain;
	private VBox vBoxContWhite;
	private Label headLabel;
	private Label bodyLabel;
	private HBox hBoxButtons;
	private AnchorPane okButton;
	/**
	 * Read by createVBoxContWhiteFtChilds during init, so it must be set before the children are
	 * built. It is not null-checked here.
	 */
	private String headText;
	private String bodyText;
	/**
	 * The host node that closeMe removes from its popup container. init rejects null with
	 * requireNonNull.
	 */
	private ParentForPopupPanes parentForPopupPanes;

	/**
	 * The stylesheet list is cleared and the pane's CSS file is registered with StyleController
	 * before the root style class is added.
	 */
	public static ConfirmSchedulePublishPane createInstance(ParentForPopupPanes parentForPopupPanes, String headText, String bodyText) throws Throwable {
		ThreadType.checkNoVisualThread();

		ConfirmSchedulePublishPane result = new ConfirmSchedulePublishPane(parentForPopupPanes, headText, bodyText);
		result.getStylesheets().clear();
		loadMyStyle();
		result.getStyleClass().add("root-pane-confirm-schedule-publish-pane");
		return result;
	}

	public static void loadMyStyle() {
		StyleController.getInstance().addNewStyleClass("/app/styles/confirmSchedulePublishPane.css");
	}

	private ConfirmSchedulePublishPane(ParentForPopupPanes parentForPopupPanes, String headText, String bodyText) throws Throwable {
		init(parentForPopupPanes, headText, bodyText);
	}

	@SuppressWarnings("unchecked")
	protected void init(ParentForPopupPanes parentForPopupPanes, String headText, String bodyText) throws Throwable {
		ThreadType.checkNoVisualThread();
		Objects.requireNonNull(parentForPopupPanes);

		this.parentForPopupPanes = parentForPopupPanes;
		// The texts must be stored before createSettingsForMe and the child builders run, because
		// the labels are created from these fields.
		this.headText = headText;
		this.bodyText = bodyText;
		createSettingsForMe();
		this.vBoxContMain = createVBoxContMainFtChilds();
		getChildren().add(vBoxContMain);
		getJavaFxUtilsIV().setAnchors(this, vBoxContMain, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS);
	}

	protected VBox createVBoxContMainFtChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-main-confirm-schedule-publish-pane");
		vBoxContWhite = createVBoxContWhiteFtChilds();
		vBox.getChildren().add(vBoxContWhite);
		return vBox;
	}

	protected VBox createVBoxContWhiteFtChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-confirm-schedule-publish-pane");
		vBox.setMinWidth(PANE_WIDTH);
		vBox.setPrefWidth(PANE_WIDTH);
		vBox.setMaxWidth(PANE_WIDTH);
		// The children are added from top to bottom in this order: spacer, head, spacer, body,
		// spacer, button row, spacer.
		vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));
		headLabel = getJavaFxUtilsIV().overrideStyle(new Label(headText), "head-label-confirm-schedule-publish-pane");
		vBox.getChildren().add(headLabel);
		vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL));
		bodyLabel = getJavaFxUtilsIV().overrideStyle(new Label(bodyText), "body-label-confirm-schedule-publish-pane");
		vBox.getChildren().add(bodyLabel);
		vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_HBOX_BUTTONS));
		hBoxButtons = createHBoxButtonsFtChilds();
		vBox.getChildren().add(hBoxButtons);
		vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));
		return vBox;
	}

	protected HBox createHBoxButtonsFtChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "any-button-hbox-confirm-schedule-publish-pane");
		okButton = createOkButton();
		// The row holds only this button, so no gap spacer is added.
		hBox.getChildren().add(okButton);
		return hBox;
	}

	protected AnchorPane createOkButton() throws Throwable {
		ThreadType.checkNoVisualThread();
		// The label text comes from the wrap_volume_text key in Localization.
		String okText = Localization.getString(StringKeyFm.wrap_volume_text);
		AnchorPane okButtonLoc = createAnyButton(okText, true);
		okButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				// Consumed first so the click does not bubble further, then the popup is removed;
				// there is no other action.
				mouseEvent.consume();
				closeMe();
			}
		});
		return okButtonLoc;
	}

	protected AnchorPane createAnyButton(String buttonText, boolean useBlueBgColor) throws Throwable {
		ThreadType.checkNoVisualThread();
		// The classes are fixed here, so every button built by this method gets the filled look
		// whatever the flag says.
		String style = "any-button-anchor-pane-confirm-schedule-publish-pane";
		String textStyle = "confirm-label-confirm-schedule-publish-pane";
		AnchorPane pane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), style);
		double countHorizontalPadding = 2 * LEFT_RIGHT_PADDINGS;
		double maxWidth = PANE_WIDTH - countHorizontalPadding;
		// (478 − 2·58) / 2 − 8 / 2 = 177, which caps this lone button at the same width as one
		// button in a two-button row.
		maxWidth = maxWidth / 2 - EMPTY_SPACE_BEFORE_CANCEL_BUTTON / 2;
		pane.setMaxWidth(maxWidth);
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "any-button-vbox-confirm-schedule-publish-pane");
		Label label = getJavaFxUtilsIV().overrideStyle(new Label(buttonText), textStyle);
		vBox.getChildren().add(label);
		pane.getChildren().add(vBox);
		// The label's box is anchored with zero insets on all sides, so it fills the button pane.
		getJavaFxUtilsIV().setAnchors(pane, vBox, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS);
		return pane;
	}

	protected Pane createEmptyPane(double width, double height) throws Throwable {
		ThreadType.checkNoVisualThread();
		Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-confirm-schedule-publish-pane");
		// Min, pref and max are all set to the same values, so the spacer keeps its exact size in
		// the VBox.
		getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
		return pane;
	}

	protected void closeMe() {
		// Removes the host node, not this pane, so the whole popup wrapper leaves the container.
		parentForPopupPanes.getIPaneToShowPopup().removeAnyChild(parentForPopupPanes);
	}

	protected void createSettingsForMe() {
		getJavaFxUtilsIV().applyFastSpeed(this);
		// The button's own handler runs first during bubbling, and this pane-level catch-all then
		// swallows whatever mouse events are left.
		addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				mouseEvent.consume(); // Не даем событиям уйти на элементы, которые находятся ниже данной панели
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

	protected static IAppLogger getAppLogger() {
		return Provider.getAppLogger();
	}
}
