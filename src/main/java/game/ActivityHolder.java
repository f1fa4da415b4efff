package game;

/**
 * One touch sample kept by TouchTracker: position and event kind.
 */
final class ActivityHolder {
	int x;
	int y;
	int kind;

	/**
	 * Overwrites all three fields, so nothing from an earlier sample remains.
	 */
	final void set(int x, int y, int kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
	}
}
