package game;

/**
 * Callback class which returns asynchronous results from SocialService calls
 * 
 */
public interface ResultCallback {

	/**
	 * Called when an asynchronous call completes, with result and the error
	 * code.
	 * 
	 * @param object
	 *            the returned result
	 * @param errorCode
	 *            the errorCode
	 */
	void onResult(Object object, int errorCode);

}
