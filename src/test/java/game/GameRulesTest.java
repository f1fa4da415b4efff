/*
 * Plays the game's rules end to end inside one Robolectric SolonGame whose GameView surface is 800
 * by 480 pixels, while GameMain's loop runs on its own thread and the tests poll it. steps counts
 * the loop's updateCount, and show moves to a screen by setNextScreen and waits until that scene
 * is built. Each read of the world or its tables goes through main.updateLock. Taps and drags are
 * MotionEvents sent to the view at sprite centres worked out from LayoutEngine world coordinates.
 * GameData arrays, World.groups and the activity are shared by all the tests, so several tests
 * clear the thresholds they read before they act.
 */
package game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import app.math.Audio;
import app.math.GameData;
import app.math.IntList;
import app.math.LayoutEngine;
import app.math.TextBlock;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import platforms.Android.GameView;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

/** The game's rule jobs, each run by the running GameMain on a scene built from the assets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class GameRulesTest {
    /** One SolonGame for the class: a second onCreate would reload GameData under the running scene. */
    private static ActivityController<SolonGame> activity;
    /**
     * The GameView child of the content view. Touches go straight to its onTouchEvent.
     */
    private static GameView view;
    private GameMain main;

    @Before
    public void start() {
        // The activity is built only once, and later tests reuse it and its running loop.
        if (activity == null) {
            activity = Robolectric.buildActivity(SolonGame.class).setup();
            view = (GameView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
            // The surface callbacks are called by hand with 800 by 480 pixels. This matches the
            // mdpi qualifier, so screen coordinates in the helpers run from 0 to 800 across and 0
            // to 480 down.
            view.surfaceCreated(view.getHolder());
            view.surfaceChanged(view.getHolder(), 0, 800, 480);
        }
        main = GameMain.instance;
        // updateCount must pass count + 2, so the loop has run at least three more updates before
        // a test starts.
        int count = main.updateCount;
        await(() -> main.updateCount > count + 2);
    }

    @AfterClass
    public static void pause() {
        activity.pause();
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 5 ms for up to 10 s, and fails the test through assertTrue once the time is
        // up.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(5);
        }
    }

    /** Waits for n more updates of the running loop. */
    private void steps(int n) {
        int count = main.updateCount;
        // The wait also ends if updateCount falls below its start value, since such a count could
        // otherwise take far longer to reach count + n.
        await(() -> main.updateCount >= count + n || main.updateCount < count);
    }

    /** Waits until the scene of the screen is loaded (its first sprite is new) and stepped. */
    private void show(int id) {
        // A matching currentId alone does not prove the scene is built, so the first sprite's
        // serial number must change as well.
        int first = firstSerial();
        main.setNextScreen(id);
        await(() -> main.currentId == id && firstSerial() != first);
        // The empty block returns only once any update that holds the lock is done. steps(3) then
        // lets the new scene run three updates.
        synchronized (main.updateLock) { }
        steps(3);
    }

    private int firstSerial() {
        synchronized (main.updateLock) {
            // Gives -1 for an empty sprite list.
            return main.world.frontSprites.isEmpty() ? -1 : ((TextBlock) main.world.frontSprites.firstElement()).serialNumber;
        }
    }

    /** Shows the farm levels (4..18) until one holds a sprite that passes the test; returns its id. */
    private int showLevelWith(IntPredicate ok) {
        // Levels are tried in order and the first match is returned, so the sprite a test gets
        // depends on level content. Throws if no level has one.
        for (int level = 4; level <= 18; level++) {
            show(level);
            synchronized (main.updateLock) {
                for (Object o : main.world.frontSprites) {
                    // The id is the sprite's index in the world, which is the key used by
                    // sprite(id) and the GameData tables.
                    int id = main.world.indexOfSprite((TextBlock) o);
                    if (ok.test(id)) return id;
                }
            }
        }
        throw new AssertionError("no level holds the sprite");
    }

    private boolean onScreen(int id) {
        // Only x is checked, against the 800-pixel width. y is not tested.
        return centre(sprite(id))[0] > 0 && centre(sprite(id))[0] < 800;
    }

    private static int firstOf(int group) {
        IntList list = World.groups[group];
        // Slots holding -1 are skipped. Gives -1 when the group has no live member.
        for (int i = 0; i < list.size; i++) if (list.items[i] != -1) return list.items[i];
        return -1;
    }

    private TextBlock spriteOfType(int type) {
        synchronized (main.updateLock) {
            // chars[0] holds the type number that the test names use.
            for (Object o : main.world.frontSprites) if (((TextBlock) o).chars[0] == type) return (TextBlock) o;
        }
        throw new AssertionError("no sprite of type " + type);
    }

    /** Under the loop's lock: World.getSpriteAt keeps a one-entry cache that the loop uses too. */
    private TextBlock sprite(int id) {
        synchronized (main.updateLock) { return main.world.getSpriteAt(id); }
    }

    /** The screen pixel at the centre of a sprite. */
    private static int[] centre(TextBlock tb) {
        LayoutEngine le = tb.layoutEngine;
        // World units divided by 2880 give screen pixels. For example, a centre at viewX + 288000
        // lands on screen x 100.
        return new int[] {(le.getWorldX() + le.getSpriteWidth() / 2 - World.viewX) / 2880,
                (le.getWorldY() + le.getSpriteHeight() / 2 - World.viewY) / 2880};
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, and three loop updates run before the next event is
        // sent.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        steps(3);
    }

    private void tap(TextBlock tb) {
        int[] c = centre(tb);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        // Two more updates let the tap's effects land before the caller asserts.
        steps(2);
    }

    private void moveTo(int id, int x, int y) {
        // Moves the sprite to absolute world coordinates while holding the loop's lock.
        synchronized (main.updateLock) { Audio.setPosition(sprite(id), x, y); }
    }

    private int intOf(app.math.IntHashtable table, int id) {
        synchronized (main.updateLock) { return (Integer) table.get(id); }
    }

    /**
     * The activity records the activities it starts with the instrumentation of the test that built
     * it, which later tests' shadowOf(activity) no longer reads.
     */
    private void assertPromo(String url) {
        // Reads the activity's own mInstrumentation field and takes its next started activity from
        // the shadow. Each call consumes one intent, so calls check launches in the order they
        // happened.
        Object instrumentation = ReflectionHelpers.getField(activity.get(), "mInstrumentation");
        Intent promo = ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getNextStartedActivity");
        // Action and data are compared as one string, so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " " + url, promo.getAction() + " " + promo.getDataString());
        assertEquals("https", promo.getData().getScheme());
    }

    /** Taps the branch (type 50) that spans screen x: the spider swings to hang below that point. */
    private void tapBranchAt(int x) {
        TextBlock branch = null;
        synchronized (main.updateLock) {
            for (Object o : main.world.frontSprites) {
                TextBlock tb = (TextBlock) o;
                if (tb.chars[0] != 50) continue;
                // The branch's left edge in screen pixels. A branch matches when left <= x < left
                // + width, and the last match in the list wins.
                int left = (tb.layoutEngine.getWorldX() - World.viewX) / 2880;
                if (left <= x && x < left + tb.layoutEngine.getSpriteWidth() / 2880) branch = tb;
            }
        }
        assertNotNull("no branch at x " + x, branch);
        // The tap lands at the given x and at the branch's vertical centre.
        int y = centre(branch)[1];
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void levelSelectUnlocksStoredProgressAndEntersTappedLevel() {
        // Stored progress is set before the level-select screen (id 3) is built.
        GameData.persistentValues[0] = 3 * 2880;
        show(3);
        IntList buttons = World.groups[61];
        int unlocked = 0;
        TextBlock level2 = null, level4 = null;
        for (int i = 0; i < buttons.size; i++) {
            int id = buttons.items[i];
            if (id == -1) continue;
            if (intOf(GameData.signs, id) == 2880) unlocked++;
            if (intOf(GameData.pickups, id) == 2 * 2880) level2 = sprite(id);
            if (intOf(GameData.pickups, id) == 4 * 2880) level4 = sprite(id);
        }
        // There are 15 buttons, one for each farm level from 4 to 18. Slots holding -1 were
        // skipped above.
        assertEquals(15, buttons.count);
        assertEquals(3, unlocked);
        // Only three buttons are unlocked, so the level-4 button must leave screen 3 in place.
        tap(level4);
        assertEquals(3, main.currentId);
        tap(level2);
        // The button whose pickups value is 2 * 2880 opens screen 2 + 3 = 5, so button n leads to
        // screen n + 3.
        await(() -> main.currentId == 2 + 3);
    }

    @Test
    public void screenButtonsOpenTheirScreens() {
        show(2);
        // On screen 2, type 12 opens screen 21 and sets thresholds[16]. Type 45 returns to 2, and
        // type 11 opens 3 and clears thresholds[16] again.
        tap(spriteOfType(12));
        await(() -> main.currentId == 21);
        assertEquals(2880, GameData.thresholds[16]);
        tap(spriteOfType(45));
        await(() -> main.currentId == 2);
        tap(spriteOfType(11));
        await(() -> main.currentId == 3);
        assertEquals(0, GameData.thresholds[16]);
        show(19);
        // Cleared first so the assertion below shows that the type-44 tap set it.
        GameData.thresholds[14] = 0;
        tap(spriteOfType(44));
        await(() -> main.currentId == 3);
        assertEquals(2880, GameData.thresholds[14]);
    }

    @Test
    public void promoButtonsOpenTheirLinks() {
        show(2);
        tap(spriteOfType(7));
        // Type 7 is tapped first, so its VIEW intent for strings[163] is the first one taken.
        assertPromo(ResourceManager.strings[163]);
        tap(spriteOfType(6));
        assertPromo(ResourceManager.strings[164]);
    }

    @Test
    public void tapOfType31TogglesIt() {
        // thresholds[16] is set by the screen-21 button in another test and is shared, so it is
        // cleared here.
        GameData.thresholds[16] = 0;
        // The levels lay it out right of the first view; it is brought into the view.
        int toggle = showLevelWith(id -> sprite(id).chars[0] == 31);
        // Placed at screen point (400, 400), which is 400 * 2880 world units past the view origin,
        // so the tap lands inside the view.
        moveTo(toggle, World.viewX + 400 * 2880, World.viewY + 400 * 2880);
        int state = intOf(GameData.pickups, toggle);
        tap(sprite(toggle));
        // The expected value flips 2880 to 0, and any other value to 2880.
        assertEquals(state == 2880 ? 0 : 2880, intOf(GameData.pickups, toggle));
    }

    @Test
    public void tapOfType50SetsTheSpidersTarget() {
        GameData.thresholds[13] = GameData.thresholds[16] = 0;
        TextBlock host = sprite(showLevelWith(id -> sprite(id).chars[0] == 50 && onScreen(id)));
        // Screen x is turned back into world units. A centre at pixel 300 gives 864000 + viewX,
        // and thresholds[0] must equal exactly that.
        int x = centre(host)[0] * 2880 + World.viewX;
        tap(host);
        assertEquals(x, GameData.thresholds[0]);
    }

    /** The first level played by two taps on its branches: the swing counts its bugs, the exit opens level 2. */
    @Test
    public void swingingThroughTheBugsToTheExitOpensTheNextLevel() {
        GameData.thresholds[13] = GameData.thresholds[16] = 0;
        // thresholds[14] is the value the screen-19 button sets. Progress 2880 makes level 1 the
        // latest one reached, so reaching the exit should raise it to 2 * 2880.
        GameData.thresholds[14] = 2880;
        GameData.persistentValues[0] = 2880;
        show(4);
        // left starts at the 800-pixel right edge, so the first bug found replaces it. exit stays
        // -1 until an exit is seen.
        int bugs = 0, left = 800, exit = -1;
        synchronized (main.updateLock) {
            for (Object o : main.world.frontSprites) {
                int id = main.world.indexOfSprite((TextBlock) o);
                if (World.groups[53].contains(id) && onScreen(id)) {
                    bugs++;
                    left = Math.min(left, centre((TextBlock) o)[0]);
                }
                if (World.groups[17].contains(id) && onScreen(id)) exit = id;
            }
        }
        // Each on-screen bug should add 2880. For example, three bugs on top of 0 give 8640.
        int collected = GameData.persistentValues[1] + bugs * 2880;
        tapBranchAt(left);
        await(() -> GameData.persistentValues[1] == collected);
        // Collecting bugs must not change progress. Only the exit does.
        assertEquals(2880, GameData.persistentValues[0]);
        tapBranchAt(centre(sprite(exit))[0]);
        await(() -> GameData.persistentValues[0] == 2 * 2880);
    }

    @Test
    public void dragOfType29MovesItAndSetsLevelOfGroup25() {
        // The knob (type 29) that the level leaves free (pickups 0), brought into the view.
        int slider = showLevelWith(id -> sprite(id).chars[0] == 29 && intOf(GameData.pickups, id) == 0);
        moveTo(slider, World.viewX + 700 * 2880, World.viewY + 300 * 2880);
        int plot = firstOf(25);
        GameData.thresholds[16] = GameData.thresholds[17] = 0;
        int[] c = centre(sprite(slider));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // The drag keeps x and moves to screen y 240.
        touch(MotionEvent.ACTION_MOVE, c[0], 240);
        touch(MotionEvent.ACTION_UP, c[0], 240);
        int y = 240 * 2880 + World.viewY;
        assertEquals(y, sprite(slider).layoutEngine.getWorldY());
        // Integer steps run left to right. With y = 115200 + 504000, 2880 * 504000 / 1008000 =
        // 1440, and * 288000 / 2880 gives 144000. The walls value is then 14400 + 182476800 *
        // 144000 / 288000 / 2880 = 14400 + 31680 = 46080.
        long level = 2880L * (y - 115200L) / 1008000L * 288000L / 2880L;
        assertEquals((int) (14400L + 182476800L * level / 288000L / 2880L), intOf(GameData.walls, plot));
    }

    /** A type-58 sprite meeting the spider (group 25) sets its doors; the status timer that starts clears them 3 s later. */
    @Test
    public void spidersStatusSetByContactExpires() {
        GameData.thresholds[15] = 0;
        // Finds a level whose spider (group 25) shares the level with at least one group-58
        // sprite. other is the first of those.
        int spider = showLevelWith(id -> World.groups[25].contains(id) && World.groups[58].count > 0), other = firstOf(58);
        LayoutEngine to = sprite(spider).layoutEngine;
        // Placed on the spider's world position to force contact.
        moveTo(other, to.getWorldX(), to.getWorldY());
        await(() -> intOf(GameData.doors, spider) == 2880);
        assertEquals(2880, GameData.thresholds[13]);
        // The 10 s budget of await covers the 3 s timer.
        await(() -> intOf(GameData.doors, spider) == 0 && GameData.thresholds[13] == 0);
    }

    @Test
    public void collisionTogglesOnceOnFirstContact() {
        // The mover (group 52) is placed on the first group-24 sprite.
        int mover = showLevelWith(id -> World.groups[52].contains(id) && World.groups[24].count > 0), target = firstOf(24);
        int before = intOf(GameData.enemies, mover);
        LayoutEngine to = sprite(target).layoutEngine;
        moveTo(mover, to.getWorldX(), to.getWorldY());
        steps(2);
        int after = intOf(GameData.enemies, mover);
        assertNotEquals(before, after);
        // The contact lasts through five more updates, but the value must stay as the first
        // contact left it.
        for (int i = 0; i < 5; i++) {
            steps(1);
            assertEquals(after, intOf(GameData.enemies, mover));
        }
    }

    /** A pair on since last tick, queried again after one sprite is recycled this tick, is not on again. */
    @Test
    public void recycledSpriteMovesAPairThatIsOnTowardOff() {
        show(4);
        // Packs the ordered pair as smaller << 17 plus larger << 1. For a = 3 and b = 5 this gives
        // 393216 + 10 = 393226, and swapping a and b gives the same key.
        int a = firstOf(25), b = firstOf(53), key = (Math.min(a, b) << 17) + (Math.max(a, b) << 1);
        synchronized (main.updateLock) {
            // The pair is marked on in currentStates, as if it had been on since the last tick.
            app.math.IntHashtable current = ReflectionHelpers.getStaticField(TickScheduler.class, "currentStates");
            Object on = ReflectionHelpers.getStaticField(TickScheduler.class, "stateOn");
            current.put(key, on);
            Object first = pairState(a, b);
            // The recycled flag is raised only for the second query, then restored at once.
            sprite(a).recycled = true;
            Object again = pairState(a, b);
            sprite(a).recycled = false;
            // The key is taken out of both tables, all under the lock, so the running loop never
            // sees the forced state.
            current.remove(key);
            ((app.math.IntHashtable) ReflectionHelpers.getStaticField(TickScheduler.class, "nextStates")).remove(key);
            assertNotSame(on, first);
            assertNotSame(on, again);
        }
    }

    private Object pairState(int a, int b) {
        // Calls TickScheduler's updateState(World, int, int, boolean) by reflection, with false as
        // the last argument.
        return ReflectionHelpers.callStaticMethod(TickScheduler.class, "updateState", ClassParameter.from(World.class, main.world),
                ClassParameter.from(int.class, a), ClassParameter.from(int.class, b), ClassParameter.from(boolean.class, false));
    }

    @Test
    public void cropRuleRunsItsHandlerOncePerEdge() {
        int id = showLevelWith(i -> World.groups[55].contains(i));
        // The crop's signs and exits values are taken as its anchor x and y.
        int anchorX = intOf(GameData.signs, id), anchorY = intOf(GameData.exits, id);
        for (int edge = 0; edge < 2; edge++) {
            // Pushed right of the anchor by 2 * thresholds[2] plus 288000 (100 screen pixels).
            moveTo(id, anchorX + 2 * GameData.thresholds[2] + 288000, anchorY);
            await(() -> sprite(id).layoutEngine.getWorldX() == anchorX);
            // Two passes check that the return is handled again on the second edge, each ending
            // with the id's growthTimes entry removed.
            await(() -> !CropTicker.growthTimes.containsKey(id));
        }
    }

    @Test
    public void spriteOfGroup60LeavingTheWorldIsRemoved() {
        int id = showLevelWith(i -> World.groups[60].contains(i));
        // A world y of 1670400 (580 * 2880) is used as the point outside the world.
        moveTo(id, sprite(id).layoutEngine.getWorldX(), 1670400);
        await(() -> { synchronized (main.updateLock) { return !World.groups[60].contains(id); } });
    }

    @Test
    public void timersFireInTimeOrderCancelledOnesDoNot() {
        show(3);
        int target = firstOf(61);
        synchronized (main.updateLock) {
            int serial = sprite(target).serialNumber;
            GameData.thresholds[12] = GameData.thresholds[13] = 2880;
            // All timer setup runs under the lock, so the loop sees all four calls at once.
            GameData.pickups.put(target, Integer.valueOf(288000 - 14400));
            // Three timers are set on the first level button: 12 after 800, 1 after 100 and 2
            // after 150. Timer 2 is then cancelled.
            Audio.scheduleTimer(12, target, serial, 800, true);
            Audio.scheduleTimer(1, target, serial, 100, true);
            Audio.scheduleTimer(2, target, serial, 150, true);
            Audio.cancelEvent(2);
        }
        await(() -> GameData.thresholds[12] == 0);
        // The screen must still be 3 when thresholds[12] reaches 0, and must change to 2 only
        // afterwards.
        assertEquals(3, main.currentId);
        await(() -> main.currentId == 2);
        assertEquals(2880, GameData.thresholds[13]);
    }
}
