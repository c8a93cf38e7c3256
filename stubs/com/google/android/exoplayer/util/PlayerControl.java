// Stand-in for ExoPlayer r1's PlayerControl: media-controller style calls on a player that implements PlayerControl.Player.
package com.google.android.exoplayer.util;

public class PlayerControl {

    /** The player calls that PlayerControl needs. */
    public interface Player {
        boolean getPlayWhenReady();

        void setPlayWhenReady(boolean playWhenReady);

        void seekTo(long positionMs);

        long getCurrentPosition();
    }

    private final Player player;

    public PlayerControl(Player player) {
        this.player = player;
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public void seekTo(int timeMillis) {
        player.seekTo(timeMillis);
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }
}
