// Stand-in for the Qupai sample app's SurfaceVideoView: only its play-state listener is used.
package com.duanqu.qupaisample.widget;

public class SurfaceVideoView {
    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }
}
