/*
 * Static handlers that change per-slot game state kept in GameData: keyed maps such as pickups,
 * signs, exits, bugs, rooms and coins, the shared thresholds and persistentValues arrays, and the
 * sprites held in the World. Each static handler takes a slot id, points GameData.selfId at it,
 * does its work and puts selfId, cursorId and cursorGroup back, so handlers can call one another
 * and run inside group loops. Group loops walk World.groups[n], skip -1 entries, and raise
 * groupRefCounts[n] for the walk, lowering it afterwards with a clamp at zero. When a handler
 * creates a child object, it moves the parent into otherId and the child into selfId for the
 * setup, then restores both. Formulas divide by 2880 after each multiply, treating 2880 as one
 * fixed-point unit.
 */
package game;

import app.math.Audio;
import app.math.FixedMath;
import app.math.GameClock;
import app.math.GameData;
import app.math.IntList;
import app.math.LevelObjectTable;
import app.math.TextBlock;
import app.math.Viewport;
import platforms.render.ResourceManager;

/**
 * Static event handlers. Each handler saves the GameData cursor
 * (selfId, cursorId, cursorGroup), works on the slot passed in,
 * and restores the cursor before returning.
 */
public final class FarmController {

    /**
     * Holds the one FarmController built so far; the constructor uses it to refuse a second
     * instance.
     */
    private static FarmController instance = null;

    /**
     * Engine handed to the constructor and kept for the life of this object.
     */
    private GameMain engine;

    /**
     * World handed to the constructor. Each static handler fetches its own World from
     * GameMain.instance.world at call time.
     */
    private World store;

