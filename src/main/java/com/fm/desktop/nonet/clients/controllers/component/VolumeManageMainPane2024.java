/*
 * Builds the scheduler's volume settings panel: a header row with a title and a clickable cross,
 * then a general volume slider pane followed by three more volume panes for the main schedule
 * sound, announcements and audio orders. Everything is built by the constructor through init,
 * which fills one VBox container top to bottom and anchors it inside this pane. Each volume pane
 * carries a callback that copies its current volume into the shared SoundCacheProvider options and
 * reapplies them. updateSoundOptionsAtForms goes the other way, pushing the stored options back
 * into the panes. The cross click and the general volume callback both call back into the owning
 * DefaultStatePane2024.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.SoundOptions;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.providers.SoundCacheProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Pane with the sound volume options of the scheduler.
 *
 */
public class VolumeManageMainPane2024 extends AnchorPane {

    private static final String TAG = VolumeManageMainPane2024.class.getName();

    /**
     * Passed for both top/bottom slots of setAnchors in init, so the container sits flush
     * vertically.
     */
    private static final double VBOX_CONT_TOP_BOTTOM_ANCHOR = 0;

    /**
     * Passed for both left/right slots of setAnchors in init, giving the container a 32 inset on
     * each side.
     */
    private static final double VBOX_CONT_LEFT_RIGHT_ANCHOR = 32;

    /**
     * Size of the fixed spacer placed between the header row and the general volume pane.
     */
    private static final PointFM VERTICAL_EMPTY_PANE_SIZE = new PointFM(
            1, 24);

    /**
     * Size of each spacer that precedes one of the three auxiliary volume panes.
     */
    private static final PointFM VERTICAL_EMPTY_PANE_20_SIZE = new PointFM(
            1, 20);

    /**
     * Fixed size of the header's clickable cross, applied as min, pref and max so layout cannot
     * stretch it.
     */
    public static final PointFM CROSS_PANE_SIZE = new PointFM(
            24, 24);

    private VBox vBoxCont;

    private HBox hBoxLabelsCont;

    private Label volumeManageTextLabel;

    private Pane crossPane;

    private AnySoundVolumePane2024 generalVolumePane;

    /**
     * Holds the six nodes built in createVisibleInvisibleElements, spacer then volume pane, three
     * times, in the order they are shown.
     */
    private List<Node> auxilarySoundGroup = new ArrayList<>();

    private AnySoundVolumePane2024 mainScheduleSoundVolumePane;

    private AnySoundVolumePane2024 announcesSoundVolumePane;

    private AnySoundVolumePane2024 audioOrderSoundVolumePane;

    /**
     * Filled at the end of init with the four volume panes; repaintMe walks it.
     */
    private List<AnySoundVolumePane2024> allOfAnySoundVolumePane
            = new ArrayList<>();

    /**
     * Owner panel; assigned in init before any child is built so the cross handler and the general
     * volume callback can reach it.
     */
    private DefaultStatePane2024 defaultStatePane;

    public static VolumeManageMainPane2024 createInstance(
            DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();
        VolumeManageMainPane2024 volumeManageMainPane
                = new VolumeManageMainPane2024(defaultStatePane);

        // The pane's own stylesheets are cleared and the CSS file is registered once through
        // StyleController instead; the construction above has already built every child.
        volumeManageMainPane.getStylesheets().clear();
        StyleController.getInstance()
                .addNewStyleClass("/app/styles/volumeManageMain2024.css");

        // overrideStyle returns the styled pane and its result is what callers get, so the
        // reassignment must stay.
        volumeManageMainPane =
                getJavaFxUtilsIV().overrideStyle(
                        volumeManageMainPane, "root-pane-volume-manage-main2024");
        return volumeManageMainPane;
    }

    private VolumeManageMainPane2024(DefaultStatePane2024 defaultStatePane)
            throws Throwable {
        init(defaultStatePane);
    }

