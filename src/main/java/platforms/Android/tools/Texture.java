package platforms.Android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import platforms.Android.GlSurfaceRenderer;
import platforms.Android.SolonGame;
import platforms.render.ResourceManager;

public final class Texture {
    private static BitmapFactory.Options fullDecodeOptions;
    private static BitmapFactory.Options boundsOptions;
    /**
     * nameBuffer, cropRect and tempStorage are shared by all textures, so textures must not be
     * decoded or uploaded concurrently.
     */
    private static int[] nameBuffer = new int[1];        // Do not alloc this over and over again

    private static int[] cropRect = new int[4];      // Not re-alloc'ing

    private static final byte[] tempStorage = new byte[16 * 1024];

    private static Texture boundTexture;

    /**
     * -1 means no GL texture is held; bind uploads on demand.
     */
    private int glName = -1;
    private final String path;
    private Bitmap bitmap = null;
    private boolean disposed;

    public final int width;
    public final int height;

    static Bitmap pendingBitmap = null;

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }


    private Texture(String path) throws IOException {

        // A bounds-only decode reads the size without allocating pixels.
        if (boundsOptions == null) {
            boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.inTempStorage = tempStorage;
        }

        // Only decode the bounds to get the size
        InputStream s = SolonGame.openStream(path);
        BitmapFactory.decodeStream(s, null, boundsOptions);
        s.close();

        // width and height come from this decode; memory is accounted as width * height pixels,
        // not bytes.
        width = boundsOptions.outWidth;
        height = boundsOptions.outHeight;
        this.path = path;
        this.disposed = false;
    }

    public static Texture load(String path) throws IOException {
        return new Texture(path);
    }

    private void uploadToGl()
    {
        if (disposed){
            throw new RuntimeException("load() was called on a disposed texture! (" + path + ")");
        }

        GL10 gl = GlSurfaceRenderer.gl10;

        // Generate a texture name and assign it a new handle
        gl.glGenTextures(1, nameBuffer, 0);
        glName = nameBuffer[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, glName);

        // Setup linear filtering on the texture
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Set up texture wrapping to repeat sprite
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        // Just replace texel color
        gl.glTexEnvf(
                GL10.GL_TEXTURE_ENV,
                GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_REPLACE);

        // Do we need to load the bitmap? (Not waiting for it)
        pendingBitmap = null;
        // pendingBitmap was cleared just before, so a bitmap left from another texture is never
        // uploaded.
        if (bitmap == null)
        {
            // Actually load the Bitmap
            Runnable loadProc = new BitmapLoader(this);
            // Requests width * height of memory before decoding; BitmapLoader stores the result in
            // pendingBitmap.
            ResourceManager.runWithMemory("Texture.getBitmap()", width * height, loadProc,
                    false);
        }
        else
        {
            pendingBitmap = bitmap;
        }

        // Count memory
        ResourceManager.usedMemory += pendingBitmap.getWidth() * pendingBitmap.getHeight();

        // Upload data to OpenGL
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmap, 0);
        int err = gl.glGetError();
        if (err != 0)
            throw new RuntimeException("Unable to load texture " +
                    path + " (" + gl.glGetString(err) +")");

        // If the bitmap wasn't held, get rid of it
        if (bitmap == null)
        {
            // Only a bitmap decoded just for this upload is recycled; a held bitmap stays.
            pendingBitmap.recycle();
            pendingBitmap = null;
        }

        // Set the crop rect used by the draw texture extension
        cropRect[0] = 0;
        // The negative height flips the crop vertically: a 64x32 texture gives {0, 32, 64, -32}.
        cropRect[1] = height;
        cropRect[2] = this.width;
        cropRect[3] = -height;
        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
                GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
    }

    public final void bind() {
        if (glName == -1)
        {
            this.uploadToGl();
            // Cleared so the check below binds again and records this texture as bound.
            boundTexture = null;
        }

        // Do we really need to bind the texture? (Not already bound)
        if (boundTexture == this || glName == -1)
            return;

        // Bind the loaded texture
        GlSurfaceRenderer.gl10.glBindTexture(GL10.GL_TEXTURE_2D, glName);

        // Mark this texture as the one bound
        boundTexture = this;
    }

    // Forgets the underlying OpenGL texture name without deleting it
    public final void unload()
    {
        // Only a loaded texture subtracts memory, so repeated unloads do not count twice.
        if (this.glName == -1) return;
        this.glName = -1;
        boundTexture = null;
        ResourceManager.usedMemory -= width * height;

    }

    // The caller should call recycle() on the returned bitmap when done
    public final Bitmap decodeBitmap() throws IOException {
        if (fullDecodeOptions == null) {
            fullDecodeOptions = new BitmapFactory.Options();
            fullDecodeOptions.inTempStorage = tempStorage;
        }

        InputStream s = SolonGame.openStream(path);
        Bitmap bm = BitmapFactory.decodeStream(s, null, fullDecodeOptions);
        s.close();

        return bm;
    }

    /** Dispose of the underlying OpenGL texture (if any) */
    public final void dispose()
    {
        GL10 gl = GlSurfaceRenderer.gl10;

        ResourceManager.removeImage(this);

        // As in unload, memory is subtracted only when a name is held.
        if (glName != -1)
        {
            nameBuffer[0] = glName;
            gl.glDeleteTextures(1, nameBuffer, 0);

            // Reset the glName so that we can find out, if the texture is loaded
            this.glName = -1;
            boundTexture = null;
            ResourceManager.usedMemory -= width * height;
        }

        // Any later upload of this texture now throws.
        disposed = true;
    }
}
