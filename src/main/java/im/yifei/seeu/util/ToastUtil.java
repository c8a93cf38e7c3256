/*
 * Shows a short toast through ToastUtils.showShort.
 */
package im.yifei.seeu.util;

import util.ToastUtils;

public class ToastUtil {

    public static void show(String text) {
        ToastUtils.showShort(text);
    }
}
