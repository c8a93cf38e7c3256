/*
 * Handles incoming call broadcasts. For a video call it wakes and unlocks the screen, then routes
 * the call by the shared VideoBaseActivity status. While the user is matching or waiting for a
 * call, it forwards the caller's id as a videocall broadcast. When the user is idle, it opens one
 * of two incoming-call screens, chosen by the current user's chat points. In any other state it
 * only logs, and the caller's id is kept in AppConfig.lastSearchText in all cases.
 */
package im.yifei.seeu.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import im.yifei.seeu.bean.User;
import util.AppConfig;
import im.yifei.seeu.common.LogUtils;
import im.yifei.seeu.module.videocall.activity.AskVideoActivity;
import im.yifei.seeu.module.videocall.activity.ChargeAskVideoActivity;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.NetworkUtils;

import java.util.Date;

/**
 * 呼叫接收者
 */
public class CallReceiver extends BroadcastReceiver {

	/**
	 * The one lock that incoming calls take the keyguard off with. The call screens put the
	 * keyguard back with it when the call is over.
	 */
	public static KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Reuses the single static keyguard lock so that the call screens can put the keyguard back
	 * with the same lock. The wake lock uses ACQUIRE_CAUSES_WAKEUP and is acquired and released at
	 * once, only to turn the screen on.
	 */
	@SuppressWarnings("deprecation")
	public  static void wakeUpScreen(Context context){
		//android设备 锁屏和解屏, 自动唤醒机器
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardLock == null) {
			keyguardLock = km.newKeyguardLock("unLock");
		}
		//解锁
		keyguardLock.disableKeyguard();
		//获取电源管理器对象
		PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		//点亮屏幕
		PowerManager.WakeLock w = pm.newWakeLock(
		PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		w.acquire();
		w.release();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Analytics.trackError("视频通知","onReceive");
		String from = intent.getStringExtra("from");
		Analytics.trackError("谁打过来了", from);
		String type = intent.getStringExtra("type");
		AppConfig.networkKey= NetworkUtils.getNetworkType(context);
		Analytics.trackError("当前网络","Utils.NETWORK = " + AppConfig.networkKey);
		AppConfig.lastSearchText = from;

		LogUtils.log("收到来电");
		if("video".equals(type)) {
			wakeUpScreen(context);
			// 唤醒屏幕
			if (VideoBaseActivity.isMatching() || VideoBaseActivity.status == VideoBaseActivity.Status.WAIT_CALL) {
				LogUtils.log("在匹配界面");
				// In WAIT_CALL, a call arriving more than 15000 ms after
				// VideoCallActivity.callStartTime is dropped. For example, 20 s after the start
				// nothing is sent, while 10 s after the start the call is forwarded. While
				// matching, the call is forwarded whatever the time.
				if ((VideoBaseActivity.status == VideoBaseActivity.Status.WAIT_CALL) && ((new Date()).getTime() - VideoCallActivity.callStartTime) > 15000) {
					//已经过了电话挂断时间15秒
				} else {
					AppConfig.lastSearchText = from;
					Intent startcall = new Intent();
					startcall.setAction("videocall");
					startcall.putExtra("fromId", from);
					context.sendBroadcast(startcall);
				}
			} else if (VideoBaseActivity.status == VideoBaseActivity.Status.NONE) {
//				空闲状态，
				LogUtils.log("用户在空闲状态");
				// Zero chat points opens AskVideoActivity and any other value opens
				// ChargeAskVideoActivity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
				// from a receiver's context.
				if (User.getCurrentUser().getChatPoints() == 0) {
					context.startActivity(new Intent(context, AskVideoActivity.class).putExtra("fromId", from).putExtra("isComingCall", true)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else{
					context.startActivity(new Intent(context, ChargeAskVideoActivity.class).putExtra("fromId", from).putExtra("isComingCall", true)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}else{
				LogUtils.log("用户不在空闲状态，状态："+VideoBaseActivity.status);
			}
		}
	}
}
