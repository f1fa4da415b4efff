/*
 * Writes an untyped value into ContentValues as an Integer under the given column; the cast throws
 * ClassCastException for any other type, and the ValuePutter interface lets callers choose a
 * writer per type.
 */
package platforms.Android.tools;

import android.content.ContentValues;

final class IntegerValuePutter implements ValuePutter
{
	private CrossAppPreferences host;
	
	IntegerValuePutter(CrossAppPreferences host)
	{
		this.host = host;
	}

	/**
	 * Helper for putting an Integer object in a {@link ContentValues}.
	 */
	private static void putInteger(ContentValues values, String column, Integer value) {
		values.put(column, value);
	}

	@Override
	public final void put(ContentValues values, String column, Object value) {
		putInteger(values, column, (Integer)value);
	}
}
