/*
 * One sync step; returning false or throwing fails the whole run.
 */
package norrolio.common.services.sync;

public interface SyncAdapter {
	boolean sync();
}
