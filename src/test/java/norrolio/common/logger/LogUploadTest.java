/*
 * Covers log shipping by RemoteLogger and LoggingService. The first test covers a LogServer stub
 * that fails and then accepts, the second the wake locks of two queued starts, and the third
 * rescheduling with no network. Services are built by Robolectric from the intents the app
 * started. The deferred retry alarm is picked out by its intent action and fired by hand.
 */
package norrolio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import norrolio.common.net.AppFiles;
import norrolio.gameconsole.services.IntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.LogServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Test
    public void failedUploadKeepsTheFileAndTheRetryDeliversTheLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteLogger logger = RemoteLogger.getInstance();
        try (LogServer server = LogServer.start()) {
            server.failing = true;
            logger.log(LogLevel.INFO, null, "track:/game_webocob/lifecycle/onCreate", null, false);
            // dumpNow starts LoggingService. The test takes the started intent and runs the
            // service's command itself.
            assertTrue(logger.dumpNow());
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(LoggingService.class, started).create().startCommand(0, 1);
            // After the failed upload, the deferred delay in shared prefs must read 100000.
            await(() -> app.getSharedPreferences("norrolio.common.logger.RemoteLogger.SHARED_PREFS", 0).getInt("deferredDumpDelayMs", 0) == 100000);
            File shippable = AppFiles.getFile(app, "shippableLog.txt");
            // The failed upload leaves the line in shippableLog.txt, and the server has received
            // nothing.
            assertTrue(new String(Files.readAllBytes(shippable.toPath()), "UTF-8").contains("lifecycle/onCreate"));
            assertTrue(server.lines.isEmpty());

            server.failing = false;
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            // Firing the alarm posts work to the main looper. idle runs that work, which starts
            // the service again.
            alarms.fireAlarm(deferredAlarm(alarms));
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            assertEquals(LoggingService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(LoggingService.class, started).create().startCommand(0, 2);
            // Success is shown by the file being deleted. Exactly one line must reach the server.
            await(() -> !shippable.exists());
            assertEquals(1, server.lines.size());
            JSONObject line = new JSONObject(server.lines.get(0));
            assertEquals("track:/game_webocob/lifecycle/onCreate", line.getString("Message"));
            assertEquals("game_log", line.getJSONObject("Extra_Params").getString("CAMPAIGN_ID "));
        }
    }

    @Test
    public void twoStartsBeforeTheWorkerRunsLeaveNoWakeLockHeld() throws Exception {
        LoggingService service = Robolectric.buildService(LoggingService.class).create().get();
        // Reads IntentService's private looper and pauses it, so both onStart calls are queued
        // before any work runs.
        Field field = IntentService.class.getDeclaredField("looper");
        field.setAccessible(true);
        Looper worker = (Looper) field.get(service);
        shadowOf(worker).pause();
        service.onStart(new Intent(), 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.onStart(new Intent(), 2);
        shadowOf(worker).unPause();
        shadowOf(worker).idle();
        // After both starts are handled, neither the first wake lock nor the latest one may still
        // be held.
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aDeferredDumpThatFindsNoNetworkSetsItsAlarmAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // No wifi or mobile network info is left, so the deferred dump sees no network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RemoteLogger.getInstance().log(LogLevel.INFO, null, "offline", null, false);
        RemoteLogger.getInstance().scheduleDeferredDump();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(deferredAlarm(alarms));
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm must be set again after it fires.
        assertNotNull(deferredAlarm(alarms));
    }

    // The app's notification init alarm falls 8 to 20 s out, so the logger's is picked by its action.
    private static ShadowAlarmManager.ScheduledAlarm deferredAlarm(ShadowAlarmManager alarms) {
        // The last matching alarm wins. Gives null if none carries the action.
        ShadowAlarmManager.ScheduledAlarm deferred = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                deferred = alarm;
            }
        }
        return deferred;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart (15 s), then asserts once more.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
