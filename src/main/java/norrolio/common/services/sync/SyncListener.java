/*
 * Callback invoked by the receiver when one adapter finishes successfully.
 */
package norrolio.common.services.sync;

public interface SyncListener {
	void onAdapterSuccess();
}
