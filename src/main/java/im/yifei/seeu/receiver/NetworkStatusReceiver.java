/*
 * Tracks connectivity across broadcasts and shows a toast only when it flips between connected and
 * disconnected; it refreshes AppConfig.networkKey on every broadcast that finds the network up.
 */
package im.yifei.seeu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yifei.seeu.util.NetworkUtils;
import util.AppConfig;
import util.CommonUtils;
import util.ToastUtils;

/**
 * 网络状态变化：断开和恢复时提示用户
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Starts true, so a first broadcast while online shows no toast.
     */
    private boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = CommonUtils.isNetworkAvailable(context);
        // Same state as last time: no toast, but the network type is still refreshed when online.
        if (available == connected) {
            if (available) {
                AppConfig.networkKey = NetworkUtils.getNetworkType(context);
            }
            return;
        }
        connected = available;
        if (available) {
            AppConfig.networkKey = NetworkUtils.getNetworkType(context);
            ToastUtils.showShort("网络已连接");
        } else {
            ToastUtils.showShort("网络连接已断开，请检查网络设置");
        }
    }
}
