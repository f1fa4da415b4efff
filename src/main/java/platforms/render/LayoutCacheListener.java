package platforms.render;

import platforms.Android.tools.EvictionPolicy;

/**
 * Eviction policy for the font renderer's layout cache. Tracks the total number of characters across
 * all cached layouts and signals for eviction when the count reaches a limit.
 */
final class LayoutCacheListener implements EvictionPolicy {
    /**
     * Keeps a running character count so the cache can be bounded.
     */
    private FontRenderer owner;
    private int          totalSize;

    /**
     * Creates a new listener attached to the given font renderer.
     *
     * @param owner the owning font renderer
     */
    LayoutCacheListener(FontRenderer owner) {
        this.owner = owner;
        this.totalSize = 0;
    }

    /**
     * Registers a new entry and tracks its character count.
     *
     * @param entry the cached layout being added
     */
    private void addEntry(CachedLayout entry) {
        this.totalSize += entry.charCount;
    }

    /**
     * Disposes an entry's layout and decreases the tracked character count.
     *
     * @param entry the cached layout being removed (may be null)
     */
    private void removeEntry(CachedLayout entry) {
        if (entry != null) {
            // The entry's layout is disposed when it is evicted, so a removed CachedLayout must
            // not be drawn again.
            this.totalSize -= entry.charCount;
            if (entry.layout != null) {
                entry.layout.dispose();
            }
        }
    }

    @Override
    public final void reset() {
        // Only the counter is reset here; the layouts are not disposed.
        this.totalSize = 0;
    }

    @Override
    public final void onAdd(Object obj) {
        this.addEntry((CachedLayout) obj);
    }

    @Override
    public final void onRemove(Object obj) {
        this.removeEntry((CachedLayout) obj);
    }

    @Override
    public final boolean shouldEvict() {
        // Eviction starts once cached layouts hold 500 or more characters.
        return this.totalSize >= 500;
    }
}
