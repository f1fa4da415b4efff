/*
 * Reads a column as a Float through Cursor.getFloat and boxes the result; as a CursorValueReader
 * it lets a caller such as UriQueryTask pick the reader that matches the value type.
 */
package platforms.Android.tools;

import android.database.Cursor;

import norrolio.gameconsole.services.CursorValueReader;

final class FloatCursorReader implements CursorValueReader
{
	private CrossAppPreferences host;
	
	FloatCursorReader(CrossAppPreferences host)
	{
		this.host = host;
	}

	/**
	 * Convenience wrapper to call getFloat().
	 */
	private static Float readFloat(Cursor c, int index) {
		return c.getFloat(index);
	}

	@Override
	public final Object readValue(Cursor c, int index) {
		return readFloat(c, index);
	}
}
