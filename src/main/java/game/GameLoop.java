/*
 * Drives the game on its own thread. run waits for the view, lays out the screen for the view
 * size, calls onInit, then loops until requestStop. While paused it waits on updateLock; otherwise
 * it calls tick under that lock and shows the frame when tick reports that it drew. tick turns
 * wall-clock time into game time and lets the top screen of a stack of DualLabelWidget overlays
 * take input and possibly all of that time. It then steps every registered Updatable and the
 * subclass update in slices capped at 100 and cut short at TimerQueue deadlines. The touch
 * callbacks only record the last position and event type for updateScreen, and pass touches on to
 * TouchRouter. The static readers decode length-prefixed arrays from a DataInputStream, where a
 * length of -1 refers to an entry of a shared table instead.
 */
package game;

import app.highscores.DualLabelWidget;
import app.math.Audio;
import app.math.Display;
import app.math.FixedMath;
import app.math.GameData;
import game.math.Updatable;
import app.math.Viewport;
import app.timer.TimerQueue;
import platforms.Android.GameView;
import platforms.Android.GraphicsContext;
import platforms.Android.SolonGame;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Base class of the game loop. Runs on its own thread, steps the registered
 * updatables and the current screen in slices of at most 100 ms, and renders
 * each frame.
 */
public abstract class GameLoop implements Runnable {

    /**
     * Held around tick and around layoutScreen during a resize, so a layout that reloads tables
     * cannot run in the middle of a step; it is also the monitor the loop waits on while paused,
     * for at most 500 ms per wait.
     */
    protected Object updateLock = new Object();
    private int stateFlags = 0;
    private int pendingFlags = 0;
    protected GraphicsContext graphics = null;
    private boolean firstRun = true;
    private boolean initialized = false;
    protected boolean needsInit = true;
    private Thread gameThread = null;
    public int elapsedTicks = 0;
    private int maxFrameTime = 0;
    /**
     * Starts very large so the four-times spike clamp in tick has no effect until the first
     * average is computed after eleven counted frames; 2147483 * 4 still fits in an int.
     */
    private int averageFrameTime = 2147483;
    /**
     * Counts update passes: the first two passes run with a zero step, and render is skipped until
     * two passes have run.
     */
    protected int updateCount = 0;
    /**
     * Game time shorter than frameInterval left over from the last slice; tick adds it to the next
     * elapsed value so it is not lost.
     */
    private int carryOverTime = 0;
    /**
     * Minimum scaled elapsed time before tick does any work, and the shortest slice the loop runs
     * unless a timer forces it.
     */
    private int frameInterval = 20;
    /**
     * True when the view is at least as large as the chosen zone; a change calls onShow or onHide,
     * and while it is false and the game is paused the loop draws the notice screen.
     */
    private boolean inBounds = true;
    /**
     * Rows hold a zone width at [0] and height at [1], loaded from GameData.animationData[24] on
     * the first layout.
     */
    private static int[][] touchZones = null;
    public static int[] currentZone = null;
    public static int zoneWidth = -1;
    public static int zoneHeight = -1;
    public static int surfaceWidth = -1;
    public static int surfaceHeight = -1;
    public static int viewZoneWidth = -1;
    public static int viewZoneHeight = -1;
    public static int unitSize;
    public static int altUnitSize;
    public static int unitDivisor = -1;
    public static int targetFps;
    private long lastTouchTime = -1;
    private int lastEventX = -1;
    private int lastEventY = -1;
    private int unusedSlotN = -1;
    private int unusedSlotO = -1;
    private int pendingEventId = -1;
    /**
     * -1 when no pointer event is pending, otherwise EV_PRESS or EV_CLICK, which the next
     * updateScreen delivers to the current screen.
     */
    private int eventType = -1;
    private final int EV_PRESS;
    private final int EV_CLICK;
    private int sampleCount;
    private int totalTime;
    protected long lastUpdateTime;
    private long lastInputTime;
    private int dragMode;
    private final int YIELD_THRESHOLD_MS;
    private final int EXTRA_CODE_LOW;
    private final int EXTRA_CODE_HIGH;

