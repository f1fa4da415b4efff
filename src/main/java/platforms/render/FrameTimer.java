package platforms.render;

/**
 * startTime is taken when the timer is built; the counters start at 0.
 */
public final class FrameTimer {
    public int    frames;
    public int    ticks;
    public int    budget;
    boolean       looping;
    public long   startTime;

    public FrameTimer() {
        startTime = System.currentTimeMillis();
    }
}
