/*
 * Keeps four user settings in static fields and saves them to the "configuration" file as a UTF
 * key followed by four ints. load restores them only when the file exists, its leading string
 * equals Viewport.appKey and all four ints read without error. In any other case resetDefaults
 * sets the defaults and saves them at once. The volume setters clamp their value to 0 to 100 and
 * pass it to ResourceManager volume groups 0 and 1.
 */
package app.math;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import platforms.Android.FileStorage;
import platforms.render.ResourceManager;

public final class Display
{
    private static int maxScale = 0;
    private static int primaryVolume = 100;
    private static int secondaryVolume = 100;
    private static int speedFactor = 5;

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

            // Errors while parsing are caught and lead to a reset to defaults rather than an
            // exception.
            try
            {
                String check = dis.readUTF();
                if (check.equals(Viewport.appKey))
                {
                    // This read order must match the write order in save.
                    setMaxScale(dis.readInt());
                    setPrimaryVolume(dis.readInt());
                    setSecondaryVolume(dis.readInt());
                    setSpeedFactor(dis.readInt());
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
        maxScale = units;
    }

    public static void save() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(Viewport.appKey);
        dos.writeInt(maxScale);
        dos.writeInt(primaryVolume);
        dos.writeInt(secondaryVolume);
        dos.writeInt(speedFactor);
        dos.flush();

        try
        {
            // A failed write is ignored, so the settings then stay only in memory.
            FileStorage.writeFile("configuration", baos.toByteArray());
        }
        catch (Exception e)
        {
        }

        baos.close();
    }

    public static void setPrimaryVolume(int volume)
    {
        // The value is clamped to 0 to 100, so 150 becomes 100 and -5 becomes 0.
        primaryVolume = volume > 100 ? 100 : volume;
        primaryVolume = primaryVolume < 0 ? 0 : primaryVolume;
        ResourceManager.setGroupVolume(0, primaryVolume);
    }

    public static int getMaxScale()
    {
        return maxScale;
    }

    public static void setSecondaryVolume(int volume)
    {
        secondaryVolume = volume > 100 ? 100 : volume;
        secondaryVolume = secondaryVolume < 0 ? 0 : secondaryVolume;
        ResourceManager.setGroupVolume(1, secondaryVolume);
    }

    public static int getPrimaryVolume()
    {
        return primaryVolume;
    }

    private static void setSpeedFactor(int speedFactor)
    {
        // The speed factor is stored without any range check.
        Display.speedFactor = speedFactor;
    }

    public static int getSecondaryVolume()
    {
        return secondaryVolume;
    }

    public static int getSpeedFactor()
    {
        return speedFactor;
    }

    private static boolean exists()
    {
        return FileStorage.fileExists("configuration");
    }

    private static void resetDefaults() throws IOException
    {
        primaryVolume = secondaryVolume = 100;
        speedFactor = 5;
        maxScale = 0;
        save();
    }


}
