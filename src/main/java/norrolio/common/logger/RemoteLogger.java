/*
 * Singleton that writes log calls as one JSON object per line to an app file and ships that file
 * through a LogUploader. Calls made before activate are queued, up to 30, and replayed by the
 * first log call after it. A FlushTask run every 5 seconds flushes the writer and asks for a
 * deferred dump once the file passes the size threshold. dumpNow renames the file to the shippable
 * file and starts LoggingService, whose worker thread calls uploadShippableLog. When offline or
 * after a failed upload, an alarm retries later, with a delay saved in shared preferences that
 * grows tenfold per failure.
 */
package norrolio.common.logger;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import norrolio.common.net.AppFiles;
import norrolio.gameconsole.services.ImsiResolver;
import norrolio.gameconsole.services.SocialServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteLogger {
    /**
     * Created when the class loads; with the private constructor, getInstance always returns this
     * one object.
     */
    private static RemoteLogger remotelogger = new RemoteLogger();
    /**
     * Package-visible so FlushTask can read it; activate sets it to 2048 bytes, the file length
     * above which a deferred dump is requested.
     */
    int dumpSizeThreshold;
    /**
     * True while a deferred-dump alarm is set, which stops scheduleDeferredDump from setting
     * another. OnLogAlarmReceiver clears it before dumping, and uploadShippableLog clears it after
     * an upload.
     */
    boolean dumpScheduled;
    /**
     * Serializes uploadShippableLog apart from the instance lock, so log, dumpNow and FlushTask
     * are not blocked while the uploader runs.
     */
    private final Object UPLOADING = new Object();
    private LoggerState state = LoggerState.INACTIVE;
    private int dumpTimeThreshold;
    private int fileSizeLimit;
    private int logEntryLimit;
    private String campaignId;
    private Application application;
    private String imsi;

    private String appVersion;
    private String appPackage;
    private String phoneModel;
    private String androidVersion;

    /**
     * Records a dump request that could not set an alarm: the logger was not ACTIVE, an alarm was
     * already set, or an upload failed. uploadShippableLog turns it into a scheduleDeferredDump
     * once the state is back to ACTIVE.
     */
    private boolean isDeferredDumpPending = false;
    /**
     * Delay in milliseconds before the deferred-dump alarm fires. It is 10000 by default, reloaded
     * from preferences in activate, multiplied by 10 on each penalty up to 86400000, and reset
     * after a successful upload.
     */
    private int deferredDumpDelayMs = 10000;
    private String tag = "NorrolioRemoteLogger";
    private SharedPreferences prefs;
    /**
     * Every diagnostic helper, and the logcat echo in log, writes only when this is true; entries
     * still go to the log file either way.
     */
    private static boolean debugEnabled = false;


    /**
     * Holds DeferredLog objects with the newest at the head and the oldest at the tail, at most
     * 30.
     */
    private LinkedList pendingLogs = new LinkedList();
    private final Runnable flushTask = new FlushTask(this);
    private ScheduledExecutorService scheduler = null;
    private LogUploader uploader;
    private File shippableFile;
    /**
     * logFile and writer are package-visible for FlushTask and are read and replaced under the
     * instance lock.
     */
    File logFile;
    BufferedWriter writer;

    private RemoteLogger() {
    }

    /**
     * Maps a LogLevel to the android.util.Log priority used by Log.println; any level not matched
     * below keeps Log.ASSERT.
     */
    private static int toAndroidPriority(LogLevel logLevel) {
        int androidLevel = Log.ASSERT;
        switch (logLevel) {
            case VERBOSE:
                androidLevel = Log.VERBOSE;
                break;
            case DEBUG:
                androidLevel = Log.DEBUG;
                break;
            case INFO:
                androidLevel = Log.INFO;
                break;
            case WARN:
                androidLevel = Log.WARN;
                break;
            case ERROR:
                androidLevel = Log.ERROR;
                break;
        }
        return androidLevel;
    }

    /**
     * Builds {Message, LogLevel, TimeStamp, Extra_Params}, where Extra_Params holds the device and
     * app fields plus each non-null caller entry. Caller keys are cast to String and replace a
     * built-in field of the same name. org.json drops a key whose value is null, so APP_VERSION,
     * for example, is absent when the package lookup failed. On a JSONException the partly filled
     * object is still returned.
     */
    private String buildLogMessageJson(LogLevel level, String message, Map extraParams) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Message", message);
            jsonObj.put("LogLevel", level.toString());
            jsonObj.put("TimeStamp", System.currentTimeMillis());
            JSONObject jsonObjExtraParams = new JSONObject();
            jsonObjExtraParams.put("IMSI", imsi);
            jsonObjExtraParams.put("CAMPAIGN_ID ", campaignId);
            jsonObjExtraParams.put("PHONE_MODEL", phoneModel);
            jsonObjExtraParams.put("APP_VERSION", appVersion);
            jsonObjExtraParams.put("APP_PACKAGE", appPackage);
            jsonObjExtraParams.put("ANDROID_VERSION", androidVersion);
            if (extraParams != null) {
                Iterator iter = extraParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry pair = (Map.Entry) iter.next();
                    if (pair.getValue() != null) {
                        jsonObjExtraParams.put((String) pair.getKey(), pair.getValue());
                    }
                }
            }
            jsonObj.put("Extra_Params", jsonObjExtraParams);
        } catch (JSONException e) {
            logException(e, "buildLogMessageJson() Json exception!");
        }
        // JSONObject escapes each slash as \/; this turns them back, so a path like a/b is written
        // as a/b.
        return jsonObj.toString().replace("\\/", "/");
    }

    public static RemoteLogger getInstance() {
        return remotelogger;
    }

    /**
     * Must be called once, while INACTIVE; any later call throws IllegalStateException. It fixes
     * the limits, starts the flush schedule, reads the IMSI and the saved delay, opens the active
     * log file and records the app and device fields. Entries queued before this call are replayed
     * by the next log call, not here.
     */
    public final synchronized void activate(Application application, String campaignId,
                                            LogUploader uploader) {
        if (state != LoggerState.INACTIVE) {
            throw new IllegalStateException("State must be " + LoggerState.INACTIVE.toString()
                    + " when calling activate()");
        }
        if (application == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        if (campaignId == null) {
            throw new IllegalArgumentException("campaignId must not be null!");
        }
        if (uploader == null) {
            throw new IllegalArgumentException("uploader must not be null!");
        }
        this.application = application;
        this.campaignId = campaignId;
        this.dumpSizeThreshold = 2048;
        this.dumpTimeThreshold = (-1);
        this.fileSizeLimit = 2097152;
        this.logEntryLimit = 2048;
        this.uploader = uploader;
        this.state = LoggerState.ACTIVE;
        this.tag += "_" + this.application.getPackageName();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first flush runs 5 seconds later. FlushTask takes this instance's lock, so it cannot
        // see logFile or writer before this synchronized method has set them.
        this.scheduler.scheduleAtFixedRate(flushTask, 5L, 5L, TimeUnit.SECONDS);
        imsi = ImsiResolver.getInstance().getImsi(application);
        // An empty string keeps the IMSI key in every JSON line, where null would drop it.
        if (imsi == null) {
            logError("IMSI is null!");
            imsi = "";
        }
        prefs = this.application.getSharedPreferences(
                "norrolio.common.logger.RemoteLogger.SHARED_PREFS",
                Context.MODE_PRIVATE);
        // A penalized delay saved by an earlier run carries over across restarts.
        deferredDumpDelayMs = prefs.getInt("deferredDumpDelayMs", 10000);//default to 10 secs
        logDebug("Log is active! campaignId = %s, dumpSizeThreshold: (%d bytes) "
                        + "dumpTimeThrsehold (%d seconds) fileSizeLimit (%d bytes) "
                        + "logEntryLimit (%d bytes)", campaignId,
                dumpSizeThreshold, 0, fileSizeLimit, logEntryLimit);
        this.logFile = openActiveLogFile();
        this.shippableFile = AppFiles.getFile(this.application, "shippableLog.txt");
        PackageManager manager = application.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(application.getPackageName(), 0);
            if (info != null) {
                appVersion = info.versionName;
                appPackage = info.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logError("Error getting package info!", e.getMessage());
        }
        phoneModel = Build.MODEL;
        androidVersion = Build.VERSION.RELEASE;
    }

    /**
     * Closes any current writer first, then opens log.txt for appending with a 2048-character
     * buffer. After dumpNow has renamed the old file away, the name is free, so a new empty file
     * is created. If opening fails, writer stays null and log skips writing until a later reopen
     * succeeds.
     */
    private File openActiveLogFile() {
        final String FILENAME = "log.txt";
        File f = AppFiles.getFile(application, FILENAME);
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
            writer = null;
        }
        if (f != null) {
            try {
                if (!f.exists()) {
                    logDebug("Creating new log file %s", FILENAME);
                    f.createNewFile();
                }
                writer = new BufferedWriter(new FileWriter(f, true), 2048);
            } catch (IOException e) {
                logError("Failure to create log file! %s", e.getMessage());
            }
        }
        return f;
    }

    /**
     * The explicit package keeps the broadcast inside this app. FLAG_CANCEL_CURRENT cancels any
     * earlier PendingIntent for the same action and request code 0, so only the newest deferred
     * alarm can deliver. FLAG_ONE_SHOT lets it be sent once.
     */
    private PendingIntent createDeferredDumpIntent() {
        final int DEFERRED_DUMP_CODE = 0;

        Intent intent = new Intent(
                "com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED");

        intent.setPackage(application.getPackageName());
        return PendingIntent
                .getBroadcast(application, DEFERRED_DUMP_CODE, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Each call multiplies the delay by 10 and caps it at one day: 10 s, 100 s, 1000 s, 10000 s,
     * then 86400 s instead of 100000 s. The largest product, 864000000, stays below the int limit.
     * commit writes the value synchronously, so it survives a process restart.
     */
    public final void penalizeDeferredDump(String reason) {
        deferredDumpDelayMs *= 10;
        if (deferredDumpDelayMs >= 86400000) {
            deferredDumpDelayMs = 86400000;
        }
        prefs.edit()
                .putInt("deferredDumpDelayMs", deferredDumpDelayMs)
                .commit();
        logDebug("Future deferredDump() call is penalized. Alarm interval will be: %d "
                + "seconds. (penalty reason: %s)", deferredDumpDelayMs / 1000, reason);
    }

    /**
     * Called after a successful upload, so the next deferred alarm waits the 10-second default
     * again.
     */
    private void resetDeferredDelay() {
        deferredDumpDelayMs = 10000;//default to 10 secs
        prefs.edit()
                .putInt("deferredDumpDelayMs", deferredDumpDelayMs)
                .commit();
        logDebug("Deferred dump delay reset to %d seconds", deferredDumpDelayMs / 1000);
    }

    /**
     * Diagnostics from this class go to logcat only, never into the log file, and only when
     * debugEnabled is true.
     */
    public final void logDebug(String format, Object... args) {
        if (RemoteLogger.debugEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public final void logException(Throwable throwable, String format, Object... args) {
        if (RemoteLogger.debugEnabled) {
            Log.e(tag, String.format(format, args), throwable);
        }
    }

    /**
     * Before activation the call is queued as a DeferredLog. Once the logger is active, queued
     * calls are replayed first, then this entry is checked and written. A null message is dropped,
     * a null or empty tag falls back to the logger tag, and writes stop while the file exceeds
     * fileSizeLimit. Entries go into the buffered writer, and FlushTask or dumpNow flushes them.
     */
    public final synchronized void log(LogLevel level, String overrideTag, String message, Map extraParams, boolean logcatOn) {
        if (state == LoggerState.INACTIVE) {
            logDebug("Log's activate() was not called yet, storing message for later...");
            // Copies the map; a null extraParams stays null.
            HashMap paramsCopy = (extraParams != null) ? new HashMap(extraParams) : null;
            // At 30 queued entries the oldest, at the tail, is dropped before the new one is added
            // at the head, so a 31st call loses the first.
            if (pendingLogs.size() == 30) {
                pendingLogs.removeLast();
                logWarn("Warning log before activation exceeds max size, discarding oldest item.");
            }
            pendingLogs.addFirst(new DeferredLog(this, level, overrideTag, message, paramsCopy,
                    logcatOn));
        } else {
            if (pendingLogs.size() > 0) {
                logDebug("Restoring log() invocations done prior to calling activate() "
                        + "(left to restore: %d)", pendingLogs.size());
                // Replays every queued entry, oldest first, before this message. Replay re-enters
                // this method under the same lock, and finds the queue already empty.
                LinkedList replay = pendingLogs;
                pendingLogs = new LinkedList();
                while (replay.size() > 0) {
                    ((Runnable) replay.removeLast()).run();
                }
            }
            // Checked after the replay, so queued entries are still written when this call's
            // message is null.
            if (message == null) {
                logDebug("log() Message is null, ignoring.");
                return;
            }
            if (logFile != null) {
                long logFileSize = logFile.length();
                // The length excludes text still in the writer's buffer. With the 2097152-byte
                // limit, a file of 2100000 bytes drops every new entry until dumpNow renames it
                // away.
                if (logFileSize > fileSizeLimit) {
                    logError("log() Can't write anymore, file size (%d bytes) has "
                            + "surpassed the limit (%s bytes)", logFileSize, fileSizeLimit);
                    return;
                }
            }
            if (overrideTag == null || overrideTag.length() == 0) {
                overrideTag = tag;
            }
            // Logcat gets the full message only when both the caller's flag and debugEnabled are
            // set.
            if (logcatOn && RemoteLogger.debugEnabled) {
                Log.println(toAndroidPriority(level), overrideTag, message);
            }
            if (writer != null) {
                // Length is counted in chars: a 5000-char message keeps its first 2048 chars plus
                // " (chopped)".
                if (message.length() > logEntryLimit) {
                    logError("Message is too large (%d bytes), chopping to %d bytes",
                            message.length(), logEntryLimit);
                    message = message.substring(0, logEntryLimit) + " (chopped)";
                }
                String out = buildLogMessageJson(level, message, extraParams);
                try {
                    writer.write(out);
                    // CRLF after each object makes the file one JSON entry per line.
                    writer.write("\r\n");
                } catch (IOException e) {
                    logError("log() Failed to write \"%s\"", out);
                }
            } else {
                logError("log() - mWriter is null!");
            }
        }
    }

    private void logWarn(String format, Object... args) {
        if (RemoteLogger.debugEnabled) {
            Log.w(tag, String.format(format, args));
        }
    }

    public final void logError(String format, Object... args) {
        if (RemoteLogger.debugEnabled) {
            Log.e(tag, String.format(format, args));
        }
    }

    /**
     * Returns true only when LoggingService was started. When the logger is not ACTIVE (INACTIVE
     * or DUMPING), it just marks a pending dump. Otherwise it flushes, so file lengths include
     * buffered entries. If the shippable file is empty or absent, the active log is renamed to it
     * and a fresh log file is opened. A shippable file that still holds data takes precedence, so
     * the active log keeps growing until that file is uploaded. Without a network it schedules a
     * deferred dump.
     */
    public final synchronized boolean dumpNow() {
        boolean started;
        if (state == LoggerState.ACTIVE) {
            logDebug("dumpNow() invoked");
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    logError("dumpNow() Failed to flush log file during");
                }
            }
            boolean doDump = false;
            if (logFile != null && logFile.length() > 0) {
                doDump = true;
            }
            boolean pendingDump = false;
            if (shippableFile != null && shippableFile.length() > 0) {
                pendingDump = true;
            }
            if (doDump || pendingDump) {
                if (doDump && (!pendingDump)) {
                    // If the rename fails, the active log stays in place and pendingDump stays
                    // false, so nothing is started.
                    if (logFile.renameTo(shippableFile)) {
                        logFile = openActiveLogFile();
                        logDebug("dumpNow() no shippable file pending, renaming active "
                                + "log file from %s to %s.", logFile.getAbsoluteFile(),
                                shippableFile.getAbsoluteFile());
                        pendingDump = true;
                    } else {
                        logError("Failed renaming %s to %s!!!", logFile.getName(),
                                shippableFile.getName());
                    }
                }
                started = false;
                if (pendingDump) {
                    logDebug("dumpNow() Found a pending shippable file!");
                    boolean connected = SocialServiceUtils.isNetworkAvailable(application);
                    if (connected) {
                        Intent intent = new Intent(application, LoggingService.class);
                        intent.putExtra("shippable.log.filename", "log.txt");
                        logDebug("dumpNow(): connected, starting LoggingService.");
                        // startService returns null when no matching service is found, so false
                        // means the start did not happen.
                        started = application.startService(intent) != null;
                    }
                    if (!connected) {
                        logDebug("dumpNow() Not connected to the internet, deferring dump...");
                        scheduleDeferredDump();
                    }
                }
            } else {
                logDebug("dumpNow() active log file is empty and no pending shippable file "
                        + "found, doing nothing.");
                started = false;
            }
        } else {
            logDebug("dumpNow(): scheduling dump for later (state == %s)", state.toString());
            isDeferredDumpPending = true;
            started = false;
        }
        return started;
    }

    /**
     * Sets at most one alarm at a time: while the logger is not ACTIVE or dumpScheduled is true,
     * it only marks the dump pending. ELAPSED_REALTIME_WAKEUP counts time through sleep and wakes
     * the device, so with a 100000 ms delay the broadcast fires 100 seconds from now.
     */
    public final synchronized void scheduleDeferredDump() {
        if (state != LoggerState.ACTIVE || dumpScheduled) {
            isDeferredDumpPending = true;
        } else {
            logDebug("dumpDeferred() starting alarm for future dump in %d seconds",
                    deferredDumpDelayMs / 1000);
            PendingIntent pendingIntent = createDeferredDumpIntent();
            AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            alarmManager
                    .set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + deferredDumpDelayMs, pendingIntent);
            dumpScheduled = true;
        }
    }

    /**
     * Runs on LoggingService's worker thread and calls the uploader, which may block, while
     * holding only UPLOADING, so log keeps writing to the active file meanwhile. While the state
     * is DUMPING, dumpNow and scheduleDeferredDump only mark a dump pending. On success the
     * shippable file is deleted, or renamed in debug mode, and the delay is reset. On failure the
     * file stays for a later try.
     */
    public final void uploadShippableLog() {
        synchronized (this.UPLOADING) {
            // This check runs under UPLOADING; the state changes also take the instance lock,
            // so other calls see DUMPING meanwhile.
            if (this.state == LoggerState.DUMPING) {
                logError("Cannot upload, busy for now...");
                return;
            }
            try {
                synchronized (this) {
                    this.state = LoggerState.DUMPING;
                }
                logDebug("upload() Uploading file...");
                boolean success = this.uploader.upload(this.shippableFile);
                if (success) {
                    logDebug("upload() Shippable Log Upload done!");
                    if (debugEnabled) {
                        // Debug mode keeps each uploaded file as <current millis>_shippableLog.txt
                        // instead of deleting it.
                        final String NEW_FILENAME = System.currentTimeMillis()
                                + "_" + "shippableLog.txt";
                        File renamedFile = AppFiles.getFile(application, NEW_FILENAME);
                        if (shippableFile.renameTo(renamedFile)) {
                            logDebug("upload() debug mode, renaming %s to %s",
                                    "shippableLog.txt", NEW_FILENAME);
                        } else {
                            logError("upload() debug mode, RENAME FAILED %s to %s",
                                    "shippableLog.txt", NEW_FILENAME);
                        }
                    } else {
                        shippableFile.delete();
                    }
                    resetDeferredDelay();
                } else {
                    logError("upload() Shippable Log Upload FAILED!");
                    // Makes the block below set a fresh alarm, so the kept shippable file is
                    // retried.
                    isDeferredDumpPending = true;
                }
                synchronized (this) {
                    clearDumpScheduled();
                    this.state = LoggerState.ACTIVE;
                    // Clearing the flag and the DUMPING state first lets this reschedule set a new
                    // alarm.
                    if (isDeferredDumpPending) {
                        isDeferredDumpPending = false;
                        scheduleDeferredDump();
                    }
                }
                // Penalizing after the reschedule means the alarm just set still uses the old
                // delay. At 10 seconds, the retry fires in 10 s and only later schedules wait 100
                // s.
                if (!success) {
                    penalizeDeferredDump("due to upload failure");
                }
            } finally {
                // Restores ACTIVE even when the uploader throws; the exception then reaches
                // LoggingService, whose finally releases the wake lock.
                synchronized (this) {
                    this.state = LoggerState.ACTIVE;
                }
            }
        }
    }

    /**
     * Called by OnLogAlarmReceiver before a deferred dump and by uploadShippableLog after each
     * upload, so the next scheduleDeferredDump can set an alarm.
     */
    public final void clearDumpScheduled() {
        dumpScheduled = false;
    }
}
