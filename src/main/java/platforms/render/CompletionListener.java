/*
 * Keeps the shared playing flags right when a MediaPlayer reaches its end. Under
 * ResourceManager.lock it finds the player's slot and copies that slot's looping flag into
 * playing.
 */
package platforms.render;

import android.media.MediaPlayer;

final class CompletionListener implements android.media.MediaPlayer.OnCompletionListener {
    private SoundLoader loader;

    CompletionListener(SoundLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        synchronized (ResourceManager.lock) {
            for (int i = 0; i < ResourceManager.players.length; i++)
                if (ResourceManager.players[i] == player) {
                    // A looping slot stays marked as playing, while a one-shot slot is marked
                    // stopped.
                    ResourceManager.playing[i] = ResourceManager.looping[i];
                    break;
                }

        }
    }
}
