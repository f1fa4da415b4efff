/*
 * Stand-in for the companion console app, package playscape.norrolio.gameconsole.com (a separate program).
 * install() registers it under Robolectric: the package with a versionCode, its activities (game page,
 * catalog) and bound service as components, the three providers (one ConsoleProvider instance) under their
 * authorities, and the SocialService binder handed to bindService for the service's intent.
 * Without install() the app sees no console and falls back as its code says.
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import norrolio.gameconsole.activities.GamePageActivity;
import norrolio.gameconsole.services.contentprovider.ConsoleProvider;
import norrolio.gameconsole.services.impl.SocialService;
import norrolio.gameconsole.views.impl.Catalog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public final class ConsoleApp {
    public static final String PACKAGE = "playscape.norrolio.gameconsole.com";
    public static final ComponentName GAME_PAGE = new ComponentName(PACKAGE, GamePageActivity.class.getName());
    public static final ComponentName CATALOG = new ComponentName(PACKAGE, Catalog.class.getName());
    public static final ComponentName SOCIAL_SERVICE = new ComponentName(PACKAGE, SocialService.class.getName());

    public final ConsoleProvider provider;
    public final SocialService service = new SocialService();

    private ConsoleApp(ConsoleProvider provider) {
        this.provider = provider;
        provider.floats = service.floats;
    }

    /** Registers the console with the given versionCode (bootstrap needs 8, the launcher path 14). */
    public static ConsoleApp install(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);
        pm.addActivityIfNotPresent(GAME_PAGE);
        pm.addIntentFilterForActivity(GAME_PAGE,
                new IntentFilter("norrolio.gameconsole.services.SocialServiceFactory.SHOW_GAME_PAGE_ACTION"));
        pm.addActivityIfNotPresent(CATALOG);
        pm.addIntentFilterForActivity(CATALOG, new IntentFilter(Intent.ACTION_MAIN));
        pm.addServiceIfNotPresent(SOCIAL_SERVICE);

        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.packageName = PACKAGE;
        providerInfo.authority = ConsoleProvider.BOOTSTRAP;
        ConsoleApp console = new ConsoleApp(Robolectric.buildContentProvider(ConsoleProvider.class).create(providerInfo).get());
        ShadowContentResolver.registerProviderInternal(ConsoleProvider.APP_REPOSITORY, console.provider);
        ShadowContentResolver.registerProviderInternal(ConsoleProvider.PERSISTENT, console.provider);

        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(SOCIAL_SERVICE), SOCIAL_SERVICE, console.service);
        return console;
    }
}
