/*
 * Builds line-loop and triangle-fan meshes for ovals, rounded rectangles and a unit quad, and
 * draws them from GL buffer objects. Rounded-rectangle meshes are cached per geometry in two
 * static ExpiringMaps, whose count policy releases the buffers of evicted meshes. Drawing needs a
 * fixed order: setBuffers, then uploadBuffers, then renderNoTexture to set client state and bind
 * both buffers, then draw. release deletes the buffers, and a later uploadBuffers recreates them
 * from the stored data.
 */
package platforms.Android.tools;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.GraphicsContext;

public final class ShapeMesh
{
	private int color;
	private int drawMode;
	private float alpha, red, green, blue;
	private FloatBuffer vertices;
	private ShortBuffer indices;
	private GlBuffer indexObject;
	private GlBuffer vertexObject;
	private int indexCount;
	/**
	 * Shared by all callers; under the count policy each cache holds at most 49 meshes after any
	 * put.
	 */
	private static ExpiringMap roundRectCache = new ExpiringMap(new CountEvictionPolicy());
	private static ExpiringMap roundRectFilledCache = new ExpiringMap(new CountEvictionPolicy());
	
	public ShapeMesh(int drawMode)
	{
		this.drawMode = drawMode;
	}
	
	public static ShapeMesh createOval(float x, float y, float w, float h)
	{
		MeshBuilder mesh = new MeshBuilder(GL11.GL_LINE_LOOP);
		// 24 steps of 15 degrees from 0 to 360 give 25 points, and the last point lands on the
		// first.
		addArc(24, w / 2, h / 2, x + w / 2, y + h / 2, 0, 360, mesh);
		return mesh.build();
 	}

	/**
	 * Adds points+1 vertices from start to end degrees, including both ends. The step is computed
	 * in whole degrees before conversion, so a 90-degree arc with 6 points steps 15 degrees: 180,
	 * 195 and so on up to 270.
	 */
	private static void addArc(int points, float rx, float ry, float cx, float cy, int start, int end, MeshBuilder mesh)
	{
		float rad = (float)Math.toRadians(((end - start) / points));
		float curRad = (float)Math.toRadians(start);
		
		for(int i=0; i<=points; i++)
		{
			mesh.addVertex(
					cx + (float)(rx * Math.cos(curRad)),
					cy + (float)(ry * Math.sin(curRad)));
			curRad += rad;
		}
	}
	
	public static ShapeMesh createOvalFilled(float x, float y, float width, float height)
	{
		float arc = (float) Math.toRadians(15);
		MeshBuilder mesh = new MeshBuilder(GL11.GL_TRIANGLE_FAN);
		float cX = x + width / 2;
		float cY = y + height / 2;
		
		mesh.addVertex(cX, cY);
		float a = 0;
		
		// After the centre come 24 rim points at 0 to 345 degrees; the final vertex repeats the
		// 0-degree point so the fan closes the ring.
		for(int i=0; i<24; i++)
		{
			mesh.addVertex(
					cX + (float)(width * Math.cos(a) / 2),
					cY + (float)(height * Math.sin(a) / 2));
			a += arc;
		}
	
		mesh.addVertex(x + width, cY);
		
		return mesh.build();
	}

	/**
	 * Hashes the text of the six values into an int, which is the key in both caches.
	 */
	private static int cacheKey(float x, float y, float w, float h, float rx, float ry)
	{
		return (x + "_" + y + "_" + w + "_" + h + "_" + rx + "_" + ry + "_").hashCode();
	}
	
	public static ShapeMesh getRoundRectOutline(float x, float y, float w, float h, float rx, float ry)
	{
		int key = cacheKey(x, y, w, h, rx, ry);
		// Outlines use roundRectCache, the filled version uses roundRectFilledCache; the two never
		// share entries.
		ShapeMesh mesh = (ShapeMesh) roundRectCache.get(key);
		
		if(mesh == null)
		{
			// When a radius reaches half the width or height the corners would meet, so a stadium
			// or oval is built instead; for example w 40 with rx 20 takes this path.
			if (2 * rx >= w || 2 * ry >= h)
			{
				// special handling for oval
				mesh = createRoundedShape(x, y, w, h);
			}
			else
			{
				MeshBuilder m = new MeshBuilder(GL11.GL_LINE_LOOP);
				// Four quarter-turn corner arcs of 7 vertices each, 28 in all, each centred one
				// radius inside its corner; the line loop joins consecutive arcs with straight
				// edges.
				addArc(6, rx, ry, x + rx, y + ry, 180, 270, m);
				addArc(6, rx, ry, x + w - rx, y + ry, 270, 360, m);
				addArc(6, rx, ry, x + w - rx, y + h - ry, 0, 90, m);
				addArc(6, rx, ry, x + rx, y + h - ry, 90, 180, m);
				mesh = m.build();
			}
			roundRectCache.put(key, mesh);
		}
		
		return mesh;
	}
	
	public static ShapeMesh getRoundRectFilled(float x, float y, float w, float h, float rx, float ry)
	{
		int key = cacheKey(x, y, w, h, rx, ry);
		ShapeMesh mesh = (ShapeMesh) roundRectFilledCache.get(key);
		
		if(mesh == null)
		{
			if (2 * rx >= w || 2 * ry >= h)
			{
				// special handling for oval
				mesh = createRoundedShapeFilled(x, y, w, h);
			}
			else
			{
				MeshBuilder m = new MeshBuilder(GL11.GL_TRIANGLE_FAN);
				// The fan pivots on the rectangle's centre, which every corner arc can see.
				m.addVertex(x + w / 2, y + h / 2);
				addArc(6, rx, ry, x + rx, y + ry, 180, 270, m);
				addArc(6, rx, ry, x + w - rx, y + ry, 270, 360, m);
				addArc(6, rx, ry, x + w - rx, y + h - ry, 0, 90, m);
				addArc(6, rx, ry, x + rx, y + h - ry, 90, 180, m);
				m.addVertex(x, y + ry); // complete the circle
				mesh = m.build();
			}
			
			roundRectFilledCache.put(key, mesh);
		}
		
		return mesh;
	}
	
