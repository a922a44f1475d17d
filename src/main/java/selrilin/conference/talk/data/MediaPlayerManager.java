package selrilin.conference.talk.data;

import android.content.Context;
import android.media.MediaPlayer;

import com.evrerel.moudleapp.moudlevoip.R;

/**
 * Plays the outgoing ring-back tone in a loop. There is one tone per process, so stop() from any
 * instance (the service's, or a screen's after a kick-out) ends it.
 */
public class MediaPlayerManager {
    private static MediaPlayer player;
    private final Context context;

    public MediaPlayerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startOutGoingMusic() {
        synchronized (MediaPlayerManager.class) {
            if (player != null) {
                return;
            }
            player = MediaPlayer.create(context, R.raw.voip_ringback);
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
    }

    public void stop() {
        synchronized (MediaPlayerManager.class) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }
}
