/*
 * Generic result callback that receives either a success value or an AVException.
 */
package im.yifei.seeu.config.api;

import com.avos.avoscloud.AVException;

public interface ApiCallback<T> {
    void onSuccess(T result);
    void onError(AVException error);
}
