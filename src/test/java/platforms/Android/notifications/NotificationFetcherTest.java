/*
 * Runs NotificationFetcher.sync against a stub server serving a notifications file with two
 * entries. Only the entry whose conditions hold is posted. A second sync with the file unchanged
 * sends only a HEAD request and does not GET again. The fetcher uses the application's
 * NotificationScheduler.
 */
package platforms.Android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platforms.Android.GameApplication;
import stubs.NotificationsServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationFetcherTest {
    @Test
    public void syncFetchesTheJsonPostsTheEligibleNotificationAndSkipsTheGetWhenUnchanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Zero delays make a notification due at once. The first entry's conditions hold, since
        // this app is installed and the other package is not; the second fails because its package
        // is absent.
        String json = "{\"config\": {\"minimumDelayHours\": 0, \"delayBetweenNotificationsHours\": 0, \"versionCode\": 1},"
                + " \"notifications\": ["
                + "{\"title\": \"New farm\", \"msg\": \"Try it\", \"condition1\": \"installed\", \"packageName1\": \"" + app.getPackageName() + "\","
                + " \"condition2\": \"not_installed\", \"packageName2\": \"com.example.absent\","
                + " \"action\": \"promotion_page\", \"promotionUrl\": \"http://www.example.com/promo\"},"
                + "{\"title\": \"Not shown\", \"msg\": \"-\", \"condition1\": \"installed\", \"packageName1\": \"com.example.absent\","
                + " \"action\": \"promotion_page\", \"promotionUrl\": \"http://www.example.com/promo\"}]}";
        // The server is closed after the block even if an assertion fails.
        try (NotificationsServer server = NotificationsServer.start(json, 1700000000000L)) {
            NotificationFetcher fetcher = new NotificationFetcher(app, ((GameApplication) app).getNotificationScheduler());

            assertTrue(fetcher.sync());
            assertEquals(1, server.gets.get());
            List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("New farm", posted.get(0).tickerText);

            assertTrue(fetcher.sync());
            // Two HEADs after two syncs means each sync sends one, while GET stays at 1 because
            // the file did not change.
            assertEquals(2, server.heads.get());
            assertEquals(1, server.gets.get());
        }
    }
}
