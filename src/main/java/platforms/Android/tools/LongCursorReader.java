/*
 * Reads a column as a Long through Cursor.getLong and boxes the result; as a CursorValueReader it
 * lets a caller such as UriQueryTask pick the reader that matches the value type.
 */
package platforms.Android.tools;

import android.database.Cursor;

import norrolio.gameconsole.services.CursorValueReader;

final class LongCursorReader implements CursorValueReader
{
	private CrossAppPreferences host;
	
	LongCursorReader(CrossAppPreferences host)
	{
		this.host = host;
	}

	/**
	 * Convenience wrapper to call getLong().
	 */
	private static Long readLong(Cursor c, int index) {
		return c.getLong(index);
	}

	@Override
	public final Object readValue(Cursor c, int index) {
		return readLong(c, index);
	}
}
