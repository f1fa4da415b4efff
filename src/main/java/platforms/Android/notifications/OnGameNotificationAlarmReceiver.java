/*
 * Alarm broadcast handler: it re-runs the scheduler's check when notifications are enabled, and
 * otherwise cancels background sync.
 */
package platforms.Android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norrolio.common.services.sync.impl.SyncIntentService;

import platforms.Android.GameApplication;

public class OnGameNotificationAlarmReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      GameApplication app = (GameApplication) context.getApplicationContext();
      // Requires the application context to be a GameApplication, since the cast fails otherwise.
      if (app.getNotificationScheduler().isEnabled())
         app.getNotificationScheduler().checkAndSchedule();
      else
         SyncIntentService.cancelSync(context);
   }
}
