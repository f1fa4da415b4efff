/*
 * Robolectric tests of Audio: an unlock request goes through ServiceManager's worker to the
 * service and its reply updates Audio's state, and setMode with id 5 switches GameMain to the
 * counter screen and back again.
 */
package app.math;

import static org.junit.Assert.*;

import game.GameLoop;
import game.GameMain;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import platforms.Android.GameView;
import platforms.Android.GraphicsContext;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class AudioRequestsTest {
    /** SolonGame starts ServiceManager's worker with the in-memory service (no console app). */
    @Test
    public void requestsReachTheServiceAndRepliesReachAudio() throws Exception {
        // setup runs the full lifecycle so the worker starts; the finally block pauses the
        // activity even when an assert fails.
        ActivityController<SolonGame> activity = Robolectric.buildActivity(SolonGame.class).setup();
        try {
            Audio.unlock("farm");
            // A code of 2 means no reply yet; the loop polls every 20 ms for at most 250 passes,
            // about 5 seconds, before the reply code 1 is expected.
            for (int i = 0; i < 250 && responseCode() == 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(1, responseCode());
            // After the reply, bonus can be unlocked but is not yet unlocked.
            assertTrue(Audio.canUnlock("bonus"));
            assertFalse(Audio.isUnlocked("bonus"));
        } finally {
            activity.pause();
        }
    }

    /** Ids of 2 and above open the counter screen; the next call goes back to the screen open before it. */
    @Test
    public void leavingTheCounterScreenReturnsToThePreviousScreen() {
        SolonGame game = Robolectric.buildActivity(SolonGame.class).create().get();
        GameLoop.zoneWidth = 800;
        GameLoop.zoneHeight = 480;
        Viewport.initScale();
        ResourceManager.loadTables();
        // Scenes upload their textures; a GL that draws nothing will do.
        GraphicsContext.gl10 = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] {GL11.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        GameMain.create(new GameView(game));
        // Screen 3 is opened first so the second setMode has a screen to go back to: the first
        // call moves to GameMain.counter, the second returns to 3.
        GameMain.instance.loadScreen(3);
        Audio.setMode(5);
        assertEquals(GameMain.counter, GameMain.instance.currentId);
        Audio.setMode(5);
        assertEquals(3, GameMain.instance.currentId);
    }

    /**
     * Wrapped so the loop condition reads the static field again on each pass.
     */
    private static int responseCode() {
        return Audio.responseCode;
    }
}
