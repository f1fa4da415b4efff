/*
 * Handles the two log-shipping alarm broadcasts and ignores any other action. Both call dumpNow.
 * Only the deferred source, the alarm that scheduleDeferredDump sets, first clears the scheduled
 * flag, and it raises the deferred delay through penalizeDeferredDump when dumpNow starts no
 * upload service.
 */
package norrolio.common.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnLogAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_REPEATING")
                || action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED")) {
            RemoteLogger remoteLogger = RemoteLogger.getInstance();
            remoteLogger.logDebug("OnLogAlarmReceiver - Log alarm triggered - shipping logs, "
                    + "source: "
                    + (action.equals(
                    "com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_REPEATING")
                    ? "Repeating Dump"
                    : "Deferred Dump"));
            // Clears the flag before dumping, whatever the result, so a scheduleDeferredDump made
            // by the dump itself (no network) or later can set a new alarm.
            if (action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED")) {
                remoteLogger.clearDumpScheduled();
            }
            // dumpNow also returns false when there is nothing to ship or the logger is not
            // ACTIVE, so those outcomes penalize too: a 10-second delay becomes 100 seconds.
            boolean dumped = remoteLogger.dumpNow();
            if ((!dumped) && action.equals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED")) {
                remoteLogger.penalizeDeferredDump("OnLogAlarmReceiver (invoked by deferredDump() alarm) - dumpNow()  failed.");
            }
        }
    }
}
