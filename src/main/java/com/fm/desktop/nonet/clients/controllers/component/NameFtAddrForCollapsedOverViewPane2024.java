package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

//панелька вывода text поля
public class NameFtAddrForCollapsedOverViewPane2024 extends AnchorPane {
    private static final String TAG = NameFtAddrForCollapsedOverViewPane2024.class.getName();
    private static final double VBOX_CONT_ANCHOR = 0.0;
    private static final double POINT_ADDR_LABEL_MIN_MAX_HEIGHT = 40.0;
    //Это примерный размер одного символа на label в стиле "point-addr-label-for-collapsed2024"
    private static final double POINT_ADDR_LABEL_ONE_SYMB_WIDTH = 7.42;

    private String pointName = "";
    private String pointAddress = "";
    private VBox vBoxCont;
    //Текстовые поля
    private Pane emptyPaneTop;
    private Label pointNameLabel;//label with Point Name
    private Label pointAddrLabel;//label with Point Addr

    //START of Create instance
    public static NameFtAddrForCollapsedOverViewPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        final NameFtAddrForCollapsedOverViewPane2024 nameFtAddrForCollapsedOverViewPane2024 = new NameFtAddrForCollapsedOverViewPane2024();

        nameFtAddrForCollapsedOverViewPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/nameFtAddrForCollapsedOverViewPane2024.css");
        nameFtAddrForCollapsedOverViewPane2024.getStyleClass().add("root-pane-for-collapsed2024");

        return nameFtAddrForCollapsedOverViewPane2024;
    }//End of Create instance

    private NameFtAddrForCollapsedOverViewPane2024() throws Throwable {
        init();
    }

    //init block
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        //создаём настройки для себя
        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        //set anchors
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);

        //Если хватает места по ширине добавить эмпти пэйн сверху, иначе убрать его
        addOrRemovedEmptyPaneTop();

    }//fi init

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-collapsed2024");

        //add empty pane
        emptyPaneTop = getJavaFxUtilsIV().createEmptyPane(1.0, 20.0, "empty-pane-for-collapsed2024");
        //ВНИМАНИЕ ПУСТОЙ ПАНЕ здесь не добавляем, чтобы если нужно можно было удалить его

        //point Name label
        pointNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(""), "point-name-label-for-collapsed2024");
        vBox.getChildren().add(pointNameLabel);

        //point Addr label
        pointAddrLabel = createPointAddrLabel();
        vBox.getChildren().add(pointAddrLabel);

        return vBox;
    }

    protected Label createPointAddrLabel() throws Throwable {
        Label pointAddrLabelLoc = getJavaFxUtilsIV().overrideStyle(new Label(""), "point-addr-label-for-collapsed2024");
        // Setting min, pref and max all to 40 pins the label at 40 px tall regardless of its text.
        pointAddrLabelLoc.setMinHeight(POINT_ADDR_LABEL_MIN_MAX_HEIGHT);
        pointAddrLabelLoc.setPrefHeight(POINT_ADDR_LABEL_MIN_MAX_HEIGHT);
        pointAddrLabelLoc.setMaxHeight(POINT_ADDR_LABEL_MIN_MAX_HEIGHT);

        return pointAddrLabelLoc;
    }

    //**************Create settings for me*********************************************************************************************
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }
    //**************END Create settings for me*********************************************************************************************

//**************PUBLIC API INTERFACE BLOCK**********************************************************************************************
    public void updateAddressAndPointName(String address, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.pointAddress = address;
        this.pointName = pointName;

        //update address
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
            pointAddrLabel.setText(pointAddress);
            pointNameLabel.setText(pointName);
        });

        //Если хватает места по ширине добавить эмпти пэйн сверху, иначе убрать его
        addOrRemovedEmptyPaneTop();
    }//fi updateAddressAndPointName

    //Пустая панель сверху показывается, только если текст адреса помещается по ширине
    protected void addOrRemovedEmptyPaneTop() throws Throwable {
        ThreadType.checkNoVisualThread();

        // The text is read after the setText block above has finished, thanks to the waiting
        // publish, so the new address is measured. A null text counts as empty, giving width 0.
        final String text = getConvertUtils().convertNullToEmptyString(pointAddrLabel.getText());
        // This is an estimate from character count, not a measured text width. Wide or narrow
        // glyphs can make the decision off by a few characters.
        double textWidth = text.length() * POINT_ADDR_LABEL_ONE_SYMB_WIDTH;
        // Layout bounds are read off the FX thread. Before the first layout pass the width is 0,
        // so any non-empty address counts as too wide and the top pane is removed. Example: 30
        // chars × 7.42 = 222.6. With a label width of 200, the pane is removed; with 250, it is
        // shown.
        Bounds bounds = pointAddrLabel.getLayoutBounds();
        double width = bounds.getWidth();

        if(textWidth > width) {
            //не хватает места, удаляем пустую панель сверху
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> { vBoxCont.getChildren().remove(emptyPaneTop); });
        }else {
            //места хватает, показываем пустую панель
            //теперь проверяем если он не добавлен, то добавляем его (!!!) на самый верх
            final boolean contains = vBoxCont.getChildren().contains(emptyPaneTop);
            if(!contains) {
                // Insert at index 0 so the spacer sits above the name label, not below the
                // address.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> { vBoxCont.getChildren().add(0, emptyPaneTop); });
            }
        }
    }//fi addOrRemovedEmptyPaneTop

    //Должен быть вызван всякий раз когда форма меняет свои размеры
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        //если хватает места по ширине добавить эмпти пэйн сверху, иначе убрать его
        addOrRemovedEmptyPaneTop();

    }//fi repaintMe
//**************END PUBLIC API INTERFACE BLOCK**********************************************************************************************

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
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

}//fi NameFtAddrForCollapsedOverViewPane2024
