package norrolio.common.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app's private files directory.
 */
public final class AppFiles {
    private AppFiles() {
    }

    /**
     * The file of that name; it need not exist.
     */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * Creates an empty file of that name, replacing any old one; null if it cannot be created.
     */
    public static File createFile(Context context, String name) {
        File file = getFile(context, name);
        try {
            // The delete result is ignored. If the old file stays, createNewFile returns false and
            // null is returned.
            file.delete();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            // An I/O failure gives the same null as a file that could not be made.
            return null;
        }
    }
}
