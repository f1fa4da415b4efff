package norrolio.common.logger;

import java.util.HashMap;

/**
 * Captures one log call made before activation and replays it through log once the logger is
 * ACTIVE.
 */
final class DeferredLog implements Runnable {
    private RemoteLogger remoteLogger;
    private LogLevel level;
    private String tag;
    private String message;
    private HashMap extra;
    private boolean toLogcat;

    DeferredLog(RemoteLogger remoteLogger, LogLevel level, String tag, String message,
                HashMap extra, boolean toLogcat) {
        this.remoteLogger = remoteLogger;
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.extra = extra;
        this.toLogcat = toLogcat;
    }

    public final void run() {
        remoteLogger.log(this.level, this.tag, this.message, this.extra, this.toLogcat);
    }
}
