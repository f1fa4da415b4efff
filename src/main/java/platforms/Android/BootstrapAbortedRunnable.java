package platforms.Android;

/**
 * Runs when the bootstrap wait is cancelled or times out, and closes the game.
 */
final class BootstrapAbortedRunnable implements Runnable
{
	private SolonGame game;
	
	BootstrapAbortedRunnable(SolonGame game)
	{
		this.game = game;
	}
	
	@Override
	public final void run()
	{
		// Cancel and timeout are handled alike: the activity finishes.
		game.finish();
	}
}
