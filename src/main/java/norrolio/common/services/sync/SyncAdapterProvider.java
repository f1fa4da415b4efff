/*
 * Supplies the raw adapter collection that each sync run iterates.
 */
package norrolio.common.services.sync;

import java.util.Collection;

public interface SyncAdapterProvider {
	Collection getAdapters();
}
