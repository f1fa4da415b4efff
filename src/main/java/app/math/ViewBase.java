/*
 * Holds an object's world position, size, depth, velocity and acceleration, and advances the
 * position from elapsed time with integer arithmetic. update(long) runs applyMotion, which turns
 * velocity and acceleration into a whole-unit step, carries the leftover to later calls and passes
 * the step to the subclass's moveBy. In camera-relative mode the stored base position follows
 * World's view, so world and screen coordinates are worked out on each read. computeOffsets fills
 * offsetX and offsetY, which a subclass can add when drawing.
 */
package app.math;

import game.GameLoop;
import game.World;

public abstract class ViewBase
{
    protected int offsetX;
    protected int offsetY;
    /**
     * Chosen only through reset. When true, baseX/baseY are stored relative to World's view.
     */
    private boolean cameraRelative;
    private int baseX;
    private int baseY;
    private int depth;
    private int spriteWidth;
    private int spriteHeight;
    private int velocityX;
    private int velocityY;
    /**
     * Holds elapsed time not yet turned into movement at constant velocity.
     */
    private long velocityFractionX;
    private long velocityFractionY;
    private int accelerationY;
    private long accelerationTimeX;
    private long accelerationTimeY;
    /**
     * Holds sub-unit movement in millionths, carried between accelerated steps.
     */
    private int remainderX;
    private int remainderY;
    private int accelerationX;

    public ViewBase()
    {
        this.offsetX = 0;
        this.offsetY = 0;
        this.reset(false);
    }

    /**
     * Returns accelerationX, which drives X the way accelerationY drives Y.
     */
    public final int getAccelerationX()
    {
        return this.accelerationX;
    }

    private void setCameraRelative(boolean cameraRelative)
    {
        this.cameraRelative = cameraRelative;
    }

    // moves by the elapsed time; with acceleration the sub-unit remainder is carried between calls
    private void applyMotion(long elapsedTime)
    {
        long baseDeltaX = 0L;
        long baseDeltaY = 0L;
        if (this.getAccelerationY() != 0)
        {
            this.accelerationTimeY += elapsedTime;
            // Velocity is in units per 1000 time units, and over a step of t the velocity grows by
            // acceleration * t / 1000.
            long dv = this.accelerationTimeY * (long) this.accelerationY;
            int nextVelocity = this.getVelocityY() + (int) dv / 1000;
            // The distance in millionths of a unit is v*t*1000 + a*t*t/2. With v = 0, a = 1000 and
            // t = 100 that is 5000000, a move of 5, and the velocity becomes 100. A second step
            // gives 10000000 + 5000000, a move of 15.
            dv = (long) this.getVelocityY() * this.accelerationTimeY * 1000L + (long) this.getAccelerationY() * this.accelerationTimeY * this.accelerationTimeY / 2L;
            this.remainderY += (int) (dv % 1000000L);
            baseDeltaY = dv / 1000000L;
            // Once the carried remainder passes half a unit in either direction, one whole unit
            // moves into this step and is taken off the remainder.
            if (Math.abs(this.remainderY) > 500000)
            {
                int carry = this.remainderY > 0 ? 1 : -1;
                baseDeltaY += (long) carry;
                this.remainderY -= carry * 1000000;
            }

            this.velocityY = nextVelocity;
            // Resetting after each step means every call treats elapsedTime as a fresh step from
            // the current velocity.
            this.accelerationTimeY = 0L;
        }
        else if (this.getVelocityY() != 0)
        {
            this.velocityFractionY += elapsedTime;
            int delta = (int) (this.velocityFractionY * (long) this.getVelocityY());
            baseDeltaY += (long) (delta / 1000);
            // Keeps the time not yet covered by a whole unit. With v = 3 and t = 100, delta is
            // 300, so there is no move and 100 is kept. A further 300 gives delta 1200, a move of
            // 1, and 200 / 3 = 66 kept.
            this.velocityFractionY = (long) (delta % 1000 / this.getVelocityY());
        }
        else
        {
            this.velocityFractionY = 0L;
        }

        if (this.getAccelerationX() != 0)
        {
            this.accelerationTimeX += elapsedTime;
            long dv = (long) this.getVelocityX() * this.accelerationTimeX * 1000L + (long) this.getAccelerationX() * this.accelerationTimeX * this.accelerationTimeX / 2L;
            this.remainderX += (int) (dv % 1000000L);
            baseDeltaX = dv / 1000000L;
            if (Math.abs(this.remainderX) > 500000)
            {
                int carry = this.remainderX > 0 ? 1 : -1;
                baseDeltaX += (long) carry;
                this.remainderX -= carry * 1000000;
            }

            this.velocityX += (int) (this.accelerationTimeX * (long) this.accelerationX) / 1000;
            this.accelerationTimeX = 0L;
        }
        else if (this.getVelocityX() != 0)
        {
            this.velocityFractionX += elapsedTime;
            int delta = (int) (this.velocityFractionX * (long) this.getVelocityX());
            baseDeltaX += (long) (delta / 1000);
            this.velocityFractionX = (long) (delta % 1000 / this.getVelocityX());
        }
        else
        {
            this.velocityFractionX = 0L;
        }

        // moveBy runs only when at least one axis moved by a whole unit.
        if (baseDeltaX != 0L || baseDeltaY != 0L)
        {
            this.moveBy((int) baseDeltaX, (int) baseDeltaY);
        }

    }

