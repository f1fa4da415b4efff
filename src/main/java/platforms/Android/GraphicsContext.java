package platforms.Android;

/**
 * Drawing surface the renderer uses. width, height and offsetX/offsetY are public and set by
 * subclasses.
 */
public abstract class GraphicsContext
{
	public int width;
	public int height;
	
	public int offsetX, offsetY;

	public abstract void setColor(int color);
	public abstract int getColor();
	public abstract void fillRect(int x, int y, int width, int height);
	public abstract void drawRect(int x, int y, int width, int height);
	public abstract void drawLine(int x1, int y1, int x2, int y2);
	/**
	 * setClip replaces the clip region; clipRect takes the same arguments.
	 */
	public abstract void setClip(int offsetX, int offsetY, int width, int height);
	public abstract void clipRect(int offsetX, int offsetY, int width, int height);
	public abstract void drawSprite(int offsetX, int offsetY, int x, int y);
	public abstract void drawPixel(int x, int y, int color);
	public abstract int getFrame();
	public abstract void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
	public abstract int getStrokeWidth();
	public abstract int getAlpha();
	public abstract int getFontSize();
	public abstract void drawRegion(int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY);
	public abstract void drawRegionScaled(int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY);
}