    private boolean ready;

    /**
     * Stepped in index order by each update pass; the size is read once per pass, so elements
     * added during a pass are first stepped in the next one.
     */
    protected Vector updatables;
    /**
     * The top of this stack is mirrored in currentScreen; pushScreen(null) leaves the stack
     * unchanged but sets currentScreen to null.
     */
    private Stack screenStack;
    private DualLabelWidget currentScreen;
    protected boolean paused;
    private boolean stopped;
    protected GameView view;

    protected GameLoop(GameView view) {
        this.EV_PRESS = 1;
        this.EV_CLICK = 2;
        this.dragMode = this.EV_CLICK;
        this.YIELD_THRESHOLD_MS = 500;
        this.EXTRA_CODE_LOW = 13;
        this.EXTRA_CODE_HIGH = 14;
        this.ready = true;
        this.view = view;
        this.updatables = new Vector();
        this.screenStack = new Stack();
        this.currentScreen = null;
        this.paused = false;
        this.stopped = false;
    }

    /**
     * The unit size also raises Display's maximum scale when it exceeds it, so this method can
     * only grow that maximum.
     */
    public static final void setScale(int scale) {
        unitSize = scale;
        if (scale > Display.getMaxScale()) {
            Display.setMaxScale(unitSize);
        }

    }

    /** Feeds pending pointer input and elapsed time to the current screen; true when the time was consumed. */
    private final boolean updateScreen(long elapsed) {
        boolean consumed = false;
        boolean whenPaused = true;
        if (this.currentScreen != null) {
            // handlePointer gets true only for EV_CLICK, which the release callback sets, and
            // false for a press.
            if (this.eventType != -1) {
                this.currentScreen.handlePointer(this.lastEventX, this.lastEventY, this.eventType == this.EV_CLICK);
                this.eventType = -1;
                // The pointer may have popped the last screen.
                if (this.currentScreen == null) {
                    return this.paused;
                }
            }

            this.currentScreen.processInput(this.getFlags());
            this.currentScreen.onTick(elapsed);
            // A clickable screen clears pendingFlags after reading them, so getFlags no longer
            // includes them for the rest of the tick.
            if (this.currentScreen.isClickable()) {
                this.resetPending();
            }

            // Only a visible screen consumes the time; an invisible one still takes input while
            // the game keeps running.
            if (this.currentScreen.isVisible()) {
                consumed = true;
            }
        }

        // While paused this reports true, so tick treats the time as consumed and advances the
        // game by a zero step.
        return !this.paused ? consumed : whenPaused;
    }

    /** A length of -1 means the next short is an index into the shared arrays. */
    public static final int[] readIntArray(DataInputStream stream, int[][] shared) throws IOException {
        // The length is a signed short, so an inline array holds at most 32767 elements. For
        // example, a short 2 followed by ints 7 and 9 yields {7, 9}, while a short -1 followed by
        // 3 yields shared[3].
        int length = stream.readShort();
        int[] array;
        if (length == -1) {
            // The shared entry is returned itself, so a caller that writes into it changes it for
            // every user of that index.
            array = shared[stream.readShort()];
        } else {
            int[] values = new int[length];

            for(int i = 0; i < length; ++i) {
                values[i] = stream.readInt();
            }

            array = values;
        }

        return array;
    }

    public static final short[] readShortArray(DataInputStream stream, short[][] shared) throws IOException {
        int length = stream.readShort();
        short[] array;
        if (length == -1) {
            array = shared[stream.readShort()];
        } else {
            short[] values = new short[length];

            for(int i = 0; i < length; ++i) {
                values[i] = stream.readShort();
            }

            array = values;
        }

        return array;
    }

