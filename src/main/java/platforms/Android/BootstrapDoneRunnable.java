package platforms.Android;

/**
 * Runs once the console is bootstrapped: starts the game's services and view.
 */
final class BootstrapDoneRunnable implements Runnable
{
	private SolonGame game;
	
	BootstrapDoneRunnable(SolonGame game)
	{
		this.game = game;
	}
	
	@Override
	public final void run()
	{
		// initServices is put off to this point, after bootstrapping has finished.
		game.initServices();
	}
}
