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
    private static int[][]     spriteInfo;
    private static short[][][] spriteFrames;
    private static int[][]     animInfo;
    private static short[][]   animFrames;
    private static int[][][]   tileMaps;
    private static int[][]     tileInfo;
    private static int[][][]   tileFrames;
    private static int[][]     soundInfo;
    private static int[][]     soundExtra;
    private static int[][]     soundData;
    private static int[][][]   soundFrames;
    private static short[][][] soundPaths;
    public static String[]     strings;
    private static SpriteFrame[] spriteFrameTable;
    private static IntHashtable animations;
    private static IntHashtable models;
    static Context context;
    private static short[][]   spriteDefs;
    /**
     * One pool for each type in obtainPooled: 0 layout, 1 sprite, 2 text block, 3 level renderer.
     */
    private static final Stack[] poolManagers = new Stack[] { new Stack(), new Stack(), new Stack(), new Stack() };
    private static int         memoryLimit   = 13290700;
    public static int          usedMemory    = 0;
    private static boolean     paused = false;
    private static Stack       pendingRequests = new Stack();
    private static int[]       channelLimit = new int[2];
    protected static final Object lock = new Object();

    // per-player state, one entry for each of the 8 media players
    private static final Object[] channelState = { new Object[8], new long[8], new int[8], new int[8], new boolean[8],
            new boolean[8], new int[8] };
    protected static final Object[] players = (Object[]) channelState[0];
    private static long[]      lastUsed = (long[]) channelState[1];
    protected static final int[] playerSounds = (int[]) channelState[2];
    protected static final boolean[] playing = (boolean[]) channelState[4];
    private static int[]       playerGroups = (int[]) channelState[3];
    protected static final boolean[] looping = (boolean[]) channelState[5];
    protected static final int[] seekPositions = (int[]) channelState[6];
    private static int[][]     soundDefs = GameData.animationData[32];
    private static int[]       stateBuffer = new int[8];
    private static int[][]     resolutionTable = null;

    private static final int[][] stringDefs = GameData.animationData[22];
    private static IntHashtable pendingLists = new IntHashtable();
    private static final ResourceManager instance = new ResourceManager();
    private static final IntHashtable imageCache = new IntHashtable();
    private static int         loadCount = 0;
    private static Vector      loadedImages = new Vector(1000);
    private static Level[]     levels = null;
    private static Hashtable   frameCache = new Hashtable();
    private static PowerManager.WakeLock wakeLock = null;

    public static final int prepareSound(final int sound, final int group, final boolean reuse) {
        int result = -2;
        final int soundId = 0xFFFF & sound;
        if (ResourceManager.channelLimit[group] != 0) {
            synchronized (lock) {
                final int slot = findFreePlayer(group, reuse, soundId);
                if (slot != -2) {
                    // A different sound in the slot has to be unloaded and loaded again; the same
                    // sound only needs a rewind.
                    if ((ResourceManager.playerSounds[slot] & 0xFFFF) != soundId) {
                        if (ResourceManager.players[slot] != null) {
                            unloadPlayer(slot);
                        }
                        if (loadPlayer(soundId, slot)) {
                            // The full value is stored, not just the low 16 bits, so any high bits
                            // passed by the caller are kept.
                            ResourceManager.playerSounds[slot] = sound;
                            ResourceManager.playing[slot] = false;
                            // Long.MAX_VALUE marks the slot as prepared but never started, which
                            // the ranking code scores as the longest idle time.
                            ResourceManager.lastUsed[slot] = Long.MAX_VALUE;
                            ResourceManager.playerGroups[slot] = group;
                            result = slot;
                        }
                    }
                    else {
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

    public static final int playSound(int n, final int n2, final boolean b, final int n3) {
        // -10 is the empty-sound marker and is never played; the caller gets -2.
        if (n == -10) {
            n = -2;
        }
        else {
            final int n4 = 0xFFFF & n;
            final int volume = ResourceManager.channelLimit[n2];
            // At volume 0 the request is queued instead of played, so resume can start it later
            // once the group has a volume.
            if (volume == 0) {
                processRequests(0, false);
                processRequests(1, false);
                final FrameTimer e = new FrameTimer();
                e.ticks = n;
                e.looping = b;
                e.budget = n2;
                e.frames = n3;
                queueRequest(e);
                n = -2;
            }
            else {
                synchronized (lock) {
                    int n5 = prepareSound(n4, n2, true);
                    if (n5 == -2) {
                        // When no player is free, players are unloaded in rank order until one can
                        // be prepared.
                        final int[] c = rankPlayers(n2, soundDefs[n4][0] == 2);
                        for (int i = 0; i < c.length; ++i) {
                            if (c[i] != -2) {
                                unloadPlayer(c[i]);
                                n5 = prepareSound(n4, n2, true);
                                if (n5 != -2)
                                {
                                    break;
                                }
                            }
                        }
                    }

                    if (n5 == -2) {
                        n = -2;
                    }
                    else {
                        final int b2 = findChannel(n2, soundDefs[n4][0] == 2);
                        if (b2 == -2) {
                            n = -2;
                        }
                        else {
                            final int n6 = ResourceManager.stateBuffer[b2];
                            // The channel's current player is stopped before the new one takes the
                            // channel.
                            if (n6 != -2 && ResourceManager.playing[n6] && ResourceManager.players[n6] != null) {
                                ResourceManager.playing[n6] = false;
                                stopPlayer(n6);
                            }
                            setVolume(n5, volume);
                            // A positive start offset only seeks here; playback is expected to
                            // start after the seek finishes.
                            startPlayer(n5, n3, b);
                            ResourceManager.stateBuffer[b2] = n5;
                            ResourceManager.lastUsed[n5] = System.currentTimeMillis();
                            ResourceManager.playing[n5] = true;
                            ResourceManager.playerSounds[n5] = n;
                            ResourceManager.looping[n5] = b;
                            ResourceManager.playerGroups[n5] = n2;
                            // The caller gets the channel index, not the player index.
                            n = b2;
                        }
                    }
                }
            }
        }

        return n;
    }

    // Picks the player with the highest packed priority: reuse/empty flags, group, idle time, then index in the low byte.
    private static int findFreePlayer(final int n, final boolean b, final int n2) {
        final long n3 = -2L;
        final long currentTimeMillis = System.currentTimeMillis();
        long a = n3;
        int i = 0;
        while (i < 8) {
            long n4;
            // Without reuse, only idle players in this group or a lower one are eligible; with
            // reuse, any player in this group or below is eligible, even one that is playing.
            if ((b || ResourceManager.playerGroups[i] <= n && !ResourceManager.playing[i]) && (!b || ResourceManager.playerGroups[i] <= n)) {
                long n5 = 0L;
                if (b && (ResourceManager.playerSounds[i] & 0xFFFF) == n2 && !ResourceManager.playing[i]) {
                    // Bit 29 prefers an idle player already holding this sound, so it can be
                    // reused without reloading.
                    n5 = 536870912L;
                }
                if (ResourceManager.playerSounds[i] == -10) {
                    // Bit 28 prefers an empty player over one that must be unloaded first.
                    n5 |= 0x10000000L;
                }
                // Group rank sits at bit 58 and above, so a lower group always outranks every flag
                // and idle time below it.
                final long n6 = (long)(3 - ResourceManager.playerGroups[i] & 3) << 58 | n5;
                // Idle time is clipped to 20 bits and shifted above the index byte; a player never
                // used (lastUsed is Long.MAX_VALUE) counts as the full 1048575 ms.
                n4 = ((ResourceManager.lastUsed[i] < currentTimeMillis ? currentTimeMillis - ResourceManager.lastUsed[i] : 1048575L) & 0xFFFFFL) << 8 | n6
                        | i & 0xFF;
                // Ties keep the earlier candidate, because the key must be strictly greater to
                // replace it.
                if (n4 <= a) {
                    n4 = a;
                }
            }
            else {
                n4 = a;
            }
            i++;
            a = n4;
        }

        // The low byte of the best packed key is the player index; -2 means no player qualified.
        return a != n3 ? (int) a & 0xFF : -2;
    }

    private static int indexOf(final int[] array, final int n) {
        int i = 0;
        while (i < array.length) {
            if (array[i] != n) {
                ++i;
            }
            else {
                return i;
            }
        }

        return -2;
    }

    public static AnimFrame getFrame(final SpriteFrame spriteFrame, final int n, final int n2) {
        AnimFrame animFrame;
        if (ResourceManager.frameCache.containsKey(spriteFrame)) {
            final IntHashtable intHashtable = (IntHashtable)ResourceManager.frameCache.get(spriteFrame);
            if (intHashtable.containsKey(n)) {
                // n2 must be 0 to 7, the size of the frame arrays made in putFrame.
                animFrame = ((AnimFrame[])intHashtable.get(n))[n2];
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

    public static final Texture getImage(final short n, final String s) {
        CachedImage cachedImage = (CachedImage)ResourceManager.imageCache.get(n);
        if (cachedImage == null || cachedImage.texture == null) {
            loadImage(n, s, true);
            cachedImage = (CachedImage)ResourceManager.imageCache.get(n);
            if (cachedImage == null || cachedImage.texture == null) {
                // When the load still fails, the error text comes from string entry 133.
                throw new IllegalArgumentException("ERROR: ResourceManager " + ResourceManager.strings[133] + " " + (int) n);
            }
        }
        else {
            // Each successful get adds a reference, and releaseImage removes one.
            ++cachedImage.size;
        }
        cachedImage.loadedAt = System.currentTimeMillis();
        return cachedImage.texture;
    }

    public static final Updatable obtainPooled(final int n) {
        Updatable updatable;
        // Pooled and new objects both go through update before they are returned.
        if (!ResourceManager.poolManagers[n].isEmpty()) {
            updatable = (Updatable)ResourceManager.poolManagers[n].pop();
            updatable.update();
        }
        else {
            switch (n) {
                case 1: {
                    updatable = (Updatable)new AnimatedSprite();
                    break;
                }
                case 0: {
                    updatable = (Updatable)new LayoutEngine();
                    break;
                }
                case 2: {
                    updatable = (Updatable)new TextBlock();
                    break;
                }
                case 3: {
                    updatable = (Updatable)new LevelRenderer();
                    break;
                }
                default: {
                    throw new IllegalArgumentException("I don't pool objects of type: " + n);
                }
            }

            updatable.update();
        }

        return updatable;
    }

    public static final void clearSounds() {
        // Players are released outside the lock; the slots are then cleared under the lock.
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
            for (int k = 0; k < ResourceManager.stateBuffer.length; ++k) {
                ResourceManager.stateBuffer[k] = -2;
            }
        }
    }

    public static final void setGroupVolume(final int n, final int n2) {
        synchronized (lock) {
            for (int i = 0; i < ResourceManager.stateBuffer.length; ++i) {
                final int n3 = ResourceManager.stateBuffer[i];
                if (-2 != n3 && (0xFFFF & ResourceManager.playerSounds[n3]) != -10 && ResourceManager.playerGroups[n3] == n && ResourceManager.playing[n3]) {
                    setVolume(n3, n2);
                }
            }

            // The new limit is stored after the update, so later sounds in this group use it too.
            ResourceManager.channelLimit[n] = n2;
        }
    }

    public static final void init(final Context context) {
        ResourceManager.context = context;
        loadStrings();
        reset();
        copySounds();
    }

    public static void removeImage(final Texture texture) {
        ResourceManager.loadedImages.remove(texture);
    }

    public static void putFrame(final SpriteFrame spriteFrame, final int n, final int n2, final AnimFrame animFrame) {
        IntHashtable intHashtable;
        if (!ResourceManager.frameCache.containsKey(spriteFrame)) {
            intHashtable = new IntHashtable();
            ResourceManager.frameCache.put(spriteFrame, intHashtable);
        }
        else {
            intHashtable = (IntHashtable)ResourceManager.frameCache.get(spriteFrame);
        }

        AnimFrame[] array;
        if (intHashtable.containsKey(n)) {
            array = (AnimFrame[])intHashtable.get(n);
        }
        else {
            array = new AnimFrame[8];
            intHashtable.put(n, array);
        }

        // Each frame array has 8 entries, so n2 must be 0 to 7.
        array[n2] = animFrame;
    }

    public static final void recycle(final Updatable updatable, final int n) {
        // Each pool holds at most 20 objects; any more are left to garbage collection.
        if (updatable != null && ResourceManager.poolManagers[n].size() < 20) {
            ResourceManager.poolManagers[n].push(updatable);
        }
    }

    private static void queueRequest(final FrameTimer frameTimer) {
        ResourceManager.pendingRequests.insertElementAt(frameTimer, 0);
    }

    private static final void loadImage(final short n, final String s, final boolean b) {
        final CachedImage cachedImage = (CachedImage)ResourceManager.imageCache.get(n);
        if (cachedImage == null) {
            final String string = "/" + s + "/" + (int) n + ".png";
            Texture texture2;
            try {
                texture2 = Texture.load(string);
                texture2.bind();
            }
            catch (IOException ex) {
                throw new RuntimeException("Can't load image " + (int) n);
            }
            addImage(texture2);
            // A reference is counted only for direct use; preloaded images start at 0, so
            // freeMemory may dispose them.
            if (b) {
                ResourceManager.imageCache.put(n, new CachedImage(texture2, 1));
            }
            else {
                ResourceManager.imageCache.put(n, new CachedImage(texture2, 0));
            }
        }
        else {
            cachedImage.loadedAt = System.currentTimeMillis();
            if (b) {
                ++cachedImage.size;
            }
        }
    }

    // Disposes the least recently used unreferenced images until enough memory is free; when forced, disposes as they are found.
    private static void freeMemory(final boolean b, final int n) {
        ++ResourceManager.loadCount;
        // The target carries a 5% margin; for a request of 1000 bytes it is 1050 bytes of free
        // native heap.
        final int n2 = n * 21 / 20;
        // When forced, the loop runs until no image can be disposed, and then returns.
        while (b || ResourceManager.usedMemory >= ResourceManager.memoryLimit || Debug.getNativeHeapFreeSize() < n2) {
            int n3 = -1;
            CachedImage cachedImage = null;
            final IntHashtableEnumerator b2 = ResourceManager.imageCache.keys();
            while (true) {
                CachedImage cachedImage2;
                int a;
                if (b2.hasMoreElements()) {
                    a = b2.nextKey();
                    cachedImage2 = (CachedImage)ResourceManager.imageCache.get(a);
                    // Images that still have references are never disposed.
                    if (cachedImage2.size > 0) {
                        continue;
                    }
                    // Images with negative ids are kept for their first second after load.
                    if (a < 0 && System.currentTimeMillis() - cachedImage2.loadedAt < 1000L) {
                        continue;
                    }
                    // The older image of the two is kept as the candidate, so the least recently
                    // loaded one is disposed.
                    if (cachedImage != null && cachedImage2.loadedAt >= cachedImage.loadedAt) {
                        cachedImage2 = cachedImage;
                        a = n3;
                    }
                    // Without force, the scan finishes first so that only the oldest image goes;
                    // with force, the first image that qualifies goes at once.
                    if (!b || cachedImage2 == null) {
                        n3 = a;
                        cachedImage = cachedImage2;
                        continue;
                    }
                }
                else {
                    cachedImage2 = cachedImage;
                    a = n3;
                }
                if (cachedImage2 != null) {
                    ResourceManager.imageCache.remove(a);
                    cachedImage2.texture.dispose();
                    break;
                }
                // Nothing left to dispose: give up even if memory is still short.
                return;
            }
        }
    }

    public static final void queueIds(final int[] array) {
        getPendingIds().addAll(array);
    }

    /**
     * A bubble sort that puts the largest first; it loops until a pass makes no swap.
     */
    private static void sortDescending(final long[] array) {
        boolean b;
        do {
            b = false;
            for (int i = 1; i < array.length; ++i) {
                if (array[i - 1] < array[i]) {
                    final long n = array[i - 1];
                    array[i - 1] = array[i];
                    array[i] = n;
                    b = true;
                }
            }
        } while (b);
    }

    private static void preloadFonts(final short[] array) {
        for (short anArray : array) {
            loadImage((short)getSpriteInfo(anArray)[0], "fonts", false);
        }
    }

    // Runs the task, freeing images and then sound players step by step whenever it fails.
    public static boolean runWithMemory(final String s, final int n, final Runnable runnable, final boolean b) {
        // Steps: 1 frees idle images, 2 frees any unreferenced image, 3 unloads players one at a
        // time, and the last step tries once more and then gives up.
        final boolean b2 = true;
        int n2 = 1;
        while (true) {
            // The task is skipped while the new size would reach the limit, so the freeing steps
            // run first.
            if (ResourceManager.usedMemory + n < ResourceManager.memoryLimit) {
                try {
                    runnable.run();
                    return b2;
                }
                catch (Throwable t) {
                    // A failure below the limit on the first try shows the real limit is lower, so
                    // it is set to 3/4 of current use; for 8 MB used it becomes 6 MB.
                    if (n2 == 1 && ResourceManager.usedMemory < ResourceManager.memoryLimit) {
                        ResourceManager.memoryLimit = ResourceManager.usedMemory * 3 / 4;
                    }
                }
            }
            switch (n2) {
                case 1: {
                    // The freeing target is four times the requested size.
                    freeMemory(false, n * 4);
                    break;
                }
                case 2: {
                    freeMemory(true, n * 4);
                    break;
                }
                case 3: {
                    final int[] c = rankPlayers(1, false);
                    int i = 0;
                    while (i < c.length && c[i] != -2) {
                        if (ResourceManager.players[c[i]] != null) {
                            // When playing players are not allowed to go, they are skipped.
                            if (!b && ResourceManager.playing[c[i]]) {
                                ++i;
                                continue;
                            }
                            unloadPlayer(c[i]);
                        }
                        try {
                            runnable.run();
                            return b2;
                        }
                        catch (Throwable t) {
                            ++i;
                        }
                    }
                    break;
                }
                default: {
                    try {
                        runnable.run();
                        return b2;
                    }
                    catch (Throwable t2) {
                        System.out.println("Cannot free enough memory for " + s + " - giving up");
                        return false;
                    }
                }
            }
            ++n2;
        }
    }

    // Orders player indices from the best candidate to unload to the worst; unused entries are -2.
    private static int[] rankPlayers(final int n, final boolean onlyType2) {
        final long[] array = new long[8];
        final long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < 8; ++i) {
            array[i] = -2L;
            // Empty players (-10) are never listed, because there is nothing to unload.
            if ((ResourceManager.playerGroups[i] <= n || !ResourceManager.playing[i]) && ResourceManager.playerSounds[i] != -10) {
                final int n2 = ResourceManager.playerSounds[i] & 0xFFFF;
                if (!onlyType2 || ResourceManager.soundDefs[n2][0] == 2) {
                    // A player used in the future or never used counts as the longest idle time,
                    // 2097151 ms.
                    final long n3 = ResourceManager.lastUsed[i] < currentTimeMillis ? currentTimeMillis - ResourceManager.lastUsed[i] : 2097151L;
                    // Group rank at bit 60 and the not-playing flag at bit 59 both lie above the
                    // 21-bit idle time, so lower groups and idle players sort first.
                    final long n4 = (long)(3 - ResourceManager.playerGroups[i] & 3) << 60;
                    // The index in the low byte makes every key different, so sorting gives a
                    // fixed order.
                    array[i] = (n3 & 0x1FFFFFL) << 8 | ((long)(ResourceManager.playing[i] ? 0 : 1) << 59 | n4) | i & 0xFF;
                }
            }
        }

        sortDescending(array);
        final int[] array2 = new int[array.length];
        for (int j = 0; j < array.length; ++j) {
            if (array[j] != -2L) {
                // Keys left at -2 sort last, so the -2 entries are always at the end of the
                // result.
                array2[j] = (int)(array[j] & 0xFFL);
            }
            else {
                array2[j] = -2;
            }
        }

        return array2;
    }

    public static final int[] getSpriteInfo(final short n) {
        return ResourceManager.tileInfo[n];
    }

    // Chooses the channel to play on; while a type 2 sound plays, a type 2 request may only replace another type 2 sound.
    private static int findChannel(final int n, final boolean b) {
        boolean b2 = true;
        if (b) {
            int n2 = 0;
            for (int i = 0; i < ResourceManager.stateBuffer.length; ++i) {
                if (ResourceManager.stateBuffer[i] != -2) {
                    final int n3 = ResourceManager.stateBuffer[i];
                    final int soundId = ResourceManager.playerSounds[n3] & 0xFFFF;
                    if (ResourceManager.playing[n3] && ResourceManager.soundDefs[soundId][0] == 2) {
                        ++n2;
                    }
                }
            }

            // Any type 2 sound already playing means a type 2 request may only take a channel that
            // holds a type 2 sound.
            b2 = n2 <= 0;
        }
        final long n4 = -2L;
        final long currentTimeMillis = System.currentTimeMillis();
        long a = n4;
        int j = 0;
        while (j < 8) {
            final int n5 = ResourceManager.stateBuffer[j];
            long n6;
            candidate: {
                if (n5 != -2) {
                    final int soundId = ResourceManager.playerSounds[n5] & 0xFFFF;
                    // Channels held by a higher group that is still playing are never taken.
                    if (ResourceManager.playerGroups[n5] > n && ResourceManager.playing[n5] || !b2 && ResourceManager.soundDefs[soundId][0] != 2) {
                        n6 = a;
                        break candidate;
                    }
                }
                else if (!b2) {
                    n6 = a;
                    break candidate;
                }
                long n7 = 0L;
                if (b2 && n5 == -2) {
                    // A free channel is preferred over stealing one, but only when a type 2 sound
                    // is allowed on a free channel.
                    n7 = 536870912L;
                }
                if (n5 != -2) {
                    final long n8 = (long)(3 - ResourceManager.playerGroups[n5] & 3) << 59 | n7;
                    // Idle time is clipped to 21 bits below the group rank at bit 59; a
                    // never-started player counts as 2097151 ms.
                    n7 = ((ResourceManager.lastUsed[n5] < Long.MAX_VALUE ? currentTimeMillis - ResourceManager.lastUsed[n5] : 2097151L) & 0x1FFFFFL) << 8 | n8;
                }
                n6 = n7 | j & 0xFF;
                if (n6 <= a) {
                    n6 = a;
                }
            }
            j++;
            a = n6;
        }

        return a != n4 ? (int) a & 0xFF : -2;
    }

    public static SpriteSheet getAnimation(final int n, final int n2) {
        // Animation keys pack the second argument into the high 16 bits and the first into the low
        // 16 bits.
        return (SpriteSheet)ResourceManager.animations.get(65536 * n2 + n);
    }

    public static final void pauseAll() {
        synchronized (lock) {
            for (int i = 0; i < ResourceManager.stateBuffer.length; ++i) {
                final int n = ResourceManager.stateBuffer[i];
                if (n != -2 && ResourceManager.playing[n] && ResourceManager.players[n] != null) {
                    final int n2 = ResourceManager.playerSounds[n];
                    pausePlayer(n);
                    // The current position is saved so that resume can continue from it.
                    final FrameTimer e = new FrameTimer();
                    e.ticks = n2;
                    e.budget = ResourceManager.playerGroups[n];
                    e.looping = ResourceManager.looping[n];
                    e.frames = getPosition(n);
                    queueRequest(e);
                    ResourceManager.looping[n] = false;
                    // The channel is released at once; the player stays loaded for the resume.
                    ResourceManager.stateBuffer[i] = -2;
                }
            }
            ResourceManager.paused = true;
        }
    }

    public static final void queueId(final int n) {
        getPendingIds().add(n);
    }

    private static void startPlayer(final int n, final int n2, final boolean looping) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[n];
        if (mediaPlayer != null) {
            // An offset of 0 or less starts playback at once, with the looping flag applied.
            if (n2 <= 0) {
                mediaPlayer.setLooping(looping);
                mediaPlayer.start();
            }
            else {
                ResourceManager.seekPositions[n] = n2;
                mediaPlayer.seekTo(n2);
            }
        }
    }

    private static void addImage(final Texture texture) {
        ResourceManager.loadedImages.add(texture);
    }

    public static final int[][] getFrames(final short n) {
        return ResourceManager.tileFrames[n];
    }

    protected static final int bindPlayer(final int n, final int n2) {
        runWithMemory("bindPlayer(" + n + ")", ResourceManager.soundDefs[n][4], new SoundLoader(n, n2), true);
        // 6 means the player was created; -7 means it was not, even after every freeing step.
        return (ResourceManager.players[n2] != null) ? 6 : -7;
    }

    public static final String getString(final int n) {
        return ResourceManager.strings[ResourceManager.stringDefs[n][0]];
    }

    public static final void resume() {
        if (ResourceManager.channelLimit[0] > 0) {
            processRequests(0, true);
        }
        if (ResourceManager.channelLimit[1] > 0) {
            processRequests(1, true);
        }
        ResourceManager.paused = false;
    }

    // Replays or keeps the pending requests of one group; requests of other groups are put back.
    private static void processRequests(final int n, final boolean b) {
        // The count is read once, so requests put back during the loop are not seen again in this
        // pass.
        for (int j = 0, requestCount = ResourceManager.pendingRequests.size(); j < requestCount; j++) {
            final FrameTimer frameTimer = (FrameTimer)pendingRequests.pop();
            final int n2 = 0xFFFF & frameTimer.ticks;
            if (frameTimer.ticks == -10 || frameTimer.budget != n) {
                // Empty requests and requests of other groups go back to the front; pop takes from
                // the end, so they are not popped again in this pass.
                queueRequest(frameTimer);
                continue;
            }
            // The length limit is twice entry [4]; when that is 0, the loaded player's duration is
            // used.
            int n3 = ResourceManager.soundDefs[n2][4] * 2;
            if (n3 == 0) {
                final int index = indexOf(ResourceManager.playerSounds, frameTimer.ticks);
                if (-2 != index) {
                    if (ResourceManager.players[index] != null) {
                        n3 = getDuration(index);
                    }
                    else {
                        // A slot that records the sound but has no player is cleared, and so is
                        // any channel that points to it.
                        ResourceManager.playing[index] = false;
                        ResourceManager.playerGroups[index] = -2;
                        ResourceManager.looping[index] = false;
                        ResourceManager.playerSounds[index] = -10;
                        ResourceManager.lastUsed[index] = Long.MAX_VALUE;
                        final int index2 = indexOf(ResourceManager.stateBuffer, index);
                        if (index2 != -2) {
                            ResourceManager.stateBuffer[index2] = -2;
                        }
                    }
                }
            }

            final long n4 = System.currentTimeMillis() - frameTimer.startTime;
            if (b) {
                // While paused, the saved position is used as it is; otherwise the time since the
                // request was made is added.
                final int n5 = (int)(ResourceManager.paused ? ((long)frameTimer.frames) : (n4 + frameTimer.frames));
                // Non-looping sounds whose resume point is past their length are dropped.
                if (frameTimer.looping || n5 < n3) {
                    playSound(frameTimer.ticks, frameTimer.budget, frameTimer.looping, n5);
                }
            }
            else {
                // Without replay, only looping requests are kept; one-shot sounds are dropped.
                if (frameTimer.looping) {
                    queueRequest(frameTimer);
                }
            }
        }
    }

    public static void releaseImage(final short n) {
        final CachedImage cachedImage = (CachedImage)ResourceManager.imageCache.get(n);
        if (cachedImage != null) {
            --cachedImage.size;
        }
    }

    public static TilePosition getModel(final int n) {
        return (TilePosition)ResourceManager.models.get(n);
    }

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
            for (int j = 0; j < ResourceManager.stateBuffer.length; ++j) {
                ResourceManager.stateBuffer[j] = -2;
            }

            ResourceManager.pendingRequests.removeAllElements();
        }
    }

    public static final void preloadFont(final short n) {
        preloadFonts(new short[] { n });
    }

    private static boolean loadPlayer(final int n, final int n2) {
        boolean b = true;
        final int a = bindPlayer(n, n2);
        if (a == 6) {
            // Used memory is counted only on a real load, and unloadPlayer takes the same amount
            // off.
            ResourceManager.usedMemory += ResourceManager.soundDefs[n][4];
        }
        else if (a != 5) {
            b = false;
        }
        return b;
    }

    public static void dispose() {
        final Enumeration c = ResourceManager.imageCache.elements();
        while (c.hasMoreElements()) {
            ((CachedImage)c.nextElement()).texture.dispose();
        }
        ResourceManager.imageCache.clear();
    }

    private static void setVolume(final int n, final int n2) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[n];
        if (mediaPlayer != null) {
            // The volume runs from 0 to 100 and is scaled to MediaPlayer's 0.0 to 1.0, the same
            // for both sides.
            mediaPlayer.setVolume(n2 / 100.0f, n2 / 100.0f);
        }
    }

    private static void preloadImage(final short n) {
        loadImage(n, "images", false);
    }

    public static final int[] getLayout(final int n) {
        return ResourceManager.soundInfo[n];
    }

    public static void clearCaches() {
        for (int length = ResourceManager.spriteFrameTable.length, i = 0; i < length; ++i) {
            ResourceManager.spriteFrameTable[i].frameIndex = 0;
        }

        ResourceManager.frameCache.clear();
        clearStacks();
    }

    public static final int[][] getFrameSets(final int n) {
        return getLevel(n).animations;
    }

    public static final Level getLevel(final int n) {
        return ResourceManager.levels[n];
    }

    public static final int[][][] getTileMaps() {
        return ResourceManager.tileMaps;
    }

    public static final void loadTables() {
        ResourceManager.spriteDefs = (short[][])new short[0][];
        ResourceManager.spriteInfo = new int[0][];
        ResourceManager.spriteFrames = (short[][][])new short[0][][];
        ResourceManager.animInfo = new int[0][];
        ResourceManager.animFrames = (short[][])new short[0][];
        ResourceManager.soundInfo = new int[0][];
        ResourceManager.soundExtra = new int[0][];
        ResourceManager.soundData = new int[0][];
        ResourceManager.soundFrames = new int[0][][];
        ResourceManager.soundPaths = (short[][][])new short[0][][];
        ResourceManager.tileMaps = new int[0][][];
        ResourceManager.tileInfo = new int[0][];
        ResourceManager.tileFrames = new int[0][][];
        // Tables stay empty unless the zone is 800x480, so other sizes load no sprites, levels or
        // tiles.
        if (GameLoop.zoneWidth == 800 && GameLoop.zoneHeight == 480) {
            ResourceManager.soundInfo = GameData.animationData[30];
            ResourceManager.soundExtra = GameData.animationData[28];
            ResourceManager.soundData = GameData.animationData[29];
            ResourceManager.soundPaths = GameData.scriptData[1];
            ResourceManager.soundFrames = GameData.pathData[2];
        }

        if (GameLoop.zoneWidth == 800 && GameLoop.zoneHeight == 480) {
            ResourceManager.spriteDefs = GameData.soundData[1];
            ResourceManager.spriteInfo = GameData.animationData[26];
            ResourceManager.spriteFrames = GameData.scriptData[0];
            ResourceManager.animInfo = GameData.animationData[27];
            ResourceManager.animFrames = GameData.soundData[0];
        }

        if (GameLoop.zoneWidth == 800 && GameLoop.zoneHeight == 480) {
            ResourceManager.tileMaps = GameData.pathData[0];
            ResourceManager.tileInfo = GameData.animationData[25];
            ResourceManager.tileFrames = GameData.pathData[1];
        }
        loadSprites();
        loadLevels();
        FontRenderer.initFonts();
        ItemRow.textureId = findLayout();
    }

    public static final void preloadAll() {
        int n = 0;
        IntList intList;
        int count;
        if (ResourceManager.pendingLists.containsKey(0)) {
            intList = (IntList)ResourceManager.pendingLists.get(0);
            count = intList.count + 0;
        }
        else {
            intList = null;
            count = 0;
        }

        IntList intList2;
        if (ResourceManager.pendingLists.containsKey(1)) {
            intList2 = (IntList)ResourceManager.pendingLists.get(1);
            count += intList2.count / 2;
        }
        else {
            intList2 = null;
        }

        if (intList != null) {
            for (int j = 0; j < intList.count; ++j) {
                final SpriteSheet a3 = (SpriteSheet)ResourceManager.animations.get(intList.get(j));
                if (a3 == null) {
                    // Every queued id must be a key in the animation table.
                    throw new RuntimeException(intList.get(j) + " is not a valid concrete animation identifier!");
                }
                if (a3.parts != null) {
                    for (int i = 0; i < a3.parts.length; ++i) {
                        preloadImage(a3.parts[i].kind);
                    }
                }
                ++n;
                // Progress is scaled to 0 to 288000; count is the number of images plus half the
                // number of sound entries.
                GameMain.instance.onLoadProgress((int)((long)(n * 100 * 2880) / count));
            }
            intList.clear();
        }
        if (intList2 != null) {
            // Sound entries come in (sound, group) pairs.
            for (int j = 0; j < intList2.count; j += 2) {
                prepareSound(intList2.get(j), intList2.get(j + 1), false);
                ++n;
                GameMain.instance.onLoadProgress((int)((long)(n * 100 * 2880) / count));
            }
            intList2.clear();
        }
    }

    private static void unloadPlayer(final int index) {
        if (ResourceManager.playerSounds[index] == -10) {
            return;
        }
        if (ResourceManager.playing[index] && ResourceManager.players[index] != null) {
            ResourceManager.playing[index] = false;
        }
        final int n = 0xFFFF & ResourceManager.playerSounds[index];
        // When the length field is 0, the duration is read before the player is released.
        if (ResourceManager.soundDefs[n][4] * 2 == 0) {
            getDuration(index);
        }
        releasePlayer(index);
        ResourceManager.usedMemory -= ResourceManager.soundDefs[n][4];
        ResourceManager.playerSounds[index] = -10;
        // Group 0 is stored here, while reset uses -2.
        ResourceManager.playerGroups[index] = 0;
    }

    public static void unloadAll() {
        for (final Texture texture : (Vector<Texture>) ResourceManager.loadedImages) {
            texture.unload();
        }
        ShapeMesh.clearCaches();
        FontRenderer.clearLayoutCaches();
    }

    private static void stopPlayer(final int n) {
        try {
            ((MediaPlayer)ResourceManager.players[n]).stop();
        }
        catch (Exception e) {
        }
    }

    public static final void releaseLock() {
        tryReleaseLock();
    }

    private static void pausePlayer(final int n) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[n];
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(false);
            mediaPlayer.pause();
        }
    }

    private static int releasePlayer(final int n) {
        if (ResourceManager.players[n] != null) {
            ((MediaPlayer)ResourceManager.players[n]).release();
            ResourceManager.players[n] = null;
        }
        return -8;
    }

    public static final void acquireLock() {
        tryAcquireLock();
    }

    private static int getDuration(final int n) {
        return ((MediaPlayer)ResourceManager.players[n]).getDuration();
    }

    public static boolean tryReleaseLock() {
        boolean b;
        if (initWakeLock() && ResourceManager.wakeLock.isHeld()) {
            ResourceManager.wakeLock.release();
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }

    private static int getPosition(final int i) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[i];
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -2;
    }

    public static boolean tryAcquireLock() {
        boolean b;
        if (initWakeLock() && !ResourceManager.wakeLock.isHeld()) {
            ResourceManager.wakeLock.acquire();
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }

    private static void rewindPlayer(final int n) {
        final MediaPlayer mediaPlayer = (MediaPlayer)ResourceManager.players[n];
        ResourceManager.seekPositions[n] = 0;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
    }

    static String soundKey(final int n) {
        return "sound-" + n;
    }

    private static void clearStacks() {
        for (int i = 0; i < ResourceManager.poolManagers.length; ++i) {
            ResourceManager.poolManagers[i].removeAllElements();
        }
    }

    private static int findLayout() {
        int n = 0;
        ResourceManager.resolutionTable = GameData.animationData[31];
        for (int i = 0; i < ResourceManager.resolutionTable.length; ++i) {
            // When no entry matches the zone size, layout 0 is used.
            if (ResourceManager.resolutionTable[i][0] == GameLoop.zoneWidth && ResourceManager.resolutionTable[i][1] == GameLoop.zoneHeight) {
                n = ResourceManager.resolutionTable[i][2];
                break;
            }
        }
        return n;
    }

    private static String soundPath(final int n) {
        return "sounds" + File.separator + ResourceManager.soundDefs[n][1] + ".bin";
    }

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

    private static void releaseSlot(final int n) {
        releasePlayer(n);
    }

    private static final void loadStrings() {
        try {
            final byte[] b = SolonGame.loadResource("/data/strings.bin");
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(b));
            final long long1 = dataInputStream.readLong();
            final long long2 = dataInputStream.readLong();
            final byte byte1 = dataInputStream.readByte();
            long long3 = dataInputStream.readLong();
            // the data after the 25 byte header is masked with a linear congruential generator
            for (int i = 25; i < b.length; ++i) {
                long3 = long3 * long1 + long2;
                b[i] = (byte)(b[i] ^ long3 >> byte1 & 0xFFL);
            }

            dataInputStream = new DataInputStream(new ByteArrayInputStream(b));
            // The string table is read from the unmasked copy, after the 25-byte header.
            dataInputStream.skip(25L);
            final short short1 = dataInputStream.readShort();
            final byte[] array = new byte[dataInputStream.readShort()];
            dataInputStream.read(array);
            // The charset name is stored as ISO-8859-1 text and then used to decode every string
            // after it.
            final String s = new String(array, "ISO8859_1");
            ResourceManager.strings = new String[short1];
            for (int j = 0; j < short1; ++j) {
                final byte[] array2 = new byte[dataInputStream.readShort()];
                dataInputStream.read(array2);
                ResourceManager.strings[j] = new String(array2, s);
            }
        }
        catch (IOException ex) {
            throw new RuntimeException("Cannot file strings file: /data/strings.bin");
        }
    }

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
                SpriteFrame[] array = null;
                // A first entry of -1 marks an animation that has no sprite frames.
                if (animFrames[j][0] != -1) {
                    array = new SpriteFrame[animFrames[j].length];
                    for (int k = 0; k < array.length; ++k) {
                        array[k] = ResourceManager.spriteFrameTable[animFrames[j][k]];
                    }
                }
                ResourceManager.animations.put(animInfo[j][0], (Object)new SpriteSheet(animInfo[j][0] >> 16 & 0xFFFF, (short)animInfo[j][1], (short)animInfo[j][2], array));
            }
        }
        final short[][] tileDefs = GameData.soundData[2];
        if (tileDefs.length > 0) {
            ResourceManager.models = new IntHashtable(tileDefs.length);
            for (int l = 0; l < tileDefs.length; ++l) {
                ResourceManager.models.put(tileDefs[l][0], (Object)new TilePosition(tileDefs[l][0], tileDefs[l][1], tileDefs[l][2]));
            }
        }
    }

    private static final void copySounds() {
        final AssetManager assets = ResourceManager.context.getAssets();
        for (int i = 0; i < ResourceManager.soundDefs.length; ++i) {
            try {
                final InputStream open = assets.open(soundPath(i));
                final FileOutputStream openFileOutput = ResourceManager.context.openFileOutput(soundKey(i), 0);
                final byte[] array = new byte[1024];
                // The copy stops when available reports 0, as it does at the end of an asset
                // stream.
                while (open.available() > 0) {
                    openFileOutput.write(array, 0, open.read(array));
                }
                openFileOutput.close();
                open.close();
            }
            catch (IOException ex) {
            }
        }
        // Volumes are read after the copy, so queued sounds are not played before their files
        // exist.
        ResourceManager.channelLimit[0] = Display.getPrimaryVolume();
        ResourceManager.channelLimit[1] = Display.getSecondaryVolume();
    }

    private static void loadLevels() {
        ResourceManager.levels = new Level[ResourceManager.soundInfo.length];
        int n = 0;
        for (int i = 0; i < ResourceManager.soundInfo.length; ++i) {
            final int length = ResourceManager.soundInfo[i][4];
            final Frame[] array = new Frame[length];
            for (int j = 0; j < length; ++j) {
                // Level frames are read one after another from the shared tables; n runs across
                // all levels.
                final int[] data = ResourceManager.soundData[n];
                final short[][] paths = ResourceManager.soundPaths[n];
                ++n;
                array[j] = new Frame(data[0], data[1], (short)data[2], paths);
            }
            ResourceManager.levels[i] = new Level(ResourceManager.soundInfo[i][0], ResourceManager.soundInfo[i][1], ResourceManager.soundInfo[i][2], ResourceManager.soundInfo[i][3], ResourceManager.soundFrames[i], array, ResourceManager.soundExtra[i], ResourceManager.soundInfo[i][5], ResourceManager.soundInfo[i][6], ResourceManager.soundInfo[i][7]);
        }
    }

    private static boolean initWakeLock() {
        if (ResourceManager.context != null && ResourceManager.wakeLock == null) {
            final PowerManager powerManager = (PowerManager)ResourceManager.context.getSystemService("power");
            if (powerManager != null) {
                // 26 is the wake-lock level and flags value passed to PowerManager.
                ResourceManager.wakeLock = powerManager.newWakeLock(26, "SolonGameWakeLock");
            }
        }

        return ResourceManager.wakeLock != null;
    }
}
