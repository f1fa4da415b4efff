/*
 * Forwards each SocialServiceApi call to a remote service interface held by the instance. The
 * static factory stores that interface, and every method makes exactly one call on it. Any
 * RemoteException becomes a SocialServiceException, so callers handle one checked type instead of
 * binder failures. getFloat alone inspects a result object and adds a not-found case.
 */
package norrolio.gameconsole.services;

import android.content.Intent;
import android.os.RemoteException;

/**
 * A proxy class for consuming the social service.
 * 
 */
public final class SocialServiceClient implements SocialServiceApi
{
	/**
	 * Set only by create and never reassigned, so every instance built through the factory holds a
	 * non-null interface.
	 */
	private SocialServiceAidl service;
	
	/**
	 * Package-private factory; rejecting null here means no forwarding method needs its own null
	 * check.
	 */
	static SocialServiceApi create(SocialServiceAidl androidSocialService)
	{
		if(androidSocialService == null)
		{
			throw new IllegalArgumentException("androidSocialService cannot be null!");
		}
		
		final SocialServiceClient socialService = new SocialServiceClient();
		socialService.service = androidSocialService;
		return socialService;
	}
	
	@Override
	public final String resolveIntent(Intent intent) throws SocialServiceException
	{
		try
		{
			return service.resolveIntent(intent);
		}
		catch (RemoteException e)
		{
			// Only the message carries over; the original exception is not attached as a cause.
			throw new SocialServiceException(e.getMessage());
		}
	}
	
	@Override
	public final void reset() throws SocialServiceException
	{
		try
		{
			service.reset();
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}
	
	@Override
	public final void track(String appId) throws SocialServiceException
	{
		try
		{
			service.track(appId);
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}

	@Override
	public final void setFloat(String key, float value) throws SocialServiceException
	{
		try
		{
			service.setFloat(key, value);
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}

	@Override
	public final boolean hasFlag(String key) throws SocialServiceException
	{
		try
		{
			return service.hasFlag(key);
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}

	@Override
	public final boolean isEnabled(String appId) throws SocialServiceException
	{
		try
		{
			return service.isEnabled(appId);
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}

	@Override
	public final void untrack(String appId) throws SocialServiceException
	{
		try
		{
			service.untrack(appId);
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}

	@Override
	public final float getFloat(String key) throws SocialServiceException, SocialServiceUnavailableException
	{
		try
		{
			final ParcelableFloatResult result = service.getFloatResult(key);
			// 1 marks a successful lookup
			if(result.getIntValue() == 1)
			{
				return result.getFloatValue();
			}
			
			// Any int other than 1 ends here; this exception is not a RemoteException, so it
			// passes the catch below unchanged and reaches the caller as declared.
			throw new SocialServiceUnavailableException("Given key \"" + key + "\" was not found in cloud!");
		}
		catch (RemoteException e)
		{
			throw new SocialServiceException(e.getMessage());
		}
	}
}
