// Stand-in for an unidentified (obfuscated) analytics SDK's page pause/resume: analytics is not sent from this host.
package com.f.a;

import android.content.Context;

public class b_2 {
    /** onPause */
    public static void a(Context context) {
    }

    /** onResume */
    public static void b(Context context) {
    }
}
