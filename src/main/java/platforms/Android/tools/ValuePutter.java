package platforms.Android.tools;

import android.content.ContentValues;

/**
 * Writes one typed value into ContentValues under a column.
 */
interface ValuePutter
{
	/**
	 * Callback function that puts a value in a {@link ContentValues} object.
	 */
	abstract void put(ContentValues values, String column, Object value);
}
