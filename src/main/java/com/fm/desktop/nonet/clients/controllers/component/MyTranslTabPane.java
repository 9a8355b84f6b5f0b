/*
 * Builds a tab-like panel: a vertical stack of a spacer, a header row of underlined text buttons
 * (main queue, playlists and, when enabled in RuntimeCache, announces), a second spacer and a
 * content row that holds one tab pane at a time. A button click cannot switch tabs directly,
 * because the handler runs on the JavaFX thread and every Core method rejects that thread, so the
 * click queues a RunnableAsSafe on the visual updater provider. When the queued Core method runs,
 * it moves the selection, disposes all three tab panes and clears the content row, creates the
 * chosen pane if its field is null, and adds it through a main-thread publish that waits. It then
 * queues a repaint event on MyTranslRepainterTask. The headerButtons list is shared with
 * UnderliningButtonsPane and only changes inside those waited FX-thread publications.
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
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.service.tasks.MyTranslRepainterTask;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.AnyValueCheckers;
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
import javafx.scene.layout.VBox;

//General controller for all tabs
public class MyTranslTabPane extends AnchorPane implements IDisposable {
    /**
     * Used as the log tag when queueing or disposing fails and the exception is logged rather than
     * thrown.
     */
    private static final String TAG = MyTranslTabPane.class.getName();
    /**
     * All four anchors of vBoxCont use this value, so at 0.0 the stack fills this pane edge to
     * edge.
     */
    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * Size pair (1.0, 24.0) passed to createEmptyPane for the spacer above the header row.
     */
    private static final PointFM EMPTY_PANE_BEFORE_HEADER = new PointFM(1.0, 24.0);
    /**
     * Size pair for the spacer between the header row and the content row; it equals the one
     * above.
     */
    private static final PointFM EMPTY_PANE_AFTER_HEADER = new PointFM(1.0, 24.0);

    private VBox vBoxCont;
    /**
     * The same list reference is passed to UnderliningButtonsPane.createInstance and later to
     * updateUnderliningButtons. It is volatile because background threads read it while FX-thread
     * lambdas add or remove announcesButton.
     */
    private volatile List<OneUnderliningTextButtonPane> headerButtons;//here are possible buttons, placed in row
    private HBox hBoxContForUnderliningButtonsPane;//header buttons here
    private volatile UnderliningButtonsPane underliningButtonsPane;
    /**
     * These three references are kept so changeSelection and the announces add/remove logic can
     * find a button. announcesButton is always created, even when it is not in headerButtons.
     */
    private OneUnderliningTextButtonPane tracksButton;
    private OneUnderliningTextButtonPane playlistsButton;
    private OneUnderliningTextButtonPane announcesButton;
    private volatile HBox hBoxTabsCont;//any Tab Pane with it's content
    /**
     * Created on demand by the matching show*TabCore method; disposeAllPanes replaces each field
     * with disposeAnyPane's return value on every tab switch.
     */
    private volatile TracksListPane2024 tracksListPaneTab;//content of first Tab MAIN QUEUE
    /**
     * Same lifecycle as tracksListPaneTab: created when null in showPlaylistsTabCore and reset
     * through disposeAllPanes.
     */
    private volatile MyTranslPlaylistsPane myTranslPlaylistsPane;//content of second Tab Playlists
    /**
     * Same lifecycle: created when null in showAnnouncesTabCore and reset through disposeAllPanes.
     */
    private volatile MyTranslAnnouncesPane myTranslAnnouncesPane;//content of third Tab Announces
    private DefaultStatePane2024 defaultStatePane;

    //START of Create instance
    public static MyTranslTabPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // The constructor is private, so this is the only way to build the pane. Construction must
        // happen off the JavaFX thread, and init runs inside the constructor before the stylesheet
        // steps below.
        ThreadType.checkNoVisualThread();

        final MyTranslTabPane myTranslTabPane = new MyTranslTabPane(defaultStatePane);

        // Drops the pane's own stylesheets, registers the shared css file with StyleController and
        // then tags the root with the class that the css targets.
        myTranslTabPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/myTranslTabPane.css");
        myTranslTabPane.getStyleClass().add("root-pane-mttp");

        return myTranslTabPane;
    }//End of Create instance

    private MyTranslTabPane(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }

    //init block
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        // The node tree is built off the FX thread before it is attached to a scene. Only later
        // changes to live children go through publishInMainThreadAsSafeWithWaiting.
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;

        //создаём настройки для себя
        createSettingsForMe();

        // Builds the whole child stack in one step, which also creates the header buttons and
        // UnderliningButtonsPane, then anchors it on all sides.
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        //set anchors
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        // The children are added in this order: spacer, header row, spacer, content row. The order
        // of the adds is the visual order from top to bottom.
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-mttp");

        //1. empty pane on the top
        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_HEADER));

        //2. horizontal pane with three buttons
        hBoxContForUnderliningButtonsPane = createHBoxContForUnderliningButtonsPane();
        vBox.getChildren().add(hBoxContForUnderliningButtonsPane);

        //3. empty pane under three buttons
        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_HEADER));

        //4. horizontal pane for tabs content
        hBoxTabsCont = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-tabs-cont-mttp");
        // hBoxTabsCont starts empty; a tab pane only appears after one of the show*TabCore methods
        // runs.
        vBox.getChildren().add(hBoxTabsCont);

        return vBox;
    }

    protected HBox createHBoxContForUnderliningButtonsPane() throws Throwable {
        // Starts with a left spacer sized by TranslationPane.EMPTY_PANE_LEFT_SIZE, so the buttons
        // line up with that pane.
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-underlining-buttons-pane-mttp");

        hBox.getChildren().add(createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));

        //ВАЖНО! Кнопки всегда создаём вместе в этом месте, по 1 экзему-ру каждой штуки!
        //а когда надо что-то удалить рисуем ТОЛЬКО ЭТИ кнопки КОТОРЫЕ надо оставить!
        List<OneUnderliningTextButtonPane> headerButtonsForInit = createHeaderButtons();

        // The field is assigned before UnderliningButtonsPane is created, so both hold the same
        // list reference from the start.
        headerButtons = headerButtonsForInit;

        underliningButtonsPane = UnderliningButtonsPane.createInstance(headerButtonsForInit);

        hBox.getChildren().add(underliningButtonsPane);

        return hBox;
    }

    //********HBOX TABS CONT manipulation block***********************************************************************************
    //Очистить hBoxTabsCont, освободить все панели tracksListPaneTab, myTranslPlaylistsPane, myTranslAnnouncesPane
    protected void clearHBoxTabsCont() throws Throwable {
        // Disposing before clearing means every tab switch tears down all three panes, not only
        // the one that was visible.
        ThreadType.checkNoVisualThread();

        //сначала освобождаем все панели
        disposeAllPanes();

        //теперь делаем hBoxTabsCont.getChildren().clear();
        if(hBoxTabsCont != null) {
            // The clear runs on the FX thread and this thread waits for it, so a following
            // showAnyTabInHBoxTabsCont adds to an already empty row.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> { hBoxTabsCont.getChildren().clear(); });
        }
    }//fi clearHBoxTabsCont

    //Выводит переданную в параметре anyTab в свой hBoxTabsCont
    //но (!!!) без создания самой вкладки (это должно быть сделано ранее!)
    protected void showAnyTabInHBoxTabsCont(Pane anyTab) throws Throwable {
        ThreadType.checkNoVisualThread();

        // The tab pane must already exist; a null argument fails here before anything is published
        // to the FX thread.
        Objects.requireNonNull(anyTab);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> { hBoxTabsCont.getChildren().add(anyTab); });
    }//fi showAnyTabInHBoxTabsCont

    //*********MAIN QUEUE START block******************************************************************************************
    protected void showTracksListPaneTabCore() throws Throwable {
        ThreadType.checkNoVisualThread();

        // The underline moves first. clearHBoxTabsCont then also disposes every tab pane, not just
        // clears the row.
        UnderliningButtonsPane.changeSelection(headerButtons, tracksButton);
        clearHBoxTabsCont();//здесь = hBoxTabsCont.getChildren().clear();

        //создаём вкладку TracksListPane если ещё не была создана
        if(tracksListPaneTab == null) {
            // The field holds whatever disposeAnyPane returned in the clear step above, so this
            // null check decides whether a fresh pane is built.
            tracksListPaneTab = TracksListPane2024.createInstance();
        }

        // The pane is added and the FX thread finishes the add before the repaint event is queued.
        showAnyTabInHBoxTabsCont(tracksListPaneTab);

        //показываем все tracks
        MyTranslRepainterEvent event = new MyTranslRepainterEvent(MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE,
                MyTranslRepainterEventSource.MyTranslTabPane_showTracksListPaneTabCore);
        // Asks the repainter task to redraw the whole main queue into the pane just shown.
        MyTranslRepainterTask.getInstance().addEvent(event, true);

    }//fi showTracksListPaneTabCore

    protected static IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    /**
     * Runs on the FX thread from the tracks button handler. It cannot call
     * showTracksListPaneTabCore directly because that method rejects the visual thread, so the
     * work is wrapped and queued on the visual updater provider.
     */
    public void showTracksListPaneTabAsSafe() {
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), ()-> {
                showTracksListPaneTabCore();
            });
            // The event type names this request for the visual updater provider. Any exception
            // while enqueueing is logged under TAG, not rethrown to the click handler.
            VisualUpdaterEventType eventType = VisualUpdaterEventType.myTranslTabPane_showTracksListPaneTabAsSafe;
            VisualUpdaterEvent event = new VisualUpdaterEvent(eventType, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        }catch(Throwable ex){ getAppLogger().logError(TAG, "", ex); }
    }//fi showTracksListPaneTabAsSafe
    //*********MAIN QUEUE end block******************************************************************************************

    //*******************Playlists start block************************************************************************************
    protected void showPlaylistsTabCore() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Same sequence as the main queue tab: select the playlists button, dispose and clear,
        // create if null, show, then request REPAINT_PLAYLISTS.
        UnderliningButtonsPane.changeSelection(headerButtons, playlistsButton);
        clearHBoxTabsCont();

        //создаём вкладку myTranslPlaylistsPane если ещё не была создана
        if(myTranslPlaylistsPane == null) {
            myTranslPlaylistsPane = MyTranslPlaylistsPane.createInstance();
        }

        showAnyTabInHBoxTabsCont(myTranslPlaylistsPane);

        //показываем все playlists
        MyTranslRepainterEvent event = new MyTranslRepainterEvent(MyTranslRepainterEventType.REPAINT_PLAYLISTS,
                MyTranslRepainterEventSource.MyTranslTabPane_showPlaylistsTabCore);
        MyTranslRepainterTask.getInstance().addEvent(event, true);

    }//fi showPlaylistsTabCore
    //*******************Playlists end block************************************************************************************

    //*******************Announces start block************************************************************************************
    protected void showAnnouncesTabCore() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Same sequence for announces, ending with a REPAINT_ANNOUNCES request.
        UnderliningButtonsPane.changeSelection(headerButtons, announcesButton);
        clearHBoxTabsCont();

        //создаём вкладку myTranslAnnouncesPane если ещё не была создана
        if(myTranslAnnouncesPane == null) {
            myTranslAnnouncesPane = MyTranslAnnouncesPane.createInstance();
        }

        showAnyTabInHBoxTabsCont(myTranslAnnouncesPane);

        //Теперь показываем объявления
        MyTranslRepainterEvent event = new MyTranslRepainterEvent(MyTranslRepainterEventType.REPAINT_ANNOUNCES,
                MyTranslRepainterEventSource.MyTranslTabPane_showAnnouncesTabCore);
        MyTranslRepainterTask.getInstance().addEvent(event, true);

    }//fi showAnnouncesTabCore
    //*******************Announces end block************************************************************************************

    protected void showPlaylistsTabAsSafe() {
        // Queued counterpart of showPlaylistsTabCore for the playlists button handler, for the
        // same visual-thread reason as showTracksListPaneTabAsSafe.
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), ()-> {
                showPlaylistsTabCore();
            });
            VisualUpdaterEventType eventType = VisualUpdaterEventType.myTranslTabPane_showPlaylistsTabAsSafe;
            VisualUpdaterEvent event = new VisualUpdaterEvent(eventType, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        }catch(Throwable ex){ getAppLogger().logError(TAG, "", ex); }
    }//fi showPlaylistsTabAsSafe

    protected void showAnnouncesTabAsSafe() {
        // Queued counterpart of showAnnouncesTabCore; errors while enqueueing are only logged.
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), ()-> {
                showAnnouncesTabCore();
            });
            VisualUpdaterEventType eventType = VisualUpdaterEventType.myTranslTabPane_showAnnouncesTabAsSafe;
            VisualUpdaterEvent event = new VisualUpdaterEvent(eventType, runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        }catch(Throwable ex){ getAppLogger().logError(TAG, "", ex); }
    }//fi showAnnouncesTabAsSafe

    //создаём три кнопки main queue, playlists, ads если же isEnableAnnounce() == false
    //то возвращаем список без кнопки ads
    protected List<OneUnderliningTextButtonPane> createHeaderButtons() throws Throwable {
        // Example: with announces disabled the list is [tracks, playlists]; with them enabled it
        // is [tracks, playlists, announces]. The order of the adds is the button order in the
        // header.
        List<OneUnderliningTextButtonPane> buttons = new ArrayList<OneUnderliningTextButtonPane>();

        //button main queue
        String tracksButtonText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.tracks_text_for_button);
        tracksButton = OneUnderliningTextButtonPane.createInstance(tracksButtonText);
        // The main queue button starts selected, matching the first tab to be shown.
        tracksButton.setSelected(true);
        buttons.add(tracksButton);//tracksButton always exists!
        //add listener
        tracksButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                showTracksListPaneTabAsSafe();
            }
        });

        //button playlists
        String playlistsButtonText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.playlists_text_for_button);
        playlistsButton = OneUnderliningTextButtonPane.createInstance(playlistsButtonText);
        buttons.add(playlistsButton);//playlistsButton always exists!
        //add listener
        playlistsButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
              showPlaylistsTabAsSafe();
            }
        });

        //button announces
        String announcesButtonText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.ads);
        announcesButton = OneUnderliningTextButtonPane.createInstance(announcesButtonText);
        // announcesButton and its click handler are created even when it is left out of the list.
        // This lets updateFormsWhenServicesWasChangedCore add the same instance later.
        boolean enableAnnounce = getRuntimeCache().isEnableAnnounce();
        if(enableAnnounce) {
            buttons.add(announcesButton);
        }
        //add listener
        announcesButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                showAnnouncesTabAsSafe();
            }
        });

        return buttons;
    }//fi createHeaderButtons

    protected Pane createHorizontWhiteLine() throws Throwable {
        ThreadType.checkNoVisualThread();

        //create divider
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "horizont-white-line-divider-mttp");

        return pane;
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        // Every spacer in this pane shares the "empty-pane-mttp" style class; only the size
        // differs.
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-mttp");

        return pane;
    }

    protected void showAnyPane(Pane anyPane) throws Throwable {
        ThreadType.checkNoVisualThread();

        Objects.requireNonNull(anyPane);

        // removeAllPanes clears every child of this root, including vBoxCont, so afterwards
        // anyPane is the only child.
        removeAllPanes();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> { getChildren().add(anyPane); });
    }

    protected void removeAllPanes() throws Throwable {
        ThreadType.checkNoVisualThread();

        //Удалить абсолютно все панели
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> { getChildren().clear(); });
    }

    //**************PUBLIC API INTERFACE BLOCK**********************************************************************************************

    public void repaintMe() throws Throwable {
        // The only check here is that the call is not on the visual thread; no other work is done.
        ThreadType.checkNoVisualThread();

    }//fi repaintMe

    //при старте изменения размеров пользователем
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

    }//fi startResize

    //при поступлении новой PlayerInfo передаём её во вкладку tracksListPaneTab
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        // Player info is forwarded only while the main queue pane exists; otherwise it is dropped
        // and not stored.
        ThreadType.checkNoVisualThread();

        if(tracksListPaneTab != null) {
            tracksListPaneTab.updatePlayerInfo(playerInfo);
        }
    }//fi updatePlayerInfo

    //пользователю показать список всех треков current TracksModel
    public void updateTotalMainQueueInFormsInBackThread(List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Besides rejecting the FX thread, this call is also checked against the visual updater
        // provider's thread id through ThreadType.checkNoDisabledThread.
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());

        // The new track list is forwarded only when the main queue pane currently exists;
        // otherwise the call does nothing.
        if (tracksListPaneTab != null) {
            tracksListPaneTab.updateTotalMainQueueInFormsInBackThread(tracksToShow);
        }
    }//fi updateTotalMainQueueInFormsInBackThread

    //выполняем обновление playlists в myTranslPlaylistsPane
    public void updatePlaylistsInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());

        // Playlists are forwarded only when the playlists pane exists; after a switch away,
        // disposal may have replaced it.
        if (myTranslPlaylistsPane != null) {
            myTranslPlaylistsPane.updatePlaylistsInBackThread();
        }
    }//fi updatePlaylistsInBackThread

    //выполняем обновление Announces в myTranslAnnouncesPane
    public void updateAnnouncesInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());

        // Announces are forwarded only when the announces pane exists.
        if (myTranslAnnouncesPane != null) {
            myTranslAnnouncesPane.updateAnnouncesInBackThread();
        }
    }//fi updateAnnouncesInBackThread

    //**************END PUBLIC API INTERFACE BLOCK**********************************************************************************************

    //**************Create settings for me*********************************************************************************************
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }
    //**************END Create settings for me*********************************************************************************************

    protected static long getVisualUpdaterProviderThreadId() {
        // The id returned here is the one the update*InBackThread methods pass to
        // ThreadType.checkNoDisabledThread.
        return Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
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

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected DisposeUtils getDisposeUtils() {
        return DisposeUtils.getInstance();
    }

    protected RuntimeCache getRuntimeCache() {
        return RuntimeCache.getInstance();
    }

    public void updateFormsWhenServicesWasChanged() throws Throwable {
        ThreadType.checkNoVisualThread();

        final String caller = "updateFormsWhenServicesWasChanged";
        // The flag is read from RuntimeCache at call time, and the caller string passes the name
        // check in the Core method.
        final boolean enableAnnounce = getRuntimeCache().isEnableAnnounce();
        updateFormsWhenServicesWasChangedCore(caller, enableAnnounce);
    }//fi updateFormsWhenServicesWasChanged

    protected void updateFormsWhenServicesWasChangedCore(String caller, boolean enableAnnounce) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Throws unless caller equals "updateFormsWhenServicesWasChanged", so only the public
        // wrapper above reaches the logic.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "updateFormsWhenServicesWasChanged");

        // Model carries the result out of the FX-thread lambda; because the publish waits,
        // getObject reads the filled value, and false is only the starting value.
        final Model<Boolean> announcesButtonExistsModel = new Model<>(false);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
            // headerButtons is changed only on the FX thread, so membership is checked there too.
            announcesButtonExistsModel.setObject(headerButtons.contains(announcesButton));
        });
        boolean announcesButtonExists = announcesButtonExistsModel.getObject();

        // Four cases: enabled and absent adds the button; enabled and present does nothing;
        // disabled and present removes it; disabled and absent does nothing. The contains check
        // keeps the button from being added twice.
        if(enableAnnounce) {
            if(!announcesButtonExists) {
                //Enable Announces tab, add announcesButton
                //так как переключение вкладок происходит только в основном потоке вызываем его
                //в основном потоке через publishInMainThreadAsSafeWithWaiting
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
                    // The button is appended after playlists, then UnderliningButtonsPane redraws
                    // from the updated list.
                    headerButtons.add(announcesButton);
                    underliningButtonsPane.updateUnderliningButtons(headerButtons);
                });
            }
        }else {
            if(announcesButtonExists) {
                //refresh tracksList
                showTracksListPaneTabCore();//show main queue
                //Disable Announces tab, remove announcesButton
                //так как переключение вкладок происходит только в основном потоке вызываем его
                //в основном потоке через publishInMainThreadAsSafeWithWaiting
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
                    // Removal and redraw happen in one FX-thread publication, so the header never
                    // shows a list that differs from headerButtons.
                    headerButtons.remove(announcesButton);
                    underliningButtonsPane.updateUnderliningButtons(headerButtons);
                });
            }
        }

    }//fi updateFormsWhenServicesWasChangedCore

    protected void disposeAllPanes() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Each field is replaced by disposeAnyPane's return value, and the show*TabCore null
        // checks depend on that value.
        tracksListPaneTab = getDisposeUtils().disposeAnyPane(tracksListPaneTab);
        myTranslPlaylistsPane = getDisposeUtils().disposeAnyPane(myTranslPlaylistsPane);
        myTranslAnnouncesPane = getDisposeUtils().disposeAnyPane(myTranslAnnouncesPane);
    }

    //**********************************IDISPOSABLE INTERFACE**************************************************************************
    //обнулить все переменные
    public void disposeMeInBackThreadAsSafe() {
        try {
            // Same rule as the other methods: must be called off the FX thread, because
            // clearHBoxTabsCont waits on it.
            ThreadType.checkNoVisualThread();

            //очищаем панель, убираем из неё все панели и освобождаем их
            clearHBoxTabsCont();

            //дальше уже отсоединяем сами панели!
            defaultStatePane = null;
        }catch(Throwable ex) {
            // Failures during disposal are logged with TAG and not propagated, so the caller
            // continues.
            getAppLogger().logError(TAG, "", ex);
        }
    }//fi disposeMeInBackThreadAsSafe
    //**********************************END IDISPOSABLE INTERFACE**************************************************************************

}//fi MyTranslTabPane
