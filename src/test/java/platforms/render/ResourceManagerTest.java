/*
 * Tests ResourceManager in a SolonGame created under Robolectric. Image references are counted, so
 * a memory request frees only unreferenced textures, and unloadAll drops textures that bind loads
 * again. Sounds play on eight players whose volume depends on the group argument, and they pause,
 * resume and recover from a player error. Reflection sets the private per-player arrays to check
 * that the group ranks ahead of idle time and the playing flag.
 */
package platforms.render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import app.math.Display;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
    /**
     * Kept for getFilesDir in the sound test.
     */
    private SolonGame game;

    @Before
    public void createGame() {
        // Every data source reports a 60000 ms duration and no preparation delay, so the shadow
        // MediaPlayers have media info for any sound file.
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
        // Asking again for id 10 returns the loaded Texture. Image 10 now holds two references and
        // image 11 holds one.
        assertSame(held, ResourceManager.getImage((short) 10, "images"));
        ResourceManager.releaseImage((short) 10);
        // After these releases image 10 keeps one reference and image 11 has none.
        ResourceManager.releaseImage((short) 11);
        // Short of memory: only the image nobody holds any more is freed.
        ResourceManager.runWithMemory("test", 20000000, () -> { }, false);
        assertSame(held, ResourceManager.getImage((short) 10, "images"));
        // A different Texture object for id 11 shows that it was freed and loaded anew.
        assertNotSame(released, ResourceManager.getImage((short) 11, "images"));
        int used = ResourceManager.usedMemory;
        ResourceManager.unloadAll();
        int unloaded = ResourceManager.usedMemory;
        assertTrue(unloaded < used);
        held.bind();
        // Binding reloads the held texture and adds width times height back. An 80x80 image would
        // add 6400.
        assertEquals(unloaded + held.getWidth() * held.getHeight(), ResourceManager.usedMemory);
    }

    @Test
    public void playsSoundsInTwoGroupsPausesResumesAndReplacesFailedPlayer() {
        // The file already exists before any playSound, so activity creation wrote sound 7 out
        // under its soundKey name.
        assertTrue(new File(game.getFilesDir(), ResourceManager.soundKey(7)).exists());
        Display.setSecondaryVolume(40);
        ResourceManager.playSound(7, 1, true, 0);
        ResourceManager.playSound(1, 0, false, 0);
        MediaPlayer music = player(7);
        assertTrue(shadowOf(music).isReallyPlaying());
        // Sound 7 was started with group argument 1, so it takes the secondary volume: 40 / 100 =
        // 0.4.
        assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
        // Sound 1, with group argument 0, follows the primary volume instead.
        assertEquals(Display.getPrimaryVolume() / 100f, shadowOf(player(1)).getLeftVolume(), 0.001f);
        ResourceManager.pauseAll();
        assertFalse(shadowOf(music).isReallyPlaying());
        ResourceManager.resume();
        // Looked up again after resume rather than reusing the earlier reference.
        music = player(7);
        assertTrue(shadowOf(music).isReallyPlaying());
        shadowOf(music).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotNull(player(7));
        // After the error listener fires, sound 7 is still playing, but on a different MediaPlayer
        // object.
        assertNotSame(music, player(7));
    }

    /** The group outranks idle time and the playing flag, both when a free player is picked and when players are unloaded. */
    @Test
    public void lowerGroupOutranksIdleTimeAndPlaying() throws Exception {
        int[] groups = (int[]) field("playerGroups");
        long[] lastUsed = (long[]) field("lastUsed");
        int[] sounds = ResourceManager.playerSounds;
        boolean[] playing = ResourceManager.playing;
        // Copies of the shared static arrays, written back at the end for the tests that follow.
        int[][] saved = { groups.clone(), sounds.clone() };
        long[] savedTimes = lastUsed.clone();
        boolean[] savedPlaying = playing.clone();
        long now = System.currentTimeMillis();
        // All eight players are made busy, in group 3, with sound -10, which matches no real id.
        for (int i = 0; i < 8; i++) {
            groups[i] = 3;
            sounds[i] = -10;
            playing[i] = true;
        }
        // Player 0: group 0, used 10 ms ago; player 1: group 1, idle for about 17 minutes.
        groups[0] = 0;
        sounds[0] = 1;
        playing[0] = false;
        lastUsed[0] = now - 10;
        groups[1] = 1;
        sounds[1] = 1;
        playing[1] = false;
        lastUsed[1] = now - 1000000;
        Method find = ResourceManager.class.getDeclaredMethod("findFreePlayer", int.class, boolean.class, int.class);
        find.setAccessible(true);
        // Player 0 is chosen for its lower group, although player 1 has been idle for about
        // 1000000 ms and player 0 for only 10.
        assertEquals(0, find.invoke(null, 1, false, 2));
        // A playing group 0 player is still unloaded before an idle group 1 one.
        playing[0] = true;
        Method rank = ResourceManager.class.getDeclaredMethod("rankPlayers", int.class, boolean.class);
        rank.setAccessible(true);
        // Player 0 still ranks first while playing. The six group 3 players all get -2.
        assertArrayEquals(new int[] {0, 1, -2, -2, -2, -2, -2, -2}, (int[]) rank.invoke(null, 1, false));
        System.arraycopy(saved[0], 0, groups, 0, 8);
        System.arraycopy(saved[1], 0, sounds, 0, 8);
        System.arraycopy(savedTimes, 0, lastUsed, 0, 8);
        System.arraycopy(savedPlaying, 0, playing, 0, 8);
    }

    /**
     * Reads a private static field of ResourceManager, hence get(null).
     */
    private static Object field(String name) throws ReflectiveOperationException {
        Field field = ResourceManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static MediaPlayer player(int sound) {
        for (int i = 0; i < 8; i++) {
            // The sound id sits in the low 16 bits of playerSounds. A value of -10 masks to 65526.
            if (ResourceManager.playing[i] && (ResourceManager.playerSounds[i] & 0xFFFF) == sound) {
                return (MediaPlayer) ResourceManager.players[i];
            }
        }
        return null;
    }
}
