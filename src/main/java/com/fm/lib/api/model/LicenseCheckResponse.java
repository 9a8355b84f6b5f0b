/*
 * Its fields carry the JSON names, so Jackson maps the check answer onto them directly.
 */
package com.fm.lib.api.model;

/**
 * Answer of the licence check: success == 1 means the key is valid; otherwise error_text says why not.
 */
public class LicenseCheckResponse
{
    public int success;
    public String error_text;
}
