/*
 * Checks NotificationScheduler using files built by json() with one notification for this
 * installed app. The alarm broadcast posts it only while the scheduler is enabled, and tapping it
 * opens PromotionActivity with the promotion URL. A versionCode of 0 leads to nothing posted.
 * Firing the first-run init alarm registers NotificationFetcher among the sync adapters and starts
 * SyncIntentService. The scheduler is the application's single instance, so saved JSON and the
 * enabled flag carry across calls.
 */
package platforms.Android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import norrolio.common.services.sync.impl.SyncAdapters;
import norrolio.common.services.sync.impl.SyncIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import platforms.Android.GameApplication;
import platforms.Android.PromotionActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
   private final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();

   /** A notifications file with one notification for this installed app. */
   private String json(int versionCode, String action) {
      // Zero delay hours make the notification due at once; only versionCode and action vary
      // between tests.
      return "{\"config\": {\"minimumDelayHours\": 0, \"delayBetweenNotificationsHours\": 0, \"versionCode\": " + versionCode + "},"
            + " \"notifications\": [{\"title\": \"New farm\", \"msg\": \"Try it\", \"condition1\": \"installed\","
            + " \"packageName1\": \"" + app.getPackageName() + "\", \"action\": \"" + action + "\","
            + " \"promotionUrl\": \"http://content.example/promo.html\"}]}";
   }

   @Test
   public void theAlarmPostsAnEligibleNotificationOnlyWhileEnabledAndItsTapOpensThePromotion() {
      NotificationScheduler scheduler = app.getNotificationScheduler();
      // The action lists three comma-separated kinds, and the tap still opens the promotion page.
      scheduler.saveJson(json(1, "market,game_page,promotion_page"));
      // setPackage limits the broadcast to this app, so only its receiver for that action gets it.
      Intent alarm = new Intent("com.norrolio.game.notifications.OnGameNotificationAlarmReceiver.ACTION").setPackage(app.getPackageName());
      NotificationManager notifications = app.getSystemService(NotificationManager.class);

      scheduler.setEnabled(false);
      app.sendBroadcast(alarm);
      // Broadcasts are delivered on the main looper, so it is idled before each check.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(0, shadowOf(notifications).size());

      scheduler.setEnabled(true);
      app.sendBroadcast(alarm);
      shadowOf(Looper.getMainLooper()).idle();
      Notification posted = shadowOf(notifications).getAllNotifications().get(0);
      assertEquals("New farm", posted.tickerText);
      // getSavedIntent reads the intent inside the PendingIntent without sending it.
      Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
      assertEquals(PromotionActivity.class.getName(), tap.getComponent().getClassName());
      assertEquals("http://content.example/promo.html", tap.getStringExtra("url.extra"));
   }

   @Test
   public void aConfigWithoutAPositiveVersionCodeSchedulesNothing() {
      NotificationScheduler scheduler = app.getNotificationScheduler();
      scheduler.saveJson(json(0, "promotion_page"));
      // Neither an explicit check nor an app start posts anything while versionCode is 0.
      scheduler.checkAndSchedule();
      scheduler.onAppStart();
      assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
   }

   @Test
   public void theFirstRunInitAlarmRegistersTheFetcherAndStartsASync() {
      AlarmManager alarms = app.getSystemService(AlarmManager.class);
      ScheduledAlarm init = null;
      // Keeps the last scheduled alarm whose intent carries the init action; if none was
      // scheduled, init stays null.
      for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
         if (GameNotificationInitReceiver.ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
            init = alarm;
         }
      }
      shadowOf(alarms).fireAlarm(init);
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(SyncIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
      boolean fetcher = false;
      // All registered adapters are scanned, since others may be registered besides the fetcher.
      for (Object adapter : SyncAdapters.getInstance().getAdapters()) {
         fetcher |= adapter instanceof NotificationFetcher;
      }
      assertTrue(fetcher);
   }
}
