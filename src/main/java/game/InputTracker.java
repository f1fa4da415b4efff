package game;

import game.math.Updatable;
import app.math.Viewport;

/**
 * Tracks held input bits and per-bit hold timing for a single instance.
 */
public final class InputTracker implements Updatable  {

	private World world;
	private GameMain game;
	private static InputTracker instance;
	private boolean held = false;
	private boolean enabled = false;
	private int stateMask;
	private long[] holdStart;
	private long elapsedMs = 0;
	private int combinedMask;
	private int currentMask;
	private int previousMask;
	private boolean visible = true;
	
    /**
     * Clears the bits set in Viewport.rowCount from the mask.
     */
    private static int filterMask(int mask) {
        return (~(Viewport.rowCount)) & mask;
    }
    
	public InputTracker(GameMain game, World world) {

			this.world = world;
			this.game = game;

			holdStart = new long[32];
			for (int x = 0; x < 32; x++)
				holdStart[x] = -1;

			if (instance != null)
				throw new RuntimeException("Only one instance is allowed");
			instance = this;

		}
    
	 public static InputTracker getInstance() {
		 return instance;
	 }

    /**
     * Per bit: first tick held records the start time; within 100 ms of it the bit is set in
     * stateMask; at 100 ms or more it is cleared and the start advances by 100. Releasing resets
     * the start to -1. Each bit is masked out, so bit 31 of a negative mask counts as held and
     * leaves the others as they are.
     */
    private void updateHoldTimes(int m) {

    	for (int x = 0; x < 32; x++) {

    		if (((m >> x) & 1) == 1) {

    			if (holdStart[x] != -1) {

    				if (((elapsedMs - holdStart[x]) >= 100)) {

    					stateMask = stateMask & ~(1 << x);
    					holdStart[x] += 100;
    				} else {
    					stateMask = stateMask | (1 << x);
    				}

    			} else {
    				holdStart[x] = elapsedMs;
    			}

    		} else {
    			holdStart[x] = -1;
    		}
    	}
    }

    private void sampleMask() {
    	previousMask = currentMask;
        currentMask = game.getFlags();
    }

    private void resetMasks() {
    	previousMask = 0;
        currentMask = 0;
        // All bits set.
        stateMask = -1;
    }

    private void combineMasks() {
    	combinedMask = currentMask | previousMask;
    }

    private void savePrevious() {
    	previousMask = combinedMask;
    }

	@Override
	public final void update(long elapsedMs) {

		this.elapsedMs += elapsedMs;
		// Must precede sampleMask and filterMask, which read rowCount this tick.
		Viewport.rowCount = Viewport.colCount;
		sampleMask();
		updateHoldTimes(filterMask(currentMask));

		if (game.getScreen() != null && game.getScreen().isVisible()) {
			visible = true;
			// combineMasks runs once on becoming active, not every tick; savePrevious likewise
			// runs once on leaving.
			if (!held) {
				held = true;
				combineMasks();
			}
		}
		else {

			if (held) {
				held = false;
				savePrevious();
			}
			
			if (!Viewport.ready) 
				visible = true;
			else
				visible = false;
			
		}
	
	}

	public final void reset() {
		GameMain.instance.resetState();
		resetMasks();
	}

	
}
