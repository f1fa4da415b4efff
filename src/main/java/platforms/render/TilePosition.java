/*
 * Turns tile coordinates into grid positions. Each tile coordinate is multiplied by 2880 and then
 * converted with Viewport.toGridX and toGridY; tile x 2 gives pixelX 5760.
 */
package platforms.render;

import app.math.Viewport;

public final class TilePosition {
    public final int index;
    private int      pixelX;
    private int      pixelY;
    public final int screenX;
    public final int screenY;

    public TilePosition(int index, int tileX, int tileY) {
        this.index = index;
        pixelX = tileX * 2880;
        pixelY = tileY * 2880;
        screenX = Viewport.toGridX(pixelX, true);
        screenY = Viewport.toGridY(pixelY, true);
    }
}
