/*
 * Runs delayed game actions. Each pending TimerEntry names a kind, a target sprite index, that
 * sprite's serial number and a relative delay, and the entries are kept in a Stack so that the
 * earliest one is on top. update first drops entries that match GameMain.instance.pendingTimers,
 * then pops every entry that is due and runs the handler for its kind, and finally subtracts the
 * elapsed time from the rest. Each handler points GameData.selfId at the target while it works on
 * shared GameData maps, thresholds and World groups, and then restores it. Most handlers end by
 * calling Audio.scheduleTimer with their own kind number, so they repeat.
 */
package app.timer;

import app.math.GameClock;
import app.math.GameData;
import app.math.Audio;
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

public final class TimerQueue implements Updatable {

    /**
     * The single shared queue. It stays null until create is first called.
     */
    private static TimerQueue instance = null;

	/**
	 * Each TimerEntry.time is the time left relative to the current frame, not an absolute time.
	 * update() subtracts the elapsed time from every entry.
	 */
	private Stack events = new Stack();
	/**
	 * The world whose getSpriteAt resolves entry targets and handler sprite ids.
	 */
	private World world;
	
	private GameMain notifier;

	private TimerQueue( World world, GameMain notifier) {
		this.world = world;
		this.notifier = notifier;
	}
	
	/**
	 * Returns null if create has not run yet.
	 */
	public static TimerQueue getInstance() {
	    return instance;
	}

	/**
	 * Builds the instance only on the first call. Later calls ignore their arguments and return
	 * the existing queue, even if they pass a different world.
	 */
	public static TimerQueue create( World world, GameMain notifier) {
	    if (instance == null) {
	        instance = new TimerQueue( world, notifier);
	    }
	    return instance;
	}


