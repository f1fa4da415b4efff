package platforms.render;

/**
 * Information about a glyph in a font. This class stores the position, size, and advance information for a
 * single character glyph.
 */
final class GlyphInfo {
    /**
     * width and height size the drawn quad; texU, texV, texWidth and texHeight select the source
     * area in the font texture.
     */
    public final int   width;
    private int       index;
    /**
     * Added to the pen position when the quad is placed; not added to the advance.
     */
    public final int   offsetX;
    /**
     * The amount the pen moves after this glyph, separate from the quad width.
     */
    public final int   advance;
    public final int   height;
    public final short texU;
    public final short texV;
    public final short texWidth;
    public final short texHeight;

    /**
     * Creates a new GlyphInfo instance with the given parameters.
     *
     * @param charWidth   the width of the glyph quad
     * @param glyphIndex  the glyph's index in the font data
     * @param leftBearing the horizontal offset at which the glyph quad is drawn
     * @param advance     the distance until the next glyph should be drawn
     * @param height      the height of the glyph quad
     * @param texU        the x position of the glyph in the font texture
     * @param texV        the y position of the glyph in the font texture
     * @param texWidth    the width of the glyph in the font texture
     * @param texHeight   the height of the glyph in the font texture
     */
    public GlyphInfo(int charWidth, int glyphIndex, int leftBearing, int advance, int height, short texU, short texV,
                     short texWidth, short texHeight) {
        this.width = charWidth;
        this.index = glyphIndex;
        this.offsetX = leftBearing;
        this.advance = advance;
        this.height = height;
        this.texU = texU;
        this.texV = texV;
        this.texWidth = texWidth;
        this.texHeight = texHeight;
    }
}
