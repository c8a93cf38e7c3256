// Stand-in for an unidentified network helper: connectivity check and notice.
package com.helper.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChecker {
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showUnavailable(Context context) {
        Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
    }
}
