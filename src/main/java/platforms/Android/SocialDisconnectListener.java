/*
 * Receives the social service binding callbacks for SolonGame. On connect it initializes
 * ServiceManager with the bound api and stores that api on the game for exitGame. It then stops
 * tracking the game's package, sets Viewport.pendingX and starts the game view.
 */
package platforms.Android;

import game.ServiceManager;
import app.math.Viewport;
import norrolio.gameconsole.services.SocialServiceApi;
import norrolio.gameconsole.services.SocialServiceCallback;
import norrolio.gameconsole.services.SocialServiceException;

final class SocialDisconnectListener implements SocialServiceCallback
{
	private SolonGame game;
	
	SocialDisconnectListener(SolonGame game)
	{
		this.game = game;
	}
	
	@Override
	public final void onDisconnected()
	{
		// A lost binding is not recovered from; the exception is raised on the thread delivering
		// the callback.
		throw new RuntimeException("Social service got disconnected unexpectedly!");
	}

	@Override
	public final void onConnected(SocialServiceApi api)
	{
		ServiceManager.initialize();
		ServiceManager.handleIntent(api, game.getIntent());
		game.socialService = api;
		
		try
		{
			// A failed untrack is ignored so the game still starts.
			api.untrack(game.getPackageName());
		}
		catch(SocialServiceException e)
		{
		}
		
		Viewport.pendingX = 1440 * 2;
		game.startGameView();
	}
}
