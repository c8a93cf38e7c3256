/*
 * Shows short or long toasts, always through the application instance. Only the overloads that
 * take a Context consult toastEnabled, and they ignore the Context passed in. showError turns an
 * AVException into display text through ErrorMessages.
 */
package util;

import android.content.Context;
import android.widget.Toast;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.config.api.ErrorMessages;

public class ToastUtils {
	/**
	 * Clearing this silences only the Context overloads; showError and the String overloads still
	 * show.
	 */
	public static boolean toastEnabled = true;

	public static void showShort(Context context, CharSequence text) {
		if (toastEnabled) {			
			Toast.makeText(SeeUApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
		}
	}

    public static void showError(AVException e) {
        Toast.makeText(SeeUApplication.getInstance(), ErrorMessages.getErrorMessage(e), Toast.LENGTH_LONG).show();
    }

    public static void showShort(String text) {
        Toast.makeText(SeeUApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
		if (toastEnabled) {			
			Toast.makeText(SeeUApplication.getInstance(), text, Toast.LENGTH_LONG).show();
		}
	}

    public static void showLong(String text) {
        Toast.makeText(SeeUApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }

}
