/*
 * Checks CrossAppPreferences, which keeps typed values in a content provider and shares them with
 * other apps. The first test round-trips a string, an int and a long, then reads the int straight
 * from the provider URI along with its timestamp column. The second installs two packages, each
 * with a Store provider: one signed with this app's signatures and one not. A put must reach only
 * the same-signed store, and a value held only by the other must not be read.
 */
package platforms.Android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossAppPreferencesTest {

    @Test
    public void typedValuesRoundTripThroughTheProvider() {
        CrossAppPreferences prefs = new CrossAppPreferences(RuntimeEnvironment.getApplication());
        // A missing key gives null for strings and the caller's default for ints.
        assertNull(prefs.getString("name"));
        assertEquals(7, prefs.getInt("count", 7));
        prefs.putString("name", "farm");
        prefs.putInt("count", 3);
        prefs.putLong("when", 1234567890123L);
        assertEquals("farm", prefs.getString("name"));
        assertEquals(3, prefs.getInt("count", -1));
        assertEquals(1234567890123L, prefs.getLong("when"));

        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://norrolio.generic_android.webocob.preferences/Integer/0"), new String[] { "count" }, null, null, null);
        assertFalse(c.isClosed());
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        // A positive timestamp shows the provider keeps one with each stored value.
        assertTrue(c.getLong(1) > 0);
        c.close();
    }

    @Test
    public void valuesAreSharedOnlyWithAppsSignedLikeThisOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sibling reuses this app's own signatures, so it counts as signed alike.
        Signature[] own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        Store sibling = install("com.norrolio.farm2", own);
        // A single signature unlike this app's.
        Store other = install("com.norrolio.other", new Signature[] { new Signature("0badc0de") });
        // The other store already holds "level", so the null read below shows it is not consulted.
        other.values.put("level", "9");

        CrossAppPreferences prefs = new CrossAppPreferences(app);
        prefs.putString("name", "farm");
        assertEquals("farm", sibling.values.getAsString("name"));
        // The put reached the sibling only; the other store has no "name".
        assertNull(other.values.getAsString("name"));
        assertNull(prefs.getString("level"));
    }

    /**
     * Registers the package and its signatures with the shadow package manager, then creates a
     * Store under the authority packageName + ".preferences", the name through which the test
     * expects the package's preferences to be reached.
     */
    private static Store install(String packageName, Signature[] signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return Robolectric.buildContentProvider(Store.class).create(packageName + ".preferences").get();
    }

    /** Another app's preferences provider: keeps what it is sent and answers with it. */
    public static final class Store extends ContentProvider {
        /**
         * Holds everything sent through update, keyed by column name; query answers from it.
         */
        final ContentValues values = new ContentValues();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the first projected column is looked up; a missing key returns null rather than
            // an empty cursor.
            if (!values.containsKey(projection[0])) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] { projection[0], "timestamp" });
            // Every row carries the timestamp 1.
            cursor.addRow(new Object[] { values.get(projection[0]), 1L });
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Merges all sent values and reports one row changed, whatever the URI or selection.
            this.values.putAll(values);
            return 1;
        }

        /**
         * Only query and update carry data here; the remaining operations return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
