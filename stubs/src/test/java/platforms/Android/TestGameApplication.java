package platforms.Android;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import norrolio.common.logger.RemoteLogger;

/**
 * Test-host stand-in for a fresh process per app start. On a device each start of the app is a new
 * process, so GameApplication.onCreate meets a new, inactive RemoteLogger; under Robolectric every
 * test creates a new application in the same JVM, where the process-wide logger is already active.
 * This subclass (set for all tests in src/test/resources/robolectric.properties) gives each
 * application a new logger and then runs the real GameApplication.onCreate.
 */
public class TestGameApplication extends GameApplication {
	@Override
	public void onCreate() {
		try {
			Constructor<RemoteLogger> constructor = RemoteLogger.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			RemoteLogger logger = constructor.newInstance();
			Field field = RemoteLogger.class.getDeclaredField("remotelogger");
			field.setAccessible(true);
			field.set(null, logger);
			field = GameApplication.class.getDeclaredField("logger");
			field.setAccessible(true);
			field.set(this, logger);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
