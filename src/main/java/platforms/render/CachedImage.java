package platforms.render;

import platforms.Android.tools.Texture;

/**
 * size records the texture's weight and loadedAt is set from the clock when the entry is made.
 */
final class CachedImage {
    public long    loadedAt;
    public int     size;
    public Texture texture;

    public CachedImage(Texture image, int size) {
        loadedAt = System.currentTimeMillis();
        this.size = size;
        this.texture = image;
    }
}
