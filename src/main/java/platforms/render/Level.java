package platforms.render;

/**
 * A tile level: its tile map (animations), the images (parts) its pieces come from, and for each
 * piece of each tile the part it is drawn from (partIndex). The layout values (rows, columns, tile
 * size) are read through ResourceManager.getLayout.
 */
public final class Level {
    public final int[][] animations;
    public final Frame[] parts;
    public final int[]   partIndex;
    /**
     * One pieces-per-tile count and one piece size apply to every tile of the level.
     */
    public final int     piecesPerTile;
    public final int     pieceWidth;
    public final int     pieceHeight;

    public Level(int rows, int columns, int tileWidth, int tileHeight, int[][] animations, Frame[] parts,
                 int[] partIndex, int piecesPerTile, int pieceWidth, int pieceHeight) {
        // The arrays are stored as passed, not copied, so later changes to them show in the level.
        this.animations = animations;
        this.parts = parts;
        this.partIndex = partIndex;
        this.piecesPerTile = piecesPerTile;
        this.pieceWidth = pieceWidth;
        this.pieceHeight = pieceHeight;
    }
}
