/*
 * Checks that Display's settings survive a save and load, and that a load with the configuration
 * file deleted gives the default values.
 */
package app.math;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.FileStorage;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
    @Test
    public void savesSettingsAndLoadsThemBackOrKeepsDefaults() throws Exception {
        Robolectric.buildActivity(SolonGame.class).create();
        // These values differ from the ones set before load, so the asserts can pass only if load
        // read them from the file.
        Display.setMaxScale(320);
        Display.setPrimaryVolume(30);
        Display.setSecondaryVolume(70);
        Display.save();
        Display.setMaxScale(0);
        Display.setPrimaryVolume(100);
        Display.setSecondaryVolume(100);
        Display.load();
        assertEquals(320, Display.getMaxScale());
        assertEquals(30, Display.getPrimaryVolume());
        assertEquals(70, Display.getSecondaryVolume());
        // With no file, load sets defaults instead of keeping the saved values: scale 0, volume
        // 100, speed factor 5.
        FileStorage.deleteFile("configuration");
        Display.load();
        assertEquals(0, Display.getMaxScale());
        assertEquals(100, Display.getPrimaryVolume());
        assertEquals(5, Display.getSpeedFactor());
    }
}
