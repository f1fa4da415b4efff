/*
 * Turns raw pointer input into press, move and release events for game items. onInput filters each
 * input against the most recently written point and stores it in a five-slot ring buffer. update,
 * run per frame, reads one point, converts it to clamped view and world coordinates, and maps its
 * kind to an event. dispatchEvents hit-tests the world's front sprites for that event and runs
 * applyAction on the matching item, while fireActions applies group-wide rules for the same event;
 * both read and write the static GameData and World tables. An item picked on press receives move
 * actions until release.
 */
package game;

import app.math.Audio;
import app.math.GameClock;
import app.math.GameData;
import app.math.IntList;
import app.math.LayoutEngine;
import app.math.TextBlock;
import app.math.Viewport;
import platforms.render.ResourceManager;

import java.util.Vector;

/**
 * One instance per owner id; (1 + ownerId) * 2880 equals 2880 only when ownerId is 0, so most
 * actions in applyAction and all group rules in fireActions run only for owner 0.
 */
final class TouchTracker {
    /**
     * Serial number of the item last made pending; an item whose serial no longer matches, or that
     * is recycled, stops receiving actions.
     */
    int lastTargetId;

    /**
     * Item picked on a press; it gets action 8 on each move event and action 16 from clearPending
     * when a release arrives.
     */
    private TextBlock pendingItem;
    /**
     * Region of the item being hit-tested; setBounds sets it per item in dispatchEvents and clears
     * it afterwards.
     */
    private LayoutEngine currentRegion;
    /**
     * Latest polled point scaled by Viewport and clamped to 0..DEFAULT_VIEW_WINDOW_X and
     * 0..DEFAULT_VIEW_WINDOW_Y.
     */
    private int baseX;
    private int baseY;
    /**
     * Base position plus the current view scroll, recomputed by updateOffsets every frame even
     * when no new point was read.
     */
    private int targetX;
    private int targetY;
    private int lastX;
    private int lastY;
    /**
     * Set by update while the host screen is visible; while it is set, onInput drops all input.
     */
    private boolean locked;
    /**
     * Point last read by pollPoint; its kind decides which event update raises.
     */
    private ActivityHolder currentPoint;
    /**
     * Point last written by enqueuePoint; onInput compares each new input against its kind, and
     * setPoint edits it in place while it is still unread.
     */
    private ActivityHolder activePoint;
    private TouchRouter owner;
    /**
     * Hit cache for one item: bit 0 of flags records that the box test ran, and bit 0 of flagsSet
     * records that it hit.
     */
    private int flags;
    private int flagsSet;
    /**
     * True between a dispatched press and the next release, so each press and each release is
     * dispatched once.
     */
    private boolean wasPressed;
    private boolean released;
    private int writeIndex;
    private int readIndex;
    /**
     * Number of written but unread slots; pressCount rises with each queued press and falls in
     * pollPoint.
     */
    private int activeCount;
    private int pressCount;
    private long lastTimeMillis;
    /**
     * Ring buffer shared by onInput, which writes, and update, which reads through pollPoint.
     */
    private ActivityHolder[] slots;
    /**
     * Coordinates of the latest press point, copied in both enqueuePoint and setPoint.
     */
    private ActivityHolder lastPoint;
    /**
     * Single accumulator of elapsed time during moves; when it reaches 20, update stores the base
     * position in savedPosition.
     */
    private long[] timers;
    private int[] savedPosition;
    private final int ownerId;

