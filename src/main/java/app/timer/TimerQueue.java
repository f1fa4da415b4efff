package app.timer;

import app.math.GameClock;
import app.math.GameData;
import app.math.Audio;
import app.math.IntHashtable;
import game.math.Updatable;
import app.math.Viewport;
import app.math.IntList;
import app.math.TextBlock;
import game.FarmController;
import game.SceneLoader;
import game.GameMain;
import game.World;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Pending timers live in a Stack sorted by remaining time, largest at index 0 and soonest on top.
 * So peek() and pop() always give the next timer to fire.
 */
public final class TimerQueue implements Updatable {

    /**
     * Set by create() and never reset here. getInstance() returns null until create() has run.
     */
    private static TimerQueue instance = null;

	/**
	 * Each TimerEntry.time is the time left relative to the current frame, not an absolute time.
	 * update() subtracts the elapsed time from every entry.
	 */
	private Stack events = new Stack();
	private World world;
	
	private GameMain notifier;

	private TimerQueue( World world1, GameMain notifier) {
		world = world1;
		this.notifier = notifier;
	}
	
	public static TimerQueue getInstance() {
	    return instance;
	}

	/**
	 * Only the first call builds the queue. Later calls return the same instance and ignore their
	 * world and notifier arguments.
	 */
	public static TimerQueue create( World world1, GameMain notifier) {
	    if (instance == null) {
	        instance = new TimerQueue( world1, notifier);
	    }
	    return instance;
	}


