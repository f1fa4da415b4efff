/*
 * Tracks pairs of sprite index and serial number for sprites owned by a World, stored flat so pair
 * k sits at entries[2k] and entries[2k+1]. A pair is dead when its key is -1, when its slot no
 * longer holds the recorded serial, or, for countLive, isLive and firstKey, when its sprite is
 * recycled. compact drops dead pairs only while lockCount is zero, so pair positions stay stable
 * between lock and unlock. slotFor adds or finds pairs; keyAt, isLive and firstKey read them by
 * position.
 */
package app.math;

import game.World;

import platforms.render.ResourceManager;

public final class LevelObjectTable {
    private final int initialSize;
    public int lockCount;
    /**
     * Even offsets hold a sprite index, or -1 once removed; odd offsets hold the serial seen when
     * the pair was added.
     */
    private int[] entries;
    private World owner;
    private int usedLength;
    private int count;
    private boolean needsCompaction;

    private LevelObjectTable(LevelObjectTable other) {
        lockCount = 0;
        initialSize = 4;
        owner = other.owner;
        entries = new int[other.entries.length];
        System.arraycopy(other.entries, 0, entries, 0, entries.length);
        usedLength = other.usedLength;
        count = other.count;
        needsCompaction = other.needsCompaction;
    }

    public LevelObjectTable(World owner) {
        lockCount = 0;
        initialSize = 4;
        this.owner = owner;
        init();
    }

    private int addEntry(int key, int value) {
        if (entries.length == usedLength) grow();
        entries[usedLength] = key;
        entries[usedLength + 1] = value;
        usedLength += 2;
        ++count;
        return usedLength - 2;
    }

    /**
     * Returns the flat offset of the pair. The same index with a different serial means the slot
     * was reused, so the old pair is marked -1 and a fresh pair is appended.
     */
    private int findOrAddEntry(int key, int value) {
        int i;
        for (i = 0; i < count * 2; i += 2) {
            if (entries[i] == key) {
                if (entries[i + 1] == value) return i;
                entries[i] = -1;
            }
        }
        return addEntry(key, value);
    }

    private void init() {
        entries = new int[initialSize * 2];
        usedLength = 0;
        count = 0;
        needsCompaction = false;
    }

    /**
     * When dead pairs exist and no lock is held, compaction is tried first and may free enough
     * room. Otherwise capacity doubles, e.g. 4 pairs in 8 ints become 16 ints. While locked,
     * needsCompaction stays set so unlock compacts later.
     */
    private void grow() {
        if (countLive() < count) {
            needsCompaction = true;
            if (lockCount == 0) {
                compact();
                if (entries.length > usedLength) return;
            }
        }
        int[] newEntries = new int[(count * 2 * 2)];
        for (int i = 0; i < count * 2; i++) {
            newEntries[i] = entries[i];
        }
        entries = newEntries;
    }

    /**
     * Slides surviving pairs down in order and shrinks count and usedLength to match. Recycled
     * sprites whose serial still matches are kept.
     */
    private void compact() {
        int srcIndex = 0;
        for (int i = 0; i < count * 2; i += 2) {
            if (entries[i] != -1 && owner.slotHasSerial(entries[i], entries[i + 1])) {
                if (srcIndex != i) {
                    entries[srcIndex] = entries[i];
                    entries[srcIndex + 1] = entries[i + 1];
                }
                srcIndex += 2;
            }
        }
        needsCompaction = false;
        usedLength = srcIndex;
        count = srcIndex / 2;
    }

    private int countLive() {
        int result = 0;
        for (int i = 0; i < count * 2; i += 2) {
            if (entries[i] != -1 && owner.slotHasSerial(entries[i], entries[i + 1]) && !owner.getSpriteAt(entries[i]).recycled)
                result++;
        }
        return result;
    }

    @Override
    public final LevelObjectTable clone() {
        return new LevelObjectTable(this);
    }

    /**
     * i is a pair position, not a flat offset.
     */
    public final boolean isLive(int i) {
        return entries[i * 2] != -1 && owner.slotHasSerial(entries[i * 2], entries[i * 2 + 1]) && !owner.getSpriteAt(entries[i * 2]).recycled;
    }

    public final int keyAt(int i) {
        return entries[i * 2];
    }

    public final void lock() {
        ++lockCount;
    }

    public final int slotFor(int spriteIndex) {
        TextBlock sprite = owner.getSpriteAt(spriteIndex);
        return (sprite == null) ? -1 : findOrAddEntry(spriteIndex, sprite.serialNumber);
    }

    public final void unlock() {
        // Unbalanced unlock throws rather than letting lockCount go negative.
        if (lockCount == 0) throw new RuntimeException(ResourceManager.strings[127]);
        --lockCount;
        if (lockCount == 0 && needsCompaction) {
            compact();
        }
    }

    /**
     * Returns the first live key, or -1 when none exist. Pairs whose serial changed are marked -1
     * along the way; recycled sprites are skipped but left unmarked.
     */
    public final int firstKey() {
        for (int i = 0; i < count * 2; i += 2) {
            if (entries[i] != -1) {
                if (owner.slotHasSerial(entries[i], entries[i + 1])) {
                    if (!owner.getSpriteAt(entries[i]).recycled) return entries[i];
                } else {
                    entries[i] = -1;
                }
            }
        }
        return -1;
    }

    public final int size() {
        return count;
    }

    public final void clear() {
        init();
    }
}
