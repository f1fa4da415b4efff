/*
 * Tracks which view and level edges each sprite touches and stops the timers of sprites that have
 * newly moved past a view edge. computeFlags() builds a 16-bit mask from the sprite's layout and
 * compares it with the word stored in prevFlags by the previous update(). It returns only the bits
 * that were not set before. Results stay in the static cache for the rest of the frame; update()
 * reads them for three groups, then copies every cached word into prevFlags and clears the cache.
 * For ids queued by markDirty(), computeFlags() returns 0 until flushDirty() forces them.
 */
package game;

import app.math.Audio;
import app.math.GameData;
import app.math.IntHashtable;
import app.math.IntHashtableEnumerator;
import app.math.LayoutEngine;
import app.math.TextBlock;
import game.math.Updatable;

public final class TileFlagTracker implements Updatable
{
    /**
     * Sixteen single-bit masks. Bits 8 to 15 describe the position against the view bounds, bits
     * 0 to 7 the position against the level bounds.
     */
    private final int FLAG_BIT15 = 32768,
                      FLAG_BIT14 = 16384,
                      FLAG_BIT13 = 8192,
                      FLAG_BIT12 = 4096,
                      FLAG_BIT11 = 2048,
                      FLAG_BIT10 = 1024,
                      FLAG_BIT9  = 512,
                      FLAG_BIT8  = 256,
                      FLAG_BIT7  = 128,
                      FLAG_BIT6  = 64,
                      FLAG_BIT5  = 32,
                      FLAG_BIT4  = 16,
                      FLAG_BIT3  = 8,
                      FLAG_BIT2  = 4,
                      FLAG_BIT1  = 2,
                      FLAG_BIT0  = 1;
    /**
     * Static and shared by every instance. Entries last only until the end of update(), so within
     * a frame each sprite is measured once, even when it sits in several groups.
     */
    private static IntHashtable cache = new IntHashtable();
    /**
     * Each constructor call overwrites this, so getInstance() returns the most recently built
     * tracker.
     */
    private static TileFlagTracker instance;
    private static Object lock = new Object();
    /**
     * prevFlags holds each id's packed word from the last update(), and dirty holds ids queued by
     * markDirty().
     */
    private IntHashtable prevFlags, dirty;
    private World map;
    private GameMain game;

    public TileFlagTracker(GameMain game, World map)
    {
        this.map = map;
        this.game = game;
        prevFlags = new IntHashtable();
        dirty = new IntHashtable();
        instance = this;
    }

