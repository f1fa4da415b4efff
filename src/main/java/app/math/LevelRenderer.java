/*
 * Draws a sprite's vector shapes (rectangles, ovals, rounded rectangles and wrapped text), clipped
 * to the sprite's bounds, and can mirror or rotate them about the sprite centre. Each shape is an
 * int record: [0] type, [1..4] x, y, width, height, [5] outline colour slot in tileRefs, [6] fill
 * colour slot in imageRefs (or, for type 3, link-list slot), then type-specific fields. init sizes
 * the records; setAnimation, setCoords and setValue fill them. setFrame rebuilds originalObjects
 * and originalLinks from the snapshot in objects and links, then transforms them; draw renders
 * originalObjects. update drops all state.
 */
package app.math;

import platforms.Android.GlSurfaceRenderer;
import platforms.Android.GraphicsContext;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;
import platforms.render.Updatable;

public final class LevelRenderer implements Updatable {
    private TextBlock sprite;
    private int currentFrame;
    /**
     * Working records that draw reads and transform rewrites in place.
     */
    private int[][] originalObjects;
    /**
     * Untransformed snapshot taken by computeCenter; it is copied back before each transform, so
     * rotations never pile up.
     */
    private int[][] objects;
    private int[][] tileRefs;
    private int[][] imageRefs;
    private FontRenderer[] fonts;
    private String[] strings;
    private int[][] originalLinks;
    private int[][] links;
    /**
     * Stays true until the first setValue or setFrame takes the snapshot.
     */
    private boolean needsInit;
    private int centerY;
    private int centerX;

    {
        needsInit = true;
        currentFrame = 0;
    }

    /**
     * Codes 1 to 7 combine a horizontal mirror about centerX with a rotation about the centre,
     * always mirroring first; 0 and any other value leave obj unchanged.
     */
    public static void transform(int[] obj, int rotation, int centerX, int centerY, int[][] linkPoints) {
        switch (rotation) {
            case 1: {
                //flip horizontal
                mirror(obj, centerX, linkPoints);
                //rotate 180
                rotateRect(obj, 180, centerX, centerY, linkPoints);
                break;
            }
            case 2: {
                //horizontal flip
                mirror(obj, centerX, linkPoints);
                break;
            }
            case 3: {
                rotateRect(obj, 180, centerX, centerY, linkPoints);
                break;
            }
            case 4: {
                mirror(obj, centerX, linkPoints);
                rotateRect(obj, 270, centerX, centerY, linkPoints);
                break;
            }
            case 7: {
                //horizontal flip, then falls through to the 90 degree rotation
                mirror(obj, centerX, linkPoints);
            }
            case 5: {
                rotateRect(obj, 90, centerX, centerY, linkPoints);
                break;
            }
            case 6: {
                rotateRect(obj, 270, centerX, centerY, linkPoints);
                break;
            }
        }
    }

    private static void copy2D(int[][] source, int[][] destination) {
        for (int i = 0, ii = source.length; i < ii; i++) {
            for (int j = 0, jj = source[i].length; j < jj; j++) {
                destination[i][j] = source[i][j];
            }
        }
    }

    /**
     * Reflects the box so its right edge becomes its left: x' = 2*centerX - (x + width). With
     * centerX 50, x 10 and width 20, x' is 70, so 10..30 becomes 70..90. Type 3 link x coordinates
     * are reflected in place.
     */
    private static void mirror(int[] obj, int centerX, int[][] link) {
        obj[1] = centerX - (obj[1] + obj[3]) + centerX;
        if (obj[0] == 3) {
            int[] points = link[obj[6]];
            for (int j = 0; j < points.length; j += 2) {
                points[j] = centerX - points[j] + centerX;
            }
        }
    }

    /**
     * True for codes 4 to 7, each of which includes a 90 or 270 degree turn and so swaps width and
     * height.
     */
    public static boolean isFlipped(int rotation) {
        return rotation == 5 || rotation == 7 || rotation == 6 || rotation == 4;
    }

    /**
     * Only the first three corners are read. After a multiple-of-90 turn, the edges from the first
     * corner to the second and third corners still span both axes, so those three corners fix the
     * new bounding box.
     */
    private static void rotateRect(int[] obj, int degrees, int centerX, int centerY, int[][] links) {
        int[] rectangle = new int[]{
                obj[1], obj[2],
                obj[1] + obj[3], obj[2],
                obj[1], obj[2] + obj[4],
                obj[1] + obj[3], obj[2] + obj[4]
        };
        rotatePoints(rectangle, degrees, centerX, centerY);
        if (obj[0] == 3) {
            int[] linkPoints = links[obj[6]];
            rotatePoints(linkPoints, degrees, centerX, centerY);
        }
        obj[1] = Math.min(Math.min(rectangle[0], rectangle[2]), rectangle[4]);
        obj[2] = Math.min(Math.min(rectangle[1], rectangle[3]), rectangle[5]);
        obj[3] = Math.max(Math.max(rectangle[0], rectangle[2]), rectangle[4]) - obj[1];
        obj[4] = Math.max(Math.max(rectangle[1], rectangle[3]), rectangle[5]) - obj[2];
    }

