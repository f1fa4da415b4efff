/*
 * Provides an abstract on-screen rectangle with up to two corner labels, one bottom-left and one
 * bottom-right, that act as soft buttons. Subclasses supply onTick and may override the onKeyFlags
 * and onPointer hooks. draw paints an optional fill and the labels inside a clip set to the
 * widget's bounds, then restores the caller's clip. Pointer input goes through handlePointer,
 * which marks the label a press landed on and reports it to the Handler given to setListener only
 * when the release comes. Key input goes through processInput, which throttles repeats before
 * reporting a label.
 */
package app.highscores;

import app.math.Animation;
import app.math.Handler;
import game.GameLoop;
import platforms.Android.GraphicsContext;
import platforms.render.FontRenderer;

public abstract class DualLabelWidget {
    /**
     * When filled is set, draw paints the whole bounds in fillColor before the labels; enableFill
     * is the only method here that sets it.
     */
    private boolean filled;
    private int fillColor;
    private int left;
    private int top;
    private int width;
    private int height;
    private GameLoop navigator;
    protected FontRenderer renderer;
    private Animation leftLabel;
    private Animation rightLabel;
    /**
     * Pixel widths measured when each label is set; draw uses the right one to right-align that
     * label.
     */
    private int leftLabelWidth;
    private int rightLabelWidth;
    private boolean visible;
    /**
     * Set by a press that lands on a label's zone and cleared by the next press or by the release,
     * which reports that label.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Cleared when a press misses that side's zone and set back to true on release, so until then
     * that label cannot become pressed and hitTest ignores it.
     */
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    /**
     * Time of the last accepted key event; processInput drops events that come within 300 ms of
     * it.
     */
    private long lastClickTime = 0L;
    /**
     * Bit 1 sets visibility at construction; bit 4 makes the widget clickable.
     */
    private int flags;
    /**
     * While false, draw paints nothing; disable is the only way to clear it.
     */
    private boolean enabled = true;
    private Handler listener;
    private boolean focusable = true;

