package game;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.ViewGroup;
import app.math.TextBlock;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import platforms.Android.GameView;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class GameMainTest {
    /** One SolonGame for all tests: a second onCreate would reload GameData under the running scene. */
    private static ActivityController<SolonGame> activity;
    private GameView view;

    /** SolonGame resumes and makes its GameView; the test plays the device's surface callbacks. */
    private GameMain start() {
        if (activity == null) {
            activity = Robolectric.buildActivity(SolonGame.class).setup();
        } else {
            activity.resume();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        view = (GameView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        GameMain main = GameMain.instance;
        int count = main.updateCount;
        await(() -> main.updateCount != count && main.updateCount > 2);
        return main;
    }

    @After
    public void pause() {
        if (activity != null) {
            activity.pause();
        }
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void show(GameMain main, int id) {
        main.setNextScreen(id);
        await(() -> main.currentId == id && main.updateCount > 2);
        synchronized (main.updateLock) {
        }
    }

    /** True when a sprite of the current scene carries the given type first. */
    private static boolean shows(GameMain main, int type) {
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

    @Test
    public void startLoadsTheFirstSceneAndStepsIt() {
        GameMain main = start();
        int ticks = main.elapsedTicks;
        await(() -> main.elapsedTicks > ticks + 100);
        assertEquals(0, main.currentId);
        assertTrue(shows(main, 3));
    }

    @Test
    public void screenChangesLoadTheirScenes() {
        GameMain main = start();
        show(main, 2);
        assertTrue(shows(main, 11) && shows(main, 12));
        show(main, 3);
        assertTrue(shows(main, 45) && !shows(main, 11));
        show(main, 4);
        assertFalse(World.groups[25].size == 0);
        FarmController.resetDailyCounter(0);
        await(() -> main.currentId == 5 && main.updateCount > 2);
        int serial = firstSerial(main);
        FarmController.resetCycleCounter(0);
        await(() -> firstSerial(main) != serial && main.updateCount > 2);
        assertEquals(5, main.currentId);
    }

    @Test
    public void backAndMenuKeys() {
        GameMain main = start();
        show(main, 4);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> main.currentId == 3);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> main.currentId == 2);
        show(main, 5);
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        await(() -> main.currentId == 2);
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
        int slot = main.world.indexOfSprite(plot);
        int serial = plot.serialNumber;
        activity.pause();
        Thread.sleep(100);
        int count = main.updateCount;
        Thread.sleep(300);
        assertEquals(count, main.updateCount);
        GameView before = view;
        assertSame(main, start());
        assertNotSame(before, view);
        assertEquals(4, main.currentId);
        assertTrue(main.world.hasSpriteType(slot, serial));
    }
}
