/*
 * Loads the game's static tables from two bundled binary resources into shared static arrays and
 * hashtables, then fills two persistent counters with defaults and overrides them from a saved
 * record. loadLevels must run first, because it allocates persistentValues and thresholds, which
 * resetScores, resetCounters, loadPersistent and savePersistent all index. The saved record is
 * framed by encodeRecord and read back by decodeRecord. Both XOR the payload with the keystream
 * from nextCipherByte, reseeding the shared cipherState from the seed stored in the record header.
 * savePersistent also hands the counters to SolonGame.instance.saveValues.
 */
package app.math;

import game.GameLoop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import platforms.Android.FileStorage;
import platforms.Android.SolonGame;

public final class GameData {
    public static IntHashtable rooms;
    public static IntHashtable items;
    public static IntHashtable enemies;
    public static IntHashtable doors;
    public static IntHashtable keys;
    public static IntHashtable switches;
    public static IntHashtable portals;
    public static IntHashtable traps;
    public static IntHashtable coins;
    public static IntHashtable bugs;
    public static IntHashtable walls;
    public static IntHashtable bonuses;
    public static IntHashtable exits;
    public static IntHashtable signs;
    public static IntHashtable pickups;
    /**
     * Index 0 is saved under "openedLevels@1" and index 1 under "totalBugsCollected@1";
     * resetCounters gives the defaults and loadPersistent overrides them.
     */
    public static int[] persistentValues;
    public static int[] thresholds;
    /**
     * The lengths that loadLevels allocates cap each resource section, so a section count above a
     * length throws and loadLevels fails.
     */
    public static short[][] levelData;
    public static short[][] tileData;
    public static int[][] spriteData;
    public static int[][][] animationData;
    public static int[][][][] pathData;
    public static short[][][] soundData;
    public static short[][][][] scriptData;

    public static TextBlock cursorSprite = null;
    public static int cursorId = 0;
    public static int otherId = 0;
    public static int selfId = 0;
    public static int livesLeft = 0;
    public static IntList cursorGroup = null;
    public static final String[] persistentKeys = {"openedLevels", "totalBugsCollected"};
    public static boolean saveReady = false;
    /**
     * encodeRecord and decodeRecord share this state, so each reseeds it through setSeed right
     * before XOR-ing, or its keystream would continue from an earlier record.
     */
    private static long cipherState;

    private static int counter;
    private static IntList lastCursorGroup = null;

    static {
        counter = 0;
    }

