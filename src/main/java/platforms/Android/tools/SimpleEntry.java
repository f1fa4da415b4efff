/*
 * A key and value pair that ExpiringMap.entrySet returns as a detached copy. The hash uses the key
 * alone, while equals compares both key and value, so entries that share a key fall into the same
 * hash bucket yet remain distinct.
 */
package platforms.Android.tools;

import java.util.Map;

final class SimpleEntry implements Map.Entry
{

	private Object key = null;
	private Object value = null;
	
	public SimpleEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}
	
	public final boolean equals(Object o)
	{
		if(o instanceof Map.Entry)
		{
			Map.Entry entry = (Map.Entry)o;
			boolean result = true;
			if((key != null || entry.getKey() != null) && (key == null ? !entry.getKey().equals(key) : !key.equals(entry.getKey())))
				result = false;
				if((value == null && entry.getValue() == null) || (value == null ? entry.getValue().equals(value) : value.equals(entry.getValue())))
					return result;
			else
			   return false;
		}
		return false;
	}
	
	public final Object getKey()
	{
		return key;
	}
	
	public final Object getValue()
	{
		return value;
	}
	
	public final int hashCode()
	{
		return key == null ? 0 : key.hashCode();
	}
	
	/**
	 * Changes only this copy.
	 */
	public final Object setValue(Object newValue)
	{
		Object retVal = value;
		value = newValue;
		return retVal;
	}

}
