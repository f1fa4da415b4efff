import java.awt.*;
import java.awt.font.*;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's data and placeholder assets under src/main/assets (run from the repository
 * root: java data/MakeAssets.java). The tables below are the readable source; the comment on each
 * says which code reads it. All numbers are big-endian, as DataInputStream reads them.
 */
public class MakeAssets {
    static final String OUT = "src/main/assets/";
    /**
     * ONE is one pixel in the x2880 fixed point of the LR scripts and the zone script; UV spans a
     * whole image in the 1/16384 units of glyph rows and regions.
     */
    static final int ONE = 2880, UV = 16384;

    // Sprite kinds: {kind, tileData index, width, height, LR table (spriteData) or -1, LR script
    // (animationData) or -1}. Read by SceneLoader.spawnSprite/spawnSimpleSprite/spawnBareSprite.
    // Kinds with width 0 are bare (obtainBare); kinds whose LR script is set but that have no
    // model are vector-only (obtainWithLayout, spawnSimpleSprite).
    static final int[][] KINDS = {
        {1, 36, 0, 0, -1, -1}, {14, 48, 0, 0, -1, -1}, {15, 49, 0, 0, -1, -1}, {43, 67, 0, 0, -1, -1}, {47, 71, 0, 0, -1, -1},
        {3, 37, -232, 33, 1, 12}, {8, 42, -10, 11, 7, 13}, {46, 70, -579, 79, 6, 21}, {65, 32, -350, 80, 6, 9},
        {66, 9, -533, 152, 6, 2}, {69, 28, -150, 48, 8, 5}, {70, 34, -150, 48, 8, 11}, {71, 33, -419, 166, 9, 10},
        {72, 30, -350, 80, 6, 7}, {73, 29, -150, 48, 8, 6}, {74, 31, -424, 136, 6, 8}, {88, 4, -390, 90, 1, 1},
        {90, 3, -390, 94, 0, 0},
        {4, 38, 556, 204, -1, -1}, {5, 39, 800, 44, -1, -1}, {6, 40, 370, 128, -1, -1}, {7, 41, 370, 128, -1, -1},
        {9, 43, 123, 103, -1, -1}, {10, 44, 87, 77, -1, -1}, {11, 45, 262, 120, 6, 14}, {12, 46, 262, 120, 6, 15},
        {13, 47, 92, 115, -1, -1}, {16, 50, 276, 38, -1, -1}, {17, 12, 50, 50, -1, -1}, {18, 16, 40, 35, -1, -1},
        {19, 51, 178, 120, -1, -1}, {20, 52, 291, 95, -1, -1}, {21, 53, 276, 108, -1, -1}, {22, 11, 146, 34, -1, -1},
        {23, 54, 178, 120, -1, -1}, {24, 55, 38, 56, -1, -1}, {25, 56, 47, 42, -1, -1}, {26, 57, 100, 32, 13, 16},
        {27, 58, 100, 32, 14, 17}, {28, 59, 18, 380, -1, -1}, {29, 60, 37, 37, -1, -1}, {30, 61, 100, 32, 1, 18},
        {31, 8, 40, 36, -1, -1}, {32, 18, 48, 45, -1, -1}, {33, 10, 134, 37, -1, -1}, {34, 62, 292, 55, -1, -1},
        {35, 17, 33, 30, -1, -1}, {36, 63, 151, 112, -1, -1}, {37, 64, 152, 120, -1, -1}, {38, 65, 286, 98, -1, -1},
        {39, 66, 285, 124, -1, -1}, {40, 19, 120, 120, -1, -1}, {41, 20, 200, 157, -1, -1}, {42, 15, 100, 75, -1, -1},
        {44, 68, 156, 72, 6, 19}, {45, 69, 156, 72, 6, 20}, {54, 25, 3, 3, 7, 3}, {55, 24, 2, 2, -1, -1},
        {58, 22, 15, 16, -1, -1}, {60, 21, 40, 40, -1, -1}, {61, 26, 74, 76, 6, 4}, {63, 23, 5, 5, -1, -1},
        {64, 35, 441, 301, -1, -1}, {67, 13, 9, 190, -1, -1}, {68, 14, 18, 18, -1, -1}, {78, 72, 28, 28, -1, -1},
        {79, 73, 38, 38, -1, -1}, {80, 74, 57, 57, -1, -1}, {81, 5, 41, 18, -1, -1}, {82, 6, 41, 18, -1, -1},
        {83, 7, 405, 18, -1, -1}, {84, 75, 400, 112, -1, -1}, {87, 27, 50, 50, -1, -1}, {89, 2, 277, 63, -1, -1},
        {91, 1, 145, 145, -1, -1}, {92, 76, 52, 52, -1, -1}, {93, 0, 391, 91, -1, -1},
    };
    // Types a kind carries besides its own (tileData; TB.chars). The first listed type picks the
    // touch flags (TouchTracker.itemWeight reads chars[0]). Kind 18 is the bug: type 18's script
    // sets the switch that FarmController.runWeeklyTasks reads when type 53 meets the spider (25).
    // The other hosts, for the collision types 48/51/52 (TickScheduler) and the tap type 50, are
    // placeholders.
    static final Map<Integer, int[]> TYPES = Map.ofEntries(
        Map.entry(18, new int[] {18, 53}), Map.entry(29, new int[] {29, 51}), Map.entry(42, new int[] {42, 52}),
        Map.entry(40, new int[] {40, 48}), Map.entry(16, new int[] {50, 16}), Map.entry(19, new int[] {50, 19}));
    // Animation ids every sprite kind gets: 0 (scene sprites), the initial animations FarmController
    // allocates with (4..22) and the ids Audio's attach/detach calls switch to (FC, TQ, SL scripts).
    static final int[] ANIMS = {0, 2, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    // Words drawn on the button images (kind -> word); kind 61 (level button) is grey "Locked" in
    // animation 18 and green "Open" in 23, the state FarmController.updateSlotFlag switches to.
    static final Map<Integer, String> WORDS = Map.of(11, "Play", 12, "Help", 44, "Levels", 45, "Menu", 6, "Promo",
        7, "Promo", 31, "Toggle", 61, "Locked");
    // Touch flags per type (spriteData[51][type-6], read by TouchTracker.itemWeight): low 16 bits
    // are the events a type takes (1 press, 4 release, 8 drag), high 16 bits 0 = rectangle hit test.
    static final int[][] TOUCH = {{6, 1}, {7, 1}, {11, 1}, {12, 1}, {28, 1}, {29, 8}, {31, 1}, {44, 1}, {45, 1},
        {50, 1}, {61, 1}, {69, 5}, {70, 5}, {73, 5}};
    // Type flag sets (spriteData[52] = World.typeFlags): bit 1 defaults (SL.setSpriteDefaults cases),
    // 2 group list (every World.groups/eventLists index the code walks), 4 start script
    // (SL.runSpriteScripts cases), 8 pending handler (type 87), 0x20 crop timers (World.removeSprite).
    static final int[] F_DEFAULTS = {1, 10, 14, 15, 25, 26, 27, 28, 29, 30, 31, 32, 35, 41, 47, 48, 49, 50, 52, 53, 54,
        55, 57, 61, 63, 69, 70, 71, 73, 75, 83, 86, 87, 90, 91};
    static final int[] F_GROUPS = {0, 4, 9, 15, 17, 24, 25, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 38, 39, 41, 47,
        48, 51, 52, 53, 54, 55, 58, 60, 61, 63, 69, 70, 73, 75, 87, 88, 89, 92};
    static final int[] F_SCRIPTS = {1, 8, 10, 14, 15, 18, 25, 26, 27, 28, 29, 30, 31, 32, 35, 40, 41, 42, 43, 47, 49, 50,
        52, 54, 55, 57, 63, 71, 84, 87, 89, 90, 91, 92, 93};
    static final int[] F_CROPS = {25, 26, 27, 30, 32, 35, 41, 55, 87};

    // Scenes (levels.bin; SceneLoader.loadLevelN reads levelData[N], loadStartScene [20]): kinds by
    // sprite index, placed on a grid. Indices the loaders give a vector script must hold that
    // script's kind (26/27/30 for animationData[16]/[17]/[18], 44/45/46 for [19]/[20]/[21]).
    static final int[][] SCENES = {
        {93, 3},                        // 0 splash: [1] gets animationData[12] (kind 3)
        {89, 91, 92, 93, 8, 13, 10, 10}, // 1 intro: [4] gets animationData[13] (kind 8), [6]/[7] timer pickups (type 10)
        {11, 12, 7, 6},                 // 2 menu: [0]/[1] get animationData[14]/[15]; Play -> 3, Help -> 21
        {43, 14, 45},                   // 3 level select: progress (type 43), buttons (type 14 script), Menu
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, // 4..18 farm
        {43, 44, 45, 46},               // 19 (and 20): [1..3] get animationData[19..21]
        {15, 64, 45},                   // 20 start scene (loadStartScene): reset script, panel, Menu
    };
    // Farm levels 4..18: {level, index of the kind-26 sprite, of kind 27, of kind 30, focus index}.
    // FARM_PLAY is what a level is played with, at fixed places {kind, x, y}: the spider (25), where
    // it hangs as the first level starts, goes to the focus index (the view follows it), 27 and 30
    // to theirs, the others to the free indices from 0 on: the level's controller (kind 15: group 15
    // for FarmController.runDailyCycle; its script clears the level's thresholds and timers, so it
    // runs first), branches (kind 16, type 50; most loaders give index 1 a branch's values) where a
    // tap hangs the spider below the tapped point, on to where levels 4 and 8 start it
    // (FarmController.updateDayTable), seven bugs (kind 18; a level asks for 3 to 7) in the row it
    // hangs in, left of its start, and the exit (17) right of it. The other indices cycle through
    // FARM_POOL (groups of TickScheduler's collisions, CropTicker's rules and TileFlagTracker's
    // culling), laid out right of the branches.
    static final int[][] FARM = {{4, 32, 33, 36, 24}, {5, 11, 12, 15, 6}, {6, 14, 15, 18, 9}, {7, 5, 4, 3, 6},
        {8, 42, 41, 44, 43}, {9, 52, 51, 54, 53}, {10, 44, 43, 46, 45}, {11, 60, 59, 58, 61}, {12, 8, 9, 12, 7},
        {13, 16, 17, 20, 11}, {14, 59, 58, 61, 60}, {15, 59, 58, 61, 60}, {16, 64, 65, 66, 63}, {17, 65, 66, 67, 64},
        {18, 59, 58, 60, 57}};
    /**
     * Order matters: scene() gives each entry other than 25, 27 and 30 the lowest free index in
     * turn, so the controller (15) lands first. Level 7's indices {5, 4, 3, 6} give a 17-slot list
     * with 4 preset and 13 free, exactly the 13 entries here that need a free slot.
     */
    static final int[][] FARM_PLAY = {{25, 358, 103}, {27, 20, 440}, {30, 680, 440}, {15, 0, 0}, {16, 20, 33},
        {16, 306, 33}, {16, 592, 33}, {16, 878, 33}, {18, 40, 95}, {18, 84, 95}, {18, 128, 95}, {18, 172, 95},
        {18, 216, 95}, {18, 260, 95}, {18, 304, 95}, {17, 500, 90}};
    /**
     * Every entry must be a kind in KINDS, since scene() looks each one up. A slot takes
     * FARM_POOL[index % 18], so its kind depends on the slot index, not on how many slots were
     * free before it.
     */
    static final int[] FARM_POOL = {35, 58, 60, 63, 17, 24, 18, 29, 40, 42, 41, 32, 87, 55, 16, 19, 28, 31};

    // Strings (strings.bin, ResourceManager.loadStrings): index -> placeholder naming its use; 8 is
    // the empty string of the text objects without a size or too small for a glyph (lrScript), 11
    // and 12 are the level-end panel's title and next-level button, 163 and 164 are the links the
    // Promo buttons (types 7 and 6) open (Audio.openUrl).
    static final String[][] STRINGS = {{"0", "Result title"}, {"1", "Season 1"}, {"2", "Season 2"}, {"3", "Season 3"},
        {"4", "Season 4"}, {"5", "Play"}, {"6", "Help"}, {"7", "Levels"}, {"8", ""}, {"9", "Label"},
        {"10", "1"}, {"11", "Level complete"}, {"12", "Next level"}, {"74", "Back"}, {"76", "Menu"},
        {"88", "Highscores"}, {"89", "New highscore"},
        {"94", "Highscores menu"}, {"105", "Reset"}, {"106", "Cancel"}, {"127", "Error: unbalanced unlock"},
        {"131", "Error: bad wrap alignment"}, {"132", "Error: bad anchor"}, {"133", "Error: cannot load image"},
        {"137", "Error: bad highscores record"}, {"138", "Please rotate or enlarge the screen"},
        {"163", "https://example.com/promo/1"}, {"164", "https://example.com/promo/2"}};
    /**
     * Must exceed the largest index in STRINGS (164); indices without an entry get their own
     * number as text.
     */
    static final int STRING_COUNT = 165;
    // Word string per vector/button kind (field 12 of its LR script; 9 "Label" for the others, 10
    // the first level button's number, which FarmController.scheduleMonthlyEvents leaves unset; the
    // level-end panel's title 65 and buttons 69 to the level select and 70 to the next level).
    static final Map<Integer, Integer> KIND_STRING = Map.of(11, 5, 12, 6, 44, 7, 45, 76, 61, 10, 46, 0, 65, 11, 69, 7,
        70, 12);
    // Text objects the rules write numbers into, by kind (setText: SceneLoader's type-26 script,
    // CropTicker, FarmController.showSlot*Text, updateTimeLabel, updateCountLabel); other kinds have
    // object 0 alone.
    static final Map<Integer, int[]> TEXTS = Map.of(26, new int[] {0, 2}, 27, new int[] {0, 1, 2},
        30, new int[] {0, 1}, 71, new int[] {0, 2, 3, 5});

    // Fonts 0..13 (animationData[25], pathData[0], pathData[1]; FontRenderer, LineBreaker): DejaVu
    // face and pixel size; sheet image ids 200+ (the image cache is keyed by id only).
    static final Object[][] FONTS = {{"DejaVuSans", 12}, {"DejaVuSans", 14}, {"DejaVuSans", 16}, {"DejaVuSans", 18},
        {"DejaVuSans", 20}, {"DejaVuSans-Bold", 22}, {"DejaVuSans-Bold", 24}, {"DejaVuSans-Bold", 28},
        {"DejaVuSans-Bold", 32}, {"DejaVuSans-Bold", 40}, {"DejaVuSerif", 18}, {"DejaVuSerif-Bold", 24},
        {"DejaVuSansMono", 16}, {"DejaVuSansCondensed", 16}};
    /**
     * Image ids share one space with the sprite kinds (a kind's frame image is the kind number),
     * so the ranges must not meet: kinds up to 93, zone 94, open 95, backdrops 100..121, font
     * sheets 200..213.
     */
    static final int FONT_IMAGE = 200, BACKDROP_IMAGE = 100, OPEN_IMAGE = 95, ZONE_MODEL = 94, LEVELS = 22, SOUNDS = 9;

    public static void main(String[] a) throws Exception {
        // Set before any AWT drawing, so fonts and images render without a display.
        System.setProperty("java.awt.headless", "true");
        for (String d : new String[] {"data", "images", "fonts", "sounds"}) new File(OUT + d).mkdirs();
        Map<Integer, int[]> kinds = new TreeMap<>();
        // Keyed by kind number, because scene() looks kinds up by the values in its lists.
        for (int[] k : KINDS) kinds.put(k[0], k);

        // --- sprites (ResourceManager.loadSprites): models soundData[2] [id, w, h]; frames
        // soundData[1] [image, w, h, origin x/y, draw offset x/y] with animationData[26] and
        // scriptData[0] beside them; animations animationData[27] [(anim<<16)|model, 1, 100] with
        // their frame lists soundData[0] at the same index (1 and 100 are frame count and delay,
        // in either order).
        List<int[]> models = new ArrayList<>(), frames = new ArrayList<>(), anims = new ArrayList<>();
        for (int[] k : KINDS) {
            // Only kinds with a positive width get a model, frame, image and animations; width 0
            // marks bare kinds and a negative width vector-only ones.
            if (k[2] <= 0) continue;
            int kind = k[0];
            models.add(new int[] {kind, k[2], k[3]});
            // The frame's image id is the kind, so each sprite kind's picture is
            // images/<kind>.png.
            int list = addFrame(frames, kind, k[2], k[3]);
            sprite(kind, k[2], k[3], colour(kind), WORDS.get(kind));
            int open = -1;
            if (kind == 61) {
                // Kind 61 alone gets a second frame and image, which only its animation 23 shows.
                open = addFrame(frames, OPEN_IMAGE, k[2], k[3]);
                sprite(OPEN_IMAGE, k[2], k[3], new Color(60, 170, 60), "Open");
            }
            // The key puts the animation id in the high 16 bits, so a model id must fit in 16
            // bits: animation 18 of kind 61 is 18<<16|61 = 1179709. The fourth value, the frame
            // list, is cut off for animationData[27] and written as soundData[0].
            for (int id : ANIMS) anims.add(new int[] {id << 16 | kind, 1, 100, id == 23 && open >= 0 ? open : list});
        }
        models.add(new int[] {ZONE_MODEL, 20, 20});   // the touch probe of TouchRouter.layoutZones
        // The zone model has animation 0 only: its key is ZONE_MODEL with no high bits.
        anims.add(new int[] {ZONE_MODEL, 1, 100, addFrame(frames, ZONE_MODEL, 20, 20)});
        sprite(ZONE_MODEL, 20, 20, Color.WHITE, null);

        // --- tileData: per-kind type lists [0..76]; [77] sine x1000 for 0..359 degrees (FixedMath).
        short[][] tileData = new short[78][];
        // Indices no kind names keep an empty list; each kind's own index is overwritten next, and
        // a kind missing from TYPES carries just its own type.
        for (int i = 0; i < 77; i++) tileData[i] = new short[0];
        for (int[] k : KINDS) tileData[k[1]] = toShorts(TYPES.getOrDefault(k[0], new int[] {k[0]}));
        tileData[77] = new short[360];
        // Indexed by degree: sine of 30 is stored as 500, of 90 as 1000, of 270 as -1000.
        for (int d = 0; d < 360; d++) tileData[77][d] = (short) Math.round(Math.sin(Math.toRadians(d)) * 1000);

        // --- spriteData: LR object lists [0,1,6-9,13,14] (six text objects each, LevelRenderer.init);
        // marker colours [2..5] (FarmController.setCoords: outline, fill); [51] touch, [52] type flags.
        int[][] spriteData = new int[53][];
        for (int i = 0; i < 53; i++) spriteData[i] = new int[0];
        // These are the LR tables KINDS names in column 4; six entries each, one per target in row
        // 0 of an LR script.
        for (int i : new int[] {0, 1, 6, 7, 8, 9, 13, 14}) spriteData[i] = new int[] {4, 4, 4, 4, 4, 4};
        spriteData[2] = new int[] {0, 0, 0};
        spriteData[3] = new int[] {255, 200, 0};
        spriteData[4] = new int[] {0, 0, 0};
        spriteData[5] = new int[] {120, 120, 120};
        // 68 entries for types 6..73 (index type-6); a TOUCH type outside that range throws.
        spriteData[51] = new int[68];
        for (int[] t : TOUCH) spriteData[51][t[0] - 6] = t[1];
        // 94 entries, so every flagged type must stay within 0..93.
        spriteData[52] = new int[94];
        for (int t : F_DEFAULTS) spriteData[52][t] |= 1;
        for (int t : F_GROUPS) spriteData[52][t] |= 2;
        for (int t : F_SCRIPTS) spriteData[52][t] |= 4;
        spriteData[52][87] |= 8;
        for (int t : F_CROPS) spriteData[52][t] |= 0x20;

        // --- fonts.
        int[][] fontInfo = new int[14][];
        // 14 must match FONTS.length; font() indexes FONTS by f.
        int[][][] breaks = new int[14][][], glyphs = new int[14][][];
        for (int f = 0; f < 14; f++) font(f, fontInfo, breaks, glyphs);

        // --- animationData.
        int[][][] an = new int[33][][];
        for (int i = 0; i < 33; i++) an[i] = new int[0][];
        // The width's sign only marks vector kinds; the script gets the absolute size and fills
        // ovals only for those. Two kinds naming the same script index would leave only the later
        // one's script.
        for (int[] k : KINDS) if (k[5] >= 0) an[k[5]] = lrScript(k[0], Math.abs(k[2]), k[3], k[2] < 0);
        // 20*ONE = 57600, the 20-pixel probe in fixed point.
        an[23] = new int[][] {{0, ZONE_MODEL, 0, 20 * ONE, 20 * ONE}};     // TouchRouter zones
        an[24] = new int[][] {{800, 480}};                                 // GameLoop.layoutScreen zones
        an[25] = fontInfo;                                                 // FontRenderer metrics
        an[26] = new int[frames.size()][];                                 // frame region indices
        for (int i = 0; i < frames.size(); i++) an[26][i] = new int[] {0};
        an[27] = new int[anims.size()][];                                  // animations
        // Keeps key, frame count and delay; the frame list goes to soundData[0] instead.
        for (int i = 0; i < anims.size(); i++) an[27][i] = Arrays.copyOf(anims.get(i), 3);
        // Backdrops (Resources.create(1..21); ResourceManager.loadLevels, TiledPage, TileMap): each
        // level is a 12x8 buffer of 80x80 tiles, one piece per tile, one frame holding one colour.
        // layout: rows, cols, tileW, tileH, frames, piecesPerTile, pieceW, pieceH, fixed, flipped;
        // frame: firstId, count, imageId. The tile map (pathData[2]) is one cell of tile 1.
        an[28] = new int[LEVELS][];
        an[29] = new int[LEVELS][];
        an[30] = new int[LEVELS][];
        int[][][] tileMaps = new int[LEVELS][][];
        for (int l = 0; l < LEVELS; l++) {
            an[28][l] = new int[] {0};
            an[29][l] = new int[] {0, 1, BACKDROP_IMAGE + l};
            // 8 rows by 12 columns of 80 px tiles make a 960x640 buffer.
            an[30][l] = new int[] {8, 12, 80, 80, 1, 1, 80, 80, 0, 0};
            tileMaps[l] = new int[][] {{1}};
            // The hue steps by 1/22 per level, so each backdrop has its own tint.
            Color c = Color.getHSBColor(l / (float) LEVELS, 0.25f, 0.95f);
            png("images/" + (BACKDROP_IMAGE + l), box(80, 80, c, false, null));
        }
        an[31] = new int[][] {{800, 480, 0}};                              // ResourceManager.findLayout
        // Sounds (ResourceManager soundDefs): type (2 = music: ids 7 and 8 loop in the levels),
        // asset number, -, -, size in bytes; sounds/N.bin is a short WAV.
        an[32] = new int[SOUNDS][];
        for (int s = 0; s < SOUNDS; s++) {
            // Music (7, 8) plays 0.5 s, effects 0.1 s; pitch rises 55 Hz per id, from 330 Hz for
            // sound 0 to 770 Hz for sound 8.
            byte[] wav = wav(s >= 7 ? 0.5 : 0.1, 330 + 55 * s);
            write("sounds/" + s + ".bin", wav);
            // The size field comes from the bytes just written, so it always equals the file's
            // length.
            an[32][s] = new int[] {s >= 7 ? 2 : 1, s, 0, 0, wav.length};
        }

        // --- data.bin: counts then tables (GameData.loadLevels, GameLoop.read* formats).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // Each count precedes its table and must equal the array length: 78 tileData, 53
        // spriteData, 33 animationData.
        o.writeShort(78);
        for (short[] t : tileData) shorts(o, t);
        o.writeShort(53);
        for (int[] t : spriteData) ints(o, t);
        o.writeShort(33);
        for (int[][] t : an) intMatrix(o, t);
        o.writeShort(3);                                                   // pathData
        intCube(o, breaks);
        intCube(o, glyphs);
        intCube(o, tileMaps);
        o.writeShort(3);                                                   // soundData
        // One frame-list index per animation, in the same order as animationData[27].
        shortMatrix(o, anims.stream().map(r -> new short[] {(short) r[3]}).toArray(short[][]::new));
        // toShorts keeps the low 16 bits; the image ids and sizes here stay below 32767.
        shortMatrix(o, frames.stream().map(MakeAssets::toShorts).toArray(short[][]::new));
        shortMatrix(o, models.stream().map(MakeAssets::toShorts).toArray(short[][]::new));
        o.writeShort(2);                                                   // scriptData: regions
        // The whole image: u and v from 0 to UV on both axes.
        short[][] whole = {{0, 0, UV, UV}};
        // One region list per frame, then one per level backdrop.
        o.writeShort(frames.size());
        for (int i = 0; i < frames.size(); i++) shortMatrix(o, whole);
        o.writeShort(LEVELS);
        for (int i = 0; i < LEVELS; i++) shortMatrix(o, whole);
        write("data/data.bin", bytes.toByteArray());

        // --- levels.bin: 21 scenes as [count, records] (SceneLoader.parseSpriteCollection).
        bytes = new ByteArrayOutputStream();
        o = new DataOutputStream(bytes);
        // Must equal SCENES.length (21, scenes 0..20).
        o.writeShort(21);
        for (int s = 0; s < 21; s++) shorts(o, scene(s, kinds));
        write("data/levels.bin", bytes.toByteArray());

        // --- strings.bin: header mul = add = 0 (mask off), count, charset, entries.
        bytes = new ByteArrayOutputStream();
        o = new DataOutputStream(bytes);
        o.writeLong(0);
        o.writeLong(0);
        o.writeByte(0);
        o.writeLong(0);
        o.writeShort(STRING_COUNT);
        // 5 is the byte length of the charset name that follows.
        o.writeShort(5);
        // ISO-8859-1 writes one byte per character of the name.
        o.write("UTF-8".getBytes("ISO-8859-1"));
        String[] strings = new String[STRING_COUNT];
        // Unlisted indices hold their own number, so every slot has some text.
        for (int i = 0; i < STRING_COUNT; i++) strings[i] = Integer.toString(i);
        for (String[] s : STRINGS) strings[Integer.parseInt(s[0])] = s[1];
        for (String s : strings) {
            byte[] b = s.getBytes("UTF-8");
            // The prefix is the UTF-8 byte count, not the character count.
            o.writeShort(b.length);
            o.write(b);
        }
        write("data/strings.bin", bytes.toByteArray());
    }

    // One sprite frame (whole image, no offsets); returns its index.
    static int addFrame(List<int[]> frames, int image, int w, int h) {
        // Origin and draw offsets are 0: the frame is the whole image at its position.
        frames.add(new int[] {image, w, h, 0, 0, 0, 0});
        return frames.size() - 1;
    }

    // LR script (LevelRenderer.applyUpdates): row 0 the six targets; the kind's text objects share
    // the sprite in columns and show the kind's word, centred, in a font fitting its height; the
    // others have no size and the empty string (FontRenderer.drawWrapped skips it), as have those
    // smaller than the smallest font (12 px), which would wrap the word one glyph a line. Vector-only
    // kinds fill their text objects' ovals in the kind's colour; sprite kinds leave the fill off.
    static int[][] lrScript(int kind, int w, int h, boolean filled) {
        int[][] s = new int[7][];
        s[0] = new int[] {0, 1, 2, 3, 4, 5};
        Color c = colour(kind);
        // Font by height: 60 px and up font 6 (bold 24), 30 to 59 font 2 (16), below that font 0
        // (12).
        int font = h >= 60 ? 6 : h >= 30 ? 2 : 0;
        int str = KIND_STRING.getOrDefault(kind, 9);
        int[] texts = TEXTS.getOrDefault(kind, new int[] {0});
        for (int i = 1; i <= 6; i++) {
            // binarySearch needs each TEXTS list sorted. col is the object's column among the
            // kind's text objects and cw its width in fixed point: kind 27, 100 px wide with three
            // objects, gets cw = 96000, and object 2 starts at x 192000.
            int col = Arrays.binarySearch(texts, i - 1), cw = col < 0 ? 0 : w * ONE / texts.length;
            // Key 6 takes either the three colour components or -1 for no fill.
            int[] fill = filled && col >= 0 ? new int[] {6, c.getRed(), 6, c.getGreen(), 6, c.getBlue()} : new int[] {6, -1};
            int[] head = {1, Math.max(col, 0) * cw, 2, 0, 3, cw, 4, col < 0 ? 0 : h * ONE, 5, -1};
            // Key 12 falls back to string 8 when the column is under 12 px either way: kind 27's
            // columns are 33 by 32 px and show string 9, while kind 54 at 3x3 shows string 8.
            int[] tail = {9, 1, 10, 0, 11, font, 12, col < 0 || Math.min(cw / ONE, h) < 12 ? 8 : str};
            s[i] = concat(head, fill, tail);
        }
        return s;
    }

    /**
     * Builds one levels.bin record list: the sprite count, then one record per index.
     */
    static short[] scene(int s, Map<Integer, int[]> kinds) {
        int[] list = SCENES[s];
        int[][] at = {};
        if (list == null) {
            int[] f = FARM[s - 4];
            // At least FARM_PLAY.length + 1 slots: room for the 4 preset indices and the 13
            // entries placed in free ones.
            list = new int[Math.max(Math.max(Math.max(f[1], f[2]), Math.max(f[3], f[4])) + 1, FARM_PLAY.length + 1)];
            at = new int[list.length][];
            list[f[1]] = 26;
            list[f[2]] = 27;
            list[f[3]] = 30;
            list[f[4]] = 25;
            for (int[] p : FARM_PLAY) {
                int i = 0;
                while (list[i] != (p[0] == 25 || p[0] == 27 || p[0] == 30 ? p[0] : 0)) i++;
                list[i] = p[0];
                at[i] = p;
            }
            // Slots still free get pool kinds, so no farm slot stays 0.
            for (int i = 0; i < list.length; i++) if (list[i] == 0) list[i] = FARM_POOL[i % FARM_POOL.length];
        }
        // Farm levels are 1600 wide and lay pool sprites out from x 1170, past the last branch
        // (878 + 276 = 1154).
        int width = s >= 4 && s <= 18 ? 1600 : 800, left = width == 1600 ? 1170 : 20;
        List<Integer> out = new ArrayList<>();
        out.add(list.length);
        int x = left, y = 20, rowH = 0;
        for (int i = 0; i < list.length; i++) {
            // Only farm slots given a FARM_PLAY place have an entry in at; at is empty for the
            // other scenes.
            int[] k = kinds.get(list[i]), p = i < at.length ? at[i] : null;
            int w = Math.abs(k[2]), h = k[3];
            if (p == null) {
                // A row wraps when the sprite would pass 20 px short of the right edge; the next
                // row starts 10 below the tallest sprite of this one.
                if (x + w > width - 20) {
                    x = left;
                    y += rowH + 10;
                    rowH = 0;
                }
                // y wraps modulo 460, so rows reaching 460 start again from the top.
                p = new int[] {k[0], x, y % 460};
                x += w + 10;
                rowH = Math.max(rowH, h);
            }
            // Record lengths differ by the first value: 3 values for bare, 7 for vector, 8 for
            // sprite.
            if (k[2] == 0) out.addAll(List.of(0, k[0], 0));                                // bare
            else if (k[2] < 0) out.addAll(List.of(2, k[0], p[1], p[2], i, 0, 1));           // vector
            else out.addAll(List.of(3, k[0], p[1], p[2], i, 0, 0, 1));                      // sprite
        }
        return toShorts(out.stream().mapToInt(Integer::intValue).toArray());
    }

    // Glyph sheet and metrics of one font, copied from the DejaVu TrueType file: glyph rows
    // [char, index, quadW, bearing, advance, quadH, u, v, tw, th] (u..th in 1/16384 of the sheet),
    // line-break rows [char, bearing, width, advance] including space, info [image, space, tab, line].
    static void font(int f, int[][] info, int[][][] breaks, int[][][] glyphs) throws Exception {
        // Reads the DejaVu files from the system font directory; createFont throws if one is
        // missing.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + FONTS[f][0] + ".ttf"))
            .deriveFont((float) (int) (Integer) FONTS[f][1]);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        LineMetrics lm = font.getLineMetrics("Hg", frc);
        // Line height is ascent plus descent, each rounded up, measured on "Hg".
        int ascent = (int) Math.ceil(lm.getAscent()), line = ascent + (int) Math.ceil(lm.getDescent());
        int space = (int) Math.round(font.createGlyphVector(frc, " ").getGlyphMetrics(0).getAdvance());
        int sheetW = 512, sheetH = 64;
        List<int[]> g = new ArrayList<>(), b = new ArrayList<>();
        b.add(new int[] {' ', 0, space, space});
        int x = 0, y = 0;
        List<Object[]> draws = new ArrayList<>();
        // Printable ASCII 33..126, 94 glyphs; space gets only a line-break row.
        for (char c = 33; c < 127; c++) {
            GlyphVector gv = font.createGlyphVector(frc, String.valueOf(c));
            Rectangle r = gv.getGlyphPixelBounds(0, frc, 0, 0);
            int adv = (int) Math.round(gv.getGlyphMetrics(0).getAdvance());
            // A cell starts at the left bearing when that is negative and is at least 1 px wide:
            // bounds x -1, width 8 give left -1, w 8; x 2, width 5 give left 0, w 7.
            int left = Math.min(r.x, 0), w = Math.max(r.x + r.width, 1) - left;
            // Cells pack into 512 px rows with a 1 px gap; a full row moves down one line plus 1.
            if (x + w > sheetW) {
                x = 0;
                y += line + 1;
            }
            // Drawn at x-left so pixels left of the origin land inside the cell, on the baseline
            // y+ascent.
            draws.add(new Object[] {gv, x - left, y + ascent});
            g.add(new int[] {c, gv.getGlyphCode(0), w, left, adv, line, x, y, w, line});
            b.add(new int[] {c, left, w, adv});
            x += w + 1;
        }
        while (sheetH < y + line) sheetH *= 2;
        BufferedImage img = new BufferedImage(sheetW, sheetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = img.createGraphics();
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gr.setColor(Color.WHITE);
        for (Object[] d : draws) gr.drawGlyphVector((GlyphVector) d[0], (Integer) d[1], (Integer) d[2]);
        gr.dispose();
        // Converted only now, since sheetH is final only after the loop: x 256 on the 512 sheet
        // becomes 8192.
        for (int[] r : g) {
            r[6] = r[6] * UV / sheetW;
            r[7] = r[7] * UV / sheetH;
            r[8] = r[8] * UV / sheetW;
            r[9] = r[9] * UV / sheetH;
        }
        png("fonts/" + (FONT_IMAGE + f), img);
        // A tab is four spaces wide.
        info[f] = new int[] {FONT_IMAGE + f, space, space * 4, line};
        breaks[f] = b.toArray(new int[0][]);
        glyphs[f] = g.toArray(new int[0][]);
    }

    static Color colour(int kind) {
        // The hue steps by 0.61803 per kind, so neighbouring kinds get distant colours.
        return Color.getHSBColor((kind * 0.61803f) % 1f, 0.65f, 0.85f);
    }

    // A placeholder sprite: one solid rounded box the size of its frame, with an optional word.
    static void sprite(int id, int w, int h, Color c, String word) throws IOException {
        png("images/" + id, box(w, h, c, true, word));
    }

    static BufferedImage box(int w, int h, Color c, boolean round, String word) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c);
        // The corner arc is a third of the shorter side; backdrops pass round false and get square
        // tiles.
        int arc = round ? Math.min(w, h) / 3 : 0;
        g.fillRoundRect(0, 0, w, h, arc, arc);
        if (word != null) {
            g.setColor(Color.WHITE);
            // Word height is half the box, clamped to 8..28.
            g.setFont(new Font("DejaVu Sans", Font.BOLD, Math.max(8, Math.min(h / 2, 28))));
            Rectangle2D r = g.getFontMetrics().getStringBounds(word, g);
            // Centred: half the spare width on the left, half the spare height above, plus the
            // ascent to reach the baseline.
            g.drawString(word, (int) (w - r.getWidth()) / 2, (int) (h - r.getHeight()) / 2 + g.getFontMetrics().getAscent());
        }
        g.dispose();
        return img;
    }

