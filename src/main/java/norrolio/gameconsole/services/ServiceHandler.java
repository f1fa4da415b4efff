package norrolio.gameconsole.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The worker-thread handler of an IntentService: hands each queued Intent to onHandleIntent, then
 * stops the service for that start id.
 */
final class ServiceHandler extends Handler {
    private final IntentService service;

    ServiceHandler(final IntentService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // msg.obj carries the Intent and msg.arg1 the start id.
        service.onHandleIntent((Intent) msg.obj);
        // With a start id, stopSelf stops the service only if no later start has arrived.
        service.stopSelf(msg.arg1);
    }
}
