package norrolio.common.services.sync;

/**
 * Starts syncs and takes the listeners told of their outcome.
 */
public interface SyncController {
	/**
	 * Gives no result itself; the outcome reaches registered listeners.
	 */
	void requestSync();

	void addListener(SyncListener listener);
}
