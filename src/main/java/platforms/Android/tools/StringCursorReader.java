package platforms.Android.tools;

import android.database.Cursor;

import norrolio.gameconsole.services.CursorValueReader;

final class StringCursorReader implements CursorValueReader {
	
	private CrossAppPreferences owner;
	
	/**
	 * Add the reference to the outer class.
	 * @param outer
	 */
	StringCursorReader(CrossAppPreferences outer) {
		this.owner = outer;
	}

	/**
	 * Reads the string at the given column.
	 */
	private static String readString(Cursor cursor, int index) {
	    return cursor.getString(index);
	}
	
	/**
	 * {@inheritDoc}
	 * @see norrolio.gameconsole.services.CursorValueReader#readValue(android.database.Cursor, int)
	 */
	@Override
	public final Object readValue(Cursor cursor, int index) {
		// Serves the "String" type in CrossAppPreferences; the column is returned as
		// Cursor.getString gives it.
		return readString(cursor, index);
	}
}
