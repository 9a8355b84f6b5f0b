/*
 * Builds a small dropdown popup off the JavaFX thread. It stacks a 6-pixel top spacer, a row
 * holding an up-arrow image, and a rounded white body 236 pixels wide. The body holds two
 * clickable item panes: shuffle tracks and remove from schedule. Clicking an item runs whichever
 * Runnable was last stored through updateRunableProcs, and any click on the popup is consumed so
 * it does not travel further up the scene graph. getCoordsOfArrow and getMyWidth report geometry
 * derived from the same constants the layout uses, so a caller can line the arrow up with its
 * anchor.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.nonet.clients.core.enums.SchedulePlaylistDropdownItemPaneType;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SchedulePlaylistDropdownPane extends AnchorPane
{
	private static final String TAG = SchedulePlaylistDropdownPane.class.getName();

	private static final double VBOX_CONT_ANCHOR = 0D;
	private static final double EMPTY_PANE_SIZE = 6D;

	private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
	private static final double ARROW_IMAGE_VIEW_WIDTH = 10D;
	private static final double ARROW_IMAGE_VIEW_HEIGHT = 6D;

	private static final double HINT_PANE_BACKGROUND_RADIUS = 20D;

	private static final double TEXT_TOP_ANCHOR = 20D;
	private static final double TEXT_RIGHT_ANCHOR = 20D;
	private static final double TEXT_BOTTOM_ANCHOR = 20D;
	private static final double TEXT_LEFT_ANCHOR = 20D;

	private static final double WHITE_ANCHOR_PANE_WIDTH = 236D;
	private static final double EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH = 60D;

	private static final String SHUFFLE_TEXT = "Перемешать треки";
	private static final String REMOVE_TEXT = "Удалить из расписания";

	private VBox vBoxOuter = null;

	// anchor pane with white background
	private AnchorPane whiteAnchorPane = null;

	// arrow pane
	private ImageView arrowImage = null;

	// actions of the dropdown items
	private Runnable shufflePlaylistProcAsSafe = null;
	/**
	 * Both actions stay null until updateRunableProcs is called, so clicks before then do nothing.
	 */
	private Runnable removePlaylistProcAsSafe = null;


	/**
	 * Must be called off the JavaFX thread, because checkNoVisualThread is enforced here and again
	 * in init. The pane's own stylesheet list is cleared and the CSS path is registered through
	 * StyleController instead, so the root style class added afterwards resolves against that
	 * shared registration.
	 */
	public static SchedulePlaylistDropdownPane createInstance() throws Throwable
	{
		ThreadType.checkNoVisualThread();

		SchedulePlaylistDropdownPane schedulePlaylistDropdownPane =
										new SchedulePlaylistDropdownPane();

		schedulePlaylistDropdownPane.getStylesheets().clear();
		loadMyStyle();
		schedulePlaylistDropdownPane.getStyleClass().add(
													   "root-schedule-playlist-dropdown-pane");

		return schedulePlaylistDropdownPane;
	}


	public static void loadMyStyle()
	{
		StyleController.getInstance().addNewStyleClass(
								   	"/app/styles/schedulePlaylistDropdownPane.css");
	}


	private SchedulePlaylistDropdownPane() throws Throwable
	{
		init();
	}


	/**
	 * The click-consuming handler is installed before any children exist. The outer box is then
	 * anchored at 0 on all four sides, so it always fills this pane exactly.
	 */
	protected void init() throws Throwable
	{
		ThreadType.checkNoVisualThread();

		createSettingsForMe();

		vBoxOuter = createVBoxOuter();

		getChildren().add(vBoxOuter);

		getJavaFxUtilsIV().setAnchors(this, vBoxOuter,
												VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
												VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
	}


	private VBox createVBoxOuter() throws Throwable
	{
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
											"vbox-cont-schedule-playlist-dropdown-pane");

		// top transparent pane
		Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(),
											"empty-pane-schedule-playlist-dropdown-pane");

		// The top spacer gets the same fixed value for both dimensions, giving a 6 by 6 gap above
		// the arrow row.
		getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);

		vBox.getChildren().add(emptyPaneTop);

		HBox hBoxWithArrow = createHBoxWithArrow();
		vBox.getChildren().add(hBoxWithArrow);

		// white body pane
		whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(WHITE_ANCHOR_PANE_WIDTH,
								-1D, HINT_PANE_BACKGROUND_RADIUS);

		VBox vBoxWithItems = createVBoxWithItems();

		whiteAnchorPane.getChildren().add(vBoxWithItems);

		// Inset the item list by 20 pixels on every side of the white body.
		getJavaFxUtilsIV().setAnchors(whiteAnchorPane, vBoxWithItems,
											TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR,
											TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);


		vBox.getChildren().add(whiteAnchorPane);

		return vBox;
	}


	private VBox createVBoxWithItems() throws Throwable
	{
		VBox vBox = getJavaFxUtilsIV()
									.overrideStyle(
											new VBox(),
											"vbox-with-items-schedule-playlist-dropdown-pane");


		SchedulePlaylistDropdownItemPane shufflePlaylistItem =
												SchedulePlaylistDropdownItemPane.createInstance(
																			SchedulePlaylistDropdownItemPaneType.SHUFFLE_TRACKS,
																			SHUFFLE_TEXT);

		// The lambda reads the field at click time, not at construction. A later
		// updateRunableProcs call therefore takes effect without rebuilding the items.
		shufflePlaylistItem.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent ->
		{
			execRunable(shufflePlaylistProcAsSafe);
		});


		vBox.getChildren().add(shufflePlaylistItem);

		SchedulePlaylistDropdownItemPane removePlaylistItem =
												SchedulePlaylistDropdownItemPane.createInstance(
																SchedulePlaylistDropdownItemPaneType.REMOVE_FROM_SCHEDULE,
																REMOVE_TEXT);

		removePlaylistItem.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent ->
		{
			execRunable(removePlaylistProcAsSafe);
		});

		vBox.getChildren().add(removePlaylistItem);

		return vBox;
	}


	/**
	 * A null runnable is silently ignored, so an item with no action set does nothing when
	 * clicked.
	 */
	protected void execRunable(Runnable runnableAsSafe)
	{
		if (runnableAsSafe != null) runnableAsSafe.run();
	}


	/**
	 * Both actions are replaced together, and either may be null to disable that item.
	 */
	public void updateRunableProcs(Runnable shufflePlaylistProcAsSafe, Runnable removePlaylistProcAsSafe)
	{
		this.shufflePlaylistProcAsSafe = shufflePlaylistProcAsSafe;
		this.removePlaylistProcAsSafe = removePlaylistProcAsSafe;
	}


	private HBox createHBoxWithArrow() throws Throwable
	{
		ThreadType.checkNoVisualThread();

		HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
													 "hbox-cont-schedule-playlist-dropdown-pane");

		// empty transparent pane before arrow
		Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(),
												"empty-pane-schedule-playlist-dropdown-pane");

		hBox.getChildren().add(emptyPaneLeftBeforeArrow);

		// The left spacer absorbs all spare width and pushes the arrow right. The fixed 60-pixel
		// spacer after the arrow keeps it exactly 60 pixels from the row's right edge.
		HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

		// arrow image
		arrowImage = createArrowImageView();

		hBox.getChildren().add(arrowImage);

		// empty transparent pane after arrow
		Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(),
												"empty-pane-schedule-playlist-dropdown-pane");

		getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow,
												EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1D);

		hBox.getChildren().add(emptyPaneLeftAfterArrow);

		return hBox;
	}


	private ImageView createArrowImageView() throws Throwable
	{
		ThreadType.checkNoVisualThread();

		ImageView imageView = new ImageView();

		// transparant for mouse listeners
		imageView.setMouseTransparent(true);

		// keep the aspect ratio of the image
		imageView.setPreserveRatio(true);

		// uses a higher quality filtering algorithm
		imageView.setSmooth(true);

		// picking uses the bounding box instead of the image shape
		imageView.setPickOnBounds(true);

		Image bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
		imageView.setImage(bgImageSource);

		// With preserveRatio on, the image is scaled to fit inside a 10 by 6 box, so one of its
		// drawn sides may be smaller than the box.
		imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
		imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);

		return imageView;
	}


	/**
	 * The X value is measured from the popup's right edge, not its left. It is the 60-pixel spacer
	 * plus half the 10-pixel arrow box: 60 + 10 / 2 = 65. Y is 0, the top of the popup.
	 */
	public PointFM getCoordsOfArrow() throws Throwable
	{
		//получение координат
		double arrowXfromRightOfPane = EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH + ARROW_IMAGE_VIEW_WIDTH / 2D;

		PointFM result = new PointFM(arrowXfromRightOfPane, 0D);

		return result;
	}


	/**
	 * Returns the constant body width rather than a measured layout width, so the value is
	 * available before the pane is shown.
	 */
	public double getMyWidth()
	{
		double width = WHITE_ANCHOR_PANE_WIDTH;

		return width;
	}


	/**
	 * Item handlers sit on child nodes and run first while the click bubbles up. This handler then
	 * consumes the event at the popup, so ancestors never receive clicks made inside it.
	 */
	protected void createSettingsForMe()
	{
		getJavaFxUtilsIV().applyFastSpeed(this);

		addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
				mouseEvent.consume();
			}
		});
	}


	protected VisualUpdaterProvider getVisualUpdaterProvider()
	{
		return Provider.getAppWrapper().getVisualUpdaterProvider();
	}


	/**
	 * Shared helper used here for styling, anchoring, sizing and fast-speed settings.
	 */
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

}
