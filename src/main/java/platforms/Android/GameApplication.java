/*
 * Sets up process-wide services when the app starts and offers a helper that waits for the console
 * service to finish bootstrapping. onCreate builds the preferences, the sync controller and the
 * notification scheduler, activates the remote logger and installs CrashHandler as the default
 * handler. waitForBootstrap either runs its success callback at once, or shows a cancellable
 * progress dialog and starts a LoadingTimer. The dialog's cancel listener and the timer share two
 * AtomicBoolean flags.
 */
package platforms.Android;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import norrolio.common.logger.RemoteLogger;
import norrolio.common.logger.SslLogUploader;
import norrolio.common.services.sync.SyncController;
import norrolio.common.services.sync.impl.SyncIntentService;
import norrolio.common.services.sync.impl.SyncManager;
import norrolio.gameconsole.services.ProviderClient;
import norrolio.gameconsole.services.ServiceNotInstalledException;
import norrolio.gameconsole.services.VersionTooOldException;
import platforms.Android.notifications.NotificationScheduler;
import platforms.Android.tools.CrossAppPreferences;

public class GameApplication extends Application {
	/**
	 * Package-visible so LoadingTimer can dismiss it; replaced on each waitForBootstrap call that
	 * has to wait.
	 */
	ProgressDialog progressDialog;

	private CrossAppPreferences crossAppPreferences;
	private NotificationScheduler notificationScheduler;
	private SyncController syncController;
	
	private RemoteLogger logger = RemoteLogger.getInstance();
	
	// the default exception handler present when this class was loaded; CrashHandler hands on to it
	static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	public final NotificationScheduler getNotificationScheduler()
	{
		return notificationScheduler;
	}
	
	// afterBootstrapped runs once the service is bootstrapped, afterTimerCompleted on cancel or timeout
	public final void waitForBootstrap(final Context context, final ProviderClient providerClient, final Runnable afterBootstrapped, final Runnable afterTimerCompleted) 
			throws ServiceNotInstalledException, VersionTooOldException
	{
		// Fast path with no dialog or timer, where afterTimerCompleted never runs; the declared
		// exceptions from isBootstrapped reach the caller directly.
		if (providerClient.isBootstrapped())
		{
			if (afterBootstrapped != null)
			{
				afterBootstrapped.run();
			}
			return;
		}
		
		// Fresh flags per call, so a second wait never sees an earlier wait's cancel or
		// completion.
		final AtomicBoolean bootstrapCheckCancelled = new AtomicBoolean(false);
		final AtomicBoolean bootstrapComplete = new AtomicBoolean(false);
			
		// Indeterminate and cancelable; cancelling only sets the flag, and the timer acts on it at
		// its next half-second tick.
		progressDialog = ProgressDialog.show(context, "", "Initializing Gamebox...", true, true, new DialogCancelListener(this, bootstrapCheckCancelled));
		
		new LoadingTimer(this, bootstrapComplete, bootstrapCheckCancelled, providerClient, afterTimerCompleted, afterBootstrapped).start();
	}
	
	@Override
	public void onCreate() 
	{
		crossAppPreferences = new CrossAppPreferences(this);
		
		// True only for builds flagged debuggable, and it alone turns sync service logging on.
		boolean isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		SyncIntentService.setLoggingEnabled(isDebug);

		syncController = new SyncManager(this);
		notificationScheduler = new NotificationScheduler(this,
				crossAppPreferences, syncController);

		if (notificationScheduler.isEnabled()) {
			notificationScheduler.scheduleInit();
		}

		// activating the logger
		logger.activate(
				this, 
				"game_log", 
				new SslLogUploader(
						this,
						"https://log-server.example/services/LoggingService/WriteToLog"));

		// add our Crash Handler as the default uncaught crash handler to help log crash information
		final boolean toOverride = !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		
		// Skips installing when a CrashHandler is already the default, so a repeated onCreate
		// leaves the existing one in place.
		if(toOverride)
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}
}