    /**
     * Shifts each point to the origin, rotates it, then shifts it back. For 90 and 270 the offsets
     * swap because the sprite's width and height swap. With a 100x40 sprite centred at (50,20),
     * points are re-centred on (20,50), the centre of a 40x100 box.
     */
    private static void rotatePoints(int[] list, int degrees, int centerX, int centerY) {
        int swapX = centerX;
        int swapY = centerY;
        if (degrees % 180 != 0) {
            swapX = centerY;
            swapY = centerX;
        }
        for (int i = 0; i < list.length; i += 2) {
            list[i] -= centerX;
            list[i + 1] -= centerY;
            int rotatedX = (int) FixedMath.rotateX(list[i], list[i + 1], degrees);
            int rotatedY = (int) FixedMath.rotateY(list[i], list[i + 1], degrees);
            list[i] = rotatedX + swapX;
            list[i + 1] = rotatedY + swapY;
        }
    }

    /**
     * Positions are offset by the layout engine's screen position. The fill uses the imageRefs
     * colour and the outline the tileRefs colour; either is skipped when its first component is
     * -1.
     */
    private void drawType0(GraphicsContext g, int[] obj) {
        int tileIndex = obj[5];
        int imageIndex = obj[6];

        int width = Viewport.toGridX(obj[3], true);
        int height = Viewport.toGridY(obj[4], true);
        int x = Viewport.toGridX(obj[1], false) + sprite.layoutEngine.getX();
        int y = Viewport.toGridY(obj[2], false) + sprite.layoutEngine.getY();
        int[] image = imageRefs[imageIndex];
        if (-1 != image[0]) {
            g.setColor(image[0], image[1], image[2]);
            g.fillRect(x, y, width, height);
        }
        int[] tile = tileRefs[tileIndex];
        if (-1 != tile[0]) {
            g.setColor(tile[0], tile[1], tile[2]);
            g.drawRect(x, y, width, height);
        }

    }

    /**
     * Same placement and colour rules as drawType0, drawn as an oval.
     */
    private void drawType1(GraphicsContext g, int[] obj) {
        int tileIndex;
        int imageIndex;
        int x;
        int y;
        int width;
        int height;
        int[] tile;
        tileIndex = obj[5];
        imageIndex = obj[6];
        int[] image = imageRefs[imageIndex];
        width = Viewport.toGridX(obj[3], true);
        height = Viewport.toGridY(obj[4], true);
        x = Viewport.toGridX(obj[1], false) + sprite.layoutEngine.getX();
        y = Viewport.toGridY(obj[2], false) + sprite.layoutEngine.getY();
        if (-1 != image[0]) {
            g.setColor(image[0], image[1], image[2]);
            g.fillOval(x, y, width, height);
        }
        tile = tileRefs[tileIndex];
        if (-1 != tile[0]) {
            g.setColor(tile[0], tile[1], tile[2]);
            g.drawOval(x, y, width, height);
        }
    }

    /**
     * The corner arc size comes from obj[7]*2 in each axis. Nothing is computed when neither
     * colour is set.
     */
    private void drawType2(GraphicsContext g, int[] obj) {
        int tileIndex;
        int imageIndex;
        tileIndex = obj[5];
        imageIndex = obj[6];
        int[] image = imageRefs[imageIndex];
        int tile[] = tileRefs[tileIndex];
        if ((-1 != image[0]) || (-1 != tile[0])) {
            int sourceWidth = Viewport.toGridX(obj[7] * 2, true);
            int sourceHeight = Viewport.toGridY(obj[7] * 2, true);
            int x = Viewport.toGridX(obj[1], false) + sprite.layoutEngine.getX();
            int y = Viewport.toGridY(obj[2], false) + sprite.layoutEngine.getY();
            int width = Viewport.toGridX(obj[3], true);
            int height = Viewport.toGridY(obj[4], true);
            if (-1 != image[0]) {
                g.setColor(image[0], image[1], image[2]);
                g.fillRoundRect(x, y, width, height, sourceWidth, sourceHeight);
            }
            if (-1 != tile[0]) {
                g.setColor(tile[0], tile[1], tile[2]);
                g.drawRoundRect(x, y, width, height, sourceWidth, sourceHeight);
            }
        }
    }

    private void drawType3(GraphicsContext g, int[] obj) {
        int tileIndex = obj[5];
        int[] tile = tileRefs[tileIndex];
        if (-1 != tile[0]) {
            g.setColor(tile[0], tile[1], tile[2]);
        }
    }

