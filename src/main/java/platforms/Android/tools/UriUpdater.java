package platforms.Android.tools;

import android.net.Uri;

/**
 * Sends the pending values to a provider and adds the number of updated rows to a counter.
 */
final class UriUpdater implements UriCallback {
	
	private CrossAppPreferences owner;

	private int[] written;
	private String type;

	/**
	 * Assign the reference of the {@link CrossAppPreferences} to the class.
	 * @param owner
	 * @param written
	 * @param type
	 */
	UriUpdater(CrossAppPreferences owner, int[] written, String type) {
		this.owner = owner;
		this.written = written;
		this.type = type;
	}

	@Override
	public final void accept(Uri uri) {
		try {
			// Reads owner.values, which writeValue fills first; a provider throwing
			// IllegalArgumentException is skipped so the others still receive the write.
			this.written[0] += owner.context.getContentResolver().update(Uri.withAppendedPath(uri, type), owner.values, null, null);
		} catch (IllegalArgumentException iae) {
			// Ignore this write error
		}
	}
}
