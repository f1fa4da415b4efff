package platforms.render;

/**
 * A queued sound request: startTime is taken when it is built; the other values start at 0.
 */
public final class FrameTimer {
    public int    position;
    public int    sound;
    public int    group;
    boolean       looping;
    public long   startTime;

    public FrameTimer() {
        startTime = System.currentTimeMillis();
    }
}
