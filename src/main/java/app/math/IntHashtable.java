/*
 * Maps int keys to non-null objects with separate chaining: a key picks bucket (key &
 * Integer.MAX_VALUE) % length, and get walks that chain for an entry with a matching hash and key.
 * When inserting a new key finds count at the threshold, rehash grows the array to 2n+1 buckets
 * and relinks every entry, and the insert is then retried.
 */
package app.math;

import java.util.Enumeration;

public final class IntHashtable
{
    private int threshold;
    private int loadFactorPercent;
    private HashEntry[] buckets;
    private int count;

    public IntHashtable()
    {
        this(101, 75);
    }

    public IntHashtable(int capacity)
    {
        this(capacity, 75);
    }

    /**
     * threshold is capacity * loadFactorPercent / 100, rounded down. Capacity 101 at 75 gives 75,
     * while capacity 1 gives 0, so the first put grows that table to 3 buckets.
     */
    public IntHashtable(int capacity, int loadFactorPercent)
    {
        if (capacity > 0 && loadFactorPercent > 0)
        {
            this.loadFactorPercent = loadFactorPercent;
            this.buckets = new HashEntry[capacity];
            this.threshold = capacity * loadFactorPercent / 100;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    private void rehash()
    {
        int oldCapacity = this.buckets.length;
        HashEntry[] oldBuckets = this.buckets;
        // Grows 101 buckets to 203 with threshold 152 at 75 percent. Entries are pushed onto the
        // front of their new chains, so the order within a bucket can change.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry[] newBuckets = new HashEntry[newCapacity];
        this.threshold = this.loadFactorPercent * newCapacity / 100;
        this.buckets = newBuckets;

        int v;
        for (v = oldCapacity; v-- > 0; )
        {
            HashEntry next;
            for (HashEntry entry = oldBuckets[v]; entry != null; entry = next)
            {
                next = entry.next;
                // Clearing the sign bit keeps the index non-negative for negative keys.
                int index = (entry.hash & Integer.MAX_VALUE) % newCapacity;
                entry.next = newBuckets[index];
                newBuckets[index] = entry;
            }
        }

    }

    public final int size()
    {
        return this.count;
    }

    public final Object put(int key, Object value)
    {
        if (value == null)
        {
            // Null values are refused, so a null from get or remove means the key was absent.
            throw new NullPointerException();
        }
        else
        {
            HashEntry[] table = this.buckets;
            int index = (key & Integer.MAX_VALUE) % table.length;

            for (HashEntry e = table[index]; e != null; e = e.next)
            {
                if (e.hash == key && e.key == key)
                {
                    Object old = e.value;
                    e.value = value;
                    return old;
                }
            }

            // Only new keys reach this check, so replacing an existing key never grows the table.
            // With 75 entries at threshold 75, the 76th new key rehashes first and then re-enters
            // put, which inserts it into the larger table.
            if (this.count >= this.threshold)
            {
                this.rehash();
                return this.put(key, value);
            }
            else
            {
                HashEntry e = new HashEntry();
                e.hash = key;
                e.key = key;
                e.value = value;
                e.next = table[index];
                table[index] = e;
                ++this.count;
                return null;
            }
        }
    }

    public final boolean containsKey(int key)
    {
        HashEntry[] table = this.buckets;
        HashEntry e = table[(key & Integer.MAX_VALUE) % table.length];

        while (e != null)
        {
            if (e.hash == key && e.key == key)
            {
                return true;
            }

            e = e.next;
        }

        return false;
    }

    public final IntHashtableEnumerator keys()
    {
        return new IntHashtableEnumerator(this, this.buckets, true);
    }

    public final Object get(int key)
    {
        HashEntry[] table = this.buckets;
        HashEntry e = table[(key & Integer.MAX_VALUE) % table.length];

        while (e != null)
        {
            if (e.hash == key && e.key == key)
            {
                return e.value;
            }

            e = e.next;
        }

        return null;
    }

    public final Enumeration elements()
    {
        return new IntHashtableEnumerator(this, this.buckets, false);
    }

    public final Object remove(int key)
    {
        Object result = null;
        HashEntry[] buckets = this.buckets;
        int index = (key & Integer.MAX_VALUE) % buckets.length;
        HashEntry prev = null;

        HashEntry e;
        for (e = buckets[index]; e != null; e = e.next)
        {
            if (e.hash == key && e.key == key)
            {
                // Unlinks the match from its predecessor, or from the bucket slot when it heads
                // the chain.
                if (prev != null)
                {
                    prev.next = e.next;
                }
                else
                {
                    buckets[index] = e.next;
                }

                --this.count;
                result = e.value;
                break;
            }

            prev = e;
        }

        return result;
    }

    public final void clear()
    {
        HashEntry[] table = this.buckets;

        int index;
        // Nulls each bucket from the end down, and the loop body is empty because the update
        // clause does the work.
        for (index = table.length; --index >= 0; table[index] = null)
        {
        }

        this.count = 0;
    }

    @Override
    public final String toString()
    {
        int lastIndex = this.size() - 1;
        StringBuffer buffer = new StringBuffer();
        Enumeration keys = this.keys();
        Enumeration values = this.elements();
        buffer.append("{");

        // Both enumerators are built over the same bucket array. The loop takes exactly size()
        // items from each and pairs keys with values by position.
        for (int i = 0; i <= lastIndex; ++i)
        {
            String key = keys.nextElement().toString();
            String value = values.nextElement().toString();
            buffer.append(key + "=" + value);
            if (i < lastIndex)
            {
                buffer.append(", ");
            }
        }

        buffer.append("}");
        return buffer.toString();
    }
}
