/*
 * Hooks that ExpiringMap calls on add, remove and clear to decide eviction.
 */
package platforms.Android.tools;

public interface EvictionPolicy
{
	void reset();
	void onAdd(Object item);
	void onRemove(Object item);
	boolean shouldEvict();
}
