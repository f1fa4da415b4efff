/*
 * Connects the bootstrap progress dialog to the polling timer: cancelling the dialog raises the
 * shared flag that LoadingTimer reads on its next tick, which then runs the cancel path.
 */
package platforms.Android;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	private GameApplication application;
	private AtomicBoolean bootstrapCheckCancelled;
	
	DialogCancelListener(GameApplication application, AtomicBoolean bootstrapCheckCancelled)
	{
		this.application = application;
		this.bootstrapCheckCancelled = bootstrapCheckCancelled;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		bootstrapCheckCancelled.set(true);
	}
}
