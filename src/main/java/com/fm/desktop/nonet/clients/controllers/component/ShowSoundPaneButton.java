/*
 * Builds a small fixed-size 60x20 control with a sound icon pane, a 4-unit gap and a label that
 * shows the general volume as a percentage. Callers create it through createInstance, which builds
 * the row in init and then sets the stylesheet and root style class. The label starts at "100%",
 * and updateSoundOptionsAtForms rewrites it from the current sound options in SoundCacheProvider.
 * repaintMe, startResize and updatePlayerInfo only run the thread check.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.SoundOptions;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.providers.SoundCacheProvider;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class ShowSoundPaneButton extends AnchorPane {
    private static final String TAG = ShowSoundPaneButton.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0;
    /**
     * Keeps the label at least 38 wide, so a value such as "100%" is not cut by the fixed 60-wide
     * control.
     */
    private static final double MIN_MAIN_SOUND_LABEL_WIDTH = 38;

    private static final PointFM EMPTY_PANE_AFTER_SOUND_PICT_PANE_SIZE =new PointFM(4,1);

    private static final PointFM SOUND_PICT_PANE_SIZE =new PointFM(20,20);
    /**
     * Applied as min, pref and max size in createSettingsForMe, so a parent layout cannot stretch
     * or shrink the control.
     */
    public static final PointFM MY_SIZE=new PointFM(60,20);

    private HBox hBoxCont = null;

    private Pane soundPictPane;
    private Label mainSoundLabel;

    private DefaultStatePane2024 defaultStatePane;

    /**
     * Stylesheet and style class are set after init has built the row.
     */
    public static ShowSoundPaneButton createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable{
        ThreadType.checkNoVisualThread();

        ShowSoundPaneButton centerPaneToEnterKey=new ShowSoundPaneButton(defaultStatePane);

        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/showSoundPaneButton.css");

        centerPaneToEnterKey.getStyleClass().add("root-pane-sspb");

        return centerPaneToEnterKey;
    }

    private ShowSoundPaneButton(DefaultStatePane2024 defaultStatePane) throws Throwable {
        this.init(defaultStatePane);
    }

    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane=defaultStatePane;

        this.createSettingsForMe();
        hBoxCont=createHBoxContFtChilds();
        this.getChildren().add(hBoxCont);

        // Zero anchors make the HBox fill the control on all sides.
        getJavaFxUtilsIV().setAnchors(this,hBoxCont,HBOX_CONT_ANCHOR,HBOX_CONT_ANCHOR,HBOX_CONT_ANCHOR,HBOX_CONT_ANCHOR);
    }

    protected HBox createHBoxContFtChilds() throws Throwable{
        HBox hBoxContLoc= getJavaFxUtilsIV().overrideStyle(new HBox(),"hbox-cont-sspb");

        soundPictPane=getJavaFxUtilsIV().overrideStyle(new Pane(),"sound-pict-pane-sspb");
        // The icon pane is locked to 20x20 by setting min, pref and max alike.
        getJavaFxUtilsIV().applySizeForMinPrefMax(soundPictPane,SOUND_PICT_PANE_SIZE);

        hBoxContLoc.getChildren().add(soundPictPane);
        hBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_SOUND_PICT_PANE_SIZE));

        mainSoundLabel = createMainSoundLabel();
        mainSoundLabel.setMinWidth(MIN_MAIN_SOUND_LABEL_WIDTH);
        hBoxContLoc.getChildren().add(mainSoundLabel);

        return hBoxContLoc;
    }

    protected Label createMainSoundLabel() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Initial text is "100%" until updateSoundOptionsAtForms supplies a real volume.
        String text=createTextForMainSoundLabel(100);
        Label labelLoc= getJavaFxUtilsIV().overrideStyle(new Label(text),"main-sound-label-sspb");

        return labelLoc;
    }

    /**
     * A null volume is shown as "0%"; any other value gets a percent sign appended, e.g. 55
     * becomes "55%".
     */
    protected String createTextForMainSoundLabel(Integer val){
        if(val==null) val=0;
        String result=val+"%";

        return result;
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane paneLoc= getJavaFxUtilsIV().overrideStyle(new Pane(),"empty-pane-sspb");
        getJavaFxUtilsIV().applySizeForMinPrefMax(paneLoc,size);
        return paneLoc;
    }



    public void repaintMe() throws Throwable{
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable{
        ThreadType.checkNoVisualThread();
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable{
        ThreadType.checkNoVisualThread();
    }

    /**
     * Does nothing if the label is not built yet or no sound options are available. The options
     * are read on the calling thread, and only the label text change goes through the published
     * block, e.g. a general volume of 37 shows "37%".
     */
    public void updateSoundOptionsAtForms() throws Throwable{
        ThreadType.checkNoVisualThread();

        if (mainSoundLabel!=null){
            SoundOptions soundOptions=SoundCacheProvider.getInstance().getCurrSoundOptionsAsSafe();
            if (soundOptions!=null){
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{
                    String text=createTextForMainSoundLabel(soundOptions.getVolumeGeneral());
                    mainSoundLabel.setText(text);
                });

            }
        }
    }

    protected void createSettingsForMe() throws Throwable {
        // The fixed size applies to this control itself, and the HBox fills it through its zero
        // anchors.
        getJavaFxUtilsIV().applyFastSpeed(this);
        getJavaFxUtilsIV().applySizeForMinPrefMax(this,MY_SIZE);
    }

//<editor-fold desc="info methods">
    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        // Each call asks the providers again; nothing here is cached.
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

//</editor-fold>

}