    /**
     * Half-open rectangle test: the x and y edges are inclusive and x+w, y+h are exclusive, so
     * contains(5, 0, 0, 0, 5, 5) is false. A zero or negative w or h never matches.
     */
    public static final boolean contains(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Does nothing if no listener is set or the label is null because that side was never
     * assigned.
     */
    private void notifyListener(Animation label) {
        if (this.listener != null && label != null) {
            this.listener.handle(label);
        }

    }

    /**
     * Called by processInput with the raw key bits before the label bits are checked; the default
     * does nothing.
     */
    protected void onKeyFlags(int keys) {
    }

    /**
     * Receives presses that miss both label zones, and releases when no label was pressed; the
     * default does nothing.
     */
    protected void onPointer(int x, int y, boolean released) {
    }

    public abstract void onTick(long elapsed);

    public final void setListener(Handler listener) {
        this.listener = listener;
    }

    /**
     * The caller's clip is saved first and restored at the end, so the fill and labels cannot
     * spill outside the widget and the caller's drawing is unaffected.
     */
    public void draw(GraphicsContext graphics) {
        if (this.isEnabled()) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(this.left, this.top, this.width, this.height);
            if (this.filled) {
                int color = graphics.getColor();
                graphics.setColor(this.fillColor);
                graphics.fillRect(this.left, this.top, this.getWidth(), this.getHeight());
                graphics.setColor(color);
            }

            if (this.leftLabel != null) {
                int labelX = this.left + 3;
                // Labels sit on the bottom text line: with height 320 and line height 20, labelY
                // is top + 300.
                int labelY = this.top + this.getHeight() - this.renderer.getLineHeight();
                if (this.leftPressed) {
                    // The pressed highlight is drawn over the label's touch zone.
                    graphics.setColor(-1);
                    graphics.drawRect(this.left, labelY - 10, this.getWidth() / 3, this.renderer.getLineHeight() + 20);
                }

                this.renderer.drawString(this.leftLabel.getText(), labelX, labelY);
            }

            if (this.rightLabel != null) {
                // Right-aligned with the cached width and a 3 px margin; its highlight box starts
                // at two-thirds of the width, the same place as its hit zone.
                int labelX = this.left + this.getWidth() - this.rightLabelWidth - 3;
                int labelY = this.top + this.getHeight() - this.renderer.getLineHeight();
                if (this.rightPressed) {
                    graphics.setColor(-1);
                    graphics.drawRect(this.left + this.getWidth() * 2 / 3, labelY - 10, this.getWidth() / 3, this.renderer.getLineHeight() + 20);
                }

                this.renderer.drawString(this.rightLabel.getText(), labelX, labelY);
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * Each label zone is one third of the width wide and runs from 10 px above the label's y to 10
     * px below its text line. With left 0, top 0, width 240, height 320 and line height 20, the
     * left zone covers x 0..79 and y 290..329. The left zone is tested first.
     */
    public final boolean hitTest(int x, int y) {
        if (!this.isClickable()) {
            return false;
        } else if (this.leftEnabled && this.leftLabel != null && contains(x, y, this.left, this.top + this.getHeight() - this.renderer.getLineHeight() - 10, this.getWidth() / 3, this.renderer.getLineHeight() + 20)) {
            return true;
        } else {
            return this.rightEnabled && this.rightLabel != null ? contains(x, y, this.left + this.getWidth() * 2 / 3, this.top + this.getHeight() - this.renderer.getLineHeight() - 10, this.getWidth() / 3, this.renderer.getLineHeight() + 20) : false;
        }
    }

    /**
     * Nothing happens unless the widget is clickable. A press marks at most one label as pressed
     * and disables each side it missed; the release reports the pressed label to the listener.
     * Presses and releases that involve no label go to onPointer instead.
     */
    public final void handlePointer(int x, int y, boolean released) {
        if (this.isClickable()) {
            if (released) {
                // Both sides are re-enabled before reporting, so the next gesture starts fresh.
                this.leftEnabled = true;
                this.rightEnabled = true;
                if (this.leftPressed) {
                    this.leftPressed = false;
                    this.notifyListener(this.leftLabel);
                } else if (this.rightPressed) {
                    this.rightPressed = false;
                    this.notifyListener(this.rightLabel);
                } else {
                    this.onPointer(x, y, released);
                }
            } else {
                // Any earlier pressed state is dropped, so a second press without a release
                // replaces the first.
                this.leftPressed = false;
                this.rightPressed = false;
                if (this.leftEnabled && this.leftLabel != null && contains(x, y, this.left, this.top + this.getHeight() - this.renderer.getLineHeight() - 10, this.getWidth() / 3, this.renderer.getLineHeight() + 20)) {
                    this.leftPressed = true;
                    this.leftEnabled = true;
                } else {
                    this.leftEnabled = false;
                    if (this.rightEnabled && this.rightLabel != null && contains(x, y, this.left + this.getWidth() * 2 / 3, this.top + this.getHeight() - this.renderer.getLineHeight() - 10, this.getWidth() / 3, this.renderer.getLineHeight() + 20)) {
                        this.rightPressed = true;
                        this.rightEnabled = true;
                    } else {
                        this.rightEnabled = false;
                        this.onPointer(x, y, released);
                    }
                }
            }

        }
    }

    /**
     * label must be non-null and renderer set, since the label's text is measured at once.
     */
    public final void setLeftLabel(Animation label) {
        this.leftLabel = label;
        this.leftLabelWidth = this.renderer.measureString(this.leftLabel.getText());
    }

    /**
     * Accepts a non-zero key set only if more than 300 ms have passed since the last accepted one:
     * after an event accepted at T, one at T+200 is dropped and one at T+350 is accepted.
     */
    public final void processInput(int keys) {
        long now = System.currentTimeMillis();
        if (now - this.lastClickTime > 300L && keys != 0) {
            this.lastClickTime = now;
            this.onKeyFlags(keys);
            // The subclass hook runs first. Then bit 1<<29 reports the right label, else bit 1<<28
            // reports the left, so with both bits set only the right label fires.
            if ((536870912 & keys) != 0) {
                this.notifyListener(this.rightLabel);
            } else if ((268435456 & keys) != 0) {
                this.notifyListener(this.leftLabel);
            }

        }
    }

    public final void setRightLabel(Animation label) {
        this.rightLabel = label;
        this.rightLabelWidth = this.renderer.measureString(this.rightLabel.getText());
    }

    protected final int getY() {
        return this.top;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Height above the bottom label line, e.g. 320 - 20 = 300.
     */
    protected final int getContentHeight() {
        return this.getHeight() - this.renderer.getLineHeight();
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getLeft() {
        return this.left;
    }

    public final void setLeft(int left) {
        this.left = left;
    }

    public final int getTop() {
        return this.top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isClickable() {
        return (this.flags & 4) != 0;
    }

    protected final GameLoop getNavigator() {
        return this.navigator;
    }

    public final void disable() {
        this.enabled = false;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void makeUnfocusable() {
        this.focusable = false;
    }

    public final boolean isFocusable() {
        return this.focusable;
    }

    protected final void clearFillColor() {
        this.fillColor = 0;
    }

    protected final void enableFill() {
        this.filled = true;
    }

    /**
     * Only bit 1 of flags is read here; the whole value is kept for isClickable. renderer must be
     * non-null before labels are set or hit tests run.
     */
    public DualLabelWidget(int left, int top, int width, int height, int flags, GameLoop navigator, FontRenderer renderer) {
        this.filled = false;
        this.fillColor = 0;
        this.setVisible((flags & 1) != 0);
        this.left = left;
        this.top = top;
        this.height = height;
        this.width = width;
        this.navigator = navigator;
        this.renderer = renderer;
        this.leftLabelWidth = 0;
        this.rightLabelWidth = 0;
        this.leftPressed = false;
        this.rightPressed = false;
        this.flags = flags;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
    }
}
