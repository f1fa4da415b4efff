/*
 * Wraps one OpenGL ES 1.1 buffer object, either vertex or index, whose data is uploaded once with
 * GL_STATIC_DRAW when it is created. Two static fields record which buffer is bound to each
 * target, so rebind and unbindAll call glBindBuffer only when that record differs. All binding
 * goes through bind, which keeps the record in step with GL.
 */
package platforms.Android.tools;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import platforms.Android.GlSurfaceRenderer;

/*
 * Owns an OpenGl buffer (index buffer or vertex buffer). Can be bound to gl by it's name
 */
public class GlBuffer {

    private static boolean assertionsDisabled = !GlBuffer.class.desiredAssertionStatus();

    /**
     * Scratch array shared by every instance to pass names to glGenBuffers and glDeleteBuffers.
     */
    private static int[] tmpNames = new int[1];

    private int reserved = 0;
    private int handle;
    private int target;

    private static GlBuffer currentVertexBuffer = null;
    private static GlBuffer currentIndexBuffer = null;

    public static GlBuffer createVertexBuffer(FloatBuffer backingBuffer) {
        // Byte size for glBufferData: four bytes per remaining float, so 12 floats give 48 bytes.
        int size = backingBuffer.remaining() * 4;
        return new GlBuffer(GL11.GL_ARRAY_BUFFER, backingBuffer, size);
    }

    public static GlBuffer createIndexBuffer(ShortBuffer backingBuffer) {
        int size = backingBuffer.remaining() * 2;
        return new GlBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, backingBuffer, size);
    }

    private GlBuffer(int target, Buffer backingBuffer, int size) {

        GL11 gl11 = GlSurfaceRenderer.gl11;
        this.target = target;

        gl11.glGenBuffers(1, tmpNames, 0);
        handle = tmpNames[0];

        // Runs only when assertions are enabled; a handle of 0 would mean no buffer name was
        // generated.
        if (!assertionsDisabled && handle == 0) throw new AssertionError();

        // The buffer must be bound to its target before glBufferData, which uploads to whatever
        // buffer is bound there.
        bind(this.target, this);

        gl11.glBufferData(this.target, size, backingBuffer, GL11.GL_STATIC_DRAW);

        GlUtil.clearGlErrors();
    }

    private static void bind(int bufferTarget, GlBuffer buffer) {
        GL11 gl11 = GlSurfaceRenderer.gl11;

        if (buffer != null) {
            gl11.glBindBuffer(bufferTarget, buffer.handle);
            GlUtil.clearGlErrors();
        } else {
            gl11.glBindBuffer(bufferTarget, 0);
            GlUtil.clearGlErrors();
        }

        if (bufferTarget == GL11.GL_ARRAY_BUFFER) {
            currentVertexBuffer = buffer;
        } else if (bufferTarget == GL11.GL_ELEMENT_ARRAY_BUFFER) {
            currentIndexBuffer = buffer;
        }
    }

    public static void unbindAll() {
        if (currentVertexBuffer != null) {
            bind(GL11.GL_ARRAY_BUFFER, null);
        }
        if (currentIndexBuffer != null) {
            bind(GL11.GL_ELEMENT_ARRAY_BUFFER, null);
        }
    }

    public void rebind() {
        if (target == GL11.GL_ARRAY_BUFFER && currentVertexBuffer != this) {
            bind(target, this);
        } else if (target == GL11.GL_ELEMENT_ARRAY_BUFFER && currentIndexBuffer != this) {
            bind(target, this);
        }
    }

    public void delete() {
        GL11 gl11 = GlSurfaceRenderer.gl11;
        // Clears this buffer's target even if another buffer is bound there. The handle is zeroed
        // afterwards, so a second delete issues no glDeleteBuffers.
        bind(target, null);

        if (!GlUtil.isSoftwareRenderer() && handle != 0) {
            tmpNames[0] = handle;
            gl11.glDeleteBuffers(1, tmpNames, 0);
        }
        handle = 0;
    }
}