	public static ShapeMesh createQuad(boolean filled)
	{
		MeshBuilder b = new MeshBuilder(filled ? GL10.GL_TRIANGLE_FAN : GL10.GL_LINE_LOOP);
		
		b.addVertex(0, 0);
		b.addVertex(1, 0);
		b.addVertex(1, 1);
		b.addVertex(0, 1);
		
		return b.build();
	}
	
	private static ShapeMesh createRoundedShape(float x, float y, float w, float h)
	{
		if (w == h)
			return createOval(x, y, w, h);
		
		MeshBuilder m = new MeshBuilder(GL10.GL_LINE_LOOP);
		if (w > h)
		{
			// Wider than tall: a half-circle of radius h/2 at each end, 13 vertices each in
			// 15-degree steps; for w 100 and h 40 the centres sit at x+20 and x+80. The taller
			// case mirrors this vertically with radius w/2.
			addArc(12, h / 2, h / 2, x + h / 2, y + h / 2, 90, 270, m);
			addArc(12, h / 2, h / 2, x + w - h / 2, y + h / 2, 270, 450, m);
		}
		else
		{
			addArc(12, w / 2, w / 2, x + w / 2, y + w / 2, 180, 360, m);
			addArc(12, w / 2, w / 2, x + w / 2, y + h - w / 2, 0, 180, m);
		}
		
		return m.build();
 	}

	private static ShapeMesh createRoundedShapeFilled(float x, float y, float w, float h)
	{
		if (w == h)
			return createOvalFilled(x, y, w, h);
		
		MeshBuilder m = new MeshBuilder(GL10.GL_TRIANGLE_FAN);
		m.addVertex(x + w / 2, y + h / 2);
		if (w > h)
		{
			addArc(12, h / 2, h / 2, x + h / 2, y + h / 2, 90, 270, m);
			addArc(12, h / 2, h / 2, x + w - h / 2, y + h / 2, 270, 450, m);
			m.addVertex(x + h / 2, y + h); // complete the circle
		}
		else
		{
			addArc(12, w / 2, w / 2, x + w / 2, y + w / 2, 180, 360, m);
			addArc(12, w / 2, w / 2, x + w / 2, y + h - w / 2, 0, 180, m);
			m.addVertex(x, y + w / 2); // complete the circle
		}
		
		return m.build();
 	}
	
	public static void disableVertexArrays()
	{
		GraphicsContext.gl11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	}
	
	private void drawIndexed(int drawMode)
	{
		GL11 gl = GraphicsContext.gl11;
		// Vertices are read as three floats from offset 0 of the bound vertex buffer, and indices
		// as unsigned shorts from the bound index buffer, so renderNoTexture must have bound both
		// first.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

		GlUtil.clearGlErrors();
		// Alpha is fixed at 1 here, so the stored alpha component is not applied.
		gl.glColor4f(red, green, blue, 1);
		gl.glDrawElements(drawMode, indexCount, GL10.GL_UNSIGNED_SHORT, 0);
		GlUtil.clearGlErrors();
	}
	
	public final void setColor(int color)
	{
		this.color = color;
		// The color packs ARGB with alpha in the high byte; for example 0xFF000080 gives alpha 1.0,
		// red 0, green 0 and blue about 0.5.
		alpha = ((color >> 24) & 0xFF) / 255.f;
		red =   ((color >> 16) & 0xFF) / 255.f;
		green = ((color >> 8) & 0xFF) / 255.f;
		blue =  ((color) & 0xFF) / 255.f;
	}
	
	public final void setBuffers(FloatBuffer vertices, ShortBuffer indices)
	{
		this.vertices = vertices;
		this.indices = indices;
		// indexCount comes from the buffer's limit, so the index buffer must be limited to exactly
		// the indices to draw.
		indexCount = indices.limit();
	}
	
	public final void uploadBuffers()
	{
		// Each buffer object is created only once; a later setBuffers has no effect on the GL side
		// until release clears the objects.
		if (vertexObject == null)
			vertexObject = GlBuffer.createVertexBuffer(vertices);
		if (indexObject == null)
			indexObject = GlBuffer.createIndexBuffer(indices);
	}
	
	public final void draw()
	{
		drawIndexed(drawMode);
	}
	
	public final void renderNoTexture()
	{
		// Pending batched drawing is flushed before the GL state below changes.
		GraphicsContext.batchPainter.flush();
		
		GL11 g = GraphicsContext.gl11;
		g.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
		g.glDisable(GL10.GL_TEXTURE_2D);

		g.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		vertexObject.rebind();
		indexObject.rebind();
	}
	
	public final void release()
	{
		// Each object is nulled after deletion, so repeated calls skip it.
		if (vertexObject != null)
		{
			vertexObject.delete();
			vertexObject = null;
		}
		if (indexObject != null)
		{
			indexObject.delete();
			indexObject = null;
		}
	}
	
	public static void clearCaches()
	{
		// ExpiringMap.clear passes every mesh to the policy, so the buffers of each cached mesh
		// are released before the caches empty.
		roundRectCache.clear();
		roundRectFilledCache.clear();
	}
}
