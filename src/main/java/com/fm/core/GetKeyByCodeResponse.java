/*
 * Fields map from the JSON by name, and filial_key goes into the private filialKey through its
 * JsonProperty. When the fields are missing, success stays 0 and filialKey stays null, so callers
 * must check success before using the key.
 */
package com.fm.core;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Server response to the get-key-by-code command (exchanging the SMS code for a licence key).
 * success == 1 means the key was issued (filial_key); otherwise error_text may tell why. A Jackson
 * bean.
 */
public class GetKeyByCodeResponse {

    public int success;
    public String error_text;
    @JsonProperty("filial_key")
    private String filialKey;

    public GetKeyByCodeResponse() {
    }

    /**
     * The licence key issued for the SMS code.
     */
    public String getFilialKey() {
        return filialKey;
    }

    public void setFilialKey(String filialKey) {
        this.filialKey = filialKey;
    }
}
