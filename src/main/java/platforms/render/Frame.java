package platforms.render;

/**
 * One image of a tile level: its pieces are the global piece ids firstId .. firstId + count - 1,
 * and regions holds each piece's [u, v, w, h] in that image.
 */
public final class Frame {
    /**
     * For example, firstId 40 and count 3 cover pieces 40, 41 and 42.
     */
    public final int       firstId;
    public final int       count;
    public final short     imageId;
    public final short[][] regions;

    /**
     * The regions array is stored as passed, so later changes to it show through.
     */
    public Frame(int firstId, int count, short imageId, short[][] regions) {
        this.firstId = firstId;
        this.count = count;
        this.imageId = imageId;
        this.regions = regions;
    }
}
