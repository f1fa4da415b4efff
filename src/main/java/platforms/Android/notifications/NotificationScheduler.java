/*
 * Decides from a stored JSON configuration whether to show a local notification now or to set an
 * alarm for later. scheduleInit either defers start-up by a random delay or calls onAppStart.
 * onAppStart resets the stored state when needed, registers the fetcher and the sync listener,
 * requests a sync and runs checkAndSchedule. checkAndSchedule parses the config, skips versions
 * already shown, enforces both delays, and shows eligible notifications or schedules an alarm. All
 * state lives in CrossAppPreferences under keys built by prefKey.
 */
package platforms.Android.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import norrolio.common.services.sync.SyncController;
import norrolio.common.services.sync.impl.SyncAdapters;
import norrolio.common.services.sync.impl.SyncIntentService;
import norrolio.gameconsole.services.ProviderClient;
import norrolio.gameconsole.services.SocialServiceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platforms.Android.PromotionActivity;
import platforms.Android.tools.CrossAppPreferences;

public final class NotificationScheduler {

   private final Application application;
   private final SyncController syncService;
   private final CrossAppPreferences prefs;
   private NotificationManager notificationManager;

   public NotificationScheduler(Application _application, CrossAppPreferences _prefs,
            SyncController _syncService) {

      application = _application;
      prefs = _prefs;
      syncService = _syncService;
      notificationManager = (NotificationManager)_application.getSystemService(Context.NOTIFICATION_SERVICE);
   }

   /**
    * Namespaces a key, e.g. "json" becomes "GameNotificationsManager.prefs.json".
    */
   private static final String prefKey(String key) {
      return String.format("%s.%s", "GameNotificationsManager.prefs", key);
   }
   private final static String masterPackageKey = prefKey("master.packagename");
   private final static String serviceVersionKey = prefKey("service.version");
   private final static String displayedVersionCodeKey = prefKey("displayed.versioncode");
   private final static String jsonKey = prefKey("json");
   private final static String lastTimeDisplayedKey = prefKey("last.time.displayed");
   private final static String syncStartTimeKey = prefKey("sync.start.time");
   private final static String syncEnabledKey = prefKey("sync.enabled");
   private final static String jsonTimestampKey = prefKey("json.timestamp");

   /**
    * Defaults to 0, and parseConfig accepts only versionCode values above 0, so any valid config
    * counts as new until one is shown.
    */
   private final int getDisplayedVersion() {
      return prefs.getInt(displayedVersionCodeKey, 0);
   }

   private final void saveDisplayedVersion(int version) {
      prefs.putInt(displayedVersionCodeKey, version);
   }

   private final long getLastShownTime() {
      return prefs.getLong(lastTimeDisplayedKey);
   }

   private final void saveLastShownTime() {
      prefs.putLong(lastTimeDisplayedKey, System.currentTimeMillis());
   }

   private final long getSyncStartTime() {
      return prefs.getLong(syncStartTimeKey);
   }

   private final void saveSyncStartTime() {
      prefs.putLong(syncStartTimeKey, System.currentTimeMillis());
   }

   private final String getStoredPackageName() {
      return prefs.getString(masterPackageKey);
   }

   private final void savePackageName() {
      prefs.putString(masterPackageKey, application.getPackageName());
   }

   private final int getServiceVersion() {
      return prefs.getInt(serviceVersionKey, 0);
   }

   /**
    * Always stores 2; onAppStart resets the stored state whenever the stored value is below 2.
    */
   private final void saveServiceVersion() {
      prefs.putInt(serviceVersionKey, 2);
   }

   private final String getStoredJson() {
      return prefs.getString(jsonKey);
   }

   public final void saveJson(String json) {
      prefs.putString(jsonKey, json);
   }

   public final void saveJsonTimestamp(long timestamp) {
      prefs.putLong(jsonTimestampKey, timestamp);
   }

   public final long getJsonTimestamp() {
      return prefs.getLong(jsonTimestampKey);
   }

