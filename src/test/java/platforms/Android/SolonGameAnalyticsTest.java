/*
 * Creates SolonGame twice and checks what it reports to the tracker singleton. The first launch
 * records launch 1 and activation page views, a referrer starting with an organic campaign, and
 * the installation UUID as custom variable 1. The second launch records launch 2 without
 * activation, puts "2" in variable 2 and keeps the same UUID, so the count and UUID persist
 * between creates.
 */
package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolonGameAnalyticsTest {
	@Test
	public void theFirstRunIsTrackedAsActivationAndLaterLaunchesAreCounted() {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// The tracker is a process-wide singleton, so its page views are cleared before each
		// create to see only that launch's.
		tracker.pageViews.clear();
		Robolectric.buildActivity(SolonGame.class).create();
		assertEquals("UA-00000000-0", tracker.account);
		assertTrue(tracker.pageViews.contains("/game_Webocob/Launches/1"));
		assertTrue(tracker.pageViews.contains("/game_Webocob/activation"));
		assertTrue(tracker.referrer.startsWith("utm_campaign=organic"));
		// The UUID saved on the first run must be reused on the second, not replaced.
		String uuid = RuntimeEnvironment.getApplication().getSharedPreferences("installation", 0).getString("installation.uuid", null);
		assertEquals(uuid, tracker.customVars.get(1)[1]);

		tracker.pageViews.clear();
		Robolectric.buildActivity(SolonGame.class).create();
		assertTrue(tracker.pageViews.contains("/game_Webocob/Launches/2"));
		assertFalse(tracker.pageViews.contains("/game_Webocob/activation"));
		assertEquals("2", tracker.customVars.get(2)[1]);
		assertEquals(uuid, tracker.customVars.get(1)[1]);
	}
}
