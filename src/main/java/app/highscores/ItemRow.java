/*
 * A widget holding ListItems in one of two layouts: layoutType 1 stacks every item vertically, and
 * any other value shows only the selected item. contentSize tracks the height the layout needs,
 * and computeStartPosition uses it to place the content at the top, centre or bottom. A pointer
 * press selects the item under it and the release activates that item. Keys are forwarded to the
 * selected item. An optional textured frame is drawn from tile frame sets once initTexture has
 * sized the widget to whole tiles.
 */
package app.highscores;

import game.GameLoop;

import java.util.Enumeration;
import java.util.Vector;

import platforms.Android.GraphicsContext;
import platforms.Android.TileMap;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;

public final class ItemRow extends DualLabelWidget {
    private int alignment;
    private int layoutType;
    private int contentSize;
    private Vector items = new Vector();
    private int itemCount;
    private int selectedIndex = -1;
    /**
     * One third of the renderer's line height. It separates stacked items and insets the clip at
     * the top.
     */
    private final int gap = renderer.getLineHeight() / 3;
    private final int padding = this.gap * 2;
    private boolean textured = false;
    /**
     * Shared by every ItemRow: initTexture reads its cell size and draw reads its frame sets.
     */
    public static int textureId = 0;
    private TileMap tileMap;
    private int columns = 0;
    private int rows = 0;
    private int cellHeight;
    private int cellWidth;

    public ItemRow(int left, int top, int width, int height, int alignment, int layoutType, int style, GameLoop gameLoop, FontRenderer smallFont) {
        super(left, top, width, height, style, gameLoop, smallFont);
        this.alignment = alignment;
        this.layoutType = layoutType;
        contentSize = 0;
    }

    /**
     * Every alignment advances by the gap plus the item's own height.
     */
    private int itemSpace(ListItem listItem) {
        switch (alignment) {
            case 3:
                return gap + listItem.getItemHeight(getWidth());
            default:
                return gap + listItem.getItemHeight(getWidth());
        }
    }

    private void setSelectedIndex(int index) {
        // An unchanged index is skipped. Otherwise the old item loses focus before the new one
        // gains it, and -1 leaves nothing focused.
        if (index != selectedIndex) {
            if (getSelectedItem() != null) {
                getSelectedItem().unfocus();
            }
            selectedIndex = index;
            if (getSelectedItem() != null) {
                getSelectedItem().focus();
            }
        }
    }

    private void updateSize() {
        // Example: contentSize 60, gap 5 and cellHeight 16 give 76. Before a texture is set
        // cellHeight is 0, so the floor is two gaps.
        setHeight(contentSize + Math.max(gap * 2, cellHeight));
    }

    private int computeStartPosition() {
        // Example: top 100, height 80 and content 40 give 120 when centred and 140 at the bottom.
        switch (alignment) {
            case 1:
                return getTop();
            case 2:
                return getTop() + ((getHeight() - contentSize) / 2);
            case 3:
                return (getTop() + getHeight()) - contentSize;
            default:
                return -1;
        }
    }

    public final void clearItems() {
        items.removeAllElements();
        itemCount = 0;
        contentSize = 0;
        selectedIndex = -1;
    }

    @Override
    protected final void onKeyFlags(int keymask) {
        ListItem selectedItem;
        // 292 is 256|32|4, the bits ListItem.handleEvent reacts to. The item's height is taken out
        // and added back because handling can change its text, as a CycleItem option change does,
        // and with it the wrapped height.
        if ((keymask & 292) != 0 && (selectedItem = getSelectedItem()) != null) {
            contentSize -= selectedItem.getItemHeight(getWidth());
            selectedItem.handleEvent(keymask);
            contentSize += selectedItem.getItemHeight(getWidth());
        }
    }

    @Override
    protected final void onPointer(int pointerX, int pointerY, boolean released) {
        if (released) {
            if (getSelectedItem() != null) {
                getSelectedItem().activate();
            }
        } else if (contains(pointerX, pointerY, getLeft(), getTop(), getWidth(), getHeight())) {
            int startPosition = computeStartPosition();
            int width = getWidth();
            int selected = -1;
            // Walk the stack from the start position, testing each selectable item's height plus
            // the gap below it. Non-selectable items still advance the position. If no item is
            // hit, the selection is cleared.
            if (layoutType == 1) {
                int idx = 0;
                while (true) {
                    if (idx >= items.size()) {
                        break;
                    }
                    int y = startPosition;
                    ListItem elementAt = (ListItem) items.elementAt(idx);
                    if (elementAt.isSelectable() && contains(pointerX, pointerY, getLeft(), y, width, elementAt.getItemHeight(width) + gap)) {
                        selected = idx;
                        break;
                    }
                    startPosition = itemSpace(elementAt) + y;
                    idx++;
                }
            } else {
                // The shown item stays selected only if the press lands on it; any other press
                // inside the widget clears it.
                ListItem selectedItem = getSelectedItem();
                if (selectedItem != null && selectedItem.isSelectable() && contains(pointerX, pointerY, getLeft(), startPosition, width, selectedItem.getItemHeight(width))) {
                    selected = this.selectedIndex;
                }
            }
            setSelectedIndex(selected);
        }
    }

