// Stand-in for the UT analytics SDK's sender (obfuscated core.b_2): analytics is not sent from this host.
package com.ut.mini.core;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public void a(String url, String type) {
    }
}
