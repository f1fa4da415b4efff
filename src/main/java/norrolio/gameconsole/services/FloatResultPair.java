/*
 * Untyped holder of two values; ParcelableFloatResult stores a Float as first and an Integer as
 * second, then casts them back when read.
 */
package norrolio.gameconsole.services;

final class FloatResultPair {
    private Object first;
    private Object second;

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public FloatResultPair(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }
}
