/*
 * Extends ViewBase's world-space motion with a grid-space screen position, an optional
 * AnimatedSprite view and an optional LevelRenderer handler. Every move converts the screen
 * position through Viewport.toGridX and toGridY into x and y, moves the view's origin there and
 * records World.viewChanges. draw skips sprites outside the clip rectangle and applies the offsets
 * from ViewBase.computeOffsets. update() returns the object to its freshly built state, so init
 * must run again before reuse.
 */
package app.math;

import game.World;
import platforms.Android.AnimatedSprite;
import platforms.Android.GraphicsContext;
import platforms.render.Updatable;

public final class LayoutEngine extends ViewBase implements Updatable
{
    private boolean dispatching = false;
    private LevelRenderer handler;
    private int height;
    private int width;
    private int x = 0;
    private int y = 0;
    private boolean visible = true;
    /**
     * Holds World.viewChanges as of the last moveBy or setPosition.
     */
    private int lastTick = 0;
    /**
     * Holds the mode from the previous setMode call, which is compared with the new mode to decide
     * whether width and height swap.
     */
    private int lastMode;
    public AnimatedSprite view;

    private boolean overlaps(int x, int y, int width, int height)
    {
        // Tests against the grid-space x, y, width and height, the same space as the clip
        // rectangle. An invisible sprite never overlaps.
        return this.isVisible() && this.getY() + this.getHeight() > y && this.getY() < y + height && 
               this.getX() + this.getWidth() > x && this.getX() < x + width;
    }

    private boolean collidesWith(LayoutEngine layoutEngine)
    {
        // Runs a box test in world coordinates using the sprite size, and edges that only touch do
        // not count.
        return this.visible && layoutEngine.visible && layoutEngine.getWorldY() + layoutEngine.getSpriteHeight() > this.getWorldY() && 
               layoutEngine.getWorldY() < this.getWorldY() + this.getSpriteHeight() && layoutEngine.getWorldX() + layoutEngine.getSpriteWidth() > this.getWorldX() && 
               layoutEngine.getWorldX() < this.getWorldX() + this.getSpriteWidth();
    }

    private void updateSize()
    {
        this.width = Viewport.toGridX(this.getSpriteWidth(), true);
        this.height = Viewport.toGridY(this.getSpriteHeight(), true);
    }

    private int getHeight()
    {
        return this.height;
    }

    private int getWidth()
    {
        return this.width;
    }

    private boolean isVisible()
    {
        return this.visible;
    }

    private boolean hasView()
    {
        return this.view != null;
    }

    private boolean hasHandler()
    {
        return this.handler != null;
    }

    @Override
    public final void update()
    {
        this.reset(false);
        this.handler = null;
        this.height = 0;
        this.width = 0;
        this.visible = true;
        this.view = null;
        this.x = 0;
        this.y = 0;
        this.lastMode = 0;
        this.lastTick = 0;
        this.dispatching = false;
    }

    @Override
    protected final void setDepth(int depth)
    {
        if (depth != this.getDepth())
        {
            super.setDepth(depth);
        }
    }

    @Override
    public final void moveBy(int x, int y)
    {
        // Unlike setPosition, a move never recomputes the offsets.
        this.setBaseX(this.getWorldX() + x);
        this.setBaseY(this.getWorldY() + y);
        int gridX = Viewport.toGridX(this.getScreenX(), false);
        int gridY = Viewport.toGridY(this.getScreenY(), false);
        this.x = gridX;
        this.y = gridY;
        if (this.hasView())
        {
            this.view.setOrigin(gridX, gridY);
        }

        this.lastTick = World.viewChanges;
    }

    public final void init(int spriteWidth, int spriteHeight, LevelRenderer handler, boolean relative)
    {
        this.reset(relative);
        this.handler = handler;
        // setSize runs before updateSize so that the grid size comes from the new sprite size.
        this.setSize(spriteWidth, spriteHeight);
        this.updateSize();
    }

    public final void init(AnimatedSprite view, int spriteWidth, int spriteHeight, LevelRenderer handler, boolean relative)
    {
        this.reset(relative);
        this.view = view;
        this.handler = handler;
        this.setSize(spriteWidth, spriteHeight);
        this.updateSize();
    }

    public final void draw(GraphicsContext graphics)
    {
        if (this.overlaps(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()))
        {
            if (this.offsetX == 0 && this.offsetY == 0)
            {
                if (this.hasView())
                {
                    this.view.draw();
                }

                if (this.hasHandler())
                {
                    this.handler.draw(graphics);
                }
            }
            else
            {
                // draw at the offset position, then restore without recomputing offsets
                this.dispatching = true;
                int x = this.getWorldX();
                int y = this.getWorldY();
                this.setPosition(this.offsetX + x, this.offsetY + y);
                if (this.hasView())
                {
                    this.view.draw();
                }

                if (this.hasHandler())
                {
                    this.handler.draw(graphics);
                }

                this.setPosition(x, y);
                this.dispatching = false;
            }
        }

    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final boolean collidesWith(LayoutEngine rhs, boolean pixelPerfect)
    {
        boolean result = false;
        if (!pixelPerfect)
        {
            // Without pixelPerfect only the boxes are compared, whether or not views exist.
            result = this.collidesWith(rhs);
        }
        else if (this.visible && rhs.visible && this.view != null && rhs.view != null)
        {
            // The pixel test through the views runs only when the boxes overlap. If either engine
            // lacks a view, the pixel-perfect result is false.
            if (this.collidesWith(rhs))
            {
                result = this.view.collidesWith(rhs.view);
            }
        }

        return result;
    }

    public final int getX()
    {
        return this.x;
    }

    public final int getY()
    {
        return this.y;
    }

    public final void setMode(int mode)
    {
        if (this.hasView())
        {
            this.view.setOrientation(mode);
        }

        if (this.hasHandler())
        {
            this.handler.setFrame(mode);
        }

        // Width and height swap only when LevelRenderer.isFlipped gives a different answer for
        // mode than for lastMode, so repeated calls do not swap them back and forth.
        if (LevelRenderer.isFlipped(mode) != LevelRenderer.isFlipped(this.lastMode))
        {
            this.setSize(this.getSpriteHeight(), this.getSpriteWidth());
            this.updateSize();
        }

        this.lastMode = mode;
    }

    public final void setPosition(int x, int y)
    {
        // An unchanged world position skips computeOffsets, so setting the same position again
        // keeps the current offsets.
        boolean fastPath = x == this.getWorldX() && y == this.getWorldY();
        this.setBaseX(x);
        this.setBaseY(y);
        int gridX = Viewport.toGridX(this.getScreenX(), false);
        int gridY = Viewport.toGridY(this.getScreenY(), false);
        if (this.hasView())
        {
            this.view.setOrigin(gridX, gridY);
        }

        this.x = gridX;
        this.y = gridY;
        this.lastTick = World.viewChanges;
        if (!this.dispatching && !fastPath)
        {
            this.computeOffsets();
        }

    }

    public final void release()
    {
        if (this.hasView())
        {
            this.view.release();
        }

    }
}
