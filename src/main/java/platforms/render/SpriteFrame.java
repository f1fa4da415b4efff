/*
 * Holds one sprite frame: a kind code, an offsets array, its drawn width and height, an origin,
 * the source width and height and the pixel data as rows of shorts. All fields except pixels and
 * frameIndex are final, origin stays private, and frameIndex starts at 0.
 */
package platforms.render;

public final class SpriteFrame {
    public final short      kind;
    public final int[]      offsets;
    public final int        width;
    public final int        height;
    private int             originX;
    private int             originY;
    public final int        sourceWidth;
    public final int        sourceHeight;
    public short[][]        pixels;
    public int              frameIndex;

    public SpriteFrame(short kind, int[] offsets, int width, int height, int originX, int originY, int sourceWidth,
                       int sourceHeight, short[][] pixels) {
        this.kind = kind;
        this.offsets = offsets;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.pixels = pixels;
        frameIndex = 0;
    }
}
