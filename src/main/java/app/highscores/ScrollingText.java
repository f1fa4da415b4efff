/*
 * A full-size widget that shows text lines wrapped to its width minus a scrollbar strip and moves
 * them by a vertical scroll offset. With autoScroll, which the constructor sets true, onTick
 * drifts the text upward and restarts it from below once it has passed. Otherwise keys page by one
 * view height and drags scroll, both clamped to the content, and a scrollbar is drawn while
 * dragging. Every path goes through scrollBy, which also updates the page index. The left back
 * label pops the screen through handle.
 */
package app.highscores;

import game.GameLoop;
import app.math.Animation;
import app.math.Handler;

import platforms.Android.GraphicsContext;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;

public final class ScrollingText extends DualLabelWidget implements Handler {
    private long timeRemainder;
    private int totalHeight;
    private int lineHeight;
    private int viewHeight;
    private int margin;
    private int bottomLimit;
    private int topLimit;
    private int contentStart;
    private int[] arrowCorners;
    private int lastDragY;
    private boolean dragging;
    private int dragOrigin;
    private String[] lines;
    private int textWidth;
    private boolean autoScroll;
    private Animation backLabel;
    private int scrollOffset;
    private int textStyle;
    private int scrollbarHeight;
    private final int scrollbarWidth = 4;
    private int pageIndex;
    private final int pageCount;

    public ScrollingText(int width, int height, String[] textLines, GameLoop gameLoop, FontRenderer smallFont) {
        super(0, 0, width, height, 7, gameLoop, smallFont);
        margin = renderer.getLineHeight() / 4;
        lineHeight = renderer.getLineHeight();
        contentStart = lineHeight + margin;
        topLimit = contentStart;
        bottomLimit = contentStart;
        backLabel = new Animation(ResourceManager.strings[74]);
        scrollbarHeight = 20;
        dragging = false;
        lastDragY = -1;
        lines = textLines;
        autoScroll = true;
        setLeftLabel(backLabel);
        textWidth = getWidth();
        // topLimit ends at 0, so text starts at the widget top and one line plus margin stays free
        // below it. Example: line height 16 gives margin 4 and contentStart 20, and height 320
        // leaves viewHeight 300.
        this.topLimit = 0;
        textWidth -= scrollbarWidth;
        viewHeight = getHeight() - (this.topLimit + this.bottomLimit);
        for (int index = 0; index < lines.length; index++) {
            totalHeight += renderer.getWrappedHeight(lines[index], textWidth);
        }
        reset();
        setListener(this);
        clearFillColor();
        enableFill();
        textStyle = 1;
        // Ceiling of totalHeight over viewHeight: 650 over 300 gives 3 pages. The scrollbar is
        // then viewHeight squared over totalHeight, here 138, but never shorter than two lines.
        this.pageCount = (totalHeight / this.viewHeight) + (totalHeight % this.viewHeight != 0 ? 1 : 0);
        this.pageIndex = 1;
        scrollbarHeight = Math.max(renderer.getLineHeight() * 2, (viewHeight * viewHeight) / totalHeight);
    }

    private void scrollBy(long offset) {
        // A positive offset moves the text up.
        scrollOffset = (int) (this.scrollOffset - offset);
        if (autoScroll) {
            // Once the text has scrolled past the top, restart it from below
            if ((-this.scrollOffset) + this.topLimit >= totalHeight) {
                this.scrollOffset = getHeight() - contentStart;
            }
        } else if (this.scrollOffset > this.topLimit) {
            this.scrollOffset = this.topLimit;
        } else if (this.totalHeight - (-this.scrollOffset) < this.viewHeight) {
            if (this.totalHeight > this.viewHeight) {
                this.scrollOffset = -(this.totalHeight - this.viewHeight);
            } else {
                this.scrollOffset = 0;
            }
        }
        // Offset -350 with contentStart 20 gives page 2.
        this.pageIndex = ((this.contentStart - this.scrollOffset) / this.viewHeight) + 1;
    }

    public final void reset() {
        if (autoScroll) {
            // Auto-scroll starts a third of the way down; manual mode starts at the top limit.
            scrollOffset = getHeight() / 3;
        } else {
            scrollOffset = topLimit;
        }
        dragOrigin = 0;
        timeRemainder = 0;
        scrollBy(0);
    }

    @Override
    protected final void onKeyFlags(int keymask) {
        if (!autoScroll) {
            // Bits 0x140 move the text down a page, back towards the start, and bit 2 moves it up
            // a page. Keys do nothing while auto-scrolling.
            if ((keymask & 0x140) != 0) {
                scrollBy(viewHeight * -1);
            } else if ((keymask & 2) != 0) {
                scrollBy(-viewHeight * -1);
            }
        }
    }

    @Override
    protected final void onPointer(int x, int y, boolean released) {
        if (released) {
            dragging = false;
            lastDragY = -1;
        } else {
            dragging = true;
            // The first press event only records y. Later ones scroll by the distance moved since
            // the previous event, so dragging up moves the text up. A release clears y so the next
            // drag does not jump.
            if (lastDragY == -1) {
                lastDragY = y;
                return;
            }
            scrollBy(lastDragY - y);
            lastDragY = y;
        }
    }

    @Override
    public final void onTick(long deltaT) {
        // Steps are capped at 100 ms so a long pause cannot jump the text. Example: 30 ms adds
        // 600, which is no pixel yet and is carried; another 30 ms gives 1200, one pixel, with 200
        // carried.
        final long timeStep = deltaT > 100 ? 100 : deltaT;
        if (autoScroll) {
            // 20 pixels per second, keeping the sub-pixel remainder
            long progress = (timeRemainder + (timeStep * 20L));
            timeRemainder = progress % 1000;
            scrollBy(progress / 1000);
        }
    }

    @Override
    public final void handle(Animation animation) {
        if (animation == backLabel) {
            // Only the back label is handled.
            getNavigator().popScreen();
        }
    }

    @Override
    public final void draw(GraphicsContext graphics) {
        if (isEnabled()) {
            super.draw(graphics);
            if (!autoScroll) {
                if (scrollOffset < topLimit) {
                    graphics.setColor(-65536);
                    graphics.fillTriangle(this.arrowCorners[0], this.arrowCorners[1], this.arrowCorners[2], this.arrowCorners[3], this.arrowCorners[4], this.arrowCorners[5]);
                }
                if (dragging && totalHeight > viewHeight) {
                    graphics.setColor(-65536);
                    // The bar travels viewHeight minus its own height in proportion to the scroll,
                    // e.g. offset -350 with total 650, view 300 and bar 138 puts it at 162.
                    graphics.fillRect(GameLoop.zoneWidth - scrollbarWidth, (((-scrollOffset) * (viewHeight - scrollbarHeight)) / (totalHeight - viewHeight)), scrollbarWidth, scrollbarHeight);
                }
            }
            int oldClipX = graphics.getClipX();
            int oldClipY = graphics.getClipY();
            int oldClipWidth = graphics.getClipWidth();
            int oldClipHeight = graphics.getClipHeight();
            // Text is clipped left of the scrollbar strip, the area is filled black and the text
            // drawn white. Each line goes below the previous line's wrapped height, shifted by the
            // scroll offset.
            graphics.setClip(getLeft(), getTop() + topLimit, textWidth, viewHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, textWidth, viewHeight);
            graphics.setColor(16777215);
            int lineY = 0;
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                String line = lines[lineIdx];
                renderer.drawWrapped(line, 0, scrollOffset + lineY, textWidth, textStyle, true);
                lineY += renderer.getWrappedHeight(line, textWidth);
            }
            graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }
    }
}