    public TouchTracker(TouchRouter router, int playerId) {
        // All five slots are allocated once and reused through set; both indexes start at -1 so
        // the first advance lands on slot 0.
        this.slots = new ActivityHolder[5];
        this.lastPoint = new ActivityHolder();
        this.timers = new long[1];
        this.savedPosition = new int[2];
        this.owner = router;
        this.flags = 0;
        this.flagsSet = 0;
        this.wasPressed = false;
        this.released = false;
        this.writeIndex = -1;
        this.readIndex = -1;
        this.activeCount = 0;
        this.pressCount = 0;
        this.lastTimeMillis = 0L;
        this.ownerId = playerId;
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new ActivityHolder();
        }
    }

    /**
     * Pixel deltas are converted to dp before squaring; for example a 200 dp by 150 dp offset
     * gives 40000 + 22500 = 62500.
     */
    private static int distanceSquared(final int x, final int y, final ActivityHolder otherPoint) {
        final int dx = Viewport.pixelsToDp(Math.abs(otherPoint.x - x));
        final int dy = Viewport.pixelsToDp(Math.abs(otherPoint.y - y));
        return dx * dx + dy * dy;
    }

    /**
     * The first char code minus 6 indexes TouchRouter.defaultZone; a code of 6 reads entry 0, and
     * an index outside the table gives 0, which makes dispatchEvents skip the item.
     */
    private static int itemWeight(final TextBlock item) {
        int index = item.chars[0] - 6;
        return (index < TouchRouter.defaultZone.length && index >= 0) ? TouchRouter.defaultZone[index] : 0;
    }

    /**
     * Applies rules to every id in fixed World groups for a press (1) or release (4) event; ids
     * present in World.dirtyTracker are skipped.
     */
    private void fireActions(final int event) {
        final int tierTime = (1 + this.ownerId) * 2880;
        // Press rule for group 47: the group's reference count is raised for the walk and lowered
        // afterwards, clamped at zero.
        if (event == (1 << 0)) {
            final IntList eventList = World.groups[47];
            ++World.groupRefCounts[47];
            for (int i = 0; i < eventList.size; ++i) {
                if (eventList.items[i] != -1 && !World.dirtyTracker.containsKey(eventList.items[i])) {
                    GameData.selfId = eventList.items[i];
                    if (tierTime == 2880) {
                        // Each press adds 2880 while the stored value is below 11520: from 0 it
                        // goes 2880, 5760, 8640, 11520, and the fifth press takes the else branch,
                        // clearing thresholds[16] and changing screen.
                        if ((Integer) GameData.pickups.get(GameData.selfId) < 11520) {
                            GameData.pickups.put(GameData.selfId, new Integer((Integer) GameData.pickups.get(GameData.selfId) + 2880));
                            // Before the season task runs, timers are stopped for every live id in
                            // group 0, with GameData.cursorId set to each in turn.
                            final IntList innerList = World.groups[0];
                            ++World.groupRefCounts[0];
                            for (int j = 0; j < innerList.size; ++j) {
                                if (innerList.items[j] != -1) {
                                    Audio.stopTimer(this.owner.world, GameData.cursorId = innerList.items[j]);
                                }
                            }
                            --World.groupRefCounts[0];
                            if (World.groupRefCounts[0] < 0) {
                                World.groupRefCounts[0] = 0;
                            }
                            FarmController.dispatchSeasonTask(GameData.selfId);
                        }
                        else {
                            GameData.thresholds[16] = 0;
                            GameMain.instance.setNextScreen(Viewport.roundToCell(5760L));
                        }
                    }
                }
            }
            --World.groupRefCounts[47];
            if (World.groupRefCounts[47] < 0) {
                World.groupRefCounts[47] = 0;
            }
        }
        // Release rules for groups 69, 70 and 73 pair with applyAction cases 69, 70 and 73, which
        // set an id's pickups to 2880 on press; here that value is reset to 0 and a second marker
        // is applied.
        if (event == (1 << 2)) {
            final IntList eventList = World.groups[69];
            ++World.groupRefCounts[69];
            for (int i = 0; i < eventList.size; ++i) {
                if (eventList.items[i] != -1 && !World.dirtyTracker.containsKey(eventList.items[i])) {
                    GameData.selfId = eventList.items[i];
                    if (tierTime == 2880 && (Integer) GameData.pickups.get(GameData.selfId) == 2880L) {
                        GameData.pickups.put(GameData.selfId, new Integer(0));
                        FarmController.applyMarkerRight(GameData.selfId);
                    }
                }
            }
            --World.groupRefCounts[69];
            if (World.groupRefCounts[69] < 0) {
                World.groupRefCounts[69] = 0;
            }
        }
        if (event == (1 << 2)) {
            final IntList eventList = World.groups[70];
            ++World.groupRefCounts[70];
            for (int i = 0; i < eventList.size; ++i) {
                if (eventList.items[i] != -1 && !World.dirtyTracker.containsKey(eventList.items[i])) {
                    GameData.selfId = eventList.items[i];
                    if (tierTime == 2880 && (Integer) GameData.pickups.get(GameData.selfId) == 2880L) {
                        GameData.pickups.put(GameData.selfId, new Integer(0));
                        FarmController.applyMarkerBottom(GameData.selfId);
                    }
                }
            }
            --World.groupRefCounts[70];
            if (World.groupRefCounts[70] < 0) {
                World.groupRefCounts[70] = 0;
            }
        }
        if (event == (1 << 2)) {
            final IntList eventList = World.groups[73];
            ++World.groupRefCounts[73];
            for (int i = 0; i < eventList.size; ++i) {
                if (eventList.items[i] != -1 && !World.dirtyTracker.containsKey(eventList.items[i])) {
                    GameData.selfId = eventList.items[i];
                    if (tierTime == 2880 && (Integer) GameData.pickups.get(GameData.selfId) == 2880L) {
                        GameData.pickups.put(GameData.selfId, new Integer(0));
                        FarmController.applyMarkerCornerAlt(GameData.selfId);
                    }
                }
            }
            --World.groupRefCounts[73];
            if (World.groupRefCounts[73] < 0) {
                World.groupRefCounts[73] = 0;
            }
        }
    }

    /**
     * While unread points remain, the last written slot is moved instead of queuing a new one, and
     * its kind changes only when bReplaceType is set; with an empty queue a new point of kind
     * nType is queued.
     */
    private void setPoint(final int x, final int y, final int nType, final boolean bReplaceType) {
        if (this.activeCount > 0) {
            this.activePoint.x = x;
            this.activePoint.y = y;
            if (bReplaceType) {
                this.activePoint.kind = nType;
            }
            // Tracks the latest press coordinates even when a queued press is moved in place.
            if (this.activePoint.kind == (1 << 0)) {
                this.lastPoint.x = this.activePoint.x;
                this.lastPoint.y = this.activePoint.y;
            }
        }
        else {
            this.enqueuePoint(x, y, nType);
        }
    }

    /**
     * Starting a new region clears the hit cache so checkHit never reuses a result from another
     * item.
     */
    private void setBounds(final LayoutEngine layoutEngine) {
        this.currentRegion = layoutEngine;
        this.flags = (this.flagsSet = 0);
    }

    /**
     * Runs the behaviours encoded in the item's chars for one action: 1 press, 4 release, 8 move
     * of the pending item, 16 from clearPending.
     */
    private void applyAction(final TextBlock item, final int nAction) {
        final int touchX = this.baseX;
        final int touchY = this.baseY;
        final int gameX = this.targetX;
        final int gameY = this.targetY;
        final int tierTime = (1 + this.ownerId) * 2880;
        // The item's sprite index is the key for the pickups, signs and walls maps in every case
        // below.
        GameData.selfId = this.owner.world.indexOfSprite(item);
        // Chars are read from last to first, so an item with several codes runs its behaviours in
        // reverse order.
        for (int i = item.chars.length - 1; i >= 0; --i) {
            switch (item.chars[i]) {
                // On press, and only when thresholds 13, 16 and 17 are all zero, starts a
                // repeating sound, stores the world X and scales the slot value by the horizontal
                // offset from the sprite.
                case 50: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    final int nDeltaX = gameX - GameClock.spriteX(this.owner.world, GameData.selfId);
                    final int nDeltaY = gameY - GameClock.spriteY(this.owner.world, GameData.selfId);
                    if (GameData.thresholds[16] == 0 && GameData.thresholds[17] == 0 && GameData.thresholds[13] == 0) {
                        Audio.scheduleRepeating(3, 50, 0, false);
                        GameData.thresholds[0] = gameX;
                        FarmController.scaleSlotValue(GameData.selfId, nDeltaX);
                        // Threshold 1 becomes gameY minus the vertical offset from the sprite,
                        // plus the wall value for that id.
                        GameData.thresholds[1] = gameY - nDeltaY + (Integer) GameData.walls.get(GameData.selfId);
                        break;
                    }
                    break;
                }
                // On press, inside the open band 115200 < gameY < 1123200, and only when
                // thresholds 16 and 17 and this id's sign are zero, moves every sprite in group 29
                // to gameY and sets the level of every slot in group 25.
                case 28: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    if (GameData.thresholds[16] == 0 && GameData.thresholds[17] == 0 && (Integer) GameData.signs.get(GameData.selfId) == 0L && gameY > 115200L && gameY < 1123200L) {
                        final IntList eventList = World.groups[29];
                        ++World.groupRefCounts[29];
                        for (int j = 0; j < eventList.size; ++j) {
                            if (eventList.items[j] != -1) {
                                GameData.cursorSprite = this.owner.world.getSpriteAt(GameData.cursorId = eventList.items[j]);
                                Audio.setY(GameData.cursorSprite, gameY);
                            }
                        }
                        --World.groupRefCounts[29];
                        if (World.groupRefCounts[29] < 0) {
                            World.groupRefCounts[29] = 0;
                        }
                        final IntList slotList = World.groups[25];
                        ++World.groupRefCounts[25];
                        for (int k = 0; k < slotList.size; ++k) {
                            if (slotList.items[k] != -1) {
                                // The level maps the Y band onto 0 to 288000; for example gameY
                                // 619200 gives 2880 times 504000 divided by 1008000, which is
                                // 1440, then 1440 times 288000 divided by 2880, which is 144000.
                                // Dividing early truncates, so the steps come in whole increments.
                                FarmController.setSlotLevel(GameData.cursorId = slotList.items[k], (int)(2880L * (gameY - 115200L) / 1008000L * 288000L / 2880L));
                            }
                        }
                        --World.groupRefCounts[25];
                        if (World.groupRefCounts[25] < 0) {
                            World.groupRefCounts[25] = 0;
                        }
                        break;
                    }
                    break;
                }
                // Sets thresholds[16] to 2880 and moves to the screen for cell 60480.
                case 12: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    GameData.thresholds[16] = 2880;
                    GameMain.instance.setNextScreen(Viewport.roundToCell(60480L));
                    break;
                }
                // Clears thresholds[16] and moves to the screen after the current one.
                case 11: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    GameData.thresholds[16] = 0;
                    GameMain.instance.setNextScreen(GameMain.instance.currentId + 1);
                    break;
                }
                // Cases 7 and 6 open a URL from the resource string table and record a tracking
                // screen path.
                case 7: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    Audio.openUrl(ResourceManager.strings[163]);
                    Audio.trackScreen("/custom/SplashScreenPromotion/Selected/Ninja_Chicken");
                    break;
                }
                case 6: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    Audio.openUrl(ResourceManager.strings[164]);
                    Audio.trackScreen("/custom/SplashScreenPromotion/Selected/Bubble_Monkey_Valentines");
                    break;
                }
                // Clears GameLoop.targetFps, sets thresholds[14] to 2880 and moves to the screen
                // for cell 8640.
                case 44: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    GameLoop.targetFps = 0;
                    GameData.thresholds[14] = 2880;
                    GameMain.instance.setNextScreen(Viewport.roundToCell(8640L));
                    break;
                }
                case 45: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    GameMain.instance.setNextScreen(Viewport.roundToCell(5760L));
                    break;
                }
                // Toggles this id's pickups between 2880 and 0; going to 0 resets slot timers,
                // going to 2880 refreshes slots.
                case 31: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    if (GameData.thresholds[16] != 0 || GameData.thresholds[17] != 0) {
                        break;
                    }
                    if ((Integer) GameData.pickups.get(GameData.selfId) == 2880L) {
                        FarmController.resetSlotTimers(GameData.selfId);
                        GameData.pickups.put(GameData.selfId, new Integer(0));
                        break;
                    }
                    GameData.pickups.put(GameData.selfId, new Integer(2880));
                    FarmController.refreshSpiderSlots(GameData.selfId);
                    break;
                }
                // Only when the sign is 2880, the stored pickups pick the next screen; pickups of
                // 2880 give roundToCell(2880 + 2880 + 5760) = roundToCell(11520).
                case 61: {
                    if (nAction != (1 << 0)) {
                        break;
                    }
                    if (tierTime != 2880) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    if ((Integer) GameData.signs.get(GameData.selfId) == 2880L) {
                        GameData.thresholds[14] = (Integer) GameData.pickups.get(GameData.selfId);
                        GameMain.instance.setNextScreen(Viewport.roundToCell(2880L + (Integer) GameData.pickups.get(GameData.selfId) + 5760L));
                        break;
                    }
                    break;
                }
                // Cases 69, 70 and 73 set pickups to 2880 and apply a marker on press, and run a
                // per-case counter task on release.
                case 69: {
                    if (nAction == (1 << 0)) {
                        if (tierTime != 2880) {
                            break;
                        }
                        GameClock.spriteX(this.owner.world, GameData.selfId);
                        GameClock.spriteY(this.owner.world, GameData.selfId);
                        GameData.pickups.put(GameData.selfId, new Integer(2880));
                        FarmController.applyMarkerLeft(GameData.selfId);
                        break;
                    }
                    else {
                        if (nAction != (1 << 2)) {
                            break;
                        }
                        if (tierTime != 2880) {
                            break;
                        }
                        GameClock.spriteX(this.owner.world, GameData.selfId);
                        GameClock.spriteY(this.owner.world, GameData.selfId);
                        FarmController.scheduleWeeklyCheck(GameData.selfId);
                        break;
                    }
                }
                case 70: {
                    if (nAction == (1 << 0)) {
                        if (tierTime != 2880) {
                            break;
                        }
                        GameClock.spriteX(this.owner.world, GameData.selfId);
                        GameClock.spriteY(this.owner.world, GameData.selfId);
                        GameData.pickups.put(GameData.selfId, new Integer(2880));
                        FarmController.applyMarkerTop(GameData.selfId);
                        break;
                    }
                    else {
                        if (nAction != (1 << 2)) {
                            break;
                        }
                        if (tierTime != 2880) {
                            break;
                        }
                        GameClock.spriteX(this.owner.world, GameData.selfId);
                        GameClock.spriteY(this.owner.world, GameData.selfId);
                        FarmController.resetDailyCounter(GameData.selfId);
                        break;
                    }
                }
                case 73: {
                    if (nAction == (1 << 0)) {
                        if (tierTime != 2880) {
                            break;
                        }
                        GameClock.spriteX(this.owner.world, GameData.selfId);
                        GameClock.spriteY(this.owner.world, GameData.selfId);
                        GameData.pickups.put(GameData.selfId, new Integer(2880));
                        FarmController.applyMarkerCorner(GameData.selfId);
                        break;
                    }
                    else {
                        if (nAction != (1 << 2)) {
                            break;
                        }
                        if (tierTime != 2880) {
                            break;
                        }
                        GameClock.spriteX(this.owner.world, GameData.selfId);
                        GameClock.spriteY(this.owner.world, GameData.selfId);
                        FarmController.resetCycleCounter(GameData.selfId);
                        break;
                    }
                }
                // Drag version of case 28 for the item's own sprite: it needs action 8, pickups of
                // 0 and a position different from the last saved one.
                case 29: {
                    if (nAction != (1 << 3)) {
                        break;
                    }
                    // savedPosition holds the base position last stored by update, so an unchanged
                    // drag point does nothing.
                    if (this.savedPosition[0] == touchX && this.savedPosition[1] == touchY) {
                        break;
                    }
                    GameClock.spriteX(this.owner.world, GameData.selfId);
                    GameClock.spriteY(this.owner.world, GameData.selfId);
                    if (GameData.thresholds[16] != 0 || GameData.thresholds[17] != 0 || (Integer) GameData.pickups.get(GameData.selfId) != 0L || gameY <= 115200L || gameY >= 1123200L) {
                        break;
                    }
                    GameData.cursorSprite = this.owner.world.getSpriteAt(GameData.selfId);
                    Audio.setY(GameData.cursorSprite, gameY);
                    final IntList slotList = World.groups[25];
                    ++World.groupRefCounts[25];
                    for (int l = 0; l < slotList.size; ++l) {
                        if (slotList.items[l] != -1) {
                            FarmController.setSlotLevel(GameData.cursorId = slotList.items[l], (int)(2880L * (gameY - 115200L) / 1008000L * 288000L / 2880L));
                        }
                    }
                    --World.groupRefCounts[25];
                    if (World.groupRefCounts[25] < 0) {
                        World.groupRefCounts[25] = 0;
                        break;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Clears the move accumulator and sets the saved X to -1; base X is clamped to 0 or more, so
     * the first drag sample after a press never matches it.
     */
    private void resetTimers() {
        for (int i = 0; i < this.timers.length; ++i) {
            this.timers[i] = 0L;
            this.savedPosition[i * 2] = -1;
        }
    }

    /**
     * Walks the front sprites from the last index down and gives each event to the first item that
     * wants it and passes the hit test.
     */
    private void dispatchEvents(int dispatchEvent) {
        final Vector renderList = this.owner.world.frontSprites;
        int i = renderList.size();
        int mask = 0;
        // A press looks for items handling bit 0 (press action) and bit 3 (becoming the pending
        // item).
        if (dispatchEvent == (1 << 0)) {
            mask = (1 << 0) | (1 << 3);
        }
        else if (dispatchEvent == (1 << 1)) {
            // A move hits no items; it only sends action 8 to the pending item while its serial
            // still matches and it is not recycled, and otherwise drops it.
            if (this.pendingItem != null) {
                if (this.lastTargetId == this.pendingItem.serialNumber && !this.pendingItem.recycled) {
                    this.applyAction(this.pendingItem, 8);
                }
                else {
                    this.pendingItem = null;
                }
            }
        }
        else if (dispatchEvent == (1 << 2)) {
            // A release first finishes the pending item with action 16 and then looks for bit 2
            // handlers.
            mask = (1 << 2);
            this.clearPending();
        }
        // The walk ends early once every bit in mask has found its item.
        for (--i; i >= 0 && mask != 0; --i) {
            final TextBlock item = (TextBlock)renderList.elementAt(i);
            final LayoutEngine region = item.layoutEngine;
            if (region != null && !item.recycled) {
                // high half picks the hit test per event, low half the events the item reacts to
                final int flags = itemWeight(item);
                // The high 16 bits pick which hit test checkHit uses for each event bit; the low
                // 16 bits, masked by the event, are the events the item reacts to.
                final int reqFlags = flags >> 16;
                final int interestFlags = 0xFFFF & flags & mask;
                if (interestFlags == 0) {
                    continue;
                }
                // Resets the hit cache so each item is tested against its own region.
                this.setBounds(region);
                if (dispatchEvent == (1 << 0)) {
                    // Clearing the bit keeps the press action on one item only.
                    if ((interestFlags & (1 << 0)) != 0 && this.checkHit(reqFlags & 1 << 0)) {
                        this.applyAction(item, 1 << 0);
                        mask &= ~(1 << 0);
                    }
                    // An item the router already reports as pointer-active is not made pending
                    // again.
                    if ((interestFlags & (1 << 3)) != 0 && this.checkHit(reqFlags & 1 << 3) && !this.owner.isPointerActive(item)) {
                        this.setPendingItem(item);
                        mask &= ~(1 << 3);
                    }
                }
                else {
                    if (dispatchEvent == (1 << 1)) {
                        continue;
                    }
                    // Only a release whose bit 2 is wanted and hit reaches applyAction.
                    if (dispatchEvent != (1 << 2) || (interestFlags & 1 << 2) == 0 || !this.checkHit(reqFlags & 1 << 2)) {
                        continue;
                    }
                    this.applyAction(item, 4);
                    mask &= ~(1 << 2);
                }
            }
        }
        // Clears the region and hit cache so no region is kept between events.
        this.setBounds(null);
    }

    private void advanceTimers(final long elapsed) {
        for (int i = 0; i < this.timers.length; ++i) {
            this.timers[i] += elapsed;
        }
    }

    /**
     * Records the serial along with the item so later checks can tell if the object was recycled;
     * null leaves lastTargetId unchanged.
     */
    private void setPendingItem(final TextBlock item) {
        this.pendingItem = item;
        if (item != null) {
            this.lastTargetId = item.serialNumber;
        }
    }

    /**
     * Advances the write index modulo 5, reuses that slot and makes it the active point; lastX and
     * lastY take the raw input.
     */
    private void enqueuePoint(final int x, final int y, final int nType) {
        this.lastX = x;
        this.lastY = y;
        // slots is a ring buffer of pending touch points
        this.writeIndex = (this.writeIndex + 1) % this.slots.length;
        this.activePoint = this.slots[this.writeIndex];
        this.activePoint.set(x, y, nType);
        if (nType == (1 << 0)) {
            this.lastPoint.x = x;
            this.lastPoint.y = y;
        }
        ++this.activeCount;
        if (nType == (1 << 0)) {
            ++this.pressCount;
        }
    }

    /**
     * Reads at most one point per call, so a burst of queued points is spread over several
     * updates.
     */
    private void updateOffsets() {
        ActivityHolder holder;
        if ((holder = this.pollPoint()) != null) {
            this.baseX = Math.min(World.DEFAULT_VIEW_WINDOW_X, Math.max(Viewport.scaleX(holder.x), 0));
            this.baseY = Math.min(World.DEFAULT_VIEW_WINDOW_Y, Math.max(Viewport.scaleY(holder.y), 0));
            this.currentPoint = holder;
        }
        // Recomputed even without a new point, so view scrolling moves the world target under a
        // still pointer.
        this.targetX = this.baseX + World.viewX;
        this.targetY = this.baseY + World.viewY;
    }

    /**
     * A zero requirement selects a cached box-overlap test; any other value selects a sprite
     * collision test.
     */
    private boolean checkHit(final int targetFlags) {
        boolean hit = targetFlags != 0;
        if (!hit) {
            if ((this.flags & 1 << 0) != 0) {
                hit = ((this.flagsSet & 1 << 0) != 0);
            }
            else {
                final int left = this.currentRegion.getWorldX();
                final int right = left + this.currentRegion.getSpriteWidth();
                final int top = this.currentRegion.getWorldY();
                final int bottom = top + this.currentRegion.getSpriteHeight();
                // The touch box is centred on the world target with half-sizes centerX and
                // centerY; with centerX 10 and target X 100 it spans 90 to 110 and overlaps a
                // region from 105 to 150.
                final int nMinX = this.baseX + World.viewX - this.owner.centerX;
                final int nMinY = this.baseY + World.viewY - this.owner.centerY;
                final int nMaxX = nMinX + this.owner.centerX * 2;
                final int nMaxY = nMinY + this.owner.centerY * 2;
                // Edges are inclusive, so touching boxes count as a hit.
                hit = (nMaxX >= left && nMinX <= right && nMinY <= bottom && nMaxY >= top);
                this.flags |= 1 << 0;
                if (hit) {
                    this.flagsSet |= 1 << 0;
                }
            }
        }
        else if ((this.flags & 1 << 2) != 0) {
            hit = ((this.flagsSet & 1 << 2) != 0);
        }
        else {
            this.flagsSet |= 1 << 2;
            this.owner.zoneSprite.setPosition(this.targetX - this.owner.centerX, this.targetY - this.owner.centerY);
            if (hit = this.currentRegion.collidesWith(this.owner.zoneSprite, true)) {
                this.flagsSet |= 1 << 2;
            }
        }
        return hit;
    }

    /**
     * Sends action 16 only when the pending item is still the same live object, then clears both
     * pending fields.
     */
    private void clearPending() {
        if (this.pendingItem != null && this.pendingItem.serialNumber == this.lastTargetId && !this.pendingItem.recycled) {
            this.applyAction(this.pendingItem, 16);
            this.pendingItem = null;
            this.lastTargetId = -1;
        }
    }

    /**
     * Returns the next unread slot or null when none remain; the slot object stays in the ring and
     * is overwritten after five more writes.
     */
    private synchronized ActivityHolder pollPoint() {
        if (this.activeCount == 0) {
            return null;
        }
        this.readIndex = (this.readIndex + 1) % this.slots.length;
        final ActivityHolder point = this.slots[this.readIndex];
        --this.activeCount;
        if (point.kind == (1 << 2)) {
            --this.pressCount;
        }
        return this.slots[this.readIndex];
    }

    /**
     * Empties the ring by resetting both indexes and counts, and drops the pending item and
     * region.
     */
    public final synchronized void reset() {
        this.wasPressed = false;
        this.currentPoint = null;
        this.activePoint = null;
        this.writeIndex = (this.readIndex = -1);
        this.pressCount = 0;
        this.activeCount = 0;
        this.activePoint = null;
        this.setPendingItem(null);
        this.setBounds(null);
    }

    /**
     * Filters input by the kind of the last written point: a press after a release or with no
     * point starts a new press, a press after a press becomes a move, and moves and releases are
     * queued or merged.
     */
    public final void onInput(final int x, final int y, final int kind) {
        this.lastTimeMillis = System.currentTimeMillis();
        // With more than one press queued and a release last written, new input is dropped until
        // update catches up.
        if (this.pressCount > 1 && this.activePoint.kind == (1 << 2)) {
            return;
        }
        if (this.locked) {
            return;
        }
        if (kind == (1 << 0)) {
            if (this.activePoint == null) {
                this.enqueuePoint(x, y, kind);
            }
            else if (this.activePoint.kind == (1 << 2)) {
                this.enqueuePoint(x, y, kind);
            }
            else if (this.activePoint.kind == (1 << 0)) {
                // A repeated press moves the queued point without changing its kind; if already
                // read, a move point is queued.
                this.setPoint(x, y, 1 << 1, false);
            }
        }
        else if (this.activePoint != null) {
            if (kind == (1 << 1)) {
                if (this.activePoint.kind <= (1 << 1)) {
                    final int nSlotsLeft = 4 - this.activeCount;
                    // With one pointer, at most two unread points and a jump over 240 dp (57600
                    // squared), the last point becomes a release and a new press is queued at the
                    // new position.
                    if (this.owner.pointers.length == 1 && nSlotsLeft >= 2 && distanceSquared(x, y, this.activePoint) > 57600) {
                        this.setPoint(this.activePoint.x, this.activePoint.y, 1 << 2, true);
                        this.enqueuePoint(x, y, 1 << 0);
                    }
                    else if (this.activePoint.kind == (1 << 1)) {
                        this.setPoint(x, y, kind, false);
                    }
                    else {
                        this.enqueuePoint(x, y, 1 << 1);
                    }
                }
                else if (this.activePoint.kind == (1 << 2)) {
                    if (this.activePoint.kind == (1 << 1)) {
                        this.setPoint(x, y, kind, false);
                    }
                    else {
                        this.enqueuePoint(x, y, 1 << 1);
                    }
                }
            }
            else if (kind == (1 << 2) && this.activePoint.kind <= (1 << 2)) {
                this.enqueuePoint(x, y, 1 << 2);
            }
        }
    }

    /**
     * Pauses input while the host screen is visible, otherwise reads one point and raises at most
     * one event per call.
     */
    public final void update(final long elapsed) {
        if (this.owner.host.getScreen() != null && this.owner.host.getScreen().isVisible()) {
            if (!this.locked && this.currentPoint != null) {
                // On the first visible frame a release is sent for the current point before
                // locking, so an item held at that moment still gets its release.
                this.onInput(this.currentPoint.x, this.currentPoint.y, 1 << 2);
            }
            this.locked = true;
        }
        else {
            // Input stays locked until every point queued before the lock has been read.
            if (this.locked && this.activeCount == 0) {
                this.locked = false;
            }
            this.updateOffsets();
            if (this.currentPoint == null) {
                return;
            }
            int evt = 0;
            // A press raises event 1 once and restarts the move timers.
            if (this.currentPoint.kind == (1 << 0)) {
                if (!this.wasPressed) {
                    this.wasPressed = true;
                    this.resetTimers();
                    evt = (1 << 0);
                }
            }
            else if (this.currentPoint.kind == (1 << 1)) {
                this.advanceTimers(elapsed);
                if (this.wasPressed) {
                    evt = (1 << 1);
                }
            }
            // A release raises event 4 only if a press was seen, and always ends the press.
            if (this.currentPoint.kind == (1 << 2)) {
                if (this.wasPressed) {
                    evt = (1 << 2);
                }
                this.wasPressed = false;
            }
            if (evt != 0) {
                this.dispatchEvents(evt);
                this.fireActions(evt);
                // Keeps the remainder past 20 and stores the base position; with 12 added twice
                // the timer reaches 24, keeps 4 and saves the point.
                if (evt == (1 << 1) && this.timers[0] >= 20L) {
                    this.timers[0] %= 20L;
                    this.savedPosition[0] = this.baseX;
                    this.savedPosition[1] = this.baseY;
                }
                this.lastX = this.baseX;
                this.lastY = this.baseY;
            }
        }
    }
}
