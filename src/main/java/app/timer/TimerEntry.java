package app.timer;

/**
 * One pending timer of TimerQueue: which handler (kind) runs for which sprite (target), the
 * sprite's serial number at scheduling time, the time left in ms, and whether the game loop
 * must stop its slice exactly at this timer (flagged).
 */
public final class TimerEntry {

	public int kind;
	public int target;
	public int serial;
	public long time;
	public boolean flagged;

	/**
	 * time is a long, but a new entry starts from an int, at most Integer.MAX_VALUE ms.
	 */
	public TimerEntry(int kind, int target, int serial, int time, boolean flagged) {
		this.kind = kind;
		this.target = target;
		this.serial = serial;
		this.time = time;
		this.flagged = flagged;
	}
}
