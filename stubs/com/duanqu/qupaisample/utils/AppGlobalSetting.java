// Stand-in for the Qupai sample app's AppGlobalSetting: boolean settings in SharedPreferences.
package com.duanqu.qupaisample.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppGlobalSetting {
    private final SharedPreferences prefs;

    public AppGlobalSetting(Context context) {
        prefs = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
    }

    public boolean getBooleanGlobalItem(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveGlobalConfigItem(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