	  // Timer handlers: each one runs with GameData.selfId set to the
	  // timer's target and restores the previous value afterwards.
	  private static void processCase0( int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    FarmController.runMorningCycle( GameData.selfId);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 1. It runs only while thresholds[12] is exactly 2880 and sets it to 0 at
	   * once. The block therefore fires once until something sets the value back to 2880.
	   */
	  private final void processWindowQueues( int caller) {
	      int savedId = GameData.selfId;
	      GameData.selfId = caller;

	      if( GameData.thresholds[ 12] == 2880) {
	        // Multiplying by 0 always gives 0, whatever selfId holds.
	        GameData.thresholds[ 12] = (GameData.selfId * 0);
	        IntList spriteIDList34 = World.groups[34];
	        // The depth count is raised while the group is walked and lowered afterwards. It is
	        // clamped at 0 so an unbalanced decrement elsewhere cannot leave it negative.
	        World.groupRefCounts[34]++;
	        for( int counter7 = 0; counter7 < spriteIDList34.size; ++ counter7) {
	          // A -1 entry is an empty slot in the group list and is skipped.
	          if( spriteIDList34.items[ counter7] != -1) {
	            ;
	            {
	              // cursorId and GameData.cursorSprite are left pointing at the last sprite visited.
	              // Callers must not expect them to be restored.
	              GameData.cursorId = spriteIDList34.items[counter7];
	              GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	              Audio.resetTimer( world, GameData.cursorSprite, 4);
	            }
	          }
	        }
	        World.groupRefCounts[34]--;
	        if (World.groupRefCounts[34] < 0) {
	          World.groupRefCounts[34] = 0;
	        }
	        IntList spriteIDList39 = World.groups[39];
	        World.groupRefCounts[39]++;
	        for( int counter13 = 0; counter13 < spriteIDList39.size; ++ counter13) {
	          if( spriteIDList39.items[ counter13] != -1) {
	            ;
	            {
	              GameData.cursorId = spriteIDList39.items[counter13];
	              GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	              Audio.resetTimer( world, GameData.cursorSprite, 4);
	            }
	          }
	        }
	        World.groupRefCounts[39]--;
	        if (World.groupRefCounts[39] < 0) {
	          World.groupRefCounts[39] = 0;
	        }
	        IntList spriteIDList38 = World.groups[38];
	        World.groupRefCounts[38]++;
	        for( int counter15 = 0; counter15 < spriteIDList38.size; ++ counter15) {
	          if( spriteIDList38.items[ counter15] != -1) {
	            ;
	            {
	              GameData.cursorId = spriteIDList38.items[counter15];
	              GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	              Audio.resetTimer( world, GameData.cursorSprite, 4);
	            }
	          }
	        }
	        World.groupRefCounts[38]--;
	        if (World.groupRefCounts[38] < 0) {
	          World.groupRefCounts[38] = 0;
	        }
	        IntList spriteIDList37 = World.groups[37];
	        World.groupRefCounts[37]++;
	        for( int counter11 = 0; counter11 < spriteIDList37.size; ++ counter11) {
	          if( spriteIDList37.items[ counter11] != -1) {
	            ;
	            {
	              GameData.cursorId = spriteIDList37.items[counter11];
	              GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	              Audio.resetTimer( world, GameData.cursorSprite, 4);
	            }
	          }
	        }
	        World.groupRefCounts[37]--;
	        if (World.groupRefCounts[37] < 0) {
	          World.groupRefCounts[37] = 0;
	        }
	        IntList spriteIDList33 = World.groups[33];
	        World.groupRefCounts[33]++;
	        for( int counter9 = 0; counter9 < spriteIDList33.size; ++ counter9) {
	          if( spriteIDList33.items[ counter9] != -1) {
	            ;
	            {
	              GameData.cursorId = spriteIDList33.items[counter9];
	              GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	              Audio.resetTimer( world, GameData.cursorSprite, 4);
	            }
	          }
	        }
	        World.groupRefCounts[33]--;
	        if (World.groupRefCounts[33] < 0) {
	          World.groupRefCounts[33] = 0;
	        }
	        IntList spriteIDList36 = World.groups[36];
	        World.groupRefCounts[36]++;
	        for( int counter7 = 0; counter7 < spriteIDList36.size; ++ counter7) {
	          if( spriteIDList36.items[ counter7] != -1) {
	            ;
	            {
	              GameData.cursorId = spriteIDList36.items[counter7];
	              GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	              Audio.resetTimer( world, GameData.cursorSprite, 4);
	            }
	          }
	        }
	        World.groupRefCounts[36]--;
	        if (World.groupRefCounts[36] < 0) {
	          World.groupRefCounts[36] = 0;
	        }
	      }
	      GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 2. It is armed by thresholds[13] == 2880 and disarms itself to 0 before
	   * running. Each sprite's pickups, then doors, value is zeroed, and a screen layout (2 or 3)
	   * is requested only if that value was non-zero.
	   */
	  private static void expireStatusLists(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    if (GameData.thresholds[ 13] == 2880) {
	      GameData.thresholds[ 13] = (GameData.selfId * 0);
	      IntList spriteIDList55 = World.groups[55];
	      World.groupRefCounts[55]++;
	      for (int counter7 = 0; counter7 < spriteIDList55.size; ++counter7)
	      {
	        if (spriteIDList55.items[ counter7] != -1)
	        {
	          GameData.cursorId = spriteIDList55.items[counter7];

	          // The cast assumes every sprite in group 55 has an entry in pickups. A missing key
	          // fails on the unboxing.
	          int buffer47 = ((Integer)GameData.pickups.get( GameData.cursorId)).intValue();
	          GameData.pickups.put( GameData.cursorId, new Integer( 0));
	          if (buffer47 != 0)
	          {
	            GameMain.instance.valueChanged( 2, GameData.cursorId);
	          }
	        }
	      }
	      World.groupRefCounts[55]--;
	      if (World.groupRefCounts[55] < 0) {
	        World.groupRefCounts[55] = 0;
	      }

	      IntList spriteIDList25 = World.groups[25];
	      World.groupRefCounts[25]++;
	      for (int counter7 = 0; counter7 < spriteIDList25.size; ++counter7)
	      {
	        if (spriteIDList25.items[ counter7] != -1)
	        {
	          GameData.cursorId = spriteIDList25.items[counter7];

	          int buffer47 = ((Integer)GameData.doors.get( GameData.cursorId)).intValue();
	          GameData.doors.put( GameData.cursorId, new Integer( 0));
	          if (buffer47 != 0)
	          {
	            GameMain.instance.valueChanged( 3, GameData.cursorId);
	          }
	        }
	      }
	      World.groupRefCounts[25]--;
	      if (World.groupRefCounts[25] < 0) {
	        World.groupRefCounts[25] = 0;
	      }
	    }
	    GameData.selfId = savedId;
	  }

	  /**
	   * Handler for kind 3. The movement step runs only when thresholds 13, 15 and 17 are all 0.
	   * The timer is rescheduled for 50 as a non-flagged timer either way, so the loop continues
	   * while movement is paused.
	   */
	  private final void updateMovement(int caller)
	  {


	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    if ((GameData.thresholds[ 13] == 0) && (GameData.thresholds[ 15] == 0) && (GameData.thresholds[ 17] == 0))
	    {
	      IntHashtable signs = GameData.signs;
	      int key = GameData.selfId;

	      // The offset to the target is scaled by pickups/2880. Example: threshold 200000, x
	      // 100000, pickups 1440. This gives (200000 - 163360) * 1440 / 2880 = 18320 added to
	      // signs. The product is done in long, so large offsets do not overflow before the
	      // division.
	      int deltaX = ((Integer)GameData.signs.get( GameData.selfId)).intValue(); deltaX += ((int)((GameData.thresholds[0] - (GameClock.spriteX( world, GameData.selfId) + 63360L)) * ((Integer)GameData.pickups.get( GameData.selfId)).intValue() / 2880L));
	      signs.put( key, new Integer( deltaX));

	      IntHashtable exits = GameData.exits;
	      int keyY = GameData.selfId;

	      int deltaY = ((Integer)GameData.exits.get( GameData.selfId)).intValue(); deltaY += ((int)((GameData.thresholds[1] - (GameClock.spriteY( world, GameData.selfId) + 57600L)) * ((Integer)GameData.pickups.get( GameData.selfId)).intValue() / 2880L));
	      exits.put( keyY, new Integer( deltaY));

	      IntHashtable exits2 = GameData.exits;
	      int keyW = GameData.selfId;

	      // walls is added onto exits after the pull toward thresholds[1]. This order is kept so
	      // the scaling below applies to the combined value.
	      int shiftedY = ((Integer)GameData.walls.get( GameData.selfId)).intValue(); shiftedY += ((Integer)GameData.exits.get( GameData.selfId)).intValue();
	      exits2.put( keyW, new Integer( shiftedY));

	      IntHashtable signs2 = GameData.signs;
	      int keyS = GameData.selfId;

	      // Both velocity components are then scaled by bonuses/2880. Example: signs 5760 with
	      // bonuses 1440 becomes 2880.
	      int scaledX = (int)((long)((Integer)GameData.signs.get( GameData.selfId)).intValue() * ((Integer)GameData.bonuses.get( GameData.selfId)).intValue() / 2880L);

	      signs2.put( keyS, new Integer( scaledX));

	      IntHashtable exits3 = GameData.exits;
	      int keyE = GameData.selfId;

	      int scaledY = (int)((long)((Integer)GameData.exits.get( GameData.selfId)).intValue() * ((Integer)GameData.bonuses.get( GameData.selfId)).intValue() / 2880L);

	      exits3.put( keyE, new Integer( scaledY));

	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      // The new position is the current position plus the scaled signs/exits values, computed
	      // in long and narrowed to int.
	      Audio.setPosition( GameData.cursorSprite, (int)((long)((Integer)GameData.signs.get( GameData.selfId)).intValue() + GameClock.spriteX( world, GameData.selfId)), (int)((long)((Integer)GameData.exits.get( GameData.selfId)).intValue() + GameClock.spriteY( world, GameData.selfId)));

	      FarmController.updateSlotStats( GameData.selfId);
	      FarmController.updateSlotYield( GameData.selfId);
	    }

	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 3, GameData.selfId, GameData.cursorSprite.serialNumber, 50, false);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 4. It flips coins between 2880 and 0. The frame is set to 0 when it was
	   * 2880 and to 2 when it was 0. The timer reschedules itself as flagged with a delay of
	   * portals + 2880 converted to ticks.
	   */
	  private final void toggleState(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    // This is checked before the flip below. A value of 2880 therefore takes the first branch
	    // and then the else branch, ending at 0.
	    if (((Integer)GameData.coins.get( GameData.selfId)).intValue() == 2880)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpriteFrame( GameData.cursorSprite, 0);
	      FarmController.updateSlotCost( GameData.selfId);
	    }
	    if (((Integer)GameData.coins.get( GameData.selfId)).intValue() == 0)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpriteFrame( GameData.cursorSprite, 2);
	      FarmController.updateSlotCost( GameData.selfId);

	      GameData.coins.put( GameData.selfId, new Integer( 2880));
	    }
	    else
	    {
	      GameData.coins.put( GameData.selfId, new Integer( 0));
	    }
	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 4, GameData.selfId, GameData.cursorSprite.serialNumber, Viewport.roundToCell( ((Integer)GameData.portals.get( GameData.selfId)).intValue() + 2880L), true);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 5. doors grows by 2880 per call. The third call from 0 reaches 8640,
	   * which resets doors and keys and stops the sprite. The timer keeps rescheduling every 1000
	   * in every case.
	   */
	  private final void advanceCounter(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;

	    GameData.doors.put( GameData.selfId, new Integer( ((Integer)GameData.doors.get( GameData.selfId)).intValue()+2880));
	    if (((Integer)GameData.keys.get( GameData.selfId)).intValue() == 0)
	    {
	      FarmController.scheduleSlotDrain( GameData.selfId);
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.resetTimer( world, GameData.cursorSprite, 21);
	    }
	    if (((Integer)GameData.enemies.get( GameData.selfId)).intValue() == 2880)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      // The horizontal speed is nudged by 28800 one way or the other, depending on whether
	      // enemies is 2880.
	      Audio.setSpeedX( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId)+28800);
	      Audio.setSpriteFrame( GameData.cursorSprite, 0);
	    }
	    else
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpeedX( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId)-28800);
	      Audio.setSpriteFrame( GameData.cursorSprite, 2);
	    }
	    if (((Integer)GameData.doors.get( GameData.selfId)).intValue() == 8640)
	    {
	      GameData.doors.put( GameData.selfId, new Integer( 0));
	      GameData.keys.put( GameData.selfId, new Integer( 0));
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpeed( GameData.cursorSprite, 0, 0);
	      Audio.setSpeedY( GameData.cursorSprite, 0);
	      Audio.setAcceleration( GameData.cursorSprite, 0);
	      Audio.resetTimer( world, GameData.cursorSprite, 4);
	    }
	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 5, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 6. While thresholds[17] is 0, it counts down slots 8, 9 and 10 in steps
	   * of 2880. Slot 9 and slot 10 are refilled to 14400 and 28800 when a higher slot is
	   * consumed.
	   */
	  private final void tickBuildQueue(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    if (GameData.thresholds[ 17] == 0)
	    {
	      GameData.thresholds[18] = (GameData.thresholds[18] + 2880);
	      if ((GameData.thresholds[ 8] > 0) && (GameData.thresholds[ 9] == 0) && (GameData.thresholds[ 10] == 0))
	      {
	        GameData.thresholds[ 8] = (GameData.thresholds[ 8] - 2880);
	        FarmController.showSlotCountText( GameData.selfId);
	        GameData.thresholds[9] = 14400;
	        FarmController.showSlotTwoText( GameData.selfId);
	        GameData.thresholds[ 10] = 28800;
	      }
	      else if ((GameData.thresholds[ 9] > 0) && (GameData.thresholds[ 10] == 0))
	      {
	        GameData.thresholds[ 9] = (GameData.thresholds[ 9] - 2880);
	        FarmController.showSlotTwoText( GameData.selfId);
	        GameData.thresholds[ 10] = 28800;
	      }
	      // When all three slots are empty, the chain stops: thresholds[19] is set and no further
	      // kind 6 timer is scheduled. Otherwise slot 10 is decremented and the timer repeats
	      // after 1000.
	      if ((GameData.thresholds[ 8] == 0) && (GameData.thresholds[ 9] == 0) && (GameData.thresholds[ 10] == 0))
	      {
	        GameData.thresholds[19] = 2880;

	        IntList spriteIDList15 = World.groups[15];
	        World.groupRefCounts[15]++;
	        for (int counter19 = 0; counter19 < spriteIDList15.size; ++counter19)
	        {
	          if (spriteIDList15.items[ counter19] != -1)
	          {
	            GameData.cursorId = spriteIDList15.items[counter19];
	            FarmController.setSlotCount( GameData.cursorId, 288000L);
	          }
	        }
	        World.groupRefCounts[15]--;
	        if (World.groupRefCounts[15] < 0) {
	          World.groupRefCounts[15] = 0;
	        }
	      }
	      else
	      {
	        GameData.thresholds[10] = (GameData.thresholds[10] - 2880);
	        FarmController.showSlotThreeText( GameData.selfId);

	        GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	        Audio.scheduleTimer( 6, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
	      }
	    }
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 9. exits is compared against bonuses, walls and bugs, and each match
	   * sends its own event. A match with bugs resets exits to 0 before the usual +2880, so it
	   * restarts at 2880.
	   */
	  private final void checkThresholds(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    if (((Integer)GameData.exits.get( GameData.selfId)).intValue() == ((Integer)GameData.bonuses.get( GameData.selfId)).intValue())
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.resetTimer( world, GameData.cursorSprite, 9);
	    }
	    if (((Integer)GameData.exits.get( GameData.selfId)).intValue() == ((Integer)GameData.walls.get( GameData.selfId)).intValue())
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.resetTimer( world, GameData.cursorSprite, 28);
	    }
	    if (((Integer)GameData.exits.get( GameData.selfId)).intValue() == ((Integer)GameData.bugs.get( GameData.selfId)).intValue())
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.resetTimer( world, GameData.cursorSprite, 6);
	      GameData.exits.put( GameData.selfId, new Integer( 0));
	    }
	    GameData.exits.put( GameData.selfId, new Integer( ((Integer)GameData.exits.get( GameData.selfId)).intValue() + 2880));

	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 9, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 7. When thresholds[13] is 0 it spawns three sprites offset 129600 to the
	   * right of the target, with different horizontal speeds. It repeats every 13000 whether or
	   * not it spawned.
	   */
	  private final void scheduleBattleEvents(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    if (GameData.thresholds[ 13] == 0)
	    {
	      int sprite126 = SceneLoader.spawnSprite( 58, GameClock.originX(), GameClock.originY(), 2147483647, false, 22, true);

	      // While each spawned sprite is set up, selfId holds the new sprite and otherId
	      // holds the spawner. Both are restored after each sprite, so the next spawn is again
	      // placed relative to the original target.
	      int sprite126savedId76 = GameData.selfId;
	      int savedOtherId76 = GameData.otherId;
	      GameData.otherId = GameData.selfId;
	      GameData.selfId = sprite126;

	      SceneLoader.runSpriteScripts( GameData.selfId);
	      Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) + 129600L), GameClock.spriteY( world, GameData.otherId));
	      Audio.setSpeedY( GameData.cursorSprite, GameClock.getSpeedY( world, GameData.selfId) - 57600);
	      GameData.selfId = sprite126savedId76;
	      GameData.otherId = savedOtherId76;

	      int sprite130 = SceneLoader.spawnSprite( 58, GameClock.originX(), GameClock.originY(), 2147483647, false, 22, true);

	      int sprite130savedId126 = GameData.selfId;
	      int savedOtherId126 = GameData.otherId;
	      GameData.otherId = GameData.selfId;
	      GameData.selfId = sprite130;

	      SceneLoader.runSpriteScripts( GameData.selfId);
	      Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) + 129600L), GameClock.spriteY( world, GameData.otherId));
	      Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) + 23040, GameClock.getSpeedY( world, GameData.selfId) - 57600);
	      GameData.selfId = sprite130savedId126;
	      GameData.otherId = savedOtherId126;

	      int sprite134 = SceneLoader.spawnSprite( 58, GameClock.originX(), GameClock.originY(), 2147483647, false, 22, true);

	      int sprite134savedId130 = GameData.selfId;
	      int savedOtherId130 = GameData.otherId;
	      GameData.otherId = GameData.selfId;
	      GameData.selfId = sprite134;

	      SceneLoader.runSpriteScripts( GameData.selfId);
	      Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) + 129600L), GameClock.spriteY( world, GameData.otherId));
	      Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) - 23040, GameClock.getSpeedY( world, GameData.selfId) - 57600);
	      GameData.selfId = sprite134savedId130;
	      GameData.otherId = savedOtherId130;
	    }
	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 7, GameData.selfId, GameData.cursorSprite.serialNumber, 13000, true);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 8. It always spawns three sprites 216000 to the right of the target with
	   * a shared upward speed change, and repeats every 7000.
	   */
	  private final void scheduleCourse(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;

	    int sprite142 = SceneLoader.spawnSprite( 60, GameClock.originX(), GameClock.originY(), 2147483647, false, 4, true);

	    int sprite142savedId138 = GameData.selfId;
	    int savedOtherId138 = GameData.otherId;
	    GameData.otherId = GameData.selfId;
	    GameData.selfId = sprite142;

	    SceneLoader.runSpriteScripts( GameData.selfId);
	    Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) + 216000L), GameClock.spriteY( world, GameData.otherId));
	    Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) - 14400, GameClock.getSpeedY( world, GameData.selfId) + 144000);
	    GameData.selfId = sprite142savedId138;
	    GameData.otherId = savedOtherId138;

	    int sprite146 = SceneLoader.spawnSprite( 60, GameClock.originX(), GameClock.originY(), 2147483647, false, 4, true);

	    int sprite146savedId142 = GameData.selfId;
	    int savedOtherId142 = GameData.otherId;
	    GameData.otherId = GameData.selfId;
	    GameData.selfId = sprite146;

	    SceneLoader.runSpriteScripts( GameData.selfId);
	    Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) + 216000L), GameClock.spriteY( world, GameData.otherId));
	    Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) - 86400, GameClock.getSpeedY( world, GameData.selfId) + 144000);
	    GameData.selfId = sprite146savedId142;
	    GameData.otherId = savedOtherId142;

	    int sprite150 = SceneLoader.spawnSprite( 60, GameClock.originX(), GameClock.originY(), 2147483647, false, 4, true);

	    int sprite150savedId146 = GameData.selfId;
	    int savedOtherId146 = GameData.otherId;
	    GameData.otherId = GameData.selfId;
	    GameData.selfId = sprite150;

	    SceneLoader.runSpriteScripts( GameData.selfId);
	    Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) + 216000L), GameClock.spriteY( world, GameData.otherId));
	    Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) + 57600, GameClock.getSpeedY( world, GameData.selfId) + 144000);
	    GameData.selfId = sprite150savedId146;
	    GameData.otherId = savedOtherId146;

	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 8, GameData.selfId, GameData.cursorSprite.serialNumber, 7000, true);
	    GameData.selfId = savedId;
	  }
	  /**
	   * Handler for kind 10. It moves to the screen after the current one. selfId is set only
	   * to keep the same save and restore pattern as the other handlers.
	   */
	  private static void advanceDay(int caller)
	  {
	  	int savedId = GameData.selfId;
		GameData.selfId = caller;

		GameMain.instance.setNextScreen( GameMain.instance.currentId+1);
	    GameData.selfId = savedId;
	  }
	  private final void notifyOutcome(int caller)
	  {
	  	int savedId = GameData.selfId;
		GameData.selfId = caller;

		GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
		Audio.resetTimer( world, GameData.cursorSprite, 29);
	    GameData.selfId = savedId;
	  }

	  /**
	   * Handler for kind 12. pickups grows by 14400 per call and reschedules after 300 while the
	   * result is at most 288000. Starting from 0, the 21st call reaches 302400 and ends the
	   * chain.
	   */
	  private final void growProgress(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    GameData.pickups.put( GameData.selfId, new Integer( ((Integer)GameData.pickups.get( GameData.selfId)).intValue()+14400));
	    FarmController.runTimedTasks( GameData.selfId, ((Integer)GameData.pickups.get( GameData.selfId)).intValue());
	    if (((Integer)GameData.pickups.get( GameData.selfId)).intValue() <= 288000)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.scheduleTimer( 12, GameData.selfId, GameData.cursorSprite.serialNumber, 300, false);
	    }
	    GameData.selfId = savedId;
	  }

	  private static void processRemovals(int caller)
	  {
	  	int savedId = GameData.selfId;
	    GameData.selfId = caller;

	    IntList spriteIDList92 = World.groups[92];
	    World.groupRefCounts[92]++;
	    for (int counter7 = 0; counter7 < spriteIDList92.size; ++counter7)
	    {
	      if (spriteIDList92.items[ counter7] != -1)
	      {
	        GameData.cursorId = spriteIDList92.items[counter7];
	        FarmController.clearSlotMarkers( GameData.cursorId);
	      }
	    }
	    World.groupRefCounts[92]--;
	    if (World.groupRefCounts[92] < 0) {
	      World.groupRefCounts[92] = 0;
	    }

	    IntList spriteIDList89 = World.groups[89];
	    World.groupRefCounts[89]++;
	    for (int counter101 = 0; counter101 < spriteIDList89.size; ++counter101)
	    {
	      if (spriteIDList89.items[ counter101] != -1)
	      {
	        GameData.cursorId = spriteIDList89.items[counter101];
	        FarmController.updateLockedSlots( GameData.cursorId);
	      }
	    }
	    World.groupRefCounts[89]--;
	    if (World.groupRefCounts[89] < 0) {
	      World.groupRefCounts[89] = 0;
	    }


	  	GameData.selfId = savedId;
	  }

	  /**
	   * Handler for kind 14. pickups grows by 2880 per call while below 43200, so the chain ends
	   * at 43200. The extra sprites are spawned only on the step that lands exactly on 40320.
	   */
	  private final void processTimerPhase(int caller)
	  {
	    int savedId = GameData.selfId;
	    GameData.selfId = caller;
	    if (((Integer)GameData.pickups.get( GameData.selfId)).intValue() < 43200)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      // The next step is scheduled before pickups is increased. A handler that stops early
	      // still leaves the chain running.
	      Audio.scheduleTimer( 14, GameData.selfId, GameData.cursorSprite.serialNumber, Viewport.roundToCell( 124800L), false);

	      GameData.pickups.put( GameData.selfId, new Integer( ((Integer)GameData.pickups.get( GameData.selfId)).intValue() + 2880));
	      FarmController.setSlotScore( GameData.selfId, ((Integer)GameData.pickups.get( GameData.selfId)).intValue());

	      // 2880/5760 halves each term. Value 1 becomes (width - signs) / 2. Example: width 11520
	      // and signs 2880 give 4320.
	      world.getSpriteShape( GameData.selfId).setValue( 1, (int)(2880L * GameClock.sizeX( world, GameData.selfId) / 5760L - 2880L * ((Integer)GameData.signs.get( GameData.selfId)).intValue() / 5760L));
	      world.getSpriteShape( GameData.selfId).setValue( 2, 0);
	      world.getSpriteShape( GameData.selfId).setValue( 3, ((Integer)GameData.signs.get( GameData.selfId)).intValue());
	      if (((Integer)GameData.pickups.get( GameData.selfId)).intValue() == 40320)
	      {
	        IntList spriteIDList87 = World.groups[87];
	        World.groupRefCounts[87]++;
	        for (int counter45 = 0; counter45 < spriteIDList87.size; ++counter45)
	        {
	          if (spriteIDList87.items[ counter45] != -1)
	          {
	            GameData.cursorId = spriteIDList87.items[counter45];
	            FarmController.checkSlotSet( GameData.cursorId, ((Integer)GameData.rooms.get( GameData.selfId)).intValue());
	          }
	        }
	        World.groupRefCounts[87]--;
	        if (World.groupRefCounts[87] < 0) {
	          World.groupRefCounts[87] = 0;
	        }

	        int bullet146 = world.addSprite( TextBlock.obtainLaidOut( GameData.tileData[1], 91, 2, 145, 145, GameClock.originX(), GameClock.originY(), 2147483647, null, false));

	        // Besides selfId and otherId, cursorId is also saved here because the new
	        // text sprite is set as the current level during its scripts.
	        int bullet146savedId140 = GameData.selfId;
	        int savedOtherId140 = GameData.otherId;
	        int savedOtherC36 = GameData.cursorId;

	        GameData.otherId = GameData.selfId;
	        GameData.selfId = bullet146;
	        GameData.cursorId = bullet146;

	        SceneLoader.runSpriteScripts( GameData.selfId);
	        Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)(GameClock.spriteX( world, GameData.otherId) - 74880L), (int)(GameClock.spriteY( world, GameData.otherId) + 2880L * GameClock.sizeY( world, GameData.otherId) / 5760L - 2880L * GameClock.sizeY( world, GameData.selfId) / 5760L - 8640L));
	        Audio.scheduleSpriteTimer( world, GameData.cursorSprite, 11520, true);
	        // The spawned sprite copies the rooms value of the sprite that spawned it, which
	        // otherId holds at this point.
	        GameData.rooms.put( GameData.selfId, new Integer( ((Integer)GameData.rooms.get( GameData.otherId)).intValue()));
	        GameData.selfId = bullet146savedId140;
	        GameData.otherId = savedOtherId140;
	        GameData.cursorId = savedOtherC36;


	        int bullet148 = world.addSprite( TextBlock.obtainLaidOut( GameData.tileData[2], 89, 2, 277, 63, GameClock.originX(), GameClock.originY(), 2147483647, null, false));

	        int bullet148savedId142 = GameData.selfId;
	        int savedOtherId142 = GameData.otherId;
	        int savedOtherC38 = GameData.cursorId;

	        GameData.otherId = GameData.selfId;
	        GameData.selfId = bullet148;
	        GameData.cursorId = bullet148;

	        SceneLoader.runSpriteScripts( GameData.selfId);
	        Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), (int)((long)GameClock.spriteX( world, GameData.otherId) + GameClock.sizeX( world, GameData.otherId) - GameClock.sizeX( world, GameData.selfId) - 57600L), (int)(GameClock.spriteY( world, GameData.otherId) + 2880L * GameClock.sizeY( world, GameData.otherId) / 5760L - 2880L * GameClock.sizeY( world, GameData.selfId) / 5760L));

	        Audio.scheduleSpriteTimer( world, GameData.cursorSprite, 20160, true);
	        GameData.rooms.put( GameData.selfId, new Integer( ((Integer)GameData.rooms.get( GameData.otherId)).intValue()));
	        GameData.selfId = bullet148savedId142;
	        GameData.otherId = savedOtherId142;
	        GameData.cursorId = savedOtherC38;
	      }
	    }
	    GameData.selfId = savedId;
	  }

	  /**
	   * Removes every pending timer aimed at the given target, whatever its kind or serial. The
	   * index steps back after a removal so the element shifted into that slot is not skipped.
	   */
	  public final void cancelEvents(int seq) {
		  for (int counter1 = 0; counter1 < events.size(); counter1++) {
			  if (((TimerEntry) events.elementAt(counter1)).target == seq) {
                  events.removeElementAt(counter1);
                  counter1--;
			  }
		  }
	  }

	  /**
	   * Removes every pending timer of the given kind, whatever its target or serial.
	   */
	  public final void cancelKind(int kind) {
		  for (int counter1 = 0; counter1 < events.size(); counter1++) {
			  if (((TimerEntry) events.elementAt(counter1)).kind == kind) {
                  events.removeElementAt(counter1);
                  counter1--;
			  }
		  }
	  }

	  @Override
	  public final void update(long dt) {
		  TimerEntry toCancel = null;
		  TimerEntry toExecute = null;

		  // cancel events that are listed in the screen stack
		  for (Enumeration oldScreens = GameMain.instance.pendingTimers.elements(); oldScreens.hasMoreElements();) {
			  toCancel = (TimerEntry) oldScreens.nextElement();
			  for (int counter1 = 0; counter1 < events.size(); counter1++) {
				  toExecute = (TimerEntry) events.elementAt(counter1);
				  if ((toExecute.target == toCancel.target)
						  && (toExecute.kind == toCancel.kind)
						  && (toExecute.serial == toCancel.serial)) {
					  events.removeElementAt(counter1);
					  break;
				  }
			  }
		  }

		  // execute
		  while (nextTime() <= dt) {
			  toExecute = (TimerEntry) events.pop();
			  TextBlock textBlockAtIndex = world.getSpriteAt(toExecute.target);
			  // A timer fires only if its sprite still exists and has the serial recorded at
			  // scheduling time. This drops timers whose sprite slot was freed or reused.
			  if ((textBlockAtIndex != null) && (textBlockAtIndex.serialNumber == toExecute.serial)) {
				  switch (toExecute.kind) {
					  case 0:
						  processCase0(((TimerEntry) toExecute).target);
						  break;
					  case 1:
						  processWindowQueues(((TimerEntry) toExecute).target);
						  break;
					  case 2:
						  expireStatusLists(((TimerEntry) toExecute).target);
						  break;
					  case 3:
						  updateMovement(((TimerEntry) toExecute).target);
						  break;
					  case 4:
						  toggleState(((TimerEntry) toExecute).target);
						  break;
					  case 5:
						  advanceCounter(((TimerEntry) toExecute).target);
						  break;
					  case 6:
						  tickBuildQueue(((TimerEntry) toExecute).target);
						  break;
					  case 7:
						  scheduleBattleEvents(((TimerEntry) toExecute).target);
						  break;
					  case 8:
						  scheduleCourse(((TimerEntry) toExecute).target);
						  break;
					  case 9:
						  checkThresholds(((TimerEntry) toExecute).target);
						  break;
					  case 10:
						  advanceDay(((TimerEntry) toExecute).target);
						  break;
					  case 11:
						  notifyOutcome(((TimerEntry) toExecute).target);
						  break;
					  case 12:
						  growProgress(((TimerEntry) toExecute).target);
						  break;
					  case 13:
						  processRemovals(((TimerEntry) toExecute).target);
						  break;
                      case 14:
                          processTimerPhase(((TimerEntry) toExecute).target);
                          break;
					  default:
						  // Kinds run from 0 to 14. Any other kind is a programming error and
						  // aborts the frame.
						  throw new RuntimeException("Invalid timer exception - no such timer" + ((TimerEntry) toExecute).kind);
				  }
			  }
		  }

		  // advance
		  for (int counter = 0; counter < events.size(); counter++) {
			  ((TimerEntry) events.elementAt(counter)).time -= dt;
		  }
	  }

	  /**
	   * Keeps at most one pending timer per kind, target and serial, so rescheduling replaces the
	   * old entry. Insertion keeps the descending order. A new timer goes below existing ones with
	   * equal time, so older equal timers pop first. Example: times [900, 500, 200] plus a new 500
	   * gives [900, new 500, old 500, 200].
	   */
	  public final void schedule(TimerEntry tqe)
	  {
	    // remove same events
	    int sizeStack2 = events.size();
	    for (int counter3 = 0; counter3 < sizeStack2; counter3++)
	    {
	      TimerEntry tqetemp = (TimerEntry)events.elementAt(counter3);
	      if ((tqetemp.kind == tqe.kind) &&
	          (tqetemp.target == tqe.target) &&
	          (tqetemp.serial == tqe.serial))
	      {
	        events.removeElementAt(counter3);
	        // sizeStack2 tracks the shrinking stack so the insertion loop below does not index
	        // past the end.
	        sizeStack2--;
	      }
	    }
	    // insert new event at correct position
	    for (int counter5= 0; counter5 < sizeStack2; counter5++)
	    {
	      // The first entry with time <= the new time marks where the new timer belongs, just
	      // below it in the stack.
	      if (tqe.time >= ((TimerEntry)events.elementAt(counter5)).time)
	      {
	        events.insertElementAt(tqe, counter5);
	        return;
	      }
	    }
	    // all other events will happen later, so the top is correct
	    events.push(tqe);
	  }

	  public final void clear()
	  {
	    events.removeAllElements();
	  }

	  /**
	   * Returns the remaining time of the soonest flagged timer, or Long.MAX_VALUE if none is
	   * flagged or the queue is empty. Scanning from the top finds the soonest one first.
	   */
	  public final long nextFlaggedTime()
	  {
	    if (events.size() == 0)
	    {
	      return Long.MAX_VALUE;
	    }

	    // iterate from the top of stack and return first found flagged timer
	    for (int counter1 = events.size()-1; counter1 >= 0; counter1--)
	    {
	      TimerEntry tmpTimer = (TimerEntry)events.elementAt(counter1);
	      if (tmpTimer.flagged)
	      {
	        return tmpTimer.time;
	      }
	    }

	    return Long.MAX_VALUE;
	  }

	  /**
	   * Returns the remaining time of the soonest timer, or Long.MAX_VALUE when the queue is
	   * empty.
	   */
	  public final long nextTime()
	  {
	    if (events.size() == 0)
	    {
	      return Long.MAX_VALUE;
	    }
	    return ((TimerEntry)events.peek()).time;
	  }
}