   /**
    * Set by parseConfig and read by checkAndSchedule and showNotification; each checkAndSchedule
    * parses them again before use.
    */
   private int versionCode = 0;
   private int minimumDelayHours = 0;
   private int delayBetweenNotificationsHours = 0;

   /**
    * Returns false on a missing or non-integer field, or on a versionCode of 0 or less.
    */
   private boolean parseConfig(JSONObject json) {
      final String MINIMUM_DELAY_HOURS = "minimumDelayHours";
      final String DELAY_BETWEEN_NOTIFICATIONS_HOURS = "delayBetweenNotificationsHours";
      final String VERSION_CODE = "versionCode";
      boolean success = true;
      try {
         minimumDelayHours = json.getInt(MINIMUM_DELAY_HOURS);
         delayBetweenNotificationsHours = json.getInt(DELAY_BETWEEN_NOTIFICATIONS_HOURS);
         versionCode = json.getInt(VERSION_CODE);
         if (versionCode <= 0)
            throw new IllegalArgumentException("Notifications json versionCode field must be > 0!");
      } catch (JSONException e) {
         success = false;
      } catch (IllegalArgumentException e) {
         success = false;
      }
      return success;
   }

   /**
    * title, msg, condition1, packageName1 and action are required, and a missing one yields null.
    * Extra condition and packageName pairs 2 to 10 are read while both keys of a pair exist, and
    * the first gap stops the loop.
    */
   private static final NotificationData parseNotification(JSONObject jsonObj) {

      List packageNames, conditions, actions;
      packageNames = new ArrayList();
      conditions = new ArrayList();
      actions = new ArrayList();

      try {
         String title = jsonObj.getString("title");
         String msg = jsonObj.getString("msg");
         conditions.add(jsonObj.getString("condition1"));
         packageNames.add(jsonObj.getString("packageName1"));
         // Split on commas without trimming, so "market,game_page" gives ["market", "game_page"],
         // while "market, game_page" gives a second entry with a leading space that matches no
         // action.
         actions.addAll(Arrays.asList(
                  jsonObj.getString("action").split(","))); // yes this is in
                                                            // string format
                                                            // seperated by
                                                            // commas

         for (int i = 2; i <= 10; ++i) {
            if (jsonObj.has("condition" + i) && jsonObj.has("packageName" + i)) {
               conditions.add(jsonObj.getString("condition" + i));
               packageNames.add(jsonObj.getString("packageName" + i));
            } else
               break;
         }

         // promotionUrl is required only when the actions include "promotion_page"; otherwise it
         // stays null.
         String promotionUrl = null;
         // only bother getting if necessary
         if (actions.contains("promotion_page"))
            promotionUrl = jsonObj.getString("promotionUrl");

         if (packageNames.size() == conditions.size())
            return new NotificationData(title, msg, packageNames, conditions,
                     actions, promotionUrl);
      } catch (JSONException e) {
         // Don't throw exception
      }

      return null;
   }

   /**
    * Condition i applies to package i. "installed" requires that package to be present and any
    * other value requires it to be absent; for example, conditions ["installed", "x"] with
    * packages [A, B] pass only if A is installed and B is not. The first failing pair returns
    * false.
    */
   private boolean isEligible(NotificationData notification) {

      if (notification == null)
         return false;

      List packageNames = notification.getPackageNames();
      List conditions = notification.getConditions();

      final String targetCondition = "installed";

      for (int i = 0, size = conditions.size(); i < size; ++i) {
         String condition = (String) conditions.get(i);
         boolean actual;
         if (targetCondition.equals(condition))
            actual = SocialServiceUtils.isPackageInstalled(application,
                        (String) packageNames.get(i));
         else // !targetCondition.equals(condition)
            actual = !SocialServiceUtils.isPackageInstalled(application,
                        (String) packageNames.get(i));
         if (!actual)
            return false;
      }
      return true;
   }

