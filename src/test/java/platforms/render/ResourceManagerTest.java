package platforms.render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import app.math.Display;
import java.io.File;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import platforms.Android.GraphicsContext;
import platforms.Android.SolonGame;
import platforms.Android.tools.Texture;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    private SolonGame game;

    @Before
    public void createGame() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // SolonGame.onCreate loads the data, the settings and then ResourceManager (strings, sounds).
        game = Robolectric.buildActivity(SolonGame.class).create().get();
    }

    @Test
    public void countsImageReferencesFreesUnusedAndReloads() {
        // GL stand-in: every call does nothing and glGetError reports no error.
        GraphicsContext.gl10 = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] {GL11.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        Texture held = ResourceManager.getImage((short) 10, "images");
        Texture released = ResourceManager.getImage((short) 11, "images");
        assertSame(held, ResourceManager.getImage((short) 10, "images"));
        ResourceManager.releaseImage((short) 10);
        ResourceManager.releaseImage((short) 11);
        // Short of memory: only the image nobody holds any more is freed.
        ResourceManager.runWithMemory("test", 20000000, () -> { }, false);
        assertSame(held, ResourceManager.getImage((short) 10, "images"));
        assertNotSame(released, ResourceManager.getImage((short) 11, "images"));
        int used = ResourceManager.usedMemory;
        ResourceManager.unloadAll();
        int unloaded = ResourceManager.usedMemory;
        assertTrue(unloaded < used);
        held.bind();
        assertEquals(unloaded + held.getWidth() * held.getHeight(), ResourceManager.usedMemory);
    }

    @Test
    public void playsSoundsInTwoGroupsPausesResumesAndReplacesFailedPlayer() {
        assertTrue(new File(game.getFilesDir(), ResourceManager.soundKey(7)).exists());
        Display.setMaxB(40);
        ResourceManager.playSound(7, 1, true, 0);
        ResourceManager.playSound(1, 0, false, 0);
        MediaPlayer music = player(7);
        assertTrue(shadowOf(music).isReallyPlaying());
        assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
        assertEquals(Display.getPrimaryVolume() / 100f, shadowOf(player(1)).getLeftVolume(), 0.001f);
        ResourceManager.pauseAll();
        assertFalse(shadowOf(music).isReallyPlaying());
        ResourceManager.resume();
        music = player(7);
        assertTrue(shadowOf(music).isReallyPlaying());
        shadowOf(music).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotNull(player(7));
        assertNotSame(music, player(7));
    }

    private static MediaPlayer player(int sound) {
        for (int i = 0; i < 8; i++) {
            if (ResourceManager.playing[i] && (ResourceManager.playerSounds[i] & 0xFFFF) == sound) {
                return (MediaPlayer) ResourceManager.players[i];
            }
        }
        return null;
    }
}