    private int computeFlags(int id, boolean force)
    {
        int newFlags = 0;

        // An id queued in dirty yields 0 unless force is set; flushDirty() is the caller that
        // forces it.
        if(!dirty.containsKey(id) || force)
        {
            // cached entries keep the current flags in the low 16 bits and the newly set ones in the high 16 bits
            Integer cached = (Integer)cache.get(id);

            if(cached != null)
            {
                // The unsigned shift matters because bit 15 of the new flags lands in the sign bit
                // of the packed word; a signed shift would return a negative value.
                return cached.intValue() >>> 16;
            }

            // Needs a sprite with a layoutEngine; otherwise the NullPointerException reaches
            // update(), which rethrows it naming the sprite.
            LayoutEngine layout = map.getSpriteAt(id).layoutEngine;
            int left = layout.getWorldX();
            int top = layout.getWorldY();
            int x = layout.getScreenX();
            int y = layout.getScreenY();
            int width = layout.getSpriteWidth();
            int height = layout.getSpriteHeight();
            // The view bounds are fixed here, while the level bounds below come from
            // GameMain.levelWidth and levelHeight.
            int viewWidth = World.DEFAULT_VIEW_WINDOW_X;
            int viewHeight = World.DEFAULT_VIEW_WINDOW_Y;
            int flags = 0;

            // Each edge sets one bit when the sprite reaches or crosses it and a second when the
            // sprite is wholly past it. For example, x = -10 with width 30 sets only FLAG_BIT14,
            // while x = -40 also sets FLAG_BIT10 because -40 + 30 < 0.
            if(x < 0)
            {
                flags |= FLAG_BIT14;

                if(x + width < 0)
                {
                    flags |= FLAG_BIT10;
                }
            }

            if(y < 0)
            {
                flags |= FLAG_BIT12;

                if(y + height < 0)
                {
                    flags |= FLAG_BIT8;
                }
            }

            // The right and bottom tests use >=, so a sprite whose right side lands exactly on
            // viewWidth already counts as touching that edge.
            if(x + width >= viewWidth)
            {
                flags |= FLAG_BIT13;

                if(x >= viewWidth)
                {
                    flags |= FLAG_BIT9;
                }
            }

            if(y + height >= viewHeight)
            {
                flags |= FLAG_BIT15;

                if(y >= viewHeight)
                {
                    flags |= FLAG_BIT11;
                }
            }

            // The low byte repeats the same pattern using world coordinates.
            if(left < 0)
            {
                flags |= FLAG_BIT6;

                if(left + width < 0)
                {
                    flags |= FLAG_BIT2;
                }
            }

            if(top < 0)
            {
                flags |= FLAG_BIT4;

                if(top + height < 0)
                {
                    flags |= FLAG_BIT0;
                }
            }

            // Level size is read from GameMain.instance, not from the game field passed to the
            // constructor.
            if(left + width >= GameMain.instance.levelWidth)
            {
                flags |= FLAG_BIT5;

                if(left >= GameMain.instance.levelWidth)
                {
                    flags |= FLAG_BIT1;
                }
            }

            if(top + height >= GameMain.instance.levelHeight)
            {
                flags |= FLAG_BIT7;

                if(top >= GameMain.instance.levelHeight)
                {
                    flags |= FLAG_BIT3;
                }
            }

            Integer previous = (Integer)prevFlags.get(id);

            if(previous != null)
            {
                // Only bits that were absent last frame count as new: previous 0x1000 and flags
                // 0x1100 give 0x0100, FLAG_BIT8. The packed high half of previous has no effect,
                // because flags has no bits above 15.
                newFlags = flags & ~previous.intValue();
            }
            else if(force)
            {
                // A forced first measurement reports nothing as new, so a sprite measured first by
                // flushDirty() is not stopped for edges it was already past.
                newFlags = 0;
            }
            else
            {
                // An unforced first measurement reports every set bit as new, so a sprite first
                // seen wholly past an edge is handled at once.
                newFlags = flags;
            }

            cache.put(id, new Integer(newFlags << 16 | flags));
        }

        return newFlags;
    }

    public static TileFlagTracker getInstance()
    {
        return instance;
    }

    public final void markDirty(int id)
    {
        TextBlock sprite = map.getSpriteAt(id);

        // Sprites without a layout are never queued, so flushDirty() never measures them.
        if(sprite != null && sprite.layoutEngine != null)
        {
            dirty.put(id, this);
        }
    }

