/*
 * Uploads the shippable log file; returning true lets RemoteLogger delete or rename it.
 */
package norrolio.common.logger;

import java.io.File;

public interface LogUploader {
    boolean upload(File shippableFile);
}