	  // Timer handlers: each one runs with GameData.selfId set to the
	  // timer's target and restores the previous value afterwards.
	  private static void runMorningCycle( int caller)
	  {
	    // The handler runs nested inside whatever code is current, so the outer selfId is kept and
	    // put back once FarmController has finished.
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    FarmController.runMorningCycle( GameData.selfId);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 1 handler. It works only while thresholds[12] is exactly 2880 and clears that flag
	   * first, so one trigger gives one pass. The pass starts sequence 4 on every live sprite in
	   * groups 34, 39, 38, 37, 33 and 36, in that order.
	   */
	  private final void processWindowQueues( int caller) {
	      int savedSelfId = GameData.selfId;
	      GameData.selfId = caller;

	      if( GameData.thresholds[ 12] == 2880) {
	        GameData.thresholds[ 12] = 0;
	        // groupRefCounts is raised around each loop and lowered afterwards, with a floor of 0.
	        // Slots holding -1 are empty and are skipped.
	        IntList group34 = World.groups[34];
	        World.groupRefCounts[34]++;
	        for( int i = 0; i < group34.size; ++ i) {
	          if( group34.items[ i] != -1) {
	            // cursorId and GameData.cursorSprite are left pointing at the last sprite visited.
	            // Callers must not expect them to be restored.
	            GameData.cursorId = group34.items[i];
	            GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	            Audio.setSequence( world, GameData.cursorSprite, 4);
	          }
	        }
	        // The clamp keeps the count at 0 or above if it was already 0 when the loop began.
	        World.groupRefCounts[34]--;
	        if (World.groupRefCounts[34] < 0) {
	          World.groupRefCounts[34] = 0;
	        }
	        IntList group39 = World.groups[39];
	        World.groupRefCounts[39]++;
	        for( int i = 0; i < group39.size; ++ i) {
	          if( group39.items[ i] != -1) {
	            GameData.cursorId = group39.items[i];
	            GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	            Audio.setSequence( world, GameData.cursorSprite, 4);
	          }
	        }
	        World.groupRefCounts[39]--;
	        if (World.groupRefCounts[39] < 0) {
	          World.groupRefCounts[39] = 0;
	        }
	        IntList group38 = World.groups[38];
	        World.groupRefCounts[38]++;
	        for( int i = 0; i < group38.size; ++ i) {
	          if( group38.items[ i] != -1) {
	            GameData.cursorId = group38.items[i];
	            GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	            Audio.setSequence( world, GameData.cursorSprite, 4);
	          }
	        }
	        World.groupRefCounts[38]--;
	        if (World.groupRefCounts[38] < 0) {
	          World.groupRefCounts[38] = 0;
	        }
	        IntList group37 = World.groups[37];
	        World.groupRefCounts[37]++;
	        for( int i = 0; i < group37.size; ++ i) {
	          if( group37.items[ i] != -1) {
	            GameData.cursorId = group37.items[i];
	            GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	            Audio.setSequence( world, GameData.cursorSprite, 4);
	          }
	        }
	        World.groupRefCounts[37]--;
	        if (World.groupRefCounts[37] < 0) {
	          World.groupRefCounts[37] = 0;
	        }
	        IntList group33 = World.groups[33];
	        World.groupRefCounts[33]++;
	        for( int i = 0; i < group33.size; ++ i) {
	          if( group33.items[ i] != -1) {
	            GameData.cursorId = group33.items[i];
	            GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	            Audio.setSequence( world, GameData.cursorSprite, 4);
	          }
	        }
	        World.groupRefCounts[33]--;
	        if (World.groupRefCounts[33] < 0) {
	          World.groupRefCounts[33] = 0;
	        }
	        IntList group36 = World.groups[36];
	        World.groupRefCounts[36]++;
	        for( int i = 0; i < group36.size; ++ i) {
	          if( group36.items[ i] != -1) {
	            GameData.cursorId = group36.items[i];
	            GameData.cursorSprite = world.getSpriteAt( GameData.cursorId);
	            Audio.setSequence( world, GameData.cursorSprite, 4);
	          }
	        }
	        World.groupRefCounts[36]--;
	        if (World.groupRefCounts[36] < 0) {
	          World.groupRefCounts[36] = 0;
	        }
	      }
	      GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 2 handler, gated on thresholds[13] == 2880, which it resets to 0. It zeroes the
	   * pickups value of each sprite in group 55 and the doors value of each sprite in group 25.
	   * Only the ids whose value was non-zero are reported to GameMain.
	   */
	  private static void expireStatusLists(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    if (GameData.thresholds[ 13] == 2880) {
	      GameData.thresholds[ 13] = 0;
	      IntList group55 = World.groups[55];
	      World.groupRefCounts[55]++;
	      for (int i = 0; i < group55.size; ++i)
	      {
	        if (group55.items[ i] != -1)
	        {
	          GameData.cursorId = group55.items[i];

	          // Every live id in group 55 needs a pickups entry. A missing one makes the cast
	          // value null, and intValue then throws NullPointerException.
	          int previous = ((Integer)GameData.pickups.get( GameData.cursorId)).intValue();
	          GameData.pickups.put( GameData.cursorId, new Integer( 0));
	          // A change event (code 2 here, code 3 for doors) is sent only on a real change, so a
	          // sprite already at 0 raises none.
	          if (previous != 0)
	          {
	            GameMain.instance.valueChanged( 2, GameData.cursorId);
	          }
	        }
	      }
	      World.groupRefCounts[55]--;
	      if (World.groupRefCounts[55] < 0) {
	        World.groupRefCounts[55] = 0;
	      }

	      IntList group25 = World.groups[25];
	      World.groupRefCounts[25]++;
	      for (int i = 0; i < group25.size; ++i)
	      {
	        if (group25.items[ i] != -1)
	        {
	          GameData.cursorId = group25.items[i];

	          int previous = ((Integer)GameData.doors.get( GameData.cursorId)).intValue();
	          GameData.doors.put( GameData.cursorId, new Integer( 0));
	          if (previous != 0)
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
	    GameData.selfId = savedSelfId;
	  }

	  /**
	   * Kind 3 handler. When thresholds 13, 15 and 17 are all 0, it moves the target toward the
	   * point (thresholds[0], thresholds[1]), with an offset. Whether or not it moved, it requests
	   * timer 3 again after 50, with the flag false.
	   */
	  private final void updateMovement(int caller)
	  {


	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    if ((GameData.thresholds[ 13] == 0) && (GameData.thresholds[ 15] == 0) && (GameData.thresholds[ 17] == 0))
	    {
	      // signs += (thresholds[0] - (x + 63360)) * pickups / 2880, worked in long. For example,
	      // a target of 200000, x = 100000 and pickups = 1440 give 36640 * 1440 / 2880 = 18320. A
	      // pickups value of 2880 adds the full gap.
	      int deltaX = ((Integer)GameData.signs.get( GameData.selfId)).intValue(); deltaX += ((int)((GameData.thresholds[0] - (GameClock.spriteX( world, GameData.selfId) + 63360L)) * ((Integer)GameData.pickups.get( GameData.selfId)).intValue() / 2880L));
	      GameData.signs.put( GameData.selfId, new Integer( deltaX));

	      // The same pull on the vertical axis, using thresholds[1], an offset of 57600 and the
	      // exits map.
	      int deltaY = ((Integer)GameData.exits.get( GameData.selfId)).intValue(); deltaY += ((int)((GameData.thresholds[1] - (GameClock.spriteY( world, GameData.selfId) + 57600L)) * ((Integer)GameData.pickups.get( GameData.selfId)).intValue() / 2880L));
	      GameData.exits.put( GameData.selfId, new Integer( deltaY));

	      // walls is added to the vertical velocity after the pull, so it acts as a constant bias
	      // such as gravity within this step.
	      int shiftedY = ((Integer)GameData.walls.get( GameData.selfId)).intValue(); shiftedY += ((Integer)GameData.exits.get( GameData.selfId)).intValue();
	      GameData.exits.put( GameData.selfId, new Integer( shiftedY));

	      // Both velocities are then scaled by bonuses / 2880 (2880 keeps them unchanged). The
	      // product is taken in long so that large values do not overflow int before the division.
	      GameData.signs.put( GameData.selfId, new Integer( (int)((long)((Integer)GameData.signs.get( GameData.selfId)).intValue() * ((Integer)GameData.bonuses.get( GameData.selfId)).intValue() / 2880L)));

	      GameData.exits.put( GameData.selfId, new Integer( (int)((long)((Integer)GameData.exits.get( GameData.selfId)).intValue() * ((Integer)GameData.bonuses.get( GameData.selfId)).intValue() / 2880L)));

	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      // The new position is the current position plus the scaled signs/exits values.
	      Audio.setPosition( GameData.cursorSprite, ((Integer)GameData.signs.get( GameData.selfId)).intValue() + GameClock.spriteX( world, GameData.selfId), ((Integer)GameData.exits.get( GameData.selfId)).intValue() + GameClock.spriteY( world, GameData.selfId));

	      // The slot stats and yield are refreshed only after the new position is set, so they see
	      // the moved sprite.
	      FarmController.updateSlotStats( GameData.selfId);
	      FarmController.updateSlotYield( GameData.selfId);
	    }

	    // The sprite is looked up again because, on the skipped path, cursorSprite was never set
	    // for this target.
	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 3, GameData.selfId, GameData.cursorSprite.serialNumber, 50, false);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 4 handler. It flips coins between 2880 and 0: 2880 shows frame 0 and becomes 0, and 0
	   * shows frame 2 and becomes 2880. Any other value is set to 0 without a frame change.
	   */
	  private final void toggleState(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    // This test comes before the zero test and changes no coins value, so at most one of the
	    // two frame branches runs per call.
	    if (((Integer)GameData.coins.get( GameData.selfId)).intValue() == 2880)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpriteFrame( GameData.cursorSprite, 0);
	      FarmController.updateSlotCost( GameData.selfId);
	    }
	    // The else branch also catches the 2880 case from above, and that is what writes 0 back.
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
	    // The next toggle comes after portals + 2880, rounded by Viewport.roundToCell. A larger
	    // portals value gives a slower blink.
	    Audio.scheduleTimer( 4, GameData.selfId, GameData.cursorSprite.serialNumber, Viewport.roundToCell( ((Integer)GameData.portals.get( GameData.selfId)).intValue() + 2880L), true);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 5 handler. It steps doors by 2880 on each run and pushes the sprite left or right at
	   * 28800 according to enemies. On the third step from 0 (2880, 5760, 8640) it stops the
	   * sprite and starts over.
	   */
	  private final void advanceCounter(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;

	    // The reset below needs an exact match with 8640, so doors has to start at a multiple of
	    // 2880 for the cycle to close.
	    GameData.doors.put( GameData.selfId, new Integer( ((Integer)GameData.doors.get( GameData.selfId)).intValue()+2880));
	    if (((Integer)GameData.keys.get( GameData.selfId)).intValue() == 0)
	    {
	      FarmController.scheduleSlotDrain( GameData.selfId);
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSequence( world, GameData.cursorSprite, 21);
	    }
	    // enemies == 2880 gives a rightward boost and frame 0. Every other value gives a leftward
	    // boost and frame 2.
	    if (((Integer)GameData.enemies.get( GameData.selfId)).intValue() == 2880)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpeedX( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId)+28800);
	      Audio.setSpriteFrame( GameData.cursorSprite, 0);
	    }
	    else
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpeedX( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId)-28800);
	      Audio.setSpriteFrame( GameData.cursorSprite, 2);
	    }
	    // On reset, keys is also cleared, so the scheduleSlotDrain branch runs again on the next
	    // call.
	    if (((Integer)GameData.doors.get( GameData.selfId)).intValue() == 8640)
	    {
	      GameData.doors.put( GameData.selfId, new Integer( 0));
	      GameData.keys.put( GameData.selfId, new Integer( 0));
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSpeed( GameData.cursorSprite, 0, 0);
	      Audio.setSpeedY( GameData.cursorSprite, 0);
	      Audio.setAccelerationY( GameData.cursorSprite, 0);
	      Audio.setSequence( world, GameData.cursorSprite, 4);
	    }
	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    // The repeat comes every 1000, with the flag true, even after a reset.
	    Audio.scheduleTimer( 5, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 6 handler, a nested countdown in 2880 steps. thresholds[10] is the inner counter,
	   * refilled to 28800. [9] refills it and is refilled to 14400 from [8]. When all three reach
	   * 0, the chain sets thresholds[19] and stops rescheduling.
	   */
	  private final void tickBuildQueue(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    // If thresholds[17] is non-zero, nothing happens and no new timer is requested, so the
	    // chain ends.
	    if (GameData.thresholds[ 17] == 0)
	    {
	      GameData.thresholds[18] = (GameData.thresholds[18] + 2880);
	      // A refill happens only when the inner counter is empty. [8] is used only once [9] is
	      // also empty.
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
	      // For example, [8] = 2880 with [9] = [10] = 0 refills on the first run and then drains
	      // [10] by 2880 in the same run (to 25920). [10] hits 0 on run 10, the five refills of
	      // [9] take runs 11 to 60, and run 61 lands here.
	      if ((GameData.thresholds[ 8] == 0) && (GameData.thresholds[ 9] == 0) && (GameData.thresholds[ 10] == 0))
	      {
	        GameData.thresholds[19] = 2880;

	        IntList group15 = World.groups[15];
	        World.groupRefCounts[15]++;
	        for (int i = 0; i < group15.size; ++i)
	        {
	          if (group15.items[ i] != -1)
	          {
	            GameData.cursorId = group15.items[i];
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
	        // The newly refilled inner counter is decremented in the same call, so the first tick
	        // after a refill shows 25920, not 28800.
	        GameData.thresholds[10] = (GameData.thresholds[10] - 2880);
	        FarmController.showSlotThreeText( GameData.selfId);

	        GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	        Audio.scheduleTimer( 6, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
	      }
	    }
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Handler for kind 9. exits is compared against bonuses, walls and bugs, and each match
	   * sets its own sequence. A match with bugs resets exits to 0 before the usual +2880, so it
	   * restarts at 2880.
	   */
	  private final void checkThresholds(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    if (((Integer)GameData.exits.get( GameData.selfId)).intValue() == ((Integer)GameData.bonuses.get( GameData.selfId)).intValue())
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSequence( world, GameData.cursorSprite, 9);
	    }
	    if (((Integer)GameData.exits.get( GameData.selfId)).intValue() == ((Integer)GameData.walls.get( GameData.selfId)).intValue())
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSequence( world, GameData.cursorSprite, 28);
	    }
	    if (((Integer)GameData.exits.get( GameData.selfId)).intValue() == ((Integer)GameData.bugs.get( GameData.selfId)).intValue())
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.setSequence( world, GameData.cursorSprite, 6);
	      GameData.exits.put( GameData.selfId, new Integer( 0));
	    }
	    // The +2880 is applied after all three checks, so a match is tested against the value from
	    // before this step.
	    GameData.exits.put( GameData.selfId, new Integer( ((Integer)GameData.exits.get( GameData.selfId)).intValue() + 2880));

	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    // The step repeats every 1000, with the flag true.
	    Audio.scheduleTimer( 9, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 7 handler. While thresholds[13] is 0, it spawns three type 58 sprites beside the
	   * target, then requests the next wave after 13000. The request is made even when no sprites
	   * were spawned.
	   */
	  private final void scheduleBattleEvents(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    if (GameData.thresholds[ 13] == 0)
	    {
	      // The sprite is created at the GameClock origin and moved only after its scripts have
	      // run, so the scripts cannot undo the placement.
	      int firstSprite = SceneLoader.spawnSprite( 58, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, false, 22, true);

	      // While each spawned sprite is set up, selfId holds the new sprite and otherId
	      // holds the spawner. Both are restored after each sprite, so the next spawn is again
	      // placed relative to the original target.
	      int firstSavedSelfId = GameData.selfId;
	      int firstSavedOtherId = GameData.otherId;
	      GameData.otherId = GameData.selfId;
	      GameData.selfId = firstSprite;

	      SceneLoader.runSpriteScripts( GameData.selfId);
	      Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + 129600, GameClock.spriteY( world, GameData.otherId));
	      // Speeds are offsets from the spawned sprite's own values, which its scripts may have
	      // set. Position is offset from the spawner, which otherId holds. All three rise at
	      // -57600.
	      Audio.setSpeedY( GameData.cursorSprite, GameClock.getSpeedY( world, GameData.selfId) - 57600);
	      GameData.selfId = firstSavedSelfId;
	      GameData.otherId = firstSavedOtherId;

	      int secondSprite = SceneLoader.spawnSprite( 58, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, false, 22, true);

	      int secondSavedSelfId = GameData.selfId;
	      int secondSavedOtherId = GameData.otherId;
	      GameData.otherId = GameData.selfId;
	      GameData.selfId = secondSprite;

	      SceneLoader.runSpriteScripts( GameData.selfId);
	      Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + 129600, GameClock.spriteY( world, GameData.otherId));
	      // The second and third sprites also spread sideways by +23040 and -23040, and the first
	      // keeps its horizontal speed.
	      Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) + 23040, GameClock.getSpeedY( world, GameData.selfId) - 57600);
	      GameData.selfId = secondSavedSelfId;
	      GameData.otherId = secondSavedOtherId;

	      int thirdSprite = SceneLoader.spawnSprite( 58, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, false, 22, true);

	      int thirdSavedSelfId = GameData.selfId;
	      int thirdSavedOtherId = GameData.otherId;
	      GameData.otherId = GameData.selfId;
	      GameData.selfId = thirdSprite;

	      SceneLoader.runSpriteScripts( GameData.selfId);
	      Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + 129600, GameClock.spriteY( world, GameData.otherId));
	      Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) - 23040, GameClock.getSpeedY( world, GameData.selfId) - 57600);
	      GameData.selfId = thirdSavedSelfId;
	      GameData.otherId = thirdSavedOtherId;
	    }
	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 7, GameData.selfId, GameData.cursorSprite.serialNumber, 13000, true);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 8 handler. Unlike kind 7 it has no gate. Each run spawns three type 60 sprites 216000
	   * to the right of the target and repeats every 7000.
	   */
	  private final void scheduleCourse(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;

	    int firstSprite = SceneLoader.spawnSprite( 60, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, false, 4, true);

	    int firstSavedSelfId = GameData.selfId;
	    int firstSavedOtherId = GameData.otherId;
	    GameData.otherId = GameData.selfId;
	    GameData.selfId = firstSprite;

	    SceneLoader.runSpriteScripts( GameData.selfId);
	    Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + 216000, GameClock.spriteY( world, GameData.otherId));
	    // All three get +144000 vertically. The horizontal offsets are -14400, -86400 and +57600,
	    // one per sprite, added to each sprite's own speed after its scripts.
	    Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) - 14400, GameClock.getSpeedY( world, GameData.selfId) + 144000);
	    GameData.selfId = firstSavedSelfId;
	    GameData.otherId = firstSavedOtherId;

	    int secondSprite = SceneLoader.spawnSprite( 60, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, false, 4, true);

	    int secondSavedSelfId = GameData.selfId;
	    int secondSavedOtherId = GameData.otherId;
	    GameData.otherId = GameData.selfId;
	    GameData.selfId = secondSprite;

	    SceneLoader.runSpriteScripts( GameData.selfId);
	    Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + 216000, GameClock.spriteY( world, GameData.otherId));
	    Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) - 86400, GameClock.getSpeedY( world, GameData.selfId) + 144000);
	    GameData.selfId = secondSavedSelfId;
	    GameData.otherId = secondSavedOtherId;

	    int thirdSprite = SceneLoader.spawnSprite( 60, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, false, 4, true);

	    int thirdSavedSelfId = GameData.selfId;
	    int thirdSavedOtherId = GameData.otherId;
	    GameData.otherId = GameData.selfId;
	    GameData.selfId = thirdSprite;

	    SceneLoader.runSpriteScripts( GameData.selfId);
	    Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + 216000, GameClock.spriteY( world, GameData.otherId));
	    Audio.setSpeed( GameData.cursorSprite, GameClock.getSpeedX( world, GameData.selfId) + 57600, GameClock.getSpeedY( world, GameData.selfId) + 144000);
	    GameData.selfId = thirdSavedSelfId;
	    GameData.otherId = thirdSavedOtherId;

	    GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	    Audio.scheduleTimer( 8, GameData.selfId, GameData.cursorSprite.serialNumber, 7000, true);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Handler for kind 10. It moves to the screen after the current one. selfId is set only
	   * to keep the same save and restore pattern as the other handlers.
	   */
	  private static void advanceDay(int caller)
	  {
	  	int savedSelfId = GameData.selfId;
		GameData.selfId = caller;

		GameMain.instance.setNextScreen( GameMain.instance.currentId+1);
	    GameData.selfId = savedSelfId;
	  }
	  /**
	   * Kind 11 handler. It starts sequence 29 on the target once and requests no repeat.
	   */
	  private final void notifyOutcome(int caller)
	  {
	  	int savedSelfId = GameData.selfId;
		GameData.selfId = caller;

		GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
		Audio.setSequence( world, GameData.cursorSprite, 29);
	    GameData.selfId = savedSelfId;
	  }

	  /**
	   * Kind 12 handler. It adds 14400 to pickups and passes the new total to runTimedTasks,
	   * repeating every 300 while the total is at most 288000.
	   */
	  private final void growProgress(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    GameData.pickups.put( GameData.selfId, new Integer( ((Integer)GameData.pickups.get( GameData.selfId)).intValue()+14400));
	    FarmController.runTimedTasks( GameData.selfId, ((Integer)GameData.pickups.get( GameData.selfId)).intValue());
	    // The comparison is inclusive, so a run that reaches exactly 288000 still repeats. From 0
	    // that is 20 repeating runs, and the 21st run ends at 302400 and stops.
	    if (((Integer)GameData.pickups.get( GameData.selfId)).intValue() <= 288000)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.scheduleTimer( 12, GameData.selfId, GameData.cursorSprite.serialNumber, 300, false);
	    }
	    GameData.selfId = savedSelfId;
	  }

	  /**
	   * Kind 13 handler. It runs clearSlotMarkers on each live sprite in group 92 and then
	   * updateLockedSlots on each live sprite in group 89. It is not rescheduled.
	   */
	  private static void processRemovals(int caller)
	  {
	  	int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;

	    IntList group92 = World.groups[92];
	    World.groupRefCounts[92]++;
	    for (int i = 0; i < group92.size; ++i)
	    {
	      if (group92.items[ i] != -1)
	      {
	        GameData.cursorId = group92.items[i];
	        FarmController.clearSlotMarkers( GameData.cursorId);
	      }
	    }
	    World.groupRefCounts[92]--;
	    if (World.groupRefCounts[92] < 0) {
	      World.groupRefCounts[92] = 0;
	    }

	    IntList group89 = World.groups[89];
	    World.groupRefCounts[89]++;
	    for (int i = 0; i < group89.size; ++i)
	    {
	      if (group89.items[ i] != -1)
	      {
	        GameData.cursorId = group89.items[i];
	        FarmController.updateLockedSlots( GameData.cursorId);
	      }
	    }
	    World.groupRefCounts[89]--;
	    if (World.groupRefCounts[89] < 0) {
	      World.groupRefCounts[89] = 0;
	    }


	  	GameData.selfId = savedSelfId;
	  }

	  /**
	   * Kind 14 handler. Below 43200, each run adds 2880 to pickups, reports it as the slot score
	   * and reshapes the sprite. At exactly 40320 it also checks group 87 and adds two laid-out
	   * text sprites next to the target.
	   */
	  private final void processTimerPhase(int caller)
	  {
	    int savedSelfId = GameData.selfId;
	    GameData.selfId = caller;
	    // The next run is requested before the increment, so the run that lifts pickups from 40320
	    // to 43200 still repeats once. That last run does nothing.
	    if (((Integer)GameData.pickups.get( GameData.selfId)).intValue() < 43200)
	    {
	      GameData.cursorSprite = world.getSpriteAt( GameData.selfId);
	      Audio.scheduleTimer( 14, GameData.selfId, GameData.cursorSprite.serialNumber, Viewport.roundToCell( 124800L), false);

	      GameData.pickups.put( GameData.selfId, new Integer( ((Integer)GameData.pickups.get( GameData.selfId)).intValue() + 2880));
	      FarmController.setSlotScore( GameData.selfId, ((Integer)GameData.pickups.get( GameData.selfId)).intValue());

	      // Shape value 1 is sizeX / 2 - signs / 2 (2880 / 5760 halves each term), and value 3 is
	      // signs. For sizeX 100000 and signs 40000 this gives 30000.
	      world.getSpriteShape( GameData.selfId).setValue( 1, (int)(2880L * GameClock.sizeX( world, GameData.selfId) / 5760L - 2880L * ((Integer)GameData.signs.get( GameData.selfId)).intValue() / 5760L));
	      world.getSpriteShape( GameData.selfId).setValue( 2, 0);
	      world.getSpriteShape( GameData.selfId).setValue( 3, ((Integer)GameData.signs.get( GameData.selfId)).intValue());
	      // From 0 this is the 14th step (14 * 2880 = 40320). A start value that is not a multiple
	      // of 2880 never matches.
	      if (((Integer)GameData.pickups.get( GameData.selfId)).intValue() == 40320)
	      {
	        IntList group87 = World.groups[87];
	        World.groupRefCounts[87]++;
	        for (int i = 0; i < group87.size; ++i)
	        {
	          if (group87.items[ i] != -1)
	          {
	            GameData.cursorId = group87.items[i];
	            // Each group 87 member is checked against the rooms value of the handler's target,
	            // not its own.
	            FarmController.checkSlotSet( GameData.cursorId, ((Integer)GameData.rooms.get( GameData.selfId)).intValue());
	          }
	        }
	        World.groupRefCounts[87]--;
	        if (World.groupRefCounts[87] < 0) {
	          World.groupRefCounts[87] = 0;
	        }

	        // The new text sprite is added to the world first and only then given scripts and a
	        // position, in the same order as the spawned sprites above.
	        int firstText = world.addSprite( TextBlock.obtainLaidOut( GameData.tileData[1], 91, 2, 145, 145, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, null, false));

	        // Besides selfId and otherId, cursorId is also saved here because the new
	        // text sprite is set as cursorId during its scripts.
	        int firstSavedSelfId = GameData.selfId;
	        int firstSavedOtherId = GameData.otherId;
	        int firstSavedCursorId = GameData.cursorId;

	        GameData.otherId = GameData.selfId;
	        GameData.selfId = firstText;
	        GameData.cursorId = firstText;

	        SceneLoader.runSpriteScripts( GameData.selfId);
	        // x is 74880 left of the spawner. y centres the text vertically on the spawner, using
	        // half of each height, and then lifts it by 8640.
	        Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) - 74880, (int)(GameClock.spriteY( world, GameData.otherId) + 2880L * GameClock.sizeY( world, GameData.otherId) / 5760L - 2880L * GameClock.sizeY( world, GameData.selfId) / 5760L - 8640L));
	        Audio.setDepth( world, GameData.cursorSprite, 11520, true);
	        // The spawned sprite copies the rooms value of the sprite that spawned it, which
	        // otherId holds at this point.
	        GameData.rooms.put( GameData.selfId, new Integer( ((Integer)GameData.rooms.get( GameData.otherId)).intValue()));
	        GameData.selfId = firstSavedSelfId;
	        GameData.otherId = firstSavedOtherId;
	        GameData.cursorId = firstSavedCursorId;


	        // The second block gets its own save and restore, so it is placed relative to the same
	        // spawner as the first.
	        int secondText = world.addSprite( TextBlock.obtainLaidOut( GameData.tileData[2], 89, 2, 277, 63, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, null, false));

	        int secondSavedSelfId = GameData.selfId;
	        int secondSavedOtherId = GameData.otherId;
	        int secondSavedCursorId = GameData.cursorId;

	        GameData.otherId = GameData.selfId;
	        GameData.selfId = secondText;
	        GameData.cursorId = secondText;

	        SceneLoader.runSpriteScripts( GameData.selfId);
	        // The right edge of this text sits 57600 inside the spawner's right edge (spawner x +
	        // width - own width - 57600), centred vertically. Its depth, 20160, differs from the
	        // first text's.
	        Audio.setPosition( GameData.cursorSprite = world.getSpriteAt( GameData.selfId), GameClock.spriteX( world, GameData.otherId) + GameClock.sizeX( world, GameData.otherId) - GameClock.sizeX( world, GameData.selfId) - 57600, (int)(GameClock.spriteY( world, GameData.otherId) + 2880L * GameClock.sizeY( world, GameData.otherId) / 5760L - 2880L * GameClock.sizeY( world, GameData.selfId) / 5760L));

	        Audio.setDepth( world, GameData.cursorSprite, 20160, true);
	        GameData.rooms.put( GameData.selfId, new Integer( ((Integer)GameData.rooms.get( GameData.otherId)).intValue()));
	        GameData.selfId = secondSavedSelfId;
	        GameData.otherId = secondSavedOtherId;
	        GameData.cursorId = secondSavedCursorId;
	      }
	    }
	    GameData.selfId = savedSelfId;
	  }

	  /**
	   * Drops every pending entry aimed at the target index, whatever its kind or serial.
	   */
	  public final void cancelEvents(int target) {
		  for (int i = 0; i < events.size(); i++) {
			  if (((TimerEntry) events.elementAt(i)).target == target) {
                  events.removeElementAt(i);
                  // The step back is needed because removeElementAt shifts the next element into
                  // slot i. Without it, that element would be skipped.
                  i--;
			  }
		  }
	  }

	  /**
	   * Removes every pending timer of the given kind, whatever its target or serial.
	   */
	  public final void cancelKind(int kind) {
		  for (int i = 0; i < events.size(); i++) {
			  if (((TimerEntry) events.elementAt(i)).kind == kind) {
                  events.removeElementAt(i);
                  i--;
			  }
		  }
	  }

	  /**
	   * Advances the queue by dt. It cancels, then runs due entries, then ages the rest. Entries
	   * with time <= dt run in this call, earliest first, with overdue ones included.
	   */
	  @Override
	  public final void update(long dt) {
		  TimerEntry toCancel = null;
		  TimerEntry toExecute = null;

		  // cancel events that are listed in the screen stack
		  for (Enumeration oldScreens = GameMain.instance.pendingTimers.elements(); oldScreens.hasMoreElements();) {
			  // Each pending-cancel entry removes at most one queued entry with the same target,
			  // kind and serial, because of the break. The cancel list itself is only read here.
			  toCancel = (TimerEntry) oldScreens.nextElement();
			  for (int i = 0; i < events.size(); i++) {
				  toExecute = (TimerEntry) events.elementAt(i);
				  if ((toExecute.target == toCancel.target)
						  && (toExecute.kind == toCancel.kind)
						  && (toExecute.serial == toCancel.serial)) {
					  events.removeElementAt(i);
					  break;
				  }
			  }
		  }

		  // execute
		  while (nextTime() <= dt) {
			  // The top is always the earliest entry, because schedule keeps the stack sorted.
			  // nextTime returns Long.MAX_VALUE on an empty stack, which ends the loop.
			  toExecute = (TimerEntry) events.pop();
			  TextBlock sprite = world.getSpriteAt(toExecute.target);
			  // If the sprite at the index is gone, or is a different sprite with another serial,
			  // the entry is dropped without running.
			  if ((sprite != null) && (sprite.serialNumber == toExecute.serial)) {
				  switch (toExecute.kind) {
					  case 0:
						  runMorningCycle(toExecute.target);
						  break;
					  case 1:
						  processWindowQueues(toExecute.target);
						  break;
					  case 2:
						  expireStatusLists(toExecute.target);
						  break;
					  case 3:
						  updateMovement(toExecute.target);
						  break;
					  case 4:
						  toggleState(toExecute.target);
						  break;
					  case 5:
						  advanceCounter(toExecute.target);
						  break;
					  case 6:
						  tickBuildQueue(toExecute.target);
						  break;
					  case 7:
						  scheduleBattleEvents(toExecute.target);
						  break;
					  case 8:
						  scheduleCourse(toExecute.target);
						  break;
					  case 9:
						  checkThresholds(toExecute.target);
						  break;
					  case 10:
						  advanceDay(toExecute.target);
						  break;
					  case 11:
						  notifyOutcome(toExecute.target);
						  break;
					  case 12:
						  growProgress(toExecute.target);
						  break;
					  case 13:
						  processRemovals(toExecute.target);
						  break;
                      case 14:
                          processTimerPhase(toExecute.target);
                          break;
					  default:
						  // Kinds outside 0 to 14 stop the update with an exception.
						  throw new RuntimeException("Invalid timer exception - no such timer" + toExecute.kind);
				  }
			  }
		  }

		  // advance
		  for (int i = 0; i < events.size(); i++) {
			  ((TimerEntry) events.elementAt(i)).time -= dt;
		  }
	  }

	  /**
	   * Adds an entry so that times fall from the bottom of the stack to the top. An existing
	   * entry with the same kind, target and serial is replaced rather than kept alongside.
	   */
	  public final void schedule(TimerEntry entry)
	  {
	    // remove same events
	    int size = events.size();
	    for (int i = 0; i < size; i++)
	    {
	      TimerEntry queued = (TimerEntry)events.elementAt(i);
	      if ((queued.kind == entry.kind) &&
	          (queued.target == entry.target) &&
	          (queued.serial == entry.serial))
	      {
	        events.removeElementAt(i);
	        // size tracks the shrinking stack so the insertion loop below does not index
	        // past the end.
	        size--;
	      }
	    }
	    // insert new event at correct position
	    for (int i= 0; i < size; i++)
	    {
	      // The new entry goes below the first entry that is no later than itself. For stored
	      // times [500, 300, 100], a new 300 lands at index 1, so the older 300 still pops first.
	      if (entry.time >= ((TimerEntry)events.elementAt(i)).time)
	      {
	        events.insertElementAt(entry, i);
	        return;
	      }
	    }
	    // all other events will happen later, so the top is correct
	    events.push(entry);
	  }

	  /**
	   * Empties the queue without running anything.
	   */
	  public final void clear()
	  {
	    events.removeAllElements();
	  }

	  /**
	   * Returns the time left until the soonest flagged entry, scanning from the top, or
	   * Long.MAX_VALUE if there is none.
	   */
	  public final long nextFlaggedTime()
	  {
	    if (events.size() == 0)
	    {
	      return Long.MAX_VALUE;
	    }

	    // iterate from the top of stack and return first found flagged timer
	    for (int i = events.size()-1; i >= 0; i--)
	    {
	      TimerEntry entry = (TimerEntry)events.elementAt(i);
	      // The scan goes from the top down and the stack is sorted, so the first flagged entry
	      // found is the earliest one.
	      if (entry.flagged)
	      {
	        return entry.time;
	      }
	    }

	    return Long.MAX_VALUE;
	  }

	  /**
	   * Returns the delay of the earliest entry. An empty queue reports Long.MAX_VALUE, so nothing
	   * is ever due.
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
