/*
 * Manages the game's loaded assets and its sound playback, all as static state. It decodes the
 * string table, builds sprite, animation, model and level tables from the packed arrays in
 * GameData, caches textures with reference counts, and pools reusable objects. Sound uses eight
 * MediaPlayer slots held in parallel arrays, plus eight channels that each point at a slot.
 * prepareSound loads a sound into a slot, playSound picks a slot and a channel and starts it, and
 * pauseAll and resume save and replay playback through a request stack. init must run first to set
 * the Context, load strings, reset slots and copy sound files; runWithMemory frees unreferenced
 * images and then unloads players when a load fails.
 */
package platforms.render;

import app.math.AnimFrame;
import app.math.Display;
import app.math.GameData;
import app.math.IntHashtable;
import app.math.IntHashtableEnumerator;
import app.math.IntList;
import app.math.LayoutEngine;
import app.math.LevelRenderer;
import app.math.TextBlock;
import app.highscores.ItemRow;
import game.GameLoop;
import game.GameMain;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Debug;
import android.os.PowerManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import platforms.Android.AnimatedSprite;
import platforms.Android.SolonGame;
import platforms.Android.tools.ShapeMesh;
import platforms.Android.tools.Texture;

public final class ResourceManager {
    /**
     * loadTables fills the sprite, animation, level and font tables from GameData; they stay as
     * empty arrays when the zone is not 800x480.
     */
    private static int[][]     spriteInfo;
    private static short[][][] spriteFrames;
    private static int[][]     animInfo;
    private static short[][]   animFrames;
    private static int[][][]   lineBreakData;
    private static int[][]     fontInfo;
    private static int[][][]   glyphData;
    private static int[][]     levelInfo;
    private static int[][]     levelPartIndex;
    private static int[][]     frameInfo;
    private static int[][][]   levelAnimations;
    private static short[][][] frameRegions;
    /**
     * Filled by loadStrings during init; getString and error messages index into it.
     */
    public static String[]     strings;
    /**
     * Holds one SpriteFrame per sprite definition row, built by loadSprites; animation sheets hold
     * references into this table, and clearCaches resets their frame indexes.
     */
    private static SpriteFrame[] spriteFrameTable;
    /**
     * SpriteSheets keyed by animation id in the high 16 bits and model index in the low 16 bits,
     * the same key getAnimation builds.
     */
    private static IntHashtable animations;
    /**
     * TilePositions keyed by the first column of their definition row.
     */
    private static IntHashtable models;
    static Context context;
    private static short[][]   spriteDefs;
    /**
     * Four pools of reusable objects, indexed by the type numbers 0 to 3 that obtainPooled and
     * recycle use.
     */
    private static final Stack[] pools = new Stack[] { new Stack(), new Stack(), new Stack(), new Stack() };
    /**
     * Budget that runWithMemory and freeMemory compare against usedMemory; runWithMemory may lower
     * it after a failed load.
     */
    private static int         memoryLimit   = 13290700;
    /**
     * Grows by a sound's size field when loadPlayer binds it and shrinks when unloadPlayer
     * releases it.
     */
    public static int          usedMemory    = 0;
    private static boolean     paused = false;
    /**
     * Saved playback requests; queueRequest inserts at the bottom and processRequests pops from
     * the top.
     */
    private static Stack       pendingRequests = new Stack();
    /**
     * Volume for each of the two sound groups, 0 and 1, scaled by 1/100 when passed to
     * MediaPlayer. A group at 0 only queues play requests.
     */
    private static int[]       groupVolumes = new int[2];
    /**
     * Monitor taken by prepareSound, playSound, setGroupVolume, pauseAll and reset while they
     * change the slot and channel arrays.
     */
    protected static final Object lock = new Object();

    // per-player state, one entry for each of the 8 media players
    private static final Object[] playerState = { new Object[8], new long[8], new int[8], new int[8], new boolean[8],
            new boolean[8], new int[8] };
    /**
     * In playerSounds, -10 marks an empty slot, and the low 16 bits index soundDefs. A lastUsed of
     * Long.MAX_VALUE marks a loaded slot that has not been started yet.
     */
    protected static final Object[] players = (Object[]) playerState[0];
    private static long[]      lastUsed = (long[]) playerState[1];
    protected static final int[] playerSounds = (int[]) playerState[2];
    protected static final boolean[] playing = (boolean[]) playerState[4];
    private static int[]       playerGroups = (int[]) playerState[3];
    protected static final boolean[] looping = (boolean[]) playerState[5];
    protected static final int[] seekPositions = (int[]) playerState[6];
    /**
     * In each row, column 0 is a type, and type 2 is handled specially by channel and rank choice.
     * Column 1 names the asset file. Column 4 is the size counted toward usedMemory, and twice it
     * is the length that replay checks against.
     */
    private static int[][]     soundDefs = GameData.animationData[32];
    /**
     * Maps each of the 8 channels to a slot, or to -2 when the channel is free; playSound returns
     * the channel index.
     */
    private static int[]       channelPlayers = new int[8];
    private static int[][]     resolutionTable = null;

