/*
 * Implements SocialServiceApi inside the process for when the bound social service is not used.
 * Only float values are kept, in a HashMap. Every other call is a no-op or a fixed answer: hasFlag
 * true, isEnabled false, resolveIntent null.
 */
package platforms.Android;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import norrolio.gameconsole.services.SocialServiceApi;
import norrolio.gameconsole.services.SocialServiceUnavailableException;

final class InMemorySocialService implements SocialServiceApi
{
	private SolonGame game;
	private Map values;
	private Map listeners;
	
	InMemorySocialService(SolonGame game)
	{
		this.game = game;
		values = new HashMap();
		listeners = new HashMap();
	}

	@Override
	public final String resolveIntent(Intent intent)
	{
		return null;
	}

	@Override
	public final void reset()
	{
	}

	@Override
	public final void track(String appId)
	{
	}

	@Override
	public final void setFloat(String key, float value)
	{
		values.put(key, value);
	}

	@Override
	public final boolean hasFlag(String key)
	{
		return true;
	}

	@Override
	public final boolean isEnabled(String appId)
	{
		return false;
	}

	@Override
	public final void untrack(String appId)
	{
	}

	@Override
	public final float getFloat(String key) throws SocialServiceUnavailableException
	{
		if(values.containsKey(key))
		{
			// setFloat boxed the value as a Float, so the cast holds; a missing key throws instead
			// of returning a default.
			return (Float)values.get(key);
		}
		
		throw new SocialServiceUnavailableException("The given key was not found: " + key);
	}
}
