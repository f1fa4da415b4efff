/*
 * Holds static scale factors, a running id counter and the coords scratch array that setCoords and
 * setRectWithSize write for callers to read. initScale must run once GameLoop's zone size is set.
 * Until then scaleX, scaleY and the grid conversions all return 0.
 */
package app.math;

import game.GameLoop;
import game.GameMain;
import platforms.Android.GraphicsContext;

public final class Viewport {
	private static int	xStep		= 0;
	private static int	yStep		= 0;
	public static long	xRatio		= 0;
	public static long	yRatio		= 0;
	public static int	nextId		= 0;
	public static boolean	ready		= true;
	public static int	rowCount	= 0;
	public static int	colCount	= 0;
	public static GraphicsContext	origin		= null;
	public final static int[]	coords		= new int[6];
	private static boolean	scaled		= false;
	public static int	pendingX	= 0;
	public static int	pendingY	= 0;
	public static int	frameCount	= 0;
	public static String appKey = "YOUR_API_KEY";

	public static final int scaleX(int x) {
		return xStep * x;
	}

	public static final int toGridX(int pixel, boolean ceil) {
		// With ceil, 2879 is added before the value is scaled by xRatio / 8294400.
		return (int) (((ceil ? pixel + 2879 : pixel) * xRatio) / 8294400);
	}

	public static final int roundToCell(long value) {
		// Rounds to the nearest multiple of 2880, halves away from zero: 4320 gives 2, -4320 gives
		// -2, 1439 gives 0.
		return (int) (((value > 0 ? value + 1440 : value - 1440) / 2880));
	}

	public static final void initScale() {
		xStep = 2304000 / GameLoop.zoneWidth;
		yStep = 1382400 / GameLoop.zoneHeight;
		xRatio = GameLoop.zoneWidth * 8294400L / 2304000L;
		yRatio = GameLoop.zoneHeight * 8294400L / 1382400L;
	}

	public static final void setCoords(int x, int y) {
		// A touch before the loop's first layout (map size still 0) is mapped like one without origin.
		if (origin == null || GameMain.mapWidth == 0) {
			coords[0] = 0;
			coords[1] = 0;
			return;
		}
		coords[0] = x;
		coords[1] = y;
		// Scales by 2880 over the map size, then subtracts the origin offset; setRect instead adds
		// the offset and does not scale.
		coords[0] = coords[0] * 2880 / GameMain.mapWidth;
		coords[1] = coords[1] * 2880 / GameMain.mapHeight;
		coords[0] -= origin.offsetX;
		coords[1] -= origin.offsetY;
	}

	private static void setRect(int x, int y, int w, int h) {
		if (origin == null) {
			coords[0] = 0;
			coords[1] = 0;
			return;
		}
		coords[0] = x;
		coords[1] = y;
		coords[2] = w;
		coords[3] = h;
		coords[0] += origin.offsetX;
		coords[1] += origin.offsetY;
	}

	public static final void setRectWithSize(int x, int y, int w, int h, int xw, int xh) {
		setRect(x, y, w, h);
		coords[4] = xw;
		coords[5] = xh;
	}

	public static final int scaleY(int y) {
		return yStep * y;
	}

	public static final int toGridY(int pixel, boolean ceil) {
		return (int) (((ceil ? pixel + 2879 : pixel) * yRatio) / 8294400);
	}

	public static final long roundToCellY(long value) {
		return (value > 0 ? value + 1440 : value - 1440) / 2880;
	}

	public static int pixelsToDp(int pixels) {
		// Rounds up: 100 pixels at unitSize 240 give (16000 + 239) / 240 = 67.
		return (pixels * 160 + GameLoop.unitSize - 1) / GameLoop.unitSize;
	}
}
