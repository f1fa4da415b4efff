/*
 * A text row that may be selectable. It measures its wrapped height, paints itself with a focus
 * highlight, and forwards certain key bits and activation to an ItemListener. The container sets
 * focus through focus and unfocus, and it sizes and positions rows with getItemHeight and paint.
 * Subclasses change the text through getDisplayText, and handleEvent and activate can be
 * overridden, as CycleItem does to change its option before the listener runs.
 */
package app.highscores;

import platforms.Android.GraphicsContext;
import platforms.render.FontRenderer;

public class ListItem {
    private String text;
    private int alignment;
    private ItemListener listener;
    private FontRenderer normalFont;
    private FontRenderer selectedFont;
    private boolean selectable;
    private boolean focused = false;
    private boolean showSelectedFont;

    public ListItem(String labelText, FontRenderer font) {
        this(labelText, false, font, null);
    }

    public ListItem(String labelText, FontRenderer font, FontRenderer selectedFont) {
        this(labelText, true, font, selectedFont);
    }

    public ListItem(String labelText, boolean itemSelectable, FontRenderer font, FontRenderer selectedFont) {
        setText(labelText);
        initAlignment();
        selectable = itemSelectable;
        normalFont = font;
        this.selectedFont = selectedFont;
        // Highlight-font mode is on whenever a selected font is supplied; setShowSelected can
        // switch it off but cannot switch it on without one.
        showSelectedFont = selectedFont != null;
    }

    private void setText(String str) {
        text = str;
    }

    private void initAlignment() {
        alignment = 2;
    }

    private int getAlignment() {
        return alignment;
    }

    private boolean isFocused() {
        return focused;
    }

    public final String getText() {
        return text;
    }

    public void handleEvent(int keymask) {
        // Only these three bits reach the listener, and a null listener ignores them.
        if ((keymask & 256) != 0 || (keymask & 4) != 0 || (keymask & 32) != 0) {
            if (listener != null) {
                listener.onItemEvent(this, keymask);
            }
        }
    }

    public final void setListener(ItemListener itemListener) {
        listener = itemListener;
    }

    public final void focus() {
        focused = true;
    }

    public final void unfocus() {
        focused = false;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * Returns the item's height: wrapped text height plus top and bottom spacing.
     */
    public final int getItemHeight(int width) {
        // Selectable items give up room for a marker and two spacings on each side, the same
        // narrowing paint applies, so measured and painted wrapping agree. Example: line height 16
        // gives marker 8 and spacing 2, so width 200 wraps at 176 and 4 is added.
        int markerHeight = normalFont.getLineHeight() / 2;
        int markerSpacing = normalFont.getLineHeight() / 8;
        int textWidth = selectable ? width - ((markerHeight + markerSpacing * 2) * 2) : width;
        return normalFont.getWrappedHeight(getDisplayText(), textWidth) + markerSpacing * 2;
    }

    public final void setShowSelected(boolean show) {
        showSelectedFont = show && selectedFont != null;
    }

    protected String getDisplayText() {
        return getText();
    }

    public final void paint(GraphicsContext graphics, int x, int y, int width) {
        FontRenderer font;
        // The highlighted font is used only when the item is selectable, focused and showing its
        // selected font.
        if (isSelectable() && showSelectedFont && isFocused()) {
            font = selectedFont;
        } else {
            font = normalFont;
        }
        // The caller's colour is restored after painting.
        int savedColor = graphics.getColor();
        int markerHeight = font.getLineHeight() / 2;
        int markerSize = font.getLineHeight() / 4;
        int markerSpacing = font.getLineHeight() / 8;
        int textWidth;
        int textOffset;
        if (isSelectable()) {
            textWidth = width - ((markerSpacing * 2 + markerHeight) * 2);
            textOffset = (width - textWidth) / 2;
        } else {
            textOffset = 0;
            textWidth = width;
        }
        int lineWidth = font.maxLineWidth(getDisplayText(), textWidth);
        int itemHeight = getItemHeight(width);
        // With a selected font, focus is shown as a red bar behind the text, inset by width/40 on
        // each side.
        if (focused && showSelectedFont) {
            graphics.setColor(-65536);
            graphics.fillRect(x + (width / 40), y, width - (width / 20), itemHeight);
        }
        // Alignment is set to 2 in the constructor, so text is centred. x is then moved to where
        // the widest line starts so the side markers sit next to the text, e.g. width 200 and line
        // width 100 move x 50 pixels in.
        switch (getAlignment()) {
            case 0:
                x += textOffset;
                font.drawWrapped(getDisplayText(), x, y, textWidth, 0, true);
                break;
            case 1:
                font.drawWrapped(getDisplayText(), x + textOffset, y, textWidth, 2, true);
                x += (width - lineWidth) - textOffset;
                break;
            case 2:
                font.drawWrapped(getDisplayText(), x + textOffset, y, textWidth, 1, true);
                x += (width - lineWidth) / 2;
                break;
        }
        // Without a selected font, focus is shown by two red bars either side of the text,
        // vertically centred.
        if (focused && !showSelectedFont) {
            graphics.setColor(-65536);
            graphics.fillRect((x - markerHeight) - markerSpacing, ((itemHeight - markerSize) / 2) + y, markerHeight, markerSize);
            graphics.fillRect(x + lineWidth + markerSpacing, ((itemHeight - markerSize) / 2) + y, markerHeight, markerSize);
        }
        graphics.setColor(savedColor);
    }

    public void activate() {
        // Sends mask 256, one of the bits handleEvent forwards, so listeners treat activation like
        // that key.
        listener.onItemEvent(this, 256);
    }
}
