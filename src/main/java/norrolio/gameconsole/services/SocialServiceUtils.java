/*
 * Static helpers around the game console package. They build intents for its game page and catalog
 * screens, bind to and unbind from its social service, and check installed packages and network
 * state. bind and unbind share the static fields bound and connection, so the process holds at
 * most one binding at a time. While bound, bind returns at once; while not bound, unbind does
 * nothing.
 */
package norrolio.gameconsole.services;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public final class SocialServiceUtils {
    /**
     * Set only after bindService reports success, and cleared by unbind.
     */
    private static boolean bound = false;
    /**
     * Listener reused across bind calls until unbind clears it.
     */
    private static ServiceConnection connection;

    public static Intent createShowGamePageIntent(final String bundledPackageName, final String launchEvent) {
        Intent intent = new Intent(
                "norrolio.gameconsole.services.SocialServiceFactory.SHOW_GAME_PAGE_ACTION");
        // Uses an explicit component, so the intent resolves only to that activity in the console
        // package.
        intent.setClassName("playscape.norrolio.gameconsole.com", "norrolio.gameconsole.activities.GamePageActivity");
        intent.putExtra("norrolio.gameconsole.services.SocialServiceFactory.BUNDLED_PACKAGE_NAME_KEY", bundledPackageName);
        intent.putExtra("norrolio.gameconsole.services.SocialServiceFactory.LAUNCH_EVENT_KEY", launchEvent);
        return intent;
    }

    public static String getPackageSuffix(final String packageName) {
        if (packageName == null) {
            return "";
        }
        // Takes the text after the last dot, e.g. com.example.game gives game; a name without dots
        // returns itself, and null gives an empty string.
        String[] split = packageName.split("\\.");
        return split[split.length - 1];
    }

    public static final void unbind(final Context context) {
        if (bound) {
            // Passes the same connection object that was given to bindService, which unbinding
            // needs in order to match the binding.
            context.unbindService(connection);
            connection = null;
            bound = false;
        }
    }

    public static boolean isPackageInstalled(final Context context, final String packageName) {
        // The calling package counts as installed without querying the package manager.
        if (context.getPackageName().equals(packageName)) {
            return true;
        }

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        boolean result = false;
        for (final PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    // region BIND

    public static final boolean bind(final Context context, final SocialServiceCallback callback) {
        // A call made while bound returns true without binding again, and its callback is never
        // used.
        if (bound) {
            return true;
        } else {
            // A connection kept from an earlier failed bind is reused, so that earlier callback
            // stays in effect instead of the new one.
            if (connection == null) {
                connection = new SocialServiceConnection(callback);
            }

            Intent intent = new Intent();
            intent.setClassName(
                    "playscape.norrolio.gameconsole.com",
                    "norrolio.gameconsole.services.impl.SocialService");
            // BIND_AUTO_CREATE starts the service if it is not running; bound is set only when
            // bindService returns true, and onConnected fires later through
            // SocialServiceConnection.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)){
                bound = true;
            }
            return bound;
        }
    }

    // endregion

    public static Intent createCatalogIntent(final String packageName, final String launchEvent) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Opens the console package's catalog activity with the same two extras as the game page
        // intent.
        intent.setClassName("playscape.norrolio.gameconsole.com", "norrolio.gameconsole.views.impl.Catalog");
        intent.putExtra("norrolio.gameconsole.services.SocialServiceFactory.BUNDLED_PACKAGE_NAME_KEY", packageName);
        intent.putExtra("norrolio.gameconsole.services.SocialServiceFactory.LAUNCH_EVENT_KEY", launchEvent);
        return intent;
    }

    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Wi-Fi counts whenever it is connected; mobile data counts only when connected and
            // not roaming, so a device on roaming mobile data alone reports no network.
            NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (network != null && network.isConnected()) {
                return true;
            }

            network = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network != null && network.isConnected() && !network.isRoaming()) {
                return true;
            }
        }

        // Also reached when the connectivity service is unavailable.
        return false;
    }
}
