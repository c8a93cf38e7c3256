// Stand-in for an unidentified (obfuscated) device check gating the beauty screen: it needs OpenGL ES 2.0.
package com.h.a;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

public class a_2 {
    public static boolean a(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public static void b(Context context) {
        Toast.makeText(context, "您的设备不支持美颜功能", Toast.LENGTH_SHORT).show();
    }
}
