/*
 * Builds a labelled volume control: a "name: N%" label, a spacer, and a circular runner limited to
 * 30..100. The volume starts at 100. When the runner reports a change, its callback reads the
 * runner's value into `currVolume` and updates the label on the JavaFX thread, waiting for it to
 * finish. It then runs the caller's optional action. `setCurrentVolume` and `repaintMe` only push
 * values into the runner, so `getCurrentVolume` returns whatever the runner callback last
 * recorded. All setup and updates must run off the visual thread.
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

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class AnySoundVolumePane2024 extends AnchorPane {

    private static final String TAG = AnySoundVolumePane2024.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0.0;

    /**
     * Lower and upper bounds passed to the runner; the initial volume is the upper bound.
     */
    private static final int MIN_VOLUME = 30;
    private static final int MAX_VOLUME = 100;

    private static final PointFM EMPTY_PANE_AFTER_VOLUME_NAME_LABEL_SIZE = new PointFM(1.0, 10.0);

    private String volumeName;

    private VBox vBoxCont;
    private Label volumeNameLabel;
    private CircleRunnerPane2024 circleRunnerPane;

    /**
     * Starts at `MAX_VOLUME` and afterwards is written only by the runner callback.
     */
    private int currVolume;

    /**
     * Optional hook run after each recorded change; null is skipped.
     */
    private Runnable actionAfterVolumeChanged;

    public static AnySoundVolumePane2024 createInstance(
            String volumeName, Runnable actionAfterVolumeChanged) throws Throwable {
        ThreadType.checkNoVisualThread();

        AnySoundVolumePane2024 anySoundVolumePane = new AnySoundVolumePane2024(volumeName, actionAfterVolumeChanged);
        anySoundVolumePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/anySoundVolumePane2024.css");
        anySoundVolumePane.getStyleClass().add("root-pane-asvp2024");
        return anySoundVolumePane;
    }

    private AnySoundVolumePane2024(String volumeName,
            Runnable actionAfterVolumeChanged) throws Throwable {
        super();

        init(volumeName, actionAfterVolumeChanged);
    }

    protected void init(String volumeName, Runnable actionAfterVolumeChanged) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.volumeName = volumeName;
        currVolume = MAX_VOLUME;

        this.actionAfterVolumeChanged = actionAfterVolumeChanged;

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds(currVolume);
        this.getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this,
                vBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds(int currVolumeLoc) throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-asvp2024");

        volumeNameLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(), "volume-name-label-asvp2024");
        // Sets the label from the passed value before the runner exists, so the initial text
        // matches the initial position.
        setVolumeTextByPercent(currVolumeLoc);
        vBox.getChildren().add(volumeNameLabel);

        Pane emptyPane1 = getJavaFxUtilsIV().createEmptyPane(
                EMPTY_PANE_AFTER_VOLUME_NAME_LABEL_SIZE, "empty-pane-asvp2024");
        vBox.getChildren().add(emptyPane1);

        // Any `Throwable` is caught and logged under `TAG` instead of reaching the runner. The
        // null check matters because `circleRunnerPane` is assigned only after `createInstance`
        // returns, so a callback fired during creation is skipped.
        Runnable actionAfterRunnerChangedAsSafe = new Runnable() {
            @Override
            public void run() {
                try {
                    if (circleRunnerPane != null) {
                        currVolume = circleRunnerPane.getCurrValue();
                        setVolumeTextByPercent(currVolume);

                        if (actionAfterVolumeChanged != null)
                            actionAfterVolumeChanged.run();
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        };
        circleRunnerPane = CircleRunnerPane2024.createInstance(
                MIN_VOLUME, MAX_VOLUME, actionAfterRunnerChangedAsSafe);
        vBox.getChildren().add(circleRunnerPane);

        // Pushes the starting value into the runner once it is in place.
        circleRunnerPane.setNewCurrValue(currVolumeLoc);

        return vBox;
    }

    public int getCurrentVolume() {
        return currVolume;
    }

    /**
     * Does not write `currVolume` itself; the stored value changes only when the runner's callback
     * runs.
     */
    public void setCurrentVolume(int newVolume) throws Throwable {
        ThreadType.checkNoVisualThread();

        circleRunnerPane.setNewCurrValue(newVolume);
    }

    /**
     * Re-applies the stored volume to the runner, and is skipped until both the container and the
     * runner have been built.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (vBoxCont != null) {
            if (circleRunnerPane != null) {
                circleRunnerPane.setNewCurrValue(currVolume);
            }
        }
    }

    protected String createTextForVolumeNameLabel(int volume) {
        // Example: "Music" and 75 give "Music: 75%". The percent sign is appended after
        // formatting, where it cannot be read as a format specifier.
        String text = String.format("%s: %s", volumeName, volume);
        text += "%";
        return text;
    }

    protected void setVolumeTextByPercent(int percent) {
        // Does nothing before the label is created. The text is built on the calling thread, and
        // only the `setText` call runs on the JavaFX thread.
        if (volumeNameLabel != null) {
            final String text = createTextForVolumeNameLabel(percent);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                volumeNameLabel.setText(text);
            });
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

    protected IAppLogger getAppLogger() { return Provider.getAppLogger(); }

}
