/*
 * Reapplies a slot's looping flag once a MediaPlayer finishes seeking, under ResourceManager.lock.
 * Playback restarts only when the seek position stored for the loader's slot is above zero.
 */
package platforms.render;

import android.media.MediaPlayer;

final class SeekListener implements android.media.MediaPlayer.OnSeekCompleteListener {
    private SoundLoader loader;

    SeekListener(SoundLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onSeekComplete(MediaPlayer player) {
        synchronized (ResourceManager.lock) {
            for (int i = 0; i < ResourceManager.players.length; i++)
                if (ResourceManager.players[i] == player) {
                    player.setLooping(ResourceManager.looping[i]);
                    break;
                }

            if (ResourceManager.seekPositions[loader.slot] > 0)
                player.start();
        }
    }
}
