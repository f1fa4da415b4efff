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

	private void setQuadRect(int idx, float minX, float minY, float maxX, float maxY)
	{
		Quad quad = (Quad)quads.elementAt(idx);
		quad.minX = minX;
		quad.minY = minY;
		quad.maxX = maxX;
		quad.maxY = maxY;
	}

	public final void setQuadUv(int quadIdx, short index0, short index1, short index2, short index3)
	{
		// Get the quad we want
		Quad q = ((Quad)this.quads.elementAt(quadIdx));

		// Set the UVs
		q.index0 = index0;
		q.index1 = index1;
		q.index2 = index2;
		q.index3 = index3;
	}

	public final int addQuad(int minX, int minY, int maxX, int maxY)
	{
		int result = quads.size();
		quads.add(new Quad());
		setQuadRect(result, minX, minY, maxX, maxY);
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
			bp.draw(texture,
				q.minX + offsetX, q.minY + offsetY, q.maxX, q.maxY,
				q.index0, q.index1, q.index2, q.index3,
				q.depth, q.flags);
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