    /**
     * Draws the oval background, then wraps strings[obj[8]] with fonts[obj[7]] inside the box,
     * clipped to it. obj[9] and obj[10] == 0 pass straight to drawWrapped. The caller's clip is
     * restored afterwards.
     */
    private void drawType4(GraphicsContext g, int[] obj) {
        int previousX, previousY, previousWidth, previousHeight;
        drawType1(g, obj);
        previousX = g.getClipX();
        previousY = g.getClipY();
        previousWidth = g.getClipWidth();
        previousHeight = g.getClipHeight();
        g.setClip(Viewport.toGridX(obj[1], false) + sprite.layoutEngine.getX(), Viewport.toGridY(obj[2], false) + sprite.layoutEngine.getY(), Viewport.toGridX(obj[3], true), Viewport.toGridY(obj[4], true));
        fonts[obj[7]].drawWrapped(strings[obj[8]], Viewport.toGridX(obj[1], false) + sprite.layoutEngine.getX(), Viewport.toGridY(obj[2], false) + sprite.layoutEngine.getY(), Viewport.toGridX(obj[3], true), obj[9], obj[10] == 0);
        g.setClip(previousX, previousY, previousWidth, previousHeight);
    }

    /**
     * Deep-copies records and link lists into the snapshot. The centre uses integer halves, so a
     * 101-wide sprite gets centerX 50.
     */
    private void computeCenter() {
        objects = new int[originalObjects.length][];
        int j;
        for (int i = 0; i < originalObjects.length; i++) {
            objects[i] = new int[originalObjects[i].length];
            for (j = 0; j < originalObjects[i].length; j++) {
                objects[i][j] = originalObjects[i][j];
            }
        }
        links = new int[originalLinks.length][];
        for (int i = 0; i < originalLinks.length; i++) {
            links[i] = new int[originalLinks[i].length];
            for (j = 0; j < originalLinks[i].length; j++) {
                links[i][j] = originalLinks[i][j];
            }
        }
        centerX = sprite.layoutEngine.getSpriteWidth() / 2;
        centerY = sprite.layoutEngine.getSpriteHeight() / 2;
    }

    /**
     * Clears everything and sets needsInit, so init must run again; until then draw returns early
     * on the null records.
     */
    @Override
    public final void update() {
        needsInit = true;
        currentFrame = 0;
        centerX = 0;
        centerY = 0;
        originalObjects = null;
        objects = null;
        tileRefs = null;
        imageRefs = null;
        fonts = null;
        strings = null;
        originalLinks = null;
        links = null;
        sprite = null;
    }

    /**
     * Writes field key of record 0 in the snapshot, copies the snapshot over the working records,
     * then re-applies the frame. currentFrame is zeroed first so setFrame does not return early:
     * with frame 3, setFrame(3) sees 0 != 3 and transforms again.
     */
    public final void setValue(int key, int value) {
        if (needsInit) {
            needsInit = false;
            computeCenter();
        }
        int frame = currentFrame;
        currentFrame = 0;
        objects[0][key] = value;
        copy2D(objects, originalObjects);
        if (frame != 0) setFrame(frame);
    }

    /**
     * key is a record index. Only type 4 records have a field 8, so any other type throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setText(int key, String value) {
        strings[originalObjects[key][8]] = value;
    }

    /**
     * Record sizes depend on type: 7 ints for types 0, 1 and 3; 8 for type 2 (corner size at 7);
     * 11 for type 4 (font, string and two wrap arguments). Fill, link and font/string slots are
     * numbered consecutively per kind; types {0,3,4} give fill slots 0 and 1 to records 0 and 2,
     * link 0 to record 1, and font 0 to record 2. An unknown type leaves the record null and the
     * next line throws.
     */
    public final void init(TextBlock sprite, int[] objectTypes) {
        this.sprite = sprite;
        originalObjects = new int[objectTypes.length][];
        int imageRefIndex = 0;
        int fontIndex = 0;
        int linkIndex = 0;
        for (int i = 0; i < objectTypes.length; i++) {
            int type = objectTypes[i];
            switch (type) {
                case 0:
                    originalObjects[i] = new int[7];
                    break;
                case 1:
                    originalObjects[i] = new int[7];
                    break;
                case 2:
                    originalObjects[i] = new int[8];
                    break;
                case 3:
                    originalObjects[i] = new int[7];
                    break;
                case 4:
                    originalObjects[i] = new int[11];
                    break;
                default:
                    break;
            }
            originalObjects[i][0] = type;
            // The outline slot equals the record index, so tileRefs has one row per record.
            originalObjects[i][5] = i;
            if (3 != type) {
                originalObjects[i][6] = imageRefIndex++;
            } else {
                originalObjects[i][6] = linkIndex++;
            }
            if (4 == type) {
                originalObjects[i][7] = fontIndex;
                originalObjects[i][8] = fontIndex;
                fontIndex++;
            }
        }
        tileRefs = new int[originalObjects.length][3];
        imageRefs = new int[imageRefIndex][3];
        fonts = new FontRenderer[fontIndex];
        strings = new String[fontIndex];
        // Each link list starts with no points.
        originalLinks = new int[linkIndex][0];
    }