    private void advance(long elapsedTime)
    {
        this.applyMotion(elapsedTime);
    }

    protected void setDepth(int depth)
    {
        this.depth = depth;
    }

    public abstract void moveBy(int x, int y);

    public final void update(long elapsedTime)
    {
        this.advance(elapsedTime);
    }

    public final void reset(boolean cameraRelative)
    {
        // cameraRelative is the only setting the caller chooses, and the offsets, remainders and
        // accumulated times are all cleared.
        this.baseY = this.baseX = 0;
        this.depth = 0;
        this.velocityY = this.velocityX = 0;
        this.spriteWidth = 0;
        this.velocityFractionX = this.velocityFractionY = 0L;
        this.spriteHeight = 0;
        this.setCameraRelative(cameraRelative);
        this.offsetY = this.offsetX = 0;
        this.remainderX = this.remainderY = 0;
        this.accelerationTimeX = this.accelerationTimeY = 0L;
        this.accelerationX = 0;
        this.accelerationY = 0;
    }

    public final void setVelocityX(int velocity)
    {
        this.velocityX = velocity;
    }

    protected final void setSize(int spriteWidth, int spriteHeight)
    {
        this.spriteHeight = spriteHeight;
        this.spriteWidth = spriteWidth;
    }

    public final void setVelocityY(int velocity)
    {
        this.velocityY = velocity;
    }

    public final void setVelocity(int velocityX, int velocityY)
    {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public final int getVelocityX()
    {
        return this.velocityX;
    }

    protected final void setBaseX(int x)
    {
        if (!this.cameraRelative)
        {
            this.baseX = x;
        }
        else
        {
            // Stores the position relative to the current view so that the object moves with the
            // view, and getWorldX adds the view back.
            this.baseX = x - World.getViewX();
        }

    }

    public final int getVelocityY()
    {
        return this.velocityY;
    }

    protected final void setBaseY(int y)
    {
        if (!this.cameraRelative)
        {
            this.baseY = y;
        }
        else
        {
            this.baseY = y - World.getViewY();
        }

    }

    public final void computeOffsets()
    {
        // Scales world X by zoneWidth * 2880 / 2304000, takes the rest modulo 2880, folds it
        // toward the nearest multiple of 2880 and scales the step back. With zoneWidth 800 the
        // scale is 1, so X 1000 gives offset -1000 and X 2000 gives +880, which move X to 0 and
        // 2880.
        this.offsetX = (int) ((long) this.getWorldX() * (long) GameLoop.zoneWidth * 2880L / 2304000L % 2880L);
        if (this.offsetX > 1440)
        {
            this.offsetX = 2880 - this.offsetX;
        }
        else
        {
            this.offsetX = -this.offsetX;
        }

        this.offsetX = (int) ((long) this.offsetX * 2304000L / GameLoop.zoneWidth / 2880L);
        this.offsetY = (int) ((long) this.getWorldY() * (long) GameLoop.zoneHeight * 2880L / 1382400L % 2880L);
        if (this.offsetY > 1440)
        {
            this.offsetY = 2880 - this.offsetY;
        }
        else
        {
            this.offsetY = -this.offsetY;
        }

        // Y follows the same steps with zoneHeight and 1382400.
        this.offsetY = this.offsetY * 1382400 / GameLoop.zoneHeight / 2880;
    }

    public final void setAccelerationY(int acceleration)
    {
        this.accelerationY = acceleration;
    }

    public final void setAccelerationX(int acceleration)
    {
        this.accelerationX = acceleration;
    }

    public final int getWorldX()
    {
        return !this.cameraRelative ? this.baseX : this.baseX + World.getViewX();
    }

    public final int getWorldY()
    {
        return !this.cameraRelative ? this.baseY : this.baseY + World.getViewY();
    }

    public final int getDepth()
    {
        return this.depth;
    }

    public final int getScreenX()
    {
        // In world mode the screen position subtracts World.viewX, while in camera-relative mode
        // the stored base is already relative to the screen.
        return !this.cameraRelative ? this.baseX - World.viewX : this.baseX;
    }

    public final int getScreenY()
    {
        return !this.cameraRelative ? this.baseY - World.viewY : this.baseY;
    }

    public final int getSpriteWidth()
    {
        return this.spriteWidth;
    }

    public final int getSpriteHeight()
    {
        return this.spriteHeight;
    }

    public final void resetAcceleration()
    {
        this.accelerationY = this.accelerationX = 0;
    }

    public final int getAccelerationY()
    {
        return this.accelerationY;
    }
}
