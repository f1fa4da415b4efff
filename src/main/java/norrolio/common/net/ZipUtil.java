/*
 * Writes dst as a ZIP archive holding src's bytes under the single entry zipEntryName, truncating
 * dst if it already exists.
 */
package norrolio.common.net;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
    public static void zipFile(File src, File dst, String zipEntryName) throws IOException {
        ZipOutputStream zipOS = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(dst)));
        try {
            zipOS.putNextEntry(new ZipEntry(zipEntryName));
            byte[] buffer = new byte[8192];
            InputStream is = new FileInputStream(src);
            try {
                int readSize = is.read(buffer, 0, buffer.length);
                // read returns -1 only at end of file, so every chunk, full or partial, is written
                // in order.
                while (readSize != -1) {
                    zipOS.write(buffer, 0, readSize);
                    readSize = is.read(buffer, 0, buffer.length);
                }
            } finally {
                is.close();
            }
            zipOS.closeEntry();
        } finally {
            // Closing the ZipOutputStream finishes the archive and closes dst. The finally blocks
            // close both files even when the copy throws, src before dst.
            zipOS.close();
        }
    }
}
