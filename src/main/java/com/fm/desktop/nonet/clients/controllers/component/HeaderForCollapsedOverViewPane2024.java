/*
 * Builds a JavaFX header bar that shows a logo column with a version label on the left and a
 * name-and-address pane on the right, with a growing spacer between them, and lets the user drag
 * the window by this header. Construction goes through createInstance, which runs init, then
 * createHBoxContFtChilds and the helpers that build each child node. The child panes are kept in
 * fields so that repaintMe, the opacity methods and updateAddressAndPointName can change them
 * later. Each method first calls ThreadType.checkNoVisualThread, and every change to an existing
 * node is passed as a lambda to publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.BuildConfigHelper;
import com.fm.desktop.common.core.JfxMoveAbility;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.WindowForJfxMoveAbilityHelper;
import com.fm.desktop.common.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class HeaderForCollapsedOverViewPane2024 extends AnchorPane {
   private static final String TAG = HeaderForCollapsedOverViewPane2024.class.getName();

   private static final double HBOX_CONT_ANCHOR = 0.0;
   private static final double OPACITY_WHEN_VIDEO_PLAYER_IS_VISIBLE = 0.5;
   private static final double OPACITY_WHEN_VIDEO_PLAYER_IS_NOT_VISIBLE = 1.0;
   /**
    * Fraction of the header's width given to the name-and-address pane as its maximum width; for
    * example, a header 800 wide caps that pane at 200.
    */
   private static final double NAME_FT_ADDR_PANE_MAX_WIDTH_IN_PERCENTS = 0.25;

   /**
    * Height of the fixed spacer placed between the logo pane and the version label in the left
    * column.
    */
   private static final double EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT = 16.0;

   private HBox hBoxCont = null;
   private LogoFmFtPhonesHorizPane logoFmFtPhonesPane = null;
   private Label versionLabel;
   private Pane emptyGrowPane = null;
   private NameFtAddrForCollapsedOverViewPane2024 nameFtAddrPane;
   private VBox vVBoxContForLogoFtVersion;

   /**
    * Clears this pane's own stylesheets, then registers the header stylesheet through the
    * StyleController singleton, then adds the root style class that the stylesheet targets.
    */
   public static HeaderForCollapsedOverViewPane2024 createInstance() throws Throwable {
      ThreadType.checkNoVisualThread();

      HeaderForCollapsedOverViewPane2024 mainStageRootPane = new HeaderForCollapsedOverViewPane2024();
      mainStageRootPane.getStylesheets().clear();
      StyleController.getInstance().addNewStyleClass("/app/styles/headerForCollapsedOverViewPane2024.css");
      mainStageRootPane.getStyleClass().add("root-pane-hfcovp2024");
      return mainStageRootPane;
   }

   /**
    * Private, so instances come only from createInstance, which also applies the styling.
    */
   private HeaderForCollapsedOverViewPane2024() throws Throwable {
      init();
   }

   /**
    * The window-drag settings are applied before any children exist. The content box is then
    * anchored at zero on all four sides, so it fills the whole header.
    */
   protected void init() throws Throwable {
      ThreadType.checkNoVisualThread();

      createSettingsForMe();

      hBoxCont = createHBoxContFtChilds();
      getChildren().add(hBoxCont);

      getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
   }

   /**
    * Children are laid out left to right as the logo/version column, the spacer and the name pane.
    * The spacer's Priority.ALWAYS grow setting absorbs all extra width, which pushes the name pane
    * to the right edge.
    */
   protected HBox createHBoxContFtChilds() throws Throwable {
      ThreadType.checkNoVisualThread();

      HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-hfcovp2024");
      vVBoxContForLogoFtVersion = createVBoxContForLogoFtVersionFtChilds();

      hBox.getChildren().add(vVBoxContForLogoFtVersion);
      emptyGrowPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-hfcovp2024");
      hBox.getChildren().add(emptyGrowPane);
      HBox.setHgrow(emptyGrowPane, Priority.ALWAYS);
      nameFtAddrPane = createNameFtAddrPane();
      hBox.getChildren().add(nameFtAddrPane);
      return hBox;
   }

   private Label createVersionLabel() throws Throwable {
      String versionText = "v " + BuildConfigHelper.getInstance().getVersionName();
      Label label = getJavaFxUtilsIV().overrideStyle(new Label(versionText), "version-label-center-pane-hfcovp2024");
      return label;
   }

   /**
    * Stacks the logo pane, a spacer 1 wide and 16 high, and the version label from top to bottom,
    * keeping the logo and label in fields for the later opacity updates.
    */
   private VBox createVBoxContForLogoFtVersionFtChilds() throws Throwable {
      ThreadType.checkNoVisualThread();
      VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-logo-build-num-for-mep2024");
      logoFmFtPhonesPane = LogoFmFtPhonesHorizPane.createInstance();
      vBox.getChildren().add(logoFmFtPhonesPane);
      vBox.getChildren().add(getJavaFxUtilsIV().createEmptyPane(1.0, EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT, "empty-grow-pane-hfcovp2024"));

      versionLabel = createVersionLabel();
      vBox.getChildren().add(versionLabel);
      return vBox;
   }

   /**
    * The opacity is 0.5 only when both flags are true and 1.0 otherwise. The Model holder lets the
    * value be chosen first and then be captured by the lambda, which needs an effectively final
    * local.
    */
   protected void updateOpacityForVersionLabel(boolean videoPlayerVisible, boolean collapsedUnderTonguePane) throws Throwable {
      ThreadType.checkNoVisualThread();

      Model<Double> opacityModel = new Model<>(1.0);

      if (videoPlayerVisible && collapsedUnderTonguePane) {
         opacityModel.setObject(OPACITY_WHEN_VIDEO_PLAYER_IS_VISIBLE);
      }

      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> versionLabel.setOpacity(opacityModel.getObject()));
   }

   /**
    * The pane starts with placeholder text, which stays until updateAddressAndPointName is called
    * with real values.
    */
   protected NameFtAddrForCollapsedOverViewPane2024 createNameFtAddrPane() throws Throwable {
      NameFtAddrForCollapsedOverViewPane2024 result = NameFtAddrForCollapsedOverViewPane2024.createInstance();
      String pointAddrText = "Город, ул. Примерная, д. 1";
      // doubled sample text to fill the pane
      pointAddrText = pointAddrText + pointAddrText;
      result.updateAddressAndPointName(pointAddrText, "Кафе \"Пример\"");
      return result;
   }

   protected void createSettingsForMe() {
      getJavaFxUtilsIV().applyFastSpeed(this);
      IWindowForJfxMoveAbility windowForJfxMoveAbility = WindowForJfxMoveAbilityHelper.createInstance(DesktopProvider.getMainWrapper()); 
      JfxMoveAbility jfxMoveAbility = new JfxMoveAbility(windowForJfxMoveAbility, this);
      jfxMoveAbility.addMovingAbility(); // in order to be able to move window via header
   }

   /**
    * Reads the current width on the calling thread and sets the name pane's maximum width on the
    * main thread before asking that pane to repaint itself. Does nothing while the pane is null.
    */
   public void repaintMe() throws Throwable {
      ThreadType.checkNoVisualThread();

      if (nameFtAddrPane != null) {
         double wholeW = getBoundsInLocal().getWidth();
         double nameFtAddrPaneMaxWidth = wholeW * NAME_FT_ADDR_PANE_MAX_WIDTH_IN_PERCENTS;
         getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> nameFtAddrPane.setMaxWidth(nameFtAddrPaneMaxWidth));

         nameFtAddrPane.repaintMe();
      }
   }

   /**
    * When both flags are true the value is 0.5 minus 0.5, so the logo pane, the name pane and the
    * version label all get opacity 0.0. Otherwise they get 1.0. All three are set within a single
    * main-thread publish.
    */
   public void updateOpacityForSomeComponents(boolean videoPlayerVisible, boolean collapsedUnderTonguePane) throws Throwable {
      ThreadType.checkNoVisualThread();

      Model<Double> opacityModel = new Model<>(1.0);
      if (videoPlayerVisible && collapsedUnderTonguePane) {
         opacityModel.setObject(OPACITY_WHEN_VIDEO_PLAYER_IS_VISIBLE - 0.5);
      }

      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            logoFmFtPhonesPane.setOpacity(opacityModel.getObject());
            nameFtAddrPane.setOpacity(opacityModel.getObject());
            versionLabel.setOpacity(opacityModel.getObject());
         });
   }

   /**
    * Passes the values straight to the name pane and does nothing if that pane has not been built.
    */
   public void updateAddressAndPointName(String address, String pointName) throws Throwable {
      ThreadType.checkNoVisualThread();

      if (nameFtAddrPane != null) {
         nameFtAddrPane.updateAddressAndPointName(address, pointName);
      }
   }

   /**
    * Static accessors return the shared singletons, so the static factory and the instance methods
    * use the same helpers.
    */
   protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
      return JavaFxUtilsIVWrapper.getInstance();
   }

   protected static ThreadUtils getThreadUtils() {
      return ThreadUtils.getInstance();
   }

   protected IAppLogger getAppLogger() {
      return Provider.getAppLogger();
   }
}
