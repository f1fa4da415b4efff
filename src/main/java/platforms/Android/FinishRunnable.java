/*
 * Wraps the launcher activity's finish in a Runnable so the bootstrap wait can close it on cancel
 * or timeout.
 */
package platforms.Android;

final class FinishRunnable implements Runnable
{
	private LauncherActivity activity;
	
	FinishRunnable(LauncherActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.finish();
	}
}
