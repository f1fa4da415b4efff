/*
 * Entry activity that routes either to the standalone game or to the console's game page. On each
 * resume it builds a ProviderClient. It starts the game directly when the service version is below
 * 14 or when the bootstrap wait throws. Otherwise it waits for bootstrap, running LaunchRunnable
 * on success and FinishRunnable on cancel or timeout.
 */
package platforms.Android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import norrolio.gameconsole.services.ProviderClient;
import norrolio.gameconsole.services.SocialServiceUtils;

public class LauncherActivity extends Activity
{
	private GameApplication application;
	// version of the SocialService
	private int version;
	
	ProviderClient providerClient;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		application = (GameApplication)getApplication();
		providerClient = new ProviderClient(this);

		version = providerClient.getVersion();
		
		if (version < 14)
		{
			startGame();
		} 
		else 
		{
			try 
			{
				application.waitForBootstrap(this, providerClient, new LaunchRunnable(this), new FinishRunnable(this));
				
			} catch (Exception e) 
			{
				startGame();
				return;
			}
		}
	}
	
	// start launcher if we can - return true if successful, false if not
	final boolean startLauncherIntent()
	{
		boolean startedActivity = false;
		
		Intent launcherIntent = SocialServiceUtils.createShowGamePageIntent(getPackageName(), "launchEvent_gameFromLauncher");
		try 
		{
			startActivity(launcherIntent);
			// Finishing only after startActivity returns keeps this activity alive when no handler
			// exists, so LaunchRunnable can fall back to startGame.
			finish();
			startedActivity = true;
		}
		catch(ActivityNotFoundException ex)
		{
			startedActivity = false;
		}
		
		return startedActivity;
	}
	
	// start standalone game
	final void startGame()
	{
		Intent gameIntent = new Intent();
		gameIntent.setClass(this, SolonGame.class);
		startActivity(gameIntent);
		finish();
	}
}
