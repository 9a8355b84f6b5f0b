package com.fm.desktop.common.core.enums;

/**
 * Where an image of a resizable image pane came from.
 */
public enum ImageSourceEnum {
    /**
     * The image of the skin folder (e.g. win_no_net_cli/drawable/...).
     */
    SKIN_FOLDER,
    /**
     * The default image bundled with the application.
     */
    DEFAULT_RESOURCE,
    /**
     * Neither image could be loaded, nothing is shown.
     */
    NONE
}
