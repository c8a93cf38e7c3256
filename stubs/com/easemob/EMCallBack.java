// Stand-in for the Easemob SDK 2.x (not served by any registry): result callback of an SDK operation.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
