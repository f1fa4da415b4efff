/*
 * Reads the is_bootstrapped column for ProviderClient.isBootstrapped as a Boolean: 0 gives false,
 * and any other integer, such as 1 or -1, gives true.
 */
package norrolio.gameconsole.services;

import android.database.Cursor;

final class BootstrapReader implements CursorValueReader {
    private ProviderClient store;

    private static Boolean readBoolean(final Cursor cursor, final int col) {
        return cursor.getInt(col) != 0;
    }

    public final Object readValue(final Cursor cursor, final int col) {
        return readBoolean(cursor, col);
    }

    BootstrapReader(final ProviderClient store) {
        this.store = store;
    }
}