    public final void draw(GraphicsContext g) {
        // The batch painter is flushed before the direct draw calls, and the clip is narrowed to
        // the sprite's box for all shapes.
        if (originalObjects == null || originalObjects.length <= 0) return;
        GlSurfaceRenderer.batchPainter.flush();
        int previousX = g.getClipX();
        int previousY = g.getClipY();
        int previousWidth = g.getClipWidth();
        int previousHeight = g.getClipHeight();
        LayoutEngine layoutEngine = sprite.layoutEngine;
        g.setClip(layoutEngine.getX(), layoutEngine.getY(), Viewport.toGridX(layoutEngine.getSpriteWidth(), true), Viewport.toGridY(layoutEngine.getSpriteHeight(), true));
        for (int j = 0; j < originalObjects.length; j++) {
            // Skips null or empty records.
            if (originalObjects[j] == null || originalObjects[j].length == 0) continue;
            int[] obj = originalObjects[j];
            switch (obj[0]) {
                case 0:
                    drawType0(g, obj);
                    break;
                case 1:
                    drawType1(g, obj);
                    break;
                case 2:
                    drawType2(g, obj);
                    break;
                case 3:
                    drawType3(g, obj);
                    break;
                case 4:
                    drawType4(g, obj);
                    break;
            }
        }
        g.setClip(previousX, previousY, previousWidth, previousHeight);
    }

    /**
     * Sets colours for record 0 only: the outline from tile and the fill from img, copying three
     * ints from each.
     */
    public final void setCoords(int[] tile, int[] img) {
        System.arraycopy(tile, 0, tileRefs[originalObjects[0][5]], 0, 3);
        System.arraycopy(img, 0, imageRefs[originalObjects[0][6]], 0, 3);
    }

    /**
     * update[0] lists record indices, and row i (from 1) edits record update[0][i-1] as (field,
     * value) pairs. For fields 5 and 6, -1 clears the colour; otherwise its three components are
     * read at j+1, j+3 and j+5 and j skips 6 in total, so the row {5,255,0,128,0,64} sets the
     * outline to (255,128,64). Field 11 picks a FontRenderer instance, 12 picks a resource string,
     * and any other field is written into the record.
     */
    public final void setAnimation(int[][] update) {
        int valueIndex;
        for (int i = 1; i < update.length; i++) {
            for (int j = 0; j < update[i].length; j += 2) {
                valueIndex = j + 1;
                if (update[i][j] == 6) {
                    int[] ref = imageRefs[originalObjects[update[0][i - 1]][update[i][j]]];
                    if (update[i][valueIndex] == -1) {
                        ref[0] = -1;
                    } else {
                        ref[0] = update[i][valueIndex];
                        valueIndex = j + 3;
                        ref[1] = update[i][valueIndex];
                        valueIndex = j + 5;
                        ref[2] = update[i][valueIndex];
                        j += 4;
                    }
                } else if (update[i][j] == 5) {
                    int[] ref = tileRefs[originalObjects[update[0][i - 1]][update[i][j]]];
                    if (update[i][valueIndex] == -1) {
                        ref[0] = -1;
                    } else {
                        ref[0] = update[i][valueIndex];
                        valueIndex = j + 3;
                        ref[1] = update[i][valueIndex];
                        valueIndex = j + 5;
                        ref[2] = update[i][valueIndex];
                        j += 4;
                    }
                } else if (update[i][j] == 11) {
                    fonts[originalObjects[update[0][i - 1]][7]] = FontRenderer.instances[update[i][valueIndex]];
                } else if (update[i][j] == 12) {
                    strings[originalObjects[update[0][i - 1]][8]] = ResourceManager.strings[update[i][valueIndex]];
                } else {
                    originalObjects[update[0][i - 1]][update[i][j]] = update[i][valueIndex];
                }
            }
        }
    }

    /**
     * Does nothing if the frame is unchanged. Otherwise it copies the snapshot's records and link
     * lists back, then applies transform to every record; frame 0 leaves them untransformed.
     */
    public final void setFrame(int frame) {
        if (currentFrame == frame) return;
        if (needsInit) {
            needsInit = false;
            computeCenter();
        }
        copy2D(objects, originalObjects);
        copy2D(links, originalLinks);
        if (frame != 0) {
            for (int i = 0; i < originalObjects.length; i++) {
               transform(originalObjects[i], frame, centerX, centerY, originalLinks);
            }
        }
        currentFrame = frame;
    }
}
