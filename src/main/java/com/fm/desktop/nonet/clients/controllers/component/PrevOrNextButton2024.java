/*
 * Builds a small navigation button: an anchor pane that holds an HBox, which holds one fixed-size
 * image pane whose style class comes from the button type. createInstance runs the private
 * constructor, whose init stores the type, applies createSettingsForMe, builds the HBox with its
 * image pane and anchors it. Only after construction does createInstance clear the button's own
 * stylesheets, register the shared CSS through StyleController and add the root style class.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.nonet.clients.core.enums.PrevOrNextButtonType2024;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class PrevOrNextButton2024 extends AnchorPane {

	private static final String TAG = PrevOrNextButton2024.class.getName();
	
	private static final double HBOX_CONT_ANCHOR = 0.0;
	/**
	 * This width and height of 16 by 21 are passed to applySizeForMinPrefMax, so the image pane is
	 * given the same minimum, preferred and maximum size and does not stretch with the HBox.
	 */
	private static final PointFM IMAGE_PANE_SIZE = new PointFM(16, 21);
	
	
	private PrevOrNextButtonType2024 prevOrNextButtonType;
	
	
	private HBox hBoxCont;
	private Pane imagePane;
	
	
	public static PrevOrNextButton2024 createInstance(
		final PrevOrNextButtonType2024 prevOrNextButtonType) 
		throws Throwable
	{
		ThreadType.checkNoVisualThread();

		PrevOrNextButton2024 prevOrNextButton;
		prevOrNextButton = new PrevOrNextButton2024(
			prevOrNextButtonType);

		
		// Styling happens after the constructor has built the children, so the root style class is
		// added to a pane that already contains the HBox and image pane.
		prevOrNextButton.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass(
			"/app/styles/prevOrNextButton2024.css");
		prevOrNextButton.getStyleClass().add("root-pane-prev-or-next-button2024");
		
		return prevOrNextButton;
	}
	private PrevOrNextButton2024(
	    final PrevOrNextButtonType2024 prevOrNextButtonType) 
	    throws Throwable
	{
		super();
		
		this.init(prevOrNextButtonType);
	}
	protected void init(
		  final PrevOrNextButtonType2024 prevOrNextButtonType) 
		  throws Throwable
	{
		ThreadType.checkNoVisualThread();

		// The type must be stored before createHBoxContFtChilds runs, because that method reads
		// its style class; a null type therefore fails there with a NullPointerException.
		this.prevOrNextButtonType = prevOrNextButtonType;
		
		this.createSettingsForMe();
		
		
		this.hBoxCont = this.createHBoxContFtChilds();
		this.getChildren().add(this.hBoxCont);
		
		// All four anchors are 0.0, so the HBox fills the whole button area.
		PrevOrNextButton2024.getJavaFxUtilsIV().setAnchors(
			this,
			this.hBoxCont,
			PrevOrNextButton2024.HBOX_CONT_ANCHOR,
			PrevOrNextButton2024.HBOX_CONT_ANCHOR,
			PrevOrNextButton2024.HBOX_CONT_ANCHOR,
			PrevOrNextButton2024.HBOX_CONT_ANCHOR);
		
	}
	
	protected HBox createHBoxContFtChilds() 
		throws Throwable
	{
		HBox hBox;
		
		hBox = PrevOrNextButton2024.getJavaFxUtilsIV().overrideStyle(
			new HBox(), 
			"hbox-cont-prev-or-next-button2024");
		
		
		
		this.imagePane = PrevOrNextButton2024.getJavaFxUtilsIV().overrideStyle(
			new Pane(), 
			this.prevOrNextButtonType.getStyleClass());
		
		
		PrevOrNextButton2024.getJavaFxUtilsIV().applySizeForMinPrefMax(
			this.imagePane, 
			PrevOrNextButton2024.IMAGE_PANE_SIZE);
		
		
		
		hBox.getChildren().add(this.imagePane);
		
		
		
		return hBox;
	}
	
	protected void createSettingsForMe()
	{
		PrevOrNextButton2024.getJavaFxUtilsIV().applyFastSpeed(this);
	}
	
	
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