    /**
     * For each sprite in groups 58, 60 and 63, checks the newly set flags and removes sprites that
     * newly moved wholly past a view edge: the top edge in group 58, the bottom edge in group 60,
     * and any edge in group 63.
     */
    @Override
    public final void update(long delta)
    {
        // Group 58 reacts only to FLAG_BIT8, set when the sprite's bottom is above the top of the
        // view.
        GameData.cursorGroup = World.groups[58];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1)
                {
                    GameData.selfId = GameData.cursorGroup.items[i];

                    if(map.getSpriteAt(GameData.selfId) != null)
                    {
                        String groups = "";
                        int flags = 0;

                        try
                        {
                            // Queued dirty ids yield 0 here, and so trigger nothing until flushed.
                            flags = computeFlags(GameData.selfId, false);
                        }
                        catch(Exception e)
                        {
                            for(int j = 0; j < map.getSpriteAt(GameData.selfId).chars.length; ++j)
                            {
                                groups = groups + ", " + map.getSpriteAt(GameData.selfId).chars[j];
                            }

                            // Any failure in computeFlags becomes a RuntimeException whose message
                            // lists the sprite id and each of its chars entries.
                            throw new RuntimeException("Position issue - " + GameData.selfId + " groups - " + groups);
                        }

                        if((flags & FLAG_BIT8) != 0)
                        {
                            Audio.stopTimer(map, GameData.selfId);
                            // Resets selfId to this slot's id after Audio.stopTimer, so any later
                            // read of GameData.selfId in this iteration names the same sprite.
                            GameData.selfId = GameData.cursorGroup.items[i];
                        }
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[60];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1)
                {
                    GameData.selfId = GameData.cursorGroup.items[i];

                    if(map.getSpriteAt(GameData.selfId) != null)
                    {
                        String groups = "";
                        int flags = 0;

                        try
                        {
                            flags = computeFlags(GameData.selfId, false);
                        }
                        catch(Exception e)
                        {
                            for(int j = 0; j < map.getSpriteAt(GameData.selfId).chars.length; ++j)
                            {
                                groups = groups + ", " + map.getSpriteAt(GameData.selfId).chars[j];
                            }

                            throw new RuntimeException("Position issue - " + GameData.selfId + " groups - " + groups);
                        }

                        // Group 60 reacts only to FLAG_BIT11, set when the sprite's top is at or
                        // below the bottom of the view.
                        if((flags & FLAG_BIT11) != 0)
                        {
                            Audio.stopTimer(map, GameData.selfId);
                            GameData.selfId = GameData.cursorGroup.items[i];
                        }
                    }
                }
            }
        }

        GameData.cursorGroup = World.groups[63];

        if(GameData.cursorGroup.count != 0)
        {
            for(int i = 0; i < GameData.cursorGroup.size; ++i)
            {
                if(GameData.cursorGroup.items[i] != -1)
                {
                    GameData.selfId = GameData.cursorGroup.items[i];

                    if(map.getSpriteAt(GameData.selfId) != null)
                    {
                        String groups = "";
                        int flags = 0;

                        try
                        {
                            flags = computeFlags(GameData.selfId, false);
                        }
                        catch(Exception e)
                        {
                            for(int j = 0; j < map.getSpriteAt(GameData.selfId).chars.length; ++j)
                            {
                                groups = groups + ", " + map.getSpriteAt(GameData.selfId).chars[j];
                            }

                            throw new RuntimeException("Position issue - " + GameData.selfId + " groups - " + groups);
                        }

                        // The four wholly-past bits are tested separately, so a sprite that newly
                        // passes two edges at once, such as top and left, gets Audio.stopTimer
                        // twice.
                        if((flags & FLAG_BIT8) != 0)
                        {
                            Audio.stopTimer(map, GameData.selfId);
                            GameData.selfId = GameData.cursorGroup.items[i];
                        }

                        if((flags & FLAG_BIT9) != 0)
                        {
                            Audio.stopTimer(map, GameData.selfId);
                            GameData.selfId = GameData.cursorGroup.items[i];
                        }

                        if((flags & FLAG_BIT10) != 0)
                        {
                            Audio.stopTimer(map, GameData.selfId);
                            GameData.selfId = GameData.cursorGroup.items[i];
                        }

                        if((flags & FLAG_BIT11) != 0)
                        {
                            Audio.stopTimer(map, GameData.selfId);
                            GameData.selfId = GameData.cursorGroup.items[i];
                        }
                    }
                }
            }
        }

        // Makes this frame's words the baseline for the next comparison. Ids not measured this
        // frame keep their older prevFlags entry.
        IntHashtableEnumerator keys = cache.keys();

        while(keys.hasMoreElements())
        {
            int key = keys.nextKey();
            prevFlags.put(key, cache.get(key));
        }

        // Clearing the cache forces a fresh measurement on the next frame.
        cache.clear();
    }

    public final void reset()
    {
        prevFlags = new IntHashtable();
        // Replaces the static cache as well, which every instance shares.
        cache = new IntHashtable();
        dirty = new IntHashtable();
    }

    public final void forget(int id)
    {
        // With no previous entry, the next unforced measurement treats every set bit as new.
        prevFlags.remove(id);
    }

    public final void flushDirty()
    {
        IntHashtableEnumerator keys = dirty.keys();

        while(keys.hasMoreElements())
        {
            // force bypasses the dirty check and stores the result in the cache, so an update()
            // that follows in the same frame reads it from there.
            computeFlags(keys.nextKey(), true);
        }

        dirty.clear();
    }
}
