/*
 * Singleton with one stream helper that copies an InputStream into memory in 8 KiB chunks and
 * always closes it in finally.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and stream helpers.
 */
public class FilesUtilsAll {
    private static final String TAG = FilesUtilsAll.class.getName();
    private static final FilesUtilsAll INSTANCE = new FilesUtilsAll();

    public static FilesUtilsAll getInstance() {
        return INSTANCE;
    }

    protected FilesUtilsAll() {
    }

    /**
     * Reads the whole stream into a byte array and closes it. A read error is rethrown; an error
     * while closing is only logged.
     */
    public byte[] convertInputStreamToBytes(IAppLogger logger, InputStream in) throws IOException {
        if (in == null) {
            // A null stream gives an empty array rather than throwing.
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream; each chunk copies just the bytes
            // actually read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                // A close error after a successful read is logged and the bytes are still
                // returned; with no logger it is dropped.
                if (logger != null) {
                    logger.logError(TAG, "", ex);
                }
            }
        }
    }
}
