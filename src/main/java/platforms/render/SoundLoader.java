/*
 * Builds a MediaPlayer for one sound and stores it in the shared slot table. The sound file comes
 * from the app's private files under the name ResourceManager.soundKey gives for the id.
 * Completion, seek and error listeners are attached before a synchronous prepare. The player is
 * muted, and it enters ResourceManager.players only after every step succeeds; otherwise it is
 * released and the slot is left as it was.
 */
package platforms.render;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

final class SoundLoader implements Runnable {
    private int soundId;
    /**
     * Index into the ResourceManager slot arrays; the seek listener reads it.
     */
    final int slot;

    SoundLoader(int soundId, int slot) {
        this.soundId = soundId;
        this.slot = slot;
    }

    @Override
    public final void run() {
        FileInputStream stream = null;
        // Errors and unexpected failures while closing are rethrown as unchecked exceptions
        try {
            MediaPlayer player = new MediaPlayer();
            try {
                stream = ResourceManager.context.openFileInput(ResourceManager.soundKey(soundId));
                // The player uses the stream's file descriptor, and the finally block closes the
                // stream once setup ends.
                player.setDataSource(stream.getFD());
                player.setOnCompletionListener(new CompletionListener(this));
                player.setOnSeekCompleteListener(new SeekListener(this));
                player.setOnErrorListener(new ErrorListener(this));
                player.prepare();
                try {
                    // The player starts at zero volume; a player that refuses setVolume is
                    // released and never stored.
                    player.setVolume(0.0F, 0.0F);
                } catch (IllegalStateException ex) {
                    player.release();
                    return;
                }
                ResourceManager.players[slot] = player;
                return;
            } catch (Exception ex) {
                // A player whose source or prepare failed never joins the slot table, so it is
                // released here.
                player.release();
                return;
            } finally {
                if (stream != null)
                    try {
                        // A failure to close the stream is ignored, so it cannot undo a player
                        // already stored.
                        stream.close();
                    } catch (IOException ex) {
                    }
            }
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }
}
