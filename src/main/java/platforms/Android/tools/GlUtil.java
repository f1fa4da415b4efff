/*
 * Static OpenGL helpers that work through the shared GraphicsContext. isSoftwareRenderer queries
 * the GL renderer string only once and caches whether it contains PixelFlinger, and later calls
 * return that cached flag.
 */
package platforms.Android.tools;

import javax.microedition.khronos.opengles.GL10;

import platforms.Android.GraphicsContext;

public final class GlUtil {

	private static boolean softwareChecked = false;
	private static boolean softwareRenderer = false;
	private static Boolean cached = null;

	/**
	 * Reads and discards one pending GL error code.
	 */
	public static void clearGlErrors() {
		GraphicsContext.gl11.glGetError();
	}

	public static boolean isSoftwareRenderer() {
		if (GraphicsContext.gl10 == null)
			throw new RuntimeException(
					"Fatal Error: Attempted to use isSoftwareRenderer() before initializing GLGraphicsEx.GL!");

		if (!softwareChecked) {
			softwareRenderer = GraphicsContext.gl10.glGetString(GL10.GL_RENDERER).contains(
					"PixelFlinger");
			softwareChecked = true;
		}

		return softwareRenderer;
	}
}
