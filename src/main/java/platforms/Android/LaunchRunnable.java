/*
 * Decides, after bootstrapping, whether to open the console's game page or to start the game
 * directly.
 */
package platforms.Android;

final class LaunchRunnable implements Runnable
{
	private LauncherActivity activity;
	
	LaunchRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		boolean appRegistered = true;
		
		// If the Extra ("game.launch.source") exists then we should immediately start the game
		if(activity.getIntent().getStringExtra("game.launch.source") != null)
		{
			activity.startGame();
		}
		else
		{
			try
			{
				// Any failure in this lookup counts as not registered, which leads to the direct
				// game start below.
				appRegistered = activity.providerClient.appExists(activity.getPackageName());
			}
			catch (Exception ex) 
			{
				appRegistered = false;
			}

			if (!appRegistered || !activity.startLauncherIntent()) 
			{
				activity.startGame();
			}
		}
	}
}
