/*
 * Orders Map.Entry objects by the age of their values by delegating to CacheEntry.compareAge; each
 * value must be a CacheEntry, or the cast throws ClassCastException.
 */
package platforms.Android.tools;

import java.util.Comparator;
import java.util.Map;

/*
 * Compares map entries on their age
 */
final class EntryComparator implements Comparator {

	private ExpiringMap owner;

	EntryComparator(ExpiringMap expiringMap) {
		this.owner = expiringMap;
	}

	private static int compareValues(Map.Entry entry1, Map.Entry entry2) {
        return ((CacheEntry)entry1.getValue()).compareAge((CacheEntry)entry2.getValue());
    }

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final int compare(Object o1, Object o2) {
		return compareValues((Map.Entry) o1, (Map.Entry) o2);
	}
}