   private void scheduleAlarm(long delta) {
      long time = System.currentTimeMillis() + delta;
      final String ACTION = "com.norrolio.game.notifications.OnGameNotificationAlarmReceiver.ACTION";
      Intent alarmIntent = new Intent(ACTION);
      alarmIntent.setPackage(application.getPackageName());

      // Request code 0 and the same action give an equal PendingIntent each time, so with
      // FLAG_UPDATE_CURRENT a new alarm replaces any earlier one rather than adding another.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0,
               alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      AlarmManager alarmMgr = (AlarmManager)application.getSystemService(Context.ALARM_SERVICE);
      // Uses the elapsed-realtime clock, which keeps counting through sleep and wakes the device
      // when due.
      alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delta,
               pendingIntent);
   }

   /**
    * Returns silently on missing JSON, a bad config, a version already shown or a missing array.
    * Otherwise it shows notifications or schedules an alarm for the remaining wait.
    */
   public final void checkAndSchedule() {
      String json = getStoredJson();
      if (json == null)
         return;

      JSONObject jsonObj;
      JSONArray notifications;

      try {
         jsonObj = new JSONObject(json);
         if (!parseConfig(jsonObj.getJSONObject("config")))
            return;
         // After showNotification saves versionCode, calls return here until a config with a
         // higher versionCode is stored.
         if (versionCode <= getDisplayedVersion())
            return;
         notifications = jsonObj.getJSONArray("notifications");
         if (notifications == null)
            return;
      } catch (JSONException e) {
         return;
      }

      int numNotifications = notifications.length();
      long hourMillis = 1000L * 3600;
      long lastShown = getLastShownTime();
      long sinceSync = System.currentTimeMillis() - getSyncStartTime();
      long sinceShown = System.currentTimeMillis() - lastShown;
      // Example: with minimumDelayHours 24 and sync started 10 hours ago, the alarm is set 14
      // hours ahead. Once 24 hours have passed, a delayBetweenNotificationsHours of 48 with the
      // last notification 50 hours ago lets the loop run. The int hours are widened to long by the
      // multiplication with hourMillis.
      if (sinceSync > minimumDelayHours * hourMillis) {
         if (sinceShown > delayBetweenNotificationsHours * hourMillis) {
            // Each eligible entry is shown in turn; all use notification id 1, so a later one
            // replaces an earlier one on screen.
            for (int i = 0; i < numNotifications; ++i) {
               NotificationData notification;
               try {
                  JSONObject object = notifications.getJSONObject(i);
                  notification = parseNotification(object);
                  if (isEligible(notification))
                     showNotification(notification);
               } catch (JSONException e) {
                  continue;
               }
            }
         } else
            scheduleAlarm(delayBetweenNotificationsHours * hourMillis - sinceShown);
      } else
         scheduleAlarm(minimumDelayHours * hourMillis - sinceSync);
   }

   /**
    * Tries the actions in listed order and uses the first that is available here. If none is,
    * nothing is shown and neither the version nor the time is saved.
    */
   private void showNotification(NotificationData notification) {
      Intent actionable = null;

      List actions = notification.getActions();
      List packageNames = notification.getPackageNames();
      // The market and game page targets use the last package name in the list.
      String lastPackageName = (String) packageNames.get(packageNames.size() - 1);
      String selectedAction = null;
      for (Iterator it = actions.iterator(); it.hasNext();) {

         String action = (String) it.next();
         boolean success = false;
         // Chosen only if some activity handles a market search URI; the target link adds a
         // URL-encoded referrer built from this app's package suffix.
         if ("market".equals(action)) {
            Intent tempIntent = new Intent(Intent.ACTION_VIEW,
                     Uri.parse("market://search?q=dummy"));
            List activities = application.getPackageManager().
                   queryIntentActivities(tempIntent, 0);
            if (activities.size() > 0) {
               selectedAction = action;
               success = true;
               // @formatter:off
               String s =
                  "market://details?id=" + lastPackageName + "&referrer=" +
                  URLEncoder.encode(
                      "utm_source=" +
                      SocialServiceUtils.getPackageSuffix(application.getPackageName()) +
                      "_notification" +
                      "&utm_campaign=notification" +
                      "&utm_medium=notification");
               // @formatter:on

               actionable = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            }

         } else if ("game_page".equals(action)) {
            // Chosen only when the provider service reports it is available.
            ProviderClient providerClient = new ProviderClient(application);
            if (providerClient.isServiceAvailable()) {
               selectedAction = action;
               success = true;

               actionable = SocialServiceUtils.createShowGamePageIntent(
                        lastPackageName, "launchEvent_gameNotification");
            }

         } else if ("promotion_page".equals(action)) {
            // Always available, so it ends the search whenever it is reached.
            selectedAction = action;
            success = true;
            
            actionable = new Intent();
            actionable.setClass(application, PromotionActivity.class);
            actionable.putExtra("url.extra", notification.getPromotionUrl());
         }
         if (success)
            break;
      }
      if (selectedAction != null) {
         // The icon is looked up by the resource name "icon" among this app's drawables.
         int icon = application.getResources().getIdentifier(
                  "icon", "drawable",
                  application.getPackageName());
         Notification notice = new Notification();
         PendingIntent contentIntent = PendingIntent.getActivity(application, 0,
                  actionable,
                  PendingIntent.FLAG_ONE_SHOT);
         notice.tickerText = notification.getTitle();
         notice.icon = icon;
         notice.flags |= Notification.FLAG_AUTO_CANCEL;
         notice.defaults |= Notification.DEFAULT_SOUND;
         notice.setLatestEventInfo(application, notification.getTitle(), notification.getMessage(),
                  contentIntent);

         notificationManager.notify(1, notice);

         // Recording the version and time makes later checks skip this config and measure the next
         // delay from now.
         saveDisplayedVersion(versionCode);
         saveLastShownTime();
      }
   }

   public final boolean isEnabled() {
      // Enabled when nothing is stored, because the default is 1.
      return (prefs.getInt(syncEnabledKey, 1) == 1);
   }

   public final void setEnabled(boolean enabled) {
      prefs.putInt(syncEnabledKey, enabled ? 1 : 0);
   }

   private void initSync() {
      SyncIntentService.configure();
      // Register the notification fetcher with the sync adapters
      SyncAdapters.getInstance().addAdapter(new NotificationFetcher(application, this));
      syncService.addListener(new SyncListener(this));
   }

   /**
    * With no stored package name, start-up is deferred by a broadcast to
    * GameNotificationInitReceiver after 8000 plus 0 to 11999 ms; otherwise it runs at once.
    */
   public final void scheduleInit() {

      String packageName = getStoredPackageName();
      if (packageName == null) {
         Intent initAlarmIntent = new Intent(GameNotificationInitReceiver.ACTION);
         initAlarmIntent.setClass(application, GameNotificationInitReceiver.class);

         // Delay the initialization by a random 8 to 20 seconds.
         Random rand = new Random();
         long delayMillis = 8000L + rand.nextInt(12000);

         PendingIntent pendingInitIntent = PendingIntent.getBroadcast(application, 0,
                  initAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
         AlarmManager alarmMgr = (AlarmManager)application.getSystemService(Context.ALARM_SERVICE);
         alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                  delayMillis,
                  pendingInitIntent);

      } else
         onAppStart();
   }

   /**
    * Resets state when no package is stored, when the stored service version is below 2, or when
    * the stored package is no longer installed; a reset stores this app's package.
    */
   public final void onAppStart() {
      boolean isStoredPackage = false;
      boolean resetRequired = false;
      String storedPackageName = getStoredPackageName();

      if (storedPackageName == null) {
         resetRequired = true;

      } else {
         isStoredPackage = storedPackageName.equals(application.getPackageName());
         if (2 > getServiceVersion()) {
            resetRequired = true;
         } else if (!SocialServiceUtils.isPackageInstalled(application, storedPackageName)) {
            resetRequired = true;
         }
      }

      if (resetRequired) {
         savePackageName();
         saveServiceVersion();
         // Restart the delay measurement from now
         saveSyncStartTime();
      }
      // Sync and checks run only if this app is the stored package or has just reset the state; if
      // another installed package is stored with a current service version, this app does nothing.
      if (isStoredPackage || resetRequired) {
         initSync();
         syncService.requestSync();
         checkAndSchedule();
      }
   }
}
