/*
 * Runs ten edge-triggered rules over World sprite groups on every update, applying their effects
 * through GameData's shared maps and the sprites' text labels. update() walks one group per rule
 * and writes the current sprite into GameData.selfId and cursorId. It then tests the rule's
 * condition and calls the rule's handler with a phase. One static IntHashtable per rule maps a
 * sprite id to the elapsed time of its last call, and a present key means the rule is active for
 * that sprite. Most phase-0 handlers write the compared value into the sprite's own map entry, so
 * the condition fails on the next frame and the rule resets. The rules run in a fixed order, and a
 * handler can change the global GameData.thresholds that later rules read.
 */
package game;

import app.math.Audio;
import app.math.FixedMath;
import app.math.GameClock;
import app.math.GameData;
import app.math.IntHashtable;
import app.math.LevelObjectTable;
import game.math.Updatable;
import app.math.Viewport;

/**
 * Has no state apart from the ten static timestamp tables and the elapsed clock; every handler
 * reads and writes GameData's shared maps, keyed by the sprite id.
 */
public final class CropTicker implements Updatable
{
    /**
     * Timestamps for the group-35 rule that calls onHarvestReady.
     */
    public static IntHashtable harvestTimes = new IntHashtable();
    /**
     * Timestamps for the group-30 rule that calls onGrowthStage.
     */
    public static IntHashtable blightTimes = new IntHashtable();
    /**
     * Timestamps for the group-41 rule that calls onPestCheck.
     */
    public static IntHashtable fertilizeTimes = new IntHashtable();
    /**
     * Timestamps for the group-55 distance rule that calls onGrowing.
     */
    public static IntHashtable growthTimes = new IntHashtable();
    /**
     * Timestamps for the group-32 rule that calls onBlighted.
     */
    public static IntHashtable sproutTimes = new IntHashtable();
    /**
     * Timestamps for the first group-26 rule, which calls onWatered.
     */
    public static IntHashtable stageTimes = new IntHashtable();
    /**
     * Timestamps for the group-27 rule that calls onWithered.
     */
    public static IntHashtable waterTimes = new IntHashtable();
    /**
     * Timestamps for the second group-26 rule, which calls onFertilized.
     */
    public static IntHashtable pestTimes = new IntHashtable();
    /**
     * Timestamps for the group-25 rule that calls onSeedPlanted.
     */
    public static IntHashtable wiltTimes = new IntHashtable();
    /**
     * Timestamps for the group-87 rule that calls onBloom.
     */
    public static IntHashtable bloomTimes = new IntHashtable();
    /**
     * Supplies sprites and their shapes to the handlers that write labels or look up the sprite.
     */
    private World world;
    private GameMain engine;
    /**
     * Sum of every delta passed to update(). The tables store values of this clock, so the 100
     * threshold in update() is measured in the same units as delta.
     */
    private long elapsed = 0L;

    public CropTicker(GameMain engine, World world)
    {
        this.world = world;
        this.engine = engine;
    }

    /**
     * The handlers act only on phase 0. Repeat (1) and stop (2) calls do nothing. They read the
     * current sprite id from GameData.selfId, which update() sets first.
     */
    private static void onSeedPlanted(int phase)
    {
        switch(phase)
        {
            case 0:
                // Setting enemies to thresholds[14] makes the group-25 comparison equal, so on the
                // next frame the rule sees its condition false and removes the sprite from
                // wiltTimes.
                GameData.enemies.put(GameData.selfId, new Integer(GameData.thresholds[14]));
                // Both FarmController calls take the sprite id and run after the map write above,
                // so they see the updated enemies entry.
                FarmController.updateDayTable(GameData.selfId);
                FarmController.updateSlotStats(GameData.selfId);
        }
    }

    private void onGrowing(int phase)
    {
        switch(phase)
        {
            case 0:
                // Stores the looked-up sprite in the shared GameData.cursorSprite before passing
                // it on.
                GameData.cursorSprite = world.getSpriteAt(GameData.selfId);
                // Passes the same signs and exits entries that the group-55 distance test measures
                // from. Both must be present, or the unboxing throws a NullPointerException.
                Audio.setPosition(GameData.cursorSprite, ((Integer)GameData.signs.get(GameData.selfId)).intValue(), ((Integer)GameData.exits.get(GameData.selfId)).intValue());
        }
    }

    private static void onWithered(int phase)
    {
        switch(phase)
        {
            case 0:
                // The call uses no sprite id. The group-27 condition reads only global thresholds,
                // so every sprite in that group turns active in the same frame and triggers this
                // call once each.
                Audio.scheduleRepeating(1, 27, 0, false);
        }
    }

