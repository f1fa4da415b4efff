/*
 * Holds a list of textured rectangles that share one texture and draws them through the renderer's
 * shared BatchPainter, adding a common offset to every position. addQuad returns the list index
 * that setQuadUv later uses to address the same quad.
 */
package platforms.Android.tools;

import java.util.Vector;

import platforms.Android.GlSurfaceRenderer;

public final class QuadBatch
{
	private Vector quads;
	public Texture texture;
	private float offsetX = 0;
	private float offsetY = 0;

	public QuadBatch(int quadCapacity, Texture texture)
	{
		this.texture = texture;
		this.quads = new Vector(quadCapacity);
	}

	private void setQuadRect(int idx, float x, float y, float width, float height)
	{
		Quad quad = (Quad)quads.elementAt(idx);
		quad.x = x;
		quad.y = y;
		quad.width = width;
		quad.height = height;
	}

	public final void setQuadUv(int quadIdx, short texU, short texV, short texWidth, short texHeight)
	{
		// Get the quad we want
		Quad q = ((Quad)this.quads.elementAt(quadIdx));

		// Set the UVs
		q.texU = texU;
		q.texV = texV;
		q.texWidth = texWidth;
		q.texHeight = texHeight;
	}

	public final int addQuad(int x, int y, int width, int height)
	{
		// The index is the list size before adding, so the first quad is 0 and the second is 1.
		int result = quads.size();
		quads.add(new Quad());
		setQuadRect(result, x, y, width, height);
		return result;
	}

	public final void dispose()
	{
		quads = null;
	}

	public final void draw()
	{
		BatchPainter bp = GlSurfaceRenderer.batchPainter;

		for (Object o : quads)
		{
			Quad q = (Quad)o;
			// Passing the same texture for every quad lets BatchPainter keep batching without
			// flushing; a quad at x=10 with offsetX 5 is drawn at 15.
			bp.draw(texture,
				q.x + offsetX, q.y + offsetY, q.width, q.height,
				q.texU, q.texV, q.texWidth, q.texHeight,
				q.rotation, q.mirror);
		}
	}

	public final void setOffset(float offsetX, float offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final void clear()
	{
		this.quads.clear();
	}
}
