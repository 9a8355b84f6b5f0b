/*
 * An immutable event: the type is set once in the constructor, and getType only returns it.
 */
package com.fm.core;

import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;

/**
 * A request to repaint one list of the "my broadcast" tabs, with the method that asked for it.
 */
public class MyTranslRepainterEvent {

    /**
     * Stored unchecked, so null passes through to getType.
     */
    private final MyTranslRepainterEventType type;

    public MyTranslRepainterEvent(MyTranslRepainterEventType type, MyTranslRepainterEventSource source) {
        this.type = type;
    }

    public MyTranslRepainterEventType getType() {
        return type;
    }
}