    private static final int[][] stringDefs = GameData.animationData[22];
    /**
     * Lists of ids keyed by list number; preloadAll reads list 0 as animation ids and list 1 as
     * (sound, group) pairs.
     */
    private static IntHashtable pendingLists = new IntHashtable();
    private static final ResourceManager instance = new ResourceManager();
    /**
     * CachedImage entries keyed by image id, each with a reference count and a last-use time that
     * freeMemory reads.
     */
    private static final IntHashtable imageCache = new IntHashtable();
    private static int         freeCount = 0;
    /**
     * Every texture that loadImage has loaded, kept so that unloadAll can unload them; removeImage
     * drops one.
     */
    private static Vector      loadedImages = new Vector(1000);
    private static Level[]     levels = null;
    /**
     * Maps each SpriteFrame to a table of regions, and each region to an 8-entry AnimFrame array
     * indexed by orientation.
     */
    private static Hashtable   frameCache = new Hashtable();
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Loads a sound into a slot without starting it and returns the slot. It returns -2 when the
     * group's volume is 0, when no slot qualifies or when the load fails. Only the low 16 bits
     * pick the definition, but the full value is stored in playerSounds. Without reuse, only idle
     * slots in this group or a lower one qualify.
     */
    public static final int prepareSound(final int sound, final int group, final boolean reuse) {
        int result = -2;
        final int soundId = 0xFFFF & sound;
        if (ResourceManager.groupVolumes[group] != 0) {
            synchronized (lock) {
                final int slot = findFreePlayer(group, reuse, soundId);
                if (slot != -2) {
                    // A slot holding a different sound is unloaded first, which returns that
                    // sound's size to usedMemory, and then the new sound is bound.
                    if ((ResourceManager.playerSounds[slot] & 0xFFFF) != soundId) {
                        if (ResourceManager.players[slot] != null) {
                            unloadPlayer(slot);
                        }
                        if (loadPlayer(soundId, slot)) {
                            ResourceManager.playerSounds[slot] = sound;
                            ResourceManager.playing[slot] = false;
                            // Long.MAX_VALUE marks the slot as prepared but not played;
                            // findFreePlayer and rankPlayers treat that as the largest idle time.
                            ResourceManager.lastUsed[slot] = Long.MAX_VALUE;
                            ResourceManager.playerGroups[slot] = group;
                            result = slot;
                        }
                    }
                    else {
                        // The same sound is already loaded here, so a playing copy is rewound to 0
                        // instead of being loaded again.
                        if (ResourceManager.playing[slot]) {
                            rewindPlayer(slot);
                        }
                        ResourceManager.playing[slot] = false;
                        ResourceManager.lastUsed[slot] = Long.MAX_VALUE;
                        ResourceManager.playerGroups[slot] = group;
                        result = slot;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Starts sound in group and returns the channel it plays on, or -2 if nothing started. The
     * value -10 is the empty-slot marker and is refused at once.
     */
    public static final int playSound(int sound, final int group, final boolean loop, final int startPosition) {
        if (sound == -10) {
            sound = -2;
        }
        else {
            final int soundId = 0xFFFF & sound;
            final int volume = ResourceManager.groupVolumes[group];
            // With the group muted, the request is saved so that resume can start it later. The
            // two processRequests calls first drop every saved non-looping request of both groups.
            if (volume == 0) {
                processRequests(0, false);
                processRequests(1, false);
                final FrameTimer request = new FrameTimer();
                request.sound = sound;
                request.looping = loop;
                request.group = group;
                request.position = startPosition;
                queueRequest(request);
                sound = -2;
            }
            else {
                synchronized (lock) {
                    // First tries any slot that qualifies. If none does, candidates from
                    // rankPlayers are unloaded in order, retrying after each one, until a slot is
                    // found.
                    int slot = prepareSound(soundId, group, true);
                    if (slot == -2) {
                        // For a type 2 sound, only slots holding type 2 sounds are offered for
                        // unloading.
                        final int[] candidates = rankPlayers(group, soundDefs[soundId][0] == 2);
                        for (int i = 0; i < candidates.length; ++i) {
                            if (candidates[i] != -2) {
                                unloadPlayer(candidates[i]);
                                slot = prepareSound(soundId, group, true);
                                if (slot != -2)
                                {
                                    break;
                                }
                            }
                        }
                    }

                    if (slot == -2) {
                        sound = -2;
                    }
                    else {
                        final int channel = findChannel(group, soundDefs[soundId][0] == 2);
                        if (channel == -2) {
                            sound = -2;
                        }
                        else {
                            // Whatever the channel played before is stopped, so that each channel
                            // drives only one player.
                            final int previous = ResourceManager.channelPlayers[channel];
                            if (previous != -2 && ResourceManager.playing[previous] && ResourceManager.players[previous] != null) {
                                ResourceManager.playing[previous] = false;
                                stopPlayer(previous);
                            }
                            setVolume(slot, volume);
                            // With startPosition above 0, startPlayer only seeks the player and
                            // does not start it.
                            startPlayer(slot, startPosition, loop);
                            ResourceManager.channelPlayers[channel] = slot;
                            ResourceManager.lastUsed[slot] = System.currentTimeMillis();
                            ResourceManager.playing[slot] = true;
                            ResourceManager.playerSounds[slot] = sound;
                            ResourceManager.looping[slot] = loop;
                            ResourceManager.playerGroups[slot] = group;
                            // The caller gets the channel index, not the slot index.
                            sound = channel;
                        }
                    }
                }
            }
        }

        return sound;
    }

    // Picks the player with the highest packed priority: reuse/empty flags, group, idle time, then index in the low byte.
    private static int findFreePlayer(final int group, final boolean reuse, final int soundId) {
        final long none = -2L;
        final long now = System.currentTimeMillis();
        long best = none;
        int i = 0;
        while (i < 8) {
            long key;
            // With reuse, any slot whose group is not above the request qualifies, even one that
            // is playing; without reuse, the slot must also be idle.
            if ((reuse || ResourceManager.playerGroups[i] <= group && !ResourceManager.playing[i]) && (!reuse || ResourceManager.playerGroups[i] <= group)) {
                long flags = 0L;
                if (reuse && (ResourceManager.playerSounds[i] & 0xFFFF) == soundId && !ResourceManager.playing[i]) {
                    flags = 536870912L;
                }
                if (ResourceManager.playerSounds[i] == -10) {
                    flags |= 0x10000000L;
                }
                // Key layout: the group rank (3 - group) & 3 sits at bits 58-59, so group 0 gives
                // 3 and group 1 gives 2. A reuse match sets bit 29 and an empty slot sets bit 28.
                // Idle milliseconds, capped to 20 bits, sit at bits 8-27, and the slot index is in
                // the low byte. Example: idle slot 4 of group 0, unused for 500 ms, gives 3<<58 |
                // 500<<8 | 4.
                final long groupRank = (long)(3 - ResourceManager.playerGroups[i] & 3) << 58 | flags;
                key = ((ResourceManager.lastUsed[i] < now ? now - ResourceManager.lastUsed[i] : 1048575L) & 0xFFFFFL) << 8 | groupRank
                        | i & 0xFF;
                // best starts at -2 and every key is non-negative, so the first qualifying slot
                // always beats none. When all upper fields are equal, the higher index wins.
                if (key <= best) {
                    key = best;
                }
            }
            else {
                key = best;
            }
            i++;
            best = key;
        }

        return best != none ? (int) best & 0xFF : -2;
    }

    /**
     * Linear search that returns the first index of value, or -2 if the value is absent.
     */
    private static int indexOf(final int[] array, final int value) {
        int i = 0;
        while (i < array.length) {
            if (array[i] != value) {
                ++i;
            }
            else {
                return i;
            }
        }

        return -2;
    }

    /**
     * Looks up the AnimFrame that putFrame stored for this frame object, region and orientation.
     * It returns null when either the frame or the region has no entry yet.
     */
    public static AnimFrame getFrame(final SpriteFrame spriteFrame, final int region, final int orientation) {
        AnimFrame animFrame;
        if (ResourceManager.frameCache.containsKey(spriteFrame)) {
            final IntHashtable regions = (IntHashtable)ResourceManager.frameCache.get(spriteFrame);
            if (regions.containsKey(region)) {
                // orientation must be 0 to 7, the size of the frame arrays made in putFrame.
                animFrame = ((AnimFrame[])regions.get(region))[orientation];
            }
            else {
                animFrame = null;
            }
        }
        else {
            animFrame = null;
        }

        return animFrame;
    }

    /**
     * Returns the texture for imageId from folder, loading it on first use, and takes one
     * reference that releaseImage gives back. loadImage does not reload a cached entry that has no
     * texture, so that case also ends in the exception below.
     */
    public static final Texture getImage(final short imageId, final String folder) {
        CachedImage cachedImage = (CachedImage)ResourceManager.imageCache.get(imageId);
        if (cachedImage == null || cachedImage.texture == null) {
            loadImage(imageId, folder, true);
            cachedImage = (CachedImage)ResourceManager.imageCache.get(imageId);
            if (cachedImage == null || cachedImage.texture == null) {
                throw new IllegalArgumentException("ERROR: ResourceManager " + ResourceManager.strings[133] + " " + imageId);
            }
        }
        else {
            ++cachedImage.references;
        }
        // Refreshing loadedAt puts a just-used image last in freeMemory's oldest-first choice.
        cachedImage.loadedAt = System.currentTimeMillis();
        return cachedImage.texture;
    }

    /**
     * Returns a pooled object of the given type, or a new one if that pool is empty. update() runs
     * on both paths before the object is returned.
     */
    public static final Updatable obtainPooled(final int type) {
        Updatable updatable;
        if (!ResourceManager.pools[type].isEmpty()) {
            updatable = (Updatable)ResourceManager.pools[type].pop();
            updatable.update();
        }
        else {
            switch (type) {
                case 1: {
                    updatable = new AnimatedSprite();
                    break;
                }
                case 0: {
                    updatable = new LayoutEngine();
                    break;
                }
                case 2: {
                    updatable = new TextBlock();
                    break;
                }
                case 3: {
                    updatable = new LevelRenderer();
                    break;
                }
                default: {
                    throw new IllegalArgumentException("I don't pool objects of type: " + type);
                }
            }

            updatable.update();
        }

        return updatable;
    }

    /**
     * Releases every MediaPlayer, then under lock marks each formerly loaded slot empty and frees
     * every channel.
     */
    public static final void clearSounds() {
        for (int i = 0; i < ResourceManager.players.length; ++i) {
            if (ResourceManager.players[i] != null) {
                releaseSlot(i);
            }
        }

        synchronized (lock) {
            for (int j = 0; j < ResourceManager.players.length; ++j) {
                if (ResourceManager.players[j] != null) {
                    ResourceManager.players[j] = null;
                    ResourceManager.playerSounds[j] = -10;
                    ResourceManager.lastUsed[j] = Long.MAX_VALUE;
                }
            }
            for (int k = 0; k < ResourceManager.channelPlayers.length; ++k) {
                ResourceManager.channelPlayers[k] = -2;
            }
        }
    }

    /**
     * Applies the volume right away to the players now playing in this group, found through their
     * channels.
     */
    public static final void setGroupVolume(final int group, final int volume) {
        synchronized (lock) {
            for (int i = 0; i < ResourceManager.channelPlayers.length; ++i) {
                final int slot = ResourceManager.channelPlayers[i];
                if (-2 != slot && (0xFFFF & ResourceManager.playerSounds[slot]) != -10 && ResourceManager.playerGroups[slot] == group && ResourceManager.playing[slot]) {
                    setVolume(slot, volume);
                }
            }

            // The new volume is stored after the update, so later sounds in this group use it too.
            ResourceManager.groupVolumes[group] = volume;
        }
    }

    /**
     * Order matters: strings come first because error messages use them, then the slot state is
     * reset, then sound files are copied and the group volumes are read.
     */
    public static final void init(final Context context) {
        ResourceManager.context = context;
        loadStrings();
        reset();
        copySounds();
    }

    public static void removeImage(final Texture texture) {
        ResourceManager.loadedImages.remove(texture);
    }

    /**
     * Stores animFrame under spriteFrame, region and orientation, creating the region table and
     * the 8-entry array on first use.
     */
    public static void putFrame(final SpriteFrame spriteFrame, final int region, final int orientation, final AnimFrame animFrame) {
        IntHashtable regions;
        if (!ResourceManager.frameCache.containsKey(spriteFrame)) {
            regions = new IntHashtable();
            ResourceManager.frameCache.put(spriteFrame, regions);
        }
        else {
            regions = (IntHashtable)ResourceManager.frameCache.get(spriteFrame);
        }

        AnimFrame[] frames;
        if (regions.containsKey(region)) {
            frames = (AnimFrame[])regions.get(region);
        }
        else {
            frames = new AnimFrame[8];
            regions.put(region, frames);
        }

        // Each frame array has 8 entries, so orientation must be 0 to 7.
        frames[orientation] = animFrame;
    }

    /**
     * Returns an object to its pool. A null is ignored, and each pool holds at most 20, so any
     * further objects are simply not kept.
     */
    public static final void recycle(final Updatable updatable, final int type) {
        if (updatable != null && ResourceManager.pools[type].size() < 20) {
            ResourceManager.pools[type].push(updatable);
        }
    }

    /**
     * Inserting at index 0 puts the request under the others. processRequests pops from the top,
     * so it reaches each original request once before any it puts back.
     */
    private static void queueRequest(final FrameTimer frameTimer) {
        ResourceManager.pendingRequests.insertElementAt(frameTimer, 0);
    }

    /**
     * Loads /folder/imageId.png on the first request and binds it; later calls only refresh
     * loadedAt. addReference decides whether the caller holds a reference. Preloads pass false, so
     * their images can be chosen by freeMemory at once.
     */
    private static final void loadImage(final short imageId, final String folder, final boolean addReference) {
        final CachedImage cachedImage = (CachedImage)ResourceManager.imageCache.get(imageId);
        if (cachedImage == null) {
            final String path = "/" + folder + "/" + imageId + ".png";
            Texture texture;
            try {
                texture = Texture.load(path);
                texture.bind();
            }
            catch (IOException ex) {
                // The IOException is replaced by an unchecked exception that carries the image id.
                throw new RuntimeException("Can't load image " + imageId);
            }
            addImage(texture);
            if (addReference) {
                ResourceManager.imageCache.put(imageId, new CachedImage(texture, 1));
            }
            else {
                ResourceManager.imageCache.put(imageId, new CachedImage(texture, 0));
            }
        }
        else {
            cachedImage.loadedAt = System.currentTimeMillis();
            if (addReference) {
                ++cachedImage.references;
            }
        }
    }

    // Disposes the least recently used unreferenced images until enough memory is free; when forced, disposes as they are found.
    private static void freeMemory(final boolean force, final int bytes) {
        ++ResourceManager.freeCount;
        // Adds a 5 percent margin: a request for 1000 bytes asks for 1050 free on the native heap.
        final int target = bytes * 21 / 20;
        // Each pass disposes at most one image and then rechecks the condition. With force set,
        // passes go on until the return below finds nothing left to dispose.
        while (force || ResourceManager.usedMemory >= ResourceManager.memoryLimit || Debug.getNativeHeapFreeSize() < target) {
            int oldestId = -1;
            CachedImage oldest = null;
            final IntHashtableEnumerator keys = ResourceManager.imageCache.keys();
            while (true) {
                CachedImage entry;
                int id;
                if (keys.hasMoreElements()) {
                    id = keys.nextKey();
                    entry = (CachedImage)ResourceManager.imageCache.get(id);
                    // Images with a reference are never disposed.
                    if (entry.references > 0) {
                        continue;
                    }
                    // Images with negative ids get a one-second grace period after their last use.
                    if (id < 0 && System.currentTimeMillis() - entry.loadedAt < 1000L) {
                        continue;
                    }
                    // Keeps whichever of the current image and the oldest so far was used earlier.
                    if (oldest != null && entry.loadedAt >= oldest.loadedAt) {
                        entry = oldest;
                        id = oldestId;
                    }
                    // Without force, the scan goes on to find the overall oldest image. With
                    // force, oldest is never set, so the first eligible image is disposed right
                    // away.
                    if (!force || entry == null) {
                        oldestId = id;
                        oldest = entry;
                        continue;
                    }
                }
                else {
                    // At the end of the scan, the oldest eligible image is disposed; if there is
                    // none, freeMemory returns.
                    entry = oldest;
                    id = oldestId;
                }
                if (entry != null) {
                    ResourceManager.imageCache.remove(id);
                    entry.texture.dispose();
                    break;
                }
                return;
            }
        }
    }

    public static final void queueIds(final int[] array) {
        getPendingIds().addAll(array);
    }

    /**
     * Bubble sort into descending order, repeating passes until one makes no swap; here it only
     * ever sorts 8 keys.
     */
    private static void sortDescending(final long[] array) {
        boolean swapped;
        do {
            swapped = false;
            for (int i = 1; i < array.length; ++i) {
                if (array[i - 1] < array[i]) {
                    final long swap = array[i - 1];
                    array[i - 1] = array[i];
                    array[i] = swap;
                    swapped = true;
                }
            }
        } while (swapped);
    }

    /**
     * Loads each font's texture from "fonts" without taking a reference. The first field of the
     * font's info is the texture's image id.
     */
    private static void preloadFonts(final short[] fontIds) {
        for (short fontId : fontIds) {
            loadImage((short)getFontInfo(fontId)[0], "fonts", false);
        }
    }

    // Runs the task, freeing images and then sound players step by step whenever it fails.
    public static boolean runWithMemory(final String name, final int size, final Runnable task, final boolean unloadPlaying) {
        int step = 1;
        while (true) {
            // The task is tried here only while the extra size fits under memoryLimit. Step 3 and
            // the last step run it without this check.
            if (ResourceManager.usedMemory + size < ResourceManager.memoryLimit) {
                try {
                    task.run();
                    return true;
                }
                catch (Throwable t) {
                    // A failure on the first try while under the limit lowers the limit to three
                    // quarters of current use, so later checks are stricter. For example, 8000000
                    // in use gives a limit of 6000000.
                    if (step == 1 && ResourceManager.usedMemory < ResourceManager.memoryLimit) {
                        ResourceManager.memoryLimit = ResourceManager.usedMemory * 3 / 4;
                    }
                }
            }
            switch (step) {
                case 1: {
                    // Each step asks freeMemory for four times the size: 1000 bytes becomes 4000,
                    // and freeMemory adds its own 5 percent on top.
                    freeMemory(false, size * 4);
                    break;
                }
                case 2: {
                    freeMemory(true, size * 4);
                    break;
                }
                case 3: {
                    // Step 3 goes through the sound players in group 1 unload order and retries
                    // the task after each one. Playing players are kept unless unloadPlaying is
                    // set.
                    final int[] ranked = rankPlayers(1, false);
                    int i = 0;
                    while (i < ranked.length && ranked[i] != -2) {
                        if (ResourceManager.players[ranked[i]] != null) {
                            if (!unloadPlaying && ResourceManager.playing[ranked[i]]) {
                                ++i;
                                continue;
                            }
                            unloadPlayer(ranked[i]);
                        }
                        try {
                            task.run();
                            return true;
                        }
                        catch (Throwable t) {
                            ++i;
                        }
                    }
                    break;
                }
                // Step 4 is a last try with no conditions; a failure is reported on standard
                // output and the method returns false.
                default: {
                    try {
                        task.run();
                        return true;
                    }
                    catch (Throwable t2) {
                        System.out.println("Cannot free enough memory for " + name + " - giving up");
                        return false;
                    }
                }
            }
            ++step;
        }
    }

    // Orders player indices from the best candidate to unload to the worst; unused entries are -2.
    private static int[] rankPlayers(final int group, final boolean onlyType2) {
        final long[] keys = new long[8];
        final long now = System.currentTimeMillis();
        for (int i = 0; i < 8; ++i) {
            keys[i] = -2L;
            // A slot qualifies if it is loaded and is either not playing or in a group no higher
            // than group.
            if ((ResourceManager.playerGroups[i] <= group || !ResourceManager.playing[i]) && ResourceManager.playerSounds[i] != -10) {
                final int soundId = ResourceManager.playerSounds[i] & 0xFFFF;
                if (!onlyType2 || ResourceManager.soundDefs[soundId][0] == 2) {
                    final long idle = ResourceManager.lastUsed[i] < now ? now - ResourceManager.lastUsed[i] : 2097151L;
                    final long groupRank = (long)(3 - ResourceManager.playerGroups[i] & 3) << 60;
                    // Key layout: the group rank (3 - group) & 3 sits at bits 60-61, a not-playing
                    // bit at 59, idle time capped to 21 bits at bits 8-28, and the index in the
                    // low byte. After sorting, lower groups come first, then stopped players, then
                    // the longest idle. Example: stopped slot 2 of group 1, idle 200 ms, gives
                    // 2<<60 | 1<<59 | 200<<8 | 2.
                    keys[i] = (idle & 0x1FFFFFL) << 8 | ((long)(ResourceManager.playing[i] ? 0 : 1) << 59 | groupRank) | i & 0xFF;
                }
            }
        }

        // Unqualified entries stay at -2, which is below any key, so they sort to the end and
        // become -2 in the result.
        sortDescending(keys);
        final int[] order = new int[keys.length];
        for (int j = 0; j < keys.length; ++j) {
            if (keys[j] != -2L) {
                order[j] = (int)(keys[j] & 0xFFL);
            }
            else {
                order[j] = -2;
            }
        }

        return order;
    }

    public static final int[] getFontInfo(final short fontId) {
        return ResourceManager.fontInfo[fontId];
    }

    // Chooses the channel to play on; while a type 2 sound plays, a type 2 request may only replace another type 2 sound.
    private static int findChannel(final int group, final boolean type2) {
        boolean unrestricted = true;
        if (type2) {
            int type2Playing = 0;
            for (int i = 0; i < ResourceManager.channelPlayers.length; ++i) {
                if (ResourceManager.channelPlayers[i] != -2) {
                    final int slot = ResourceManager.channelPlayers[i];
                    final int soundId = ResourceManager.playerSounds[slot] & 0xFFFF;
                    if (ResourceManager.playing[slot] && ResourceManager.soundDefs[soundId][0] == 2) {
                        ++type2Playing;
                    }
                }
            }

            // For a request that is not type 2, unrestricted stays true.
            unrestricted = type2Playing <= 0;
        }
        final long none = -2L;
        final long now = System.currentTimeMillis();
        long best = none;
        int j = 0;
        while (j < 8) {
            final int slot = ResourceManager.channelPlayers[j];
            long key;
            candidate: {
                if (slot != -2) {
                    final int soundId = ResourceManager.playerSounds[slot] & 0xFFFF;
                    // A channel is skipped when its player is playing in a higher group, or when
                    // choice is restricted and the channel does not hold a type 2 sound.
                    if (ResourceManager.playerGroups[slot] > group && ResourceManager.playing[slot] || !unrestricted && ResourceManager.soundDefs[soundId][0] != 2) {
                        key = best;
                        break candidate;
                    }
                }
                else if (!unrestricted) {
                    key = best;
                    break candidate;
                }
                long rank = 0L;
                if (unrestricted && slot == -2) {
                    // A free channel gets bit 29 while choice is unrestricted. An occupied channel
                    // gets its group rank at bits 59-60 and its idle time, capped to 21 bits, at
                    // bits 8-28. The channel index sits in the low byte.
                    rank = 536870912L;
                }
                if (slot != -2) {
                    final long groupRank = (long)(3 - ResourceManager.playerGroups[slot] & 3) << 59 | rank;
                    // A lastUsed of Long.MAX_VALUE counts as the largest idle value, 2097151.
                    rank = ((ResourceManager.lastUsed[slot] < Long.MAX_VALUE ? now - ResourceManager.lastUsed[slot] : 2097151L) & 0x1FFFFFL) << 8 | groupRank;
                }
                key = rank | j & 0xFF;
                if (key <= best) {
                    key = best;
                }
            }
            j++;
            best = key;
        }

        return best != none ? (int) best & 0xFF : -2;
    }

    /**
     * Uses the same key that loadSprites stores: animationId 3 and modelIndex 5 give 3 * 65536 + 5
     * = 196613.
     */
    public static SpriteSheet getAnimation(final int modelIndex, final int animationId) {
        return (SpriteSheet)ResourceManager.animations.get(65536 * animationId + modelIndex);
    }

    /**
     * Pauses each playing channel and saves a request with its sound, group, looping flag and
     * current position, then frees the channel. Setting paused makes processRequests replay from
     * the saved position as is.
     */
    public static final void pauseAll() {
        synchronized (lock) {
            for (int i = 0; i < ResourceManager.channelPlayers.length; ++i) {
                final int slot = ResourceManager.channelPlayers[i];
                if (slot != -2 && ResourceManager.playing[slot] && ResourceManager.players[slot] != null) {
                    final int sound = ResourceManager.playerSounds[slot];
                    pausePlayer(slot);
                    final FrameTimer request = new FrameTimer();
                    request.sound = sound;
                    request.group = ResourceManager.playerGroups[slot];
                    request.looping = ResourceManager.looping[slot];
                    request.position = getPosition(slot);
                    queueRequest(request);
                    ResourceManager.looping[slot] = false;
                    ResourceManager.channelPlayers[i] = -2;
                }
            }
            ResourceManager.paused = true;
        }
    }

    /**
     * Adds the id to list 0, which preloadAll reads as animation ids.
     */
    public static final void queueId(final int id) {
        getPendingIds().add(id);
    }

    /**
     * For a position of 0 or less, it sets the looping flag and starts from where the player
     * stands. For a positive position, it stores the position in seekPositions and only seeks.
     * Nothing happens when the slot has no player.
     */
    private static void startPlayer(final int slot, final int position, final boolean looping) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[slot];
        if (mediaPlayer != null) {
            if (position <= 0) {
                mediaPlayer.setLooping(looping);
                mediaPlayer.start();
            }
            else {
                ResourceManager.seekPositions[slot] = position;
                mediaPlayer.seekTo(position);
            }
        }
    }

    private static void addImage(final Texture texture) {
        ResourceManager.loadedImages.add(texture);
    }

    public static final int[][] getGlyphData(final short fontId) {
        return ResourceManager.glyphData[fontId];
    }

    /**
     * Binds the sound into the slot through SoundLoader under runWithMemory, which may unload
     * playing players. It returns 6 if the slot then has a player and -7 otherwise.
     */
    protected static final int bindPlayer(final int soundId, final int slot) {
        runWithMemory("bindPlayer(" + soundId + ")", ResourceManager.soundDefs[soundId][4], new SoundLoader(soundId, slot), true);
        return (ResourceManager.players[slot] != null) ? 6 : -7;
    }

    /**
     * Two-step lookup: row id of stringDefs gives the index into strings.
     */
    public static final String getString(final int id) {
        return ResourceManager.strings[ResourceManager.stringDefs[id][0]];
    }

    /**
     * Replays saved requests only for groups whose volume is above 0; requests of a muted group
     * stay queued. paused is cleared after the replay, so the replay still uses the saved
     * positions.
     */
    public static final void resume() {
        if (ResourceManager.groupVolumes[0] > 0) {
            processRequests(0, true);
        }
        if (ResourceManager.groupVolumes[1] > 0) {
            processRequests(1, true);
        }
        ResourceManager.paused = false;
    }

    // Replays or keeps the pending requests of one group; requests of other groups are put back.
    private static void processRequests(final int group, final boolean replay) {
        // The count is read once, so requests put back during the loop are not visited again.
        for (int j = 0, requestCount = ResourceManager.pendingRequests.size(); j < requestCount; j++) {
            final FrameTimer request = (FrameTimer)pendingRequests.pop();
            final int soundId = 0xFFFF & request.sound;
            // Requests for another group, or holding the empty marker -10, go back under the stack
            // unchanged.
            if (request.sound == -10 || request.group != group) {
                queueRequest(request);
                continue;
            }
            // Length is twice the definition's size field. If that is 0, the duration of a loaded
            // player holding this sound is used instead. A slot found without a player is cleared,
            // and length stays 0.
            int length = ResourceManager.soundDefs[soundId][4] * 2;
            if (length == 0) {
                final int index = indexOf(ResourceManager.playerSounds, request.sound);
                if (-2 != index) {
                    if (ResourceManager.players[index] != null) {
                        length = getDuration(index);
                    }
                    else {
                        ResourceManager.playing[index] = false;
                        ResourceManager.playerGroups[index] = -2;
                        ResourceManager.looping[index] = false;
                        ResourceManager.playerSounds[index] = -10;
                        ResourceManager.lastUsed[index] = Long.MAX_VALUE;
                        final int channel = indexOf(ResourceManager.channelPlayers, index);
                        if (channel != -2) {
                            ResourceManager.channelPlayers[channel] = -2;
                        }
                    }
                }
            }

            final long elapsed = System.currentTimeMillis() - request.startTime;
            if (replay) {
                // While paused, the saved position is used as is; otherwise the time since
                // request.startTime is added. For example, 1500 ms elapsed plus 500 saved gives
                // 2000.
                final int position = (int)(ResourceManager.paused ? request.position : (elapsed + request.position));
                // Looping requests always restart, and others only if the position is still inside
                // length. Requests that are not replayed are dropped.
                if (request.looping || position < length) {
                    playSound(request.sound, request.group, request.looping, position);
                }
            }
            else {
                // Without replay, only looping requests are kept.
                if (request.looping) {
                    queueRequest(request);
                }
            }
        }
    }

    /**
     * Gives back one reference taken by getImage, after which freeMemory may dispose the image
     * once no references remain. Unknown ids are ignored.
     */
    public static void releaseImage(final short imageId) {
        final CachedImage cachedImage = (CachedImage)ResourceManager.imageCache.get(imageId);
        if (cachedImage != null) {
            --cachedImage.references;
        }
    }

    public static TilePosition getModel(final int id) {
        return (TilePosition)ResourceManager.models.get(id);
    }

    /**
     * Returns every slot to the empty state (-10, group -2, Long.MAX_VALUE), frees every channel
     * and drops all saved requests. It does not release the MediaPlayer objects.
     */
    public static final void reset() {
        synchronized (lock) {
            for (int i = 0; i < ResourceManager.players.length; ++i) {
                ResourceManager.players[i] = null;
                ResourceManager.playing[i] = false;
                ResourceManager.playerGroups[i] = -2;
                ResourceManager.looping[i] = false;
                ResourceManager.playerSounds[i] = -10;
                ResourceManager.lastUsed[i] = Long.MAX_VALUE;
            }
            for (int j = 0; j < ResourceManager.channelPlayers.length; ++j) {
                ResourceManager.channelPlayers[j] = -2;
            }

            ResourceManager.pendingRequests.removeAllElements();
        }
    }

    public static final void preloadFont(final short fontId) {
        preloadFonts(new short[] { fontId });
    }

    /**
     * A result of 6 from bindPlayer adds the sound's size field to usedMemory. A result of 5 also
     * counts as loaded but adds nothing, and any other result fails.
     */
    private static boolean loadPlayer(final int soundId, final int slot) {
        boolean loaded = true;
        final int result = bindPlayer(soundId, slot);
        if (result == 6) {
            ResourceManager.usedMemory += ResourceManager.soundDefs[soundId][4];
        }
        else if (result != 5) {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Disposes every cached texture and empties the cache; any references still held are discarded
     * along with it.
     */
    public static void dispose() {
        final Enumeration images = ResourceManager.imageCache.elements();
        while (images.hasMoreElements()) {
            ((CachedImage)images.nextElement()).texture.dispose();
        }
        ResourceManager.imageCache.clear();
    }

    /**
     * Applies the same volume to both sides, scaled by 1/100, so 80 gives 0.8. A slot without a
     * player is ignored.
     */
    private static void setVolume(final int slot, final int volume) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[slot];
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume / 100.0f, volume / 100.0f);
        }
    }

    private static void preloadImage(final short imageId) {
        loadImage(imageId, "images", false);
    }

    public static final int[] getLayout(final int level) {
        return ResourceManager.levelInfo[level];
    }

    /**
     * Resets every sprite frame's frameIndex to 0, then empties the frame cache and all object
     * pools.
     */
    public static void clearCaches() {
        for (int length = ResourceManager.spriteFrameTable.length, i = 0; i < length; ++i) {
            ResourceManager.spriteFrameTable[i].frameIndex = 0;
        }

        ResourceManager.frameCache.clear();
        clearStacks();
    }

    public static final int[][] getFrameSets(final int level) {
        return getLevel(level).animations;
    }

    public static final Level getLevel(final int level) {
        return ResourceManager.levels[level];
    }

    public static final int[][][] getLineBreakData() {
        return ResourceManager.lineBreakData;
    }

    /**
     * Resetting every table to an empty array first means a zone of another size leaves no tables
     * from an earlier call behind.
     */
    public static final void loadTables() {
        ResourceManager.spriteDefs = new short[0][];
        ResourceManager.spriteInfo = new int[0][];
        ResourceManager.spriteFrames = new short[0][][];
        ResourceManager.animInfo = new int[0][];
        ResourceManager.animFrames = new short[0][];
        ResourceManager.levelInfo = new int[0][];
        ResourceManager.levelPartIndex = new int[0][];
        ResourceManager.frameInfo = new int[0][];
        ResourceManager.levelAnimations = new int[0][][];
        ResourceManager.frameRegions = new short[0][][];
        ResourceManager.lineBreakData = new int[0][][];
        ResourceManager.fontInfo = new int[0][];
        ResourceManager.glyphData = new int[0][][];
        // Tables stay empty unless the zone is 800x480, so other sizes load no sprites, levels or
        // fonts.
        if (GameLoop.zoneWidth == 800 && GameLoop.zoneHeight == 480) {
            ResourceManager.levelInfo = GameData.animationData[30];
            ResourceManager.levelPartIndex = GameData.animationData[28];
            ResourceManager.frameInfo = GameData.animationData[29];
            ResourceManager.frameRegions = GameData.scriptData[1];
            ResourceManager.levelAnimations = GameData.pathData[2];
        }

        if (GameLoop.zoneWidth == 800 && GameLoop.zoneHeight == 480) {
            ResourceManager.spriteDefs = GameData.soundData[1];
            ResourceManager.spriteInfo = GameData.animationData[26];
            ResourceManager.spriteFrames = GameData.scriptData[0];
            ResourceManager.animInfo = GameData.animationData[27];
            ResourceManager.animFrames = GameData.soundData[0];
        }

        if (GameLoop.zoneWidth == 800 && GameLoop.zoneHeight == 480) {
            ResourceManager.lineBreakData = GameData.pathData[0];
            ResourceManager.fontInfo = GameData.animationData[25];
            ResourceManager.glyphData = GameData.pathData[1];
        }
        // loadSprites and loadLevels read the tables just set; after them the fonts are set up and
        // ItemRow.textureId is taken from the resolution table.
        loadSprites();
        loadLevels();
        FontRenderer.initFonts();
        ItemRow.textureId = findLayout();
    }

    /**
     * Loads the images for every queued animation id and prepares every queued sound, reporting
     * progress after each item, then empties both lists. An id with no animation throws.
     */
    public static final void preloadAll() {
        int done = 0;
        IntList animationIds;
        int count;
        if (ResourceManager.pendingLists.containsKey(0)) {
            animationIds = (IntList)ResourceManager.pendingLists.get(0);
            count = animationIds.count;
        }
        else {
            animationIds = null;
            count = 0;
        }

        IntList soundPairs;
        if (ResourceManager.pendingLists.containsKey(1)) {
            soundPairs = (IntList)ResourceManager.pendingLists.get(1);
            // Each (sound, group) pair counts as one item of progress.
            count += soundPairs.count / 2;
        }
        else {
            soundPairs = null;
        }

        if (animationIds != null) {
            for (int j = 0; j < animationIds.count; ++j) {
                final SpriteSheet sheet = (SpriteSheet)ResourceManager.animations.get(animationIds.get(j));
                if (sheet == null) {
                    throw new RuntimeException(animationIds.get(j) + " is not a valid concrete animation identifier!");
                }
                if (sheet.parts != null) {
                    for (int i = 0; i < sheet.parts.length; ++i) {
                        // Each part's kind is used as an image id in "images" and is loaded
                        // without a reference.
                        preloadImage(sheet.parts[i].kind);
                    }
                }
                ++done;
                GameMain.instance.onLoadProgress((int)((long)(done * 100 * 2880) / count));
            }
            animationIds.clear();
        }
        if (soundPairs != null) {
            // Sound entries come in (sound, group) pairs.
            for (int j = 0; j < soundPairs.count; j += 2) {
                prepareSound(soundPairs.get(j), soundPairs.get(j + 1), false);
                ++done;
                GameMain.instance.onLoadProgress((int)((long)(done * 100 * 2880) / count));
            }
            soundPairs.clear();
        }
    }

    /**
     * Releases a loaded slot's MediaPlayer, returns the sound's size to usedMemory and marks the
     * slot empty. A slot that is already empty is left alone.
     */
    private static void unloadPlayer(final int slot) {
        if (ResourceManager.playerSounds[slot] == -10) {
            return;
        }
        if (ResourceManager.playing[slot] && ResourceManager.players[slot] != null) {
            ResourceManager.playing[slot] = false;
        }
        final int soundId = 0xFFFF & ResourceManager.playerSounds[slot];
        if (ResourceManager.soundDefs[soundId][4] * 2 == 0) {
            getDuration(slot);
        }
        releasePlayer(slot);
        ResourceManager.usedMemory -= ResourceManager.soundDefs[soundId][4];
        ResourceManager.playerSounds[slot] = -10;
        ResourceManager.playerGroups[slot] = 0;
    }

    /**
     * Unloads every tracked texture and clears the mesh and font layout caches; imageCache entries
     * are kept.
     */
    public static void unloadAll() {
        for (final Texture texture : (Vector<Texture>) ResourceManager.loadedImages) {
            texture.unload();
        }
        ShapeMesh.clearCaches();
        FontRenderer.clearLayoutCaches();
    }

    /**
     * Any exception from stop is ignored.
     */
    private static void stopPlayer(final int slot) {
        try {
            ((MediaPlayer)ResourceManager.players[slot]).stop();
        }
        catch (Exception e) {
        }
    }

    public static final void releaseLock() {
        tryReleaseLock();
    }

    /**
     * Only a playing player is paused, and its looping is turned off first.
     */
    private static void pausePlayer(final int slot) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[slot];
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(false);
            mediaPlayer.pause();
        }
    }

    /**
     * Releases and clears the slot's MediaPlayer if there is one; the return value is always -8.
     */
    private static int releasePlayer(final int slot) {
        if (ResourceManager.players[slot] != null) {
            ((MediaPlayer)ResourceManager.players[slot]).release();
            ResourceManager.players[slot] = null;
        }
        return -8;
    }

    public static final void acquireLock() {
        tryAcquireLock();
    }

    private static int getDuration(final int slot) {
        return ((MediaPlayer)ResourceManager.players[slot]).getDuration();
    }

    /**
     * Returns true only when the wake lock exists, was held, and has just been released.
     */
    public static boolean tryReleaseLock() {
        boolean released;
        if (initWakeLock() && ResourceManager.wakeLock.isHeld()) {
            ResourceManager.wakeLock.release();
            released = true;
        }
        else {
            released = false;
        }
        return released;
    }

    /**
     * Returns the current position in milliseconds, or -2 when the slot has no player.
     */
    private static int getPosition(final int slot) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[slot];
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -2;
    }

