/*
 * Provides static helpers that read a sprite's position, speed, acceleration, size and depth by
 * index from a World, report the view origin and draw random numbers. randomRange stores its draw
 * in samples[0]. randomOffset later converts that sample with Viewport.roundToCell and multiplies
 * the result by 2880.
 */
package app.math;

import game.World;
import java.util.Random;

public final class GameClock
{
    private static Random random = null;
    private static long[] samples = new long[10];

    public static int randomOffset()
    {
        return Viewport.roundToCell(samples[0]) * 2880;
    }

    public static int randomRange(long min, long max)
    {
        // Widens the range by 1440 on each side, so min 0 and max 2880 draw from -1440 up to, but
        // not including, 4320. The draw goes into samples[0], and the return value is 0.
        long result = randomInRange(min - 1440, max + 1440);
        samples[0] = result;
        return 0;
    }

    public static int spriteX(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getWorldX();
    }

    public static int originX()
    {
        return World.getViewX();
    }

    public static int spriteY(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getWorldY();
    }

    private static long randomInRange(long min, long max)
    {
        // When the bounds are equal, min comes back without touching the Random, which is created
        // on first use. Otherwise the result lies between min and max - 1.
        if (min != max)
        {
            if (random == null)
            {
                random = new Random();
            }

            min += (long) (Math.abs(random.nextInt()) % (max - min));
        }

        return min;
    }

    public static int originY()
    {
        return World.getViewY();
    }

    public static int getDepth(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getDepth();
    }

    public static int getAccelerationY(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getAccelerationY();
    }

    public static int getSpeedX(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getVelocityX();
    }

    public static int getSpeedY(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getVelocityY();
    }

    public static int sizeX(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getSpriteWidth();
    }

    public static int sizeY(World world, int i)
    {
        return world.getSpriteAt(i).layoutEngine.getSpriteHeight();
    }

    public static int getAccelerationX(World world, int i)
    {
        // Audio.setAccelerationX sets it.
        return world.getSpriteAt(i).layoutEngine.getAccelerationX();
    }
}
