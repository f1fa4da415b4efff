package platforms.Android.tools;

import android.net.Uri;

/**
 * Sends the pending values to a provider and adds the number of updated rows to a counter.
 */
final class UriUpdater implements UriCallback {
	
	private CrossAppPreferences owner;

	private int[] uriMap;
	private String type;

	/**
	 * Assign the reference of the {@link CrossAppPreferences} to the class.
	 * @param owner
	 * @param uriMap
	 * @param type
	 */
	UriUpdater(CrossAppPreferences owner, int[] uriMap, String type) {
		this.owner = owner;
		this.uriMap = uriMap;
		this.type = type;
	}

	@Override
	public final void accept(Uri uri) {
		try {
			this.uriMap[0] += owner.context.getContentResolver().update(Uri.withAppendedPath(uri, type), owner.values, null, null);
		} catch (IllegalArgumentException iae) {
			// Ignore this write error
		}
	}
}
