package platforms.render;

import platforms.Android.tools.Texture;

/**
 * references counts the users holding the texture, and loadedAt is set from the clock when the
 * entry is made.
 */
final class CachedImage {
    public long    loadedAt;
    public int     references;
    public Texture texture;

    public CachedImage(Texture image, int references) {
        loadedAt = System.currentTimeMillis();
        this.references = references;
        this.texture = image;
    }
}