    private void onWatered(int phase)
    {
        switch(phase)
        {
            case 0:
                // Label 0 shows thresholds[3] after Viewport.roundToCell, while the map below
                // keeps the unrounded value that the first group-26 rule compares against.
                world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(Viewport.roundToCell(GameData.thresholds[3])));
                // Once pickups equals thresholds[3], the onWatered rule reads false on its next
                // check and sends phase 2.
                GameData.pickups.put(GameData.selfId, new Integer(GameData.thresholds[3]));
        }
    }

    private void onFertilized(int phase)
    {
        switch(phase)
        {
            case 0:
                // Matches signs to thresholds[14], the value the second group-26 rule compares
                // against, so that rule resets on the next frame.
                GameData.signs.put(GameData.selfId, new Integer(GameData.thresholds[14]));
                // Zeroing the global thresholds[3] changes the onWatered comparison for every
                // group-26 sprite. That rule already ran this frame with the old value, so it
                // first compares against 0 on the next frame.
                GameData.thresholds[3] = 0;
                FarmController.updateSlotSize(GameData.selfId);
                // Label 2 shows thresholds[11], not the value stored in signs above.
                world.getSpriteShape(GameData.selfId).setText(2, Integer.toString(Viewport.roundToCell(GameData.thresholds[11])));
        }
    }

    private static void onPestCheck(int phase)
    {
        switch(phase)
        {
            case 0:
                // Matches pickups to thresholds[14], the value the group-41 rule compares against.
                GameData.pickups.put(GameData.selfId, new Integer(GameData.thresholds[14]));
                // Runs after the map write, so initSlotTable sees the new pickups entry.
                FarmController.initSlotTable(GameData.selfId);
        }
    }

    private static void onHarvestReady(int phase)
    {
        switch(phase)
        {
            case 0:
                // Matches pickups to thresholds[14], the value the group-35 rule compares against.
                // Sprites that are in group 35 and also in group 41, 30 or 32 share this single
                // pickups entry with those rules.
                GameData.pickups.put(GameData.selfId, new Integer(GameData.thresholds[14]));
                FarmController.initSlotIcons(GameData.selfId);
        }
    }

    private void onGrowthStage(int phase)
    {
        switch(phase)
        {
            case 0:
                // Label 0 first gets thresholds[14] through roundToCell, as in onWatered. The
                // checks below may then override it.
                world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(Viewport.roundToCell(GameData.thresholds[14])));
                // Matches pickups to thresholds[14]. The group-30 rule then resets on the next
                // frame, unless thresholds[17] is nonzero, which also ends it.
                GameData.pickups.put(GameData.selfId, new Integer(GameData.thresholds[14]));

                // The six matched values are 28800 plus 0 to 5 steps of 2880. Each sets label 1 to
                // "1" and label 0 to its step count; for example, 34560 = 28800 + 2 * 2880 gives
                // label 0 "2". Any other value keeps the rounded label and leaves label 1
                // unchanged.
                if (GameData.thresholds[14] == 28800L)
                {
                    world.getSpriteShape(GameData.selfId).setText(1, Integer.toString(1));
                    world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(0));
                }

                if (GameData.thresholds[14] == 31680L)
                {
                    world.getSpriteShape(GameData.selfId).setText(1, Integer.toString(1));
                    world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(1));
                }

                if (GameData.thresholds[14] == 34560L)
                {
                    world.getSpriteShape(GameData.selfId).setText(1, Integer.toString(1));
                    world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(2));
                }

                if (GameData.thresholds[14] == 37440L)
                {
                    world.getSpriteShape(GameData.selfId).setText(1, Integer.toString(1));
                    world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(3));
                }

                if (GameData.thresholds[14] == 40320L)
                {
                    world.getSpriteShape(GameData.selfId).setText(1, Integer.toString(1));
                    world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(4));
                }

                if (GameData.thresholds[14] == 43200L)
                {
                    world.getSpriteShape(GameData.selfId).setText(1, Integer.toString(1));
                    world.getSpriteShape(GameData.selfId).setText(0, Integer.toString(5));
                }
        }
    }

    private static void onBlighted(int phase)
    {
        switch(phase)
        {
            case 0:
                // Matches pickups to thresholds[14], the value the group-32 rule compares against.
                GameData.pickups.put(GameData.selfId, new Integer(GameData.thresholds[14]));
                FarmController.initSlotLabels(GameData.selfId);
        }
    }

    /**
     * Walks the live keys of the sprite's portal table between lock() and unlock().
     * GameData.cursorId is borrowed for each key and restored at the end.
     */
    private static void onBloom(int phase)
    {
        switch(phase)
        {
            case 0:
                // The loop below overwrites the shared GameData.cursorId, so its value is kept
                // here first.
                int savedCursorId = GameData.cursorId;
                // The sprite's portals entry must be a LevelObjectTable. A missing entry leaves
                // portal null, and lock() then throws.
                LevelObjectTable portal = (LevelObjectTable)GameData.portals.get(GameData.selfId);
                portal.lock();

                // The loop walks every slot up to size() and acts only on the live ones.
                for(int i = 0; i < portal.size(); ++i)
                {
                    if(portal.isLive(i))
                    {
                        // cursorId is set before each refreshSlotStatus call, so code that reads
                        // GameData.cursorId during the call sees the same key.
                        GameData.cursorId = portal.keyAt(i);
                        FarmController.refreshSlotStatus(GameData.cursorId);
                    }
                }

                portal.unlock();
                // Restores the id so that GameData.cursorId again names the sprite set by
                // update(), not the last portal key visited.
                GameData.cursorId = savedCursorId;
        }
    }

    // Each rule calls its handler with 0 when its condition starts to hold, with 1 when it still holds
    // more than 100 after the last call, and with 2 when it stops holding.
    @Override
    public final void update(long delta)
    {
        // The clock advances before any rule runs, so every timestamp written in one frame has the
        // same value.
        this.elapsed += delta;

        // GameData.cursorGroup is reassigned before each rule's loop, and the handlers never read
        // it.
        GameData.cursorGroup = World.groups[25];

        // An empty group is skipped. Otherwise the loop walks all size slots, and -1 marks an
        // empty slot.
        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                // Sprites with a key in World.dirtyTracker are left out of this rule for the
                // frame, and their wiltTimes entry stays as it is.
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    // Handlers read selfId and the timestamp tables are keyed by cursorId, so both
                    // are set to the same id.
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // Every sprite in group 25 needs an enemies entry. A missing one makes the
                    // cast yield null, and intValue() throws.
                    if(((Integer)GameData.enemies.get(GameData.selfId)).intValue() != GameData.thresholds[14])
                    {
                        if(!wiltTimes.containsKey(GameData.cursorId))
                        {
                            // Storing the timestamp marks the rule active. For example, with 1000
                            // stored, an elapsed of 1090 gives no call, while 1110 calls phase 1
                            // and stores 1110.
                            wiltTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onSeedPlanted(0);
                        }
                        else if(this.elapsed - ((Long)wiltTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            wiltTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onSeedPlanted(1);
                        }
                    }
                    else if(wiltTimes.containsKey(GameData.cursorId))
                    {
                        // The key is removed before the phase-2 call, so the next time the
                        // condition holds, phase 0 runs again.
                        wiltTimes.remove(GameData.cursorId);
                        onSeedPlanted(2);
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[55];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // Adds computeExposure of the x offset from signs and of the y offset from
                    // exits, each with roundToCell(5760) as the second argument. The sum is
                    // compared with thresholds[2] squared over 2880, and the product is taken in
                    // long so it cannot overflow int; for example, thresholds[2] = 5760 gives
                    // 33177600 / 2880 = 11520.
                    if(FixedMath.computeExposure((long)GameClock.spriteX(world, GameData.selfId) - ((Integer)GameData.signs.get(GameData.selfId)).intValue(), Viewport.roundToCell(5760L)) + FixedMath.computeExposure((long)GameClock.spriteY(world, GameData.selfId) - ((Integer)GameData.exits.get(GameData.selfId)).intValue(), Viewport.roundToCell(5760L)) >= (long)GameData.thresholds[2] * (long)GameData.thresholds[2] / 2880L)
                    {
                        if(!growthTimes.containsKey(GameData.cursorId))
                        {
                            growthTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onGrowing(0);
                        }
                        else if(this.elapsed - ((Long)growthTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            growthTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onGrowing(1);
                        }
                    }
                    else if(growthTimes.containsKey(GameData.cursorId))
                    {
                        // The rule ends once the exposure sum falls below the threshold.
                        growthTimes.remove(GameData.cursorId);
                        onGrowing(2);
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[27];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // The condition reads only global thresholds and no per-sprite entry, so all
                    // sprites in group 27 switch on and off together.
                    if(GameData.thresholds[10] == 11520L && GameData.thresholds[9] == 0L && GameData.thresholds[8] == 0L)
                    {
                        if(!waterTimes.containsKey(GameData.cursorId))
                        {
                            waterTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onWithered(0);
                        }
                        else if(this.elapsed - ((Long)waterTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            waterTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onWithered(1);
                        }
                    }
                    else if(waterTimes.containsKey(GameData.cursorId))
                    {
                        waterTimes.remove(GameData.cursorId);
                        onWithered(2);
                    }
                }
            }
        }

        // Group 26 is walked twice. This pass compares pickups with thresholds[3], and the next
        // compares signs with thresholds[14]; separate tables let the two rules switch
        // independently.
        GameData.cursorGroup = World.groups[26];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // Every group-26 sprite needs a pickups entry, or intValue() throws.
                    if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() != GameData.thresholds[3])
                    {
                        if(!stageTimes.containsKey(GameData.cursorId))
                        {
                            stageTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onWatered(0);
                        }
                        else if(this.elapsed - ((Long)stageTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            stageTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onWatered(1);
                        }
                    }
                    else if(stageTimes.containsKey(GameData.cursorId))
                    {
                        stageTimes.remove(GameData.cursorId);
                        onWatered(2);
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[26];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // thresholds[17] must also be 0. While it is nonzero, the condition is false
                    // and an active sprite gets phase 2.
                    if(((Integer)GameData.signs.get(GameData.selfId)).intValue() != GameData.thresholds[14] && GameData.thresholds[17] == 0)
                    {
                        if(!pestTimes.containsKey(GameData.cursorId))
                        {
                            pestTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onFertilized(0);
                        }
                        else if(this.elapsed - ((Long)pestTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            pestTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onFertilized(1);
                        }
                    }
                    else if(pestTimes.containsKey(GameData.cursorId))
                    {
                        pestTimes.remove(GameData.cursorId);
                        onFertilized(2);
                    }
                }
            }
        }

        // Group 41 uses the same pickups-versus-thresholds[14] test as groups 35 and 32, with
        // fertilizeTimes as its table.
        GameData.cursorGroup = World.groups[41];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() != GameData.thresholds[14])
                    {
                        if(!fertilizeTimes.containsKey(GameData.cursorId))
                        {
                            fertilizeTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onPestCheck(0);
                        }
                        else if(this.elapsed - ((Long)fertilizeTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            fertilizeTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onPestCheck(1);
                        }
                    }
                    else if(fertilizeTimes.containsKey(GameData.cursorId))
                    {
                        fertilizeTimes.remove(GameData.cursorId);
                        onPestCheck(2);
                    }
                }
            }
        }

        // Group 35 uses its own table, harvestTimes, so its activity is tracked apart from the
        // other pickups rules.
        GameData.cursorGroup = World.groups[35];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() != GameData.thresholds[14])
                    {
                        if(!harvestTimes.containsKey(GameData.cursorId))
                        {
                            harvestTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onHarvestReady(0);
                        }
                        else if(this.elapsed - ((Long)harvestTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            harvestTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onHarvestReady(1);
                        }
                    }
                    else if(harvestTimes.containsKey(GameData.cursorId))
                    {
                        harvestTimes.remove(GameData.cursorId);
                        onHarvestReady(2);
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[30];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // Like the group-41 test, but it is also gated on thresholds[17] being 0.
                    if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() != GameData.thresholds[14] && GameData.thresholds[17] == 0)
                    {
                        if(!blightTimes.containsKey(GameData.cursorId))
                        {
                            blightTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onGrowthStage(0);
                        }
                        else if(this.elapsed - ((Long)blightTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            blightTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onGrowthStage(1);
                        }
                    }
                    else if(blightTimes.containsKey(GameData.cursorId))
                    {
                        blightTimes.remove(GameData.cursorId);
                        onGrowthStage(2);
                    }
                }
            }
        }

        // The group-32 rule runs after the group-30 rule, so any pickups write made there earlier
        // in the frame is already visible here.
        GameData.cursorGroup = World.groups[32];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() != GameData.thresholds[14])
                    {
                        if(!sproutTimes.containsKey(GameData.cursorId))
                        {
                            sproutTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onBlighted(0);
                        }
                        else if(this.elapsed - ((Long)sproutTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            sproutTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onBlighted(1);
                        }
                    }
                    else if(sproutTimes.containsKey(GameData.cursorId))
                    {
                        sproutTimes.remove(GameData.cursorId);
                        onBlighted(2);
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[87];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1 && !World.dirtyTracker.containsKey(GameData.cursorGroup.items[i]))
                {
                    GameData.selfId = GameData.cursorId = GameData.cursorGroup.items[i];

                    // Both items and coins need an entry for every group-87 sprite. The unboxed
                    // int values are widened to compare with the long constants.
                    if(((Integer)GameData.items.get(GameData.selfId)).intValue() == 2880L && ((Integer)GameData.coins.get(GameData.selfId)).intValue() == 0L)
                    {
                        if(!bloomTimes.containsKey(GameData.cursorId))
                        {
                            bloomTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onBloom(0);
                        }
                        else if(this.elapsed - ((Long)bloomTimes.get(GameData.cursorId)).longValue() > 100L)
                        {
                            bloomTimes.put(GameData.cursorId, new Long(this.elapsed));
                            onBloom(1);
                        }
                    }
                    else if(bloomTimes.containsKey(GameData.cursorId))
                    {
                        bloomTimes.remove(GameData.cursorId);
                        onBloom(2);
                    }
                }
            }
        }
    }
}
