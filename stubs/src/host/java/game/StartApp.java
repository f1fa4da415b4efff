package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import app.math.GameData;
import app.math.LayoutEngine;
import app.math.TextBlock;
import app.math.Viewport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import platforms.Android.GameView;
import platforms.Android.LauncherActivity;
import platforms.Android.SolonGame;
import stubs.ConsoleApp;

/**
 * Starts the app as a device would (README "Start the app"); the pom keeps it out of the test run.
 * The host's part only: the main looper, the started activity, the surface callbacks and the input.
 * -Dstart.seconds=10  run time; it stops earlier when the app exits (SolonGame finishing) and no START follows
 * -Dstart.input="2:400,240 4:BACK 6:MENU 9:START"  at second 2 a tap at screen x,y (800x480); BACK/MENU keys;
 *   START, after the app exited, starts it again from the launcher in the same process
 * -Dstart.console=true  with the console stand-in registered, else as a device without the console
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {
    private long start;
    private String lastInput;
    private long lastInputAt;

    private void print(String line) {
        System.out.printf("[%5.1fs] %s%n", (System.currentTimeMillis() - start) / 1000.0, line);
    }

    private static void step() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void start() throws Exception {
        start = System.currentTimeMillis();
        long end = start + 1000 * Long.getLong("start.seconds", 10);
        List<String[]> input = new ArrayList<>();
        for (String item : System.getProperty("start.input", "").trim().split("\\s+")) {
            if (item.contains(":")) input.add(item.split(":", 2));
        }
        if (Boolean.getBoolean("start.console")) {
            ConsoleApp.install(14);
            print("console stand-in registered");
        }
        int noticed = 0, alarmsSeen = 0, logged = 0;
        while (true) {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            while (intent == null && !launcher.isFinishing() && System.currentTimeMillis() < end) {
                step();
                intent = shadowOf(launcher).getNextStartedActivity();
            }
            print("LauncherActivity started " + (intent == null ? "nothing" : intent.getComponent().flattenToShortString()));
            if (intent == null || !SolonGame.class.getName().equals(intent.getComponent().getClassName())) return;
            ActivityController<SolonGame> controller = Robolectric.buildActivity(SolonGame.class, intent).setup();
            SolonGame game = controller.get();
            ViewGroup content = game.findViewById(android.R.id.content);
            while (content.getChildCount() == 0 && System.currentTimeMillis() < end) step();
            GameView view = (GameView) content.getChildAt(0);
            view.surfaceCreated(view.getHolder());
            view.surfaceChanged(view.getHolder(), 0, 800, 480);
            print("GameView surface created, 800x480");
            NotificationManager notifications = game.getSystemService(NotificationManager.class);
            AlarmManager alarms = game.getSystemService(AlarmManager.class);
            int shown = -1;
            long listAt = 0;
            while (System.currentTimeMillis() < end && !game.isFinishing()) {
                step();
                long now = System.currentTimeMillis() - start;
                while (!input.isEmpty() && !input.get(0)[1].equalsIgnoreCase("START") && Double.parseDouble(input.get(0)[0]) * 1000 <= now) send(view, input.remove(0)[1]);
                GameMain main = GameMain.instance;
                synchronized (main.updateLock) {
                    if (main.currentId != shown) {
                        boolean byInput = lastInput != null && now - lastInputAt < 1500;
                        print("screen " + (shown < 0 ? "" : shown + " -> ") + main.currentId + (byInput ? " (after " + lastInput + ")" : ""));
                        lastInput = byInput ? null : lastInput;
                        shown = main.currentId;
                        listAt = now + 500;
                    } else if (listAt != 0 && now >= listAt) {
                        listSprites(main); // once per scene shown, when it has settled
                        listAt = 0;
                    }
                }
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (; logged < logs.size(); logged++) {
                    ShadowLog.LogItem item = logs.get(logged);
                    if (!item.tag.equals("LifecycleMonitor")) print("log " + item.type + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " " + android.util.Log.getStackTraceString(item.throwable)));
                }
                List<Notification> posted = shadowOf(notifications).getAllNotifications();
                for (; noticed < posted.size(); noticed++) {
                    Notification n = posted.get(noticed);
                    print("notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                int set = shadowOf(alarms).getScheduledAlarms().size();
                if (set != alarmsSeen) print("alarms scheduled: " + (alarmsSeen = set));
            }
            print(game.isFinishing() ? "app exited (SolonGame finishing), saved " + GameData.persistentKeys[0] + "=" + GameData.persistentValues[0] / 2880
                + " " + GameData.persistentKeys[1] + "=" + GameData.persistentValues[1] / 2880 : "stopped after " + (System.currentTimeMillis() - start) / 1000 + " s");
            controller.pause();
            if (!game.isFinishing()) return;
            view.surfaceDestroyed(view.getHolder());
            controller.stop().destroy();
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null) print("SolonGame started " + (next.getComponent() == null ? next : next.getComponent().flattenToShortString()));
            // START after the app exited: the launcher icon again, in the same process.
            if (input.isEmpty() || !input.get(0)[1].equalsIgnoreCase("START")) return;
            while (Double.parseDouble(input.get(0)[0]) * 1000 > System.currentTimeMillis() - start) step();
            print("input " + input.remove(0)[1].toUpperCase());
        }
    }

    /** Sprites by type (TextBlock.chars[0]) and each one's screen rectangle, where a tap hits it. */
    private void listSprites(GameMain main) {
        Map<Integer, StringBuilder> byType = new TreeMap<>();
        int stepX = Viewport.scaleX(1), stepY = Viewport.scaleY(1);
        for (Object o : main.world.frontSprites) {
            TextBlock sprite = (TextBlock) o;
            StringBuilder line = byType.computeIfAbsent(sprite.chars.length == 0 ? -1 : (int) sprite.chars[0], t -> new StringBuilder());
            LayoutEngine at = sprite.layoutEngine;
            line.append(line.length() == 0 ? "" : " ").append(at == null ? "[-]" : String.format("[%d,%d %dx%d]",
                    (at.getWorldX() - World.viewX) / stepX, (at.getWorldY() - World.viewY) / stepY, at.getSpriteWidth() / stepX, at.getSpriteHeight() / stepY));
        }
        print("  " + main.world.frontSprites.size() + " sprites; by type, screen rectangles [x,y wxh]:");
        byType.forEach((type, rects) -> print("  type " + type + " x" + rects.chars().filter(c -> c == '[').count() + ": " + rects));
    }

    private void send(GameView view, String action) throws InterruptedException {
        lastInput = action.contains(",") ? "tap " + action : action.toUpperCase();
        lastInputAt = System.currentTimeMillis() - start;
        print("input " + lastInput);
        if (!action.contains(",")) {
            int code = lastInput.equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            return;
        }
        String[] xy = action.split(",");
        float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        step();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
