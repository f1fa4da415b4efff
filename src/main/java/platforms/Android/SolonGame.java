/*
 * Main game activity: tracks launches and lifecycle events through the remote logger and an
 * analytics tracker, and loads assets through a static AssetManager. On each resume it either
 * waits for the console service to bootstrap or binds the social service, falling back to
 * InMemorySocialService, before GameViewStarter shows the GameView. A resource lock is taken in
 * onCreate and released on destroy or exit. Pausing tears down ServiceManager, so the next resume
 * sets it up again.
 */
package platforms.Android;

import game.GameLoop;
import game.GameMain;
import game.ServiceManager;
import app.math.Display;
import app.math.GameData;
import app.math.Viewport;
import platforms.render.ResourceManager;
import norrolio.common.logger.LogLevel;
import norrolio.common.logger.RemoteLogger;
import norrolio.gameconsole.services.ProviderClient;
import norrolio.gameconsole.services.ServiceNotInstalledException;
import norrolio.gameconsole.services.SocialServiceApi;
import norrolio.gameconsole.services.SocialServiceException;
import norrolio.gameconsole.services.SocialServiceUtils;
import norrolio.gameconsole.services.VersionTooOldException;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

public class SolonGame extends Activity
{
	/**
	 * Set in onCreate; CrashHandler reads it to choose between scheduling an exit and handing the
	 * crash to the platform handler.
	 */
	public static SolonGame instance = null;

	private static int launchCount;
	
	/**
	 * Set by GameViewStarter; onActivityResult starts the view only while this is false.
	 */
	boolean gameStarted = false;

	GameView gameView;
	
	private com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
	private static AssetManager assets;
	private GameApplication application = null;
	
	/**
	 * Set only by SocialDisconnectListener.onConnected, so on the in-memory path it stays null and
	 * exitGame skips the reset and the catalog intent.
	 */
	SocialServiceApi socialService = null;
	private ProviderClient providerClient = null;
	RemoteLogger logger = RemoteLogger.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		application = (GameApplication) this.getApplication();

		// Convert the units. 
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 160 times the screen density: 240 at density 1.5, 120 at 0.75.
        GameLoop.unitSize = (int)(160 * metrics.density);
  		FileStorage.init(this);

		instance = this;

		// Must be set before any loadResource or openStream call, since both go through this static
		// field.
		assets = this.getAssets();

		track("lifecycle", "onCreate");
		// Must run before any trackScreen call, because it creates the analytics tracker that
		// trackScreen uses.
		trackInstallation();

		// launchCount holds the stored value from before this run's increment, so the third launch
		// logs Launches/3.
		trackScreen(String.format("Launches/%d", launchCount));
		
		GameData.loadLevels();

		try
		{
			Display.load();
		}
		catch (Exception e)
		{
		}

