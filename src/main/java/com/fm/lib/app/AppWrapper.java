/*
 * Holds the app-wide objects behind one lock; each getter builds its object on the first call and
 * returns that same object afterwards. The player is the exception: it is a volatile field set
 * from outside and read without the lock. The private session is read lazily from the data folder
 * once. setPrivateSession writes the file before updating memory, so a failed write changes
 * neither. FmApiClient fetches the mapper and the session from here on every request, which is how
 * a stored key reaches later requests.
 */
package com.fm.lib.app;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.lib.api.FmApiClient;
import com.fm.lib.api.model.PrivateSession;
import com.fm.lib.config.Config;
import com.fm.lib.core.QueuesWrapper;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.VisualUpdaterProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The app's shared objects. Each is created lazily, once, on first use. The player exists only after the
 * licence was accepted (the presenter sets it), and the private session only once a key has been stored.
 */
public class AppWrapper
{
    private static final String TAG = AppWrapper.class.getName();

    public static final String PRIVATE_SESSION_FILE_NAME = "private_session.json";

    /**
     * One lock for all getters. getPrivateSession calls getJacksonMapper while holding it, which
     * is fine because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    private VisualUpdaterProvider visualUpdaterProvider = null;
    private MainViewPresenter mainPresenter = null;
    private ObjectMapper jacksonMapper = null;
    private FmApiClient apiClient = null;
    private QueuesWrapper queuesWrapper = null;
    private Alerts alerts = null;

    /**
     * Volatile, so a player set on one thread is seen by readers on others without the lock.
     */
    private volatile CustomPlayer player = null;

    /**
     * Separate from privateSession, so that a missing or unreadable file (a null session) is not
     * looked for again on every call.
     */
    private boolean privateSessionLoaded = false;
    private PrivateSession privateSession = null;

    /**
     * Package-private: only code in com.fm.lib.app can create an instance.
     */
    AppWrapper()
    {
    }

    public VisualUpdaterProvider getVisualUpdaterProvider()
    {
        synchronized (lock)
        {
            if (visualUpdaterProvider == null)
            {
                visualUpdaterProvider = new VisualUpdaterProvider();
            }
            return visualUpdaterProvider;
        }
    }

    public MainViewPresenter getMainPresenter()
    {
        synchronized (lock)
        {
            if (mainPresenter == null)
            {
                mainPresenter = new MainViewPresenter();
            }
            return mainPresenter;
        }
    }

    public ObjectMapper getJacksonMapper()
    {
        synchronized (lock)
        {
            if (jacksonMapper == null)
            {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so server fields that the models don't
                // declare do not make mapping fail.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                jacksonMapper = mapper;
            }
            return jacksonMapper;
        }
    }

    public FmApiClient getApiClient()
    {
        synchronized (lock)
        {
            if (apiClient == null)
            {
                // The base URL is read only when the client is first built; later changes to it
                // are not seen by this client.
                apiClient = new FmApiClient(Config.getApiBaseUrl());
            }
            return apiClient;
        }
    }

    public QueuesWrapper getQueuesWrapper()
    {
        synchronized (lock)
        {
            if (queuesWrapper == null)
            {
                queuesWrapper = new QueuesWrapper();
            }
            return queuesWrapper;
        }
    }

    public Alerts getAlerts()
    {
        synchronized (lock)
        {
            if (alerts == null)
            {
                alerts = new Alerts();
            }
            return alerts;
        }
    }

    /**
     * The player, or null while there is none (no player counts as not playing).
     */
    public CustomPlayer getPlayer()
    {
        return player;
    }

    public void setPlayer(CustomPlayer player)
    {
        this.player = player;
    }

    /**
     * The stored session (the licence key last accepted), read once from private_session.json in the data
     * folder; null when there is none or the file can't be read.
     */
    public PrivateSession getPrivateSession()
    {
        synchronized (lock)
        {
            if (!privateSessionLoaded)
            {
                // The flag is set before reading, so a failed read is not retried and the session
                // stays null.
                privateSessionLoaded = true;
                File file = getPrivateSessionFile();
                if (file.isFile())
                {
                    try
                    {
                        privateSession = getJacksonMapper().readValue(file, PrivateSession.class);
                    }
                    catch (IOException ex)
                    {
                        // A file that can't be read is logged and treated as no session.
                        Provider.getAppLogger().logError(TAG, "", ex);
                        privateSession = null;
                    }
                }
            }
            return privateSession;
        }
    }

    /**
     * Keeps the session and writes it to private_session.json; null removes the file.
     */
    public void setPrivateSession(PrivateSession privateSession)
    {
        synchronized (lock)
        {
            File file = getPrivateSessionFile();
            try
            {
                if (privateSession == null)
                {
                    // A file that is already absent counts as removed.
                    if (file.exists() && !file.delete())
                    {
                        throw new IOException("Can't delete " + file.getAbsolutePath());
                    }
                }
                else
                {
                    // Overwrites any earlier file with the new key.
                    getJacksonMapper().writerWithDefaultPrettyPrinter().writeValue(file, privateSession);
                }
            }
            catch (IOException ex)
            {
                // Thrown before the fields below are assigned, so on failure the session in memory
                // stays as it was.
                throw new UncheckedIOException(ex);
            }
            this.privateSession = privateSession;
            // Marks the session as loaded, so a later getPrivateSession returns this value instead
            // of reading the file.
            this.privateSessionLoaded = true;
        }
    }

    protected File getPrivateSessionFile()
    {
        // The data folder is asked for on every call, so the file follows whatever Config returns
        // at the time.
        return new File(Config.getDataFolder(), PRIVATE_SESSION_FILE_NAME);
    }
}
