/*
 * Reads the active network from ConnectivityManager and picks a label by case: no connection,
 * Wi-Fi, mobile, or any other transport. Mobile connections are further split by radio subtype
 * into 2.5G, 3G and 4G groups with a default for the rest. The chosen label is logged and then
 * returned.
 */
package im.yifei.seeu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.apkfuns.logutils.LogUtils;

public class NetworkUtils {

    public static String getNetworkType(Context ctx) {
        String networktype = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is the first case
        // below. The call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info == null) {
            // not connected to the internet
            networktype = "";
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networktype = "";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // For mobile networks the subtype is a TelephonyManager NETWORK_TYPE constant.
                // Radio types not listed below, such as HSPA or HSUPA, fall to the default case.
                int networkType = info.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        //2.5G
                        networktype = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        // 3G
                        networktype = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        //4G
                        networktype = "";
                        break;
                    default:
                        networktype = "";
                }
            } else {
                // Reached for active transports that are neither Wi-Fi nor mobile, such as
                // Ethernet or Bluetooth.
                networktype = "";
            }
        }

        LogUtils.a("", "" + networktype);
        return networktype;
    }
}
