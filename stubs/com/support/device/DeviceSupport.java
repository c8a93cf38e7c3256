// Stand-in for an unidentified device check for the beauty filter: the same check as com.h.a.a_2 (OpenGL ES 2.0).
package com.support.device;

import android.app.Activity;

public class DeviceSupport {
    public static boolean isSupported(Activity activity) {
        return com.h.a.a_2.a(activity);
    }

    public static void showUnsupported(Activity activity) {
        com.h.a.a_2.b(activity);
    }
}