    public FarmController(GameMain engine, World world) {
        this.store = world;
        this.engine = engine;

        // The first construction registers itself. Any later one throws RuntimeException and
        // leaves instance pointing at the first object.
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        } else {
            instance = this;
        }
    }

    /**
     * Activates the sprites of groups 28 and 29, resets timer 7 on this slot,
     * then zeroes the signs of group 28 and the pickups of group 29.
     */
    public static final void refreshSpiderSlots(int slotId) {
        // Runs four group passes in a fixed order: show group 28, show group 29, start sequence 7
        // on slotId, then zero the signs of group 28 and the pickups of group 29. resetSlotTimers
        // mirrors this: it hides both groups, starts sequence 24 and writes 2880 instead of 0.
        World store = GameMain.instance.world;
        // Cursor save: every handler restores selfId, cursorId and cursorGroup on return, so
        // callers and loops over groups keep their own cursor.
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Pass 1: group 28
        IntList list28 = World.groups[28];
        // groupRefCounts[28] is raised for the length of the walk and lowered after it. The clamp
        // below stops it going under zero.
        World.groupRefCounts[28]++;
        for (int idx28 = 0; idx28 < list28.size; idx28++) {
            // -1 marks an empty entry in the group list and is skipped. size bounds the walk, so
            // an empty group does nothing.
            if (list28.items[idx28] != -1) {
                GameData.cursorId = list28.items[idx28];
                // The assignment inside the call also moves GameData.cursorSprite to this member's
                // sprite, so after the loop it points at the last live member of the group.
                Audio.setVisible(
                        GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId), true);
            }
        }
        World.groupRefCounts[28]--;
        if (World.groupRefCounts[28] < 0) {
            World.groupRefCounts[28] = 0;
        }

        // Pass 2: group 29
        IntList list29 = World.groups[29];
        World.groupRefCounts[29]++;
        for (int idx29 = 0; idx29 < list29.size; idx29++) {
            if (list29.items[idx29] != -1) {
                GameData.cursorId = list29.items[idx29];
                Audio.setVisible(
                        GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId), true);
            }
        }
        World.groupRefCounts[29]--;
        if (World.groupRefCounts[29] < 0) {
            World.groupRefCounts[29] = 0;
        }

        // Timer 7 is reset on slotId only after both groups have been activated.
        GameData.cursorSprite = store.getSpriteAt(GameData.selfId);
        // setSequence acts on cursorSprite, which the line above points back at slotId's own
        // sprite. Without that line, the last live member of group 29 from pass 2 would get
        // sequence 7.
        Audio.setSequence(store, GameData.cursorSprite, 7);

        // Pass 3: zero signs of group 28
        IntList list28b = World.groups[28];
        // The two value passes write only the signs and pickups maps and touch no sprite. They run
        // after sequence 7 has been started on slotId.
        World.groupRefCounts[28]++;
        for (int idx28b = 0; idx28b < list28b.size; idx28b++) {
            if (list28b.items[idx28b] != -1) {
                GameData.cursorId = list28b.items[idx28b];
                // Each loop stores per-slot values through the slot id in cursorId, not
                // through slotId.
                GameData.signs.put(GameData.cursorId,
                        new Integer(0));
            }
        }
        World.groupRefCounts[28]--;
        if (World.groupRefCounts[28] < 0) {
            World.groupRefCounts[28] = 0;
        }

        // Pass 4: zero pickups of group 29
        IntList list29b = World.groups[29];
        World.groupRefCounts[29]++;
        for (int idx29b = 0; idx29b < list29b.size; idx29b++) {
            if (list29b.items[idx29b] != -1) {
                GameData.cursorId = list29b.items[idx29b];
                // A boxed 0 is stored under each member's id. A later pickups test for 5760, 8640
                // or 11520 on these members, as in dispatchSeasonTask, fails until something
                // writes the entry again.
                GameData.pickups.put(GameData.cursorId,
                        new Integer(0));
            }
        }
        World.groupRefCounts[29]--;
        if (World.groupRefCounts[29] < 0) {
            World.groupRefCounts[29] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Routes to the summer, spring or winter setup depending on the slot's
     * pickups value (5760, 8640 or 11520).
     */
    public static final void dispatchSeasonTask(int slotId) {
        // The pickups entry for slotId must hold an Integer; the cast and intValue() have no
        // fallback for a missing entry. The value is read up to three times and widened to long
        // for each == test. Any value other than the three listed runs nothing.
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Each season helper receives selfId, which equals slotId here. It runs its own helpers in
        // a fixed order, and those place objects at fixed positions.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 5760L) {
            runSummerTasks(GameData.selfId);
        } else if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 8640L) {
            runSpringTasks(GameData.selfId);
        } else if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 11520L) {
            runWinterTasks(GameData.selfId);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Runs the early, mid and late timer setups in order.
     */
    public static final void scheduleSeasonSlots(int slotId) {
        // Spawns three object/label pairs at fixed positions: object 17 with string 33, object 22
        // with string 34 and object 33 with string 35.
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The first call gets slotId directly; the next two use selfId, which equals slotId
        // here.
        scheduleEarlyTimers(slotId);
        // selfId still equals slotId here because scheduleEarlyTimers restores the cursor before
        // it returns.
        scheduleMidTimers(GameData.selfId);
        scheduleLateTimers(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the slot's label coordinates from spriteData[4], spriteData[5].
     */
    public static final void applyMarkerLeft(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;
        // The coordinates come from the shared spriteData array, not from the slot, so every slot
        // passed here gets the same pair until spriteData[4] and [5] change. applyMarkerTop and
        // applyMarkerCorner use the same pair. The Right, Bottom and CornerAlt handlers use
        // spriteData[2] and [3].
        store.getSpriteShape(GameData.selfId).setCoords(
            GameData.spriteData[4],
            GameData.spriteData[5]);
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the slot's label coordinates from spriteData[2], spriteData[3].
     */
    public static final void applyMarkerRight(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;
        // spriteData[2] and [3] are read at call time, so a later change to them reaches a slot
        // only when a marker handler runs again for it.
        store.getSpriteShape(GameData.selfId).setCoords(
            GameData.spriteData[2],
            GameData.spriteData[3]);
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Switches to the screen derived from 8640.
     */
    public static final void scheduleWeeklyCheck(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The next screen is a constant passed through Viewport.roundToCell. slotId affects
        // nothing but the cursor save, so every slot gives the same screen. runTimedTasks does the
        // same with 5760.
        GameMain.instance.setNextScreen(
            Viewport.roundToCell(8640L));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Clears thresholds[17] and advances to the next screen.
     */
    public static final void resetDailyCounter(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // thresholds[17] is cleared before the screen request. runDailyCycle and setSlotCount set
        // it to 2880, so this undoes their mark. resetCycleCounter clears it the same way but asks
        // for currentId again instead of currentId + 1.
        GameData.thresholds[17] = 0;
        GameMain.instance.setNextScreen(GameMain.instance.currentId + 1);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the slot's label coordinates from spriteData[4], spriteData[5].
     */
    public static final void applyMarkerTop(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;
        store.getSpriteShape(GameData.selfId).setCoords(
            GameData.spriteData[4],
            GameData.spriteData[5]);
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the slot's label coordinates from spriteData[2], spriteData[3].
     */
    public static final void applyMarkerBottom(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;
        store.getSpriteShape(GameData.selfId).setCoords(
            GameData.spriteData[2],
            GameData.spriteData[3]);
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shows thresholds[18] and the slot's pickups value in label fields 5 and 3;
     * once thresholds[18] reaches 172800 the slot is advanced instead.
     */
    public static final void updateTimeLabel(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Below 172800 the value is shown. At or above it, advanceSlotTime adds 2880 to pickups,
        // takes 172800 off thresholds[18] and calls this method again, so the two recurse until
        // the value drops below 172800. For example, 350000 becomes 177200 and then 4400, adding
        // 2880 to pickups twice, and 4400 is then shown.
        if (GameData.thresholds[18] < 172800L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                Integer.toString(
                    Viewport.roundToCell(GameData.thresholds[18])));
            // updateStarIcon runs after the numeric setText, so for the exact values 0, 2880 …
            // 25920 its string replaces the number. Other values below 28800, such as 4400, keep
            // the number.
            if (GameData.thresholds[18] < 28800L) {
                updateStarIcon(GameData.selfId);
            }
            store.getSpriteShape(GameData.selfId).setText(3,
                Integer.toString(
                    Viewport.roundToCell(
                        ((Integer)GameData.pickups.get(GameData.selfId)).intValue())));
        } else {
            // Only the innermost call of a recursion writes fields 5 and 3, so both show the
            // values left after every 172800 step, including the pickups advanced on the way.
            advanceSlotTime(GameData.selfId);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shows persistentValues[1] in label field 2.
     */
    public static final void updateCountLabel(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // persistentValues[1] grows by 2880 in runWeeklyTasks. This handler only displays the
        // value and must be called again after each change to refresh field 2.
        store.getSpriteShape(GameData.selfId).setText(2,
            Integer.toString(
                Viewport.roundToCell(GameData.persistentValues[1])));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Clears thresholds[17] and reloads the current screen.
     */
    public static final void resetCycleCounter(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        GameData.thresholds[17] = 0;
        // Passing currentId asks for the current screen again. thresholds[17] is already zero when
        // the request is made.
        GameMain.instance.setNextScreen(GameMain.instance.currentId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the slot's label coordinates from spriteData[4], spriteData[5].
     */
    public static final void applyMarkerCorner(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;
        store.getSpriteShape(GameData.selfId).setCoords(
            GameData.spriteData[4],
            GameData.spriteData[5]);
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the slot's label coordinates from spriteData[2], spriteData[3].
     */
    public static final void applyMarkerCornerAlt(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;
        store.getSpriteShape(GameData.selfId).setCoords(
            GameData.spriteData[2],
            GameData.spriteData[3]);
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Stops the timers of every slot in groups 9 and 4.
     */
    public static final void updateSpiderLists(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // stopTimer takes the member's id, so neither loop changes cursorSprite; only cursorId
        // moves, and the handler restores it at the end. Group 9 is stopped before group 4.
        IntList list9 = World.groups[9];
        World.groupRefCounts[9]++;
        for (int idx9 = 0; idx9 < list9.size; idx9++) {
            if (list9.items[idx9] != -1) {
                GameData.cursorId =
                    list9.items[idx9];
                Audio.stopTimer(
                    store, GameData.cursorId);
            }
        }
        World.groupRefCounts[9]--;
        if (World.groupRefCounts[9] < 0) {
            World.groupRefCounts[9] = 0;
        }

        IntList list4 = World.groups[4];
        World.groupRefCounts[4]++;
        for (int idx4 = 0; idx4 < list4.size; idx4++) {
            if (list4.items[idx4] != -1) {
                GameData.cursorId =
                    list4.items[idx4];
                Audio.stopTimer(
                    store, GameData.cursorId);
            }
        }
        World.groupRefCounts[4]--;
        if (World.groupRefCounts[4] < 0) {
            World.groupRefCounts[4] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Adds a sprite from tileData[7], places it and builds the row of
     * sprites around it.
     */
    public static final void scheduleHarvestEvent(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The new sprite is built from tileData[7] at the origin and moved afterwards. The
        // returned id is the handle for every later step.
        int spriteId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[7], 83, 2, 405, 18,
                GameClock.originX(),
                GameClock.originY(),
                0x7FFFFFFF, null, false));

        // This sprite came from store.addSprite, so cursorId is saved and set to the new id as
        // well as selfId. The SceneLoader spawn blocks in this file move only selfId and otherId.
        int selfIdBeforeSprite = GameData.selfId;
        int otherIdBeforeSprite = GameData.otherId;
        int cursorIdBeforeSprite = GameData.cursorId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = spriteId;
        GameData.cursorId = spriteId;
        // x is 1152000 minus half the sprite's width (2880 * sizeX / 5760), which centres it on x
        // 1152000. Unlike scheduleCropTimers, originX is not added. For a width of 230400 the left
        // edge lands at 1036800. y is fixed at 915840.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(1152000L - 2880L * GameClock.sizeX(store, GameData.selfId) / 5760L),
            915840);

        // Runs with the new sprite as selfId, so the rain objects are placed around that
        // sprite and not around slotId.
        scheduleRainEvent(GameData.selfId);

        // The child setup is undone first, then the handler's own save, so selfId ends at the
        // caller's value.
        GameData.selfId = selfIdBeforeSprite;
        GameData.otherId = otherIdBeforeSprite;
        GameData.cursorId = cursorIdBeforeSprite;
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Allocates objects 90 and 88, links them into the parent's portals and
     * enemies tables and places them relative to the parent.
     */
    public static final void processPlantingSlots(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Objects 90 and 88 are spawned at the origin and moved afterwards. The steps below fill
        // the parent's portals table, move the parent, and give object 88 the position object 90
        // had.
        int portalId = SceneLoader.spawnSimpleSprite(90, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        // From here otherId holds the parent slot and selfId the new object, so the parent's
        // tables and position are read through otherId. Both are restored before the second
        // object is made.
        int selfIdBeforePortal = GameData.selfId;
        int otherIdBeforePortal = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = portalId;
        SceneLoader.runSpriteScripts(portalId);
        GameData.cursorSprite =
            store.getSpriteAt(GameData.selfId);
        // runSpriteScripts runs on object 90 before its sprite is fetched and given depth 5760.
        // Object 88 gets no scripts call and takes depth 17280.
        Audio.setDepth(store, GameData.cursorSprite, 5760, true);
        LevelObjectTable portalTable = (LevelObjectTable)GameData.portals.get(GameData.otherId);
        // copy the table before changing it while it is being iterated
        if (portalTable.lockCount > 0) {
            GameData.portals.put(GameData.otherId, portalTable.clone());
            // The entry is read back from the map, so the slotFor below acts on the object clone()
            // returned and not on the locked table a loop is still walking.
            portalTable = (LevelObjectTable)GameData.portals.get(GameData.otherId);
        }
        // slotFor is called with the new id on whichever table is now stored for the parent.
        // checkSlotTable and updateSlotStats later walk this table with isLive and keyAt.
        portalTable.slotFor(GameData.selfId);
        // x is originX plus half of (2304000 - width), which centres object 90 on originX +
        // 1152000; a width of 115200 gives originX + 1094400. y is originY + 72000.
        Audio.setPosition(
            GameData.cursorSprite,
            (int)(GameClock.originX() + 2880L * (2304000L - GameClock.sizeX(store, GameData.selfId)) / 5760L),
            (int)(GameClock.originY() + 72000L));
        // The new object's position is kept in the parent's switches/keys; the object 88 made
        // below is placed from these.
        GameData.switches.put(GameData.otherId,
            new Integer(GameClock.spriteX(store, GameData.selfId)));
        GameData.keys.put(GameData.otherId,
            new Integer(GameClock.spriteY(store, GameData.selfId)));
        // The parent is moved 72000 to the right of object 90's x and centred vertically on it:
        // its y is object 90's y plus half of object 90's height minus half of its own. With
        // heights 57600 and 28800 and object 90 at y 100000, the parent's y becomes 114400.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.otherId),
            (int)(GameClock.spriteX(store, GameData.selfId) + 72000L),
            (int)(GameClock.spriteY(store, GameData.selfId)
                + 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L
                - 2880L * GameClock.sizeY(store, GameData.otherId) / 5760L));
        // Object 90 is hidden after its position has been copied into switches and keys.
        // checkSlotTable later shows portal entries again through refreshSlotStatus.
        Audio.setVisible(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            false);
        // The new object copies the parent's bugs value into its rooms entry; checkSlotMatch and
        // spawnSlotCopy later compare against it.
        GameData.rooms.put(GameData.selfId,
            new Integer(((Integer)GameData.bugs.get(GameData.otherId)).intValue()));
        // The child cursor is undone before object 88 is spawned, so the next block again finds
        // the parent in selfId and moves it into otherId.
        GameData.selfId = selfIdBeforePortal;
        GameData.otherId = otherIdBeforePortal;

        // Object 88 is placed at the position saved in the parent's switches/keys, so object
        // 90 must be handled first.
        int enemyId = SceneLoader.spawnSimpleSprite(88, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeEnemy = GameData.selfId;
        int otherIdBeforeEnemy = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = enemyId;
        // Object 88 takes object 90's saved x and y from the parent's switches and keys, not from
        // object 90's sprite.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            ((Integer)GameData.switches.get(GameData.otherId)).intValue(),
            ((Integer)GameData.keys.get(GameData.otherId)).intValue());
        // Object 88 goes into the enemies table; checkSlotSet activates that table.
        LevelObjectTable enemyTable = (LevelObjectTable)GameData.enemies.get(GameData.otherId);
        // Same copy-if-locked step as for the portals table, applied here to the enemies table.
        if (enemyTable.lockCount > 0) {
            GameData.enemies.put(GameData.otherId, enemyTable.clone());
            enemyTable = (LevelObjectTable)GameData.enemies.get(GameData.otherId);
        }
        enemyTable.slotFor(GameData.selfId);
        // Object 88 gets depth 17280 and starts hidden, like object 90.
        Audio.setDepth(store, GameData.cursorSprite, 17280, true);
        Audio.setVisible(GameData.cursorSprite, false);
        // Both children get a new Integer holding the parent's bugs at this moment. Later changes
        // to the parent's bugs, such as from raiseSlotMax, do not reach their rooms entries.
        GameData.rooms.put(GameData.selfId,
            new Integer(((Integer)GameData.bugs.get(GameData.otherId)).intValue()));
        GameData.selfId = selfIdBeforeEnemy;
        GameData.otherId = otherIdBeforeEnemy;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Raises the bugs value of every entry in the slot's walls table to the
     * slot's own bugs value.
     */
    public static final void updateLockedSlots(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int cursorIdBeforeLoop = GameData.cursorId;
        // The walls entry for slotId is used as a LevelObjectTable here. lock() and unlock()
        // bracket the walk in the same way as in checkSlotSet, checkSlotTable and updateSlotStats.
        LevelObjectTable wallTable = (LevelObjectTable)GameData.walls.get(GameData.selfId);
        wallTable.lock();
        // size() is re-read on each pass and dead entries are skipped with isLive. Every live
        // entry is raised to slotId's bugs value. Entries already at or above it keep their value,
        // so with slot bugs 8640, entries at 5760 and 11520 end at 8640 and 11520.
        for (int idx = 0; idx < wallTable.size(); idx++) {
            if (wallTable.isLive(idx)) {
                // Assigning cursorId inside the argument keeps the cursor on the entry being
                // visited, as in the other group loops.
                raiseSlotMax(
                    GameData.cursorId = wallTable.keyAt(idx),
                    ((Integer)GameData.bugs.get(GameData.selfId)).intValue());
            }
        }
        wallTable.unlock();
        GameData.cursorId = cursorIdBeforeLoop;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Activates the slot, sets mode 25 and checks group 88 against its rooms value.
     */
    public static final void clearSlotMarkers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Showing the slot and starting sequence 25 are the same two steps enableSlot performs.
        // The group 88 scan is the extra step.
        Audio.setVisible(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            true);
        Audio.playSequence(store, GameData.cursorSprite, 25);

        IntList list88 = World.groups[88];
        World.groupRefCounts[88]++;
        for (int idx88 = 0; idx88 < list88.size; idx88++) {
            // If slotId is itself a group 88 member, it matches its own rooms value, and
            // checkSlotMatch stops slotId's timer right after sequence 25 was started.
            if (list88.items[idx88] != -1) {
                // Each live group 88 slot is compared with slotId's rooms value, read again on
                // every iteration.
                checkSlotMatch(
                    GameData.cursorId =
                        list88.items[idx88],
                    ((Integer)GameData.rooms.get(GameData.selfId)).intValue());
            }
        }
        World.groupRefCounts[88]--;
        if (World.groupRefCounts[88] < 0) {
            World.groupRefCounts[88] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Activates the slot and plays sound 14 on it.
     */
    public static final void refreshSlotStatus(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // checkSlotTable calls this for every live entry of a portals table, so each such object
        // is shown and gets a scheduleTimer call with 14 and 50, carrying its sprite's
        // serialNumber.
        Audio.setVisible(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            true);
        Audio.scheduleTimer(14, GameData.selfId,
            GameData.cursorSprite.serialNumber, 50, false);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Activates the slot and sets mode 25.
     */
    public static final void enableSlot(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        Audio.setVisible(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            true);
        Audio.playSequence(store, GameData.cursorSprite, 25);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Runs the baby, athletic and tarantula unlock checks.
     */
    private static void updateMorningTasks(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // runDailyCycle calls this before it adds 2880 to thresholds[14], so the checks see the
        // value from before the increment. A run that starts at 2880 unlocks BabySpider and leaves
        // 5760 for the next run's AthleticSpider test; 28800 for Tarantula comes nine increments
        // after 2880.
        spawnBabySpider(slotId);
        spawnAthleticSpider(GameData.selfId);
        spawnTarantula(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Adds a sprite from tileData[35], centres it, stores its size in the
     * parent's signs/pickups and starts its timer.
     */
    private static void scheduleCropTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // tileData[35] supplies the crop sprite. scheduleBarnTimers and scheduleFieldTimers lay
        // out against the size stored below on the parent, so this must run before either of them.
        int spriteId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[35], 64, 12, 441, 301,
                GameClock.originX(),
                GameClock.originY(),
                0x7FFFFFFF, null, false));

        int selfIdBeforeSprite = GameData.selfId;
        int otherIdBeforeSprite = GameData.otherId;
        int cursorIdBeforeSprite = GameData.cursorId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = spriteId;
        GameData.cursorId = spriteId;
        // The sprite is centred on (originX + 1152000, originY + 691200) by subtracting half of
        // each size. A 460800 by 345600 sprite gets its corner at (originX + 921600, originY +
        // 518400).
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - 2880L * GameClock.sizeX(store, GameData.selfId) / 5760L),
            (int)(GameClock.originY() + 691200L - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L));

        // The height goes into the parent's signs and the width into its pickups, replacing
        // whatever the parent held in them.
        GameData.signs.put(GameData.otherId,
            new Integer(GameClock.sizeY(store, GameData.selfId)));
        GameData.pickups.put(GameData.otherId,
            new Integer(GameClock.sizeX(store, GameData.selfId)));

        Audio.setDepth(
            store,
            GameData.cursorSprite,
            28800000,
            false);

        GameData.selfId = selfIdBeforeSprite;
        GameData.otherId = otherIdBeforeSprite;
        GameData.cursorId = cursorIdBeforeSprite;
        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Allocates objects 69 and 70 and places them from the parent's stored size.
     */
    private static void scheduleBarnTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int leftId = SceneLoader.spawnSimpleSprite(69, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLeft = GameData.selfId;
        int otherIdBeforeLeft = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = leftId;
        // Object 69's x is the crop's left edge (originX + 1152000 minus half the stored width)
        // plus 28800, and its y puts its bottom 28800 above the crop's bottom edge. For a stored
        // crop of 460800 by 345600 and an object 57600 high, it lands at (originX + 950400,
        // originY + 777600).
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L
                - 2880L * ((Integer)GameData.pickups.get(GameData.otherId)).intValue() / 5760L + 28800L),
            (int)(GameClock.originY() + 691200L - GameClock.sizeY(store, GameData.selfId)
                + 2880L * ((Integer)GameData.signs.get(GameData.otherId)).intValue() / 5760L - 28800L));
        // The cursor is restored between the two objects so that object 70 is also set up with the
        // parent in otherId.
        GameData.selfId = selfIdBeforeLeft;
        GameData.otherId = otherIdBeforeLeft;

        int rightId = SceneLoader.spawnSimpleSprite(70, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeRight = GameData.selfId;
        int otherIdBeforeRight = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = rightId;
        // Object 70 mirrors object 69 on the right: its right edge sits 28800 inside the crop's
        // right edge, and it has the same bottom inset.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - GameClock.sizeX(store, GameData.selfId)
                + 2880L * ((Integer)GameData.pickups.get(GameData.otherId)).intValue() / 5760L - 28800L),
            (int)(GameClock.originY() + 691200L - GameClock.sizeY(store, GameData.selfId)
                + 2880L * ((Integer)GameData.signs.get(GameData.otherId)).intValue() / 5760L - 28800L));
        GameData.selfId = selfIdBeforeRight;
        GameData.otherId = otherIdBeforeRight;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Allocates objects 65 and 71 and places them near the centre.
     */
    private static void scheduleSiloTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int firstId = SceneLoader.spawnSimpleSprite(65, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeFirst = GameData.selfId;
        int otherIdBeforeFirst = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = firstId;
        // Object 65 is centred horizontally. Its y subtracts twice its height (sizeY * 5760 /
        // 2880) and adds 86400, so an object 57600 high ends at originY + 662400.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - 2880L * GameClock.sizeX(store, GameData.selfId) / 5760L),
            (int)(GameClock.originY() + 691200L - GameClock.sizeY(store, GameData.selfId) * 5760L / 2880L + 86400L));
        GameData.selfId = selfIdBeforeFirst;
        GameData.otherId = otherIdBeforeFirst;

        int secondId = SceneLoader.spawnSimpleSprite(71, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeSecond = GameData.selfId;
        int otherIdBeforeSecond = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = secondId;
        SceneLoader.runSpriteScripts(secondId);
        // runSpriteScripts runs on object 71 before its size is read. 2880 / 11520 takes a quarter
        // of its width, so it is not centred like object 65: an object 115200 wide lands at
        // originX + 1123200. Its y is half its height above originY + 748800.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - 2880L * GameClock.sizeX(store, GameData.selfId) / 11520L),
            (int)(GameClock.originY() + 691200L - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L + 57600L));
        GameData.selfId = selfIdBeforeSecond;
        GameData.otherId = otherIdBeforeSecond;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Allocates objects 72 and 74 and labels the second from thresholds[19].
     */
    private static void scheduleWellTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int objectId = SceneLoader.spawnSimpleSprite(72, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        // Same placement rule as object 65 in scheduleSiloTimers, with 57600 added instead of
        // 86400.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - 2880L * GameClock.sizeX(store, GameData.selfId) / 5760L),
            (int)(GameClock.originY() + 691200L - GameClock.sizeY(store, GameData.selfId) * 5760L / 2880L + 57600L));
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        int labelId = SceneLoader.spawnSimpleSprite(74, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        // Object 74 is centred horizontally. Its y is half its height above originY + 691200, plus
        // a sixth of its height (2880 / 17280), so a label 34560 high lands at originY + 679680.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - 2880L * GameClock.sizeX(store, GameData.selfId) / 5760L),
            (int)(GameClock.originY() + 691200L - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L
                + 2880L * GameClock.sizeY(store, GameData.selfId) / 17280L));
        // thresholds[19] picks one of strings 1 to 4. 11520 and 8640 are tested out of numeric
        // order, but each maps to exactly one string. Any other value leaves field 0 untouched.
        if (GameData.thresholds[19] == 2880L) {
            store.getSpriteShape(GameData.selfId).setText(0, ResourceManager.strings[1]);
        } else if (GameData.thresholds[19] == 5760L) {
            store.getSpriteShape(GameData.selfId).setText(0, ResourceManager.strings[2]);
        } else if (GameData.thresholds[19] == 11520L) {
            store.getSpriteShape(GameData.selfId).setText(0, ResourceManager.strings[3]);
        } else if (GameData.thresholds[19] == 8640L) {
            store.getSpriteShape(GameData.selfId).setText(0, ResourceManager.strings[4]);
        }
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Runs the unlock checks, advances thresholds[14] (raising
     * persistentValues[0] to it), hides groups 55 and 54 and places the
     * barn and silo objects.
     */
    public static final void runDailyCycle(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Order matters here. The unlock checks read thresholds[14] before it grows, and
        // scheduleCropTimers stores the crop size that scheduleBarnTimers reads at the end.
        updateMorningTasks(slotId);
        scheduleCropTimers(GameData.selfId);
        GameData.thresholds[17] = 2880;
        // thresholds[14] grows by 2880 per call and persistentValues[0] keeps the highest value
        // reached. From 8640 and 8640, both become 11520; if persistentValues[0] is 14400, it
        // stays 14400. runCountdown starts from persistentValues[0].
        GameData.thresholds[14] = GameData.thresholds[14] + 2880;
        if (GameData.thresholds[14] > GameData.persistentValues[0]) {
            GameData.persistentValues[0] = GameData.thresholds[14];
        }
        // thresholds[12] is also set to 2880 by runHarvestCycle and cleared by setSlotCount.
        GameData.thresholds[12] = 2880;

        IntList list55 = World.groups[55];
        World.groupRefCounts[55]++;
        // Groups 55 and 54 are hidden in that order. scheduleCleanup later stops the timers of the
        // same two groups.
        for (int idx55 = 0; idx55 < list55.size; idx55++) {
            if (list55.items[idx55] != -1) {
                GameData.cursorId = list55.items[idx55];
                Audio.setVisible(
                    GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId),
                    false);
            }
        }
        World.groupRefCounts[55]--;
        if (World.groupRefCounts[55] < 0) {
            World.groupRefCounts[55] = 0;
        }

        IntList list54 = World.groups[54];
        World.groupRefCounts[54]++;
        for (int idx54 = 0; idx54 < list54.size; idx54++) {
            if (list54.items[idx54] != -1) {
                GameData.cursorId = list54.items[idx54];
                Audio.setVisible(
                    GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId),
                    false);
            }
        }
        World.groupRefCounts[54]--;
        if (World.groupRefCounts[54] < 0) {
            World.groupRefCounts[54] = 0;
        }

        Audio.scheduleRepeating(6, 17, 0, false);
        scheduleBarnTimers(GameData.selfId);
        scheduleSiloTimers(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets thresholds 15, 12, 13, 17 and plays sound 0 on the slot with the
     * given count.
     */
    public static final void setSlotCount(int slotId, long count) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // These are shared thresholds, not per-slot values, so when scheduleCleanup calls this for
        // each member of group 15, the thresholds end the same however many members there are;
        // only the timer call differs per member. It clears thresholds[12] and [13], which
        // runHarvestCycle and setSlotTimer set to 2880.
        GameData.thresholds[15] = 2880;
        GameData.thresholds[12] = 0;
        GameData.thresholds[13] = 0;
        GameData.thresholds[17] = 2880;
        // count is a long passed through roundToCell to give the timer value. scheduleCleanup
        // passes 4320000.
        GameData.cursorSprite = store.getSpriteAt(GameData.selfId);
        Audio.scheduleTimer(0, GameData.selfId,
            GameData.cursorSprite.serialNumber,
            Viewport.roundToCell(count), false);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Stores the given position in signs/exits and moves the slot there.
     */
    private static void setSlotBounds(int slotId, long x, long y) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // x and y arrive as long and are narrowed with an int cast before they are stored. They
        // are written to signs and exits first, and the sprite is moved from the stored entries,
        // so the maps and the sprite agree afterwards. updateSlotStats calls this for coins and
        // portals table entries.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 2880L) {
            GameData.signs.put(GameData.selfId,
                new Integer((int)x));
            GameData.exits.put(GameData.selfId,
                new Integer((int)y));
            Audio.setPosition(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                ((Integer)GameData.signs.get(GameData.selfId)).intValue(),
                ((Integer)GameData.exits.get(GameData.selfId)).intValue());
        } else {
            GameData.signs.put(GameData.selfId,
                new Integer((int)x));
            GameData.exits.put(GameData.selfId,
                new Integer((int)y));
            Audio.setPosition(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                ((Integer)GameData.signs.get(GameData.selfId)).intValue(),
                ((Integer)GameData.exits.get(GameData.selfId)).intValue());
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * When the slot's bugs value equals checkVal, centres it on (x, y),
     * activates it and plays sound 13.
     */
    public static final void updateSlotTimer(int slotId, long checkVal, long x, long y) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // bugs is widened to long for the == test. The sprite is centred on (x, y): a 57600 by
        // 28800 sprite with target (600000, 300000) gets its corner at (571200, 285600).
        if (((Integer)GameData.bugs.get(GameData.selfId)).intValue() == checkVal) {
            Audio.setPosition(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                (int)(x - 2880L * GameClock.sizeX(store, GameData.selfId) / 5760L),
                (int)(y - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L));
            Audio.setVisible(GameData.cursorSprite, true);
            Audio.scheduleTimer(13, GameData.selfId,
                GameData.cursorSprite.serialNumber,
                1600, false);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Picks the string for label field 5 from thresholds[18].
     */
    private static void updateStarIcon(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Only exact multiples of 2880 from 0 to 25920 match. Strings 45 to 53 follow
        // thresholds[18] from 25920 down to 2880, and 0 takes string 44. updateTimeLabel calls
        // this only below 28800, so from there no higher value arrives. For 8640, field 5 gets
        // strings[51].
        if (GameData.thresholds[18] == 25920L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[45]);
        } else if (GameData.thresholds[18] == 23040L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[46]);
        } else if (GameData.thresholds[18] == 20160L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[47]);
        } else if (GameData.thresholds[18] == 17280L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[48]);
        } else if (GameData.thresholds[18] == 14400L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[49]);
        } else if (GameData.thresholds[18] == 11520L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[50]);
        } else if (GameData.thresholds[18] == 8640L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[51]);
        } else if (GameData.thresholds[18] == 5760L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[52]);
        } else if (GameData.thresholds[18] == 2880L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[53]);
        } else if (GameData.thresholds[18] == 0L) {
            store.getSpriteShape(GameData.selfId).setText(5,
                ResourceManager.strings[44]);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places two objects 81 beside the parent, then a row of eight sprites
     * from tileData[6], and hides group 75.
     */
    private static void scheduleRainEvent(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Object 81 is spawned twice with the extra argument 30. The first copy becomes the left
        // end and the second the right end, and the row of eight pieces is laid out from the left
        // end's width.
        int leftId = SceneLoader.spawnSprite(81, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 30, true);

        int selfIdBeforeLeft = GameData.selfId;
        int otherIdBeforeLeft = GameData.otherId;
        // Parent is in otherId. The first object 81 is left-aligned with it and centred
        // vertically on it.
        GameData.otherId = GameData.selfId;
        GameData.selfId = leftId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            GameClock.spriteX(store, GameData.otherId),
            (int)(GameClock.spriteY(store, GameData.otherId)
                + 2880L * GameClock.sizeY(store, GameData.otherId) / 5760L
                - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L));
        // The parent's pickups becomes the left end's width minus 2880, and the row loop adds this
        // to the parent's x as the first piece's offset. The left end itself gets pickups 28800.
        GameData.pickups.put(GameData.otherId,
            new Integer((int)(GameClock.sizeX(store, GameData.selfId) - 2880L)));
        GameData.pickups.put(GameData.selfId, new Integer(28800));
        GameData.selfId = selfIdBeforeLeft;
        GameData.otherId = otherIdBeforeLeft;

        int rightId = SceneLoader.spawnSprite(81, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 30, true);

        int selfIdBeforeRight = GameData.selfId;
        int otherIdBeforeRight = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = rightId;
        // The right end is right-aligned with the parent: parent x plus parent width minus its own
        // width. With the parent at x 1036800 and 230400 wide, an end 28800 wide goes to 1238400.
        // It is centred vertically in the same way as the left end.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)((long)GameClock.spriteX(store, GameData.otherId)
                + GameClock.sizeX(store, GameData.otherId)
                - GameClock.sizeX(store, GameData.selfId)),
            (int)(GameClock.spriteY(store, GameData.otherId)
                + 2880L * GameClock.sizeY(store, GameData.otherId) / 5760L
                - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L));
        // Only the right end gets sequence 31. Its pickups of 288000 is the highest of the fixed
        // pickups values set in this method.
        Audio.setSequence(store, GameData.cursorSprite, 31);
        GameData.pickups.put(GameData.selfId, new Integer(288000));
        GameData.selfId = selfIdBeforeRight;
        GameData.otherId = otherIdBeforeRight;

        // signs of this slot counts the row pieces placed so far
        GameData.signs.put(GameData.selfId, new Integer(0));
        // Piece k (0 to 7) is placed at parent x + parent pickups + k times its own width, read
        // through signs, which holds 2880 * k. Its pickups is (2880 * k + 5760) * 10, so the
        // pieces get 57600, 86400, … 259200.
        for (int piece = 0; piece < 8; piece++) {
            int pieceId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[6], 82, 2, 41, 18,
                    GameClock.originX(),
                    GameClock.originY(),
                    0x7FFFFFFF, null, false));
            int selfIdBeforePiece = GameData.selfId;
            int otherIdBeforePiece = GameData.otherId;
            int cursorIdBeforePiece = GameData.cursorId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = pieceId;
            GameData.cursorId = pieceId;
            // The width is cast to long before it is multiplied by signs: a piece 115200 wide at
            // signs 20160 gives 2322432000, which is beyond int range.
            Audio.setPosition(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                (int)((long)GameClock.spriteX(store, GameData.otherId)
                    + ((Integer)GameData.pickups.get(GameData.otherId)).intValue()
                    + (long)GameClock.sizeX(store, GameData.selfId)
                        * ((Integer)GameData.signs.get(GameData.otherId)).intValue() / 2880L),
                (int)(GameClock.spriteY(store, GameData.otherId)
                    + 2880L * GameClock.sizeY(store, GameData.otherId) / 5760L
                    - 2880L * GameClock.sizeY(store, GameData.selfId) / 5760L));
            GameData.pickups.put(GameData.selfId,
                new Integer((int)((((Integer)GameData.signs.get(GameData.otherId)).intValue() + 5760L)
                    * 28800L / 2880L)));
            // After the restore, selfId is the parent again, so the increment below lands on the
            // same signs entry the loop body read through otherId.
            GameData.selfId = selfIdBeforePiece;
            GameData.otherId = otherIdBeforePiece;
            GameData.cursorId = cursorIdBeforePiece;
            GameData.signs.put(GameData.selfId,
                new Integer(((Integer)GameData.signs.get(GameData.selfId)).intValue() + 2880));
        }

        // Group 75 is hidden after the row is built. runTimedTasks later shows group 75 members
        // whose pickups is at or below its progress.
        IntList list75 = World.groups[75];
        World.groupRefCounts[75]++;
        for (int idx75 = 0; idx75 < list75.size; idx75++) {
            if (list75.items[idx75] != -1) {
                GameData.cursorId = list75.items[idx75];
                Audio.setVisible(
                    GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId),
                    false);
            }
        }
        World.groupRefCounts[75]--;
        if (World.groupRefCounts[75] < 0) {
            World.groupRefCounts[75] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Allocates objects 69 and 73 and places them from the parent's stored size.
     */
    private static void scheduleFieldTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int leftId = SceneLoader.spawnSimpleSprite(69, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLeft = GameData.selfId;
        int otherIdBeforeLeft = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = leftId;
        // Same layout as scheduleBarnTimers: object 69 at the lower left and the second object at
        // the lower right of the crop, here with object 73 on the right.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L
                - 2880L * ((Integer)GameData.pickups.get(GameData.otherId)).intValue() / 5760L + 28800L),
            (int)(GameClock.originY() + 691200L - GameClock.sizeY(store, GameData.selfId)
                + 2880L * ((Integer)GameData.signs.get(GameData.otherId)).intValue() / 5760L - 28800L));
        GameData.selfId = selfIdBeforeLeft;
        GameData.otherId = otherIdBeforeLeft;

        int rightId = SceneLoader.spawnSimpleSprite(73, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeRight = GameData.selfId;
        int otherIdBeforeRight = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = rightId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.originX() + 1152000L - GameClock.sizeX(store, GameData.selfId)
                + 2880L * ((Integer)GameData.pickups.get(GameData.otherId)).intValue() / 5760L - 28800L),
            (int)(GameClock.originY() + 691200L - GameClock.sizeY(store, GameData.selfId)
                + 2880L * ((Integer)GameData.signs.get(GameData.otherId)).intValue() / 5760L - 28800L));
        GameData.selfId = selfIdBeforeRight;
        GameData.otherId = otherIdBeforeRight;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Unlocks "BabySpider" when thresholds[14] is 2880 and shows its notice.
     */
    private static void spawnBabySpider(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The thresholds[14] test comes first, so canUnlock and isUnlocked are called only on the
        // matching value. spawnAthleticSpider, spawnTarantula, spawnHungrySpider and
        // spawnCleanPlate follow the same pattern, each with its own test, sequence and values.
        if (GameData.thresholds[14] == 2880L && Audio.canUnlock("BabySpider") && !Audio.isUnlocked("BabySpider")) {
            Audio.unlock("BabySpider");
            // The notice is object 87, spawned with 13. After its scripts run it gets sequence 13
            // here; the other unlock handlers use 14, 15, 16 and 17.
            int noticeId = SceneLoader.spawnSprite(87, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 13, true);
            int selfIdBeforeNotice = GameData.selfId;
            int otherIdBeforeNotice = GameData.otherId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = noticeId;
            SceneLoader.runSpriteScripts(noticeId);
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId);
            Audio.setSequence(
                store, GameData.cursorSprite, 13);
            // store the new pickups value; re-layout when it changed
            int touchedSlot = GameData.selfId;
            // The notice must already have a pickups entry for the cast. The old value is read
            // before the write, and valueChanged(1, id) fires only when the new value differs,
            // here when the old value was not 0.
            int previousPickups = ((Integer)GameData.pickups.get(GameData.selfId)).intValue();
            GameData.pickups.put(GameData.selfId, new Integer(0));
            if (previousPickups != 0) {
                GameMain.instance.valueChanged(1, touchedSlot);
            }
            // signs 2880 and exits 0 are written whether or not pickups changed.
            GameData.signs.put(GameData.selfId, new Integer(2880));
            GameData.exits.put(GameData.selfId, new Integer(0));
            GameData.selfId = selfIdBeforeNotice;
            GameData.otherId = otherIdBeforeNotice;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Unlocks "Tarantula" when thresholds[14] is 28800 and shows its notice.
     */
    private static void spawnTarantula(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The notice gets sequence 14, pickups 2880 (valueChanged fires only if it was not 2880
        // already) and signs 8640.
        if (GameData.thresholds[14] == 28800L && Audio.canUnlock("Tarantula") && !Audio.isUnlocked("Tarantula")) {
            Audio.unlock("Tarantula");
            int noticeId = SceneLoader.spawnSprite(87, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 13, true);
            int selfIdBeforeNotice = GameData.selfId;
            int otherIdBeforeNotice = GameData.otherId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = noticeId;
            SceneLoader.runSpriteScripts(noticeId);
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId);
            Audio.setSequence(
                store, GameData.cursorSprite, 14);
            // store the new pickups value; re-layout when it changed
            int touchedSlot = GameData.selfId;
            int previousPickups = ((Integer)GameData.pickups.get(GameData.selfId)).intValue();
            GameData.pickups.put(GameData.selfId, new Integer(2880));
            if (previousPickups != 2880) {
                GameMain.instance.valueChanged(1, touchedSlot);
            }
            GameData.signs.put(GameData.selfId, new Integer(8640));
            GameData.exits.put(GameData.selfId, new Integer(0));
            GameData.selfId = selfIdBeforeNotice;
            GameData.otherId = otherIdBeforeNotice;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Unlocks "HungrySpider" when persistentValues[1] is 86400 and shows its notice.
     */
    private static void spawnHungrySpider(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // runWeeklyTasks raises persistentValues[1] by 2880 and bumps it before this check, so
        // starting from 0 the test is met within the thirtieth qualifying call (30 * 2880 =
        // 86400). The notice gets sequence 15, pickups 5760 and signs 5760.
        if (GameData.persistentValues[1] == 86400L && Audio.canUnlock("HungrySpider") && !Audio.isUnlocked("HungrySpider")) {
            Audio.unlock("HungrySpider");
            int noticeId = SceneLoader.spawnSprite(87, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 13, true);
            int selfIdBeforeNotice = GameData.selfId;
            int otherIdBeforeNotice = GameData.otherId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = noticeId;
            SceneLoader.runSpriteScripts(noticeId);
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId);
            Audio.setSequence(
                store, GameData.cursorSprite, 15);
            // store the new pickups value; re-layout when it changed
            int touchedSlot = GameData.selfId;
            int previousPickups = ((Integer)GameData.pickups.get(GameData.selfId)).intValue();
            GameData.pickups.put(GameData.selfId, new Integer(5760));
            if (previousPickups != 5760) {
                GameMain.instance.valueChanged(1, touchedSlot);
            }
            GameData.signs.put(GameData.selfId, new Integer(5760));
            GameData.exits.put(GameData.selfId, new Integer(0));
            GameData.selfId = selfIdBeforeNotice;
            GameData.otherId = otherIdBeforeNotice;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Unlocks "AthleticSpider" when thresholds[14] is 5760 and shows its notice.
     */
    private static void spawnAthleticSpider(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // This is reached on the run after BabySpider when runDailyCycle started at 2880. The
        // notice gets sequence 16, pickups 8640 and signs 2880.
        if (GameData.thresholds[14] == 5760L && Audio.canUnlock("AthleticSpider") && !Audio.isUnlocked("AthleticSpider")) {
            Audio.unlock("AthleticSpider");
            int noticeId = SceneLoader.spawnSprite(87, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 13, true);
            int selfIdBeforeNotice = GameData.selfId;
            int otherIdBeforeNotice = GameData.otherId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = noticeId;
            SceneLoader.runSpriteScripts(noticeId);
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId);
            Audio.setSequence(
                store, GameData.cursorSprite, 16);
            // store the new pickups value; re-layout when it changed
            int touchedSlot = GameData.selfId;
            int previousPickups = ((Integer)GameData.pickups.get(GameData.selfId)).intValue();
            GameData.pickups.put(GameData.selfId, new Integer(8640));
            if (previousPickups != 8640) {
                GameMain.instance.valueChanged(1, touchedSlot);
            }
            GameData.signs.put(GameData.selfId, new Integer(2880));
            GameData.exits.put(GameData.selfId, new Integer(0));
            GameData.selfId = selfIdBeforeNotice;
            GameData.otherId = otherIdBeforeNotice;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Unlocks "CleanPlate" when thresholds[14] is 14400 and thresholds[3] is
     * 20160, and shows its notice.
     */
    private static void spawnCleanPlate(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Both counters must match exactly. thresholds[3] reaches 20160 after seven runWeeklyTasks
        // bumps from 0, and thresholds[14] must be 14400 at that moment. The notice gets sequence
        // 17, pickups 11520 and signs 5760.
        if (GameData.thresholds[14] == 14400L && GameData.thresholds[3] == 20160L
                && Audio.canUnlock("CleanPlate") && !Audio.isUnlocked("CleanPlate")) {
            Audio.unlock("CleanPlate");
            int noticeId = SceneLoader.spawnSprite(87, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 13, true);
            int selfIdBeforeNotice = GameData.selfId;
            int otherIdBeforeNotice = GameData.otherId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = noticeId;
            SceneLoader.runSpriteScripts(noticeId);
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId);
            Audio.setSequence(
                store, GameData.cursorSprite, 17);
            // store the new pickups value; re-layout when it changed
            int touchedSlot = GameData.selfId;
            int previousPickups = ((Integer)GameData.pickups.get(GameData.selfId)).intValue();
            GameData.pickups.put(GameData.selfId, new Integer(11520));
            if (previousPickups != 11520) {
                GameMain.instance.valueChanged(1, touchedSlot);
            }
            GameData.signs.put(GameData.selfId, new Integer(5760));
            GameData.exits.put(GameData.selfId, new Integer(0));
            GameData.selfId = selfIdBeforeNotice;
            GameData.otherId = otherIdBeforeNotice;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Scatters 20 sprites from tileData[23] around the slot's centre, then
     * hides the slot and sets its marker.
     */
    private static void scheduleGrowthTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Twenty sprites from tileData[23] are created. Each runs its scripts and is then placed
        // and launched by setSlotPosition.
        for (int i = 0; i < 20; i++) {
            int spriteId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[23], 63, 2, 5, 5,
                GameClock.originX(),
                GameClock.originY(),
                0x7FFFFFFF, null, false));
            int selfIdBeforeSprite = GameData.selfId;
            // Cursor is saved and restored around each sprite, so every iteration reads the same
            // parent through otherId.
            int otherIdBeforeSprite = GameData.otherId;
            int cursorIdBeforeSprite = GameData.cursorId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = spriteId;
            GameData.cursorId = spriteId;
            SceneLoader.runSpriteScripts(spriteId);
            // Java evaluates operands left to right, so on each axis randomRange(-8640, 8640) is
            // called before randomOffset(), the pairing setSlotPosition relies on. Both results
            // are added to the parent's centre, which is the parent's position plus half its size.
            setSlotPosition(
                GameData.selfId,
                (int)(GameClock.randomRange(-8640L, 8640L) + GameClock.spriteX(store, GameData.otherId)
                    + 2880L * GameClock.sizeX(store, GameData.otherId) / 5760L + GameClock.randomOffset()),
                (int)(GameClock.randomRange(-8640L, 8640L) + GameClock.spriteY(store, GameData.otherId)
                    + 2880L * GameClock.sizeY(store, GameData.otherId) / 5760L + GameClock.randomOffset()));
            GameData.selfId = selfIdBeforeSprite;
            GameData.otherId = otherIdBeforeSprite;
            GameData.cursorId = cursorIdBeforeSprite;
        }

        // Runs after the loop with the cursor back on slotId, so it hides the parent and not the
        // last sprite.
        Audio.setVisible(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            false);
        // The parent's items entry is set to 2880 only after all twenty sprites exist and the
        // parent is hidden.
        GameData.items.put(GameData.selfId, new Integer(2880));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shows the slot's pickups value in label field 0.
     */
    private static void setSlotLabel(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // scheduleMonthlyEvents calls this right after it writes a cell's pickups, so the label
        // shows the value runCountdown compares against.
        store.getSpriteShape(GameData.selfId).setText(0,
            Integer.toString(
                Viewport.roundToCell(((Integer)GameData.pickups.get(GameData.selfId)).intValue())));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Reached from dispatchSeasonTask when pickups is 8640. The four helpers place objects and
     * labels at fixed screen positions: object 32 with string 28, object 35 with string 29, object
     * 18 with string 30, then a lone label with string 25.
     */
    private static void runSpringTasks(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        scheduleSpringBeds(slotId);
        scheduleSpringFields(GameData.selfId);
        scheduleSpringBarns(GameData.selfId);
        scheduleSpringPlots(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Reached from dispatchSeasonTask when pickups is 5760. It places a tileData[13] sprite with
     * string 32, a tileData[14] sprite, then object 31 with string 36, all at fixed positions.
     */
    private static void runSummerTasks(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        scheduleSummerFields(slotId);
        scheduleSummerPlots(GameData.selfId);
        scheduleEndTimers(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Reached from dispatchSeasonTask when pickups is 11520. It places labels with strings 23 and
     * 24, object 41 with string 26, object 40 with string 27, then object 42 with string 31.
     */
    private static void runWinterTasks(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        scheduleWinterPlots(slotId);
        scheduleAutumnPlots(GameData.selfId);
        scheduleAutumnExtras(GameData.selfId);
        scheduleWinterBarns(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places two labels (object 66) with strings 23 and 24.
     */
    private static void scheduleWinterPlots(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int firstLabelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeFirstLabel = GameData.selfId;
        int otherIdBeforeFirstLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = firstLabelId;
        // Label positions here and in the other season helpers are absolute and do not add originX
        // or originY, unlike the positions in the crop, barn and silo helpers.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            86400,
            446400);
        // The text goes into field 0 of the label's shape; each season helper uses its own string
        // index.
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[23]);
        GameData.selfId = selfIdBeforeFirstLabel;
        GameData.otherId = otherIdBeforeFirstLabel;

        // Second instance
        int secondLabelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeSecondLabel = GameData.selfId;
        int otherIdBeforeSecondLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = secondLabelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            921600,
            547200);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[24]);
        GameData.selfId = selfIdBeforeSecondLabel;
        GameData.otherId = otherIdBeforeSecondLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places one label (object 66) with string 25.
     */
    private static void scheduleSpringPlots(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            172800,
            446400);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[25]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 41 (timer 6) and a label with string 26.
     */
    private static void scheduleAutumnPlots(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(41, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 6, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        // The scripts run before the object is positioned and given sequence 6.
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            43200,
            604800);
        Audio.setSequence(
            store, GameData.cursorSprite, 6);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            216000,
            1051200);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[26]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 40 and a label with string 27.
     */
    private static void scheduleAutumnExtras(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(40, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 6, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            921600,
            676800);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            921600,
            1054080);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[27]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 32 (timer 4) and a label with string 28.
     */
    private static void scheduleSpringBeds(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(32, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 8, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        GameData.cursorSprite =
            store.getSpriteAt(GameData.selfId);
        // The timer is reset before the position is set; both act on the same GameData.cursorSprite.
        Audio.setSequence(
            store, GameData.cursorSprite, 4);
        Audio.setPosition(
            GameData.cursorSprite,
            432000,
            1056960);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            584640,
            1080000);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[28]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 35 (timer 4) and a label with string 29.
     */
    private static void scheduleSpringFields(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(35, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 8, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            432000,
            835200);
        // Here the position is set before sequence 4, the reverse of the order in
        // scheduleSpringBeds.
        Audio.setSequence(
            store, GameData.cursorSprite, 4);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            584640,
            835200);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[29]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 18 and a label with string 30.
     */
    private static void scheduleSpringBarns(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(18, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 4, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            432000,
            624960);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            584640,
            596160);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[30]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 42 and a label with string 31.
     */
    private static void scheduleWinterBarns(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(42, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 9, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            1584000,
            676800);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            1584000,
            1054080);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[31]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Adds a sprite from tileData[14] at a fixed position.
     */
    private static void scheduleSummerPlots(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The sprite is built with store.addSprite, so unlike the SceneLoader spawns, cursorId is
        // also saved and set to the new id.
        int spriteId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[14], 68, 4, 18, 18,
                GameClock.originX(),
                GameClock.originY(),
                0x7FFFFFFF, null, false));

        int selfIdBeforeSprite = GameData.selfId;
        int otherIdBeforeSprite = GameData.otherId;
        int cursorIdBeforeSprite = GameData.cursorId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = spriteId;
        GameData.cursorId = spriteId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            288000,
            861120);
        GameData.selfId = selfIdBeforeSprite;
        GameData.otherId = otherIdBeforeSprite;
        GameData.cursorId = cursorIdBeforeSprite;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Adds a sprite from tileData[13] and a label with string 32.
     */
    private static void scheduleSummerFields(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[13], 67, 4, 9, 190,
                GameClock.originX(),
                GameClock.originY(),
                0x7FFFFFFF, null, false));

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        int cursorIdBeforeObject = GameData.cursorId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        GameData.cursorId = objectId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            302400,
            489600);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;
        GameData.cursorId = cursorIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            432000,
            679680);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[32]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 17 and a label with string 33.
     */
    private static void scheduleEarlyTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(17, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 5, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        // Object 17 is positioned without a runSpriteScripts call, unlike objects 22 and 33 in the
        // mid and late helpers.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            302400,
            1100160);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            604800,
            1094400);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[33]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 22 and a label with string 34.
     */
    private static void scheduleMidTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(22, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 4, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            187200,
            593280);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            604800,
            593280);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[34]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 33 and a label with string 35.
     */
    private static void scheduleLateTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(33, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 4, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            201600,
            766080);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            599040,
            766080);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[35]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places object 31 and a label with string 36.
     */
    private static void scheduleEndTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // First instance
        int objectId = SceneLoader.spawnSprite(31, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, 7, true);

        int selfIdBeforeObject = GameData.selfId;
        int otherIdBeforeObject = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = objectId;
        SceneLoader.runSpriteScripts(objectId);
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            259200,
            1152000);
        GameData.selfId = selfIdBeforeObject;
        GameData.otherId = otherIdBeforeObject;

        // Second instance
        int labelId = SceneLoader.spawnSimpleSprite(66, GameClock.originX(),
            GameClock.originY(), 0x7FFFFFFF, false, true);

        int selfIdBeforeLabel = GameData.selfId;
        int otherIdBeforeLabel = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = labelId;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            432000,
            1152000);
        store.getSpriteShape(GameData.selfId).setText(0,
            ResourceManager.strings[36]);
        GameData.selfId = selfIdBeforeLabel;
        GameData.otherId = otherIdBeforeLabel;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Adds 2880 to the slot's pickups, takes 172800 off thresholds[18] and
     * refreshes the time label.
     */
    private static void advanceSlotTime(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Each call adds 2880 to pickups, takes one 172800 step off thresholds[18], then re-enters
        // updateTimeLabel, which calls back here while the value is still 172800 or more. Every
        // step adds two stack frames, so a value of 100 * 172800 nests about 200 calls.
        GameData.pickups.put(GameData.selfId,
            new Integer(((Integer)GameData.pickups.get(GameData.selfId)).intValue() + 2880));
        GameData.thresholds[18] = -172800 + GameData.thresholds[18];
        updateTimeLabel(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Places the crop sprite first, because scheduleFieldTimers lays out its two objects against
     * the crop size scheduleCropTimers stores on the slot. scheduleWellTimers sits between them
     * and uses no stored size.
     */
    public static final void runMorningCycle(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        scheduleCropTimers(slotId);
        scheduleWellTimers(GameData.selfId);
        scheduleFieldTimers(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Stores a walls value scaled from count.
     */
    public static final void setSlotLevel(int slotId, long count) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The arithmetic is long, left to right, truncating at each division. Count 288000 gives
        // 182476800 * 288000 / 288000 / 2880 = 63360, so walls is 77760. Count 2880 gives 1824768
        // / 2880 = 633, so walls is 15033. Multiplying first lets small counts keep their
        // precision.
        GameData.walls.put(GameData.selfId,
            new Integer((int)(14400L + 182476800L * count / 288000L / 2880L)));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets signs/exits to thresholds[0..1] plus the slot's bonuses value
     * along (directionX, directionY), scaled by thresholds[2], and moves the slot there.
     */
    private static void updateSlotRange(int slotId, long directionX, long directionY) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Position along the line: thresholds[0] + bonuses * directionX / 2880 * thresholds[2]
        // / 2880, all in long. Dividing by 2880 after each product keeps the intermediates small.
        GameData.signs.put(GameData.selfId,
            new Integer((int)(GameData.thresholds[0] +
            ((Integer)GameData.bonuses.get(GameData.selfId)).intValue() * directionX / 2880L * GameData.thresholds[2] / 2880L)));
        // Same formula with directionY and thresholds[1]. For the x side, thresholds[0] 1094400,
        // bonuses 5760, directionX 1440 and thresholds[2] 23040 give 5760 * 1440 / 2880 = 2880,
        // then 2880 * 23040 / 2880 = 23040, so signs becomes 1117440. updateSlotYield passes
        // switches and keys as the direction.
        GameData.exits.put(GameData.selfId,
            new Integer((int)(GameData.thresholds[1] +
            ((Integer)GameData.bonuses.get(GameData.selfId)).intValue() * directionY / 2880L * GameData.thresholds[2] / 2880L)));
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            ((Integer)GameData.signs.get(GameData.selfId)).intValue(),
            ((Integer)GameData.exits.get(GameData.selfId)).intValue());

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets thresholds[12], resets timer 5 on groups 34, 39, 38, 37, 33, 36
     * and plays sound 1 on the slot.
     */
    public static final void runHarvestCycle(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Every live member of groups 34, 39, 38, 37, 33 and 36 gets sequence 5, in that order.
        // The slot's sprite is fetched again before the final timer call because each loop leaves
        // cursorSprite on its last member. setSlotCount clears thresholds[12] again.
        GameData.thresholds[12] = 2880;

        IntList list34 = World.groups[34];
        World.groupRefCounts[34]++;
        for (int idx34 = 0; idx34 < list34.size; idx34++) {
            if (list34.items[idx34] != -1) {
                GameData.cursorId =
                    list34.items[idx34];
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.cursorId);
                Audio.setSequence(
                    store, GameData.cursorSprite, 5);
            }
        }
        World.groupRefCounts[34]--;
        if (World.groupRefCounts[34] < 0) {
            World.groupRefCounts[34] = 0;
        }

        IntList list39 = World.groups[39];
        World.groupRefCounts[39]++;
        for (int idx39 = 0; idx39 < list39.size; idx39++) {
            if (list39.items[idx39] != -1) {
                GameData.cursorId =
                    list39.items[idx39];
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.cursorId);
                Audio.setSequence(
                    store, GameData.cursorSprite, 5);
            }
        }
        World.groupRefCounts[39]--;
        if (World.groupRefCounts[39] < 0) {
            World.groupRefCounts[39] = 0;
        }

        IntList list38 = World.groups[38];
        World.groupRefCounts[38]++;
        for (int idx38 = 0; idx38 < list38.size; idx38++) {
            if (list38.items[idx38] != -1) {
                GameData.cursorId =
                    list38.items[idx38];
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.cursorId);
                Audio.setSequence(
                    store, GameData.cursorSprite, 5);
            }
        }
        World.groupRefCounts[38]--;
        if (World.groupRefCounts[38] < 0) {
            World.groupRefCounts[38] = 0;
        }

        IntList list37 = World.groups[37];
        World.groupRefCounts[37]++;
        for (int idx37 = 0; idx37 < list37.size; idx37++) {
            if (list37.items[idx37] != -1) {
                GameData.cursorId =
                    list37.items[idx37];
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.cursorId);
                Audio.setSequence(
                    store, GameData.cursorSprite, 5);
            }
        }
        World.groupRefCounts[37]--;
        if (World.groupRefCounts[37] < 0) {
            World.groupRefCounts[37] = 0;
        }

        IntList list33 = World.groups[33];
        World.groupRefCounts[33]++;
        for (int idx33 = 0; idx33 < list33.size; idx33++) {
            if (list33.items[idx33] != -1) {
                GameData.cursorId =
                    list33.items[idx33];
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.cursorId);
                Audio.setSequence(
                    store, GameData.cursorSprite, 5);
            }
        }
        World.groupRefCounts[33]--;
        if (World.groupRefCounts[33] < 0) {
            World.groupRefCounts[33] = 0;
        }

        IntList list36 = World.groups[36];
        World.groupRefCounts[36]++;
        for (int idx36 = 0; idx36 < list36.size; idx36++) {
            if (list36.items[idx36] != -1) {
                GameData.cursorId =
                    list36.items[idx36];
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.cursorId);
                Audio.setSequence(
                    store, GameData.cursorSprite, 5);
            }
        }
        World.groupRefCounts[36]--;
        if (World.groupRefCounts[36] < 0) {
            World.groupRefCounts[36] = 0;
        }

        // Play sound on slot
        GameData.cursorSprite =
            store.getSpriteAt(GameData.selfId);
        // The sound plays on slotId once all six groups have been reset.
        Audio.scheduleTimer(1, GameData.selfId,
            GameData.cursorSprite.serialNumber,
            5000, true);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets walls to bugs * factor / 2880 + coins.
     */
    public static final void scaleSlotValue(int slotId, long factor) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        // factor is a long, so bugs * factor is computed in long and cannot overflow before the
        // division. computeSlotRate stores a slope in bugs and an intercept in coins, so this
        // gives the line's value at factor.
        GameData.selfId = slotId;

        // bugs * factor / 2880 is a fixed-point multiply. For example bugs 5760 with factor 4320
        // gives 8640, plus coins.
        GameData.walls.put(GameData.selfId,
            new Integer((int)(((Integer)GameData.bugs.get(GameData.selfId)).intValue() * factor / 2880L +
                ((Integer)GameData.coins.get(GameData.selfId)).intValue())));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Moves the slot to (x, y) and gives it a random velocity.
     */
    private static void setSlotPosition(int slotId, long x, long y) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // x and y are narrowed to int for the move.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)x, (int)y);
        TextBlock sprite = GameData.cursorSprite;
        // Each speed axis takes randomOffset() right after a randomRange call with that axis'
        // bounds (x -864000..864000, y -576000..288000). Keep each pair together and in this
        // order.
        GameClock.randomRange(-864000L, 864000L);
        // The values randomRange returns are discarded; only randomOffset() feeds the speeds.
        int speedX = GameClock.randomOffset();
        GameClock.randomRange(-576000L, 288000L);
        Audio.setSpeed(sprite, speedX, GameClock.randomOffset());
        // After the velocity is set, a downward Y acceleration of 432000 is applied.
        Audio.setAccelerationY(GameData.cursorSprite, 432000);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets thresholds[13] and plays sound 2 on the slot.
     */
    public static final void setSlotTimer(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // thresholds[13] is set before the timer call and cleared again by setSlotCount. The call
        // passes 2 with 3000 and true.
        GameData.thresholds[13] = 2880;
        GameData.cursorSprite =
            store.getSpriteAt(GameData.selfId);
        Audio.scheduleTimer(2, GameData.selfId,
            GameData.cursorSprite.serialNumber,
            3000, true);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Activates group 75 slots up to progress; at 288000 switches screen.
     */
    public static final void runTimedTasks(int slotId, long progress) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // progress is narrowed to int for each checkSlotLimit call. With progress 86400, members
        // with pickups 28800, 57600 or 86400 are shown and one with 115200 is not. Members shown
        // earlier stay shown, so raising progress step by step reveals more of them.
        IntList list75 = World.groups[75];
        World.groupRefCounts[75]++;
        for (int idx75 = 0; idx75 < list75.size; idx75++) {
            if (list75.items[idx75] != -1) {
                // Slots whose pickups is at or below progress are activated; the others keep their
                // state.
                checkSlotLimit(
                    GameData.cursorId =
                        list75.items[idx75],
                    (int)progress);
            }
        }
        World.groupRefCounts[75]--;
        if (World.groupRefCounts[75] < 0) {
            World.groupRefCounts[75] = 0;
        }

        // The screen switches only when progress is exactly 288000.
        if (progress == 288000L) {
            // At 288000 the loop above has already shown every member with pickups up to 288000
            // before the switch is requested. A progress that passes 288000 without hitting it
            // exactly does not switch.
            GameMain.instance.setNextScreen(
                Viewport.roundToCell(5760L));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Counts the slot's pickups down from persistentValues[0] to 2880 in
     * steps of 2880, flagging the group 61 slots for each value.
     */
    public static final void runCountdown(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The loop ends only when pickups equals 2880 exactly, so persistentValues[0] must be 2880
        // plus a whole number of 2880 steps. runDailyCycle sets it from thresholds[14], which
        // grows in 2880 steps. Starting from 11520, the loop flags the group 61 members holding
        // 11520, 8640 and 5760 and then stops. 2880 itself is never flagged here, and a start of
        // 2880 flags nothing.
        GameData.pickups.put(GameData.selfId,
            new Integer(GameData.persistentValues[0]));
        while (((Integer)GameData.pickups.get(GameData.selfId)).intValue() != 2880L) {
            IntList list61 = World.groups[61];
            World.groupRefCounts[61]++;
            for (int idx61 = 0; idx61 < list61.size; idx61++) {
                if (list61.items[idx61] != -1) {
                    // Each member gets the current pickups value, read fresh for every call, so
                    // every group 61 cell holding that value is flagged in the same pass.
                    updateSlotFlag(
                        GameData.cursorId =
                            list61.items[idx61],
                        ((Integer)GameData.pickups.get(
                            GameData.selfId)).intValue());
                }
            }
            World.groupRefCounts[61]--;
            if (World.groupRefCounts[61] < 0) {
                World.groupRefCounts[61] = 0;
            }

            // The decrement follows the group pass, so the first value tested is
            // persistentValues[0] itself.
            GameData.pickups.put(GameData.selfId,
                new Integer(
                    ((Integer)GameData.pickups.get(GameData.selfId)).intValue() - 2880));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Stops the slot's timer when its rooms value equals roomId.
     */
    public static final void checkSlotMatch(int slotId, long roomId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Compares with == against a long, so the int rooms value is widened first.
        if (((Integer)GameData.rooms.get(GameData.selfId)).intValue() == roomId) {
            // stopTimer acts on slotId, which is the group 88 member clearSlotMarkers passes in,
            // not the caller's slot.
            Audio.stopTimer(store, GameData.selfId);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Lays out 15 objects 61 in three rows of five; all but the first get
     * a pickups value from 5760 to 43200 and show it as their label.
     */
    public static final void scheduleMonthlyEvents(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Fifteen object 61 cells are laid out in a 5 by 3 grid. Columns are 374400 apart from a
        // base x of width + width / 3 - 5760, and rows sit at y 576000, 864000 and 1152000. Cell n
        // from 2 to 15 gets pickups 2880 * n and a label. Cell 1 gets no pickups write and is
        // tested once against 2880 instead.
        int cell1Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell1 = GameData.selfId;
        int otherIdBeforeCell1 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell1Id;
        // This is the only direct updateSlotFlag call here. runCountdown stops before testing
        // 2880, so this is the only test of cell 1 against 2880.
        updateSlotFlag(cell1Id, 2880L);
        // For a width of 86400 the base x is 86400 + 28800 - 5760 = 109440, and column 3 adds
        // 1123200 to give 1232640. Each cell reads its own width, so cells of different sizes
        // shift by different amounts.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L),
            576000);
        GameData.selfId = selfIdBeforeCell1;
        GameData.otherId = otherIdBeforeCell1;

        // Second instance
        int cell2Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell2 = GameData.selfId;
        int otherIdBeforeCell2 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell2Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 374400L),
            576000);
        // pickups is written before setSlotLabel, which displays it. Reversing the two would show
        // the earlier pickups entry.
        GameData.pickups.put(GameData.selfId, new Integer(5760));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell2;
        GameData.otherId = otherIdBeforeCell2;

        // Third instance
        int cell3Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell3 = GameData.selfId;
        int otherIdBeforeCell3 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell3Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 748800L),
            576000);
        GameData.pickups.put(GameData.selfId, new Integer(8640));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell3;
        GameData.otherId = otherIdBeforeCell3;

        // Fourth instance
        int cell4Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell4 = GameData.selfId;
        int otherIdBeforeCell4 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell4Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 1123200L),
            576000);
        GameData.pickups.put(GameData.selfId, new Integer(11520));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell4;
        GameData.otherId = otherIdBeforeCell4;

        // Fifth instance
        int cell5Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell5 = GameData.selfId;
        int otherIdBeforeCell5 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell5Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 1497600L),
            576000);
        GameData.pickups.put(GameData.selfId, new Integer(14400));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell5;
        GameData.otherId = otherIdBeforeCell5;

        // Sixth instance
        int cell6Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell6 = GameData.selfId;
        int otherIdBeforeCell6 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell6Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L),
            864000);
        GameData.pickups.put(GameData.selfId, new Integer(17280));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell6;
        GameData.otherId = otherIdBeforeCell6;

        // Seventh instance
        int cell7Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell7 = GameData.selfId;
        int otherIdBeforeCell7 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell7Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 374400L),
            864000);
        GameData.pickups.put(GameData.selfId, new Integer(20160));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell7;
        GameData.otherId = otherIdBeforeCell7;

        // Eighth instance
        int cell8Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell8 = GameData.selfId;
        int otherIdBeforeCell8 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell8Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 748800L),
            864000);
        GameData.pickups.put(GameData.selfId, new Integer(23040));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell8;
        GameData.otherId = otherIdBeforeCell8;

        // Ninth instance
        int cell9Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell9 = GameData.selfId;
        int otherIdBeforeCell9 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell9Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 1123200L),
            864000);
        GameData.pickups.put(GameData.selfId, new Integer(25920));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell9;
        GameData.otherId = otherIdBeforeCell9;

        // Tenth instance
        int cell10Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell10 = GameData.selfId;
        int otherIdBeforeCell10 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell10Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 1497600L),
            864000);
        GameData.pickups.put(GameData.selfId, new Integer(28800));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell10;
        GameData.otherId = otherIdBeforeCell10;

        // Eleventh instance
        int cell11Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell11 = GameData.selfId;
        int otherIdBeforeCell11 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell11Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L),
            1152000);
        GameData.pickups.put(GameData.selfId, new Integer(31680));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell11;
        GameData.otherId = otherIdBeforeCell11;

        // Twelfth instance
        int cell12Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell12 = GameData.selfId;
        int otherIdBeforeCell12 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell12Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 374400L),
            1152000);
        GameData.pickups.put(GameData.selfId, new Integer(34560));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell12;
        GameData.otherId = otherIdBeforeCell12;

        // Thirteenth instance
        int cell13Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell13 = GameData.selfId;
        int otherIdBeforeCell13 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell13Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 748800L),
            1152000);
        GameData.pickups.put(GameData.selfId, new Integer(37440));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell13;
        GameData.otherId = otherIdBeforeCell13;

        // Fourteenth instance
        int cell14Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell14 = GameData.selfId;
        int otherIdBeforeCell14 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell14Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 1123200L),
            1152000);
        GameData.pickups.put(GameData.selfId, new Integer(40320));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell14;
        GameData.otherId = otherIdBeforeCell14;

        // Fifteenth instance
        int cell15Id = SceneLoader.spawnSprite(61, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 18, true);

        int selfIdBeforeCell15 = GameData.selfId;
        int otherIdBeforeCell15 = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = cell15Id;
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            (int)(GameClock.sizeX(store, GameData.selfId)
                + 2880L * GameClock.sizeX(store, GameData.selfId) / 8640L - 5760L + 1497600L),
            1152000);
        GameData.pickups.put(GameData.selfId, new Integer(43200));
        setSlotLabel(GameData.selfId);
        GameData.selfId = selfIdBeforeCell15;
        GameData.otherId = otherIdBeforeCell15;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * When the slot's bugs value equals matchVal, activates every entry of
     * its enemies table.
     */
    public static final void checkSlotSet(int slotId, long matchVal) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Activates every live enemies entry only when bugs equals matchVal.
        if (((Integer)GameData.bugs.get(GameData.selfId)).intValue() ==
            matchVal) {
            int cursorIdBeforeLoop = GameData.cursorId;
            LevelObjectTable enemyTable = (LevelObjectTable)GameData.enemies.get(GameData.selfId);
            // Locked while the enemies entries are activated; see the matching unlock below.
            enemyTable.lock();
            for (int idx = 0; idx < enemyTable.size(); idx++) {
                if (enemyTable.isLive(idx)) {
                    GameData.cursorId =
                        enemyTable.keyAt(idx);
                    // Each live entry is shown, including the object 88 that processPlantingSlots
                    // registers and hides. Nothing in this loop hides an entry.
                    Audio.setVisible(GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId), true);
                }
            }
            enemyTable.unlock();
            GameData.cursorId = cursorIdBeforeLoop;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets thresholds[0] and thresholds[1] from the slot's enemies value.
     */
    public static final void updateDayTable(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // The checks are independent ifs on distinct values, so at most one applies. Other enemies
        // values leave thresholds[0..1] unchanged.
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 2880L) {
            GameData.thresholds[1] = 172800;
            GameData.thresholds[0] = 1094400;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 5760L) {
            GameData.thresholds[1] = 86400;
            GameData.thresholds[0] = 1226880;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 8640L) {
            // For enemies 8640, thresholds[0] becomes 1123200 and thresholds[1] becomes 172800.
            // These two values are the target point read by scheduleYieldTimers, updateSlotStats
            // and updateSlotYield, so this must run before them for the slot's value to take
            // effect.
            GameData.thresholds[1] = 172800;
            GameData.thresholds[0] = 1123200;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 11520L) {
            GameData.thresholds[1] = 172800;
            GameData.thresholds[0] = 2485440;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 14400L) {
            GameData.thresholds[0] = 1296000;
            GameData.thresholds[1] = 259200;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 17280L) {
            GameData.thresholds[1] = 253440;
            GameData.thresholds[0] = 1002240;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 20160L) {
            GameData.thresholds[0] = 1296000;
            GameData.thresholds[1] = 495360;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 23040L) {
            GameData.thresholds[0] = 2920320;
            GameData.thresholds[1] = 334080;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 25920L) {
            GameData.thresholds[0] = 1149120;
            GameData.thresholds[1] = 728640;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 28800L) {
            GameData.thresholds[0] = 1396800;
            GameData.thresholds[1] = 115200;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 31680L) {
            GameData.thresholds[0] = 984960;
            GameData.thresholds[1] = 532800;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 34560L) {
            GameData.thresholds[0] = 1261440;
            GameData.thresholds[1] = 374400;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 37440L) {
            GameData.thresholds[0] = 673920;
            GameData.thresholds[1] = 858240;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 40320L) {
            GameData.thresholds[0] = 1065600;
            GameData.thresholds[1] = 144000;
        }
        if (((Integer)GameData.enemies.get(GameData.selfId)).intValue() == 43200L) {
            GameData.thresholds[0] = 1275840;
            GameData.thresholds[1] = 66240;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * When the slot's bugs value is 0 or matchVal, refreshes every entry of
     * its portals table.
     */
    public static final void checkSlotTable(int slotId, long matchVal) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // bugs is read twice, once for the 0 test and once for matchVal. A bugs of 0 passes for
        // any matchVal.
        if (((Integer)GameData.bugs.get(GameData.selfId)).intValue() == 0L ||
            ((Integer)GameData.bugs.get(GameData.selfId)).intValue() == matchVal) {
            int cursorIdBeforeLoop = GameData.cursorId;
            LevelObjectTable portalTable =
                (LevelObjectTable)GameData.portals.get(GameData.selfId);
            portalTable.lock();
            for (int portIdx = 0;
                 portIdx < portalTable.size(); portIdx++) {
                if (portalTable.isLive(portIdx)) {
                    // The entries include the hidden object 90 that processPlantingSlots registers
                    // and the second object 54 from scheduleYieldTimers. refreshSlotStatus shows
                    // each one and makes its timer call.
                    refreshSlotStatus(GameData.cursorId =
                        portalTable.keyAt(portIdx));
                }
            }
            portalTable.unlock();
            GameData.cursorId = cursorIdBeforeLoop;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Creates two objects 54: one at the parent's position registered in its
     * coins table, one at (thresholds[0], thresholds[1]) registered in its
     * portals table.
     */
    public static final void scheduleYieldTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int coinId = SceneLoader.spawnSprite(54, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 19, true);

        int selfIdBeforeCoin = GameData.selfId;
        int otherIdBeforeCoin = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = coinId;
        SceneLoader.runSpriteScripts(coinId);
        // The first object 54 goes exactly to the parent's position, without centring.
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            GameClock.spriteX(store, GameData.otherId),
            GameClock.spriteY(store, GameData.otherId));

        // The first object 54 is registered in the parent's coins table, the second in its portals
        // table; updateSlotStats moves each table's entries differently.
        LevelObjectTable coinTable = (LevelObjectTable)GameData.coins.get(GameData.otherId);
        // copy the table before changing it while it is being iterated
        if (coinTable.lockCount > 0) {
            GameData.coins.put(GameData.otherId, coinTable.clone());
            coinTable = (LevelObjectTable)GameData.coins.get(GameData.otherId);
        }
        coinTable.slotFor(GameData.selfId);
        GameData.selfId = selfIdBeforeCoin;
        GameData.otherId = otherIdBeforeCoin;

        int portalId = SceneLoader.spawnSprite(54, GameClock.originX(),
                GameClock.originY(), 0x7FFFFFFF, false, 19, true);

        int selfIdBeforePortal = GameData.selfId;
        int otherIdBeforePortal = GameData.otherId;
        GameData.otherId = GameData.selfId;
        GameData.selfId = portalId;
        SceneLoader.runSpriteScripts(portalId);
        // The second object 54 gets pickups 2880 before it is moved to (thresholds[0],
        // thresholds[1]), which updateDayTable sets from the slot's enemies value.
        GameData.pickups.put(GameData.selfId,
            new Integer(2880));
        Audio.setPosition(
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId),
            GameData.thresholds[0],
            GameData.thresholds[1]);

        // Same copy-if-locked step as for the coins table above.
        LevelObjectTable portalTable = (LevelObjectTable)GameData.portals.get(GameData.otherId);
        if (portalTable.lockCount > 0) {
            GameData.portals.put(GameData.otherId, portalTable.clone());
            portalTable = (LevelObjectTable)GameData.portals.get(GameData.otherId);
        }
        portalTable.slotFor(GameData.selfId);
        GameData.selfId = selfIdBeforePortal;
        GameData.otherId = otherIdBeforePortal;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * When the slot's rooms value equals matchVal, places a copy sprite from
     * tileData[0] over it and stops the slot's timer.
     */
    public static final void spawnSlotCopy(int slotId, long matchVal) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        if (((Integer)GameData.rooms.get(GameData.selfId)).intValue() == matchVal) {
            // The copy is built from tileData[0] and runs its scripts before it is placed at the
            // original's position.
            int copyId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[0], 93, 2, 391, 91,
                    GameClock.originX(),
                    GameClock.originY(),
                    0x7FFFFFFF, null, false));
            int selfIdBeforeCopy = GameData.selfId;
            int otherIdBeforeCopy = GameData.otherId;
            int cursorIdBeforeCopy = GameData.cursorId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = copyId;
            GameData.cursorId = copyId;
            SceneLoader.runSpriteScripts(copyId);
            Audio.setPosition(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                GameClock.spriteX(store, GameData.otherId),
                GameClock.spriteY(store, GameData.otherId));
            // The copy's timer is the original's timerValue plus 2880, and it inherits the
            // original's rooms, so it matches the same value in checkSlotMatch.
            Audio.setDepth(store, GameData.cursorSprite,
                (int)(GameClock.getDepth(store, GameData.otherId) + 2880L), true);
            GameData.rooms.put(GameData.selfId,
                new Integer(((Integer)GameData.rooms.get(GameData.otherId)).intValue()));
            GameData.selfId = selfIdBeforeCopy;
            GameData.otherId = otherIdBeforeCopy;
            GameData.cursorId = cursorIdBeforeCopy;
            // stopTimer comes after the child cursor is undone, so it stops slotId's timer and not
            // the copy's.
            Audio.stopTimer(store, GameData.selfId);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Moves the coins-table entries to (thresholds[0], thresholds[1]) and the
     * portals-table entries to a fixed offset from the slot.
     */
    public static final void updateSlotStats(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        int cursorIdBeforeLoop = GameData.cursorId;
        LevelObjectTable coinTable = (LevelObjectTable)GameData.coins.get(GameData.selfId);
        // Both tables are locked only while they are walked. cursorId is put back after each
        // loop so the second loop starts from the same cursor.
        coinTable.lock();
        for (int idx = 0; idx < coinTable.size(); idx++) {
            if (coinTable.isLive(idx)) {
                // All coins entries go to the single point (thresholds[0], thresholds[1]).
                setSlotBounds(
                    GameData.cursorId =
                        coinTable.keyAt(idx),
                    GameData.thresholds[0],
                    GameData.thresholds[1]);
            }
        }
        coinTable.unlock();
        GameData.cursorId = cursorIdBeforeLoop;

        LevelObjectTable portalTable = (LevelObjectTable)GameData.portals.get(GameData.selfId);
        portalTable.lock();
        for (int idx = 0; idx < portalTable.size(); idx++) {
            if (portalTable.isLive(idx)) {
                // Portals entries go to slotId's position plus (63360, 57600), the same point
                // updateSlotYield measures its offset from. The offset is recomputed for each
                // entry from slotId's current sprite.
                setSlotBounds(
                    GameData.cursorId =
                        portalTable.keyAt(idx),
                    (int)(GameClock.spriteX(store, GameData.selfId) + 63360L),
                    (int)(GameClock.spriteY(store, GameData.selfId) + 57600L));
            }
        }
        portalTable.unlock();
        GameData.cursorId = cursorIdBeforeLoop;

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Maps matchVal (2880 .. 43200) to the slot's signs value.
     */
    public static final void setSlotScore(int slotId, long matchVal) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // matchVal picks one fixed value. The tests are independent ifs on distinct keys, so at
        // most one writes, and a value outside 2880 to 43200 or off the 2880 grid leaves signs
        // unchanged. For 20160, signs becomes 432000.
        if (matchVal == 2880L) {
            GameData.signs.put(GameData.selfId, new Integer(17280));
        }
        if (matchVal == 5760L) {
            GameData.signs.put(GameData.selfId, new Integer(28800));
        }
        if (matchVal == 8640L) {
            GameData.signs.put(GameData.selfId, new Integer(74880));
        }
        if (matchVal == 11520L) {
            GameData.signs.put(GameData.selfId, new Integer(132480));
        }
        if (matchVal == 14400L) {
            GameData.signs.put(GameData.selfId, new Integer(213120));
        }
        if (matchVal == 17280L) {
            GameData.signs.put(GameData.selfId, new Integer(316800));
        }
        if (matchVal == 20160L) {
            GameData.signs.put(GameData.selfId, new Integer(432000));
        }
        if (matchVal == 23040L) {
            GameData.signs.put(GameData.selfId, new Integer(558720));
        }
        if (matchVal == 25920L) {
            GameData.signs.put(GameData.selfId, new Integer(679680));
        }
        if (matchVal == 28800L) {
            GameData.signs.put(GameData.selfId, new Integer(800640));
        }
        if (matchVal == 31680L) {
            GameData.signs.put(GameData.selfId, new Integer(910080));
        }
        if (matchVal == 34560L) {
            GameData.signs.put(GameData.selfId, new Integer(1002240));
        }
        if (matchVal == 37440L) {
            GameData.signs.put(GameData.selfId, new Integer(1065600));
        }
        if (matchVal == 40320L) {
            GameData.signs.put(GameData.selfId, new Integer(1105920));
        }
        if (matchVal == 43200L) {
            GameData.signs.put(GameData.selfId, new Integer(1117440));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Creates 15 sprites from tileData[24], tagging them with bonuses values
     * 0, 2880, ..., 40320 (counted in thresholds[7]).
     */
    public static final void scheduleAllDays(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // thresholds[7] is the loop counter. Its values 0, 2880, … 40320 give fifteen sprites, and
        // it is left at 43200 afterwards. Each tileData[24] sprite runs its scripts, then
        // setSlotDay stores the counter as its bonuses, which updateSlotRange multiplies by the
        // direction.
        GameData.thresholds[7] = 0;
        while (GameData.thresholds[7] < 43200) {
            int dayId = store.addSprite(TextBlock.obtainLaidOut(GameData.tileData[24], 55, 19, 2, 2,
                GameClock.originX(),
                GameClock.originY(),
                0x7FFFFFFF, null, false));

            int selfIdBeforeDay = GameData.selfId;
            int otherIdBeforeDay = GameData.otherId;
            int cursorIdBeforeDay = GameData.cursorId;
            GameData.otherId = GameData.selfId;
            GameData.selfId = dayId;
            GameData.cursorId = dayId;
            SceneLoader.runSpriteScripts(dayId);
            // The counter is read from the shared array at this point, so a change to
            // thresholds[7] made during runSpriteScripts would alter both the stored bonuses and
            // the loop count.
            setSlotDay(
                GameData.selfId, GameData.thresholds[7]);
            GameData.selfId = selfIdBeforeDay;
            GameData.otherId = otherIdBeforeDay;
            GameData.cursorId = cursorIdBeforeDay;

            GameData.thresholds[7] = GameData.thresholds[7] + 2880;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Stores dayKey, narrowed to int, as the slot's bonuses entry. scheduleAllDays calls it with
     * each multiple of 2880 from 0 to 40320.
     */
    private static void setSlotDay(int slotId, long dayKey) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        GameData.bonuses.put(GameData.selfId,
            new Integer((int)dayKey));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Computes the offset from the slot to (thresholds[0], thresholds[1]),
     * its length and a step scale, stores the direction to the first portal
     * in switches/keys and moves group 55 along it.
     */
    public static final void updateSlotYield(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // thresholds[4] and [5] are the offset from slotId's position plus (63360, 57600) to the
        // target (thresholds[0], thresholds[1]).
        GameData.thresholds[4] =
            (int)(GameData.thresholds[0] - (GameClock.spriteX(store, GameData.selfId) + 63360L));
        GameData.thresholds[5] =
            (int)(GameData.thresholds[1] - (GameClock.spriteY(store, GameData.selfId) + 57600L));
        // Each square is divided by 2880 and the sum is multiplied back by 2880, all in long. For
        // an offset of 345600 by 259200, the argument passed to lsqrt is 186624000000, which is
        // 432000 squared.
        GameData.thresholds[6] =
            (int)FixedMath.lsqrt(((long)GameData.thresholds[4] * GameData.thresholds[4] / 2880L
                + (long)GameData.thresholds[5] * GameData.thresholds[5] / 2880L) * 2880L);
        // thresholds[6] is used as a divisor below, so a zero result is replaced by 345600.
        if (GameData.thresholds[6] == 0L) {
            GameData.thresholds[6] = 345600;
        }
        // thresholds[2] is a fifteenth of thresholds[6] (2880 / 43200), so 432000 gives 28800.
        GameData.thresholds[2] =
            (int)(2880L * GameData.thresholds[6] / 43200L);
        // switches and keys hold the offset from the target to the parent's first portal entry,
        // divided by thresholds[6] and scaled by 2880. An empty table (firstKey -1) uses 0 for
        // that coordinate. A portal 432000 to the right of the target, with thresholds[6] at
        // 432000, gives switches 2880 and keys 0.
        GameData.switches.put(GameData.selfId,
            new Integer((int)(2880L * ((long)(((LevelObjectTable)GameData.portals.get(GameData.selfId)).firstKey() == -1 ? 0
                : GameClock.spriteX(store, ((LevelObjectTable)GameData.portals.get(GameData.selfId)).firstKey()))
                - GameData.thresholds[0]) / GameData.thresholds[6])));
        GameData.keys.put(GameData.selfId,
            new Integer((int)(((long)(((LevelObjectTable)GameData.portals.get(GameData.selfId)).firstKey() == -1 ? 0
                : GameClock.spriteY(store, ((LevelObjectTable)GameData.portals.get(GameData.selfId)).firstKey()))
                - GameData.thresholds[1]) * 2880L / GameData.thresholds[6])));

        IntList list55 = World.groups[55];
        World.groupRefCounts[55]++;
        for (int idx55 = 0; idx55 < list55.size; idx55++) {
            if (list55.items[idx55] != -1) {
                // Each group 55 member moves along that direction by its bonuses times
                // thresholds[2]. With switches 2880, thresholds[2] 28800 and bonuses 5760, a
                // member lands at thresholds[0] + 57600.
                updateSlotRange(
                    GameData.cursorId =
                        list55.items[idx55],
                    ((Integer)GameData.switches.get(GameData.selfId)).intValue(),
                    ((Integer)GameData.keys.get(GameData.selfId)).intValue());
            }
        }
        World.groupRefCounts[55]--;
        if (World.groupRefCounts[55] < 0) {
            World.groupRefCounts[55] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * When the slot's pickups value equals matchVal, sets its signs to 2880
     * and resets timer 23.
     */
    private static void updateSlotFlag(int slotId, long matchVal) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Called by runCountdown and scheduleMonthlyEvents. A match sets signs to 2880 and starts
        // sequence 23 on the slot; a mismatch changes nothing, so this handler only flags cells
        // and never clears a flag.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == matchVal) {
            GameData.signs.put(GameData.selfId,
                new Integer(2880));
            GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId);
            Audio.setSequence(
                store, GameData.cursorSprite, 23);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Resets group 15, stops groups 54 and 55 and scatters the growth sprites.
     */
    public static final void scheduleCleanup(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        IntList list15 = World.groups[15];
        World.groupRefCounts[15]++;
        for (int idx15 = 0; idx15 < list15.size; idx15++) {
            if (list15.items[idx15] != -1) {
                // setSlotCount writes the shared thresholds 15, 12, 13 and 17 for each member, so
                // they end at the same values however many members group 15 holds. Each member
                // also gets its own timer call with 4320000.
                setSlotCount(
                    GameData.cursorId =
                        list15.items[idx15],
                    4320000L);
            }
        }
        World.groupRefCounts[15]--;
        if (World.groupRefCounts[15] < 0) {
            World.groupRefCounts[15] = 0;
        }

        IntList list54 = World.groups[54];
        World.groupRefCounts[54]++;
        for (int idx54 = 0; idx54 < list54.size; idx54++) {
            if (list54.items[idx54] != -1) {
                GameData.cursorId =
                    list54.items[idx54];
                // stopTimer takes the member's id. Groups 54 and 55 are the groups runDailyCycle
                // hides.
                Audio.stopTimer(
                    store, GameData.cursorId);
            }
        }
        World.groupRefCounts[54]--;
        if (World.groupRefCounts[54] < 0) {
            World.groupRefCounts[54] = 0;
        }

        IntList list55 = World.groups[55];
        World.groupRefCounts[55]++;
        for (int idx55 = 0; idx55 < list55.size; idx55++) {
            if (list55.items[idx55] != -1) {
                GameData.cursorId =
                    list55.items[idx55];
                Audio.stopTimer(
                    store, GameData.cursorId);
            }
        }
        World.groupRefCounts[55]--;
        if (World.groupRefCounts[55] < 0) {
            World.groupRefCounts[55] = 0;
        }

        // Scatters around slotId; scheduleGrowthTimers also hides slotId and sets its marker to
        // 2880.
        scheduleGrowthTimers(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Activates the slot when its pickups value is at or below threshold.
     */
    private static void checkSlotLimit(int slotId, long threshold) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // pickups is widened to long for the compare. Members above the threshold are left as they
        // are; nothing here hides a sprite.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() <= threshold) {
            Audio.setVisible(GameData.cursorSprite =
                store.getSpriteAt(GameData.selfId), true);
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Applies the slot's traps value as offset, negated when coins is 0.
     */
    public static final void updateSlotCost(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // coins 0 negates the offset; any other coins value applies traps as is.
        if (((Integer)GameData.coins.get(GameData.selfId)).intValue() == 0L) {
            // traps is set by initSlotTable, initSlotIcons or initSlotLabels. For traps 86400, a
            // coins value of 0 gives speed -86400 and any other coins value gives 86400.
            Audio.setSpeedX(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                -((Integer)GameData.traps.get(
                    GameData.selfId)).intValue());
        } else {
            Audio.setSpeedX(
                GameData.cursorSprite =
                    store.getSpriteAt(GameData.selfId),
                ((Integer)GameData.traps.get(
                    GameData.selfId)).intValue());
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Raises the slot's bugs value to newValue when it is lower.
     */
    private static void raiseSlotMax(int slotId, long newValue) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Keeps the larger of the two values: bugs 5760 with newValue 8640 becomes 8640, while an
        // equal or smaller newValue leaves the entry as it was. newValue is narrowed to int when
        // it is stored.
        if (newValue > ((Integer)GameData.bugs.get(GameData.selfId))
            .intValue()) {
            GameData.bugs.put(GameData.selfId, new Integer((int)newValue));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Computes the slope (bugs) and intercept (coins) of the line through
     * (pickups, exits) and (signs, bonuses).
     */
    public static final void computeSlotRate(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // bugs is the slope 2880 * (bonuses - exits) / (signs - pickups). With (pickups, exits) =
        // (144000, 244000) and (signs, bonuses) = (288000, 388000), the slope is 2880, one unit
        // per unit. signs must differ from pickups, or the long division throws
        // ArithmeticException.
        GameData.bugs.put(GameData.selfId,
            new Integer((int)(2880L *
            ((long)((Integer)GameData.bonuses.get(GameData.selfId)).intValue() -
            ((Integer)GameData.exits.get(GameData.selfId)).intValue()) /
            ((long)((Integer)GameData.signs.get(GameData.selfId)).intValue() -
            ((Integer)GameData.pickups.get(GameData.selfId)).intValue()))));
        // coins is exits minus the slope times pickups, computed from the raw difference rather
        // than the rounded bugs so the intercept keeps its precision. In the example it is 244000
        // - 144000 = 100000, and scaleSlotValue with factor 144000 then gives 244000, the line's
        // value at that point.
        GameData.coins.put(GameData.selfId,
            new Integer((int)(((Integer)GameData.exits.get(GameData.selfId)).intValue() -
            ((long)((Integer)GameData.bonuses.get(GameData.selfId)).intValue() -
            ((Integer)GameData.exits.get(GameData.selfId)).intValue()) *
            2880L * ((Integer)GameData.pickups.get(GameData.selfId)).intValue() /
            ((long)((Integer)GameData.signs.get(GameData.selfId)).intValue() -
            ((Integer)GameData.pickups.get(GameData.selfId)).intValue()) / 2880L)));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shifts the slot's acceleration by 144000 on both axes and sets its keys to 2880.
     */
    public static final void scheduleSlotDrain(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Adds 144000 leftward and 144000 downward to the slot's acceleration.
        Audio.setAccelerationX(GameData.cursorSprite =
            store.getSpriteAt(GameData.selfId),
            GameClock.getAccelerationX(store, GameData.selfId) - 144000);
        // Both axes change relative to the acceleration read through GameClock, so repeated calls
        // add up: two calls starting from zero acceleration leave it at (-288000, 288000).
        Audio.setAccelerationY(GameData.cursorSprite,
            GameClock.getAccelerationY(store, GameData.selfId) + 144000);
        GameData.keys.put(GameData.selfId,
            new Integer(2880));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * When the slot's switches is 2880, plays a sound, bumps thresholds[3]
     * and persistentValues[1] and runs the hungry/clean-plate unlock checks
     * on group 15.
     */
    public static final void runWeeklyTasks(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Only a switches of exactly 2880 counts; scheduleSlotDrain sets keys, not switches.
        if (((Integer)GameData.switches.get(GameData.selfId)).intValue() == 2880L) {
            Audio.scheduleRepeating(2, 53, 0, false);

            // The counters are bumped before the group 15 checks, so a call that lifts
            // persistentValues[1] from 83520 to 86400 unlocks HungrySpider within that same call.
            GameData.thresholds[3] = GameData.thresholds[3] + 2880;
            GameData.persistentValues[1] = GameData.persistentValues[1] + 2880;

            IntList list15 = World.groups[15];
            World.groupRefCounts[15]++;
            for (int idx15 = 0; idx15 < list15.size; idx15++) {
                if (list15.items[idx15] != -1) {
                    spawnHungrySpider(
                        GameData.cursorId =
                            list15.items[idx15]);
                }
            }
            World.groupRefCounts[15]--;
            if (World.groupRefCounts[15] < 0) {
                World.groupRefCounts[15] = 0;
            }

            // Group 15 is walked twice, so every member gets the HungrySpider check before any
            // member gets the CleanPlate check.
            IntList list15b = World.groups[15];
            World.groupRefCounts[15]++;
            for (int idx15b = 0; idx15b < list15b.size; idx15b++) {
                if (list15b.items[idx15b] != -1) {
                    spawnCleanPlate(
                        GameData.cursorId =
                            list15b.items[idx15b]);
                }
            }
            World.groupRefCounts[15]--;
            if (World.groupRefCounts[15] < 0) {
                World.groupRefCounts[15] = 0;
            }
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets the three counters thresholds[8..10] from the slot's pickups value.
     */
    public static final void updateSlotBonus(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Pickups 17280 sets thresholds[8..10] to 5760, 0, 8640, and 23040 sets them to 8640,
        // 8640, 0. Values outside 2880 to 43200 or off the grid leave all three as they were.
        // advanceSlotCounter then counts these values down.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 2880L) {
            GameData.thresholds[8] = 2880;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 5760L) {
            GameData.thresholds[8] = 2880;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 8640L) {
            GameData.thresholds[8] = 2880;
            GameData.thresholds[10] = 0;
            GameData.thresholds[9] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 11520L) {
            GameData.thresholds[8] = 5760;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 14400L) {
            GameData.thresholds[8] = 5760;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 17280L) {
            GameData.thresholds[8] = 5760;
            GameData.thresholds[10] = 8640;
            GameData.thresholds[9] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 20160L) {
            GameData.thresholds[8] = 8640;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 23040L) {
            GameData.thresholds[8] = 8640;
            GameData.thresholds[9] = 8640;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 25920L) {
            GameData.thresholds[8] = 8640;
            GameData.thresholds[9] = 8640;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 28800L) {
            GameData.thresholds[8] = 11520;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 31680L) {
            GameData.thresholds[8] = 11520;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 34560L) {
            GameData.thresholds[8] = 11520;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 37440L) {
            GameData.thresholds[8] = 11520;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 40320L) {
            GameData.thresholds[8] = 11520;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 43200L) {
            GameData.thresholds[8] = 11520;
            GameData.thresholds[9] = 0;
            GameData.thresholds[10] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shows thresholds[8] in label field 0.
     */
    public static final void showSlotCountText(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // advanceSlotCounter calls the three show handlers only for the counters it changed; the
        // other labels keep their last text.
        store.getSpriteShape(GameData.selfId).setText(0,
            Integer.toString(
                Viewport.roundToCell(
                    GameData.thresholds[8])));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shows thresholds[9] in label field 1.
     */
    public static final void showSlotTwoText(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        store.getSpriteShape(GameData.selfId).setText(1,
            Integer.toString(
                Viewport.roundToCell(
                    GameData.thresholds[9])));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Shows thresholds[10] in label field 2.
     */
    public static final void showSlotThreeText(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        store.getSpriteShape(GameData.selfId).setText(2,
            Integer.toString(
                Viewport.roundToCell(
                    GameData.thresholds[10])));

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Counts thresholds[10..8] down like a clock (borrowing from the next
     * counter on underflow); when all run out, stops group 25 and zeroes
     * them. Refreshes the affected labels.
     */
    public static final void advanceSlotCounter(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // thresholds[10] drops by 28800 per call. When it goes negative it gets 28800 back and
        // thresholds[9] pays 2880, so a thresholds[10] below 28800 ends each call where it started
        // and only thresholds[9] moves.
        GameData.thresholds[10] = GameData.thresholds[10] - 28800;
        if (GameData.thresholds[10] < 0L) {
            GameData.thresholds[9] = GameData.thresholds[9] - 2880;
            GameData.thresholds[10] = (int)(28800L + GameData.thresholds[10]);

            // When thresholds[9] goes negative, thresholds[8] pays 2880 and thresholds[9] restarts
            // at 14400, which lasts six more calls (14400, 11520, 8640, 5760, 2880, 0) before the
            // next borrow.
            if (GameData.thresholds[9] < 0L) {
                GameData.thresholds[8] = GameData.thresholds[8] - 2880;
                GameData.thresholds[9] = 14400;

                // Starting from 5760, 0, 8640, the first call leaves 2880, 14400, 8640. Six calls
                // later thresholds[8] is 0, and six more make it negative, which stops group 25's
                // timers and sets all three to 0.
                if (GameData.thresholds[8] < 0L) {
                    IntList list25 = World.groups[25];
                    World.groupRefCounts[25]++;
                    for (int idx25 = 0; idx25 < list25.size; idx25++) {
                        if (list25.items[idx25] != -1) {
                            GameData.cursorId =
                                list25.items[idx25];
                            Audio.stopTimer(
                                store, GameData.cursorId);
                        }
                    }
                    World.groupRefCounts[25]--;
                    if (World.groupRefCounts[25] < 0) {
                        World.groupRefCounts[25] = 0;
                    }

                    // Reset counters
                    GameData.thresholds[8] = 0;
                    GameData.thresholds[9] = 0;
                    GameData.thresholds[10] = 0;
                }
                // Labels are refreshed only for the counters touched: field 0 after a
                // thresholds[8] change, field 1 after any borrow, and field 2 always.
                showSlotCountText(
                    GameData.selfId);
            }
            showSlotTwoText(GameData.selfId);
        }
        showSlotThreeText(GameData.selfId);

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets thresholds[11] from the slot's signs value.
     */
    public static final void updateSlotSize(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // signs 17280 and 23040 both give 17280, while 20160 gives 11520. Values outside 2880 to
        // 43200 or off the grid leave thresholds[11] unchanged.
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 2880L) {
            GameData.thresholds[11] = 8640;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 5760L) {
            GameData.thresholds[11] = 8640;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 8640L) {
            GameData.thresholds[11] = 8640;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 11520L) {
            GameData.thresholds[11] = 11520;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 14400L) {
            GameData.thresholds[11] = 11520;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 17280L) {
            GameData.thresholds[11] = 17280;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 20160L) {
            GameData.thresholds[11] = 11520;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 23040L) {
            GameData.thresholds[11] = 17280;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 25920L) {
            GameData.thresholds[11] = 11520;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 28800L) {
            GameData.thresholds[11] = 8640;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 31680L) {
            GameData.thresholds[11] = 14400;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 34560L) {
            GameData.thresholds[11] = 14400;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 37440L) {
            GameData.thresholds[11] = 17280;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 40320L) {
            GameData.thresholds[11] = 20160;
        }
        if (((Integer)GameData.signs.get(GameData.selfId)).intValue() == 43200L) {
            GameData.thresholds[11] = 20160;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets traps/portals (and, at 5760, bonuses, walls and bugs) from the
     * slot's pickups value.
     */
    public static final void initSlotTable(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Only 5760 also sets bonuses, walls and bugs. 8640 and 11520 give portals 20160000 and
        // traps 57600, 14400 to 28800 give portals 57600000 and traps 57600, and any other value
        // changes nothing.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 5760L) {
            GameData.traps.put(GameData.selfId, new Integer(115200));
            GameData.portals.put(GameData.selfId, new Integer(5760000));
            GameData.bonuses.put(GameData.selfId, new Integer(5760));
            GameData.walls.put(GameData.selfId, new Integer(8640));
            GameData.bugs.put(GameData.selfId, new Integer(14400));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 8640L) {
            GameData.portals.put(GameData.selfId, new Integer(20160000));
            GameData.traps.put(GameData.selfId, new Integer(57600));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 11520L) {
            GameData.portals.put(GameData.selfId, new Integer(20160000));
            GameData.traps.put(GameData.selfId, new Integer(57600));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 14400L) {
            GameData.portals.put(GameData.selfId, new Integer(57600000));
            GameData.traps.put(GameData.selfId, new Integer(57600));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 17280L) {
            GameData.traps.put(GameData.selfId, new Integer(57600));
            GameData.portals.put(GameData.selfId, new Integer(57600000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 20160L) {
            GameData.traps.put(GameData.selfId, new Integer(57600));
            GameData.portals.put(GameData.selfId, new Integer(57600000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 23040L) {
            GameData.traps.put(GameData.selfId, new Integer(57600));
            GameData.portals.put(GameData.selfId, new Integer(57600000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 25920L) {
            GameData.traps.put(GameData.selfId, new Integer(57600));
            GameData.portals.put(GameData.selfId, new Integer(57600000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 28800L) {
            GameData.traps.put(GameData.selfId, new Integer(57600));
            GameData.portals.put(GameData.selfId, new Integer(57600000));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets traps 86400 and portals 28800000 for pickups values 5760 .. 28800.
     */
    public static final void initSlotIcons(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // updateSlotCost later applies the traps value written here as the slot's horizontal
        // speed.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 5760L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 8640L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 11520L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 14400L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 17280L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 20160L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 23040L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 25920L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 28800L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Sets traps/portals for pickups values 5760 .. 28800, with higher
     * values from 20160 on.
     */
    public static final void initSlotLabels(int slotId) {
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Pickups 17280 gives traps 86400 and portals 28800000, while 20160 gives traps 115200 and
        // portals 34560000.
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 5760L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 8640L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 11520L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 14400L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 17280L) {
            GameData.traps.put(GameData.selfId, new Integer(86400));
            GameData.portals.put(GameData.selfId, new Integer(28800000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 20160L) {
            GameData.traps.put(GameData.selfId, new Integer(115200));
            GameData.portals.put(GameData.selfId, new Integer(34560000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 23040L) {
            GameData.traps.put(GameData.selfId, new Integer(115200));
            GameData.portals.put(GameData.selfId, new Integer(34560000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 25920L) {
            GameData.traps.put(GameData.selfId, new Integer(115200));
            GameData.portals.put(GameData.selfId, new Integer(34560000));
        }
        if (((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 28800L) {
            GameData.traps.put(GameData.selfId, new Integer(115200));
            GameData.portals.put(GameData.selfId, new Integer(34560000));
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }

    /**
     * Hides groups 28 and 29, resets timer 24 on this slot, then sets the
     * signs of group 28 and the pickups of group 29 to 2880.
     */
    public static final void resetSlotTimers(int slotId) {
        World store = GameMain.instance.world;
        int savedSelfId = GameData.selfId;
        int savedCursorId = GameData.cursorId;
        IntList savedCursorGroup = GameData.cursorGroup;
        GameData.selfId = slotId;

        // Mirrors refreshSpiderSlots: groups 28 and 29 are hidden instead of shown, sequence 24 is
        // used instead of 7, and 2880 is written instead of 0.
        IntList list28 = World.groups[28];
        World.groupRefCounts[28]++;
        for (int idx28 = 0; idx28 < list28.size; idx28++) {
            if (list28.items[idx28] != -1) {
                GameData.cursorId =
                    list28.items[idx28];
                Audio.setVisible(
                    GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId),
                    false);
            }
        }
        World.groupRefCounts[28]--;
        if (World.groupRefCounts[28] < 0) {
            World.groupRefCounts[28] = 0;
        }

        IntList list29 = World.groups[29];
        World.groupRefCounts[29]++;
        for (int idx29 = 0; idx29 < list29.size; idx29++) {
            if (list29.items[idx29] != -1) {
                GameData.cursorId =
                    list29.items[idx29];
                Audio.setVisible(
                    GameData.cursorSprite =
                        store.getSpriteAt(GameData.cursorId),
                    false);
            }
        }
        World.groupRefCounts[29]--;
        if (World.groupRefCounts[29] < 0) {
            World.groupRefCounts[29] = 0;
        }

        // Reset slot timer
        GameData.cursorSprite =
            store.getSpriteAt(GameData.selfId);
        // As in refreshSpiderSlots, the line above points cursorSprite back at slotId's sprite,
        // because the hide loops leave it on group 29's last live member.
        Audio.setSequence(
            store, GameData.cursorSprite, 24);

        IntList list28b = World.groups[28];
        World.groupRefCounts[28]++;
        for (int idx28b = 0; idx28b < list28b.size; idx28b++) {
            if (list28b.items[idx28b] != -1) {
                GameData.cursorId =
                    list28b.items[idx28b];
                GameData.signs.put(GameData.cursorId,
                    new Integer(2880));
            }
        }
        World.groupRefCounts[28]--;
        if (World.groupRefCounts[28] < 0) {
            World.groupRefCounts[28] = 0;
        }

        IntList list29b = World.groups[29];
        World.groupRefCounts[29]++;
        for (int idx29b = 0; idx29b < list29b.size; idx29b++) {
            if (list29b.items[idx29b] != -1) {
                GameData.cursorId =
                    list29b.items[idx29b];
                GameData.pickups.put(GameData.cursorId,
                    new Integer(2880));
            }
        }
        World.groupRefCounts[29]--;
        if (World.groupRefCounts[29] < 0) {
            World.groupRefCounts[29] = 0;
        }

        GameData.selfId = savedSelfId;
        GameData.cursorId = savedCursorId;
        GameData.cursorGroup = savedCursorGroup;
    }
}
