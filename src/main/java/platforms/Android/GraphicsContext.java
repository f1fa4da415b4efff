/*
 * Declares the drawing operations a renderer backend implements. Colors are given either as one
 * int or as red, green and blue parts, and shapes are given by integer position and size, with
 * clip queries to match.
 */
package platforms.Android;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.tools.BatchPainter;

public abstract class GraphicsContext
{
	public static GL10 gl10;
	public static GL11 gl11;
	/**
	 * Static, so one pair of GL handles and one batch painter are shared by every context
	 * instance.
	 */
	public static BatchPainter batchPainter = new BatchPainter();

	public int width;
	public int height;
	
	public int offsetX, offsetY;

	public abstract void setColor(int color);
	public abstract void setColor(int r, int g, int b);
	public abstract int getColor();
	public abstract void fillRect(int x, int y, int width, int height);
	public abstract void drawRect(int x, int y, int width, int height);
	public abstract void fillOval(int x, int y, int width, int height);
	public abstract void drawOval(int x, int y, int width, int height);
	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
	public abstract void setClip(int x, int y, int width, int height);
	public abstract void clipRect(int x, int y, int width, int height);
	public abstract int getClipX();
	public abstract int getClipY();
	public abstract int getClipWidth();
	public abstract int getClipHeight();
	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
}
