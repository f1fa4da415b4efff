/*
 * Defines a TiledPage whose tiles come from the frame-set table that ResourceManager returns for
 * the layout id, indexed so that the map repeats in both directions.
 */
package app.math;

import platforms.render.ResourceManager;

public final class Resources extends TiledPage
{
    private int[][] mask;

    private Resources(int layoutId)
    {
        super(layoutId);
        this.mask = ResourceManager.getFrameSets(layoutId);
        this.jumpTo(this.getWorldX(), this.getWorldY());
    }

    public static Resources getBackdrop(int layoutId)
    {
        return new Resources(layoutId);
    }

    // wraps both coordinates around the tile map
    @Override
    public final int computeTile(int xPos, int yPos)
    {
        int width = this.mask.length;
        int height = this.mask[0].length;
        // A negative coordinate maps into range: with width 5, xPos -7 gives (5 - 2) % 5 = 3, and
        // xPos -5 gives (5 - 0) % 5 = 0.
        return this.mask[xPos >= 0 ? xPos % width : (width - (-xPos % width)) % width][yPos >= 0 ? yPos % height : (height - (-yPos % height)) % height];
    }
}
