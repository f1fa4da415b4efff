/*
 * Draws and measures text for one of fourteen bitmap fonts, built by initFonts into the static
 * instances array. Each renderer reads its font metrics and per-character glyph rows from
 * ResourceManager. It lays a string out into a QuadBatch of textured glyph quads and keeps that
 * batch in an ExpiringMap keyed by the string, which LayoutCacheListener trims by total character
 * count. Drawing binds the font texture from ResourceManager for one draw and releases it after.
 * Wrapping and width limits come from LineBreaker with this renderer's font id, and the width of
 * each line comes from measureText.
 */
package platforms.render;

import app.math.LineBreaker;
import app.math.Viewport;
import game.GameLoop;
import game.GameMain;
import platforms.Android.tools.ExpiringMap;
import platforms.Android.tools.QuadBatch;
import platforms.Android.tools.Texture;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An image font renderer that draws text using glyph images from a sprite sheet.
 */
public final class FontRenderer {
    /** All available font instances, indexed 0-13. */
    public static FontRenderer[] instances = null;

    /**
     * Per-font cache from string to CachedLayout; clearLayoutCaches empties it for every font.
     */
    private ExpiringMap layoutCache;
    private short       fontImage;
    /**
     * Maps each Character to the GlyphInfo built from its data row; characters absent from it draw
     * nothing.
     */
    private Hashtable   glyphs;
    private Hashtable   spareTable = new Hashtable();
    private int         spaceWidth;
    private int         tabWidth;
    private int         lineHeight;
    private short       fontId;

    /**
     * Creates a font renderer using the default font (id 0).
     */
    private FontRenderer() {
        this((short) 0);
    }

    /**
     * Font info entries used are 0 image id, 1 space width, 2 tab width and 3 line height.
     */
    private FontRenderer(short fontId) {
        int[] metrics = ResourceManager.getFontInfo(fontId);
        this.spaceWidth = metrics[1];
        this.tabWidth = metrics[2];
        this.lineHeight = metrics[3];
        this.fontId = fontId;
        initFont(fontId);
    }

    /**
     * Advance for characters with no glyph: space and tab use the font's widths, anything else
     * moves the pen by 0.
     */
    private int charAdvance(char c) {
        switch (c) {
        case ' ':
            return this.spaceWidth;
        case '\t':
            return this.tabWidth;
        default:
            return 0;
        }
    }

