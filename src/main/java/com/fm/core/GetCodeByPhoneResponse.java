/*
 * Fields are public and filled by name from the response JSON. success stays 0 when the field is
 * absent, so a missing flag reads as not done.
 */
package com.fm.core;

/**
 * Server response to the get-code-by-phone command (asking for a sign-in SMS code). success == 1 means done; otherwise error_text may tell why. A Jackson
 * bean.
 */
public class GetCodeByPhoneResponse {

    public int success;
    public String error_text;

    public GetCodeByPhoneResponse() {
    }
}
