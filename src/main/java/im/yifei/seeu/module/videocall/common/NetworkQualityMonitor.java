/*
 * Polls video call statistics from EMVideoCallHelper once a second and drives a status text. High
 * delay or packet loss shows a poor-network message. A remote bitrate that stays unchanged for ten
 * polls shows a call-abnormal message, and at twenty polls notifies the AbnormalCallListener.
 * Polling starts in the constructor and runs until stop. The context must be an Activity, since
 * each poll is posted to its UI thread.
 */
package im.yifei.seeu.module.videocall.common;

import android.app.Activity;
import android.content.Context;

import com.easemob.chat.EMVideoCallHelper;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkQualityMonitor {
    Context context;
    Timer timer = new Timer();
    PriorityTextView qualityListener;
    EMVideoCallHelper helper;
    AbnormalCallListener abnormalListener;
    /**
     * -1 marks that no reading has been taken yet, so the first poll counts as a change.
     */
    int lastBitrate = -1;
    int badCount = 0;

    public NetworkQualityMonitor(Context aContext, EMVideoCallHelper emHelper, PriorityTextView listener) {
        context = aContext;
        qualityListener = listener;
        helper = emHelper;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkQuality();
            }
        }, 0, 1000);
    }

    private void checkQuality() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int delay = helper.getVideoTimedelay();
                int lostCount = helper.getVideoLostcnt();
                helper.getLocalBitrate();
                int targetBitrate = helper.getRemoteBitrate();

                // A delay of 200 or more, or a lost count of 40 or more, shows the poor-network
                // text. The bitrate check below does not hide it again in the same tick.
                if (delay >= 200 || lostCount >= 40) {
                    qualityListener.show("\u5f53\u524d\u7f51\u7edc\u60c5\u51b5\u4e0d\u4f73");
                } else {
                    qualityListener.hide();
                }

                // an unchanged remote bitrate means no video is arriving
                if (lastBitrate == -1 || lastBitrate != targetBitrate) {
                    badCount = 0;
                    if (delay < 200 && lostCount < 40) {
                        qualityListener.hide();
                    }
                } else {
                    // Example: ten equal readings in a row show the abnormal text, and the
                    // twentieth calls the listener and restarts the count. With no listener set,
                    // the count keeps rising and the abnormal text is shown again on every tick.
                    badCount++;
                    if (badCount >= 10) {
                        qualityListener.show("\u5f53\u524d\u901a\u8bdd\u5f02\u5e38");
                        if (badCount == 20 && abnormalListener != null) {
                            abnormalListener.onAbnormalCall();
                            badCount = 0;
                        }
                    }
                }
                lastBitrate = targetBitrate;
            }
        });
    }

    public void stop() {
        // A cancelled Timer cannot be rescheduled, so monitoring again after stop needs a new
        // instance.
        timer.cancel();
    }

    public void setAbnormalListener(AbnormalCallListener listener) {
        abnormalListener = listener;
    }

    public interface AbnormalCallListener {
        void onAbnormalCall();
    }
}
