/*
 * Builds a side panel: an AnchorPane holding a ScrollPane anchored flush on every side, whose
 * content is a VBox stacking fixed-height spacers, a logo HBox, a BackPlayNextButtonsPane2024, a
 * stretching empty pane and a TrackLikeMusRoadInfo built from the given DefaultStatePane2024. Each
 * bounds change of the scroll pane queues a VisualUpdaterEvent whose runnable calls repaintMe.
 * repaintMe repaints the track info, then sizes the logo as a square filling whatever height the
 * other rows leave, capped by the scroll pane width. Player position, player info and sound option
 * updates are forwarded to the child panes when they exist. Construction and the update methods
 * begin with ThreadType.checkNoVisualThread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ResizableBackImage;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class LeftOfCenterPane2024 extends AnchorPane {
	//
	// Элементы (ScrollPane -> VBox):
	//
	//   - EmptySpace
	//   - логотип (HBox c ImageView)
	//   - EmptySpace
	//   - BackPlayNextButtonsPane2024
	//   - EmptySpace
	//   - растягиваемая пустая панель
	//   - TrackLikeMusRoadInfo
	//   - EmptySpace
	//
	
	private static final String TAG = LeftOfCenterPane2024.class.getName();
	
	private static final String LOGOTYPE_IMAGE = 
		"app/assets/images/main_ext_pane_fm_logotype.png";
	
	private static final String LOGOTYPE_IMAGE_FROM_SKIN = 
		"win_no_net_cli/drawable/logotype_in_central_pane.png";
	
	public static final double EMPTY_PANE_BEFORE_VERSION_LABEL_HEIGHT = 
			30.0;
	
	private static final double EMPTY_PANE_AFTER_VERSION_LABEL_HEIGHT = 
			15.0;
	
	private static final double EMPTY_PANE_AFTER_LOGOTYPE_IMAGE_HEIGHT =
			15.0;
	
	private static final double EMPTY_PANE_AFTER_PLAY_PAUSE_PANE_HEIGHT =
					20.0;
	
	
	private static final double SCROLL_PANE_CONT_ANCHOR = 0.0;
	
	private static final double AFTER_COLOR_SLIDER_PANE_EMPTY_PANE_HEIGHT = 30.0;
	
	private static final PointFM LOGOTYPE_IMAGE_VIEW_DEFAULT_SIZE = new PointFM(50.0, 50.0);
	
	private ScrollPane scrollPaneCont;
	
	private VBox vBoxCont = null;
	
	private HBox hBoxContForLogotypeImageView;
	
	private ImageView logotypeImageView;
	
	private BackPlayNextButtonsPane2024 backPlayNextButtonsPane;
	
	private Pane emptyPaneVGrow;
	
	private TrackLikeMusRoadInfo trackLikeMusRoadInfo;
	
	/**
	 * Стартовая панель, передаётся в TrackLikeMusRoadInfo.
	 */
	private DefaultStatePane2024 defaultStatePane;
	
	// *******************************************************************
	
	/**
	 * Особенность:
	 * 
	 * Стили устанавливаются в том числе и тут.
	 * 
	 */
	public static LeftOfCenterPane2024 createInstance(
			DefaultStatePane2024 defaultStatePane) throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		// The constructor is private, so this factory is the only way to get an instance; it
		// clears the pane's own stylesheets, then registers the CSS file through StyleController
		// and tags the root with its style class.
		LeftOfCenterPane2024 centerPaneToEnterKey = 
			new LeftOfCenterPane2024(defaultStatePane);
		//
		centerPaneToEnterKey.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass(
			"/app/styles/leftOfCenterPane2024.css");
		centerPaneToEnterKey.getStyleClass().add(
			"root-pane-locp2024");
		//
		return centerPaneToEnterKey;
	}
	
	// *******************************************************************
	
	private LeftOfCenterPane2024(
		DefaultStatePane2024 defaultStatePane) throws Throwable {
		//
		super();
		
		// init runs inside the constructor, so every child row already exists by the time
		// createInstance applies styles.
		init(defaultStatePane);
	}
	
	// *******************************************************************
	
	protected void init(
			DefaultStatePane2024 defaultStatePane) throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		// Must be stored before the scroll pane is built, because createTrackLikeMusRoadInfo reads
		// this field while the VBox is being filled.
		this.defaultStatePane = defaultStatePane;
		createSettingsForMe();
		// Besides returning the scroll pane, this call assigns vBoxCont and the child fields as a
		// side effect.
		scrollPaneCont = createScrollPaneContFtChilds();
		getChildren().add(scrollPaneCont);
		// All four anchors are 0.0, so the scroll pane follows the full size of this pane and its
		// measured size is the area the logo must fit in.
		getJavaFxUtilsIV().setAnchors(this, 
			scrollPaneCont, 
			SCROLL_PANE_CONT_ANCHOR, 
			SCROLL_PANE_CONT_ANCHOR, 
			SCROLL_PANE_CONT_ANCHOR, 
			SCROLL_PANE_CONT_ANCHOR);
	}
	
	// *******************************************************************
	
	protected ScrollPane createScrollPaneContFtChilds() 
			throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		//
		ScrollPane scrollPane = 
			getJavaFxUtilsIV().overrideStyle(
				new ScrollPane(), 
				"scroll-pane-locp2024");
		// Resizes are not handled inline; each change in the scroll pane's bounds posts an event
		// of a dedicated type to the visual updater, which later runs the wrapped repaintMe.
		scrollPane.boundsInParentProperty().addListener( 
			new ChangeListener<Bounds>() {
				@Override 
				public void changed(
						ObservableValue<? extends Bounds> observableValue, 
						Bounds bounds, 
						Bounds newBounds) { 
					//
					var runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> { 
						// repaintMe is declared to throw Throwable, and it is wrapped in a
						// RunnableAsSafe built with the app logger so it can be handed to the
						// updater as a plain event action.
						repaintMe();
					});
					//
					var visualUpdaterEvent = new VisualUpdaterEvent(
						VisualUpdaterEventType.leftOfCenterPane2024_scrollPaneCont_changeBounds,
						runnableAsSafe);
					//
					getVisualUpdaterProvider().addEvent(visualUpdaterEvent);
				} 
			 });
			 //
			 vBoxCont = createVBoxContFtChilds();
			 // vBoxCont is assigned before it becomes the content, and
			 // getHeightAllNodesExceptNoNeedNodes iterates this same VBox when measuring rows.
			 scrollPane.setContent(vBoxCont);
			 // 
			 return scrollPane;
	}
	
	// *******************************************************************
	
	protected VBox createVBoxContFtChilds() 
			throws Throwable {
		//
		VBox vBox = getJavaFxUtilsIV().overrideStyle(
			new VBox(), 
			"vbox-cont-locp2024");
		
		// (1) EmptySpace before
		vBox.getChildren().add(
			createVerticalEmptyPane(15.0));
		
		// (2) hBoxContForLogotypeImageView
		hBoxContForLogotypeImageView = createHBoxContForLogotypeImageViewFtChilds();
		// Kept in a field so getHeightAllNodesExceptNoNeedNodes can recognise it and leave it out
		// of the height sum.
		vBox.getChildren().add(hBoxContForLogotypeImageView);
		
		// (3) EmptySpace (after logotypeImageView)
		vBox.getChildren().add(
			createVerticalEmptyPane(
				LeftOfCenterPane2024.EMPTY_PANE_AFTER_LOGOTYPE_IMAGE_HEIGHT));
		
		// (4) BackPlayNextButtonsPane
		backPlayNextButtonsPane = BackPlayNextButtonsPane2024.createInstance();
		// Kept in a field so updatePlayerInfo can forward player state to it.
		vBox.getChildren().add(backPlayNextButtonsPane);
		
		// (5) EmptySpace (after BackPlayNextButtonsPane)
		vBox.getChildren().add(
			createVerticalEmptyPane(
				LeftOfCenterPane2024.EMPTY_PANE_AFTER_PLAY_PAUSE_PANE_HEIGHT));
		
		// (6) Empty VGrow Pane ***********************************************
		
		emptyPaneVGrow = getJavaFxUtilsIV().overrideStyle(
			new Pane(), 
			"empty-pane-vgrow-locp2024");
		
		// Kept in a field for the same exclusion from the height sum as the logo row, since its
		// height depends on the space left over.
		vBox.getChildren().add(emptyPaneVGrow);
		
		// With Vgrow ALWAYS this pane absorbs all spare vertical space, pushing the track info and
		// the last spacer to the bottom of the VBox.
		VBox.setVgrow(emptyPaneVGrow, Priority.ALWAYS);
		
		// (7) TrackLikeMusRoadInfo
		trackLikeMusRoadInfo = createTrackLikeMusRoadInfo();
		vBox.getChildren().add(trackLikeMusRoadInfo);
		
		// (8) EmptySpace (after TrackLikeMusRoadInfo)
		vBox.getChildren().add(
			createVerticalEmptyPane(
				LeftOfCenterPane2024.AFTER_COLOR_SLIDER_PANE_EMPTY_PANE_HEIGHT));
		
		//
		return vBox;
	}
	
	//...................................................................
	
	protected TrackLikeMusRoadInfo createTrackLikeMusRoadInfo() 
			throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		// Uses the DefaultStatePane2024 stored in init, so it must run after that assignment.
		TrackLikeMusRoadInfo trackLikeMusRoadInfoLoc = 
			TrackLikeMusRoadInfo.createInstance(defaultStatePane);
		//
		return trackLikeMusRoadInfoLoc;
	}
	
	//...................................................................
	
	protected HBox createHBoxContForLogotypeImageViewFtChilds() 
			throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		//
		HBox hBox = getJavaFxUtilsIV().overrideStyle(
			new HBox(), 
			"hbox-cont-for-logotype-image-locp2024");
		//
		logotypeImageView = createLogotypeImageView();
		hBox.getChildren().add(logotypeImageView);
		//
		return hBox;
	}
	
	//...................................................................
	
	protected ImageView createLogotypeImageView() {
		ImageView imageView = new ImageView();
		// Mouse-transparent, so clicks on the logo reach the nodes beneath it.
		imageView.setMouseTransparent(true);
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		//
		imageView.setPickOnBounds(true); // мышь!
		//
		Image bgImageSource = ResizableBackImage.createImageFromSkinOrDefaultAsSafe(
			getAppLogger(),
			LOGOTYPE_IMAGE,
			LOGOTYPE_IMAGE_FROM_SKIN).getImage();
		// The image comes from ResizableBackImage.createImageFromSkinOrDefaultAsSafe, which is
		// given both the skin path and the bundled default path.
		imageView.setImage(bgImageSource);
		//
		imageView.setFitWidth(LOGOTYPE_IMAGE_VIEW_DEFAULT_SIZE.getX());
		imageView.setFitHeight(LOGOTYPE_IMAGE_VIEW_DEFAULT_SIZE.getY());
		//
		return imageView;
	}
	
	// *******************************************************************
	
	protected Pane createVerticalEmptyPane(
			double height) 
				throws Throwable {
		//
		Pane pane = getJavaFxUtilsIV().overrideStyle(
			new Pane(), 
			"empty-pane-locp2024");
		//
		pane.setMinWidth(10.0);
		// Setting min, pref and max to the same height pins each spacer, so only the Vgrow pane
		// changes height when the VBox is resized.
		pane.setMinHeight(height);
		pane.setPrefHeight(height);
		pane.setMaxHeight(height);
		//
		return pane;
	}
	
	// *******************************************************************
	
	public void repaintMe() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		// Null-checked because the field is assigned only partway through building the VBox.
		if (trackLikeMusRoadInfo != null) {
			trackLikeMusRoadInfo.repaintMe();
		}
		
		// The logo is sized last, after the track info has repainted.
		updateSizesForLogotypeImageView();
	}
	
	// *******************************************************************
	
	public void startResize() throws Throwable {
		// Only performs the thread check; no resize work happens here.
		ThreadType.checkNoVisualThread();
	}
	
	// *******************************************************************
	
	protected void updateSizesForLogotypeImageView() throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		//
		if (logotypeImageView != null) {
			// (1) получаем высоту всех нужных нам нодов
			double heightOtherNodes = getHeightAllNodesExceptNoNeedNodes();
			// (2) получаем высоту нашей зоны
			double vBoxHeight = 
				getJavaFxUtilsIV().getActualHeight(scrollPaneCont);
			
			// Free height is the scroll pane height minus every row except the logo and the
			// stretching pane. For example, a 400 high scroll pane with 280 of other rows leaves
			// 120.
			double enabledHeightForLogotype = vBoxHeight - heightOtherNodes;
			
			// (3) приводим к зоне
			double minHeightOrWidth = enabledHeightForLogotype;
			
			// (4) приводим к ширине, чтобы лого не вылезало за боковые ScrollBar'ы
			double vBoxWidth = 
				getJavaFxUtilsIV().getActualWidth(scrollPaneCont);
			
			// Clamped to the scroll pane width so the square logo never runs wider than the
			// viewport. Continuing the example, a width of 100 cuts 120 down to 100.
			if (minHeightOrWidth > vBoxWidth) {
				minHeightOrWidth = vBoxWidth;
			}
			
			// (5) меняем размеры -- в главном потоке
			double minHeightOrWidthFinal = Math.max(minHeightOrWidth, Double.MIN_VALUE);
			//
			getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
				// Width and height get the same value, so with preserveRatio set the image is
				// scaled to fit inside that square.
				logotypeImageView.setFitWidth(minHeightOrWidthFinal);
				logotypeImageView.setFitHeight(minHeightOrWidthFinal);
			});
		}
	}
	
	// *******************************************************************
	
	protected double getHeightAllNodesExceptNoNeedNodes() 
			throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		double result = 0.0;
		//
		if (vBoxCont != null) {
			// The children are copied into a new list, so the loop works on a snapshot rather than
			// the live child list.
			List<Node> childs = new ArrayList<>(vBoxCont.getChildren());
			//
			for (Node node : childs) {
				//
				Region region = (Region) node;
				
				// логотип и растягиваемая панель не учитываются
				boolean equals = ObjectUtils.nullSafeEquals(
						hBoxContForLogotypeImageView, region)
					|| ObjectUtils.nullSafeEquals(
						emptyPaneVGrow, region);
				
				// Each child is cast to Region, so any non-Region child would throw
				// ClassCastException; only rows that are neither the logo HBox nor the Vgrow pane
				// are added to the total.
				if (!equals) {
					double height = 
						getJavaFxUtilsIV().getActualHeight(region);
					//
					result += height;
				}
			}
		}
		//
		return result;
	}
	
	//********************************************************************
	
	public void updatePlayerPosition(long position, long duration) 
			throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		// Forwarded only once the track info exists; before that the position is dropped.
		if (trackLikeMusRoadInfo != null) {
			trackLikeMusRoadInfo.updatePlayerPosition(position, duration);
		}
	}
	
	// *******************************************************************
	
	public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		//
		if (backPlayNextButtonsPane != null) {
			// Both child panes receive the same player info, each skipped while still null.
			backPlayNextButtonsPane.updatePlayerInfo(playerInfo);
		}
		//
		if (trackLikeMusRoadInfo != null) {
			trackLikeMusRoadInfo.updatePlayerInfo(playerInfo);
		}
	}
	
	// *******************************************************************
	
	public void updateSoundOptionsAtForms() throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		if (trackLikeMusRoadInfo != null) {
			// Sound option updates go only to the track info; the button pane is not told.
			trackLikeMusRoadInfo.updateSoundOptionsAtForms();
		}
	}
	
	// *******************************************************************
	
	protected void createSettingsForMe() {
		// Called at the start of init, before any child is created or added.
		getJavaFxUtilsIV().applyFastSpeed(this);
	}
	
	// *******************************************************************
	
	protected VisualUpdaterProvider getVisualUpdaterProvider() {
		// Looked up through Provider on each call rather than cached.
		return Provider.getAppWrapper().getVisualUpdaterProvider();
	}
	
	// *******************************************************************
	
	protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
		// Every layout helper used here goes through this singleton wrapper.
		return JavaFxUtilsIVWrapper.getInstance();
	}
	
	// *******************************************************************
	
	protected static ThreadUtils getThreadUtils() {
		return ThreadUtils.getInstance();
	}
	
	// *******************************************************************
	
	protected IAppLogger getAppLogger() {
		// Also handed to RunnableAsSafe and to the logo image loader.
		return Provider.getAppLogger();
	}
	
	// *******************************************************************
	
	protected ConvertUtils getConvertUtils() {
		return ConvertUtils.getInstance();
	}
}
