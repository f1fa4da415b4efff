/*
 * Strategy that ProviderClient.queryValue calls to turn one column of the first cursor row into a
 * value.
 */
package norrolio.gameconsole.services;

import android.database.Cursor;

public interface CursorValueReader {
    Object readValue(Cursor cursor, int colIdx);
}
