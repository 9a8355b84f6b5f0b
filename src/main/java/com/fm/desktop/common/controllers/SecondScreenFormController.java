/*
 * Holds the second screen address as a constant built once, when the class loads, from the cabinet
 * host returned by BuildConfigHelper; the class has no other members.
 */
package com.fm.desktop.common.controllers;

import com.fm.core.BuildConfigHelper;

/**
 * The "second screen" of the client: a web page of the personal account that is opened in the
 * browser.
 */
public class SecondScreenFormController {

    /**
     * The second screen page on the personal account host.
     */
    public static final String SECOND_SCREEN_URL = "https://" + BuildConfigHelper.getInstance().getCabinetHost() + "/second_screen";

    /**
     * Private and unused, so no object is ever created.
     */
    private SecondScreenFormController() {
    }
}
