package platforms.Android.tools;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import norrolio.gameconsole.services.CursorValueReader;

/**
 * A proxy which resolves to cross app key-value pair storage between different
 * apps, by talking to the preferences {@link ContentProvider}'s of the installed
 * matching packages that are signed with the same certificate as this app.
 */
public final class CrossAppPreferences {

	/**
	 * Application context.
	 */
	Context context;
	
	/**
	 * Setup the {@link ValuePutter} for the various types that
	 * this can deal with.
	 */
    private final ValuePutter intWriter = new IntegerValuePutter(this);
    private final ValuePutter longWriter = new LongValuePutter(this);
    private final ValuePutter floatWriter = new FloatValuePutter(this);
    private final ValuePutter stringWriter = new StringValuePutter(this);

    /**
     * Setup the {@link CursorValueReader} the various types that
	 * this must be able to deal with.
     */
	private final CursorValueReader intReader = new IntCursorReader(this);
	private final CursorValueReader longReader = new LongCursorReader(this);
	private final CursorValueReader floatReader = new FloatCursorReader(this);
	private final CursorValueReader stringReader = new StringCursorReader(this);
	
	/**
	 * A reusable {@link ContentValues} instance for the values being written.
	 */
	ContentValues values = new ContentValues();

	/**
	 * Standard constructor, sets the application {@link Context}.
	 * @param context the application {@link Context}
	 */
	public CrossAppPreferences(Application context) {
		this.context = context;
	}
	
	/**
	 * Generic method for writing Java values into the storage of all matching providers.
	 * 
	 * @param writer
	 * @param key
	 * @param value
	 * @param type
	 * @return the number of rows written to
	 */
	private int writeValue(ValuePutter writer, String key, Object value, String type) {
		
		// A one-element array lets the callback add to the count from inside forEachProvider.
		final int[] written = new int[1];
		// values is shared with UriUpdater through owner.values; the public methods are
		// synchronized so one call cannot overwrite another's pending values.
		values.clear();
		writer.put(values, key, value);
		forEachProvider(new UriUpdater(this, written, type));
		return written[0];
	}
	
	/**
	 * Generic method for reading Java values from the storage of all matching providers.
	 * 
	 * @param key
	 * @param type
	 * @param defaultValue
	 * @param reader
	 * @param writer
	 * 
	 * @return the object read
	 */
	
	private Object readValue(String key, String type, Object defaultValue, CursorValueReader reader, ValuePutter writer) {
		// Providers collected by the query task; they receive the found value afterwards.
		final ArrayList<Uri> notUpdated = new ArrayList<Uri>();
		final ObjectHolder value = new ObjectHolder();
		final long[] currentTimestamp = new long[] { 0 };
		forEachProvider(new UriQueryTask(this, type, defaultValue, key, currentTimestamp,
			value, reader, notUpdated));
		// Only a non-null found value is copied back; otherwise nothing is written and the default
		// is returned.
		if (value.getValue() != null) {
			// Value found
			values.clear();
			writer.put(values, key, value.getValue());
			for (Uri u : notUpdated) {
				// Propagate the found value to the collected providers
				try {
					// The type name is appended as a path segment, e.g. ".../Integer", which the
					// provider matches to choose the value type.
					context.getContentResolver().update(Uri.withAppendedPath(u, type), values, null, null);
				} catch (IllegalArgumentException iae) {
					// Ignore providers that reject the update
				}
			}
		} else {
			// Use default value
			value.setValue(defaultValue);
		}
		return value.getValue();
	}
	
	/**
	 * Runs the action on the preferences provider Uri of every matching installed package
	 * signed with the same certificate as this app.
	 * 
	 * @param action
	 */
	private void forEachProvider(UriCallback action) {
		// Every installed package is scanned on each read and write.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			// A package qualifies only if its name contains "norrolio" and its signature matches
			// this app's; this app qualifies too when its own name matches.
			if (info.packageName.contains("norrolio") && context.getPackageManager().checkSignatures(
					context.getPackageName(), info.packageName) == PackageManager.SIGNATURE_MATCH) {
				action.accept(Uri.parse("content://" + info.packageName.toLowerCase() + ".preferences"));
			}
		}
	}
	
	/**
	 * Gets a int value for the key.
	 * @param key
	 * @param defaultValue
	 * @return the value associated with the key
	 */
    public final synchronized int getInt(String key, int defaultValue) {
        // The default is returned when no provider holds the key.
        return (Integer)readValue(key, "Integer", Integer.valueOf(defaultValue), intReader, intWriter);
    }

    /**
     * Put a long value into the key.
     * @param key
     * @param longValue
     * @return the number of places the value was written
     */
    public final synchronized int putLong(String key, long longValue) {
        // Returns the rows updated summed over all providers; 0 when none accepts the write.
        return writeValue(longWriter, key, Long.valueOf(longValue), "Long");
    }

    /**
     * Put a string value into the key.
     * @param key
     * @param stringValue
     * @return the number of places the value was written
     */
    public final synchronized int putString(String key, String stringValue) {
        return writeValue(stringWriter, key, stringValue, "String");
    }

    /**
     * Get a long for the key.
     * @param key
     * @return the long value of the key
     */
    public final synchronized long getLong(String key) {
        // 0 when no provider holds the key.
        return ((Long)readValue(key, "Long", Long.valueOf(0), longReader, longWriter)).longValue();
    }

    /**
     * Put a int value into the key.
     * @param key
     * @param intValue
     * @return the number of places the value was written
     */
    public final synchronized int putInt(String key, int intValue) {
    	return writeValue(intWriter, key, Integer.valueOf(intValue), "Integer");
    }

    /**
     * Get a string value for the key.
     * @param key
     * @return the string value of the key
     */
    public final synchronized String getString(String key) {
        // null when no provider holds the key.
        return (String)readValue(key, "String", null, stringReader, stringWriter);
    }

}
