/*
 * Decodes the texture's bitmap into the shared Texture.pendingBitmap slot, where uploadToGl reads
 * it after ResourceManager runs this; a decode IOException becomes an unchecked exception.
 */
package platforms.Android.tools;

import java.io.IOException;

/* Loads a bitmap for use in the texture */
final class BitmapLoader implements Runnable {
    private Texture texture;
    BitmapLoader(Texture texture) {
        this.texture = texture;
    }

    @Override
    public final void run() {
        try {
            Texture.pendingBitmap = texture.decodeBitmap();
        }
        catch (IOException e) {
            throw new RuntimeException();
        }
    }
}
