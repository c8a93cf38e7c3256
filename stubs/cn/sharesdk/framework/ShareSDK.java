// Stand-in for ShareSDK: hands out one Platform per name; no client apps are reachable here.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /**
     * Empty in this stub, as are both timeout setters; ShareSDK initializes itself and applies the
     * timeouts.
     */
    public static void initSDK(Context context) {
    }

    public static void setConnTimeout(int millis) {
    }

    public static void setReadTimeout(int millis) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
