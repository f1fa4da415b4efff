/*
 * RemoteLogger lifecycle: INACTIVE until activate, ACTIVE for logging, DUMPING during an upload.
 */
package norrolio.common.logger;

enum LoggerState {
    INACTIVE, ACTIVE, DUMPING;
}
