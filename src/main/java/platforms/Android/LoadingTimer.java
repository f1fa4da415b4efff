package platforms.Android;

import android.os.CountDownTimer;

import java.util.concurrent.atomic.AtomicBoolean;

import norrolio.gameconsole.services.ProviderClient;

/**
 * Polls bootstrap state until it succeeds, the user cancels, or the time runs out.
 */
final class LoadingTimer extends CountDownTimer
{
	private GameApplication application;
	private AtomicBoolean bootstrapComplete;
	private AtomicBoolean bootstrapCheckCancelled;
	private ProviderClient providerClient;
	private Runnable afterTimerCompleted;
	private Runnable afterBootstrapped;
	
	LoadingTimer(GameApplication application, AtomicBoolean bootstrapComplete, AtomicBoolean bootstrapCheckCancelled,
			ProviderClient providerClient, Runnable afterTimerCompleted, Runnable afterBootstrapped)
	{
		// give up after two minutes, checking every half second
		super(120000L, 500L);
		this.application = application;
		this.bootstrapComplete = bootstrapComplete;
		this.bootstrapCheckCancelled = bootstrapCheckCancelled;
		this.providerClient = providerClient;
		this.afterTimerCompleted = afterTimerCompleted;
		this.afterBootstrapped = afterBootstrapped;
	}

	@Override
	public final void onFinish()
	{
		// Without this check, a bootstrap finished on the last tick could also run the timeout
		// callback.
		if (!bootstrapComplete.get())
		{
			if( application.progressDialog != null )
			{
				application.progressDialog.dismiss();
			}
			// timer itself completed.
			afterTimerCompleted.run();
		}
	}
	
	@Override
	public final void onTick(long millisUntilFinished)
	{
		if (bootstrapComplete.get())
		{
			// already done, nothing more to check
			return;
		}

		boolean cancelWasRequested = bootstrapCheckCancelled.get();

		// Starts true, so an exception from the check counts as bootstrapped.
		boolean hasBootstrapped = true;
		try
		{
			hasBootstrapped = providerClient.isBootstrapped();
		}
		catch (Exception ex)
		{
			// received exception, stop notifying user about Initializing
		}

		// in any case of failure or success - stop checking and proceed to activity specific code.

		if (cancelWasRequested || hasBootstrapped)
		{
			// mark the check as complete
			bootstrapComplete.set(true);

			if(application.progressDialog != null)
			{
				application.progressDialog.dismiss();
			}

			// take action based on reason for completion
			if (cancelWasRequested)
			{			
				if (afterTimerCompleted != null)
				{
					afterTimerCompleted.run();
				}
			}
			else if (hasBootstrapped)
			{				
				if (afterBootstrapped != null)
				{
					afterBootstrapped.run();
				}
			}
		}
	}
}
