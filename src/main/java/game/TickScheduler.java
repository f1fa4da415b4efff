/*
 * Runs once per tick over pairs of ids drawn from numbered World groups, tracks each unordered
 * pair's contact state across ticks, and fires game actions only on the tick a pair first comes
 * into contact. update applies queued pair removals, runs each scan whose two groups are
 * non-empty, ages pending counters, then swaps the state tables so this tick's results become the
 * next tick's current states. Every scan goes through updateState, which caches one result per
 * packed key per tick in nextStates. All tables, loop indices and the singleton are static and
 * shared by every method.
 */
package game;

import app.math.Audio;
import app.math.GameClock;
import app.math.GameData;
import app.math.IntHashtable;
import app.math.IntHashtableEnumerator;
import app.math.IntList;
import app.math.TextBlock;
import game.math.Updatable;

import java.util.Enumeration;

public final class TickScheduler implements Updatable {

    private World mapView;
    private GameMain game;

    /**
     * Loop indices and current lists live in static fields shared by every scan, so the scans
     * depend on running one at a time; scanPairsType35 also uses newValue as a loop index, and
     * scanPairsType58 reuses secondIndex and newValue as scratch values.
     */
    private static int listIndex;
    private static IntList outerList;
    private static int innerIndex;
    private static IntList innerList;
    private static int secondIndex;
    private static IntList targetList;
    private static int previousValue;
    private static int newValue;

    // Pair state tracking
    private static IntHashtable pendingCounts;
    /**
     * currentStates holds each pair's state as of the end of the previous tick, and nextStates
     * collects this tick's results; update swaps them, so a key missing from currentStates reads
     * as stateOff. pendingCounts maps a key to a counter that rises by 100 per tick for each key
     * in dirtyKeys and is dropped when a pair leaves contact or is removed.
     */
    private static IntHashtable currentStates;
    private static IntHashtable nextStates;
    /**
     * Keys queued by clearPairsFor and deleted from currentStates and pendingCounts at the start
     * of the next update.
     */
    private static IntList removalList;
    private static IntHashtable dirtyKeys; // keys that need aging update

    private static Object lock = new Object();
    private static TickScheduler instance = null;
    private static int elapsedTime = 0;

    /**
     * States are compared with ==, so every stored or returned state must be one of these shared
     * Integer objects, never a freshly boxed value with the same number.
     */
    private static Integer stateOff = new Integer(1);
    private static Integer stateOn = new Integer(2);
    private static Integer stateOffPending = new Integer(3);
    private static Integer stateOnPending = new Integer(4);
    private static Integer stateLocked = new Integer(5);

    
       
    /*  Collision Manager constructor.  */
    public TickScheduler(GameMain game, World mapView) {

        this.mapView = mapView;
        this.game = game;

        // The tables are static, so the static scan methods share them with this instance.
        currentStates = new IntHashtable(100, 100);
        pendingCounts = new IntHashtable(100, 100);
        nextStates = new IntHashtable(100, 100);
        removalList = new IntList();
        dirtyKeys = new IntHashtable();
        if (instance != null)
            throw new RuntimeException("Only one instance is allowed");

        instance = this;
    }

    /**
     * Key layout: min id from bit 17 up, max id in bits 1 to 16, flag in bit 0. Ordering min and
     * max makes (a,b) and (b,a) share a key. Example: a=5, b=3, pixelPerfect=true gives
     * (3<<17)+(5<<1)+1 = 393227. Ids above 65535 overlap the min field.
     */
    private static int packKey(int a, int b, boolean pixelPerfect) {
        int maxID = Math.max(a,b);   // Max value must be put last.
        int minID = Math.min(a,b);
        int flagBit = (pixelPerfect) ? 1 : 0; 
        return (minID << 17) + (maxID << 1) + flagBit;
    }

    public static TickScheduler getInstance() {
        return instance;
    }

