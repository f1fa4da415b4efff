package norrolio.common.logger;

import android.content.Intent;

import norrolio.common.WakeLockGuard;
import norrolio.gameconsole.services.IntentService;

public class LoggingService extends IntentService {
    /**
     * Set in the first onStart and released in onHandleIntent, so onStart must run before each
     * intent is handled.
     */
    private WakeLockGuard wakeLock = null;

    public LoggingService() {
        super("LoggingServiceWorkerThread");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            RemoteLogger.getInstance().logDebug("LoggingService - Starting.");
            RemoteLogger.getInstance().uploadShippableLog();
        } finally {
            // Released in finally so a failed upload still lets the device sleep.
            wakeLock.release();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The guard is created once and acquired before each intent is queued to the worker
        // thread, so the device stays awake until the work is handled. The lock is not reference
        // counted, so the first handled intent lets it go.
        if (wakeLock == null) {
            wakeLock = new WakeLockGuard(this, "norrolio.common.logger.LoggingService.WakeLock");
        }
        wakeLock.acquire();
        wakeLock.renew();
        super.onStart(intent, startId);
    }
}
