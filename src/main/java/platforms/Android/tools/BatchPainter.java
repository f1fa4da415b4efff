package platforms.Android.tools;

import platforms.Android.GlSurfaceRenderer;

public class BatchPainter {
    // Maximum number of quads per batch, as reported by the native code
    private static int maxQuads = 0;

    private native void jniDraw(
        float x, float y, float z,
        float w, float h,
        short texU, short texV, short texWidth, short texHeight,
        float rotation, int mirror);

    private native void jniFlushGeometry();

    static {
		System.loadLibrary("glutils");

        // Read once at class load, after the library is loaded; the native side fixes the batch
        // capacity.
        maxQuads = jniGetMaxQuads();
    }
    private static native int jniGetMaxQuads();
    
    public native void glProjectionChanged();
    public native void setTextureSize(int w, int h);

    private Texture texture;
    private int quadCount = 0;

    public final void flush() {
        // An empty batch returns before binding, so flush is safe even before any draw has set a
        // texture.
        if (quadCount == 0)
        {
            // Nothing to do
            return;
        }

        // Select this quad batch's texture
        texture.bind();

        // Set the texture size for glutils
        setTextureSize(texture.width, texture.height);

        // Unbind any vertex and index buffers
        GlBuffer.unbindAll();

        // Reset the current matrix
        GlSurfaceRenderer.gl10.glLoadIdentity();

        // Draw the batched geometry natively
        jniFlushGeometry();

        // Reset only after the native draw, so the next draw starts a new batch.
        quadCount = 0;
    }

    public final void draw(Texture texture,
        float x, float y, float w, float h,
        short texU, short texV, short texWidth, short texHeight,
        float rotation, int mirror)
    {
        // If the texture is different than the quads before, then
        // flush the buffer.
        if (this.texture != texture)
            flush();
        // Assigned after the flush above, because flush binds the previous texture for the quads
        // already queued.
        this.texture = texture;

        // Add this quad to the sprite buffer
        jniDraw(x, y, 0f, w, h, texU, texV, texWidth, texHeight, rotation, mirror);

        quadCount++;

        // If we've reached the maximum number of quads, then flush the buffer.
        if (quadCount == maxQuads)
        {
            // Flushes as soon as the count reaches the native capacity.
            flush();
        }
    }
}
