/*
 * Quality choices stored in QualityOptions; UNDEFINED stands for no choice made.
 */
package com.fm.core.enums;

/**
 * Audio content quality: ORIG = as recorded, NORM = volume normalization on; LOW/HIGH = bitrate choice.
 */
public enum ContentQualityEnum {
    UNDEFINED,
    ORIG_LOW,
    ORIG_HIGH,
    NORM_LOW,
    NORM_HIGH
}