    /**
     * Rows are read with a null shared table, so only the outer length may refer to a shared entry
     * and each row must be stored inline.
     */
    public static final int[][] readIntMatrix(DataInputStream stream, int[][][] shared) throws IOException {
        int length = stream.readShort();
        int[][] array;
        if (length == -1) {
            array = shared[stream.readShort()];
        } else {
            int[][] values = new int[length][];

            for(int i = 0; i < length; ++i) {
                values[i] = readIntArray(stream, null);
            }

            array = values;
        }

        return array;
    }

    /**
     * Same scheme as readIntMatrix for shorts: only the outer length may be -1, and each row is
     * read inline.
     */
    public static final short[][] readShortMatrix(DataInputStream stream, short[][][] shared) throws IOException {
        int length = stream.readShort();
        short[][] array;
        if (length == -1) {
            array = shared[stream.readShort()];
        } else {
            short[][] values = new short[length][];

            for(int i = 0; i < length; ++i) {
                values[i] = readShortArray(stream, null);
            }

            array = values;
        }

        return array;
    }

    /**
     * Only the outermost length may point into the shared table; every matrix, and every row
     * within it, is read inline.
     */
    public static final int[][][] readIntCube(DataInputStream stream, int[][][][] shared) throws IOException {
        int length = stream.readShort();
        int[][][] array;
        if (length == -1) {
            array = shared[stream.readShort()];
        } else {
            int[][][] values = new int[length][][];

            for(int i = 0; i < length; ++i) {
                values[i] = readIntMatrix(stream, null);
            }

            array = values;
        }

        return array;
    }

    /**
     * Short counterpart of readIntCube: below the outer level, every matrix and row must be stored
     * inline.
     */
    public static final short[][][] readShortCube(DataInputStream stream, short[][][][] shared) throws IOException {
        int length = stream.readShort();
        short[][][] array;
        if (length == -1) {
            array = shared[stream.readShort()];
        } else {
            short[][][] values = new short[length][][];

            for(int i = 0; i < length; ++i) {
                values[i] = readShortMatrix(stream, null);
            }

            array = values;
        }

        return array;
    }

    /**
     * Runs one tick under updateLock, but shows the frame outside the lock and only if tick drew.
     * It yields the thread once more than 100 ms have built up since the last yield, and returns
     * the reset or unchanged counter for run to keep adding to.
     */
    private long throttleFrame(long sinceYield) {
        boolean drawn;
        synchronized(this.updateLock) {
            drawn = this.tick();
        }

        if (drawn) {
            // needsInit is cleared after the first frame shown since the last layout.
            if (this.needsInit) {
                this.view.showFrame();
                this.needsInit = false;
            } else {
                this.view.showFrame();
            }
        }

        if (sinceYield > 100L) {
            Thread.yield();
            sinceYield = 0L;
        }

        return sinceYield;
    }

