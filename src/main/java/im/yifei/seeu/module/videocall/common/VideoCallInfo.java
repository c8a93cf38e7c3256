/*
 * Samples call quality once a second on a Timer thread and evaluates each sample on the UI thread,
 * driving VideoCallInfoDisplay. High delay or packet loss shows a level-5 warning. A remote
 * bitrate that repeats unchanged counts as a stall, which shows a level-0 notice and eventually
 * calls Callback.endCall. The context must be an Activity, because handle casts it. destroy() must
 * be called to stop the timer.
 */
package im.yifei.seeu.module.videocall.common;

import android.app.Activity;
import android.content.Context;

import com.easemob.chat.EMVideoCallHelper;

import java.util.Timer;
import java.util.TimerTask;

public class VideoCallInfo {

    public static final int LAG_THRESHOLD_MS = 100;
    public static final int LOST_PACKET_PERCENT_THRESHOLD = 20;

    int lastRemoteBitRateCount = 0;
    Timer timer = new Timer();
    Context context;
    VideoCallInfoDisplay videoCallInfoDisplay;
    EMVideoCallHelper videoCallHelper;
    int lastRemoteBitRate = -1;
    Callback callback;

    public VideoCallInfo(Context context, EMVideoCallHelper videoCallHelper, VideoCallInfoDisplay videoCallInfoDisplay) {
        this.context = context;
        this.videoCallInfoDisplay = videoCallInfoDisplay;
        this.videoCallHelper = videoCallHelper;
        // Starts at once, then repeats every 1000 ms until destroy().
        timer.schedule(new TimerTask() {
            public void run() {
                handle();
            }
        }, 0, 1000);
    }

    private void handle(){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int delay = videoCallHelper.getVideoTimedelay();
                int lost = videoCallHelper.getVideoLostcnt();
                videoCallHelper.getLocalBitrate();
                int remoteBit = videoCallHelper.getRemoteBitrate();

                // Because the warning uses level 5, the level-0 stall notice cannot replace it
                // until hide() runs.
                if (delay >= LAG_THRESHOLD_MS || lost >= LOST_PACKET_PERCENT_THRESHOLD) {
                    videoCallInfoDisplay.print("当前网络情况不佳", 5);
                } else {
                    videoCallInfoDisplay.hide();
                }

                // The first sample never counts, since lastRemoteBitRate starts at -1. The count
                // reaches 10 on the 11th identical sample in a row, about 10 s.
                if (lastRemoteBitRate != -1 && lastRemoteBitRate == remoteBit) {
                    lastRemoteBitRateCount++;
                    if (lastRemoteBitRateCount >= 10) {
                        videoCallInfoDisplay.print("当前通话异常");
                        // endCall fires only when the count is exactly 20 and a callback is set,
                        // and the count then restarts.
                        if (lastRemoteBitRateCount == 20 && callback != null) {
                            callback.endCall();
                            lastRemoteBitRateCount = 0;
                        }
                    }
                } else {
                    lastRemoteBitRateCount = 0;
                    // Hides only when quality is also good, so a bitrate change does not clear a
                    // network warning.
                    if (delay < LAG_THRESHOLD_MS && lost < LOST_PACKET_PERCENT_THRESHOLD) {
                        videoCallInfoDisplay.hide();
                    }
                }

                // Stored after the comparison, so the next tick compares against this sample.
                lastRemoteBitRate = remoteBit;

            }
        });
    }

    public void destroy() {
        timer.cancel();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void endCall();
    }
}
