/*
 * Counts down the paid time left in a video call and keeps the call alive on the server, using two
 * java.util.Timer threads. The 1 s tick subtracts 1000 ms from dialInfo.maxTime and raises
 * one-minute, ten-second and out-of-money events. The 5 s poll sends a keep-alive and relays
 * server actions to the ChargingListener. Both act only while VideoBaseActivity.status is VIDEO.
 * Callers set dialInfo, the listeners and the countdown view, then call start; the context must be
 * a VideoBaseActivity, which stop notifies.
 */
package im.yifei.seeu.module.videocall.common;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import im.yifei.seeu.module.videocall.model.DialInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChargingModule {
    private Timer tickTimer;
    private Timer pollTimer;
    TimeLeftListener lessListener;
    CountDownView countDownView;
    ChargingListener chargingListener;
    DialInfo dialInfo;
    /**
     * Never reset, so each warning's first-time behaviour happens once per module instance.
     */
    boolean warnedOneMinute = false;
    boolean warnedTenSecond = false;
    Context context;

    public enum LessType {
        OneMinute, TenSecond, NoMoney;
    }

    public interface TimeLeftListener {
        void onTimeLeft(LessType type);
    }

    public interface ChargingListener {
        void onHangupCall();

        void onTargetPending();

        void onRequestError();

        void onRequestSuccess();
    }

    public ChargingModule(Context context) {
        this.context = context;
    }

    // runs once a second and counts down the remaining call time
    private void tick() {
        // Runs on the Timer thread; only the countdown view update is posted to the UI thread, so
        // listeners are called off the UI thread.
        if (VideoBaseActivity.status == VideoBaseActivity.Status.VIDEO) {
            // Zero recipient chat points ends the countdown for good, while polling goes on.
            if (dialInfo.recipientChatPoints == 0) {
                tickTimer.cancel();
                return;
            } else {
                // Example: from 7000 the next tick gives 6000 and shows the countdown from 5, the
                // ticks from 5000 down to 0 display 5 to 0, and -1000 means out of money. From
                // 61000 the first one-minute warning comes at 59000.
                dialInfo.maxTime = dialInfo.maxTime - 1000;
                if (dialInfo.maxTime < 0) {
                    onOutOfMoney();
                } else if (dialInfo.maxTime <= 6000) {
                    warnTenSecond();
                } else if (dialInfo.maxTime < 60000) {
                    warnOneMinute();
                }
            }
        }
    }

    // runs every five seconds and reports the call state to the server
    private void pollCallStatus() {
        // Skipped while dialInfo is null or the call is not in VIDEO, without stopping the timer.
        if (VideoBaseActivity.status == VideoBaseActivity.Status.VIDEO && dialInfo != null) {
            CloudApi3.keepDialAlive(dialInfo.objectId, new ApiCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    if (data != null) {
                        if (chargingListener != null) {
                            chargingListener.onRequestSuccess();
                        }
                        // A non-null response is read as a string map. Only "hangupCall" and
                        // "targetPending" trigger a callback; any other or missing action is
                        // reported only as a success.
                        String action = ((HashMap<String, String>) data).get("action");
                        if (action != null && chargingListener != null) {
                            if (action.equals("hangupCall")) {
                                chargingListener.onHangupCall();
                            } else if (action.equals("targetPending")) {
                                chargingListener.onTargetPending();
                            }
                        }
                    }
                }

                @Override
                public void onError(AVException ex) {

                    // Codes above 1300 end polling and report a keep-alive failure to the
                    // activity; lower codes leave the poll running, so it tries again 5 s later.
                    if (ex.getCode() > 1300) {
                        pollTimer.cancel();
                        ((VideoBaseActivity) context).onKeepAliveFailed(false);
                    }
                    if (chargingListener != null) {
                        chargingListener.onRequestError();
                    }
                }
            });
        }
    }

    private void warnTenSecond() {
        // Captured before posting, because warnedTenSecond is set true straight afterwards,
        // possibly before the runnable runs. Unlike the one-minute warning, the listener hears
        // TenSecond on every tick in this range.
        final boolean firstWarning = !warnedTenSecond;
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (firstWarning) {
                    countDownView.show(5);
                } else {
                    countDownView.updateCount();
                }
            }
        });
        LogUtils.b("\u524d\u65b9\u9ad8\u80fd\uff0c\u8fd8\u5269\u4f59" + dialInfo.maxTime/1000 + "s");
        if (lessListener != null) {
            lessListener.onTimeLeft(LessType.TenSecond);
        }
        warnedTenSecond = true;
    }

    private void warnOneMinute() {
        if (!warnedOneMinute) {
            LogUtils.b("\u5269\u4f59\u65f6\u957f\u4e0d\u8db31\u5206\u949f, " + dialInfo.maxTime/1000 + "s");
            if (lessListener != null) {
                lessListener.onTimeLeft(LessType.OneMinute);
            }
        }
        warnedOneMinute = true;
    }

    public void onOutOfMoney() {
        LogUtils.b("\u6ca1\u94b1\u4e86~~");
        if (lessListener != null) {
            lessListener.onTimeLeft(LessType.NoMoney);
        }
        this.stop();
    }

    public void setChargingListener(ChargingListener listener) {
        chargingListener = listener;
    }

    public void setLessListener(TimeLeftListener listener) {
        lessListener = listener;
    }

    public void setCountDownView(CountDownView view) {
        countDownView = view;
    }

    public void setDialInfo(DialInfo dialInfo) {
        this.dialInfo = dialInfo;
    }

    /**
     * With resetCounters false the tick timer is cancelled; with true it keeps counting down
     * against the new dialInfo. The warning flags are left as they were in both cases.
     */
    public void updateDialInfo(DialInfo dialInfo, boolean resetCounters) {
        this.dialInfo = dialInfo;
        if (!resetCounters) {
            if (tickTimer != null) {
                tickTimer.cancel();
            }
        }
    }

    /**
     * noDelay false starts only the keep-alive poll, with no countdown. Each start creates new
     * timers, which fire their first run at once.
     */
    public void start(boolean noDelay) {
        if (noDelay) {
            tickTimer = new Timer();
            tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tick();
                }
            }, 0, 1000);
        }

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollCallStatus();
            }
        }, 0, 5000);
    }

    /**
     * Also reached from onOutOfMoney, after the NoMoney event.
     */
    public void stop() {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        ((VideoBaseActivity) context).onChargingStopped();
    }
}
