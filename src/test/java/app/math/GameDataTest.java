package app.math;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    @Test
    public void savesProgressAndLoadsItBackAtStart() {
        Robolectric.buildActivity(SolonGame.class).create();
        assertEquals(2880, GameData.persistentValues[0]);
        GameData.persistentValues[0] = 6 * 2880;
        GameData.persistentValues[1] = 17 * 2880;
        GameData.savePersistent();
        Robolectric.buildActivity(SolonGame.class).create();
        assertEquals(6 * 2880, GameData.persistentValues[0]);
        assertEquals(17 * 2880, GameData.persistentValues[1]);
    }
}
