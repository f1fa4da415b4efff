package platforms.Android;

import android.content.pm.Signature;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import norrolio.common.logger.RemoteLogger;

import org.robolectric.Shadows;

/**
 * Test-host stand-in for a fresh process per app start. On a device each start of the app is a new
 * process, so GameApplication.onCreate meets a new, inactive RemoteLogger; under Robolectric every
 * test creates a new application in the same JVM, where the process-wide logger is already active.
 * This subclass (set for all tests in src/test/resources/robolectric.properties) gives each
 * application a new logger and then runs the real GameApplication.onCreate. As on a device, the
 * app's own package is signed (Robolectric installs it without a signature).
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
		Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("5eb0c0b0") };
		super.onCreate();
	}
}
