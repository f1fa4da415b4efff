/*
 * Static integer helpers that keep no mutable state. They cover an FNV-1a hash of an int, an
 * integer square root by Newton's method, and a repeated product passed through
 * Viewport.roundToCellY. They also rotate a point by a whole-degree angle, using a sine table
 * indexed by degree that is read from GameData when the class loads.
 */
package app.math;

public final class FixedMath {
    private static final int[] intTable48 = GameData.spriteData[48];
    private static final int[] intTable49 = GameData.spriteData[49];
    private static final short[] sinTable = GameData.tileData[77];

    public static final int hashInt(int input) {
        // Seeds the byte-wise hash with a fixed basis.
        return hashIntSeeded(-2128831035, input);
    }

    // FNV-1a over the four bytes of the input, lowest byte first
    public static final int hashIntSeeded(int seed, int input) {
        // & binds tighter than ^, so each step XORs in one masked byte. Int multiplication wraps,
        // keeping the hash 32-bit.
        int byte0Hash = (seed ^ input & 255) * 16777619;
        int byte1Hash = (byte0Hash ^ (input >> 8) & 255) * 16777619;
        return (((byte1Hash ^ (input >> 16) & 255) * 16777619) ^ ((input >> 24) & 255)) * 16777619;
    }

    public static final long lsqrt(long input) {
        if (input < 0) {
            throw new ArithmeticException("cannot lsqrt " + input);
        }
        // Iterates from 1 until successive estimates differ by at most 1, then steps down until
        // the square fits. Example: 10 gives 5, 3, 3 and returns 3; 0 returns 0.
        long x1 = newtonStep(1L, input);
        long x0 = 1L;
        while (Math.abs(x1 - x0) > 1) {
            x0 = x1;
            x1 = newtonStep(x1, input);
        }
        while (x1 * x1 > input) {
            x1--;
        }
        return x1;
    }

    private static final long newtonStep(long approx, long input) {
        long sum = approx + (input / approx);
        return sum >> 1;
    }

    public static final long computeExposure(long intensity, long exposure) {
        long t;
        if (exposure == 0) {
            return 2880L;
        }
        long magnitude = Math.abs(exposure);
        long result = intensity;
        // Runs |exposure|-1 times, so exposure 1 or -1 uses intensity itself. Negative exposures
        // return the constant divided by the product.
        for (int i = 0; i < magnitude - 1; i++) {
            result = Viewport.roundToCellY(result * intensity);
        }
        if (exposure > 0) {
            t = result;
        } else {
            t = 8294400 / result;
        }
        return t;
    }

    public static final long rotateX(long x, long y, long angle) {
        long value = (cosDeg(angle) * x) - (sinDeg(angle) * y);
        // Rounds up when the remainder is at least 500, e.g. 12500 gives 13. A negative value's
        // remainder is never positive, so it truncates toward zero.
        return value % 1000 >= 500 ? (int) ((value / 1000) + 1) : (int) (value / 1000);
    }

    private static long cosDeg(long angle) {
        // Cosine is read as the sine 90 degrees further on; negative angles are shifted into 0 to
        // 359.
        long tableIndex = (90 + angle) % 360;
        if (tableIndex < 0) {
            tableIndex += 360;
        }
        return sinTable[(int) tableIndex];
    }

    private static long sinDeg(long angle) {
        long tableIndex = angle % 360;
        if (tableIndex < 0) {
            tableIndex += 360;
        }
        return sinTable[(int) tableIndex];
    }

    public static long min(long long1, long long2) {
        return long1 >= long2 ? long2 : long1;
    }

    public static final long rotateY(long x, long y, long angle) {
        long value = (sinDeg(angle) * x) + (cosDeg(angle) * y);
        return value % 1000 >= 500 ? (int) ((value / 1000) + 1) : (int) (value / 1000);
    }
}
