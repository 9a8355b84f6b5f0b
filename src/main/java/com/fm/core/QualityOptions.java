/*
 * Wraps the stored audio quality in a nested AudioQualityOptions so it maps to a nested JSON
 * object. Both levels replace null with a default, so getAudio and getActualQuality never return
 * null, whether the object was built in code or read by Jackson through the setters.
 */
package com.fm.core;

import com.fm.core.enums.ContentQualityEnum;

/**
 * Stored content quality settings. A Jackson bean.
 */
public class QualityOptions {

    /**
     * The audio quality setting.
     */
    public static class AudioQualityOptions {

        /**
         * UNDEFINED until a quality is set, which covers a fresh object and JSON without the
         * value.
         */
        private ContentQualityEnum actualQuality = ContentQualityEnum.UNDEFINED;

        public AudioQualityOptions() {
        }

        public AudioQualityOptions(ContentQualityEnum actualQuality) {
            // Goes through the setter so that a null quality also becomes UNDEFINED here.
            setActualQuality(actualQuality);
        }

        /**
         * Never null (UNDEFINED when not set).
         */
        public ContentQualityEnum getActualQuality() {
            return actualQuality;
        }

        public void setActualQuality(ContentQualityEnum actualQuality) {
            // Null is stored as UNDEFINED, keeping the getter non-null.
            this.actualQuality = actualQuality == null ? ContentQualityEnum.UNDEFINED : actualQuality;
        }
    }

    /**
     * Starts as an UNDEFINED setting so a fresh object, or one read from JSON without audio, still
     * has an entry.
     */
    private AudioQualityOptions audio = new AudioQualityOptions();

    public QualityOptions() {
    }

    public QualityOptions(ContentQualityEnum audioQuality) {
        this.audio = new AudioQualityOptions(audioQuality);
    }

    /**
     * Never null.
     */
    public AudioQualityOptions getAudio() {
        return audio;
    }

    public void setAudio(AudioQualityOptions audio) {
        // A null setting is replaced by a new UNDEFINED one instead of being stored.
        this.audio = audio == null ? new AudioQualityOptions() : audio;
    }
}
