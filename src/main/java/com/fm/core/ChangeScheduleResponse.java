package com.fm.core;

/**
 * Server response to the change-schedule command (saving a schedule draft). success == 1 means done; otherwise error_text may tell why. A Jackson
 * bean.
 */
public class ChangeScheduleResponse {

    public int success;
    public String error_text;

    public ChangeScheduleResponse() {
    }
}
