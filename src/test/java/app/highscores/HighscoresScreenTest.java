/*
 * Robolectric tests of the highscores screen and the screens it opens: saving a score and reading
 * it back from the record file, the menu's reset path, ScrollingText scrolling and going back,
 * falling back to zeroed scores on short record files, and tap selection in an ItemRow. Before
 * each test, pushHighscores builds a SolonGame, sets an 800x480 zone, loads the tables, creates
 * GameMain and pushes a new HighscoresScreen, so every test starts with that screen on top of the
 * stack.
 */
package app.highscores;

import static org.junit.Assert.*;

import app.math.Viewport;
import game.GameLoop;
import game.GameMain;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.FileStorage;
import platforms.Android.GameView;
import platforms.Android.SolonGame;
import platforms.render.FontRenderer;
import platforms.render.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class HighscoresScreenTest {
    private GameMain main;
    private HighscoresScreen screen;

    @Before
    public void pushHighscores() {
        // The activity is only created, not resumed; it serves as the context handed to GameView
        // below.
        SolonGame game = Robolectric.buildActivity(SolonGame.class).create().get();
        GameLoop.zoneWidth = 800;
        GameLoop.zoneHeight = 480;
        Viewport.initScale();
        ResourceManager.loadTables();
        GameMain.create(new GameView(game));
        main = GameMain.instance;
        screen = new HighscoresScreen(800, 480, main, FontRenderer.instances[0]);
        main.pushScreen(screen);
    }

    @Test
    public void placesScoreSavesAndResetsFromMenu() throws Exception {
        // addScore writes the record file, so a second screen built afterwards must read the new
        // score back in first place, under the default name AAA.
        screen.addScore(1234);
        HighscoresScreen reread = new HighscoresScreen(800, 480, main, FontRenderer.instances[0]);
        assertEquals("AAA", ((String[]) field(reread, "names"))[0]);
        assertEquals("1234", ((String[]) field(reread, "scores"))[0]);
        // The same input bit is used twice: on the highscores screen it opens an ItemRow, and on
        // that row it takes the Reset entry, which returns to the highscores screen.
        screen.processInput(1 << 29);                  // Menu
        assertTrue(main.getScreen() instanceof ItemRow);
        main.getScreen().processInput(1 << 29);        // Reset
        assertSame(screen, main.getScreen());
        // A screen built after the reset reads the file again and must show 0000 at the top.
        reread = new HighscoresScreen(800, 480, main, FontRenderer.instances[0]);
        assertEquals("0000", ((String[]) field(reread, "scores"))[0]);
    }

    @Test
    public void scrollingTextScrollsAndGoesBackOnItsLabel() throws Exception {
        ScrollingText text = new ScrollingText(800, 480, new String[] {"Help", "Tap a crop to harvest it"}, main, FontRenderer.instances[0]);
        main.pushScreen(text);
        // The offset is read before the tick: 100 ms at 20 px a second is 20 * 100 / 1000 = 2 px,
        // so it must drop by exactly 2.
        int offset = (Integer) field(text, "scrollOffset");
        text.onTick(100);                               // 20 px a second
        assertEquals(offset - 2, field(text, "scrollOffset"));
        text.processInput(1 << 28);                     // Back
        assertSame(screen, main.getScreen());
    }

    @Test
    public void emptyOrTruncatedRecordsFileResetsTheScores() throws Exception {
        // Three damaged files: empty, a leading 3 followed by only two letters, and a full first
        // name and score followed by a cut-off second entry. Each must leave the screen with an
        // empty first name and a 0000 score rather than keep what was read before the break.
        for (byte[] data : new byte[][] {{}, {3, 'A', 'B'}, {3, 'A', 'B', 'C', 4, '1', '2', '3', '4', 1, 3, 'D'}}) {
            FileStorage.writeFile("HighscoresRecord", data);
            HighscoresScreen reread = new HighscoresScreen(800, 480, main, FontRenderer.instances[0]);
            assertEquals("", ((String[]) field(reread, "names"))[0]);
            assertEquals("0000", ((String[]) field(reread, "scores"))[0]);
        }
    }

    /** A bottom-aligned stack (alignment 3, layout 1) right of the screen edge: a tap picks the item under it. */
    @Test
    public void stackedRowTapSelectsTheItemUnderIt() {
        FontRenderer font = FontRenderer.instances[0];
        // The row spans x 100 to 700, so x 650 in both taps is inside it; only y decides the item.
        ItemRow row = new ItemRow(100, 0, 600, 480, 3, 1, 6, main, font);
        row.addItem(new ListItem("One", font, font));
        row.addItem(new ListItem("Two", font, font));
        // With item height h, y = 480 - h/2 is mid-height of the bottom item, Two, and y = 480 -
        // 2h lies above Two's band, which must select One.
        int height = new ListItem("Two", font, font).getItemHeight(600);
        row.handlePointer(650, 480 - height / 2, false);
        assertEquals("Two", row.getSelectedItem().getText());
        row.handlePointer(650, 480 - height * 2, false);
        assertEquals("One", row.getSelectedItem().getText());
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared there.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