    /**
     * Returns true only when the wake lock exists, was not held, and has just been acquired.
     */
    public static boolean tryAcquireLock() {
        boolean acquired;
        if (initWakeLock() && !ResourceManager.wakeLock.isHeld()) {
            ResourceManager.wakeLock.acquire();
            acquired = true;
        }
        else {
            acquired = false;
        }
        return acquired;
    }

    /**
     * Stores position 0 and seeks a loaded player back to the start.
     */
    private static void rewindPlayer(final int slot) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[slot];
        ResourceManager.seekPositions[slot] = 0;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Gives the private file name that copySounds writes each sound to, such as "sound-7".
     */
    static String soundKey(final int soundId) {
        return "sound-" + soundId;
    }

    private static void clearStacks() {
        for (int i = 0; i < ResourceManager.pools.length; ++i) {
            ResourceManager.pools[i].removeAllElements();
        }
    }

    /**
     * Scans rows of (width, height, layout) for the current zone size and returns that layout, or
     * 0 when no row matches.
     */
    private static int findLayout() {
        int layout = 0;
        ResourceManager.resolutionTable = GameData.animationData[31];
        for (int i = 0; i < ResourceManager.resolutionTable.length; ++i) {
            if (ResourceManager.resolutionTable[i][0] == GameLoop.zoneWidth && ResourceManager.resolutionTable[i][1] == GameLoop.zoneHeight) {
                layout = ResourceManager.resolutionTable[i][2];
                break;
            }
        }
        return layout;
    }

