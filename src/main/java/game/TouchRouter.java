/*
 * Keeps one TouchTracker per pointer index, eight in all, and forwards each touch to the tracker
 * for its index; indexes beyond the array are dropped. The constructor makes the new router the
 * static instance, so GameLoop's touch callbacks reach the router built most recently. As an
 * Updatable it steps every tracker, and refresh picks the zone layout again and resets every
 * tracker. dispatchTouch, update and refresh are synchronized on the router, so input from another
 * thread never interleaves with a tracker update.
 */
package game;

import app.math.GameData;
import app.math.LayoutEngine;
import app.math.TextBlock;
import game.math.Updatable;
import app.math.Viewport;
import platforms.Android.AnimatedSprite;
import platforms.render.ResourceManager;

/** Routes touch input by pointer index to a fixed set of trackers. */
public final class TouchRouter implements Updatable {

    private static TouchRouter instance;
    /**
     * Rows use [1] and [2] to start the sprite and [3] and [4] as the zone size.
     */
    private static final int[][] zoneTable;
    static int[] defaultZone;
    LayoutEngine zoneSprite;
    int centerX;
    int centerY;
    private final int maxPointers;
    private final int pointerLimit;
    TouchTracker[] pointers;
    World world;
    GameMain host;

    static {
        zoneTable = GameData.animationData[23];
        defaultZone = GameData.spriteData[51];
    }

    public TouchRouter(GameMain host, World world) {
        this.maxPointers = 2;
        this.pointerLimit = 4;
        this.pointers = new TouchTracker[8];
        this.world = world;
        this.host = host;
        instance = this;

        for(int i = 0; i < this.pointers.length; ++i) {
            this.pointers[i] = new TouchTracker(this, i);
        }

    }

    public static TouchRouter getInstance() {
        return instance;
    }

    /**
     * Scans all trackers and returns true if any tracker's last target has the same serialNumber.
     */
    final boolean isPointerActive(TextBlock target) {
        boolean active = false;

        for(int i = 0; i < this.pointers.length; ++i) {
            if (this.pointers[i].lastTargetId == target.serialNumber) {
                active = true;
                break;
            }
        }

        return active;
    }

    /** Picks the zone layout whose scaled size comes closest to 690 and builds its sprite. */
    private void layoutZones() {
        int[] best = zoneTable[0];
        int bestDistance = Integer.MAX_VALUE;

        for(int i = 0; i < zoneTable.length; ++i) {
            int scaledWidth = Viewport.roundToCell(zoneTable[i][3]) * (int)Viewport.xRatio / GameLoop.unitDivisor;
            int scaledHeight = Viewport.roundToCell(zoneTable[i][4]) * (int)Viewport.yRatio / GameLoop.unitDivisor;
            // A layout counts as close when either scaled side is near 690, and ties keep the
            // earlier row. For example, scaled sizes 700x400 give min(10, 290) = 10.
            int distance = Math.min(Math.abs(690 - scaledWidth), Math.abs(690 - scaledHeight));
            if (distance < bestDistance) {
                best = zoneTable[i];
                bestDistance = distance;
            }
        }

        AnimatedSprite sprite = (AnimatedSprite)ResourceManager.obtainPooled(1);
        sprite.start(best[1], best[2], null);
        this.zoneSprite = (LayoutEngine)ResourceManager.obtainPooled(0);
        this.zoneSprite.init(sprite, best[3], best[4], null, false);
        // The centre is half the unscaled zone size, rounded down by integer division.
        this.centerX = best[3] / 2;
        this.centerY = best[4] / 2;
    }

    public final synchronized void dispatchTouch(int x, int y, int action, int pointer) {
        if (pointer < this.pointers.length) {
            this.pointers[pointer].onInput(x, y, action);
        }

    }

    @Override
    public final synchronized void update(long elapsed) {
        for(int i = 0; i < this.pointers.length; ++i) {
            this.pointers[i].update(elapsed);
        }

    }

    public final synchronized void refresh() {
        this.layoutZones();

        for(int i = 0; i < this.pointers.length; ++i) {
            this.pointers[i].reset();
        }

    }
}