    /**
     * Returns the pair's state for this tick, computing it at most once per key per tick. The
     * first call stores the result in nextStates; later calls with the same ids in either order
     * and the same flag get that stored value, unless a sprite is recycled. Callers act only on
     * stateOn, which nextState yields on the first colliding tick after the pair was off or
     * offPending. Example: off and colliding gives stateOn; on the next tick, still colliding, it
     * gives stateOnPending, so the action fires once per contact.
     */
    private static Integer updateState(World gameView, int a, int b, boolean pixelPerfect) {
        int key = packKey(a, b, pixelPerfect);
        
        TextBlock sprite0 = gameView.getSpriteAt(a);
        TextBlock sprite1 = gameView.getSpriteAt(b);
        Integer currentState = null;

        Integer nextState = (Integer) nextStates.get(key);
        if (nextState != null) {
            // A recycled sprite forces the pair toward off, and the caller gets that state, so a
            // pair already on is not reported as newly on again this tick.
            if (sprite0.recycled || sprite1.recycled) {
                currentState = (Integer) currentStates.get(key);
                if (currentState == null) {
                    currentState = stateOff;
                }
                Integer forcedState = nextState(currentState, false);
                if (forcedState != currentState)
                    nextStates.put(key, forcedState);
                return forcedState;
            }

            return nextState;
        } else {
            currentState = (Integer) currentStates.get(key);
            if (currentState == null)
                currentState = stateOff;

            // A recycled sprite skips collidesWith and is treated as not colliding, which moves an
            // on pair to offPending and an offPending pair to off.
            if (sprite0.recycled || sprite1.recycled) {
                nextState = nextState(currentState, false);
            } else {
                boolean collides = sprite0.layoutEngine.collidesWith(sprite1.layoutEngine, pixelPerfect);
                nextState = nextState(currentState, collides);
                // If nothing is going on, record the pair as off and stop here.
                if (currentState == nextState && nextState == stateOff) {
                    nextStates.put(key, stateOff);
                    return stateOff;
                }

                // If we stop colliding while still on, remove any timers.
                if ((currentState == stateOnPending || currentState == stateLocked)
                        && nextState == stateOffPending) {
                    pendingCounts.remove(key);
                }

            }

            // Every computed result is stored, off ones included, and later lookups this tick rely
            // on it to skip the collision test.
            nextStates.put(key, nextState);
        }

        return nextState;
    }

    /**
     * Two-phase state step: off and offPending go to on when colliding, else to off; on, onPending
     * and locked go to onPending when colliding, else to offPending. Example over four ticks of
     * contact, contact, no contact, no contact: on, onPending, offPending, off. Any other object,
     * including an equal but distinct Integer, throws.
     */
    private static Integer nextState(Integer currentState, boolean collides) {
        Integer nextState;

        if (currentState == stateOff || currentState == stateOffPending) {
            nextState = (collides) ? stateOn : stateOff;
        } else if (currentState == stateOn || currentState == stateOnPending || currentState == stateLocked)
            nextState = (collides) ? stateOnPending : stateOffPending;
        else
            throw new RuntimeException("Unknown state");

        return nextState;
    }

    /* Queue all collisions for a particular ID for removal from the two hash tables. */
    public static void clearPairsFor(int id) {
        // Only currentStates is scanned, so the queued keys are pairs as of the last completed
        // tick. A key is queued when its min id (unpackFirst) or its max id (unpackSecond) equals
        // id. Example: key 393227 unpacks to 3 and 5, so it is queued for id 3 or for id 5.
        Enumeration e = currentStates.keys();
        int key;
        int others;
        
        while (e.hasMoreElements()) {
            key     = ((Integer) e.nextElement()).intValue();
            others  = unpackFirst(key);
            if (others == id || (others = unpackSecond(key)) == id)
                removalList.add(key);
        }
    }

    /**
     * Shifts out the flag bit and the 16-bit max field, leaving the min id stored from bit 17 up.
     */
    private static int unpackFirst(int val) {
        return (val >> 17);
    }
    
    /**
     * Empties the pair tables and the removal queue but keeps the singleton and the table objects,
     * so ticking can continue with every pair reading as off.
     */
    public static void dispose() {
    	if (currentStates != null)
    		currentStates.clear();
    	
    	if (pendingCounts != null)
    		pendingCounts.clear();
    	
    	if (nextStates != null)
    		nextStates.clear();
    	
    	if (removalList != null)
    		removalList.clear();
    }

    /**
     * Shifts out the flag bit and masks 16 bits, giving the max id.
     */
    private static int unpackSecond(int val) {
        return ((val >> 1) & 0xFFFF);
    }

    /**
     * Tests each live id of group 25 against each live id of group 35 with the pixel-perfect flag.
     * On a new contact, and only while thresholds[15] is 0, it schedules audio, runs
     * FarmController.runHarvestCycle for every live id in group 15, and stops the timer of the
     * group 35 id.
     */
    private static void scanPairsType35() {
    	World w = GameMain.instance.world;

    	outerList = World.groups[25];
        // Each group iteration is bracketed by an increment of its groupRefCounts entry and a
        // matching decrement clamped at zero; every scan follows the same pattern.
        World.groupRefCounts[25]++;
        
    	for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	// Entries of -1 are empty list slots, and ids present in World.dirtyTracker are
        	// skipped on both sides of the pair.
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
                GameData.selfId = outerList.items[listIndex];
                innerList = World.groups[35];
                World.groupRefCounts[35]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];

