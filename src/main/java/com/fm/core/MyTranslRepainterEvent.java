package com.fm.core;

import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;

/**
 * A request to repaint one list of the "my broadcast" tabs, with the method that asked for it.
 */
public class MyTranslRepainterEvent {

    private final MyTranslRepainterEventType type;
    private final MyTranslRepainterEventSource source;

    public MyTranslRepainterEvent(MyTranslRepainterEventType type, MyTranslRepainterEventSource source) {
        this.type = type;
        this.source = source;
    }

    public MyTranslRepainterEventType getType() {
        return type;
    }
}
