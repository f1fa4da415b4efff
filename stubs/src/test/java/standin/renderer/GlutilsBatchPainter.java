package standin.renderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import platforms.Android.tools.BatchPainter;

/**
 * Stand-in for the native library glutils (libglutils.so, not in this repository) behind
 * BatchPainter's native methods. As a shadow, BatchPainter's System.loadLibrary and the natives
 * jniFlushGeometry, glProjectionChanged and setTextureSize do nothing: nothing is drawn. It
 * answers the one value the code reads back, the batch size, and counts the quads jniDraw is
 * given.
 */
@Implements(BatchPainter.class)
public class GlutilsBatchPainter {
	public static final int MAX_QUADS = 256;
	/** Quads handed to jniDraw so far. */
	public static int quads;

	@Implementation
	protected static int jniGetMaxQuads() {
		return MAX_QUADS;
	}

	@Implementation
	protected void jniDraw(float x, float y, float z, float w, float h, short index0, short index1, short index2,
			short index3, float texShiftX, int texShiftY) {
		quads++;
	}
}
