/*
 * Periodic task the logger's scheduler runs every 5 seconds. It flushes the buffered writer so the
 * log file's length on disk includes recent entries. It then compares that length with
 * dumpSizeThreshold and, when the file is larger, asks the logger to schedule a deferred dump.
 */
package norrolio.common.logger;

import java.io.IOException;

final class FlushTask implements Runnable {
    private RemoteLogger remoteLogger;

    FlushTask(RemoteLogger remoteLogger) {
        this.remoteLogger = remoteLogger;
    }

    public final void run() {
        // Reads the logger's fields under the logger's lock, so a rotation cannot swap the writer
        // at the same time.
        synchronized (remoteLogger) {
            if (remoteLogger.writer != null && remoteLogger.logFile != null) {
                try {
                    remoteLogger.writer.flush();
                } catch (IOException e) {
                }
                long logFileSize = remoteLogger.logFile.length();
                // With the 2048-byte threshold, a 3000-byte file triggers on every tick until a
                // dump empties it. While an alarm is already scheduled, the repeated calls only
                // set the logger's pending flag.
                if (logFileSize > remoteLogger.dumpSizeThreshold) {
                    if (!remoteLogger.dumpScheduled) {
                        remoteLogger.logDebug("Trigger: size threshold reached! "
                                        + "(size: %d bytes, threshold: %d bytes)", logFileSize,
                                remoteLogger.dumpSizeThreshold);
                    }
                    remoteLogger.scheduleDeferredDump();
                }
            }
        }
    }
}
