package platforms.Android.tools;

import android.net.Uri;

/**
 * Callback receiving the Uri of a preferences provider.
 */
interface UriCallback {
	/**
	 * Do 'something' with the {@link Uri}.
	 * 
	 * @param uri
	 */
	public void accept(Uri uri);
}
