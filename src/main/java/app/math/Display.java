package app.math;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import platforms.Android.FileStorage;
import platforms.render.ResourceManager;

/**
 * Persists settings in the "configuration" file as the app key followed by four ints. load and
 * save must keep the same field order.
 */
public final class Display
{
    private static int speed = 0;
    private static int maxA = 100;
    private static int maxB = 100;
    private static int lives = 5;

    public static void load() throws IOException
    {
        if (!exists())
        {
            resetDefaults();
        }
        else
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(FileStorage.readFile("configuration"));
            DataInputStream dis = new DataInputStream(bais);

            try
            {
                // A key that does not match Viewport.appKey, or any read failure, restores the
                // defaults, and that also rewrites the file.
                String check = dis.readUTF();
                if (check.equals(Viewport.appKey))
                {
                    setMaxScale(dis.readInt());
                    setMaxA(dis.readInt());
                    setMaxB(dis.readInt());
                    setLives(dis.readInt());
                }
                else
                {
                    resetDefaults();
                }
            }
            catch (Exception e)
            {
                resetDefaults();
            }

        }
    }

    public static void setMaxScale(int units)
    {
        speed = units;
    }

    public static void save() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(Viewport.appKey);
        dos.writeInt(speed);
        dos.writeInt(maxA);
        dos.writeInt(maxB);
        dos.writeInt(lives);
        dos.flush();

        try
        {
            // A failed write is ignored, so the values stay in memory only.
            FileStorage.writeFile("configuration", baos.toByteArray());
        }
        catch (Exception e)
        {
        }

        baos.close();
    }

    public static void setMaxA(int volume)
    {
        // Clamps to 0..100 before applying it to volume group 0; for example, 130 becomes 100 and
        // -5 becomes 0.
        maxA = volume > 100 ? 100 : volume;
        maxA = maxA < 0 ? 0 : maxA;
        ResourceManager.setGroupVolume(0, maxA);
    }

    public static int getMaxScale()
    {
        return speed;
    }

    public static void setMaxB(int volume)
    {
        maxB = volume > 100 ? 100 : volume;
        maxB = maxB < 0 ? 0 : maxB;
        ResourceManager.setGroupVolume(1, maxB);
    }

    public static int getPrimaryVolume()
    {
        return maxA;
    }

    private static void setLives(int lives)
    {
        // Lives are stored without any range check.
        Display.lives = lives;
    }

    public static int getSecondaryVolume()
    {
        return maxB;
    }

    public static int getSpeedFactor()
    {
        return lives;
    }

    private static boolean exists()
    {
        return FileStorage.fileExists("configuration");
    }

    private static void resetDefaults() throws IOException
    {
        // Assigns the fields directly, so no group volume is pushed to ResourceManager here. The
        // save that follows replaces a missing or rejected file.
        maxA = maxB = 100;
        lives = 5;
        lives = 5;
        speed = 0;
        save();
    }


}
