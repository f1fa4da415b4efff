/*
 * Builds a fresh RemoteLogger through its private constructor and logs two lines before activate
 * and one after. The check reads log.txt and expects all three lines in the order they were
 * logged, so lines held before activation are written ahead of later ones.
 */
package norrolio.common.logger;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linesLoggedBeforeActivationAreWrittenOldestFirstOnceActive() throws Exception {
        Constructor<RemoteLogger> constructor = RemoteLogger.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A new instance rather than getInstance, so no earlier activation carries over.
        RemoteLogger logger = constructor.newInstance();
        logger.log(LogLevel.ERROR, null, "early 1", new HashMap(), false);
        logger.log(LogLevel.ERROR, null, "early 2", null, false);
        // The file predicate accepts every file.
        logger.activate(app, "game_log", file -> true);
        logger.log(LogLevel.INFO, null, "late", null, false);
        // Flushed before log.txt is read back.
        logger.writer.flush();

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "log.txt").toPath());
        assertEquals(3, lines.size());
        assertEquals("early 1", new JSONObject(lines.get(0)).getString("Message"));
        assertEquals("early 2", new JSONObject(lines.get(1)).getString("Message"));
        assertEquals("late", new JSONObject(lines.get(2)).getString("Message"));
    }
}
