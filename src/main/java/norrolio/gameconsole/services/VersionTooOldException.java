/*
 * Checked exception from ProviderClient queries that carries the minimal version tied to the
 * query, such as 14 for appExists, and puts it in the message.
 */
package norrolio.gameconsole.services;

public final class VersionTooOldException extends Exception {
    private int minimalVersion;

    public VersionTooOldException(final int minimalVersion) {
        super("Service version too old, minimal required version is " + minimalVersion);
        this.minimalVersion = minimalVersion;
    }
}
