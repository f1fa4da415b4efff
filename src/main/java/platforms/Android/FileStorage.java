/*
 * Static helpers over the app's private internal storage. init must be called with a Context
 * before any other method, since each one uses appContext. writeFile replaces the file's content
 * under MODE_PRIVATE. readFile returns null on any IOException, including a missing file.
 */
package platforms.Android;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage {

	private static Context appContext = null;

	public static void init(Context c) {
		appContext = c;
	}

	public static final void writeFile(String fileName, byte[] data) throws IOException {
		FileOutputStream fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	public static final byte[] readFile(String name) {
		try {
			FileInputStream fis = appContext.openFileInput(name);
			try {
				// The buffer is sized from available() and filled by a single read call.
				byte[] b = new byte[fis.available()];
				fis.read(b);
				return b;
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static final void deleteFile(String name) {
		appContext.deleteFile(name);
	}

	/**
	 * Returns true only if the file can be opened; a failure on close is ignored.
	 */
	public static final boolean fileExists(String name) {
		try {
			FileInputStream fis = appContext.openFileInput(name);
			try {
				fis.close();
			} catch (IOException e) {
				// eat it
			}
			return true;
		} catch (FileNotFoundException e) {
			return false;
		}
	}

}
