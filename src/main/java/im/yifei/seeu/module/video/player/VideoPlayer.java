/*
 * Drives one android.media.MediaPlayer at a time and reports its life as the numbered states
 * below. prepare builds a fresh MediaPlayer, registers this object for all of its callbacks and
 * loads the source asynchronously. The callbacks turn preparation, buffering, completion and
 * errors into state changes for every listener. The play-when-ready flag and the surface are
 * stored here, so they can be set before or after prepare. The prepared flag guards each call that
 * needs a loaded player.
 */
package im.yifei.seeu.module.video.player;

import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video player on android.media.MediaPlayer with ExoPlayer r1's states: 1 idle, 2 preparing,
 * 3 buffering, 4 ready, 5 ended. Listeners hear each state change with the play-when-ready flag.
 */
public class VideoPlayer implements PlayerControl.Player, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public interface PlayerStateListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void showError(Exception e);

        void onPositionChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final VideoDataSource source;
    /**
     * Adapts this player for a standard media controller UI.
     */
    private final PlayerControl playerControl = new PlayerControl(this);
    /**
     * Notification loops iterate over a snapshot, so a listener added during a callback does not
     * break the loop.
     */
    private final List<PlayerStateListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    /**
     * True only between onPrepared and the next releasePlayer; it guards every call into
     * mediaPlayer that needs a loaded video.
     */
    private boolean prepared;
    private int state = STATE_IDLE;

    public VideoPlayer(VideoDataSource source) {
        this.source = source;
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(PlayerStateListener listener) {
        listeners.add(listener);
    }

    /**
     * The surface is kept so that prepare can give it to a newly built MediaPlayer; null detaches
     * the picture.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void blockingClearSurface() {
        setSurface(null);
    }

    /**
     * Starts loading the video again from the start; any earlier load is dropped.
     */
    public void prepare() {
        // Clears prepared and frees the old player, so calls made before the new onPrepared never
        // reach an unloaded player.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            // If applyTo or prepareAsync throws, fail frees the new player, passes the exception
            // to showError and returns the state to idle.
            source.applyTo(mediaPlayer);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            // The state becomes preparing only once prepareAsync has returned without throwing.
            setState(STATE_PREPARING);
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Listeners hear of a change only, so one may call this from its own state callback.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        // Before loading finishes, only the flag is stored; onPrepared starts playback if it is
        // still true.
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
                // Starting after completion plays again from the start. The state is changed
                // directly so that notifyState below reports it once, together with the new flag.
                if (state == STATE_ENDED) {
                    state = STATE_READY;
                }
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) {
            // MediaPlayer takes milliseconds as an int, so the value is narrowed.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * In milliseconds, or -1 while the video is not loaded.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Listeners are dropped before the state is reset, so no one hears the return to idle.
     */
    public void release() {
        releasePlayer();
        listeners.clear();
        state = STATE_IDLE;
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fail(Exception e) {
        // The player is freed first, so any listener reacting to the error already sees prepared
        // as false.
        releasePlayer();
        for (PlayerStateListener listener : listeners) {
            listener.showError(e);
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        for (PlayerStateListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before start, so position and duration queries made from the ready callback reach
        // the loaded player.
        prepared = true;
        if (playWhenReady) {
            mp.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new Exception("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end change the state; returning false leaves other info
        // unhandled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (PlayerStateListener listener : listeners) {
            // MediaPlayer reports only width and height, so the rotation is given as 0 and the
            // pixel ratio as 1.
            listener.onPositionChanged(width, height, 0, 1f);
        }
    }
}