    // Layout: int version, long seed, then key/value pairs XOR-ed from byte 12 on
    private static byte[] encodeRecord(Hashtable table) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(buffer);
        data.writeInt(1);
        // The seed is written in clear in bytes 4 to 11, after the 4-byte version int, so
        // decodeRecord can regenerate the same keystream; that header is why XOR starts at index
        // 12.
        long encodeSeed = System.currentTimeMillis();
        data.writeLong(encodeSeed);
        byte[] result;
        // A null table yields only the 12-byte header, with nothing XOR-ed.
        if (table == null) {
            result = buffer.toByteArray();
        } else {
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                data.writeUTF(key);
                // Keys must be Strings and values Integers; any other type throws
                // ClassCastException out of the method.
                data.writeInt((Integer) table.get(key));
            }
            result = buffer.toByteArray();
            setSeed(encodeSeed);
            // XOR with the same keystream is its own inverse, so decodeRecord undoes this by
            // repeating it from the same seed.
            for (int i = 12; i < result.length; i++) {
                result[i] ^= nextCipherByte();
            }
        }
        return result;
    }

    /**
     * Returns an empty table for a null record or a version other than 1. Decryption happens in
     * place, so the caller's array holds plaintext afterwards.
     */
    private static Hashtable decodeRecord(byte[] record) throws IOException {
        Hashtable result = new Hashtable();
        if (record != null) {
            ByteArrayInputStream buffer = new ByteArrayInputStream(record);
            DataInputStream data = new DataInputStream(buffer);
            if (data.readInt() == 1) {
                long decodeSeed = data.readLong();
                setSeed(decodeSeed);
                for (int i = 12; i < record.length; i++) {
                    record[i] ^= nextCipherByte();
                }
                // A second stream over the now-decrypted array is needed; the first stream read
                // the header before the bytes were restored.
                ByteArrayInputStream decrypted = new ByteArrayInputStream(record);
                decrypted.skip(12L);
                DataInputStream decryptedData = new DataInputStream(decrypted);
                // Pairs are read until the bytes run out; a truncated last pair makes readUTF or
                // readInt throw IOException to the caller.
                while (decryptedData.available() > 0) {
                    String key = decryptedData.readUTF();
                    int value = decryptedData.readInt();
                    result.put(key, new Integer(value));
                }
            }
        }
        return result;
    }


    /**
     * Allocates every table, reads the resources, then sets defaults before loading saved values,
     * so saved values win and absent keys keep their defaults.
     */
    public static void loadLevels() {
        try {
            levelData = new short[21][];
            tileData = new short[78][];
            spriteData = new int[53][];
            animationData = new int[33][][];
            pathData = new int[3][][][];
            soundData = new short[3][][];
            scriptData = new short[2][][][];
            rooms = new IntHashtable();
            items = new IntHashtable();
            enemies = new IntHashtable();
            doors = new IntHashtable();
            keys = new IntHashtable();
            switches = new IntHashtable();
            portals = new IntHashtable();
            traps = new IntHashtable();
            coins = new IntHashtable();
            bugs = new IntHashtable();
            walls = new IntHashtable();
            bonuses = new IntHashtable();
            exits = new IntHashtable();
            signs = new IntHashtable();
            pickups = new IntHashtable();
            persistentValues = new int[2];
            thresholds = new int[20];
            // readResource returns null on failure; the stream constructor then throws, and the
            // catch below turns that into a RuntimeException.
            DataInputStream levels = new DataInputStream(new ByteArrayInputStream(readResource("/data/levels.bin")));
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(readResource("/data/data.bin")));
            // levels.bin holds one short count followed by that many arrays. data.bin holds six
            // count-prefixed sections that must be read in this exact order: tiles, sprites,
            // animations, paths, sounds, scripts.
            int count = levels.readShort();
            int n;
            for (n = 0; n < count; n++) {
                levelData[n] = GameLoop.readShortArray(levels, levelData);
            }
            count = data.readShort();
            for (n = 0; n < count; n++) {
                tileData[n] = GameLoop.readShortArray(data, tileData);
            }
            count = data.readShort();
            for (n = 0; n < count; n++) {
                spriteData[n] = GameLoop.readIntArray(data, spriteData);
            }
            count = data.readShort();
            for (n = 0; n < count; n++) {
                animationData[n] = GameLoop.readIntMatrix(data, animationData);
            }
            count = data.readShort();
            for (n = 0; n < count; n++) {
                pathData[n] = GameLoop.readIntCube(data, pathData);
            }
            count = data.readShort();
            for (n = 0; n < count; n++) {
                soundData[n] = GameLoop.readShortMatrix(data, soundData);
            }
            count = data.readShort();
            for (n = 0; n < count; n++) {
                scriptData[n] = GameLoop.readShortCube(data, scriptData);
            }
            levels.close();
            data.close();
        } catch (Exception e) {
            // Any failure, including a count larger than the preallocated length, surfaces with no
            // message or cause.
            throw new RuntimeException();
        }
        resetScores();
        resetCounters();
        loadPersistent();
    }

    private static final void setSeed(long seed) {
        cipherState = seed;
    }

    /**
     * Swallows any loading error and returns null, leaving the caller to fail on the null.
     */
    private static byte[] readResource(String path) {
        byte[] bytes = null;

        try {
            bytes = SolonGame.loadResource(path);
        } catch (Exception e) {
        }

        return bytes;
    }

    // 64-bit linear congruential step; the top byte is the keystream byte
    private static final byte nextCipherByte() {
        // Long overflow wraps modulo 2^64. The shift keeps bits 56 to 63, and the mask keeps them
        // in 0..255 before the narrowing cast.
        cipherState = cipherState * 6364136223846793005L + 1442695040888963407L;
        byte out = (byte) ((int) (cipherState >> 56 & 255L));
        return out;
    }

    /**
     * saveReady is set only when both prepare calls return without throwing; otherwise it keeps
     * its previous value.
     */
    public static void flushPersistence() {
        try {
            Audio.prepare(1);
            Audio.prepare(0);
            saveReady = true;
        } catch (Exception e) {
        }
    }

    /**
     * Builds two tables holding both counters. One goes to saveValues with false, an empty table
     * goes with true, and the other is encoded to a file. Each write has its own try, so one
     * failing does not stop the later ones.
     */
    public static void savePersistent() {
        Hashtable src;
        Hashtable altHash;
        Hashtable ngHash;

        try {
            altHash = new Hashtable();
            ngHash = new Hashtable();
            src = new Hashtable();
            altHash.put("totalBugsCollected@1", new Integer(persistentValues[1]));
            ngHash.put("totalBugsCollected@1", new Integer(persistentValues[1]));
            altHash.put("openedLevels@1", new Integer(persistentValues[0]));
            ngHash.put("openedLevels@1", new Integer(persistentValues[0]));
        } catch (Exception ignored) {
            return;
        }

        try {
            SolonGame.instance.saveValues(ngHash, false);
        } catch (Exception e) {
        }

        try {
            SolonGame.instance.saveValues(src, true);
        } catch (Exception e) {
        }

        try {
            FileStorage.writeFile("PersistentVariablesRecord", encodeRecord(altHash));
        } catch (Exception e) {
        }
    }

    public static void deletePersistent() {
        // Only the stored record is removed; the in-memory persistentValues keep their current
        // numbers.
        FileStorage.deleteFile("PersistentVariablesRecord");
    }

    private static void resetCounters() {
        persistentValues[1] = 0;
        persistentValues[0] = 2880;
    }


    /**
     * A missing file gives an empty table and leaves the defaults in place. Every error is
     * swallowed, so a bad record leaves whatever was not yet overwritten: a cast failure on the
     * first key skips the second.
     */
    private static void loadPersistent() {
        try {
            byte[] src = FileStorage.readFile("PersistentVariablesRecord");
            Hashtable data;
            if (src != null) {
                data = decodeRecord(src);
            } else {
                data = new Hashtable();
            }
            if (data.containsKey("totalBugsCollected@1")) {
                persistentValues[1] = (Integer) data.get("totalBugsCollected@1");
            }
            if (data.containsKey("openedLevels@1")) {
                persistentValues[0] = (Integer) data.get("openedLevels@1");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets all 20 entries in descending index order; only indices 14, 6, 2, 1 and 0 are nonzero.
     */
    private static void resetScores() {
        thresholds[19] = 0;
        thresholds[18] = 0;
        thresholds[17] = 0;
        thresholds[16] = 0;
        thresholds[15] = 0;
        thresholds[14] = 2880;
        thresholds[13] = 0;
        thresholds[12] = 0;
        thresholds[11] = 0;
        thresholds[10] = 0;
        thresholds[9] = 0;
        thresholds[8] = 0;
        thresholds[7] = 0;
        thresholds[6] = 345600;
        thresholds[5] = 0;
        thresholds[4] = 0;
        thresholds[3] = 0;
        thresholds[2] = 20160;
        thresholds[1] = 172800;
        thresholds[0] = 1094400;
    }


}
