package norrolio.common.logger;

/**
 * Severity of a remote log line; its name is written into the JSON "LogLevel" field.
 */
public enum LogLevel {
    /**
     * Renaming a constant changes the text written to the LogLevel field.
     */
    VERBOSE, DEBUG, INFO, WARN, ERROR;
}
