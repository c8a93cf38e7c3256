// Stand-in for the hot-patch loader: patching is not available on this host, so every load fails.
package com.taobao.patch;

import android.content.Context;

import java.util.HashMap;

public class PatchMain {
    public static PatchResult load(Context context, String apkPath, HashMap<String, Object> contentMap) {
        String info = "hot patching is not available: " + apkPath;
        return new PatchResult(false, info, new UnsupportedOperationException(info));
    }
}