    /** Picks the zone layout that best fits the given screen size and derives the scaling values from it. */
    private void layoutScreen(int width, int height) {
        boolean wasInBounds = this.inBounds;
        surfaceWidth = width;
        surfaceHeight = height;
        if (touchZones == null) {
            touchZones = GameData.animationData[24];
        }

        int bestFit = Integer.MAX_VALUE;
        int bestFitIndex = -1;
        int closest = Integer.MAX_VALUE;
        int closestIndex = -1;

        // fit is negative when the zone is larger than the screen. closestIndex keeps the row with
        // the smallest fit of all, and bestFitIndex the smallest fit that is not negative. For
        // example, with fits of -54, 0 and 80, bestFit picks the 0 zone and closest the -54 one.
        for(int i = 0; i < touchZones.length; ++i) {
            int[] zone = touchZones[i];
            int fit = (int)FixedMath.min(width - zone[0], height - zone[1]);
            if (fit < closest) {
                closest = fit;
                closestIndex = i;
            }

            if (fit >= 0 && fit < bestFit) {
                bestFit = fit;
                bestFitIndex = i;
            }
        }

        // With no fitting zone, the closest zone is used and inBounds turns false.
        if (bestFitIndex == -1) {
            currentZone = touchZones[closestIndex];
        } else {
            currentZone = touchZones[bestFitIndex];
        }
        this.inBounds = width >= currentZone[0] && height >= currentZone[1];

        zoneWidth = currentZone[0];
        zoneHeight = currentZone[1];
        // Scaling, resource tables and the subclass layout are rebuilt on every layout, resizes
        // included, once zoneWidth and zoneHeight hold the new zone.
        Viewport.initScale();
        ResourceManager.loadTables();
        this.initLayout();
        if (!this.inBounds) {
            GameMain.centerOffsetX = 0;
            GameMain.centerOffsetY = 0;
        }

        // onShow and onHide fire only on a change; inBounds starts true, so a first layout that
        // fits calls neither.
        if (wasInBounds != this.inBounds) {
            if (this.inBounds) {
                this.onShow();
            } else {
                this.onHide();
            }
        }

        // The surface size is scaled so that the zone spans 2880 units: a 960 wide surface on a
        // 480 wide zone gives 960 * 2880 / 480 = 5760.
        GameMain.mapWidth = surfaceWidth * 2880 / zoneWidth;
        GameMain.mapHeight = surfaceHeight * 2880 / zoneHeight;
        // aspectError is zero only when the two map sides are equal. Otherwise the larger side is
        // set to the smaller, so both axes share one scale. For example, 5760 and 5400 give |2880
        // - 3072| = 192, and mapWidth becomes 5400.
        int aspectError = Math.abs(2880 - GameMain.mapWidth * 2880 / GameMain.mapHeight);
        if (aspectError > 0) {
            if (GameMain.mapWidth <= GameMain.mapHeight) {
                GameMain.mapHeight = GameMain.mapWidth * 2880 / 2880;
            } else {
                GameMain.mapWidth = GameMain.mapHeight * 2880 / 2880;
            }
        }

        GameMain.scrollX = Viewport.roundToCell(zoneWidth * GameMain.mapWidth);
        GameMain.scrollY = Viewport.roundToCell(zoneHeight * GameMain.mapHeight);
        // viewZoneWidth and viewZoneHeight are the view size measured in zone pixels. The
        // half-difference centres the zone, and the +1 rounds the vertical margin up; out of
        // bounds the margins stay zero.
        viewZoneWidth = surfaceWidth * 2880 / GameMain.mapWidth;
        viewZoneHeight = surfaceHeight * 2880 / GameMain.mapHeight;
        // For example, a 960x540 surface on a 480x320 zone gives a map of 5760 by 4860, made equal
        // at 4860. That yields viewZoneWidth 568 and viewZoneHeight 320, so centerOffsetX = (568 -
        // 480) / 2 = 44 and centerOffsetY = 1 / 2 = 0.
        GameMain.centerOffsetX = this.inBounds ? (viewZoneWidth - zoneWidth) / 2 : 0;
        GameMain.centerOffsetY = this.inBounds ? (viewZoneHeight - zoneHeight + 1) / 2 : 0;
        this.view.applyLayout();
        this.view.setSize(zoneWidth, zoneHeight);
    }

    /**
     * A clickable screen captures every point; a screen that is not clickable captures only the
     * points its hitTest accepts.
     */
    private boolean isOverUi(int x, int y) {
        return this.currentScreen != null && (this.currentScreen.isClickable() || this.currentScreen.hitTest(x, y));
    }

    public static int getScaledValue() {
        return Viewport.roundToCell(unitSize);
    }

    private void resetPending() {
        if (this.pendingFlags != 0) {
            this.pendingFlags = 0;
        }

    }

