/*
 * Walks an IntHashtable's bucket array from the last bucket to the first, following each bucket's
 * HashEntry chain. nextKey yields raw int keys, while nextElement yields boxed keys or stored
 * values depending on integerKeys. All three methods share bucketIndex and nextEntry, so mixing
 * calls advances one common cursor.
 */
package app.math;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class IntHashtableEnumerator implements Enumeration {
    private IntHashtable owner;
    private HashEntry[] buckets;
    private boolean integerKeys;
    private int bucketIndex;
    private HashEntry nextEntry;

    IntHashtableEnumerator(IntHashtable owner, HashEntry[] buckets, boolean integerKeys) {
        this.owner = owner;
        this.buckets = buckets;
        this.integerKeys = integerKeys;
        // Starts one past the end, and every scan pre-decrements, so with 4 buckets the order is
        // 3, 2, 1, 0.
        bucketIndex = buckets.length;
    }

    public final int nextKey() {
        if (nextEntry == null) {
            while ((bucketIndex-- > 0) && (nextEntry = buckets[bucketIndex]) == null);
        }
        if (nextEntry == null) throw new NoSuchElementException("IntHashtableEnumerator");
        HashEntry entry = nextEntry;
        nextEntry = entry.next;
        return entry.key;
    }

    @Override
    public final boolean hasMoreElements() {
        if (nextEntry == null) {
            do {
                if (bucketIndex-- <= 0) return false;
            } while ((nextEntry = buckets[bucketIndex]) == null);
        }
        return true;
    }

    @Override
    public final Object nextElement() {
        if (nextEntry == null) {
            while ((bucketIndex-- > 0) && (nextEntry = buckets[bucketIndex]) == null);
        }
        if (nextEntry == null) throw new NoSuchElementException("IntHashtableEnumerator");
        HashEntry entry = nextEntry;
        nextEntry = entry.next;
        return integerKeys ? new Integer(entry.key) : entry.value;
    }
}
