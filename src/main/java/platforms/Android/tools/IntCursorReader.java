/*
 * Reads a column as an Integer through Cursor.getInt and boxes the result; as a CursorValueReader
 * it lets a caller such as UriQueryTask pick the reader that matches the value type.
 */
package platforms.Android.tools;

import android.database.Cursor;

import norrolio.gameconsole.services.CursorValueReader;

final class IntCursorReader implements CursorValueReader
{
	private CrossAppPreferences host;
	
	IntCursorReader(CrossAppPreferences host)
	{
		this.host = host;
	}
	
	/**
	 * Convenience wrapper to call getInt().
	 */
	private static Integer readInt(Cursor c, int index) {
		return c.getInt(index);
	}

	@Override
	public final Object readValue(Cursor c, int index) {
		return readInt(c, index);
	}

}
