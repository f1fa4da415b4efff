package norrolio.common.services.sync.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import norrolio.common.WakeLockGuard;
import norrolio.common.services.sync.SyncAdapter;
import norrolio.common.services.sync.SyncAdapterProvider;
import norrolio.common.services.sync.SyncLockHolder;
import norrolio.gameconsole.services.IntentService;

/**
 * Service that runs the available sync adapters and schedules the next sync.
 * <p/>
 * <b>Note: </b> you must call {@link #configure()} before a sync can be performed!
 */
public class SyncIntentService extends IntentService {
    private static final String ACTION_BASE                       = "norrolio.common.components.sync.impl.SyncIntentService";
    public static final String  ACTION_SYNC_STARTED               = ACTION_BASE + ".SYNC_STARTED";
    public static final String  ACTION_SYNC_SUCCESS               = ACTION_BASE + ".SYNC_SUCCESS";
    public static final String  ACTION_SYNC_FAILURE               = ACTION_BASE + ".SYNC_FAILURE";
    public static final String  ACTION_ADAPTER_STARTED            = ACTION_BASE + ".ADAPTER_STARTED";
    public static final String  ACTION_ADAPTER_SUCCESS            = ACTION_BASE + ".ADAPTER_SUCCESS";
    public static final String  ACTION_ADAPTER_FAILURE            = ACTION_BASE + ".ADAPTER_FAILURE";

    public static final String  EXTRA_ADAPTER_CLASS               = "adapter.class";

    private static final String DEBUG_TAG                         = "SolonGameSync";

    private static final String N_PREFS_TIMESTAMP                 = "timestamp";
    private static final String N_PREFS_ATTEMPT_TIMESTAMP         = "attempt.timestamp";
    private static final String N_PREFS_FAILURE                   = "failure";
    private static final String N_PREFS_BLOCKED                   = "blocked";
    private static final String N_PREFS_NAME                      = "norrolio.SyncIntentService.prefs";

    /**
     * Derived from the class's toString, so the value starts with "class ".
     */
    private static String       blockSyncAction                   = String.valueOf(SyncIntentService.class) + ".BLOCK_SYNC";
    private static String       unblockSyncAction                 = String.valueOf(SyncIntentService.class) + ".UNBLOCK_SYNC";
    private static SyncLockHolder syncLock                        = null;
    /**
     * Volatile so onHandleIntent on the worker thread sees configure() called from another thread.
     */
    private static volatile boolean configured                    = false;

    private static int retryBaseMinutes;
    private static float retryBackoffFactor;
    private static int maxRetryMinutes;
    private static int jitterMinMinutes;
    private static int jitterMaxMinutes;
    private static int minSyncGapMinutes;
    private static int syncIntervalMinutes;

    private static boolean loggingEnabled = false;

    private SyncAdapterProvider   adapterProvider;

    public SyncIntentService() {
        super("SolonGameSync");
        adapterProvider = SyncAdapters.getProvider();
    }

    /**
     * Must run before any intent is handled; until then intents are dropped and onCreate cancels
     * scheduled syncs.
     */
    public static synchronized void configure() {
        retryBaseMinutes = 2;
        retryBackoffFactor = 1.5f;
        maxRetryMinutes = 300; // 5 hours
        jitterMinMinutes = 0;
        jitterMaxMinutes = 60; // one hour
        minSyncGapMinutes = 2;
        syncIntervalMinutes = 1500; // 25 hours

        configured = true;
    }

    /**
     * Schedules a sync at the specified time, with some random variation.
     *
     * @param time
     */
    private void scheduleSync( final long time ) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // nextInt needs a positive bound, so jitterMaxMinutes must exceed jitterMinMinutes.
        int randomJitter = new Random().nextInt(jitterMaxMinutes - jitterMinMinutes); // nextInt returns a int between 0 and (max - min), [0,max)

        final long nextCallTime = time + (jitterMinMinutes + randomJitter) * 60000L;

