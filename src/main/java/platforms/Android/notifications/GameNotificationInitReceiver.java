package platforms.Android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import platforms.Android.GameApplication;

/**
 * Fired by the alarm scheduleInit sets on a first run; starts the scheduler's first-run path.
 */
public class GameNotificationInitReceiver extends BroadcastReceiver {

   /**
    * The action string of the init alarm. The scheduler and this receiver must use the same value.
    */
   public static String ACTION = "com.norrolio.game.notifications.GameNotificationInitReceiver.ACTION";

   @Override
   public void onReceive(Context context, Intent intent) {
      // The cast requires the application object to be a GameApplication.
      GameApplication app = (GameApplication) context.getApplicationContext();
      // A disabled scheduler ignores the alarm.
      if (app.getNotificationScheduler().isEnabled())
         app.getNotificationScheduler().onAppStart();
   }
}
