/*
 * Lets app code ask for a sync and subscribe to its outcome. The constructor registers a receiver
 * for the six status actions the sync service broadcasts, handing it this manager so it can reach
 * the listener list. requestSync starts the service with the platform sync action; the service
 * still applies its minimum-gap and blocked checks before running adapters.
 */
package norrolio.common.services.sync.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norrolio.common.services.sync.SyncController;
import norrolio.common.services.sync.SyncListener;

public final class SyncManager implements SyncController {
    private Context         context;
    /**
     * Protected so the same-package receiver can lock and iterate it.
     */
    protected List    listeners               = Collections
                                              .synchronizedList(new ArrayList());


    public SyncManager(final Context context) {
        this.context = context;

        // we're using this as a means of communication from SyncService to the manager
        IntentFilter filter = new IntentFilter();
        // The service adds the default category to every broadcast, so the filter must list it or
        // nothing would match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        filter.addAction(SyncIntentService.ACTION_SYNC_STARTED);
        filter.addAction(SyncIntentService.ACTION_SYNC_SUCCESS);
        filter.addAction(SyncIntentService.ACTION_SYNC_FAILURE);
        filter.addAction(SyncIntentService.ACTION_ADAPTER_STARTED);
        filter.addAction(SyncIntentService.ACTION_ADAPTER_SUCCESS);
        filter.addAction(SyncIntentService.ACTION_ADAPTER_FAILURE);
        BroadcastReceiver syncReceiver = new SyncBroadcastReceiver(this);
        this.context.registerReceiver(syncReceiver, filter);

    }

    private void startSyncAction( String action ) {
        Intent syncIntent = new Intent();
        syncIntent.setClass(context, SyncIntentService.class);
        syncIntent.setAction(action);
        context.startService(syncIntent);
    }

    @Override
    public final void requestSync() {
        SyncIntentService.logDebug("Sync. requested.");
        // The same action the service's alarm uses, so a manual request also reschedules the next
        // alarm when it runs.
        startSyncAction(Intent.ACTION_SYNC);
    }

    @Override
    public final void addListener(SyncListener listener) {
        // No duplicate check: a listener added twice is called twice per broadcast.
        listeners.add(listener);
    }
}
