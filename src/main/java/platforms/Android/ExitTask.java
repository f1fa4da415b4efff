package platforms.Android;

import platforms.render.ResourceManager;

/**
 * Final shutdown step, posted to the UI thread by scheduleExit.
 */
final class ExitTask implements Runnable
{
	private SolonGame game;
	
	ExitTask(SolonGame game)
	{
		this.game = game;
	}
	
    public final void run()
    {
    	game.exitGame();
    	// make sure our logs are sent to the server
    	game.logger.scheduleDeferredDump();
    	
    	// Everything has to happen before killProcess, since nothing runs after it.
    	ResourceManager.tryReleaseLock();

		android.os.Process.killProcess(android.os.Process.myPid());
    }
}
