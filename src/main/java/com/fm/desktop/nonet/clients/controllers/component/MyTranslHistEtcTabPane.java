/*
 * Builds a pane with a header row of two selectable buttons (my translation, history) above a
 * container that shows one tab pane at a time. Construction runs off the visual thread through
 * createInstance, init and the create* helpers. A button click only queues a VisualUpdaterEvent;
 * the queued Core method then selects the button, passes both tab panes to DisposeUtils, empties
 * the container with blocking hand-offs to the FX thread, creates the chosen pane if its field is
 * null and adds it. The update* methods forward background data to whichever tab pane fields are
 * non-null.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MyTranslRepainterEvent;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.DisposeUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MyTranslHistEtcTabPane extends AnchorPane implements IDisposable {
	
    private static final String TAG = MyTranslHistEtcTabPane.class.getName();

    /**
     * Passing zero for all four anchors pins vBoxCont to every edge, so it fills this pane.
     */
    private static final double VBOX_CONT_ANCHOR = 0.0;

    private static final double SEARCH_PANE_PREF_WIDTH = 50000.0D;

    private static final PointFM EMPTY_PANE_AFTER_HBOX_CONT_FOR_SAME_WIDTH_BUTTONS_PANE_SIZE = new PointFM(1, 24.0D);
    private static final PointFM EMPTY_PANE_BEFORE_AFTER_SEARCH_PANE_SIZE = new PointFM(1, 18.0D);

    private VBox vBoxCont; 
    private HBox hBoxContForSameWidthButtonsPane;
    private SameWidthButtonsPane sameWidthButtonsPane;
    private List<OneBlueButtonPane> headerButtons;
    private OneBlueButtonPane myTranslButton;
    private OneBlueButtonPane historyButton;
    
    private HBox hBoxContForSearchPane;
    		
    private volatile SearchPane searchPane;
    
    /**
     * Volatile because it is assigned on a background thread in init and then read inside lambdas
     * that run on the FX thread.
     */
    private volatile HBox hBoxTabsCont;
    
    /**
     * Both tab pane fields are reassigned by the show*Core methods and read by the update*
     * methods, which can be called from other threads, so they are volatile.
     */
    private volatile MyTranslTabPane myTranslTabPane;
    private volatile HistoryTabPane historyTabPane;
    
    private DefaultStatePane2024 defaultStatePane;

    /**
     * Must be called off the visual thread. It clears this pane's own stylesheet list, registers
     * the shared CSS file through StyleController and adds the root style class that the CSS rules
     * target.
     */
    public static MyTranslHistEtcTabPane createInstance(final DefaultStatePane2024 defaultStatePane) throws Throwable {
    	ThreadType.checkNoVisualThread();
    	final MyTranslHistEtcTabPane myTranslHistEtcTabPane = new MyTranslHistEtcTabPane (defaultStatePane);
        
    	myTranslHistEtcTabPane.getStylesheets().clear();
    	MyTranslHistEtcTabPane.loadMyStyle();
        
        myTranslHistEtcTabPane.getStyleClass().add("root-pane-mthetp");
        
        return myTranslHistEtcTabPane;
    }

    public static void loadMyStyle () {
        StyleController.getInstance().addNewStyleClass("/app/styles/myTranslHistEtcTabPane.css");
    }

    private MyTranslHistEtcTabPane(final DefaultStatePane2024 defaultStatePane) throws Throwable {
    	init(defaultStatePane);
    }

    /**
     * Stores defaultStatePane for later lazy creation of the tab panes. The container is added to
     * the children before its anchors are set to zero on all sides.
     */
    protected void init(final DefaultStatePane2024 defaultStatePane) throws Throwable{
    	ThreadType.checkNoVisualThread();
    	this.defaultStatePane = defaultStatePane;
        
        createSettingsForMe();

        this.vBoxCont = createVBoxContFtChilds();
        getChildren().add(this.vBoxCont);
        
        getJavaFxUtilsIV().setAnchors(this, this.vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }
    
    
    /**
     * The header row is added first and the tab container second, so the buttons sit above the
     * tabs. The tab container starts empty; nothing appears in it until showDefaultTab or a button
     * click queues a Core method.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        final VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-mthetp");
        
        this.hBoxContForSameWidthButtonsPane = createHBoxContForSameWidthButtonsPane();
        vBox.getChildren().add(this.hBoxContForSameWidthButtonsPane);
        
        this.hBoxTabsCont = createHBoxTabsCont();
        vBox.getChildren().add(this.hBoxTabsCont);
        
        return vBox;
    }

    protected HBox createHBoxTabsCont() throws Throwable {
    	ThreadType.checkNoVisualThread();
        final HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-tabs-cont-mthetp");
        
        return hBox;
    }

    protected Pane createHorizontWhiteLine() throws Throwable {
    	ThreadType.checkNoVisualThread();
        final Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "horizont-white-line-divider-mthetp");
        
        return pane;
    }

    protected HBox createHBoxContForSearchPaneFtChilds() throws Throwable {
    	ThreadType.checkNoVisualThread();
        final HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-search-pane-mthetp");
        
        hBox.getChildren().add(createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));
        
        this.searchPane = SearchPane.createInstance();
        this.searchPane.setPrefWidth(SEARCH_PANE_PREF_WIDTH);
        hBox.getChildren().add(this.searchPane);
        
        HBox.setHgrow(this.searchPane, Priority.ALWAYS);
        
        hBox.getChildren().add(createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));
        
        return hBox;
    }
    
    /**
     * A left spacer sized by TranslationPane.EMPTY_PANE_LEFT_SIZE comes first, then the button
     * pane. createMyTraslHistEtcButtons must run before SameWidthButtonsPane.createInstance,
     * because it fills headerButtons and both button fields.
     */
    protected HBox createHBoxContForSameWidthButtonsPane() throws Throwable {
    	ThreadType.checkNoVisualThread();
        final HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-same-width-buttons-pane-cont-mthetp");
        
        hBox.getChildren().add(createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));
        
        this.headerButtons = createMyTraslHistEtcButtons();
        
        this.sameWidthButtonsPane = SameWidthButtonsPane.createInstance(this.headerButtons);
        hBox.getChildren().add(this.sameWidthButtonsPane);
        
        return hBox;
    }
    
    protected Pane createEmptyPane(final PointFM size) throws Throwable {
        final Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-mthetp");
        
        return pane;
    }
    
    protected DisposeUtils getDisposeUtils() {
    	return DisposeUtils.getInstance();
    }
    
    /**
     * Each field is overwritten with whatever disposeAnyPane returns. The null checks in the
     * show*Core and update* methods depend on that result.
     */
    protected void disposeAllPanes() throws Throwable {
    	ThreadType.checkNoVisualThread();
    	
    	this.myTranslTabPane = getDisposeUtils().disposeAnyPane(this.myTranslTabPane);
    	this.historyTabPane = getDisposeUtils().disposeAnyPane(this.historyTabPane);
    }
    
    /**
     * The tab panes are handed to DisposeUtils before the container's children are cleared. The
     * clear waits until the FX thread has run it, so an add posted afterwards cannot land before
     * it. The clear is skipped when the container field is null.
     */
    protected void clearHBoxTabsCont() throws Throwable {
    	ThreadType.checkNoVisualThread();
    	
    	disposeAllPanes();
    	
    	if (this.hBoxTabsCont != null) {
    		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> this.hBoxTabsCont.getChildren().clear());
    	}
    }
    
    /**
     * A null tab throws NullPointerException on the calling thread before anything is posted. The
     * add waits until the FX thread has performed it.
     */
    protected void showAnyTabInHBoxTabsCont(final Pane anyTab) throws Throwable {
    	ThreadType.checkNoVisualThread();
    	
       Objects.requireNonNull(anyTab);
       
	   getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> this.hBoxTabsCont.getChildren().add(anyTab));
    }
    
    /**
     * Example: the history tab is showing and My translation is clicked. The history button is
     * deselected and the my-translation button selected. Both panes go through DisposeUtils and
     * the container is emptied. myTranslTabPane is created from defaultStatePane if its field is
     * null, added, and told to show its tracks list tab.
     */
    protected void showMyTranslTabPaneCore() throws Throwable {
    	ThreadType.checkNoVisualThread();

        SameWidthButtonsPane.changeSelectionForOneBlueButtonPane(this.headerButtons, this.myTranslButton);
        
        clearHBoxTabsCont();
        
    	if (this.myTranslTabPane == null) {
    		this.myTranslTabPane = MyTranslTabPane.createInstance(this.defaultStatePane);
    	}
    	
    	showAnyTabInHBoxTabsCont(this.myTranslTabPane);
        
    	this.myTranslTabPane.showTracksListPaneTabAsSafe();
    }
    
	/**
	 * Only queues the my-translation tab and returns before it becomes visible.
	 */
	public void showDefaultTab() throws Throwable {
		ThreadType.checkNoVisualThread();
		
		showMyTranslTabPaneAsSafe();
	}
    
    /**
     * Wraps the Core method in a RunnableAsSafe with the app logger and queues it on the visual
     * updater. The Core method rejects the visual thread, so this queue is how FX click handlers
     * reach it. Failures while building or queuing the event are logged with an empty message, not
     * thrown.
     */
    protected void showMyTranslTabPaneAsSafe() {
        try{
        	final RunnableAsSafe runnableAsSafe = new RunnableAsSafe (getAppLogger(), () -> {showMyTranslTabPaneCore();});
        	final VisualUpdaterEventType eventType = VisualUpdaterEventType.myTranslHistEtcTabPane_showMyTranslTabPane;
            
            final VisualUpdaterEvent event = new VisualUpdaterEvent (eventType, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (final Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Same sequence as the my-translation case. After the history pane is in the container, it
     * also posts a REPAINT_HISTORY_TRACKS event to MyTranslRepainterTask so the history list gets
     * repainted. The event is tagged with this method as its source.
     */
    protected void showTracksHistoryTabPaneCore() throws Throwable {
    	ThreadType.checkNoVisualThread();
    	
    	SameWidthButtonsPane.changeSelectionForOneBlueButtonPane(this.headerButtons, this.historyButton);
    	
    	clearHBoxTabsCont();
    	
    	if (this.historyTabPane == null) {
    		this.historyTabPane = HistoryTabPane.createInstance(this.defaultStatePane);
    	}
    	
    	showAnyTabInHBoxTabsCont(this.historyTabPane);
    	
        final MyTranslRepainterEvent event = new MyTranslRepainterEvent(MyTranslRepainterEventType.REPAINT_HISTORY_TRACKS, MyTranslRepainterEventSource.MyTranslHistEtcTabPane_showTracksHistoryTabPaneCore);
        MyTranslRepainterTask.getInstance().addEvent(event, true);
    }

    /**
     * Queues the history Core method exactly as showMyTranslTabPaneAsSafe queues its own.
     */
    protected void showTracksHistoryTabPaneAsSafe() {
        try{
        	final RunnableAsSafe runnableAsSafe = new RunnableAsSafe (getAppLogger(), () -> {showTracksHistoryTabPaneCore();});
        	final VisualUpdaterEventType eventType = VisualUpdaterEventType.myTranslHistEtcTabPane_showTracksHistoryTabPane;
            
            final VisualUpdaterEvent event = new VisualUpdaterEvent (eventType, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (final Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
    
    
    /**
     * Returns the buttons in header order: my translation first and preselected, history second
     * and unselected. This matches the default tab that showDefaultTab queues. The click handlers
     * only call the AsSafe methods, so no pane work runs on the FX thread.
     */
    protected List<OneBlueButtonPane> createMyTraslHistEtcButtons() throws Throwable {
    	final List<OneBlueButtonPane> buttons = new ArrayList<OneBlueButtonPane>();
    	
        String myTranslButtonText = "";
        // Replaces the initial text with the localized string for the my_translation key.
        myTranslButtonText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.my_translation);
        this.myTranslButton = OneBlueButtonPane.createInstance(myTranslButtonText);
        this.myTranslButton.setSelected(true);
        buttons.add(this.myTranslButton);
        
        this.myTranslButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            boolean enabled = true;

            @Override
            public void handle(MouseEvent mouseEvent) {
            	showMyTranslTabPaneAsSafe();
            }

        });
          
        String historyButtonText = "История";
        // The literal assigned above is replaced by the localized history_text string before the
        // button is created.
        historyButtonText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.history_text);
        this.historyButton = OneBlueButtonPane.createInstance(historyButtonText);
        this.historyButton.setSelected(false);
        buttons.add(this.historyButton);
        
        this.historyButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent mouseEvent) {
            	showTracksHistoryTabPaneAsSafe();
            }
        });
    	
    	return buttons;
    }
    
    /**
     * Only the my-translation pane receives service changes. Nothing happens if that pane has not
     * been created or its field is null after disposal.
     */
    public void updateFormsWhenServicesWasChanged() throws Throwable {
      	ThreadType.checkNoVisualThread();
      	
      	if (this.myTranslTabPane != null) {
      		this.myTranslTabPane.updateFormsWhenServicesWasChanged();
      	}
    }
    
	protected void showAnyPane(final Pane anyPane) throws Throwable {
		ThreadType.checkNoVisualThread();
		
		Objects.requireNonNull(anyPane);
       
		removeAllPanes();
       
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getChildren().add(anyPane));
	}

	protected void removeAllPanes() throws Throwable {
		ThreadType.checkNoVisualThread();
       
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getChildren().clear());
	}

