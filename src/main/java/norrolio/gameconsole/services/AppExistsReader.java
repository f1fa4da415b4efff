/*
 * Turns a provider cursor column into a Boolean for ProviderClient.appExists, through queryValue;
 * any nonzero integer reads as true and 0 reads as false.
 */
package norrolio.gameconsole.services;

import android.database.Cursor;

final class AppExistsReader implements CursorValueReader {
    private ProviderClient store;

    private static Boolean readBoolean(final Cursor cursor, final int col) {
        return cursor.getInt(col) != 0;
    }

    public final Object readValue(final Cursor cursor, final int col) {
        return readBoolean(cursor, col);
    }

    AppExistsReader(final ProviderClient store) {
        this.store = store;
    }
}