    /**
     * Asset path made of "sounds", the file separator, column 1 of the definition and ".bin".
     */
    private static String soundPath(final int soundId) {
        return "sounds" + File.separator + ResourceManager.soundDefs[soundId][1] + ".bin";
    }

    /**
     * Creates list 0 on first use, so callers that queue ids always get a list.
     */
    private static final IntList getPendingIds() {
        IntList intList;
        if (!ResourceManager.pendingLists.containsKey(0)) {
            intList = new IntList();
            ResourceManager.pendingLists.put(0, intList);
        }
        else {
            intList = (IntList)ResourceManager.pendingLists.get(0);
        }
        return intList;
    }

    private static void releaseSlot(final int slot) {
        releasePlayer(slot);
    }

    /**
     * Reads /data/strings.bin, unmasks it in place and parses the string table. The 25-byte header
     * holds an 8-byte multiplier, an 8-byte increment, a 1-byte shift and an 8-byte seed.
     */
    private static final void loadStrings() {
        try {
            final byte[] data = SolonGame.loadResource("/data/strings.bin");
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            final long multiplier = dataInputStream.readLong();
            final long increment = dataInputStream.readLong();
            final byte shift = dataInputStream.readByte();
            long state = dataInputStream.readLong();
            // the data after the 25 byte header is masked with a linear congruential generator
            for (int i = 25; i < data.length; ++i) {
                // For each byte after the header, the state is advanced first, and the byte is
                // then XORed with bits shift to shift+7 of the new state.
                state = state * multiplier + increment;
                data[i] = (byte)(data[i] ^ state >> shift & 0xFFL);
            }

            // The body holds a string count, then a length-prefixed charset name read as
            // ISO8859_1, then that many strings, each a 2-byte length followed by its bytes in
            // that charset.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            dataInputStream.skip(25L);
            final short count = dataInputStream.readShort();
            final byte[] charsetName = new byte[dataInputStream.readShort()];
            dataInputStream.read(charsetName);
            final String charset = new String(charsetName, "ISO8859_1");
            ResourceManager.strings = new String[count];
            for (int j = 0; j < count; ++j) {
                final byte[] bytes = new byte[dataInputStream.readShort()];
                dataInputStream.read(bytes);
                ResourceManager.strings[j] = new String(bytes, charset);
            }
        }
        catch (IOException ex) {
            // Any read error becomes an unchecked exception.
            throw new RuntimeException("Cannot file strings file: /data/strings.bin");
        }
    }