public void repaintMe() throws Throwable {
	ThreadType.checkNoVisualThread();
}

public void startResize() throws Throwable {
	ThreadType.checkNoVisualThread();
}

/**
 * Player info goes to both tab panes; a pane whose field is null is skipped.
 */
public void updatePlayerInfo(final MainViewPlayerInfo playerInfo) throws Throwable{
	ThreadType.checkNoVisualThread();
    	
    	if (this.myTranslTabPane != null) {
    		this.myTranslTabPane.updatePlayerInfo(playerInfo);
    	}
    	
    	if (this.historyTabPane != null) {
    		this.historyTabPane.updatePlayerInfo(playerInfo);
    	}
}

    
    /**
     * Besides the visual-thread check, the current thread is checked against the visual updater's
     * thread id through checkNoDisabledThread. The queue is forwarded only to the my-translation
     * pane, if it exists.
     */
    public void updateTotalMainQueueInFormsInBackThread(final List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {
    	ThreadType.checkNoVisualThread();
    	ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
    	
    	if (this.myTranslTabPane != null) {
    		this.myTranslTabPane.updateTotalMainQueueInFormsInBackThread(tracksToShow);
    	}
    }

	/**
	 * Guarded by the same two thread checks and forwarded only to the my-translation pane.
	 */
	public void updatePlaylistsInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
    	ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
    	
    	if (this.myTranslTabPane != null) {
    		this.myTranslTabPane.updatePlaylistsInBackThread();
    	}
	}

	/**
	 * Guarded by the same two thread checks and forwarded only to the my-translation pane.
	 */
	public void updateAnnouncesInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
    	ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
    	
    	if (this.myTranslTabPane != null) {
    		this.myTranslTabPane.updateAnnouncesInBackThread();
    	}
	}

	/**
	 * History data goes only to historyTabPane. It is dropped while that field is null, for
	 * example before the history tab is first opened.
	 */
	public void updateTracksHistoryInBackThread() throws Throwable {
		ThreadType.checkNoVisualThread();
    	ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
    	
    	if (this.historyTabPane != null) {
    		this.historyTabPane.updateTracksHistoryInBackThread();
    	}
	}

	/**
	 * Called at the start of init, before any child node is created.
	 */
	protected void createSettingsForMe()  {
    	getJavaFxUtilsIV().applyFastSpeed (this);
    }
  
	/**
	 * Looks up the provider on every call, so it uses whatever VisualUpdaterProvider the app
	 * wrapper currently returns.
	 */
	protected static long getVisualUpdaterProviderThreadId() {
		return Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
	}
  	
	protected VisualUpdaterProvider getVisualUpdaterProvider() {
		return Provider.getAppWrapper().getVisualUpdaterProvider();
	  }
  
	protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV () {
      	return JavaFxUtilsIVWrapper.getInstance();
    }
  	
	protected static ThreadUtils getThreadUtils() {
		return ThreadUtils.getInstance();
	}

	protected IAppLogger getAppLogger() {
		return Provider.getAppLogger();
	}
	
	/**
	 * Passes both tab panes to DisposeUtils and empties the container, but keeps defaultStatePane,
	 * so either tab can still be created again later.
	 */
	public void disposeForInnerPanes() throws Throwable{
		ThreadType.checkNoVisualThread();
		
		clearHBoxTabsCont();
	}

	
    /**
     * Like disposeForInnerPanes, but it also drops defaultStatePane, so any show*Core run
     * afterwards that must create a pane would pass null to createInstance. Errors, including a
     * call from the visual thread, are logged and not thrown.
     */
    public void disposeMeInBackThreadAsSafe() {
    	try{
    		ThreadType.checkNoVisualThread();
    		
    		clearHBoxTabsCont();
    		
    		this.defaultStatePane = null;
    	} catch (final Throwable ex) {
        	getAppLogger().logError (TAG, "", ex);
        }
    }
}
