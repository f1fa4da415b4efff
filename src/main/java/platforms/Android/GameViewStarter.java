/*
 * Builds and shows the GameView on the UI thread, marks the game started, then resumes rendering.
 */
package platforms.Android;

final class GameViewStarter implements Runnable
{
	private SolonGame game;
	
	GameViewStarter(SolonGame game)
	{
		this.game = game;
	}
	
	public final void run()
	{
		game.gameView = new GameView(game);
		game.setContentView(game.gameView);
		game.gameStarted = true;
		game.gameView.resumeRendering();
	}
}
