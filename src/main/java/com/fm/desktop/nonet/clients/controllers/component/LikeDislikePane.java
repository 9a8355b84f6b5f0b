/*
 * Shows a like control: an AnchorPane holding an HBox anchored flush on all sides that contains a
 * fixed 20 by 18 like pane, an 8 pixel spacer and a label with the like count. A click on the like
 * pane flips likePressed, and setLikePressed swaps the pane between the pressed and not-pressed
 * style classes. updateLikesCount publishes the new count text and then repaintMe sets the pane's
 * minimum width from the larger of the maximum count's digit count and the label's current text
 * length, so counts of similar size keep a steady width. disposeMeAsSafe releases the label and
 * detaches the pane, logging any failure.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class LikeDislikePane extends AnchorPane {
	//
	// Элементы:
	//
	//		- likePane 
	//		- count (пр. 2 542)
	//		
	//
	
	private static final String TAG = LikeDislikePane.class.getName();
	
	private static final double VBOX_CONT_ANCHOR = 0.0;
	
	private static final PointFM LIKE_PANE_SIZE = new PointFM(20.0, 18.0);
	
	private static final double EMPTY_SPACE_BETWEEN_LIKE_AND_COUNT_WIDTH = 8.0;
	
	private static final String LIKE_PRESSED_STYLE = "like-pressed-image-like-dislike-pane";
	
	private static final String LIKE_NOT_PRESSED_STYLE = "like-image-like-dislike-pane";
	
	private static final double LIKE_COUNT_LABEL_FONT_SIZE = 14.0;
	
	private static final double LIKE_COUNT_LABEL_FONT_WIDTH = 8.4;
	
	private HBox hBoxCont;
	
	private Pane likePane;
	
	private Label likeCountLabel;
	
	private boolean likePressed = false;
	
	
	// *******************************************************************
	
	/**
	 * Особенность:
	 * 
	 * Стили устанавливаются в том числе и тут.
	 * 
	 */
	public static LikeDislikePane createInstance() throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		// The constructor is private, so this factory is the only way to build an instance; it
		// clears the pane's own stylesheets, registers the CSS file through StyleController and
		// adds the root style class.
		LikeDislikePane likeDislikePane = 
			new LikeDislikePane();
		//
		likeDislikePane.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass(
				"/app/styles/likeDislikePane.css");
		likeDislikePane.getStyleClass().add(
				"root-pane-like-dislike-pane");
		//
		return likeDislikePane;
	}
	
	// *******************************************************************
	
	private LikeDislikePane() throws Throwable {
		super();
		
		init();
	}
	
	// *******************************************************************
	
	protected void init() throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		createSettingsForMe();
		hBoxCont = createHBoxContFtChilds();
		getChildren().add(hBoxCont);
		getJavaFxUtilsIV().setAnchors(this, 
				hBoxCont, 
				VBOX_CONT_ANCHOR, 
				VBOX_CONT_ANCHOR, 
				VBOX_CONT_ANCHOR, 
				VBOX_CONT_ANCHOR);
	}
	
	// *******************************************************************
	
	protected HBox createHBoxContFtChilds() 
			throws Throwable {
		//
		HBox hBox = 
			getJavaFxUtilsIV().overrideStyle(
				new HBox(), 
				"hbox-cont-like-dislike-pane");
		//
		likePane = getJavaFxUtilsIV().overrideStyle(
			new Pane(),
			"like-image-like-dislike-pane"
		);
		// The like pane gets the same min, pref and max size, 20 by 18, which repaintMe also uses
		// as its fixed share of the width.
		getJavaFxUtilsIV().applySizeForMinPrefMax(
				likePane, 
				LIKE_PANE_SIZE);
		//				
		hBox.getChildren().add(likePane);
		
		// Filler
		hBox.getChildren().add(createEmptySpaceColumnsPane(
				EMPTY_SPACE_BETWEEN_LIKE_AND_COUNT_WIDTH,
				1.0));
		//
		likeCountLabel = createLikesCountLabel();
		// The count label comes after an 8 by 1 spacer, the same 8 that repaintMe adds into its
		// width sum.
		hBox.getChildren().add(likeCountLabel);
		//
		likePane.addEventHandler(MouseEvent.MOUSE_CLICKED, 
			new EventHandler<MouseEvent>() {
				@Override
				public void handle(javafx.scene.input.MouseEvent mouseEvent) {
					// Each click flips the current state; setLikePressed both stores the value and
					// restyles the pane.
					setLikePressed(!likePressed);
				}
			});
		//
		return hBox;
	}
	
	// *******************************************************************
	
	protected Label createLikesCountLabel() throws Throwable {
		ThreadType.checkNoVisualThread();
		String likeCountText = "2 542";
		
		// TEST -- для расчёта размеров
		likeCountText = "0";
		
		// The label is created with the text "0", one character long, and
		// determineActualTextCountLength reads that length until updateLikesCount changes the
		// text.
		Label likeCountLabelLoc =
				getJavaFxUtilsIV().overrideStyle(
						new Label(likeCountText), 
						"like-count-like-dislike-pane");
		
		//
		return likeCountLabelLoc;
	}
	
	// *******************************************************************
	
	public void updateLikesCount(
				int likesCountNew, 
				int maxLikesCount) throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			// The new text is published before repaintMe runs, and repaintMe measures the label
			// text's length when computing the width.
			likeCountLabel.setText(String.valueOf(likesCountNew));
		});
		//
		repaintMe(maxLikesCount);
	}
	
	
	// *******************************************************************
	
	public void repaintMe(int maxLikesCount) throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		//
		int actualLikesCountLength = determineActualTextCountLength(maxLikesCount);
		//
		double likeCountLabelMinWidth = 
				LIKE_COUNT_LABEL_FONT_WIDTH * actualLikesCountLength;
		//
		double minWidthForLikeDislikePane = 
				LIKE_PANE_SIZE.getX()
				+ EMPTY_SPACE_BETWEEN_LIKE_AND_COUNT_WIDTH
				+ likeCountLabelMinWidth;
		//
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			// Worked example: maxLikesCount 2542 has 4 digits and a current text of "17" has 2, so
			// 4 is used; 8.4 times 4 is 33.6, plus 20 for the like pane and 8 for the spacer gives
			// a minimum width of 61.6.
			setMinWidth(minWidthForLikeDislikePane);
		});
	}
	
	// *******************************************************************
	
	protected int determineActualTextCountLength(int maxLikesCount) 
			throws Throwable {
		//
		ThreadType.checkNoVisualThread();
		//
		int maxLikesCountTextLength = String.valueOf(maxLikesCount).length();
		//
		int currLikesCountTextLength = likeCountLabel.getText().length();
		//
		int actualLikesCountLength = maxLikesCountTextLength;
		
		// The larger length wins, so a current count longer than the maximum still gets room; a
		// negative maximum counts its minus sign as a character.
		if (currLikesCountTextLength > maxLikesCountTextLength) {
			actualLikesCountLength = currLikesCountTextLength;
		}
		
		return actualLikesCountLength;
	}
	
	// *******************************************************************
	
	public boolean isLikePressed() {
		// Reflects the last value given to setLikePressed, including changes from clicks.
		return likePressed;
	}
	
	// *******************************************************************
	
	public void setLikePressed(boolean likePressed) {
		this.likePressed = likePressed;
		applyNewStyleForLikeAsSafe();
	}
	
	// *******************************************************************
	
	protected Pane createEmptySpaceColumnsPane(
			double width, 
			double height) throws Throwable {
		//
		Pane emptySpace = getJavaFxUtilsIV().overrideStyle(
			new Pane(), 
			"empty-pane-like-dislike-pane");
		//
		getJavaFxUtilsIV().applySizeForMinPrefMax(
			emptySpace, 
			width, 
			height);
		//
		return emptySpace;
	}
	
	// *******************************************************************
	
	protected void applyNewStyleForLikeAsSafe() {
		//
		try {
			// The not-pressed style is the default; the pressed style replaces it only while
			// likePressed is true.
			String newStyle = LIKE_NOT_PRESSED_STYLE;
			//
			if (likePressed) {
				newStyle = LIKE_PRESSED_STYLE;
			}
			//
			getJavaFxUtilsIV().overrideStyle(likePane, newStyle);
		}
		catch (Throwable ex) {
			// Failures are logged under TAG and not rethrown, so setLikePressed and the click
			// handler never throw from restyling.
			getAppLogger().logError(TAG, "", ex);
		}
	}
	
	// *******************************************************************
	
	protected void createSettingsForMe() {
		getJavaFxUtilsIV().applyFastSpeed(this);
	}
	
	// *******************************************************************
	
	protected VisualUpdaterProvider getVisualUpdaterProvider() {
		return Provider.getAppWrapper().getVisualUpdaterProvider();
	}
	
	// *******************************************************************
	
	protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
		return JavaFxUtilsIVWrapper.getInstance();
	}
	
	// *******************************************************************
	
	protected static ThreadUtils getThreadUtils() {
		return ThreadUtils.getInstance();
	}
	
	// *******************************************************************
	
	protected IAppLogger getAppLogger() {
		return Provider.getAppLogger();
	}
	
	// *******************************************************************
	
	public void disposeMeAsSafe() {
		try {
			// The label is released first, then this pane is removed from its parent; any
			// Throwable is logged, so callers get no exception.
			getJavaFxUtilsIV().releaseResourcesForLabel(likeCountLabel);
			getJavaFxUtilsIV().removeMeFromParent(this);
		}
		catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}
}
