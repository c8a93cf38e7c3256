/*
 * Keeps the server told, through CloudApi3.keepAlive, whether random calls may reach this user: a
 * timer reports every 30 seconds, and each command broadcast or call-state event reports again at
 * once. Availability needs enabled (random calls on), no ringing call and VideoBaseActivity.status
 * at NONE. Screens send commands as broadcasts with the ACTION action, built by the static
 * methods, and call screens post CallStateEvent on EventBus. onCreate registers both channels and
 * starts the timer, and onDestroy undoes them in reverse order, then reports unavailable one last
 * time.
 */
package im.yifei.seeu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import util.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Passive random calls: while random calls are on (setting "random") and the user is on no call
 * screen, tells the server (keepAlive) that random calls may reach this user. The screens talk to
 * it through the broadcasts built below.
 */
public class PassivityCallService extends Service {
    private static final String ACTION = "im.yifei.seeu.PASSIVITY_CALL";
    /**
     * Static so isRunning can be asked without a reference to the service; set in onCreate and
     * cleared in onDestroy.
     */
    private static boolean running;

    boolean enabled;
    boolean ringing;
    Timer timer;

    /** Posted by the incoming call screens: false when a call rings, true when it has ended. */
    public static class CallStateEvent {
        public boolean ended;

        public CallStateEvent(boolean ended) {
            this.ended = ended;
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Every command shares one action and is told apart by the "command" extra; the boolean
     * commands add "enabled", which reads as false when absent.
     */
    private static Intent command(String command) {
        return new Intent(ACTION).putExtra("command", command);
    }

    public static Intent createStartIntent(boolean enabled) {
        return command("start").putExtra("enabled", enabled);
    }

    public static Intent createRandomMatchIntent(boolean enabled) {
        return command("random").putExtra("enabled", enabled);
    }

    /** After missed random calls: go on (true) or never again (false). */
    public static Intent buildBroadcastIntent(boolean goOn) {
        return command("missed").putExtra("enabled", goOn);
    }

    /** The user opens the match screen. */
    public static Intent createCallIntent() {
        return command("call");
    }

    /** The user declines a random call. */
    public static Intent buildCancelIntent() {
        return command("cancel");
    }

    /** The incoming call screen has closed. */
    public static Intent buildCloseIntent() {
        return command("close");
    }

    /**
     * update changes no state; it only makes the receiver report the current availability now.
     */
    public static Intent createBroadcastIntent() {
        return command("update");
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            boolean value = intent.getBooleanExtra("enabled", false);
            if ("start".equals(command)) {
                // start needs both the caller's flag and the saved random setting, e.g.
                // start(true) with the setting off leaves random calls disabled.
                enabled = value && PrefsHelper.isRandom(context);
            } else if ("random".equals(command)) {
                enabled = value;
            } else if ("missed".equals(command) && !value) {
                enabled = false;
                PrefsHelper.saveRandom(context, false);
            } else if ("cancel".equals(command)) {
                CallSignalSender.sendHangupCall(AppConfig.lastSearchText);
                sendBroadcast(new Intent("ishangup"));
            } else if ("close".equals(command)) {
                ringing = false;
            }
            // A report follows every command, known or not; call always reports unavailable while
            // the user is on the match screen.
            keepAlive(!"call".equals(command) && isAvailable());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        enabled = PrefsHelper.isRandom(this);
        registerReceiver(receiver, new IntentFilter(ACTION));
        EventBus.getDefault().register(this);
        timer = new Timer();
        // Delay 0 and period 30 000 ms: the first report goes out at once, then the rest follow on
        // the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                keepAlive(isAvailable());
            }
        }, 0, 30 * 1000);
    }

    @Override
    public void onDestroy() {
        running = false;
        timer.cancel();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        // Sent after the receiver and EventBus are detached, so no later command can turn
        // availability back on.
        keepAlive(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name; ended false
     * means a call is ringing.
     */
    public void onEventMainThread(CallStateEvent event) {
        ringing = !event.ended;
        keepAlive(isAvailable());
    }

    boolean isAvailable() {
        return enabled && !ringing && VideoBaseActivity.status == VideoBaseActivity.Status.NONE;
    }

    private void keepAlive(boolean active) {
        // No report without a signed-in user; the result and any error of the call are ignored.
        if (User.getCurrentUser() == null) {
            return;
        }
        CloudApi3.keepAlive(active, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(AVException e) {
            }
        });
    }
}