    @Override
    public final void onTick(long j) {
    }

    public final void addItem(ListItem listItem) {
        items.addElement(listItem);
        // In layout 2 the first selectable item is selected and focused, and later ones start
        // unfocused. In the stacked layout nothing is selected until a press.
        if (listItem.isSelectable()) {
            itemCount++;
            if (itemCount != 1 || layoutType != 2) {
                listItem.unfocus();
            } else {
                setSelectedIndex(items.size() - 1);
            }
        }
        // Stacked items are summed with one gap between them, e.g. 20 then 30 with gap 5 gives 55.
        // Otherwise only the selected item's height plus a gap counts, or 0.
        if (layoutType == 1) {
            if (contentSize != 0) {
                contentSize += gap;
            }
            contentSize += listItem.getItemHeight(getWidth());
        } else {
            contentSize = getSelectedItem() != null ? getSelectedItem().getItemHeight(getWidth()) + gap : 0;
        }
    }

    @Override
    public final void draw(GraphicsContext graphics) {
        // The tile map is built once from initTexture's columns and rows, and every tile is
        // reassigned each frame. Frame sets 0 to 3 are the bottom-left, bottom-right, top-left and
        // top-right corners, 4 and 5 the left and right edges, 6 and 7 the top and bottom edges,
        // and 8 the interior.
        if (textured) {
            if (tileMap == null) {
                tileMap = new TileMap(textureId, this.columns, this.rows);
            }
            int[][] frameSets = ResourceManager.getFrameSets(textureId);
            tileMap.setScroll(getLeft(), getTop());
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    if (x == 0 && y == rows - 1) {
                        tileMap.setTile(x, y, frameSets[0][0]);
                    } else if (x == columns - 1 && y == rows - 1) {
                        tileMap.setTile(x, y, frameSets[1][0]);
                    } else if (x == 0 && y == 0) {
                        tileMap.setTile(x, y, frameSets[2][0]);
                    } else if (x == columns - 1 && y == 0) {
                        tileMap.setTile(x, y, frameSets[3][0]);
                    } else if (x == 0) {
                        tileMap.setTile(x, y, frameSets[4][0]);
                    } else if (x == columns - 1) {
                        tileMap.setTile(x, y, frameSets[5][0]);
                    } else if (y == 0) {
                        tileMap.setTile(x, y, frameSets[6][0]);
                    } else if (y == rows - 1) {
                        tileMap.setTile(x, y, frameSets[7][0]);
                    } else {
                        tileMap.setTile(x, y, frameSets[8][0]);
                    }
                }
            }
            tileMap.draw();
        }
        super.draw(graphics);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The caller's clip is saved first and restored after the items are painted.
        graphics.setClip(getLeft(), getTop() + gap, getWidth(), getHeight() - gap);
        int startPosition = computeStartPosition();
        if (layoutType == 1) {
            Enumeration elements = items.elements();
            while (elements.hasMoreElements()) {
                ListItem listItem = (ListItem) elements.nextElement();
                listItem.paint(graphics, getLeft(), startPosition, getWidth());
                startPosition = itemSpace(listItem) + startPosition;
            }
        } else if (getSelectedItem() != null) {
            getSelectedItem().paint(graphics, getLeft(), startPosition, getWidth());
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final ListItem getSelectedItem() {
        // Null when there is no selectable item or the index is out of range.
        if (itemCount <= 0 || selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (ListItem) items.elementAt(selectedIndex);
    }

    public final void initTexture() {
        // Runs once. The height is first recomputed from the content, then width and height are
        // rounded up to whole cells, e.g. width 100 with 16-pixel cells gives 7 columns and width
        // 112.
        if (!textured) {
            textured = true;
            int[] layout = ResourceManager.getLayout(textureId);
            cellWidth = layout[2];
            cellHeight = layout[3];
            updateSize();
            columns = ((getWidth() + cellWidth) - 1) / cellWidth;
            rows = ((getHeight() + cellHeight) - 1) / cellHeight;
            setWidth(columns * cellWidth);
            setHeight(rows * cellHeight);
        }
    }
}