        logDebug("Rescheduling sync at " + (new Date(nextCallTime).toLocaleString()));
        // RTC does not wake the device; the alarm fires when the device is next awake.
        alarmManager.set(AlarmManager.RTC, nextCallTime, createSyncPendingIntent(this));
    }

    /**
     * Cancel all scheduled syncs
     *
     * @param context
     */
    public static void cancelSync( final Context context ) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createSyncPendingIntent(context));
    }

    /**
     * Broadcast that the adapter in the argument is currently syncing!
     *
     * @param syncAdapter
     */
    private void broadcastAdapterStarted( Class syncAdapter ) {
        broadcastActionWithAdapter(ACTION_ADAPTER_STARTED, syncAdapter);
    }

    /**
     * Broadcast an action with no adapter associated to it
     *
     * @param action
     */
    private void broadcastAction( String action ) {
        broadcastActionWithAdapter(action, null);
    }

    /**
     * Broadcast an action with a specific sync adapter class
     *
     * @param action
     * @param adapter
     */
    private void broadcastActionWithAdapter( final String action, final Class adapter ) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (adapter != null) {
            intent.putExtra(EXTRA_ADAPTER_CLASS, adapter);
        }
        logDebug("Broadcasting: %s", action);
        sendBroadcast(intent);
    }

    /**
     * Logs a debug message, only if logging is enabled.
     *
     * @param message
     * @param args
     */
    public static void logDebug( final String message, final Object... args ) {
        if (loggingEnabled) {
            Log.d(DEBUG_TAG, String.format(message, args));
        }
    }

    /**
     * Enable or disable logging to the device's ADB output.
     *
     * @param cfgLoggingEnabled
     */
    public static void setLoggingEnabled( boolean cfgLoggingEnabled ) {
        loggingEnabled = cfgLoggingEnabled;
    }

    /**
     * Creates the PendingIntent used for syncing.
     *
     * @param context
     * @return
     */
    private static PendingIntent createSyncPendingIntent( final Context context ) {
        Intent syncIntent = new Intent();
        syncIntent.setClass(context, SyncIntentService.class);
        syncIntent.setAction(Intent.ACTION_SYNC);
        // Request code 0 plus FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new alarm replaces the old one and cancelSync can find it.
        return PendingIntent.getService(context, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast that a sync has started.
     */
    private void broadcastSyncStarted() {
        broadcastAction(ACTION_SYNC_STARTED);
    }

    private void handleSyncIntent( Intent intent ) {
        if (SyncIntentService.blockSyncAction.equals(intent.getAction())) {
            // Request to temporarily disable syncs
            getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(N_PREFS_BLOCKED, true).commit();
        } else if (SyncIntentService.unblockSyncAction.equals(intent.getAction())) {
            // Request to re-enable syncs
            getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(N_PREFS_BLOCKED, false).commit();
        } else if (!Intent.ACTION_SYNC.equals(intent.getAction())) {
            logDebug("Unknown action: %s, skipping...", intent.getAction());
        } else {
            // A sync is requested
            logDebug("In internalHandleIntent");
            long lastSync = getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).getLong(N_PREFS_TIMESTAMP, 0);
            long lastSyncAttempt = getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).getLong(N_PREFS_ATTEMPT_TIMESTAMP, 0);
            logDebug("Last successful sync timestamp: %d (%s)", lastSync, new Date(lastSync).toString());
            logDebug("Last sync attempt timestamp: %d (%s)", lastSyncAttempt, new Date(lastSyncAttempt).toString());

            // A rapid second request within minSyncGapMinutes (2 minutes) is ignored without
            // rescheduling.
            if ((System.currentTimeMillis() - lastSyncAttempt) < (minSyncGapMinutes * 60 * 1000)) {
                // Skip the sync - too soon from last attempt
                logDebug("Not enough time between syncs - will not sync.");
            } else {

                boolean performingSync = false;
                boolean syncLockHeld = false;

                boolean ok = true;
                boolean allOk = true;
                boolean unblocked;
                long syncStart;

                // When sync is blocked, no lock is taken and no adapter runs, but the attempt
                // still counts as a failure and schedules a retry, without a failure broadcast.
                unblocked = !getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).getBoolean(N_PREFS_BLOCKED, false);
                syncStart = currentTime();

                if (unblocked) {
                    // Only broadcast the event if sync isn't blocked/disabled
                    broadcastSyncStarted();
                    performingSync = true;
                }

                /** Acquiring the lock from {@link SyncLockHolder#getLock()} is
                 * limited by a tryLock() timeout so we don't wait forever. */
                ok = performingSync;
                if (ok && syncLock != null) {
                    ok = false;
                    try {
                        // Waits at most 10 seconds; an interrupt leaves ok false, which is treated
                        // like a busy lock.
                        ok = syncLock.getLock().tryLock(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }

                if (!ok) {
                    logDebug("Lock held by someone else too long, or sync is blocked - will try again later");
                    allOk = false;
                } else {
                    try {
                        // lock acquired
                        syncLockHeld = true;

                        // Every adapter runs even after an earlier one fails; one failure makes
                        // the whole sync fail.
                        for (SyncAdapter adapter : (Collection<SyncAdapter>) adapterProvider.getAdapters()) {
                            broadcastAdapterStarted(adapter.getClass());
                            logDebug("Syncing: %s", adapter.getClass().getName());
                            ok = false;
                            try {
                                ok = adapter.sync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            allOk = allOk && ok;
                            if (!ok) {
                                broadcastAdapterFailure(adapter.getClass());
                            } else {
                                broadcastAdapterSuccess(adapter.getClass());
                            }
                        }
                    } finally {
                        if (syncLock != null && syncLockHeld) {
                            // Unlocks only if this call acquired the lock, so an unheld lock is
                            // never released.
                            syncLock.getLock().unlock();
                        }
                    }
                }

                // record last sync attempt timestamp
                getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).edit()
                        .putLong(N_PREFS_ATTEMPT_TIMESTAMP, System.currentTimeMillis())
                        .commit();

                if (allOk) {
                    // Success!
                    logDebug("Sync completed successfully, resetting failure count and updating last sync timestamp to: %d (%s)", syncStart, new Date(syncStart).toString());
                    // syncStart, not the finish time, is recorded as the last successful sync.
                    getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE).edit().putLong(N_PREFS_TIMESTAMP, syncStart).putInt(N_PREFS_FAILURE, 0).commit();

                    // Next regular sync is syncIntervalMinutes later: 1500 * 60 * 1000 =
                    // 90,000,000 ms, 25 hours.
                    scheduleSync(System.currentTimeMillis() + (syncIntervalMinutes * 60 * 1000));
                    broadcastSyncSuccess();
                } else {
                    logDebug("Sync failed - Scheduling a retry...");
                    // Handle failure:
                    scheduleRetry();
                    if (unblocked) {
                        // not blocked
                        broadcastSyncFailure();
                    }
                }
            }
        }
    }

    /**
     * Broadcast that an adapter successfully finished it's sync process
     *
     * @param syncAdapter
     */
    private void broadcastAdapterSuccess( Class syncAdapter ) {
        broadcastActionWithAdapter(ACTION_ADAPTER_SUCCESS, syncAdapter);
    }

    /**
     * Log a warning.
     *
     * @param message
     * @param args
     */
    private static void logWarning( final String message, final Object... args ) {
        if (loggingEnabled) {
            Log.w(DEBUG_TAG, String.format(message, args));
        }
    }

    /**
     * Broadcast that the overall sync process successfully completed
     */
    private void broadcastSyncSuccess() {
        broadcastAction(ACTION_SYNC_SUCCESS);
    }

    /**
     * Broadcast that one of the adapters has failed during it's sync process
     *
     * @param syncAdapter
     */
    private void broadcastAdapterFailure( Class syncAdapter ) {
        broadcastActionWithAdapter(ACTION_ADAPTER_FAILURE, syncAdapter);
    }

    /**
     * Broadcast that the entire sync process has failed
     */
    private void broadcastSyncFailure() {
        broadcastAction(ACTION_SYNC_FAILURE);
    }

    /**
     * Schedules a retry with exponential backoff based on the failure count.
     */
    private void scheduleRetry() {

        SharedPreferences settingsPrefs = getSharedPreferences(N_PREFS_NAME, MODE_PRIVATE);

        int failureCount = settingsPrefs.getInt(N_PREFS_FAILURE, 0);
        // The maximum exponent that can be used in order to stay within Long range
        int maxExponent = (int) (Math.log(Long.MAX_VALUE / (double) (60 * retryBaseMinutes)) / Math.log(retryBackoffFactor));
        int exponent = Math.min(failureCount, maxExponent);
        // exponentialBackoff(N) = 60 * retryBaseMinutes * retryBackoffFactor^(failureCount)
        long exponentialBackoff = 60L * (long) (retryBaseMinutes * Math.pow(retryBackoffFactor, exponent));
        // Limit backoff to maxRetryMinutes if it was previously greater
        exponentialBackoff = Math.min(exponentialBackoff, maxRetryMinutes * 60);

        logDebug("Failure count: %d. Scheduling a retry in ~%d seconds.", failureCount, exponentialBackoff);

        // Update failure count
        failureCount += 1;
        // The count rises on every failure and returns to 0 only after a fully successful sync.
        settingsPrefs.edit().putInt(N_PREFS_FAILURE, failureCount).commit();

        scheduleSync(exponentialBackoff * 1000 + System.currentTimeMillis());
    }

    private static long currentTime() {
        return (new Date()).getTime();
    }

    @Override
    protected final void onHandleIntent( Intent intent ) {
        // Intents arriving before the service is configured are skipped
        if (configured) {
            // Keeps the CPU awake while adapters run; the release in finally always runs, even if
            // handling throws.
            final WakeLockGuard wakeLock = new WakeLockGuard(this, DEBUG_TAG, (byte) 0);
            wakeLock.acquire();
            try {
                handleSyncIntent(intent);
            } finally {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An unconfigured process cancels pending alarms so they cannot fire with zeroed settings.
        if (!configured) {
            cancelSync(this);
            logWarning("Settings were not set, cancelling sync.");
        }
    }
}
