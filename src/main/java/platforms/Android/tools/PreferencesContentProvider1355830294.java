package platforms.Android.tools;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Shares this app's preferences with other apps. Clients address a value by its type in the
 * Uri path ("String", "Float", "Integer" or "Long"); queries append a default value to the
 * path ("null" for none). Every write also records a timestamp for the key.
 */
public class PreferencesContentProvider1355830294 extends ContentProvider {

	/** 
	 * The preferences provider UriMatcher
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * The way by which external clients receive access to preferences information via {@link ContentProvider}.
	 */
	static private String prefsUri = ("content://" +
		"norrolio.Generic_Android.Webocob".toLowerCase()
		+ ".preferences"
	);
	
	/**
	 * Private {@link SharedPreferences} instance.
	 */
	private SharedPreferences prefs;
	
	/** Construct the UriMatcher */
	static {
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "String", 1);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "Float", 2);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "Integer", 3);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "Long", 4);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "String/*", 5);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "Float/*", 6);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "Integer/*", 7);
		matcher.addURI(Uri.parse(prefsUri).getAuthority(), "Long/*", 8);
	}

	/**
	 * Private function for making a timestamp key.
	 * 
	 * @param key to create the timestamp for
	 * @return the key with all needed decorations
	 */
	static private String timestampKey(String key) {
		// Key "score" gives "__score.timestamp"; a key without a timestamp has never been written
		// here.
		return String.format("__%s.timestamp", key);
	}

	/**
	 * Standard delete function for a {@link ContentProvider}.
	 * 
	 * Deleting is not supported.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Do not allow, or ignore
		return 0;
	}

	/**
	 * @return the item MIME type for preference values
	 */
	@Override
	public String getType(Uri uri) {
		return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.norrolio.prefs.item";
	}

	/**
	 * Update the table and ignore the rest of the info.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Update the database backend, ignore the rest
		update(uri, values, null, null);
		// insert is only an update; the Uri given is returned unchanged.
		return uri;
	}

	/**
	 * Nothing much to do except setup the {@link SharedPreferences} instance.
	 */
	@Override
	public boolean onCreate() {
		this.prefs = getContext().getSharedPreferences(
				"prefs.content.provider",
				Context.MODE_PRIVATE);
		return true;
	}

	/**
	 * Query for a value in the preferences table. The first projection entry is the key.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = null;
		if (projection != null) {
			// Only the first projection entry is used as the key.
			String key = projection[0];
			MatrixCursor result = new MatrixCursor(new String[] {
					key, timestampKey(key)
			});
			MatrixCursor.RowBuilder row = result.newRow();

			// -1 marks a key never written through update; the query then returns null rather than
			// a cursor.
			long timestamp = this.prefs.getLong(timestampKey(key), -1);
			if (timestamp == -1) {
				// No data
				result.close();
				return null;
			}
			try {
				switch (matcher.match(uri)) {

				case 5:
					// The last path segment is the default value; the literal "null" means no
					// default.
					row.add(this.prefs.getString(key, uri.getLastPathSegment().equals("null") ? null :
						String.valueOf(uri.getLastPathSegment())));
					cursor = result;
					break;
				case 6:
					row.add(this.prefs.getFloat(key,
							uri.getLastPathSegment().equals("null") ? null :
								Float.valueOf(uri.getLastPathSegment())));
					cursor = result;
					break;
				case 7:
					row.add(this.prefs.getInt(key,
							uri.getLastPathSegment().equals("null") ? null :
								Integer.valueOf(uri.getLastPathSegment())));
					cursor = result;
					break;
				case 8:
					row.add(this.prefs.getLong(key,
							uri.getLastPathSegment().equals("null") ? null :
								Long.valueOf(uri.getLastPathSegment())));
					cursor = result;
					break;
				default:
					// Unknown type, no cursor is returned
					break;
				}

			} catch (final NumberFormatException nfe) {
				// Malformed default value, no cursor is returned
			} finally {
				// add for timestamp in all cases; the caller closes a returned cursor
				row.add(timestamp);
				// Only a cursor that is not returned is closed here.
				if (cursor == null)
					result.close();
			}
		}
		return cursor;
	}

	/**
	 * Insert the value given and update the timestamp for the key,
	 * value pair.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		if (uri == null || values == null) {
			return 0;
		}

		SharedPreferences.Editor editor = this.prefs.edit();
		String key = null;
		// Only iterate once and get the key value pair
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			// Only the first entry of values is used; any others are ignored.
			key = entry.getKey();
			break;
		}
		if (key == null) {
			return 0;
		}

		// Update the timestamp
		editor.putLong(timestampKey(key), System.currentTimeMillis());

		// The timestamp edit is saved only by a commit below, so a null value or an unmatched Uri
		// leaves key and timestamp unchanged and returns 0.
		switch (matcher.match(uri)) {

		case 1: {
			String v;
			if ((v = values.getAsString(key)) != null) {
				editor.putString(key, v)
					.commit();
				return 1;
			}
		}
		break;

		case 2: {
			Float v;
			if ((v = values.getAsFloat(key)) != null) {
				editor.putFloat(key, v)
					.commit();
				return 1;
			}
		}
		break;

		case 3: {
			Integer v;
			if ((v = values.getAsInteger(key)) != null) {
				editor.putInt(key, v)
					.commit();
				return 1;
			}
		}
		break;

		case 4: {
			Long v;
			if ((v = values.getAsLong(key)) != null) {
				editor.putLong(key, v)
					.commit();
				return 1;
			}
		}
		break;
		default:
			break;

		}

		return 0;
	}
}
