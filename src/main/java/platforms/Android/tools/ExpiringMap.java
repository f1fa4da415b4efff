/*
 * A map that wraps each value in a CacheEntry and reports every add and removal to an
 * EvictionPolicy, which decides when entries must go. A put creates a fresh timestamp, and a get
 * that hits refreshes it. Once the policy asks for eviction, trim orders all entries with the
 * comparator and removes them in that order until the policy is satisfied. Callers only ever
 * receive the unwrapped values, never the CacheEntry holders.
 */
package platforms.Android.tools;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class ExpiringMap implements Map
{
	/**
	 * True when assertions are off for this class; in that case the constructor's null-policy
	 * check never throws.
	 */
	private static boolean assertionsDisabled = !ExpiringMap.class
			.desiredAssertionStatus();
	private HashMap map;
	private EvictionPolicy policy;
	private Comparator comparator;

	public ExpiringMap(EvictionPolicy evictionPolicy)
	{
		map = new HashMap();
		comparator = new EntryComparator(this);

		if (!assertionsDisabled && evictionPolicy == null)
			throw new AssertionError();
		else
		{
			policy = evictionPolicy;
			return;
		}
	}
	
	/**
	 * Returns early on an empty map or when the policy needs no eviction. Otherwise every entry
	 * goes into a priority queue, so entries leave in the comparator's order, and each evicted
	 * value reaches onRemove before its key is removed.
	 */
	private void trim()
	{
		if (map.size() == 0)
			return;
		if (!policy.shouldEvict())
			return;
		PriorityQueue pq = new PriorityQueue(map.size(), comparator);

		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			pq.add(entry);
		}

		while (policy.shouldEvict() && !pq.isEmpty())
		{
			java.util.Map.Entry oldest = (java.util.Map.Entry) pq.poll();
			policy.onRemove(((CacheEntry) oldest.getValue()).value);
			map.remove(oldest.getKey());
		}
	}

	public void clear()
	{
		// The count is reset after onRemove has run for each entry, so a counting policy ends at
		// zero.
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			policy.onRemove(((CacheEntry) entry.getValue()).value);
		}
		policy.reset();

		map.clear();
	}

	public boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	/**
	 * Compares the unwrapped values rather than the holders, and returns false once the iterator
	 * is exhausted.
	 */
	public boolean containsValue(Object value)
	{
		Iterator iterator = map.values().iterator();
		do
		{
			if (!iterator.hasNext())
				return false;
		} while (!((CacheEntry) iterator.next()).value.equals(value));
		return true;
	}

	/**
	 * Builds a detached set of SimpleEntry copies, so calling setValue on them leaves this map
	 * unchanged.
	 */
	public Set entrySet()
	{
		HashSet entries = new HashSet(map.size());
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			entries.add(new SimpleEntry(entry.getKey(),
					((CacheEntry) entry.getValue()).value));
		}

		return entries;
	}

	public Object get(Object key)
	{
		CacheEntry entry = (CacheEntry) map.get(key);
		if (entry != null)
		{
			entry.touch();
			return entry.value;
		}
		else
			return null;
	}

	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	/**
	 * Returns the backing HashMap's own key view.
	 */
	public Set keySet()
	{
		return map.keySet();
	}

	public Object put(Object key, Object value)
	{
		Object previous = null;
		CacheEntry entry = new CacheEntry(value);
		previous = map.put(key, entry);
		// A replaced value is removed through the policy, so it is released and the key counted
		// once.
		if (previous != null)
			policy.onRemove(((CacheEntry) previous).value);
		policy.onAdd(value);
		// With the count policy, the put that brings the count to 50 triggers trim, which evicts
		// one entry and leaves 49.
		if (policy.shouldEvict())
			trim();
		if (previous != null)
			previous = ((CacheEntry) previous).value;
		return previous;
	}

	public void putAll(Map map)
	{
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	public Object remove(Object key)
	{
		CacheEntry entry = (CacheEntry) map.remove(key);
		// An unknown key returns null without calling the policy.
		if (entry == null)
			return null;
		policy.onRemove(entry.value);
		return entry.value;
	}

	public int size()
	{
		return map.size();
	}

	public Collection values()
	{
		LinkedList valueList = new LinkedList();
		for (Iterator iterator = map.values().iterator(); iterator.hasNext();)
		{
			CacheEntry entry = (CacheEntry) iterator.next();
			valueList.add(entry.value);
		}

		return valueList;
	}
}