		ResourceManager.init(this);
		ResourceManager.tryAcquireLock();	
	}

	private void track(String activity, Object... labels)
	{
		// Null or empty activities are dropped; only one leading slash is stripped below, so
		// /lifecycle and lifecycle log the same path.
		if (activity == null || activity.length() == 0)
		{
			return;
		}
		
		if(activity.startsWith("/"))
		{
			activity = activity.substring(1);
		}

		trackBuilder.setLength(0);
		
		// track("lifecycle", "onCreate") yields track:/game_<suffix>/lifecycle/onCreate, and each
		// label becomes its own segment; the shared builder is cleared first so no earlier path
		// leaks in.
		trackBuilder.append("track:/game_")
			.append(SocialServiceUtils.getPackageSuffix(getPackageName()))
			.append("/")
			.append(activity);
		
		for (int i = 0; i < labels.length; ++i)
		{
			trackBuilder.append("/").append(labels[i]);
		}
		
		logger.log(LogLevel.INFO, null, trackBuilder.toString(), null, true);
		
		// make sure we send out a request to the server, even if there's no UI flow
		logger.scheduleDeferredDump();
	}

	private StringBuilder trackBuilder = new StringBuilder();
	
	private void trackInstallation()
	{
		SharedPreferences clientStorage = getSharedPreferences("installation", 0);
		
		boolean firstRun = false;
		long now = System.currentTimeMillis();
		
		
		// The default is read after now was taken, so with no stored date it is at least now and
		// the test below marks a first run; a stored earlier date leaves firstRun false.
		long firstRunDate = clientStorage.getLong("installation.first_run", System.currentTimeMillis());
		if (now <= firstRunDate)
		{
			firstRun = true;
			firstRunDate = now;
			clientStorage.edit().putLong("installation.first_run", firstRunDate).commit();
		}
		
		// Whole days since the first run, truncated: 3.5 days' worth of milliseconds gives 3.
		int runningDays = (int) ((now - firstRunDate) / (1000 * 60 * 60 * 24));
		
		// Defaults to 1, so the first launch reads 1 and stores 2.
		launchCount = clientStorage.getInt("installation.launches", 1);
		clientStorage.edit().putInt("installation.launches", launchCount + 1).commit();

		
		// A new random UUID is used only when none is stored; writing it back fixes it for later
		// runs.
		String uuid = clientStorage.getString("installation.uuid", UUID.randomUUID().toString());
		clientStorage.edit().putString("installation.uuid", uuid).commit();
		
		analytics = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		analytics.a("UA-00000000-0", this);
		analytics.d();
		analytics.f();
		
		String referrer= clientStorage.getString("market.referrer", null);

		boolean hasUTMReferrer = false;
		if(referrer != null)
			hasUTMReferrer = analytics.setReferrer(referrer);

		// Falls back to a fixed organic referrer when none is stored or the stored one is
		// rejected; the error is logged only when that fallback is rejected too.
		boolean hasUTMInformation = hasUTMReferrer || analytics.setReferrer("utm_campaign=organic&utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic") ;

		if (!hasUTMInformation)
		{
			logger.log(LogLevel.ERROR, null, "Badly formatted referrer missing campaign, medium and source or click ID referrer is: utm_campaign=organic&utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic", null, false);
		}
		
		analytics.setCustomVar(1, "installationUuid", uuid);
		analytics.setCustomVar(2, "gameLaunches", Integer.toString(launchCount));
		analytics.setCustomVar(3, "daysSinceFirstLaunch",  Integer.toString(runningDays));

		if(firstRun)
		{
			// The activation screen is tracked only on the first run, with the stored referrer as
			// an extra segment when one exists.
			if (referrer != null)
				trackScreen(String.format("/activation/%s", referrer));
			else
				trackScreen("/activation");	
		}
	}
	
	public static final byte[] loadResource(String name) throws IOException
	{
		InputStream in = openStream(name);
		
		// Sized from available(); the loop reads until the buffer is full or the stream reports
		// its end.
		byte[] buf = new byte[in.available()];
		
		int offset = 0;
		int size = 0;
		
		do
		{
			size = in.read(buf, offset, buf.length - offset);
			offset += size;
		}
		while(size != -1 && offset < buf.length);
		
		in.close();
		
		return buf;
	}
	
	public static final InputStream openStream(String name) throws IOException
	{
		// Asset paths are relative to the assets root, so a single leading slash is removed.
		if(name.startsWith("/"))
		{
			name = name.substring(1);
		}
		
		return assets.open(name);
	}
	
	final void initServices()
	{
		// use the in-memory service when the social service is not needed or cannot be bound
		if (Viewport.pendingY == 0 || !SocialServiceUtils.bind(this, new SocialDisconnectListener(this)))
		{
			// Same setup as SocialDisconnectListener.onConnected, but with the in-process service
			// and without setting socialService.
			ServiceManager.initialize();
			ServiceManager.handleIntent(new InMemorySocialService(this), getIntent());
			startGameView();
		}
	}
	
	final void startGameView()
	{
		runOnUiThread(new GameViewStarter(this));
	}	
	
	private void bootstrapSocial() 
			throws ServiceNotInstalledException, VersionTooOldException
	{
		// waitForBootstrap may run the done runnable at once when the console is already
		// bootstrapped, or throw the declared exceptions, which onResume catches.
		application.waitForBootstrap(this, providerClient, new BootstrapDoneRunnable(this), new BootstrapAbortedRunnable(this));		
	}
	
	final void exitGame()
	{
		if (socialService != null)
		{
			try
			{
				// A SocialServiceException from reset also skips the catalog intent, since both
				// calls share one try.
				socialService.reset();
				
				// return to catalog when game ends
				Intent catalogIntent = SocialServiceUtils.createCatalogIntent(getPackageName(), "launchEvent_exitGame");
				startActivity(catalogIntent);
			}
			catch (SocialServiceException e)
			{
			}
		}
	}
	
	public final void scheduleExit()
	{
		ExitTask task = new ExitTask(this);
		// Goes through the static instance; the task runs exitGame, schedules the log dump,
		// releases the lock and then kills the process.
		instance.runOnUiThread(task);	
	}
	
	public final void trackScreen(String screen)
	{
		if(screen == null)
		{
			return;
		}
		
		// All leading slashes are removed, so //activation becomes activation; a string of only
		// slashes ends up empty and is ignored.
		while(screen.indexOf('/') == 0)
		{
			screen = screen.substring(1);
		}
		
		if(screen.length() == 0)
		{
			return;
		}
		
		String packageSuffix = SocialServiceUtils.getPackageSuffix(getPackageName());
		
		String pagePath = String.format("/game_%s/%s", packageSuffix, screen);
		// Each screen is reported twice: as a page view under /game_<suffix>/<screen> and as a
		// track log line.
		analytics.trackPageView(pagePath);
		track(screen, new Object[0]);
	}
	
	public final void saveValues( Hashtable<String, Integer> values, boolean commitOnExit )
	{
		Map<String,Float> map = new HashMap<String,Float>();
		for( Map.Entry<String, Integer> e : values.entrySet() )
		{
			// Each int is divided by 2880 to give a float: 1440 becomes 0.5 and 2880 becomes 1.0.
			map.put( e.getKey(), e.getValue().intValue() / 2880.0F );
		}

		try 
		{
			// When the service is not installed, the stack trace is printed and the values are not
			// stored.
			providerClient.storeValues(map, commitOnExit);
		} catch (ServiceNotInstalledException ex) {
			ex.printStackTrace();
		}
	}
	
	public final void openUrl( String url )
	{
		// Any failure to parse or open the URL, such as having no app to view it, is ignored.
		try
		{
			Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(openIntent);			
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any result other than RESULT_OK ends the game; an OK result starts the view only if the
		// game has not started yet.
		if(resultCode != RESULT_OK)
		{
			scheduleExit();
		}
		else if(!gameStarted)
		{
			startGameView();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		track("lifecycle", "onDestroy");
		
		super.onDestroy();
		
		ResourceManager.tryReleaseLock();
		exitGame();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		track("lifecycle", "onPause");
		
		if(gameView != null)
		{
			gameView.pauseRendering();
		}
		
		if(GameMain.getInstance() != null)
		{
			GameMain.getInstance().onHide();
		}
		
		// Pairs with onResume, which binds or builds the service again on every resume.
		if(ServiceManager.isInitialized())
		{
			SocialServiceUtils.unbind(this);
			ServiceManager.destroy();
		}
	}
	
	@Override
	protected void onResume()
	{
		track("lifecycle", "onResume");
		// A new ProviderClient on each resume, so the availability and version checks reflect the
		// console service's current state.
		providerClient = new ProviderClient(this);
		
		if(providerClient.isServiceAvailable())
		{
			Viewport.frameCount = 1440 * 2;
		}
		
		if(providerClient.getVersion() >= 8)
		{
			// Version 8 or higher sets pendingY to 2880, which selects bootstrapSocial below and
			// lets initServices try to bind; this method only ever sets these fields and never
			// clears them.
			Viewport.pendingY = 1440 * 2;
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		try
		{
			if(Viewport.pendingY != 0)
			{
				bootstrapSocial();
			}
			else
			{
				initServices();
			}
		}
		catch (ServiceNotInstalledException | VersionTooOldException e)
		{
			// the console is gone or too old to tell its bootstrap state: go on without waiting, as
			// LoadingTimer does
			initServices();
		}
		catch (Exception e)
		{
		}

		if(gameView != null)
		{
			gameView.resumeRendering();
		}
		
		if(GameMain.getInstance() != null)
		{
			GameMain.getInstance().onShow();
		}

		super.onResume();
	}
}
