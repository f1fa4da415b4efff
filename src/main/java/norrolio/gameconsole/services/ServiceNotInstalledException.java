/*
 * Checked exception thrown by ProviderClient when the console package was not found at
 * construction.
 */
package norrolio.gameconsole.services;

public final class ServiceNotInstalledException extends Exception {
    public ServiceNotInstalledException() {
        super("No social service is installed");
    }
}
