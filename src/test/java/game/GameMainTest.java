/*
 * Robolectric end-to-end tests of GameMain updating on another thread behind a GameView: the
 * start-up screens, screen changes, keys, music pausing, exit and restart, paint order of layers,
 * hiding on a too-small view, sprite slot reuse and held input bits. One static activity is shared
 * by all tests; start creates or resumes it, plays the surface callbacks by hand and waits for
 * fresh updates, and the After hook pauses it again. Helpers poll GameMain's fields from the test
 * thread with a 30-second limit and read the world only while holding updateLock.
 */
package game;

import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import app.highscores.ScrollingText;
import app.math.TextBlock;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import java.util.ArrayList;
import java.util.List;
import platforms.Android.GameView;
import platforms.Android.GraphicsContext;
import platforms.Android.SolonGame;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;

/**
 * An mdpi 800x480 dp screen, where one dp is one pixel, matching the 800x480 surface start
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class GameMainTest {
    /** One SolonGame for all tests: a second onCreate would reload GameData under the running scene. */
    private static ActivityController<SolonGame> activity;
    /**
     * Replaced on every start, because a resumed activity can hold a new GameView.
     */
    private GameView view;

    /** SolonGame resumes and makes its GameView; the test plays the device's surface callbacks. */
    private GameMain start() {
        // Later calls resume the activity the After hook paused instead of building a second one.
        if (activity == null) {
            activity = Robolectric.buildActivity(SolonGame.class).setup();
        } else {
            activity.resume();
        }
        // Runs the tasks queued on the main looper before the view is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The GameView is read as the first child of the content frame.
        view = (GameView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        GameMain main = GameMain.instance;
        // Waits until the count has moved past its value here and past 2, so the loop is running
        // again and has done at least three updates.
        int count = main.updateCount;
        await(() -> main.updateCount != count && main.updateCount > 2);
        return main;
    }

    @After
    public void pause() {
        // Null after exit has already destroyed the activity.
        if (activity != null) {
            activity.pause();
        }
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 20 ms and fails with "timed out" once 30 seconds pass without the condition
        // holding.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because await declares no checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    private static void show(GameMain main, int id) {
        // The first sprite's serial is taken before the request; a different serial after the
        // switch shows the new scene's sprites are in place, and -1 stands for an empty list.
        int first = firstSerial(main);
        main.setNextScreen(id);
        await(() -> main.currentId == id && firstSerial(main) != first && main.updateCount > 2);
        // The empty block returns only once no update holds updateLock, so callers see a finished
        // frame.
        synchronized (main.updateLock) {
        }
    }

    /** True when a sprite of the current scene carries the given type first. */
    private static boolean shows(GameMain main, int type) {
        // Iterated under updateLock so the sprite list is not read while an update holding that
        // lock changes it.
        synchronized (main.updateLock) {
            for (Object o : main.world.frontSprites) {
                if (((TextBlock) o).chars[0] == type) {
                    return true;
                }
            }
            return false;
        }
    }

    private static int firstSerial(GameMain main) {
        synchronized (main.updateLock) {
            return main.world.frontSprites.isEmpty() ? -1 : ((TextBlock) main.world.frontSprites.elementAt(0)).serialNumber;
        }
    }

    /** BACK on the menu exits the game; the device then destroys the surface and the activity. */
    private void exit() throws InterruptedException {
        // The game must first be on the menu, screen 2, for BACK to exit it.
        show(start(), 2);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> activity.get().isFinishing());
        activity.pause();
        // surfaceDestroyed runs on its own thread and is joined for at most 5 seconds, so a call
        // that never returns fails the test instead of hanging it.
        Thread destroy = new Thread(() -> view.surfaceDestroyed(view.getHolder()));
        destroy.start();
        destroy.join(5000);
        assertFalse(destroy.isAlive());
        activity.stop().destroy();
        // Cleared so the next start builds a new activity.
        activity = null;
    }

    @Test
    public void startShowsTheIntroThenTheMenuByItself() throws InterruptedException {
        // An activity left by an earlier test is exited first, so this test sees a fresh start
        // from the intro.
        if (activity != null) {
            exit();
        }
        GameMain main = start();
        // Screen 1 has a type 8 sprite; with no input the loop then moves to screen 2 by itself.
        assertEquals(1, main.currentId);
        assertTrue(shows(main, 8));
        await(() -> main.currentId == 2);
    }

    @Test
    public void screenChangesLoadTheirScenes() {
        GameMain main = start();
        show(main, 2);
        assertTrue(shows(main, 11) && shows(main, 12));
        show(main, 3);
        assertTrue(shows(main, 45) && !shows(main, 11));
        show(main, 4);
        // Screen 4 must have filled group 25.
        assertFalse(World.groups[25].size == 0);
        // resetDailyCounter(0) takes the game from screen 4 to 5; resetCycleCounter(0) then
        // reloads screen 5's scene, seen as a new first serial while the id stays 5.
        FarmController.resetDailyCounter(0);
        await(() -> main.currentId == 5 && main.updateCount > 2);
        int serial = firstSerial(main);
        FarmController.resetCycleCounter(0);
        await(() -> firstSerial(main) != serial && main.updateCount > 2);
        assertEquals(5, main.currentId);
    }

    /** HOME pauses the menu's music with the game; the game's return resumes it. */
    @Test
    public void musicPausesAndResumesWithTheGame() {
        // Every media source reports 60000 ms long with no preparation delay, so the shadow
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        show(start(), 2);
        await(() -> musicPlaying());
        // Pausing the activity must stop the music at once, without waiting.
        activity.pause();
        assertFalse(musicPlaying());
        start();
        await(() -> musicPlaying());
    }

    private static boolean musicPlaying() {
        try {
            // Scans ResourceManager's private static players array; empty slots are skipped and a
            // single playing player counts.
            Field players = ResourceManager.class.getDeclaredField("players");
            players.setAccessible(true);
            for (Object player : (Object[]) players.get(null)) {
                if (player != null && Shadows.shadowOf((MediaPlayer) player).isReallyPlaying()) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A screen that pops itself on its Back label leaves the loop running with no screen. */
    @Test
    public void screenPoppedByItsLabelLeavesNoScreen() {
        GameMain main = start();
        // Pushed under updateLock because the update thread reads the screen stack.
        synchronized (main.updateLock) {
            main.pushScreen(new ScrollingText(800, 480, new String[] {"Help"}, main, FontRenderer.instances[0]));
        }
        // Down and up are separated by a few updates so each is handled by the loop before the
        // screen stack is checked.
        main.onTouchDown(20, 470, 0);
        int count = main.updateCount;
        await(() -> main.updateCount > count + 2);
        main.onTouchUp(20, 470, 0);
        int popped = main.updateCount;
        await(() -> main.updateCount > popped + 2);
        assertNull(main.getScreen());
    }

    /** After an exit, the surface can go and a new start of the app runs the game again. */
    @Test
    public void exitReleasesTheSurfaceForANewStart() throws InterruptedException {
        exit();
        // The GameMain made before the exit is the one the new start runs.
        assertSame(GameMain.instance, start());
    }

    @Test
    public void backAndMenuKeys() {
        GameMain main = start();
        show(main, 4);
        // BACK steps back one screen at a time, 4 to 3 to 2; MENU from 5 goes straight to 2.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> main.currentId == 3);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> main.currentId == 2);
        show(main, 5);
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        await(() -> main.currentId == 2);
    }

    /** A sprite moved to the back layer is painted before, so under, the front sprites. */
    @Test
    public void backLayerIsPaintedUnderTheFront() {
        GameMain main = start();
        show(main, 4);
        // Clips records the x of each clip a sprite sets, so the first entry shows which sprite
        // painted first.
        Clips clips = new Clips();
        synchronized (main.updateLock) {
            TextBlock back = null;
            for (Object o : main.world.frontSprites) {
                if (((TextBlock) o).chars[0] == 26) {
                    back = (TextBlock) o;
                }
            }
            // The type 26 sprite is put back in the front layer before the lock is left, so later
            // frames are unchanged; more than one recorded clip shows front sprites painted after
            // it.
            main.world.moveSpriteLayer(back, true);
            main.world.paint(clips, 0);
            main.world.moveSpriteLayer(back, false);
            assertEquals(back.layoutEngine.getX(), (int) clips.xs.get(0));
            assertTrue(clips.xs.size() > 1);
        }
    }

    /** A view smaller than every zone layout hides the game behind the notice; the full size shows it again. */
    @Test
    public void viewSmallerThanEveryLayoutHidesTheGame() {
        GameMain main = start();
        // 400x240 is below every layout, so the game pauses; the full size unpauses it and updates
        // must run again.
        view.surfaceChanged(view.getHolder(), 0, 400, 240);
        assertTrue(main.paused);
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        assertFalse(main.paused);
        int count = main.updateCount;
        await(() -> main.updateCount > count + 2);
    }

    /** A freed slot that was looked up empty gives the sprite that reuses it. */
    @Test
    public void reusedSlotGivesItsNewSprite() {
        GameMain main = start();
        show(main, 4);
        synchronized (main.updateLock) {
            // The last front sprite's slot is marked dirty and flushed, which empties it; the null
            // lookup comes before the spawn, so the test covers a slot read while empty and then
            // reused by spawnSprite.
            int slot = main.world.indexOfSprite((TextBlock) main.world.frontSprites.lastElement());
            main.world.markDirty(slot);
            main.world.flushDirty();
            assertNull(main.world.getSpriteAt(slot));
            assertEquals(slot, SceneLoader.spawnSprite(4, 0, 0, Integer.MAX_VALUE, false, 2, false));
            assertNotNull(main.world.getSpriteAt(slot));
        }
    }

    /** A held bit 31 makes the mask negative; the other held bits stay held and the free ones free. */
    @Test
    public void heldBitsOfANegativeMaskStayHeld() {
        GameMain main = start();
        InputTracker tracker = InputTracker.getInstance();
        synchronized (main.updateLock) {
            // 0x80000001 holds bits 0 and 31 and is negative as an int; a holdStart of -1 marks a
            // bit not held, so bits 0 and 31 need a start time and bit 1 must have none.
            ReflectionHelpers.callInstanceMethod(tracker, "updateHoldTimes", ClassParameter.from(int.class, 0x80000001));
            long[] holdStart = ReflectionHelpers.getField(tracker, "holdStart");
            assertTrue(holdStart[0] != -1 && holdStart[31] != -1 && holdStart[1] == -1);
        }
    }

    /** Keeps the x of each clip a text sprite sets to draw itself, in the order they draw. */
    private static class Clips extends GraphicsContext {
        final List<Integer> xs = new ArrayList<>();
        /**
         * Calls with width 800 are full-screen clips and are not recorded.
         */
        public void setClip(int x, int y, int w, int h) { if (w != 800) xs.add(x); }
        /**
         * The stubs report a full 800x480 clip and do no drawing.
         */
        public int getClipX() { return 0; }
        public int getClipY() { return 0; }
        public int getClipWidth() { return 800; }
        public int getClipHeight() { return 480; }
        public void setColor(int color) {}
        public void setColor(int r, int g, int b) {}
        public int getColor() { return 0; }
        public void fillRect(int x, int y, int w, int h) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void fillOval(int x, int y, int w, int h) {}
        public void drawOval(int x, int y, int w, int h) {}
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {}
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {}
        public void clipRect(int x, int y, int w, int h) {}
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {}
    }

    @Test
    public void pauseAndResumeKeepTheGame() throws Exception {
        GameMain main = start();
        show(main, 4);
        TextBlock plot = null;
        synchronized (main.updateLock) {
            for (Object o : main.world.frontSprites) {
                if (((TextBlock) o).chars[0] == 26) {
                    plot = (TextBlock) o;
                }
            }
        }
        // Slot and serial are taken before the pause so the same sprite can be looked for
        // afterwards.
        int slot = main.world.indexOfSprite(plot);
        int serial = plot.serialNumber;
        activity.pause();
        // 100 ms lets an update in progress finish; no change over the next 300 ms shows the loop
        // stopped while paused.
        Thread.sleep(100);
        int count = main.updateCount;
        Thread.sleep(300);
        assertEquals(count, main.updateCount);
        GameView before = view;
        // The resume keeps the same GameMain but makes a new GameView; screen 4 and the sprite's
        // serial in its slot show the game state was kept.
        assertSame(main, start());
        assertNotSame(before, view);
        assertEquals(4, main.currentId);
        assertTrue(main.world.slotHasSerial(slot, serial));
    }
}
