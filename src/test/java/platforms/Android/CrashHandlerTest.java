/*
 * Drives CrashHandler directly on the test thread and checks both of its outcomes. With a
 * SolonGame created, the crash is logged at ERROR and the process is killed. With no game, the
 * throwable is handed unchanged to GameApplication.defaultHandler. Both tests save and restore the
 * static SolonGame.instance, and the second also restores defaultHandler, so later tests see the
 * statics as they were.
 */
package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norrolio.common.logger.RemoteLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void anUncaughtExceptionIsLoggedAtErrorAndTheGameExits() throws Exception {
		// Application startup must already have installed CrashHandler as the process default.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		SolonGame running = SolonGame.instance;
		Robolectric.buildActivity(SolonGame.class).create();
		try {
			new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			// Idling the main looper runs whatever the handler posted there before the kill is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			SolonGame.instance = running;
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Forces buffered entries out to shippableLog.txt so the file can be read now; its last
		// line is the newest entry, the crash.
		RemoteLogger.getInstance().dumpNow();
		File shippable = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shippableLog.txt");
		List<String> lines = Files.readAllLines(shippable.toPath());
		JSONObject line = new JSONObject(lines.get(lines.size() - 1));
		assertEquals("ERROR", line.getString("LogLevel"));
		assertTrue(line.getString("Message").startsWith("CRASH - UNCAUGHT EXCEPTION message = boom"));
	}

	@Test
	public void withoutAGameTheCrashGoesOnToThePlatformHandler() {
		SolonGame running = SolonGame.instance;
		Thread.UncaughtExceptionHandler platform = GameApplication.defaultHandler;
		List<Throwable> handed = new ArrayList<>();
		// A recorder replaces the platform handler so the hand-off can be seen without ending the
		// test process.
		GameApplication.defaultHandler = (t, e) -> handed.add(e);
		IllegalStateException crash = new IllegalStateException("during the bootstrap wait");
		try {
			// A null instance is the state before any game exists, as during the bootstrap wait.
			SolonGame.instance = null;
			new CrashHandler().uncaughtException(Thread.currentThread(), crash);
		} finally {
			SolonGame.instance = running;
			GameApplication.defaultHandler = platform;
		}
		// Exactly one hand-off, carrying the same throwable object.
		assertEquals(Arrays.asList(crash), handed);
	}
}
