/*
 * Queries one content-provider uri for a stored preference and keeps the newest answer across
 * several uris. Each accept appends pathSegment and then the text of defaultValue to the uri, and
 * reads the row's timestamp. If that timestamp is at least the shared minTimestamp[0], it raises
 * that bound and stores the decoded value in result; an older answer or no row puts the uri on the
 * missing list.
 */
package platforms.Android.tools;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import norrolio.gameconsole.services.CursorValueReader;

final class UriQueryTask implements UriCallback
{
	private CrossAppPreferences host;
	private String pathSegment;
	private Object defaultValue;
	private String column;
	private long[] minTimestamp;
	private ObjectHolder result;
	private CursorValueReader reader;
	private ArrayList missing;

	UriQueryTask(CrossAppPreferences host, String path,
			Object defaultValue, String column, long[] minTimestamp,
			ObjectHolder result, CursorValueReader reader, ArrayList missing)
	{
		this.host = host;
		this.pathSegment = path;
		this.defaultValue = defaultValue;
		this.column = column;
		this.minTimestamp = minTimestamp;
		this.result = result;
		this.reader = reader;
		this.missing = missing;
	}

	@Override
	public final void accept(Uri uri)
	{
		Cursor c = null;
		try
		{
			Uri pathUri = Uri.withAppendedPath(uri, pathSegment);
			Uri entryUri = Uri.withAppendedPath(pathUri, String.valueOf(defaultValue));
			c = host.context.getContentResolver().query(entryUri,
					new String[] { column }, null, null, null);
			if (c != null && c.moveToFirst())
			{
				long timestamp = c.getLong(1 /* timestamp */);
				// Ties go to the later uri: timestamps 5, 3 and 5 leave the third value in result
				// and put the second uri in missing.
				if (timestamp >= minTimestamp[0])
				{
					minTimestamp[0] = timestamp;
					result.setValue(reader.readValue(c, 0));
				}
				else
				{
					missing.add(uri);
				}
			}
			else
			{
				missing.add(uri);
			}
		}
		catch (IllegalArgumentException e)
		{
			// no usable provider behind this uri; skip it
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}
}
