package norrolio.common.services.sync;

import java.util.concurrent.locks.Lock;

/**
 * Gives the lock a sync must hold while its adapters run.
 */
public interface SyncLockHolder {
	/**
	 * Syncs sharing this lock cannot run their adapters at once.
	 */
	Lock getLock();
}
