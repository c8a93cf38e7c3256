// Stand-in for the Alibaba SDK entry point: async init, then the media and recorder services.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.duanqu.qupai.sdk.android.QupaiService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {
    private static Context context;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static void asyncInit(final Context appContext, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context = appContext.getApplicationContext();
                callback.onSuccess();
            }
        });
    }

    /** Null before init has finished or for a service this SDK does not have. */
    public static synchronized <T> T getService(Class<T> type) {
        if (context == null) return null;
        Object service = services.get(type);
        if (service == null) {
            if (type == MediaService.class) {
                service = new MediaService(context);
            } else if (type == QupaiService.class) {
                service = new QupaiService();
            } else {
                return null;
            }
            services.put(type, service);
        }
        return type.cast(service);
    }
}
