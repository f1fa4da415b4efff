/*
 * Writes an untyped value into ContentValues as a Float under the given column; the cast throws
 * ClassCastException for any other type, and the ValuePutter interface lets callers choose a
 * writer per type.
 */
package platforms.Android.tools;

import android.content.ContentValues;

final class FloatValuePutter implements ValuePutter
{
	private CrossAppPreferences host;
	
	FloatValuePutter(CrossAppPreferences host)
	{
		this.host = host;
	}

	/**
	 * Helper for putting a Float object in a {@link ContentValues}.
	 */
	private static void putFloat(ContentValues values, String column, Float value) {
		values.put(column, value);
	}

	@Override
	public final void put(ContentValues values, String column, Object value) {
		putFloat(values, column, (Float)value);
	}
}
