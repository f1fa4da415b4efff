package platforms.render;

/**
 * Groups sprite frames under an id and a short x, y pair; the parts array may be replaced.
 */
public final class SpriteSheet {
    public final int     id;
    public final short   x;
    public final short   y;
    public SpriteFrame[] parts;

    public SpriteSheet(int id, short x, short y, SpriteFrame[] parts) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.parts = parts;
    }
}