    /**
     * Builds spriteFrameTable, animations and models from the tables that loadTables set.
     * animations and models are only replaced when their source table has rows.
     */
    private static final void loadSprites() {
        final short[][] spriteDefs = ResourceManager.spriteDefs;
        final int[][] spriteInfo = ResourceManager.spriteInfo;
        final short[][][] spriteFrames = ResourceManager.spriteFrames;
        ResourceManager.spriteFrameTable = new SpriteFrame[spriteDefs.length];
        if (spriteDefs.length > 0) {
            for (int i = 0; i < spriteDefs.length; ++i) {
                ResourceManager.spriteFrameTable[i] = new SpriteFrame(spriteDefs[i][0], spriteInfo[i], spriteDefs[i][1], spriteDefs[i][2], spriteDefs[i][3], spriteDefs[i][4], spriteDefs[i][5], spriteDefs[i][6], spriteFrames[i]);
            }
        }
        final int[][] animInfo = ResourceManager.animInfo;
        final short[][] animFrames = ResourceManager.animFrames;
        if (animInfo.length > 0) {
            ResourceManager.animations = new IntHashtable(animInfo.length);
            for (int j = 0; j < animInfo.length; ++j) {
                SpriteFrame[] frames = null;
                // A first entry of -1 marks an animation without frames, and its sheet gets null.
                if (animFrames[j][0] != -1) {
                    frames = new SpriteFrame[animFrames[j].length];
                    for (int k = 0; k < frames.length; ++k) {
                        frames[k] = ResourceManager.spriteFrameTable[animFrames[j][k]];
                    }
                }
                // The sheet receives the high 16 bits of the key, which is the animation id.
                ResourceManager.animations.put(animInfo[j][0], new SpriteSheet(animInfo[j][0] >> 16 & 0xFFFF, (short)animInfo[j][1], (short)animInfo[j][2], frames));
            }
        }
        // Models come from GameData.soundData[2] whatever the zone size.
        final short[][] tileDefs = GameData.soundData[2];
        if (tileDefs.length > 0) {
            ResourceManager.models = new IntHashtable(tileDefs.length);
            for (int l = 0; l < tileDefs.length; ++l) {
                ResourceManager.models.put(tileDefs[l][0], new TilePosition(tileDefs[l][0], tileDefs[l][1], tileDefs[l][2]));
            }
        }
    }

