/*
 * Exercises PromotionActivity, which shows the URL from the "url.extra" extra in a WebView and
 * reacts to special links through its WebViewClient. Online, the disable and enable links toggle
 * the application's NotificationScheduler and leave the page open. A market link is relaunched
 * with a referrer added, then the activity finishes; a close link also finishes it. Offline, it
 * shows a toast and finishes during create. The app and intent fields are shared by both tests.
 */
package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import platforms.Android.notifications.NotificationScheduler;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {
	private final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
	private final Intent intent = new Intent(app, PromotionActivity.class).putExtra("url.extra", "http://content.example/promo.html");

	@Test
	public void onlineItLoadsItsUrlAndHandlesTheEnableDisableMarketAndCloseLinks() throws Exception {
		PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The WebView is the first child of a container that is itself the content view's first
		// child, so a layout change breaks this lookup.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("http://content.example/promo.html", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		NotificationScheduler scheduler = app.getNotificationScheduler();
		// Each handled link returns true, so the WebView does not load it itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.disablenotifications.com/"));
		assertFalse(scheduler.isEnabled());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.enablenotifications.com/"));
		assertTrue(scheduler.isEnabled());
		// Toggling notifications keeps the page open; only the market and close links finish it.
		assertFalse(activity.isFinishing());

		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=some.game"));
		String referrer = URLEncoder.encode("utm_source=Webocob_notification_prom&utm_campaign=notification&utm_medium=notification", "UTF-8");
		assertEquals("market://details?id=some.game&referrer=" + referrer, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// A fresh activity is needed because the market link finished the first one.
		activity = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
		web = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.close.com/"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineItToastsAndFinishes() {
		// The controller is built but not created, so connectivity can be cut before onCreate
		// runs.
		ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class, intent);
		PromotionActivity activity = controller.get();
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		// Null network info for both wifi and mobile makes the device look offline.
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		controller.create();
		assertEquals("Not connected to the internet...", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
