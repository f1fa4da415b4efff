/*
 * Covers LauncherActivity's choice at start. With no console app, it starts SolonGame at once and
 * finishes. With a console stub at version 14 whose provider is not yet bootstrapped, it shows a
 * waiting dialog. Once the provider reports bootstrapped, it opens the console's game page and
 * finishes. Cancelling the dialog finishes without starting anything. The stub provider's fields
 * are flipped between steps to drive the wait.
 */
package platforms.Android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.ConsoleApp;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	@Test
	public void withoutTheConsoleTheGameStartsAtOnce() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(SolonGame.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void theBootstrapWaitShowsItsDialogThenOpensTheConsoleGamePage() {
		ConsoleApp console = ConsoleApp.install(14);
		console.provider.bootstrapped = false;
		console.provider.apps.add(RuntimeEnvironment.getApplication().getPackageName());
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While the dialog is up, nothing has been started yet.
		assertNull(shadowOf(launcher).getNextStartedActivity());

		console.provider.bootstrapped = true;
		// Advancing the main looper 500 ms runs the launcher's pending work, which now sees the
		// provider bootstrapped.
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertFalse(dialog.isShowing());
		assertEquals(ConsoleApp.GAME_PAGE, shadowOf(launcher).getNextStartedActivity().getComponent());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void cancellingTheBootstrapWaitFinishes() {
		ConsoleApp.install(14).provider.bootstrapped = false;
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Cancelling, not dismissing, goes through the dialog's cancel path.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertTrue(launcher.isFinishing());
		// Finished with no started activity: neither the game nor the console opens.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
