/*
 * Sync callback registered by NotificationScheduler.initSync; each successful adapter run triggers
 * a new check if notifications are enabled.
 */
package platforms.Android.notifications;

final class SyncListener implements norrolio.common.services.sync.SyncListener {

   private NotificationScheduler scheduler;

   SyncListener(NotificationScheduler _scheduler) {
      scheduler = _scheduler;
   }

   @Override
   public final void onAdapterSuccess() {
      if (scheduler.isEnabled())
         scheduler.checkAndSchedule();
   }
}
