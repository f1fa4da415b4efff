/*
 * Started service that turns each onStart delivery into a Message and sends it to a ServiceHandler
 * on one background HandlerThread named after serviceName. The message carries the intent in obj
 * and the start id in arg1. The single looper takes messages in the order they were sent. onCreate
 * must run before onStart, because it creates the looper and the handler that onStart uses.
 */
package norrolio.gameconsole.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class IntentService extends Service {
    private String serviceName;
    private volatile Looper looper;
    private volatile ServiceHandler handler;

    protected abstract void onHandleIntent(final Intent intent);

    public IBinder onBind(final Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService["
                + serviceName + "]");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this, this.looper);
    }

    public void onDestroy() {
        // Quitting the looper discards messages still queued, so intents not yet handled are
        // dropped.
        this.looper.quit();
    }

    public void onStart(final Intent intent, final int startId) {
        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.handler.sendMessage(msg);
    }

    public IntentService(final String serviceName) {
        this.serviceName = serviceName;
    }

}
