// Stand-in for the Easemob SDK 2.x: SDK init; keeps the app context that EMChatManager broadcasts through.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    Context appContext;
    String appkey;
    boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        EMChatManager.getInstance().reset();
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAppInited() {
        appInited = true;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().currentUser != null;
    }
}
