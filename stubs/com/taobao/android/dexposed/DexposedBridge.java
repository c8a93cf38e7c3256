// Stand-in for Dexposed: method hooking is not available on this host.
package com.taobao.android.dexposed;

import android.content.Context;

public class DexposedBridge {
    public static boolean canDexposed(Context context) {
        return false;
    }
}