    /** Clears the whole view and draws a notice text, restoring clip and color afterwards. */
    private void drawLoadingScreen() {
        GraphicsContext gfx = this.graphics;
        int clipHeight = gfx.getClipHeight();
        int clipWidth = gfx.getClipWidth();
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int color = gfx.getColor();
        // The clip is widened to the whole view so the black fill covers everything, and it is
        // restored at the end for later drawing.
        gfx.setClip(0, 0, this.view.getWidth(), this.view.getHeight());
        gfx.setColor(0);
        gfx.fillRect(0, 0, this.view.getWidth(), this.view.getHeight());
        FontRenderer font = FontRenderer.instances[0];
        String text = ResourceManager.strings[138];
        int width = this.view.getWidth();
        font.drawWrapped(text, 0, 0, width, 1, true);
        // The frame is shown here because run does not call throttleFrame while paused.
        this.view.showFrame();
        gfx.setClip(clipX, clipY, clipWidth, clipHeight);
        gfx.setColor(color);
    }

    /** Waits until the view is ready; throws if it stays unready for 5 seconds while not paused. */
    private void waitForReady() {
        long start = System.currentTimeMillis();

        while(!this.view.isReady()) {
            if (this.paused) {
                synchronized(this.updateLock) {
                    try {
                        this.updateLock.wait(500L);
                    } catch (InterruptedException ignored) {}
                }

                // Time spent paused does not count toward the 5 second limit, because the clock
                // restarts after every paused wait.
                start = System.currentTimeMillis();
            } else {
                // While not paused, attachHolder is retried every 100 ms until the view reports
                // ready.
                this.view.attachHolder();

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {}

                if (System.currentTimeMillis() - start >= 5000L) {
                    throw new RuntimeException();
                }
            }
        }

        // From here on, onResize runs layouts instead of ignoring them.
        this.initialized = true;
    }

    /**
     * Resets the reference time so the next tick does not turn the gap before this call into game
     * time.
     */
    public final void markStart() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /** Re-runs the layout for a new view size once the view has been ready. */
    public final void onResize(int width, int height) {
        this.lastInputTime = System.currentTimeMillis();
        // Layout depends on loaded tables, so resizes before waitForReady finishes are ignored. It
        // reloads the tables, so it runs between ticks.
        if (this.initialized) {
            synchronized (this.updateLock) {
                this.layoutScreen(width, height);
            }
            // throttleFrame clears this flag again the next time it shows a frame.
            this.needsInit = true;
        }
    }

    /**
     * Records a press for the current screen and passes action 1 to the tracker for this pointer
     * index.
     */
    public final void onTouchDown(int x, int y, int pointer) {
        this.lastEventX = x;
        this.lastEventY = y;
        this.eventType = this.EV_PRESS;
        TouchRouter.getInstance().dispatchTouch(x, y, 1, pointer);
    }

    /**
     * Whether or not the screen is pushed, resetState drops the flags and any pending pointer
     * event.
     */
    public final void pushScreen(DualLabelWidget screen) {
        if (screen != null) {
            this.screenStack.push(screen);
        }

        this.currentScreen = screen;
        this.resetState();
    }

    public abstract void render(GraphicsContext g);

    public final void setView(GameView view) {
        this.view = view;
    }

    /**
     * A release is recorded as EV_CLICK, which updateScreen passes to handlePointer as true; the
     * tracker gets action 4.
     */
    public final void onTouchUp(int x, int y, int pointer) {
        this.lastEventX = x;
        this.lastEventY = y;
        this.eventType = this.EV_CLICK;
        TouchRouter.getInstance().dispatchTouch(x, y, 4, pointer);
    }

