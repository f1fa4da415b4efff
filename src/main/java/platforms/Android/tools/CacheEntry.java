/*
 * Pairs a cached value with the millisecond time of its last touch; entries order by that time
 * through compareAge and hash by their value.
 */
package platforms.Android.tools;

final class CacheEntry implements Comparable
{
	private long timestamp;
	public Object value;
	
	public CacheEntry(Object value)
	{
		this.value = value;
		touch();
	}
	
	public final int compareAge(CacheEntry other)
	{
		// Negative when this entry was touched before the other one.
		return (int)(timestamp - other.timestamp);
	}	
	
	public final void touch()
	{
		timestamp = System.currentTimeMillis();
	}
	
	public final int compareTo(Object other)
	{
		return compareAge((CacheEntry)other);
	}
	
	public final int hashCode()
	{
		return value.hashCode();
	}
}
