/*
 * Declares a static handler that takes an Android Context and returns nothing.
 */
package im.yifei.seeu.module.mall.bean;

import android.content.Context;

public class AddressHandler {
    public static void handler(Context context) {
    }
}
