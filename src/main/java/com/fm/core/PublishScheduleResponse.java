/*
 * Plain holder for the two values Jackson reads from the publish reply; the empty constructor lets
 * Jackson create it.
 */
package com.fm.core;

/**
 * Server response to the publish-schedule command (putting the saved schedule on air). success == 1 means done; otherwise error_text may tell why. A Jackson
 * bean.
 */
public class PublishScheduleResponse {

    public int success;
    public String error_text;

    public PublishScheduleResponse() {
    }
}