    /**
     * Call this method only from constructor before adding
     */
    protected void init(DefaultStatePane2024 defaultStatePane)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        this.defaultStatePane = defaultStatePane;
        // Order matters: defaultStatePane is set first, the container build then assigns all four
        // volume pane fields, and only after that are those fields copied into
        // allOfAnySoundVolumePane; moved earlier, the list would hold four nulls.
        createSettingsForMe();
        // Create vbox without data inside
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);

        getJavaFxUtilsIV().setAnchors(this, vBoxCont,
                VBOX_CONT_TOP_BOTTOM_ANCHOR, VBOX_CONT_LEFT_RIGHT_ANCHOR,
                VBOX_CONT_TOP_BOTTOM_ANCHOR, VBOX_CONT_LEFT_RIGHT_ANCHOR);

        allOfAnySoundVolumePane.addAll(Arrays.asList(
                generalVolumePane,
                mainScheduleSoundVolumePane,
                announcesSoundVolumePane,
                audioOrderSoundVolumePane
        ));
    }

    /**
     * Builds the container's children in this order: a top margin, the header row, a spacer, the
     * general volume pane, then the six auxiliary nodes, ten children in all.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV()
                .overrideStyle(
                        new VBox(), "vbox-cont-vmm2024");

        // Create first of all whole vertical empty top margin
        vBox.getChildren().add(
                createEmptyPane(new PointFM(1, 30)));
        // Create label for pane
        hBoxLabelsCont = createHBoxLabelsContFtChilds();
        vBox.getChildren().add(hBoxLabelsCont);
        // Now create vertical empty pane
        Pane verticalEmptyPane
                =
                getJavaFxUtilsIV()
                        .overrideStyle(
                                new Pane(), "empty-pane-vmm2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPane,
                VERTICAL_EMPTY_PANE_SIZE);
        vBox.getChildren().add(verticalEmptyPane);

        // Create volume main view
        generalVolumePane = createGeneralVolumePane();
        vBox.getChildren().add(generalVolumePane);

        // Appends the auxiliary spacers and panes to this same VBox and returns it.
        vBox = createVisibleInvisibleElements(vBox);

        return vBox;
    }

    protected AnySoundVolumePane2024 createGeneralVolumePane()
            throws Throwable {
        Runnable actionAfterVolumeChanged = new Runnable() {
            @Override
            public void run() {
                // Any failure is logged under TAG and swallowed, so a bad volume update never
                // reaches the slider pane that called it.
                try {
                    ThreadType.checkNoVisualThread();
                    // Reads the field rather than the local pane, and the field is only set after
                    // createInstance returns, so a run during creation is skipped.
                    if (generalVolumePane != null) {
                        // Until the sound cache reports it is inited and applied, a volume change
                        // is ignored and nothing is written.
                        if (getSoundCacheProvider().isInitedAndApplied()) {
                            // Read-modify-write: fetches the current options, replaces only the
                            // general volume, then hands the whole object back, so the other
                            // volumes keep their stored values.
                            SoundOptions soundOptions = getSoundCacheProvider()
                                    .getCurrSoundOptionsAsSafe();
                            soundOptions.setVolumeGeneral(
                                    generalVolumePane.getCurrentVolume());
                            getSoundCacheProvider()
                                    .applyNewSoundOptions(soundOptions, true);

                            // Only the general volume refreshes the owner's left pane; the three
                            // other callbacks stop after applying the options.
                            if (defaultStatePane != null) {
                                defaultStatePane.updateSoundOptionsInLeftPaneOnly();
                            }
                        }
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        };
        AnySoundVolumePane2024 volumePane = AnySoundVolumePane2024.createInstance(
                Localization.getString(StringKeyFm.general_volume1),
                actionAfterVolumeChanged);
        return volumePane;
    }

    protected VBox createVisibleInvisibleElements(VBox vBox)
            throws Throwable {
        // A fresh spacer is created for each pane because a JavaFX node can sit in only one place
        // in the scene graph.
        Pane verticalEmptyPane20 = createVerticalEmptyPane20();
        auxilarySoundGroup.add(verticalEmptyPane20);
        mainScheduleSoundVolumePane = createMainScheduleSoundVolumePane();
        auxilarySoundGroup.add(mainScheduleSoundVolumePane);

        verticalEmptyPane20 = createVerticalEmptyPane20();
        auxilarySoundGroup.add(verticalEmptyPane20);
        announcesSoundVolumePane = createAnnouncesSoundVolumePane();
        auxilarySoundGroup.add(announcesSoundVolumePane);

        verticalEmptyPane20 = createVerticalEmptyPane20();
        auxilarySoundGroup.add(verticalEmptyPane20);
        audioOrderSoundVolumePane = createAudioOrderSoundVolumePane();
        auxilarySoundGroup.add(audioOrderSoundVolumePane);

        // Calling this method a second time would add the already attached nodes again, which
        // JavaFX rejects, so it must run only once per instance.
        vBox.getChildren().addAll(auxilarySoundGroup);
        return vBox;
    }

    protected AnySoundVolumePane2024 createAudioOrderSoundVolumePane()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        Runnable actionAfterVolumeChanged = new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadType.checkNoVisualThread();
                    // Same guard pattern as the general volume callback: field null check, then
                    // the sound cache readiness check, then a read-modify-write of the audio
                    // orders volume only.
                    if (audioOrderSoundVolumePane != null) {
                        if (getSoundCacheProvider().isInitedAndApplied()) {
                            SoundOptions soundOptions = getSoundCacheProvider()
                                    .getCurrSoundOptionsAsSafe();
                            soundOptions.setVolumeOrders(
                                    audioOrderSoundVolumePane.getCurrentVolume());
                            getSoundCacheProvider()
                                    .applyNewSoundOptions(soundOptions, true);
                        }
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        };
        AnySoundVolumePane2024 volumePane = AnySoundVolumePane2024.createInstance(
                Localization.getString(StringKeyFm.audio_order_sound_volume1),
                actionAfterVolumeChanged);
        return volumePane;
    }

    protected AnySoundVolumePane2024 createAnnouncesSoundVolumePane()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        Runnable actionAfterVolumeChanged = new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadType.checkNoVisualThread();
                    // Same guard pattern, but only the announcements volume is replaced in the
                    // options before they are reapplied.
                    if (announcesSoundVolumePane != null) {
                        if (getSoundCacheProvider().isInitedAndApplied()) {
                            SoundOptions soundOptions = getSoundCacheProvider()
                                    .getCurrSoundOptionsAsSafe();
                            soundOptions.setVolumeAnnounces(
                                    announcesSoundVolumePane.getCurrentVolume());
                            getSoundCacheProvider()
                                    .applyNewSoundOptions(soundOptions, true);
                        }
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        };
        AnySoundVolumePane2024 volumePane = AnySoundVolumePane2024.createInstance(
                Localization.getString(StringKeyFm.announces_sound_volume1),
                actionAfterVolumeChanged);
        return volumePane;
    }

    protected AnySoundVolumePane2024 createMainScheduleSoundVolumePane()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        Runnable actionAfterVolumeChanged = new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadType.checkNoVisualThread();
                    // Same guard pattern, but only the main schedule volume is replaced in the
                    // options before they are reapplied.
                    if (mainScheduleSoundVolumePane != null) {
                        if (getSoundCacheProvider().isInitedAndApplied()) {
                            SoundOptions soundOptions = getSoundCacheProvider()
                                    .getCurrSoundOptionsAsSafe();
                            soundOptions.setVolumeMainSound(
                                    mainScheduleSoundVolumePane.getCurrentVolume());
                            getSoundCacheProvider()
                                    .applyNewSoundOptions(soundOptions, true);
                        }
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        };
        AnySoundVolumePane2024 volumePane = AnySoundVolumePane2024.createInstance(
                Localization.getString(StringKeyFm.main_schedule_volume1),
                actionAfterVolumeChanged);
        return volumePane;
    }

    protected Pane createVerticalEmptyPane20() throws Throwable {
        Pane verticalEmptyPane20 = createEmptyPane(VERTICAL_EMPTY_PANE_20_SIZE);
        return verticalEmptyPane20;
    }

    /**
     * Every spacer shares one style class; only the given size differs, for example 1 by 30 for
     * the top margin.
     */
    protected Pane createEmptyPane(PointFM size)
            throws Throwable {
        // Create pane of specified size
        Pane verticalEmptyPane20 = getJavaFxUtilsIV()
                .createEmptyPane(size, "empty-pane-vmm2024");
        return verticalEmptyPane20;
    }

    /**
     * Sets the volumes of all volume panes of this form from the current
     * sound options. Must be called outside of the visual thread.
     */
    public void updateSoundOptionsAtForms() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Options are read once and copied into every volume pane that exists, mapping general,
        // orders, announcements and main sound to their panes.
        SoundOptions soundOptions = getSoundCacheProvider().getCurrSoundOptionsAsSafe();
        if (generalVolumePane != null) {
            generalVolumePane.setCurrentVolume(
                    soundOptions.getVolumeGeneral());
        }
        if (audioOrderSoundVolumePane != null) {
            audioOrderSoundVolumePane.setCurrentVolume(
                    soundOptions.getVolumeOrders());
        }
        if (announcesSoundVolumePane != null) {
            announcesSoundVolumePane.setCurrentVolume(
                    soundOptions.getVolumeAnnounces());
        }
        if (mainScheduleSoundVolumePane != null) {
            mainScheduleSoundVolumePane.setCurrentVolume(
                    soundOptions.getVolumeMainSound());
        }
    }

    protected HBox createHBoxLabelsContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV()
                .overrideStyle(
                        new HBox(), "hbox-labels-cont-vmm2024");

        // Create label
        String text = Localization.getString(
                StringKeyFm.volume_manage_header_name);
        volumeManageTextLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(text), "volume-manage-label-vmm2024");
        hBox.getChildren().add(volumeManageTextLabel);
        // Priority.ALWAYS lets the title take all spare width, which pushes the cross to the right
        // end of the row.
        HBox.setHgrow(volumeManageTextLabel, Priority.ALWAYS);

        // Create cross pane that shows or hides the volume options pane
        crossPane = createCrossPane();
        hBox.getChildren().add(crossPane);

        return hBox;
    }

    protected Pane createCrossPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        Pane crossPaneLoc = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "cross-pane-vmm2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(crossPaneLoc, CROSS_PANE_SIZE);
        // The handler reads defaultStatePane at click time and lets it show or hide the volume
        // options panel; this pane keeps no visibility state itself.
        crossPaneLoc.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        defaultStatePane.showOrHideVolumeOptionsPaneAsSafe();
                    }
                });
        return crossPaneLoc;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Null entries are skipped, so repainting still works if one of the volume panes was never
        // created.
        for (AnySoundVolumePane2024 anySoundVolumePane : allOfAnySoundVolumePane) {
            if (anySoundVolumePane != null) {
                anySoundVolumePane.repaintMe();
            }
        }
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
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

    /**
     * Single shared sound cache; every volume callback and updateSoundOptionsAtForms read and
     * write options through it.
     */
    protected SoundCacheProvider getSoundCacheProvider() {
        return SoundCacheProvider.getInstance();
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }
}
