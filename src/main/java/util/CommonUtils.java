/*
 * Static Android helpers: a one-line summary for a chat message of each type, plus checks for
 * mounted external storage, an available network, and whether a named process is in the
 * foreground. getMessageSummary reads its text through getResourceString, so its output follows
 * the app's current string resources.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import im.yifei.seeu.R;

import java.util.List;

public class CommonUtils {

	static String getResourceString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	/**
	 * 获取消息extend的简略数据，用于简化的显示，如某些地方的chat list
	 */
	public static String getMessageSummary(EMMessage message, Context context) {
		String ret = "";
		switch (message.getType()) {
		case LOCATION:
			// A received location returns at once, with the sender's id placed in the
			// location_recv format; a sent one uses the plain prefix.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				ret = String.format(getResourceString(context, R.string.location_recv), message.getFrom());
				return ret;
			} else {
				ret = getResourceString(context, R.string.location_prefix);
			}
			break;
		case IMAGE:
			ret = getResourceString(context, R.string.picture);
			break;
		case VOICE:
			ret = getResourceString(context, R.string.voice);
			break;
		case VIDEO:
			ret = getResourceString(context, R.string.video);
			break;
		case TXT:
			// Text flagged is_voice_call gets the voice_call string put before its body; other
			// text is returned as is.
			if (message.getBooleanAttribute("is_voice_call", false)){
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				ret = getResourceString(context, R.string.voice_call) + txtBody.getMessage();
			}else
				ret = ((TextMessageBody) message.getBody()).getMessage();
			break;
		case FILE:
			ret = getResourceString(context, R.string.file);
			break;
		default:
			// Any other type returns an empty string.
			System.err.println("error, unknow type");
			return "";
		}

		return ret;
	}

	/**
	 * 检测sdcard是否可用
	 * 
	 * @return true为可用，否则为不可用
	 */
	public static boolean isExternalStorageMounted() {
		// Only the mounted state counts; storage mounted read-only gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null context or no active network gives false; otherwise the active network's
			// availability is returned.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}


	/**
	 * Checks whether the process of the given package is running in the foreground.
	 */
    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isInForeground = false;

        // getRunningAppProcesses may return null when no process is listed.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process: processes) {
                // Needs an exact process name match, so a process named with a suffix after the
                // package name does not count.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                    isInForeground = true;
                    break;
                }
            }
        }

        return isInForeground;
    }

}
