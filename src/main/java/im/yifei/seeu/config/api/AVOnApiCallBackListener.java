/*
 * Receives an async result: the value on success, or the AVException on failure.
 */
package im.yifei.seeu.config.api;

import com.avos.avoscloud.AVException;

/**
 * API请求回调
 */
public interface AVOnApiCallBackListener<T> {

    void onResponse(T response);

    void onError(AVException e);
}
