/*
 * Stand-in for the console app's three content providers, registered under their authorities by
 * stubs.ConsoleApp:
 *   norrolio.gameconsole.services.contentprovider.bootstrap     column is_bootstrapped (1/0)
 *   norrolio.gameconsole.services.contentprovider.apprepository app_exists/<package>, column exists (1/0)
 *   norrolio.gameconsole.services.contentprovider.persistent    cloud/<package> and shared_cloud: puts the
 *                                                               bulk-inserted {name, value} rows in the
 *                                                               SocialService's floats
 */
package norrolio.gameconsole.services.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConsoleProvider extends ContentProvider {
    public static final String BOOTSTRAP = "norrolio.gameconsole.services.contentprovider.bootstrap";
    public static final String APP_REPOSITORY = "norrolio.gameconsole.services.contentprovider.apprepository";
    public static final String PERSISTENT = "norrolio.gameconsole.services.contentprovider.persistent";

    public volatile boolean bootstrapped = true;
    /** Packages the console's app repository knows. */
    public final Set<String> apps = ConcurrentHashMap.newKeySet();
    public Map<String, Float> floats;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (BOOTSTRAP.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "is_bootstrapped" });
            cursor.addRow(new Object[] { bootstrapped ? 1 : 0 });
            return cursor;
        }
        if (APP_REPOSITORY.equals(uri.getAuthority()) && uri.getPath().startsWith("/app_exists/")) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "exists" });
            cursor.addRow(new Object[] { apps.contains(uri.getLastPathSegment()) ? 1 : 0 });
            return cursor;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        for (ContentValues row : values) {
            floats.put(row.getAsString("name"), row.getAsFloat("value"));
        }
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
