/*
 * Reads a whole InputStream into a String, line by line.
 */
package norrolio.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class StreamReader {
    /**
     * Always decodes as UTF-8, and always closes the stream, even after a read error, which
     * returns null rather than the partial text.
     */
    public static String readText(InputStream stream) {
        return readTextWithCharset(stream, "utf-8");
    }

    private static String readTextWithCharset(InputStream stream, String charsetName) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
                Charset.forName(charsetName)), 8192);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips \n, \r\n or \r, and one \n is added back per line, so "a\r\nb"
                // becomes "a\nb\n" and an empty stream gives an empty string.
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Only the stream is closed, not the reader around it. A close failure is only
                // printed and does not change the result.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
