/*
 * Looks up where an installed package's APK lives, through the PackageManager.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    //根据包名获取安装路径
    public static String getPackageSourceDir(Context context, String packageName) {
        // Stays null when the package name is null or empty, or when no such package is installed.
        String apkPath = null;
        if (!TextUtils.isEmpty(packageName)){
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName,0);
                apkPath = applicationInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return apkPath;
    }
}
