package app.math;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.ViewGroup;
import game.GameLoop;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import platforms.Android.GameView;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class SpriteGeometryTest {
    /** With zone width 800, world X 1000 is 1000 scaled units past a multiple of 2880, so it snaps back by 1000. */
    @Test
    public void snapOffsetOfAWideWorldX() {
        Robolectric.buildActivity(SolonGame.class).create();
        GameLoop.zoneWidth = 800;
        GameLoop.zoneHeight = 480;
        Viewport.initScale();
        LayoutEngine engine = new LayoutEngine();
        engine.init(2880, 2880, null, false);
        engine.setPosition(1000, 0);
        assertEquals(-1000, engine.offsetX);
        engine.setPosition(3000, 0);
        // 3000 mod 2880 is 120, so the position snaps back by 120.
        assertEquals(-120, engine.offsetX);
    }

    /** A shape with a link object (type 3) turns with its layout engine and takes edits afterwards. */
    @Test
    public void shapeWithALinkObjectTurnsAndTakesEdits() throws Exception {
        Robolectric.buildActivity(SolonGame.class).create();
        TextBlock block = TextBlock.obtainWithLayout(new short[] {1}, 10, 10, 0, 0, 0, new int[] {0, 3}, false);
        block.layoutEngine.setMode(2);                  // horizontal flip
        block.lineInfo.setValue(3, 2880);               // object 0 one unit wide
        Field field = LevelRenderer.class.getDeclaredField("originalObjects");
        field.setAccessible(true);
        // The flip is set first and the edit after it, so this checks that edits still reach the
        // original objects.
        assertEquals(9 * 2880, ((int[][]) field.get(block.lineInfo))[0][1]);
    }

    /** Offsets that are multiples of 32 compare word-aligned columns only. */
    @Test
    public void overlapAtAWholeWordOffset() {
        // Only wide's columns 64 to 95 are set. At offset 32, left's set columns 0 to 31 fall on
        // wide's clear columns 32 to 63.
        int[] wide = new int[96];
        Arrays.fill(wide, 64, 96, 0xFF000000);
        int[] left = new int[64];
        Arrays.fill(left, 0, 32, 0xFF000000);
        int[] dot = new int[64];
        // At offset 32, column 40 lands on wide column 72, which is set.
        dot[40] = 0xFF000000;
        AnimFrame frame = new AnimFrame(wide, 96, 1, 0);
        assertFalse(frame.overlaps(new AnimFrame(left, 64, 1, 0), 32, 0));
        assertTrue(frame.overlaps(new AnimFrame(dot, 64, 1, 0), 32, 0));
    }

    /** A tap that comes after the surface is created but before the loop's first layout is taken, not a crash. */
    @Test
    public void touchBeforeTheFirstLayout() {
        ActivityController<SolonGame> activity = Robolectric.buildActivity(SolonGame.class).setup();
        GameView view = (GameView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        // The tap at 151, 80 falls inside the view. The test passes when no exception is thrown.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 151, 80, 0));
        // Pausing leaves the activity stopped for the next test.
        activity.pause();
    }
}
