/*
 * Keeps one process-wide WorkerThread and the social service, and hands each request to the worker
 * as a SocialRequest. initialize() must run before request(), and handleIntent() must already have
 * supplied a service. destroy() stops the worker, after which initialize() can run again.
 */
package game;

import android.content.Intent;
import norrolio.gameconsole.services.SocialServiceApi;
import norrolio.gameconsole.services.SocialServiceException;

public final class ServiceManager
{
    private static WorkerThread services;
    static SocialServiceApi socialService = null;
    private static boolean initialized = false;

    public static final void initialize()
    {
        if(initialized)
        {
            throw new RuntimeException("Cannot reinitialize services! Call destroyServices() first!");
        }
        else
        {
            services = new WorkerThread();
            services.start();
            initialized = true;
        }
    }

    /**
     * The checks run in a fixed order, so an uninitialized manager reports that first even when
     * the service or params are missing as well. blocking is passed straight to
     * WorkerThread.execute.
     */
    public static void request(int requestType, Object[] params, ResultCallback callback, boolean blocking)
    {
        if(!initialized)
        {
            throw new RuntimeException("Please call initializeServices() prior to requesting services.");
        }
        else if(socialService == null)
        {
            throw new RuntimeException("Invoke setSocialService() before attempting requests.");
        }
        else if(params == null)
        {
            throw new RuntimeException("Params cannot be null!");
        }
        else
        {
            services.execute(new SocialRequest(requestType, params, callback), blocking);
        }
    }

    public static void handleIntent(SocialServiceApi service, Intent intent)
    {
        socialService = service;

        try
        {
            // Any SocialServiceException is ignored, but the service assigned above stays set, so
            // later requests pass the null check.
            socialService.untrack(socialService.resolveIntent(intent));
        }
        catch(SocialServiceException e)
        {
        }
    }

    public static final void destroy()
    {
        if(!initialized)
        {
            throw new IllegalStateException("Services were already destroyed!");
        }
        else
        {
            services.stop();
            initialized = false;
        }
    }

    public static final boolean isInitialized()
    {
        return initialized;
    }
}
