/*
 * Cache entry for one drawn string: its length, which LayoutCacheListener sums to decide eviction,
 * and its quad batch, which is null for an all-whitespace string.
 */
package platforms.render;

import platforms.Android.tools.QuadBatch;

final class CachedLayout {
    public int       charCount;
    public QuadBatch layout;

    public CachedLayout(int charCount, QuadBatch layout) {
        this.charCount = charCount;
        this.layout = layout;
    }
}
