// Stand-in for apkfuns LogUtils' printer (obfuscated a_2): same output as LogUtils.
package com.apkfuns.logutils;

public class a_2 {
    public static void a(String tag, String msg) {
        LogUtils.a(tag, msg);
    }

    public static void b(Object msg) {
        LogUtils.b(msg);
    }
}
