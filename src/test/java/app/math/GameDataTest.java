package app.math;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    @Test
    public void savesProgressAndLoadsItBackAtStart() {
        Robolectric.buildActivity(SolonGame.class).create();
        assertEquals(2880, GameData.persistentValues[0]);
        // The two values differ from each other and from the default, so a swapped or lost save
        // fails.
        GameData.persistentValues[0] = 6 * 2880;
        GameData.persistentValues[1] = 17 * 2880;
        GameData.savePersistent();
        // A second create reloads from storage and replaces the values set above.
        Robolectric.buildActivity(SolonGame.class).create();
        assertEquals(6 * 2880, GameData.persistentValues[0]);
        assertEquals(17 * 2880, GameData.persistentValues[1]);
    }

    /**
     * A text object that an LR script (animationData[0..21]) leaves without a size, or too small for
     * a glyph of the smallest font (12 px), has no text; the level-end panel's buttons (scripts 5 and
     * 11, kinds 69 and 70) say different words.
     */
    @Test
    public void textObjectsTooSmallForAGlyphHaveNoTextAndPanelButtonsDiffer() {
        Robolectric.buildActivity(SolonGame.class).create();
        String[] first = new String[22];
        for (int s = 0; s < 22; s++) {
            // Entry 0 of each script is skipped. Objects start at entry 1, so the object number is
            // i - 1.
            for (int i = 1; i < GameData.animationData[s].length; i++) {
                int[] row = GameData.animationData[s][i];
                // A missing field 3, 4 or 12 stays 0, so an object with no size always counts as
                // too small.
                int w = 0, h = 0, text = 0;
                // Fields 5 and 6 take three colour pairs unless switched off (-1).
                for (int j = 0; j < row.length; j += (row[j] == 5 || row[j] == 6) && row[j + 1] != -1 ? 6 : 2) {
                    if (row[j] == 3) w = row[j + 1];
                    if (row[j] == 4) h = row[j + 1];
                    if (row[j] == 12) text = row[j + 1];
                }
                // first keeps the text of each script's first object; scripts 5 and 11 are
                // compared at the end.
                if (i == 1) first[s] = ResourceManager.strings[text];
                if (Math.min(w, h) < 12 * 2880) assertEquals("script " + s + " object " + (i - 1), "", ResourceManager.strings[text]);
            }
        }
        assertNotEquals(first[5], first[11]);
    }
}
