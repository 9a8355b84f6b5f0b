/*
 * Three severity levels for application alerts, from error to information.
 */
package com.fm.core.enums;

/**
 * Severity of an application alert.
 */
public enum ApplicationAlertsType {
    TYPE_ERROR,
    TYPE_WARNING,
    TYPE_INFO
}
