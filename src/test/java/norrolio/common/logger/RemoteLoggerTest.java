package norrolio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    private static final String DEFERRED = "com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rotatedLogIsUploadedByLoggingServiceAndAFailedUploadSetsARetryAlarm() throws Exception {
        RemoteLogger logger = RemoteLogger.getInstance();
        logger.log2(LogLevel.INFO, null, "hello", null, false);
        assertTrue(logger.dumpNow2());
        File shippable = new File(app.getFilesDir(), "shippableLog.txt");
        JSONObject line = new JSONObject(Files.readAllLines(shippable.toPath()).get(0));
        assertEquals("hello", line.getString("Message"));
        assertEquals("INFO", line.getString("LogLevel"));
        assertEquals("game_log", line.getJSONObject("Extra_Params").getString("CAMPAIGN_ID "));

        // No log server answers here, so SslLogUploader fails and the file waits for the retry.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LoggingService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ScheduledAlarm retry = null;
        for (int i = 0; retry == null && i < 3000; i++, Thread.sleep(20)) {
            for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (DEFERRED.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    retry = alarm;
                }
            }
        }
        assertNotNull(retry);
        assertTrue(shippable.exists());

        shadowOf(alarms).fireAlarm(retry);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoggingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void linesLoggedBeforeActivationAreWrittenOldestFirstOnceActive() throws Exception {
        Constructor<RemoteLogger> constructor = RemoteLogger.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        RemoteLogger logger = constructor.newInstance();
        logger.log2(LogLevel.WARN, null, "early 1", new HashMap(), false);
        logger.log2(LogLevel.WARN, null, "early 2", new HashMap(), false);
        logger.activate2(app, "game_log", file -> true);
        logger.log2(LogLevel.DEBUG, null, "late", null, false);
        logger.writer.flush();

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "log.txt").toPath());
        assertEquals(3, lines.size());
        assertEquals("early 1", new JSONObject(lines.get(0)).getString("Message"));
        assertEquals("early 2", new JSONObject(lines.get(1)).getString("Message"));
        assertEquals("late", new JSONObject(lines.get(2)).getString("Message"));
    }
}
