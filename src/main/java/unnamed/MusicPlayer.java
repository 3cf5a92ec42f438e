/*
 * Keeps one looping background-music MediaPlayer in static fields shared by all callers. It is
 * created on the first playMusic call and paused by pauseMusic.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import com.renlatia.Helper.PreferenceManager;
import com.renlatia.tonkpro.R;

import java.io.IOException;

public class MusicPlayer{
    public static MediaPlayer player;
    private static boolean paused = false;

    public static void pauseMusic() {
        try {
            if (player != null && !paused) {
                // just for debugging purposes
                StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                for (int i = 0; i < elements.length; i++) {
                    GameConfig.log("_MUSIC_STOP : " + i + " : " + elements[i].toString());
                }
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playMusic(Context context) {
        try {
            if (player == null) {
                // The player is created lazily, once, and later calls reuse it. Exceptions from
                // prepare() are ignored, so playback is still attempted.
                player = MediaPlayer.create(context, R.raw.game_sound);
                player.setLooping(true);
                try {
                    player.prepare();
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
            }

            // Playback starts only when the player is not already playing and the music preference
            // is on, but paused is cleared either way.
            if (!player.isPlaying() && PreferenceManager.getMusic()) {
                player.start();
            }
            paused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
