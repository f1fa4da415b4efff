/*
 * Relays the sync service's status broadcasts to the listeners held by a manager. Each broadcast's
 * action and optional adapter class are read once, then the manager's listener list is walked
 * under that list's lock, with one debug line logged per listener. Only the adapter-success action
 * reaches a listener callback; the other five known actions are just logged, and unknown actions
 * do nothing. All output passes through the service's logging switch, so nothing prints unless
 * logging is enabled there.
 */
package norrolio.common.services.sync.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import norrolio.common.services.sync.SyncListener;

final class SyncBroadcastReceiver extends BroadcastReceiver {
    /**
     * The manager that registered this receiver; only its listeners list is read.
     */
    private SyncManager manager;

    SyncBroadcastReceiver( SyncManager manager ) {
        super();
        this.manager = manager;
    }

    /**
     * Formats the message with its arguments first, then adds the receiver prefix and hands the
     * result to the service logger.
     */
    private static void logDebug(final String message, final Object... args){
        SyncIntentService.logDebug(String.format("SyncServiceBroadcastReceiver %s", String.format(message, args)));
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Null for the three sync-level actions, because the service attaches this extra only when
        // it has an adapter class; hence the "(null)" fallbacks below.
        final Class syncAdapter = (Class) intent.getSerializableExtra(SyncIntentService.EXTRA_ADAPTER_CLASS);

        SyncIntentService.logDebug("Got broadcast: %s", action);

        // A synchronized list must be locked on itself while iterating, so a concurrent
        // addListener waits until this dispatch finishes.
        synchronized (manager.listeners) {
            // The cast is needed because the manager keeps a raw list.
            for (SyncListener listener : (List<SyncListener>) manager.listeners) {
                if (SyncIntentService.ACTION_SYNC_STARTED.equals(action)) {
                    logDebug("Dispatching: onSyncStarted");
                } else if (SyncIntentService.ACTION_SYNC_SUCCESS.equals(action)) {
                    logDebug("Dispatching: onSyncSuccess");
                } else if (SyncIntentService.ACTION_SYNC_FAILURE.equals(action)) {
                    logDebug("SyncServiceBroadcastReceiver Dispatching: onSyncFailure");
                } else if (SyncIntentService.ACTION_ADAPTER_STARTED.equals(action)) {
                    logDebug("Dispatching: onAdapterStart(%s)", syncAdapter == null ? "(null)" : syncAdapter.getName());
                } else if (SyncIntentService.ACTION_ADAPTER_SUCCESS.equals(action)) {
                    logDebug("Dispatching: onAdapterSuccess(%s)", syncAdapter == null ? "(null)" : syncAdapter.getName());
                    // The callback gets no adapter class, so a listener cannot tell which adapter
                    // succeeded.
                    listener.onAdapterSuccess();
                } else if (SyncIntentService.ACTION_ADAPTER_FAILURE.equals(action)) {
                    logDebug("Dispatching: onAdapterFailure(%s)", syncAdapter == null ? "(null)" : syncAdapter.getName());
                }
            }
        }
    } // onReceive(Context, Intent)
}
