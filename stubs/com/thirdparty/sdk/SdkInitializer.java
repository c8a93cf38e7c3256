// Stand-in for an unidentified third-party SDK's start-up call: nothing to start on this host.
package com.thirdparty.sdk;

import android.app.Application;

public class SdkInitializer {
    public static void init(Application application) {
    }
}
