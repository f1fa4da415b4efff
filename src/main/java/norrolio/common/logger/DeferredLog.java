package norrolio.common.logger;

import java.util.HashMap;

/**
 * Captures one log call made before activation and replays it through log2 once the logger is
 * ACTIVE.
 */
final class DeferredLog implements Runnable {
    private RemoteLogger remoteLogger;
    private LogLevel level;
    private String tag;
    private String message;
    private HashMap extra;
    private boolean toLogcat;

    DeferredLog(RemoteLogger remoteLogger, LogLevel level_, String tag_, String message_,
                HashMap extra_, boolean toLogcat_) {
        this.remoteLogger = remoteLogger;
        this.level = level_;
        this.tag = tag_;
        this.message = message_;
        this.extra = extra_;
        this.toLogcat = toLogcat_;
    }

    public final void run() {
        remoteLogger.log2(this.level, this.tag, this.message, this.extra, this.toLogcat);
    }
}
