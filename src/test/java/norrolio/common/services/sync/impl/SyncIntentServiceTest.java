/*
 * Runs SyncIntentService once with two adapters: one returns true and one throws. Success must
 * reach a SyncManager listener, and failure must arrive as an ACTION_SYNC_FAILURE broadcast. The
 * next sync must be set as an AlarmManager alarm whose intent targets the service again. The main
 * looper is idled while polling, so listener calls and broadcasts queued on it are delivered.
 */
package norrolio.common.services.sync.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import norrolio.common.services.sync.SyncAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SyncIntentServiceTest {
    static class GoodAdapter implements SyncAdapter {
        public boolean sync() { return true; }
    }

    static class BadAdapter implements SyncAdapter {
        public boolean sync() { throw new IllegalStateException("offline"); }
    }

    @Test
    public void adaptersRunAndTheirOutcomesReachListenersAndTheNextSyncIsSetByAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncManager manager = new SyncManager(app);
        AtomicInteger successes = new AtomicInteger();
        manager.addListener(successes::incrementAndGet);
        AtomicInteger failures = new AtomicInteger();
        IntentFilter filter = new IntentFilter(SyncIntentService.ACTION_SYNC_FAILURE);
        // An IntentFilter matches only when it holds each category of the intent, so DEFAULT is
        // added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failures.incrementAndGet();
            }
        }, filter);
        // The service is configured before adapters are added to the shared SyncAdapters instance.
        SyncIntentService.configure();
        SyncAdapters.getInstance().addAdapter(new GoodAdapter());
        SyncAdapters.getInstance().addAdapter(new BadAdapter());

        long before = System.currentTimeMillis();
        manager.requestSync();
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SyncIntentService.class, start).create().startCommand(0, 1);
        // Polls up to 1500 times, 20 ms apart (30 s), idling the main looper each pass, and stops
        // at the first failure.
        for (int i = 0; failures.get() == 0 && i < 1500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, failures.get());
        // The listener may be called more than once, so only a lower bound is checked.
        assertTrue(successes.get() >= 1);
        // A failure retries after 2 minutes (plus up to an hour of jitter).
        ScheduledAlarm next = null;
        // The last alarm whose intent names SyncIntentService is taken as the next sync.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (SyncIntentService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                next = alarm;
            }
        }
        assertTrue(next.triggerAtTime >= before + 120000 && next.triggerAtTime < before + 120000 + 3600000);
    }
}
