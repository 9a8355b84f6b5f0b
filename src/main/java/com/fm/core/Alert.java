/*
 * A plain data holder for one alert's identity, severity and message. The fields stay public and
 * mutable after construction.
 */
package com.fm.core;

import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;

/**
 * One application alert shown in the alerts list.
 */
public class Alert {

    /**
     * Identity of the alert, non-null. It is handed back to the alerts holder when the user closes it.
     */
    public ApplicationAlertsEnum applicationAlertsEnum;
    /**
     * Severity; null is shown as info.
     */
    public ApplicationAlertsType subtype;
    /**
     * Message, non-null; it may contain line breaks.
     */
    public String text;

    public Alert(ApplicationAlertsEnum applicationAlertsEnum, ApplicationAlertsType subtype, String text) {
        this.applicationAlertsEnum = applicationAlertsEnum;
        this.subtype = subtype;
        // Null text is stored as an empty string, so the message starts non-null. A later direct
        // assignment to the field is not checked.
        this.text = text == null ? "" : text;
    }
}
