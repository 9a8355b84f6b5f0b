/*
 * Five states of the authorization screen; the two WITH_WAITING states pair with KEY and CODE.
 */
package com.fm.core.enums;

/**
 * Mode of the authorization screen: key entry, phone entry, SMS code entry and the two waiting states while an authorization runs.
 */
public enum AuthorizeMode {
    KEY,
    PHONE,
    CODE,
    KEY_WITH_WAITING,
    CODE_WITH_WAITING
}
