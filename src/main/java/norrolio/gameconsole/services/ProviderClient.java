/*
 * Client for content providers of the installed game console package. The constructor records that
 * package's versionCode once by scanning installed packages, keeping -1 if it is absent.
 * isServiceAvailable depends only on that stored value. appExists, isBootstrapped and storeValues
 * first check it and throw ServiceNotInstalledException. The two query methods each read one
 * boolean column through queryValue with a CursorValueReader, while storeValues bulk-inserts
 * name/value rows into a per-app or a shared cloud path.
 */
package norrolio.gameconsole.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class ProviderClient {
    /**
     * Stays -1 until a matching package is found; any value of 0 or more counts as installed.
     */
    private int version = -1;
    private Context context;

    // region UTILITIES

    private Object queryValue(final Uri uri, final String colName,
            final int minimalVersion, final CursorValueReader reader)
            throws ServiceNotInstalledException, VersionTooOldException {
        // Runs a one-column query and hands the first row to reader. minimalVersion is only
        // carried into VersionTooOldException and is never compared with version.
        if (!isServiceAvailable()) {
            throw new ServiceNotInstalledException();
        }

        ContentResolver resolver = this.context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[] { colName }, null,
                null, null);

        // A null cursor or an empty result is taken to mean the provider is older than
        // minimalVersion.
        if (cursor == null)
            throw new VersionTooOldException(minimalVersion);

        try {
            if (!cursor.moveToFirst())
                throw new VersionTooOldException(minimalVersion);
            // Throws IllegalArgumentException if the returned row has no column with this name.
            int col = cursor.getColumnIndexOrThrow(colName);

            return reader.readValue(cursor, col);
        } finally {
            // Runs on both normal return and exceptions, including exceptions thrown by the
            // reader.
            cursor.close();
        }

    }

    // endregion

    // region CLOUD-BASED VALUES

    public final void storeValues(final Map values, boolean shared) throws ServiceNotInstalledException {
        if (!isServiceAvailable()) {
            throw new ServiceNotInstalledException();
        }

        // Builds one ContentValues per map entry. Each key must be a String and each value a
        // Float, or the casts throw ClassCastException; an empty map inserts an empty array.
        ContentValues[] content = new ContentValues[values.size()];
        int i = 0;
        for (final Object rawEntry : values.entrySet()) {
            Map.Entry entry = (Map.Entry) rawEntry;
            content[i] = new ContentValues();
            content[i].put("name", (String) entry.getKey());
            content[i].put("value", (Float) entry.getValue());
            i += 1;
        }

        // Unshared values go under cloud/<calling package name> and shared ones under
        // shared_cloud, both on the same provider authority.
        if (!shared) {
            this.context.getContentResolver().bulkInsert(
                    Uri.withAppendedPath(
                            Uri.parse("content://norrolio.gameconsole.services.contentprovider.persistent"),
                            "cloud/" + this.context.getPackageName()), content);
        } else {
            this.context.getContentResolver().bulkInsert(
                    Uri.withAppendedPath(
                            Uri.parse("content://norrolio.gameconsole.services.contentprovider.persistent"),
                            "shared_cloud"), content);
        }

    }

    // endregion

    // region SERVICE VERSION

    public final boolean isServiceAvailable() {
        return this.version >= 0;
    }

    // endregion

    // region CHECK APP EXISTS

    public final boolean appExists(final String packageToLookup) throws ServiceNotInstalledException, VersionTooOldException {
        // Queries the app repository's app_exists path for the package and reads its exists
        // column; 14 is the version reported if no row comes back.
        return ((Boolean) queryValue(
                Uri.parse("content://norrolio.gameconsole.services.contentprovider.apprepository/app_exists/"
                        + packageToLookup),
                "exists",
                14,
                new AppExistsReader(this))).booleanValue();
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean isBootstrapped() throws ServiceNotInstalledException,
            VersionTooOldException {
        // Reads is_bootstrapped from the bootstrap provider; 8 is the version reported if the
        // cursor is null or empty.
        return ((Boolean) queryValue(
                Uri.parse("content://norrolio.gameconsole.services.contentprovider.bootstrap"),
                "is_bootstrapped",
                8,
                new BootstrapReader(this))).booleanValue();
    }

    public ProviderClient(final Context context) {
        this.version = -1;
        this.context = context;

        // Detection happens only here, so installing or removing the console package later is not
        // seen by this instance.
        List<PackageInfo> packages = this.context.getPackageManager()
                .getInstalledPackages(0);
        for (final PackageInfo packageInfo : packages) {
            if (packageInfo.packageName
                    .equals("playscape.norrolio.gameconsole.com")) {
                this.version = packageInfo.versionCode;
                break;
            }
        }
    }
    // endregion

}