    /** Advances the game by the time passed since the last call and draws a frame; false when too little time passed. */
    protected boolean tick() {
        long now = System.currentTimeMillis();
        boolean forceStep = false;
        // Wall-clock milliseconds are scaled by the speed factor over 5, so a factor of 5 keeps
        // game time equal to real time, and a factor of 10 turns 30 ms into 60.
        long rawElapsed = (now - this.lastUpdateTime) * Display.getSpeedFactor() / 5L;
        rawElapsed += this.carryOverTime;
        // Below frameInterval nothing runs and lastUpdateTime is kept, so the time keeps building
        // up until a later call.
        if (rawElapsed >= this.frameInterval) {
            this.carryOverTime = 0;
            long elapsed;
            // When the screen consumes the time, the game advances by zero, but forceStep still
            // makes at least one pass run.
            if (this.updateScreen(rawElapsed)) {
                forceStep = true;
                elapsed = 0L;
            } else {
                elapsed = rawElapsed;
            }

            if (elapsed != 0L) {
                ++this.sampleCount;
            }

            this.totalTime = (int)(this.totalTime + elapsed);
            if (elapsed > this.maxFrameTime) {
                this.maxFrameTime = (int)elapsed;
            }

            // A spike is first counted into the statistics, then clamped if it is above four times
            // the average: with an average of 20, an elapsed 90 becomes 20.
            if (elapsed > this.averageFrameTime * 4) {
                elapsed = this.averageFrameTime;
            }

            // every ten frames, recompute the average frame time without the longest frame
            if (this.sampleCount > 10) {
                // sampleCount is 11 here, so dropping the longest frame leaves ten frames and the
                // divisor is ten.
                this.averageFrameTime = (this.totalTime - this.maxFrameTime) / (this.sampleCount - 1);
                this.totalTime = 0;
                this.sampleCount = 0;
                this.maxFrameTime = 0;
            }

            long step;
            if (elapsed < 100L) {
                step = elapsed;
            } else {
                step = 100L;
            }

            // The first slice ends at the time TimerQueue.nextFlaggedTime reports; forceStep then
            // lets that slice run even when it is shorter than frameInterval.
            long timerLimit = TimerQueue.getInstance().nextFlaggedTime();
            if (step >= timerLimit) {
                forceStep = true;
                step = timerLimit;
            }

            long remaining = elapsed - step;
            long sliceStart = System.currentTimeMillis();
            // now was taken before the slices ran, so time spent in them counts toward the next
            // tick.
            this.lastUpdateTime = now;

            // The loop goes on while time is left, while fewer than two passes have run, or while
            // a timer forces a pass.
            while(step > 0L || this.updateCount < 2 || forceStep) {
                // During the first two passes the step in hand is replaced by zero, so that much
                // time is not applied.
                if (this.updateCount < 2) {
                    step = 0L;
                } else if (step < this.frameInterval && !forceStep) {
                    // A short leftover that no timer forces is carried into the next tick instead
                    // of being run as a tiny slice. For example, an elapsed 115 runs 100, then
                    // carries 15.
                    this.carryOverTime = (int)step;
                    break;
                }

                ++this.updateCount;
                this.elapsedTicks += (int)step;
                int count = this.updatables.size();

                for(int i = 0; i < count; ++i) {
                    ((Updatable)this.updatables.elementAt(i)).update(step);
                }

                this.update();
                // The screen had the whole time before the slices, so here it only takes input;
                // a screen that now consumes time still ends the slicing.
                if (this.updateScreen(0L)) {
                    remaining = 0L;
                }

                if (remaining < 100L) {
                    step = remaining;
                } else {
                    step = 100L;
                }

                // Later slices are cut at whatever TimerQueue.nextTime reports; a cut sets
                // forceStep so the pass runs even when it is shorter than frameInterval.
                long nextTimer = TimerQueue.getInstance().nextTime();
                if (step >= nextTimer) {
                    forceStep = true;
                    step = nextTimer;
                } else {
                    forceStep = false;
                }

                remaining -= step;
                // pendingFlags last for one pass only.
                this.resetPending();
                // A pointer event that came in while a screen is shown waits for that screen.
                if (this.currentScreen == null) {
                    this.eventType = -1;
                }
                // After 150 ms in the slice loop the thread sleeps 1 ms, so long catch-up runs
                // give other threads the CPU.
                if (System.currentTimeMillis() - sliceStart > 150L) {
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sliceStart = System.currentTimeMillis();
                }
            }

            // Nothing is rendered before two passes have run; the screen is drawn after render,
            // over the game frame.
            if (this.updateCount >= 2) {
                this.render(this.graphics);
            }

            if (this.currentScreen != null) {
                this.currentScreen.draw(this.graphics);
            }

            // true tells throttleFrame that a frame was drawn and should be shown.
            return true;
        } else {
            return false;
        }
    }

