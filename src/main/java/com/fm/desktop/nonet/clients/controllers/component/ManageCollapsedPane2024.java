/*
 * Holds the collapsed state as an AnchorPane containing one VBox that fills it, with an
 * UnderTonguePane2024 as the only child of that VBox. It is built through createInstance off the
 * visual thread and then relays calls: each player, track, status, alert, place and style update
 * is passed unchanged to the under-tongue pane. Visibility changes are pushed to the main thread.
 * The DefaultStatePane2024 given at creation is kept, handed to the child, and asked to refresh
 * its collapsed header opacity when the tongue is clicked.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class ManageCollapsedPane2024 extends AnchorPane {
    private final static String TAG = ManageCollapsedPane2024.class.getName();

    private final static double VBOX_CONT_ANCHOR = 0d;
    
    private VBox vBoxCont = null;
    private UnderTonguePane2024 underTonguePane;
    
    protected DefaultStatePane2024 defaultStatePane;

    /**
     * This factory is the only way to build the pane, since the constructor is private.
     * Construction (init) runs first, so the child panes exist before the pane's own stylesheet
     * list is cleared, the stylesheet path is passed to the shared StyleController and the root
     * style class is attached.
     */
    public static ManageCollapsedPane2024 createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        ManageCollapsedPane2024 manageCollapsedPane2024 = new ManageCollapsedPane2024(defaultStatePane);
        manageCollapsedPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/manageCollapsedPane2024.css");
        
        manageCollapsedPane2024.getStyleClass().add("root-pane-mcp2024");

        return manageCollapsedPane2024;
    }
    
    private ManageCollapsedPane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }
    
    /**
     * The owner pane is stored before the children are built, because createVBoxContFtChilds hands
     * defaultStatePane to the under-tongue pane; reversing the steps would pass null. Speed
     * settings are applied to this pane, then the VBox is added and anchored at zero on all four
     * sides so it stretches with the pane.
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;
        
        createSettingsForMe();
        
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, 0d, 0d, 0d, 0d);        
    }

    /**
     * Creates the styled VBox and puts the under-tongue pane into it; the child is also kept in
     * underTonguePane so the relay methods below can reach it.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-mcp2024");
        
        underTonguePane = UnderTonguePane2024.createInstance(defaultStatePane);
        vBox.getChildren().add(underTonguePane);
        
        return vBox;
    }

    public void tonguePaneClickedProcForPublic() throws Throwable {
        ThreadType.checkNoVisualThread();
    }
    
    protected void tonguePaneClickedProc() throws Throwable {
        ThreadType.checkNoVisualThread();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->{
            boolean arrowUpCurrStyle = false;
        });
        
        // The owner is null when the pane was created with null, and the opacity refresh is
        // skipped then.
        if(defaultStatePane != null){
            defaultStatePane.updateOpacityForCollapsedOverViewHeader();
        }
    }
    
    public boolean isCollapsedUnderTonguePane() throws Throwable {
        boolean collapsed = true;
        
        return collapsed;
    }
    
    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * Each relay method from here on follows one pattern: it requires a non-visual calling thread,
     * then forwards its arguments to the under-tongue pane only if that pane exists, doing nothing
     * otherwise.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();        
        
        if(underTonguePane != null){
            underTonguePane.repaintMe();
        }
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();                
        
        if(underTonguePane != null){
            underTonguePane.updatePlayerPosition(position, duration);
        }
    }

    /**
     * Unlike the update methods, this query has no thread check; without a child pane it reports
     * false.
     */
    public boolean isInformationPaneVisible(){
        boolean result = false;
        
        if(underTonguePane != null){
            result = underTonguePane.isInformationPaneVisible();
        }
        
        return result;
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            underTonguePane.updatePlayerInfo(playerInfo);
        }
    }

    public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            underTonguePane.updateNextTrack(nextTrack);
        }
    }

    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            underTonguePane.updateStyleForInformationCircleButton(circleButtonType);
        }
    }
    
    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            underTonguePane.updatePlaceId(placeTitle);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            underTonguePane.updateStatuses(statuses);
        }
    }

    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            underTonguePane.updateAlerts(alerts);
        }
    }
    
    /**
     * The current visibility is read on the calling thread and compared first, so a task is posted
     * to the main thread and waited for only on a real change. For example, visible true with
     * needToShow true posts nothing, while visible true with needToShow false posts
     * setVisible(false).
     */
    public void showOrHideUnderTonguePane(boolean needToShow) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(underTonguePane != null){
            boolean oldVisibleVal = underTonguePane.isVisible();
            
            if(oldVisibleVal != needToShow){
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    underTonguePane.setVisible(needToShow);                    
                });
            }
        }
    }
    
    /**
     * Applies the shared helper's fast-speed setting to this pane; init calls it before any child
     * is added.
     */
    protected void createSettingsForMe() {        
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }
    
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV(){
        return JavaFxUtilsIVWrapper.getInstance();
    }
    
    protected static ThreadUtils getThreadUtils(){
        return ThreadUtils.getInstance();
    }
    
    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();        
    }    
}
