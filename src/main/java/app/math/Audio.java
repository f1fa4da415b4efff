/*
 * Gives game scripts static access to the engine, and most methods forward one call to a sprite's
 * layoutEngine, a World, GameMain.instance, ResourceManager or SolonGame. The key-value and unlock
 * methods put their argument in the shared args array and call sendRequest, which resets the
 * static response fields before it hands args to ServiceManager. ResultHandler writes the result
 * back into those fields, and the calling method then reads them. Because args and the response
 * fields are static, all these requests share one set of slots.
 */
package app.math;

import app.timer.TimerEntry;
import app.timer.TimerQueue;
import game.GameMain;
import game.ServiceManager;
import game.World;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

public final class Audio
{
    static Object response;
    static int responseCode;
    private static final Object lock = new Object();
    private static final Object[] args = new Object[2];

    private Audio()
    {
    }

    public static void tick()
    {
        GameMain.selectScreen(0);
    }

    public static final void prepare(int source)
    {
        // The key gets an "@1" suffix. On success the float reply is multiplied by 2880, the same
        // factor setSize applies, and is stored at the same index of GameData.persistentValues.
        args[0] = GameData.persistentKeys[source] + "@1";
        sendRequest(8, true);
        if (responseCode == 1)
        {
            GameData.persistentValues[source] = (int) ((Float) response * 2880.0F);
        }
    }

    public static void setSize(int x, int y)
    {
        GameMain.instance.levelWidth = x * 2880;
        GameMain.instance.levelHeight = y * 2880;
    }

    public static void scheduleTimer(int kind, int target, int serial, int time, boolean flagged)
    {
        // New entries go to pendingTimers and not straight into TimerQueue, which is why
        // cancelEvent clears both places.
        GameMain.instance.pendingTimers.addElement(new TimerEntry(kind, target, serial, time, flagged));
    }

    public static void scheduleRepeating(int event, int targetId, int targetType, boolean immediate)
    {
        // The target id goes in the upper 16 bits and the event in the lower 16, so an event wider
        // than 16 bits would run into the id.
        ResourceManager.playSound(targetId << 16 | event, targetType, immediate, 0);
    }

    private static void sendRequest(int code, boolean exclusive)
    {
        // These are the values a caller sees unless ResultHandler.onResult has replaced them: code
        // 2 and a boxed Integer 0. With them canUnlock and isUnlocked return false, and prepare
        // leaves its stored value unchanged.
        responseCode = 2;
        response = 0;
        ServiceManager.request(code, args, new ResultHandler(), exclusive);
    }

    public static void setAccelerationY(TextBlock actor, int acceleration)
    {
        actor.layoutEngine.setAccelerationY(acceleration);
    }

    public static void setPosition(TextBlock actor, int baseX, int baseY)
    {
        actor.layoutEngine.setPosition(baseX, baseY);
    }

    public static void setVisible(TextBlock actor, boolean visible)
    {
        actor.layoutEngine.setVisible(visible);
    }

    public static void setViewX(World world, int x)
    {
        world.moveViewX(x);
    }

    public static void playSequence(World world, TextBlock actor, int sequence)
    {
        world.setAnimationSequence(actor, sequence, true, true);
    }

    public static void setSpriteBounds(World world, TextBlock focus, int offsetX, int offsetY, int marginX, int marginY)
    {
        // These are static World fields, so the settings apply to every world. They are set
        // before setFocus.
        World.offsetX = offsetX;
        World.offsetY = offsetY;
        World.marginX = marginX;
        World.marginY = marginY;
        world.setFocus(focus);
    }

    public static void setDepth(World world, TextBlock actor, int depth, boolean toBack)
    {
        // The layer move happens only when the depth actually changes.
        if (actor.layoutEngine.getDepth() != depth)
        {
            actor.layoutEngine.setDepth(depth);
            world.moveSpriteLayer(actor, toBack);
        }

    }

    public static final void trackScreen(String screen)
    {
        SolonGame.instance.trackScreen(screen);
    }

    public static void setMode(int mode)
    {
        // Leaving the counter screen returns to the previous id kept in previousId. Otherwise
        // mode is kept in pageIndex, and values of 2 and above open the counter screen.
        if (GameMain.instance.currentId == GameMain.counter)
        {
            GameMain.instance.currentId = GameMain.instance.previousId;
        }
        else
        {
            // requestedId keeps the raw mode, even when the mode is 2 or more and currentId
            // becomes GameMain.counter.
            GameMain.instance.requestedId = mode;
            GameMain.instance.previousId = GameMain.instance.currentId;
            if (mode < 2)
            {
                GameMain.instance.currentId = mode;
            }
            else
            {
                GameMain.instance.currentId = GameMain.counter;
            }
        }

        GameMain.instance.loadScreen(GameMain.instance.currentId);
    }

    public static void setY(TextBlock actor, int y)
    {
        // Keeps the current world X and replaces only Y.
        actor.layoutEngine.setPosition(actor.layoutEngine.getWorldX(), y);
    }

    public static void setSpeed(TextBlock actor, int speedX, int speedY)
    {
        actor.layoutEngine.setVelocity(speedX, speedY);
    }

    public static void setViewY(World world, int y)
    {
        world.moveViewY(y);
    }

    public static void setSequence(World world, TextBlock actor, int sequence)
    {
        world.setAnimationSequence(actor, sequence, false, false);
    }

    public static final void unlock(String s)
    {
        args[0] = s;
        sendRequest(0, false);
    }

    public static void playSound(int assetId)
    {
        ResourceManager.prepareSound(assetId, 0, false);
    }

    public static void setSpriteFrame(TextBlock actor, int mode)
    {
        actor.layoutEngine.setMode(mode);
    }

    public static void stopTimer(World world, int val)
    {
        world.markDirty(val);
        world.markPending(val);
    }

    public static final boolean canUnlock(String key)
    {
        args[0] = key;
        sendRequest(1, true);
        // The reply is read as an Integer, and 1 means yes.
        return (Integer) response == 1;
    }

    public static void setBackgroundColor(int color)
    {
        GameMain.instance.backgroundColor = color;
    }

    public static void setSpeedY(TextBlock actor, int speed)
    {
        actor.layoutEngine.setVelocityY(speed);
    }

    public static final boolean isUnlocked(String key)
    {
        args[0] = key;
        sendRequest(2, true);
        return (Integer) response == 1;
    }

    public static void setSpeedX(TextBlock actor, int speed)
    {
        actor.layoutEngine.setVelocityX(speed);
    }

    public static final void openUrl(String url)
    {
        SolonGame.instance.openUrl(url);
    }

    public static void setAccelerationX(TextBlock actor, int acceleration)
    {
        actor.layoutEngine.setAccelerationX(acceleration);
    }

    public static void cancelEvent(int kind)
    {
        // Drops the timers of this kind both from the queue and from the entries not yet moved
        // into it.
        TimerQueue.getInstance().cancelKind(kind);
        // Walks from the end so that removing an element does not shift an unvisited element into
        // the current index.
        for (int i = GameMain.instance.pendingTimers.size() - 1; i >= 0; i--)
        {
            if (((TimerEntry) GameMain.instance.pendingTimers.elementAt(i)).kind == kind)
            {
                GameMain.instance.pendingTimers.removeElementAt(i);
            }
        }
    }
}