    protected abstract void update();

    public final void onPointerClick(int x, int y, int pointer) {
        this.lastEventX = x;
        this.lastEventY = y;
        this.eventType = this.EV_PRESS;
        if (this.isOverUi(x, y)) {
            this.lastTouchTime = System.currentTimeMillis();
        } else {
            TouchRouter.getInstance().dispatchTouch(x, y, this.EV_CLICK, pointer);
        }

    }

    /**
     * Only one thread is started at a time; run clears gameThread when it ends, which allows a
     * later start.
     */
    public final void start() {
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }

    }

    protected abstract void initLayout();

    public abstract void onShow();

    public abstract void onHide();

    protected abstract void onInit();

    /**
     * The loop sees this at its next check, which can take up to one 500 ms wait while paused.
     */
    public final void requestStop() {
        this.stopped = true;
    }

    public final DualLabelWidget getScreen() {
        return this.currentScreen;
    }

    public final void resetState() {
        this.stateFlags = 0;
        this.pendingFlags = 0;
        this.pendingEventId = -1;
        this.eventType = -1;
    }

    /**
     * pendingFlags are combined with stateFlags until resetPending or resetState clears them.
     */
    public final int getFlags() {
        return this.stateFlags | this.pendingFlags;
    }

    /**
     * Popping an empty stack is ignored; InputTracker is reset only when a screen was actually
     * removed.
     */
    public final void popScreen() {
        if (!this.screenStack.empty()) {
            this.screenStack.pop();
            if (this.screenStack.size() > 0) {
                this.currentScreen = (DualLabelWidget)this.screenStack.peek();
            } else {
                this.currentScreen = null;
            }

            if (InputTracker.getInstance() != null) {
                InputTracker.getInstance().reset();
            }
        }

    }

    public final void clearScreens() {
        this.screenStack.removeAllElements();
        this.currentScreen = null;
        this.resetState();
    }

    @Override
    public final void run() {
        // stopped is cleared here, so a requestStop made before the thread starts has no effect.
        this.stopped = false;
        this.lastUpdateTime = System.currentTimeMillis();
        long lastFrame = System.currentTimeMillis();
        // sinceYield starts above 100, so the first shown frame is followed by a yield.
        long sinceYield = 1000L;
        this.waitForReady();
        // The layout needs a ready view and runs before onInit, so onInit already sees the zone
        // and scale values.
        this.layoutScreen(this.view.getWidth(), this.view.getHeight());
        this.view.showFrame();
        this.onInit();
        Audio.setMode(1);

        while(!this.stopped) {
            sinceYield += System.currentTimeMillis() - lastFrame;
            lastFrame = System.currentTimeMillis();
            this.view.attachHolder();
            if (this.paused) {
                // The notice is drawn only when the view does not fit its zone, and again after
                // every wait while that lasts.
                if (!this.inBounds && this.view.isReady()) {
                    this.drawLoadingScreen();
                }

                synchronized(this.updateLock) {
                    try {
                        this.updateLock.wait(500L);
                    } catch (InterruptedException ignored) {}
                    continue;
                }
            }

            if (this.view.isReady()) {
                sinceYield = this.throttleFrame(sinceYield);
            }
        }

        // Persistent data is saved and the app finished before the surface is released.
        GameData.savePersistent();
        SolonGame.instance.finish();
        // No thread answers detachSurface once this one ends, so the surface is released here as
        // on a pause (pauseRendering pauses the renderer), and detachSurface need not wait.
        this.view.pauseRendering();
        this.view.attachHolder();
        this.gameThread = null;
    }
}