    // 8 kHz 8-bit mono PCM WAV holding a short tone.
    static byte[] wav(double seconds, int hz) throws IOException {
        // 8000 one-byte samples per second: 0.1 s is 800 bytes.
        int n = (int) (8000 * seconds);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBytes("RIFF");
        // WAV fields are little-endian and DataOutputStream writes big-endian, hence reverseBytes;
        // 36 + n counts everything after this field.
        o.writeInt(Integer.reverseBytes(36 + n));
        o.writeBytes("WAVEfmt ");
        o.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), then channel count 1.
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeInt(Integer.reverseBytes(8000));
        // Byte rate and block align follow from one 8-bit channel: 8000 bytes per second, 1 byte
        // per sample.
        o.writeInt(Integer.reverseBytes(8000));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeShort(Short.reverseBytes((short) 8));
        o.writeBytes("data");
        o.writeInt(Integer.reverseBytes(n));
        // 8-bit samples are unsigned around 128; amplitude 40 keeps them within 88..168.
        for (int i = 0; i < n; i++) o.writeByte(128 + (int) (40 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return b.toByteArray();
    }

    static void shorts(DataOutputStream o, short[] a) throws IOException {
        // Every length prefix is 16 bits; a longer array would have its count cut to the low 16
        // bits.
        o.writeShort(a.length);
        for (short v : a) o.writeShort(v);
    }

    static void ints(DataOutputStream o, int[] a) throws IOException {
        o.writeShort(a.length);
        for (int v : a) o.writeInt(v);
    }

    static void intMatrix(DataOutputStream o, int[][] m) throws IOException {
        o.writeShort(m.length);
        for (int[] a : m) ints(o, a);
    }

    static void intCube(DataOutputStream o, int[][][] c) throws IOException {
        o.writeShort(c.length);
        for (int[][] m : c) intMatrix(o, m);
    }

    static void shortMatrix(DataOutputStream o, short[][] m) throws IOException {
        o.writeShort(m.length);
        for (short[] a : m) shorts(o, a);
    }

    static short[] toShorts(int[] a) {
        short[] s = new short[a.length];
        // Keeps the low 16 bits; values above 32767 turn negative.
        for (int i = 0; i < a.length; i++) s[i] = (short) a[i];
        return s;
    }

    static int[] concat(int[]... parts) {
        return Arrays.stream(parts).flatMapToInt(Arrays::stream).toArray();
    }

    static void png(String name, BufferedImage img) throws IOException {
        ImageIO.write(img, "png", new File(OUT + name + ".png"));
    }

    static void write(String name, byte[] b) throws IOException {
        // Replaces any existing file of that name.
        try (FileOutputStream f = new FileOutputStream(OUT + name)) {
            f.write(b);
        }
    }
}
