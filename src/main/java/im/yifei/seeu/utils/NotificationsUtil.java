package im.yifei.seeu.utils;

import com.avos.avoscloud.AVException;

import util.ToastUtils;

/**
 * Toast helper of the older screens: the same toasts as {@link ToastUtils}.
 */
public class NotificationsUtil extends ToastUtils {

    public static void newShow(String text) {
        showShort(text);
    }

    public static void newShow(AVException e) {
        showError(e);
    }
}
