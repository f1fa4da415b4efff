package platforms.Android.tools;

import android.content.ContentValues;

/**
 * Puts a value that must be a Long; any other type throws ClassCastException.
 */
final class LongValuePutter implements ValuePutter
{
	private CrossAppPreferences host;
	
	LongValuePutter(CrossAppPreferences host)
	{
		this.host = host;
	}

	/**
	 * Helper for putting a Long object in a {@link ContentValues}.
	 */
	private static void putLong(ContentValues values, String column, Long value) {
		values.put(column, value);
	}

	@Override
	public final void put(ContentValues values, String column, Object value) {
		putLong(values, column, (Long)value);
	}
}
