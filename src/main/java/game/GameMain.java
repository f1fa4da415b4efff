package game;

import app.math.GameData;
import app.math.TextBlock;
import app.timer.TimerEntry;
import app.timer.TimerQueue;
import platforms.Android.GameView;
import platforms.Android.GraphicsContext;
import platforms.render.ResourceManager;

import java.util.Vector;

/**
 * The game: builds the world and the rule objects once, steps them through GameLoop and loads
 * the scene of each screen id (0..20 loadLevelN, 21 loadStartScene). Screen 1 is the first (its
 * type-8 timer moves on), 2 the menu (TouchTracker type 45), 3 the level select (type 44), 4..18
 * the levels it opens.
 */
public final class GameMain extends GameLoop {
    /**
     * Set by the one constructor call; create never builds a second game.
     */
    public static GameMain instance = null;
    /** Audio.setMode's counter screen, which setMode opens for ids of 2 and above. */
    public static int counter = 0;
    public static int mapWidth;
    public static int mapHeight;
    public static int centerOffsetX;
    public static int centerOffsetY;
    public static int screenWidth;
    public static int screenHeight;
    public static int scrollX;
    public static int scrollY;

    public World world;
    /** No scene is loaded before GameLoop's Audio.setMode(1), which opens scene 1. */
    public int currentId = -1;
    public int requestedId = 0;
    public int previousId = 0;
    /** Level width and height x2880 (Audio.setSize). */
    public int levelWidth;
    public int levelHeight;
    public int backgroundColor;
    public Vector pendingTimers = new Vector();
    public boolean quitConfirmed = false;
    /**
     * -1 means no screen change is pending.
     */
    private int nextScreen = -1;

    /** GameData must be loaded; the touch router exists before the view can send a touch. */
    private GameMain(GameView view) {
        super(view);
        // Set first, so instance is already this game while the rule objects below are built.
        instance = this;
        graphics = view.getRenderer();
        world = World.getInstance();
        TimerQueue.create(world, this);
        new TileFlagTracker(this, world);
        new FarmController(this, world);
        new SceneLoader(this, world);
        updatables.addElement(new InputTracker(this, world));
        updatables.addElement(new TouchRouter(this, world));
        updatables.addElement(world);
        updatables.addElement(TimerQueue.getInstance());
        updatables.addElement(new TickScheduler(this, world));
        updatables.addElement(new CropTicker(this, world));
        updatables.addElement(TileFlagTracker.getInstance());
    }

    /** Runs on every new GameView; the game is built once and later views are only attached. */
    public static void create(GameView view) {
        if (instance == null) {
            new GameMain(view);
        } else {
            // Later views replace only the view and renderer; the world, rule objects and timers
            // stay.
            instance.setView(view);
            instance.graphics = view.getRenderer();
        }
    }

    public static GameMain getInstance() {
        return instance;
    }

    public static void selectScreen(int id) {
        // Throws before create has run, since instance is still null then.
        instance.setNextScreen(id);
    }

    /** No script reacts to the end of a one-shot animation. */
    public static void handleAction(int animId, TextBlock sprite) {
    }

    public final void render(GraphicsContext g) {
        world.paint(g, backgroundColor);
    }

    /** Tile flags of sprites queued this step are computed before any of them can be removed. */
    protected final void update() {
        TileFlagTracker.getInstance().flushDirty();
        world.processPending();
        world.flushDirty();
        world.updateView();
        if (nextScreen != -1) {
            int id = nextScreen;
            // Cleared before loading, so a loader that calls setNextScreen queues its change for
            // the next update instead of having it wiped.
            nextScreen = -1;
            loadScreen(id);
        }
        // Timers Audio queued in this step join the queue.
        for (int i = 0; i < pendingTimers.size(); i++) {
            // Runs after any screen load, so these timers are scheduled once the new scene exists.
            TimerQueue.getInstance().schedule((TimerEntry) pendingTimers.elementAt(i));
        }
        pendingTimers.removeAllElements();
    }