    /**
     * Copies each sound asset into a private file named by soundKey, then reads the two group
     * volumes from Display. A sound whose asset cannot be opened or written is skipped.
     */
    private static final void copySounds() {
        final AssetManager assets = ResourceManager.context.getAssets();
        for (int i = 0; i < ResourceManager.soundDefs.length; ++i) {
            try {
                final InputStream in = assets.open(soundPath(i));
                final FileOutputStream out = ResourceManager.context.openFileOutput(soundKey(i), Context.MODE_PRIVATE);
                final byte[] buffer = new byte[1024];
                // available() serves as the end test, and each write uses the count that read
                // returned.
                while (in.available() > 0) {
                    out.write(buffer, 0, in.read(buffer));
                }
                out.close();
                in.close();
            }
            catch (IOException ex) {
            }
        }
        ResourceManager.groupVolumes[0] = Display.getPrimaryVolume();
        ResourceManager.groupVolumes[1] = Display.getSecondaryVolume();
    }

    /**
     * Builds one Level per levelInfo row; column 4 of the row gives the level's frame count.
     */
    private static void loadLevels() {
        ResourceManager.levels = new Level[ResourceManager.levelInfo.length];
        int frameIndex = 0;
        for (int i = 0; i < ResourceManager.levelInfo.length; ++i) {
            final int frameCount = ResourceManager.levelInfo[i][4];
            final Frame[] frames = new Frame[frameCount];
            for (int j = 0; j < frameCount; ++j) {
                // Level frames are read one after another from the shared tables; frameIndex runs
                // across all levels.
                final int[] data = ResourceManager.frameInfo[frameIndex];
                final short[][] paths = ResourceManager.frameRegions[frameIndex];
                ++frameIndex;
                frames[j] = new Frame(data[0], data[1], (short)data[2], paths);
            }
            ResourceManager.levels[i] = new Level(ResourceManager.levelInfo[i][0], ResourceManager.levelInfo[i][1], ResourceManager.levelInfo[i][2], ResourceManager.levelInfo[i][3], ResourceManager.levelAnimations[i], frames, ResourceManager.levelPartIndex[i], ResourceManager.levelInfo[i][5], ResourceManager.levelInfo[i][6], ResourceManager.levelInfo[i][7]);
        }
    }

    /**
     * Creates the wake lock once, and only after init has set the Context; it returns whether a
     * wake lock exists.
     */
    private static boolean initWakeLock() {
        if (ResourceManager.context != null && ResourceManager.wakeLock == null) {
            final PowerManager powerManager = (PowerManager)ResourceManager.context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                ResourceManager.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "SolonGameWakeLock");
            }
        }

        return ResourceManager.wakeLock != null;
    }
}
