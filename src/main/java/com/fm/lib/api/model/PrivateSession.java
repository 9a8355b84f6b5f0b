/*
 * Plain holder for the JSON file; the no-argument constructor lets Jackson read it back, and the
 * other one is used when a key is stored.
 */
package com.fm.lib.api.model;

/**
 * The current session: the licence key the server accepted. Stored as private_session.json in the data
 * folder (AppWrapper.setPrivateSession) and used to prefill the key field.
 */
public class PrivateSession
{
    public String key;

    public PrivateSession()
    {
    }

    public PrivateSession(String key)
    {
        this.key = key;
    }
}
