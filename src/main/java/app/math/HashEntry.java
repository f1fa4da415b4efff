/*
 * Forms one link in an IntHashtable bucket chain. clone copies the rest of the chain recursively
 * but shares the value objects.
 */
package app.math;

final class HashEntry
{
    int hash;
    Object value;
    int key;
    HashEntry next;

    @Override
    protected final Object clone()
    {
        HashEntry copy = new HashEntry();
        copy.hash = this.hash;
        copy.key = this.key;
        copy.value = this.value;
        copy.next = this.next != null ? (HashEntry) this.next.clone() : null;
        return copy;
    }
}