                		// An id that is in both groups is never paired with itself.
                		if (GameData.livesLeft == GameData.selfId)
                			continue;

                		// A pair is skipped only when the world is updating and both sprites are
                		// recycled; a pair with one recycled sprite still reaches updateState,
                		// which then steps it toward off.
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}

                		if (updateState(w, GameData.selfId, GameData.livesLeft, true) == stateOn) {
                			if (GameData.thresholds[15] == 0) {
                				
                				Audio.scheduleRepeating(5, 35, 0, false);

                				targetList = World.groups[15];
                				World.groupRefCounts[15]++;

                				// This loop over group 15 checks only for empty slots and not
                				// dirtyTracker, so marked ids still get the harvest cycle.
                				for (newValue = 0; newValue < targetList.size; newValue++) {
                					if (targetList.items[newValue] != -1) {
                						GameData.cursorId = targetList.items[newValue];
                						FarmController.runHarvestCycle(GameData.cursorId);
                					}
                				}

                				World.groupRefCounts[15]--;
                				if (World.groupRefCounts[15] < 0)
                					World.groupRefCounts[15] = 0;

                				Audio.stopTimer(w, GameData.livesLeft);
                			}
                		}
                	}
                }

                World.groupRefCounts[35]--;
                if (World.groupRefCounts[35] < 0)
                    World.groupRefCounts[35] = 0;
            }
        }
    	
    	World.groupRefCounts[25]--;
        if (World.groupRefCounts[25] < 0)
            World.groupRefCounts[25] = 0;
    }    

    /**
     * Same pairing as scanPairsType35 but against group 51, also with the flag set, so an id in
     * both 35 and 51 shares one key and gets the same cached stateOn in both scans. The action
     * also requires thresholds[12] to be 0; it sets thresholds[19] to 8640 and schedules cleanup
     * for the group 25 id.
     */
    private static void scanPairsType51() {
    	World w = GameMain.instance.world;

        outerList = World.groups[25];
        World.groupRefCounts[25]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
                
        		innerList = World.groups[51];
                World.groupRefCounts[51]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		if (updateState(w, GameData.selfId, GameData.livesLeft, true) == stateOn) {

                			if (GameData.thresholds[15] == 0) {

                				if (GameData.thresholds[12] == 0) {

                					Audio.scheduleRepeating(4, 51, 0, false);
                					GameData.thresholds[19] = 8640;

                					FarmController.scheduleCleanup(GameData.selfId);
                				}
                			}
                		}
                	}
                }   

                World.groupRefCounts[51]--;
                if (World.groupRefCounts[51] < 0)
                    World.groupRefCounts[51] = 0;
            }
        }
        
        World.groupRefCounts[25]--;
        if (World.groupRefCounts[25] < 0)
            World.groupRefCounts[25] = 0;
    }
    
    /**
     * Pairs group 25 with group 58. On a new contact while thresholds[15] is 0, it sets the
     * pickups entry of every live group 55 id and the doors entry of the group 25 id to 2880,
     * reporting each change through valueChanged with kinds 2 and 3, but only when the old value
     * differed.
     */
    private static void scanPairsType58() {
    	World w = GameMain.instance.world;

        outerList = World.groups[25];
        World.groupRefCounts[25]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
        		innerList = World.groups[58];
                World.groupRefCounts[58]++;
                
                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		if (updateState(w, GameData.selfId, GameData.livesLeft, true) == stateOn) {

                			if (GameData.thresholds[15] == 0) {
                				Audio.scheduleRepeating(0, 48, 0, false);
                				targetList = World.groups[55];
                				World.groupRefCounts[55]++;

                				for (secondIndex = 0; secondIndex < targetList.size; secondIndex++) {
                					if (targetList.items[secondIndex] != -1) {
                						GameData.cursorId = targetList.items[secondIndex];
                						
                						// Each group 55 id must already have a pickups entry; a
                						// missing one unboxes null and throws
                						// NullPointerException.
                						previousValue = ((Integer) GameData.pickups.get(GameData.cursorId)).intValue();
                						newValue  = 2880;
                						GameData.pickups.put(GameData.cursorId, new Integer(newValue));

                						if (previousValue != newValue) 
                							GameMain.instance.valueChanged(2, GameData.cursorId);
                					}
                				}

                				World.groupRefCounts[55]--;
                				if (World.groupRefCounts[55] < 0)
                					World.groupRefCounts[55] = 0;

                				Audio.stopTimer(w, GameData.livesLeft);
                				
                				// secondIndex is no longer needed as a loop index here and holds
                				// the previous doors value for the change check; the doors entry
                				// must exist, or unboxing throws.
                				int plotid = GameData.selfId;
                				secondIndex = ((Integer) GameData.doors.get(GameData.selfId)).intValue();

                				newValue  = 2880;
                				GameData.doors.put(GameData.selfId, new Integer(newValue));

                				if (secondIndex != newValue) 
                					GameMain.instance.valueChanged(3, plotid);
                			}
                		}
                	}
                }

                World.groupRefCounts[58]--;
                if (World.groupRefCounts[58] < 0)
                    World.groupRefCounts[58] = 0;
            }
        }
        
        World.groupRefCounts[25]--;
        if (World.groupRefCounts[25] < 0)
            World.groupRefCounts[25] = 0;
    }
    
    /**
     * Here group 48 supplies selfId and group 25 the other id, the reverse of the roles used by
     * the scans above; the key is the same either way. On a new contact while thresholds[15] is 0,
     * only a group 25 id whose items entry is 0 is handled. thresholds[19] becomes 5760 when the
     * group 48 id's signs entry is 2880 and 11520 otherwise; then cleanup and audio are scheduled.
     */
    private static void scanPairsType48() {
    	World w = GameMain.instance.world;

        outerList = World.groups[48];
        World.groupRefCounts[48]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
        		innerList = World.groups[25];
                World.groupRefCounts[25]++;
                
                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		if (updateState(w, GameData.selfId, GameData.livesLeft, true) == stateOn) {

                			if (GameData.thresholds[15] == 0) {
                				int plotId = ((Integer) GameData.items.get(GameData.livesLeft)).intValue();
                				// scanRanges sets items to 2880 for the group 25 ids it handles,
                				// which keeps those ids out of this branch afterwards.
                				if (plotId == 0) {
                				
                    				int seedType = ((Integer) GameData.signs.get(GameData.selfId)).intValue();
                    				if (seedType == 2880)
                    					GameData.thresholds[19] = 5760;
                    				else
                    					GameData.thresholds[19] = 11520;

                    				FarmController.scheduleCleanup(GameData.livesLeft);
                    				    			
                    				Audio.scheduleRepeating(0, 48, 0, false);

                				}                    
                			}
                		}
                	}
                }

                World.groupRefCounts[25]--;
                if (World.groupRefCounts[25] < 0)
                    World.groupRefCounts[25] = 0;
            }
        }
        
        World.groupRefCounts[48]--;
        if (World.groupRefCounts[48] < 0)
            World.groupRefCounts[48] = 0;
    }
    
    /**
     * Pairs group 52 with group 24 using the non-pixel-perfect test. On each new contact it flips
     * the enemies entry of the group 52 id: 2880 becomes 0, and any other value becomes 2880.
     * Unlike most scans, it does not consult thresholds[15].
     */
    private static void togglePairStates() {
    	World w = GameMain.instance.world;

        //toggle colliding pairs.
        outerList = World.groups[52];
        World.groupRefCounts[52]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
        		innerList = World.groups[24];
                World.groupRefCounts[24]++;
                
                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		// Uses pixelPerfect=false, so these pairs have separate keys from the
                		// true-flag scans of the same ids.
                		if (updateState(w, GameData.selfId, GameData.livesLeft, false) == stateOn) {
                			// Example: a value of 2880 toggles to 0, and a later new contact
                			// toggles it back to 2880; a pair that stays in contact flips it only
                			// once, because the following ticks return onPending.
                			if (((Integer) GameData.enemies.get(GameData.selfId)).intValue() == 2880)
                				GameData.enemies.put(GameData.selfId, new Integer(0));
                			else
                				GameData.enemies.put(GameData.selfId, new Integer(2880));
                		}
                	}
                }

                World.groupRefCounts[24]--;
                if (World.groupRefCounts[24] < 0)
                    World.groupRefCounts[24] = 0;
            }
        }
        
        World.groupRefCounts[52]--;
        if (World.groupRefCounts[52] < 0)
            World.groupRefCounts[52] = 0;
    }

    /**
     * Pairs group 53 with group 25 using the non-pixel-perfect test. Because this scan and
     * togglePairStates use the same flag, an unordered pair reached by both in one tick uses one
     * cached result. On a new contact while thresholds[15] is 0, it runs
     * FarmController.runWeeklyTasks and stops the timer of the group 53 id.
     */
    private static void lockPairs() {
    	World w = GameMain.instance.world;

        outerList = World.groups[53];
        World.groupRefCounts[53]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
        		innerList = World.groups[25];
                World.groupRefCounts[25]++;
                
                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		if (updateState(w, GameData.selfId, GameData.livesLeft, false) == stateOn) {

                			if (GameData.thresholds[15] == 0) {
                				FarmController.runWeeklyTasks(GameData.selfId);
                				Audio.stopTimer(w, GameData.selfId);
                			}

                		}
                	}
                }

                World.groupRefCounts[25]--;
                if (World.groupRefCounts[25] < 0)
                    World.groupRefCounts[25] = 0;
            }
        }
        
        World.groupRefCounts[53]--;
        if (World.groupRefCounts[53] < 0)
            World.groupRefCounts[53] = 0;
    }
    
    /**
     * Pairs group 17 with group 25 and acts on a new contact only when thresholds[15] is 0 and
     * thresholds[3] has reached thresholds[11]. It then runs FarmController.runDailyCycle for
     * every live group 15 id, sets the group 25 id's items entry to 2880, hides that id's sprite
     * and resets the group 17 sprite's bounds.
     */
    private static void scanRanges() {
    	World w = GameMain.instance.world;

    	outerList = World.groups[17];
        World.groupRefCounts[17]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
        		innerList = World.groups[25];
                World.groupRefCounts[25]++;
                
                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		if (updateState(w, GameData.selfId, GameData.livesLeft, true) == stateOn) {
                			                  
                			if (GameData.thresholds[15] == 0 && (GameData.thresholds[3] >= GameData.thresholds[11])) {

                				targetList = World.groups[15];
                				World.groupRefCounts[15]++;

                				for (secondIndex = 0; secondIndex < targetList.size; secondIndex++) {
                					if (targetList.items[secondIndex] != -1) {
                						GameData.cursorId = targetList.items[secondIndex];
                						FarmController.runDailyCycle(GameData.cursorId);
                					}
                				}

                				World.groupRefCounts[15]--;
                				if (World.groupRefCounts[15] < 0)
                					World.groupRefCounts[15] = 0;
                				
                                GameData.items.put(GameData.livesLeft, new Integer(2880));
                                
                                // cursorSprite is reused for both sprites, so the order of these
                                // assignments decides which sprite each Audio call receives.
                                GameData.cursorSprite = w.getSpriteAt(GameData.livesLeft);
                				Audio.setVisible(GameData.cursorSprite, false);

                				GameData.cursorSprite = w.getSpriteAt(GameData.selfId);                				
                				// The position passed is the group 17 sprite's coordinates from
                				// GameClock minus the clock origin, and the size is its own
                				// unchanged size.
                				Audio.setSpriteBounds(w, GameData.cursorSprite,
                						GameClock.spriteX(w, GameData.selfId) - GameClock.originX(),
                						GameClock.spriteY(w, GameData.selfId) - GameClock.originY(),
                						GameClock.sizeX(w, GameData.selfId),
                						GameClock.sizeY(w, GameData.selfId));

                			}

                		}
                	}
                }

                World.groupRefCounts[25]--;
                if (World.groupRefCounts[25] < 0)
                    World.groupRefCounts[25] = 0;
            }
        }
        
        World.groupRefCounts[17]--;
        if (World.groupRefCounts[17] < 0)
            World.groupRefCounts[17] = 0;
    }
    
    /**
     * Pairs group 60 with group 25. On every new contact, with no threshold check, it runs
     * FarmController.advanceSlotCounter for each live group 27 id, schedules audio and stops the
     * timer of the group 60 id.
     */
    private static void scanPairsType60() {
    	World w = GameMain.instance.world;

        outerList = World.groups[60];
        World.groupRefCounts[60]++;
        
        for (listIndex = 0; listIndex < outerList.size; listIndex++) {
        	
        	if (outerList.items[listIndex] != -1 && !World.dirtyTracker.containsKey(outerList.items[listIndex])) {
        		GameData.selfId = outerList.items[listIndex];
        		innerList = World.groups[25];
                World.groupRefCounts[25]++;
                
                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                	
                	if (innerList.items[innerIndex] != -1 && !World.dirtyTracker.containsKey(innerList.items[innerIndex])) {
                		GameData.livesLeft = innerList.items[innerIndex];
                		if (GameData.livesLeft == GameData.selfId)
                			continue;
                		
                		if ((w.updating && w.getSpriteAt(GameData.livesLeft).recycled) 
                				&& w.getSpriteAt(GameData.selfId).recycled) {
                			continue;
                		}
                		
                		if (updateState(w, GameData.selfId, GameData.livesLeft, true) == stateOn) {
                			int group; 
                			
                			group = 27;
                			targetList = World.groups[group];
                			World.groupRefCounts[group]++;

                			for (secondIndex = 0; secondIndex < targetList.size; secondIndex++) {
                				if (targetList.items[secondIndex] != -1) {
                					GameData.cursorId = targetList.items[secondIndex];
                					FarmController.advanceSlotCounter(GameData.cursorId);
                				}
                			}

                			World.groupRefCounts[group]--;
                			if (World.groupRefCounts[group] < 0)
                				World.groupRefCounts[group] = 0;

                			Audio.scheduleRepeating(0, 48, 0, false);
                			Audio.stopTimer(w, GameData.selfId);

                		}
                	}
                }

                World.groupRefCounts[25]--;
                if (World.groupRefCounts[25] < 0)
                    World.groupRefCounts[25] = 0;
            }
        }
        
        World.groupRefCounts[60]--;
        if (World.groupRefCounts[60] < 0)
            World.groupRefCounts[60] = 0;
    }
    
    /**
     * Runs at the start of update, when nextStates has already been cleared by the previous tick,
     * so removing keys from currentStates and pendingCounts is enough to make those pairs read as
     * off.
     */
    private static void flushRemovals() {

        if (removalList.count != 0) {
            for (int i = 0; i < removalList.size; i++) {

                // If some keys are suspended for removal, take care of them before
                // reclaiming the array.
                if (removalList.items[i] != -1) {
                    currentStates.remove(removalList.items[i]);
                    pendingCounts.remove(removalList.items[i]);
                }
            }
            
            removalList.clear();
        }
    }

    @Override
    public final void update(long elapsedTime) {
    	// Removals queued since the last tick are applied before any scan, so a cleared pair is
    	// recomputed from off during this tick.
    	flushRemovals();

        TickScheduler.elapsedTime += elapsedTime;

        //only perform these collisions if there is anything to collide!!!
        if (World.groups[35].size > 0 &&
                World.groups[25].size > 0) {
            // The scans run in a fixed order and share the per-tick cache, so a pair reached
            // earlier sets the result that later scans see; GameData.selfId and livesLeft are left
            // holding the last pair examined.
            scanPairsType35();
        }
        
        if (World.groups[51].size > 0 &&
                World.groups[25].size > 0) {
            scanPairsType51();
        }

        if (World.groups[58].size > 0 &&
                World.groups[25].size > 0) {
            scanPairsType58();
        }

        if (World.groups[25].size > 0 &&
                World.groups[48].size > 0) {
            scanPairsType48();
        }

        if (World.groups[24].size > 0 &&
                World.groups[52].size > 0) {
            togglePairStates();
        }
        
        if (World.groups[25].size > 0 &&
                World.groups[53].size > 0) {
            lockPairs();
        }

        if (World.groups[25].size > 0 &&
                World.groups[17].size > 0) {
            scanRanges();
        }
        
        if (World.groups[25].size > 0 &&
                World.groups[60].size > 0) {
            scanPairsType60();
        }

        // Every key in dirtyKeys has its pendingCounts entry raised by 100, starting from 0 when
        // absent, and dirtyKeys is then emptied so each listed key is aged once per update.
        IntHashtableEnumerator e = dirtyKeys.keys();
        int key;

        while (e.hasMoreElements()) {
            key = e.nextKey();
            Integer pendingTime = (Integer) pendingCounts.get(key);
            if (pendingTime == null)
                pendingTime = new Integer(0);

            pendingCounts.put(key, new Integer(pendingTime.intValue() + 100));
        }
        dirtyKeys.clear();
        // Swap hash tables to avoid another copy of current keys states to next state.
        IntHashtable tmp = currentStates;
        currentStates = nextStates;
        nextStates = tmp;
        // After the swap, nextStates holds last tick's table. Clearing it means any pair not
        // evaluated next tick is absent from currentStates after the following swap, and so reads
        // as off.
        nextStates.clear();
    }
}// End of class
