/*
 * Writes an untyped value into ContentValues as a String under the given column; the cast throws
 * ClassCastException for any other type, and the ValuePutter interface lets callers choose a
 * writer per type.
 */
package platforms.Android.tools;

import android.content.ContentValues;

final class StringValuePutter implements ValuePutter
{
	private CrossAppPreferences host;
	
	StringValuePutter(CrossAppPreferences host)
	{
		this.host = host;
	}
	
	/**
	 * Helper for putting a String object in a {@link ContentValues}.
	 */
	private static void putString(ContentValues values, String column, String value) {
		values.put(column, value);
	}

	@Override
	public final void put(ContentValues values, String column, Object value) {
		putString(values, column, (String)value);
	}
}