    private static Hashtable buildGlyphTable(int[][] glyphMetrics) {
        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < glyphMetrics.length; i++) {
            int[] glyph = glyphMetrics[i];
            // Row layout: 0 character, 1 index, 2 quad width, 3 x offset, 4 advance, 5 quad
            // height, then texture u, v, width and height.
            hashtable.put(new Character((char) glyph[0]), new GlyphInfo(glyph[2], glyph[1], glyph[3], glyph[4],
                    glyph[5], (short) glyph[6], (short) glyph[7], (short) glyph[8], (short) glyph[9]));
        }
        return hashtable;
    }

    private void initFont(short fontId) {
        this.fontImage = (short) ResourceManager.getFontInfo(fontId)[0];
        this.glyphs = buildGlyphTable(ResourceManager.getGlyphData(fontId));
        this.layoutCache = new ExpiringMap(new LayoutCacheListener(this));
    }

    /**
     * Returns null when every character is whitespace, so the caller can cache that result and
     * skip drawing.
     */
    private final QuadBatch layoutText(String s) {
        int charCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                charCount++;
            }
        }

        // Only non-whitespace characters get quads, so this count sizes the batch.
        if (charCount == 0) {
            return null;
        }

        QuadBatch vertexBuffer = new QuadBatch(charCount, null);
        int totalWidth = 0;

        for (int charIdx = 0; charIdx < s.length(); charIdx++) {
            char c = s.charAt(charIdx);
            GlyphInfo glyph = (GlyphInfo) this.glyphs.get(new Character(c));

            if (glyph != null) {
                // Quads sit on y 0 at the pen position plus the glyph's offset; drawLayout moves
                // the whole batch into place later.
                int quadIdx = vertexBuffer.addQuad(glyph.offsetX + totalWidth, 0, glyph.width, glyph.height);
                vertexBuffer.setQuadUv(quadIdx, glyph.texU, glyph.texV, glyph.texWidth, glyph.texHeight);
                totalWidth += glyph.advance;
            } else {
                totalWidth += charAdvance(c);
            }
        }

        return vertexBuffer;
    }

    /**
     * Does nothing before initFonts has filled instances.
     */
    public static void clearLayoutCaches() {
        if (instances != null) {
            for (int i = 0; i < instances.length; i++) {
                FontRenderer instance = instances[i];
                if (instance != null) {
                    instance.layoutCache.clear();
                }
            }
        }
    }

    /**
     * Draws each character as its own one-character layout, so a digit string reuses at most one
     * cache entry per digit instead of adding an entry for every different number.
     */
    private final void drawGlyphs(String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            GlyphInfo glyph = (GlyphInfo) this.glyphs.get(new Character(c));
            drawLayout(s.substring(i, i + 1), glyph.offsetX + x, y);
            x += glyph.advance;
        }
    }

    /**
     * Width runs from the first glyph's offset to the right edge of the last glyph's quad. Example
     * "ab" with a (offset 1, advance 10) and b (offset 2, width 8): 11 + 10 = 21.
     */
    private int measureText(String s) {
        int len = s.length();

        if (len == 0) {
            return 0;
        }

        int width = 0;
        GlyphInfo glyph = (GlyphInfo) this.glyphs.get(new Character(s.charAt(0)));

        if (glyph != null) {
            width = width + glyph.advance + glyph.offsetX;
        } else {
            width += charAdvance(s.charAt(0));
        }

        // A one-character string counts only its advance plus offset, not its quad width.
        if (len > 1) {
            glyph = (GlyphInfo) this.glyphs.get(new Character(s.charAt(len - 1)));

            if (glyph != null) {
                width = width + glyph.width + glyph.offsetX;
            } else {
                width += charAdvance(s.charAt(len - 1));
            }
            for (int i = 1; i < len - 1; i++) {
                char c = s.charAt(i);
                glyph = (GlyphInfo) this.glyphs.get(new Character(c));

                if (glyph != null) {
                    width += glyph.advance;
                } else {
                    width += charAdvance(c);
                }
            }
        }
        return width;
    }

    /**
     * LineBreaker tables are loaded before any renderer is created. Each constructor reads font
     * info and glyph data for its id, one renderer per id from 13 down to 0.
     */
    public static void initFonts() {
        LineBreaker.loadTables();
        instances = new FontRenderer[14];
        instances[13] = new FontRenderer((short) 13);
        instances[12] = new FontRenderer((short) 12);
        instances[11] = new FontRenderer((short) 11);
        instances[10] = new FontRenderer((short) 10);
        instances[9] = new FontRenderer((short) 9);
        instances[8] = new FontRenderer((short) 8);
        instances[7] = new FontRenderer((short) 7);
        instances[6] = new FontRenderer((short) 6);
        instances[5] = new FontRenderer((short) 5);
        instances[4] = new FontRenderer((short) 4);
        instances[3] = new FontRenderer((short) 3);
        instances[2] = new FontRenderer((short) 2);
        instances[1] = new FontRenderer((short) 1);
        instances[0] = new FontRenderer((short) 0);
    }

    private final void drawLayout(String s, int xPos, int yPos) {
        // Cached by the string itself, so two strings with the same hash keep their own layouts.
        CachedLayout cachedLayout = (CachedLayout) layoutCache.get(s);

        // Whitespace-only strings are cached too, with a null layout, so their count still adds to
        // the eviction total.
        if (cachedLayout == null) {
            cachedLayout = new CachedLayout(s.length(), layoutText(s));
            layoutCache.put(s, cachedLayout);
        }

        if (cachedLayout.layout != null) {
            // Each draw takes the font texture and gives it back with releaseImage right after
            // drawing.
            Texture image = ResourceManager.getImage(fontImage, "fonts");

            if (image == null) {
                throw new RuntimeException("Invalid font image: " + fontImage);
            }

            // The same cached batch is reused at any position, so offset and texture are set again
            // before each draw.
            cachedLayout.layout.setOffset(xPos, yPos);
            cachedLayout.layout.texture = image;
            cachedLayout.layout.draw();
            ResourceManager.releaseImage(fontImage);
        }
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int measureString(String s) {
        return measureText(s);
    }

    /**
     * The requested width is scaled and rounded to the viewport cell before breaking on words; the
     * result is the widest line's measured width.
     */
    public final int maxLineWidth(String s, int maxWidthInput) {
        int maxWidth = Viewport.roundToCell(Viewport.scaleX(maxWidthInput));
        Vector lines = LineBreaker.layoutText(fontId, s, maxWidth, true);

        int widestLine = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int lineWidth = measureString(line);
            widestLine = (widestLine > lineWidth) ? widestLine : lineWidth;
        }
        return widestLine;
    }

    public final void drawString(String s, int x, int y) {
        // Culls text lying entirely above the top or starting below the bottom of the screen,
        // before the centering offsets are added.
        if (s.length() == 0 || getLineHeight() + y < 0 || y > GameMain.screenHeight) {
            return;
        }

        x += GameMain.centerOffsetX;
        y += GameMain.centerOffsetY;
        try {
            // Strings that parse as an int take the per-character path.
            Integer.parseInt(s);
            drawGlyphs(s, x, y);
        } catch (NumberFormatException ex) {
            drawLayout(s, x, y);
        }
    }

    public final void drawAligned(String s, int x, int y, int align) {
        if (s.length() == 0) {
            return;
        }

        if ((align & 4 & (align & 8) & (align & 1)) != 0) {
            throw new IllegalArgumentException(ResourceManager.strings[132]);
        }

        if ((align & 0x10 & (align & 0x20) & (align & 2)) != 0) {
            throw new IllegalArgumentException(ResourceManager.strings[132]);
        }

        // With no vertical flag set, 0x10 is used, which leaves y unchanged.
        if ((align & 0x10 | align & 0x20 | align & 2) == 0) {
            align |= 0x10;
        }

        // Flag 8 puts the right edge at x and flag 1 centers on x; with a 100 wide string and flag
        // 1, x moves left by 50.
        if ((align & 8) != 0) {
            x -= measureString(s);
        } else if ((align & 1) != 0) {
            x -= measureString(s) / 2;
        }

        // Flag 0x20 lifts the text by one line height so it ends at y; flag 2 lifts it by half.
        if ((align & 0x20) != 0) {
            y -= getLineHeight();
        } else if ((align & 2) != 0) {
            y -= getLineHeight() / 2;
        }

        drawString(s, x, y);
    }

    public final void drawWrapped(String s, int x, int y, int width, int align, boolean breakOnWord) {
        if (s.length() == 0) {
            return;
        }

        // Alignment 0 is left, 1 centered and 2 right within width.
        if (align != 0 && align != 1 && align != 2) {
            throw new IllegalArgumentException(ResourceManager.strings[131]);
        }

        int maxWidth = Viewport.roundToCell(2304000L) * width / GameLoop.zoneWidth;
        Vector lines = LineBreaker.layoutText(fontId, s, maxWidth, breakOnWord);

        int xPos = x;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Line i is drawn i line heights below y; for align 0, xPos stays x.
            int yPos = getLineHeight() * i + y;
            int lineWidth = measureString(line);

            if (align == 2) {
                xPos = x + width - lineWidth;
            } else if (align == 1) {
                xPos = x + (width - lineWidth) / 2;
            }

            drawString((String) lines.elementAt(i), xPos, yPos);
        }
    }

    /**
     * An empty string still takes one line height; other strings take one line height per wrapped
     * line.
     */
    public final int getWrappedHeight(String s, int maxWidthInput) {
        if (s.length() == 0) {
            return getLineHeight();
        }

        int maxWidth = Viewport.roundToCell(Viewport.scaleX(maxWidthInput));
        Vector lines = LineBreaker.layoutText(fontId, s, maxWidth, true);
        return lines.size() * getLineHeight();
    }
}