    protected final void initLayout() {
        screenWidth = zoneWidth;
        screenHeight = zoneHeight;
    }

    public final void onShow() {
        ResourceManager.resume();
        synchronized (updateLock) {
            paused = false;
            // Wakes the loop thread that waits on updateLock while paused.
            updateLock.notifyAll();
        }
    }

    public final void onHide() {
        paused = true;
        ResourceManager.pauseAll();
    }

    protected final void onInit() {
        GameData.flushPersistence();
    }

    /** Takes effect at the end of the current update, so handlers never see a half-built scene. */
    public final void setNextScreen(int id) {
        nextScreen = id;
    }

    public final void loadScreen(int id) {
        currentId = id;
        // Pending work and all sprites both go before the new scene loads.
        world.clearPending();
        world.clearAll();
        switch (id) {
        case 0: SceneLoader.loadLevel0(); break;
        case 1: SceneLoader.loadLevel1(); break;
        case 2: SceneLoader.loadLevel2(); break;
        case 3: SceneLoader.loadLevel3(); break;
        case 4: SceneLoader.loadLevel4(); break;
        case 5: SceneLoader.loadLevel5(); break;
        case 6: SceneLoader.loadLevel6(); break;
        case 7: SceneLoader.loadLevel7(); break;
        case 8: SceneLoader.loadLevel8(); break;
        case 9: SceneLoader.loadLevel9(); break;
        case 10: SceneLoader.loadLevel10(); break;
        case 11: SceneLoader.loadLevel11(); break;
        case 12: SceneLoader.loadLevel12(); break;
        case 13: SceneLoader.loadLevel13(); break;
        case 14: SceneLoader.loadLevel14(); break;
        case 15: SceneLoader.loadLevel15(); break;
        case 16: SceneLoader.loadLevel16(); break;
        case 17: SceneLoader.loadLevel17(); break;
        case 18: SceneLoader.loadLevel18(); break;
        case 19: SceneLoader.loadLevel19(); break;
        case 20: SceneLoader.loadLevel20(); break;
        case 21: SceneLoader.loadStartScene(); break;
        // Other ids leave the world empty, with currentId set to them.
        default: break;
        }
    }

    /** A loaded scene starts with two zero-time passes, and the loading time is not stepped. */
    public final void startGame() {
        updateCount = 0;
        markStart();
    }

    /**
     * Change notice for a per-sprite value: kind 1 a spider's pickups, 2 a group-55 pickups, 3 a
     * plot's doors. A plot's doors turning non-zero starts its status timer; the code shows no
     * handler for the other changes.
     */
    public final void valueChanged(int kind, int spriteId) {
        // Only a change to a non-zero door count starts the timer; a change back to 0 does nothing
        // here.
        if (kind == 3 && ((Integer) GameData.doors.get(spriteId)).intValue() != 0) {
            FarmController.setSlotTimer(spriteId);
        }
    }

    /** Loading progress 0..288000 drives the group-75 bar; 288000 opens the menu. */
    public final void onLoadProgress(int progress) {
        FarmController.runTimedTasks(GameData.selfId, progress);
    }

    public final boolean isInGame() {
        // Screens 4 to 20 count as in game; 0..3 and 21 do not.
        return currentId >= 4 && currentId <= 20;
    }

    public final boolean isLevelMenuShown() {
        return currentId == 3;
    }

    /** BACK in a level: back to the level select. */
    public final void backToLevelSelect() {
        setNextScreen(3);
    }

    /** BACK or MENU on the level select: to the menu. */
    public final void backToMenu() {
        setNextScreen(2);
    }

    /** BACK or MENU elsewhere: to the menu, and from the menu out of the game. */
    public final void backToMenuOrQuit() {
        if (currentId == 2) {
            // Only BACK on the menu stops the game.
            requestStop();
        } else {
            setNextScreen(2);
        }
    }
}
