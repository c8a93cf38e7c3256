// Stand-in for the Easemob SDK 2.x video device: keeps the surface; the link stats are plain
// numbers derived from the time since the current call was accepted (0 when no call is up).
package com.easemob.chat;

import android.view.SurfaceView;

public class EMVideoCallHelper {
    private static final EMVideoCallHelper instance = new EMVideoCallHelper();

    SurfaceView surfaceView;

    public static EMVideoCallHelper getInstance() {
        return instance;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    private long secondsUp() {
        long acceptedAt = EMChatManager.getInstance().callAcceptedAt;
        return acceptedAt == 0 ? -1 : (System.currentTimeMillis() - acceptedAt) / 1000;
    }

    public int getVideoTimedelay() {
        return secondsUp() < 0 ? 0 : 80;
    }

    public int getVideoLostcnt() {
        return 0;
    }

    public int getLocalBitrate() {
        long s = secondsUp();
        return s < 0 ? 0 : 300 + (int) (s % 50);
    }

    public int getRemoteBitrate() {
        long s = secondsUp();
        return s < 0 ? 0 : 320 + (int) (s % 40);
    }
}
