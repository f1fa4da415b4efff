/*
 * Recovers a slot whose MediaPlayer reports an error. Under ResourceManager.lock it releases that
 * player, clears the slot and passes the slot's sound id to ResourceManager.bindPlayer.
 */
package platforms.render;

import android.media.MediaPlayer;

final class ErrorListener implements android.media.MediaPlayer.OnErrorListener {
    private SoundLoader loader;

    ErrorListener(SoundLoader loader) {
        this.loader = loader;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (ResourceManager.lock) {
            for (int k = 0; k < ResourceManager.players.length; k++)
                if (ResourceManager.players[k] == player) {
                    player.release();
                    ResourceManager.players[k] = null;
                    // The mask keeps only the low 16 bits of the stored value as the sound id.
                    ResourceManager.bindPlayer(ResourceManager.playerSounds[k] & 0xffff, k);
                    break;
                }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    }
}
