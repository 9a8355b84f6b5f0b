/*
 * Builds the confirmation popup for repeating a schedule: a fixed-width white card with a heading,
 * a warning line and two buttons, stacked between fixed-height spacer panes. Construction goes
 * createInstance → init → createVBoxContMainFtChilds → createVBoxContWhiteFtChilds →
 * createHBoxButtonsFtChilds, and each of these runs ThreadType.checkNoVisualThread first. The
 * replace button reads the day flags from LeftOfCenterSchedulePane's static copy-days list and the
 * index from its static selected day. It copies the selected day's periods into every flagged day
 * of the active cache in ScheduleCacheProvider, then refreshes both panes. Both buttons clear the
 * static list and remove the popup.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Period;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ConfirmScheduleCopyPane extends AnchorPane {
	private static final String TAG = ConfirmScheduleCopyPane.class.getName();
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
	 * Used only to work out the maximum button width in createAnyButton.
	 */
	private static final double LEFT_RIGHT_PADDINGS = 58;

	private VBox vBoxContMain;
	private VBox vBoxContWhite;
	private Label headLabel;
	private Label bodyLabel;
	private HBox hBoxButtons;
	private AnchorPane okButton;
	private AnchorPane cancelButton;
	/**
	 * Its popup host is the node removed by closeMe, so the whole wrapper disappears and not only
	 * this pane.
	 */
	private ParentForPopupPanes parentForPopupPanes;
	/**
	 * Not null-checked in init; the replace handler calls it after a schedule change so the
	 * week-day circles match the new cache.
	 */
	private ScheduleSettingsPane scheduleSettingsPane;
	/**
	 * Picks which cache the replace button edits and shows the new playlist count; like the field
	 * above, it is used only when the replace button is clicked.
	 */
	private LeftOfCenterSchedulePane leftOfCenterSchedulePane;

	/**
	 * The stylesheet list is cleared and the pane's CSS file is registered with StyleController
	 * before the root style class is added, so the class resolves against that file.
	 */
	public static ConfirmScheduleCopyPane createInstance(ParentForPopupPanes parentForPopupPanes, ScheduleSettingsPane scheduleSettingsPane, LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
		ThreadType.checkNoVisualThread();

		ConfirmScheduleCopyPane result = new ConfirmScheduleCopyPane(parentForPopupPanes, scheduleSettingsPane, leftOfCenterSchedulePane);
		result.getStylesheets().clear();
		loadMyStyle();
		result.getStyleClass().add("root-pane-confirm-schedule-copy-pane");
		return result;
	}

	public static void loadMyStyle() {
		StyleController.getInstance().addNewStyleClass("/app/styles/confirmScheduleCopyPane.css");
	}

	private ConfirmScheduleCopyPane(ParentForPopupPanes parentForPopupPanes, ScheduleSettingsPane scheduleSettingsPane, LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
		init(parentForPopupPanes, scheduleSettingsPane, leftOfCenterSchedulePane);
	}

	@SuppressWarnings("unchecked")
	protected void init(ParentForPopupPanes parentForPopupPanes, ScheduleSettingsPane scheduleSettingsPane, LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
		ThreadType.checkNoVisualThread();
		Objects.requireNonNull(parentForPopupPanes);

		this.parentForPopupPanes = parentForPopupPanes;
		this.scheduleSettingsPane = scheduleSettingsPane;
		this.leftOfCenterSchedulePane = leftOfCenterSchedulePane;
		createSettingsForMe();
		this.vBoxContMain = createVBoxContMainFtChilds();
		getChildren().add(vBoxContMain);
		getJavaFxUtilsIV().setAnchors(this, vBoxContMain, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS);
	}

	protected VBox createVBoxContMainFtChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-main-confirm-schedule-copy-pane");
		vBoxContWhite = createVBoxContWhiteFtChilds();
		vBox.getChildren().add(vBoxContWhite);
		return vBox;
	}

	protected VBox createVBoxContWhiteFtChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-confirm-schedule-copy-pane");
		vBox.setMinWidth(PANE_WIDTH);
		vBox.setPrefWidth(PANE_WIDTH);
		vBox.setMaxWidth(PANE_WIDTH);
		// The children are added from top to bottom in this order: spacer, head, spacer, body,
		// spacer, buttons, spacer.
		vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));
		String headText = "Повтор расписания";
		headLabel = getJavaFxUtilsIV().overrideStyle(new Label(headText), "head-label-confirm-schedule-copy-pane");
		vBox.getChildren().add(headLabel);
		vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL));
		String bodyText = "Все плейлисты на выбранных днях будут заменены";
		bodyLabel = getJavaFxUtilsIV().overrideStyle(new Label(bodyText), "body-label-confirm-schedule-copy-pane");
		vBox.getChildren().add(bodyLabel);
		vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_HBOX_BUTTONS));
		hBoxButtons = createHBoxButtonsFtChilds();
		vBox.getChildren().add(hBoxButtons);
		vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));
		return vBox;
	}

	protected HBox createHBoxButtonsFtChilds() throws Throwable {
		ThreadType.checkNoVisualThread();
		HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "any-button-hbox-confirm-schedule-copy-pane");
		okButton = createOkButton();
		hBox.getChildren().add(okButton);
		// A spacer 8 wide and 1 high that sets the gap between the two buttons; createAnyButton
		// subtracts half of it from each button.
		hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BEFORE_CANCEL_BUTTON, 1));
		cancelButton = createCancelButton();
		hBox.getChildren().add(cancelButton);
		return hBox;
	}

	protected AnchorPane createCancelButton() throws Throwable {
		ThreadType.checkNoVisualThread();
		String cancelText = Localization.getString(StringKeyFm.cancel_text);
		AnchorPane cancelButtonLoc = createAnyButton(cancelText, false);
		cancelButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				mouseEvent.consume();
				// Cancel drops the pending day selection, so a later popup starts without stale
				// flags.
				cleanCopyDaysList();
				closeMe();
			}
		});
		return cancelButtonLoc;
	}

	protected AnchorPane createOkButton() throws Throwable {
		ThreadType.checkNoVisualThread();
		String okText = Localization.getString(StringKeyFm.zamenit_text);
		AnchorPane okButtonLoc = createAnyButton(okText, true);
		okButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				mouseEvent.consume();
				// The mode decides which cache is read, edited and written back, and which count
				// is shown: the times-of-day cache with getUniquePlaylistCount(true), or the hours
				// cache with false.
				if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
					try {
						// The edited list is written back through the setter, and only then are
						// the week-day circles and the playlist count refreshed.
						getScheduleCacheProvider().setScheduleCache(updateScheduleCacheForSelectedDays(true));
						scheduleSettingsPane.updateWeekDaysCircleStyle();
						leftOfCenterSchedulePane.updateCurrentPlaylistCount(String.valueOf(getScheduleCacheProvider().getUniquePlaylistCount(true)));
					} catch (Throwable ex) {
						getAppLogger().logError(TAG, "", ex);
					}
				} else {
					try {
						getScheduleCacheProvider().setScheduleCacheForHours(updateScheduleCacheForSelectedDays(false));
						scheduleSettingsPane.updateWeekDaysCircleStyle();
						leftOfCenterSchedulePane.updateCurrentPlaylistCount(String.valueOf(getScheduleCacheProvider().getUniquePlaylistCount(false)));
					} catch (Throwable ex) {
						getAppLogger().logError(TAG, "", ex);
					}
				}
				// This runs after either branch, even when the copy threw and was only logged, so
				// the popup always closes and the selection is always cleared.
				cleanCopyDaysList();
				closeMe();
			}
		});
		return okButtonLoc;
	}

	private void cleanCopyDaysList() {
		LeftOfCenterSchedulePane.setCopyDaysList(null);
	}

	/**
	 * Edits in place the list the provider returns and hands that same list back. For example,
	 * with flags [false, true, true, false, false, false, false] and selected day 0, entries 1 and
	 * 2 are each replaced by a new list of cloneAsSafe results from day 0's periods.
	 */
	private ArrayList<ArrayList<Period>> updateScheduleCacheForSelectedDays(boolean isTimesOfDayPeriodsActive) {
		List<Boolean> days = LeftOfCenterSchedulePane.getCopyDaysList();
		ArrayList<ArrayList<Period>> scheduleCache;
		if (isTimesOfDayPeriodsActive) {
			scheduleCache = getScheduleCacheProvider().getScheduleCache();
		} else {
			scheduleCache = getScheduleCacheProvider().getScheduleCacheForHours();
		}
		// With a null or empty flag list nothing changes, the cache comes back as read, and the
		// cache-changed flag is left alone.
		if (days != null && !days.isEmpty()) {
			int currentDayIndex = LeftOfCenterSchedulePane.getSelectedDayIndex();
			for (int i = 0; i < days.size(); i++) {
				// A flag on the selected day itself replaces that day with clones of its own
				// periods. The flag list is indexed like the cache, so a list longer than the
				// cache makes set throw, and the OK handler catches and logs that.
				if (days.get(i)) {
					ArrayList<Period> newPeriodList = new ArrayList<>();
					for (int j = 0; j < scheduleCache.get(currentDayIndex).size(); j++) {
						Period newPeriod = scheduleCache.get(currentDayIndex).get(j).cloneAsSafe(getAppLogger());
						newPeriodList.add(newPeriod);
					}
					scheduleCache.set(i, newPeriodList);
					// Set for each flagged day, so the shared cache-changed state is raised
					// whenever at least one day was overwritten.
					LeftOfCenterSchedulePane.setCacheChanged(true);
				}
			}
		}
		return scheduleCache;
	}

	/**
	 * When the flag is true the button gets the filled pane and confirm-label classes; otherwise
	 * it gets the transparent pane and cancel-label classes.
	 */
	protected AnchorPane createAnyButton(String buttonText, boolean useBlueBgColor) throws Throwable {
		ThreadType.checkNoVisualThread();
		String style = "any-button-anchor-pane-transparent-confirm-schedule-copy-pane";
		String textStyle = "cancel-label-confirm-schedule-copy-pane";
		if (useBlueBgColor) {
			style = "any-button-anchor-pane-confirm-schedule-copy-pane";
			textStyle = "confirm-label-confirm-schedule-copy-pane";
		}
		AnchorPane pane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), style);
		double countHorizontalPadding = 2 * LEFT_RIGHT_PADDINGS;
		// (478 − 2·58) / 2 − 8 / 2 = 362 / 2 − 4 = 177, so two buttons plus the 8-wide gap take
		// 362, the card width less both side paddings.
		double maxWidth = PANE_WIDTH - countHorizontalPadding;
		maxWidth = maxWidth / 2 - EMPTY_SPACE_BEFORE_CANCEL_BUTTON / 2;
		pane.setMaxWidth(maxWidth);
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "any-button-vbox-confirm-schedule-copy-pane");
		Label label = getJavaFxUtilsIV().overrideStyle(new Label(buttonText), textStyle);
		vBox.getChildren().add(label);
		pane.getChildren().add(vBox);
		// The label's box is anchored with zero insets on all four sides, so it fills the button
		// pane.
		getJavaFxUtilsIV().setAnchors(pane, vBox, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS);
		return pane;
	}

	protected Pane createEmptyPane(double width, double height) throws Throwable {
		ThreadType.checkNoVisualThread();
		Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-confirm-schedule-copy-pane");
		// Min, pref and max are all set to the same values, so the spacer keeps its exact size
		// inside the VBox or HBox.
		getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
		return pane;
	}

	protected void closeMe() {
		// Closes the popup by asking the host's popup container to remove the host node.
		parentForPopupPanes.getIPaneToShowPopup().removeAnyChild(parentForPopupPanes);
	}

	protected void createSettingsForMe() {
		// The ANY handler below is added on the pane itself, so it runs after the button handlers
		// during bubbling and swallows every mouse event left over on the popup.
		getJavaFxUtilsIV().applyFastSpeed(this);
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

	protected ScheduleCacheProvider getScheduleCacheProvider() {
		return ScheduleCacheProvider.getInstance();
	}
}
