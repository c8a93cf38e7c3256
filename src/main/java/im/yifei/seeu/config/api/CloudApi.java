/*
 * Wraps AVOS Cloud SDK deletions, saves and cloud-function calls behind ApiCallback. Each method
 * starts a background operation and returns at once. When the SDK calls back, the wrapper calls
 * onError with the exception or onSuccess with a value, never both. Direct object deletions and
 * the like removal report an empty string on success, and so do removeFriend and
 * removeFromBlockList. The other cloud-function wrappers pass on whatever the function returned.
 * removeFriend and removeFromBlockList also update the shared counters in SessionState after
 * success.
 */
package im.yifei.seeu.config.api;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.counter.SessionState;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.statuses.model.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudApi {
    /**
     * The callback is raw, so onSuccess gets an empty string whatever type argument the caller
     * declared.
     */
    public static void deleteObject(final AVObject object, final ApiCallback callback) {
        object.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.onError(e);
                    return;
                }

                callback.onSuccess("");
            }
        });
    }

    public static void deleteStatus(final StatusesInfor status, final ApiCallback<String> callback) {
        status.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.onError(e);
                    return;
                }

                callback.onSuccess("");
            }
        });
    }

    /**
     * With a null comment the method only logs and returns, and the callback is never invoked, so
     * a caller waiting on it gets no result.
     */
    public static void deleteComment(Comment comment, final ApiCallback<String> callback) {
        if (comment == null) {
            LogUtils.b("comment is null");
            return;
        }
        comment.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.onError(e);
                    return;
                }

                callback.onSuccess("");
            }
        });
    }

    public static void deleteNotification(Notification notification, final ApiCallback<String> callback) {
        notification.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess("");
            }
        });
    }

    /**
     * Sends name under the key "name" to the DeleteShortVideo cloud function and passes the
     * function's string result to onSuccess unchanged.
     */
    public static void deleteShortVideo(Object name, final ApiCallback<Object> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);

        AVCloud.callFunctionInBackground("DeleteShortVideo", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e != null) {
                    callback.onError(e);
                    return;
                }

                callback.onSuccess(s);
            }
        });
    }

    /**
     * Sends the target id under the key "target" to the removeFriend cloud function, and on
     * success lowers the local contact and friend counters.
     */
    public static void removeFriend(String target, final ApiCallback<String> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("target", target);
        AVCloud.callFunctionInBackground("removeFriend", params, new FunctionCallback<String>() {
            @Override
            public void done(String aString, AVException avException) {
                // onSuccess runs before the counters change, so a listener that reads SessionState
                // inside onSuccess still sees the old counts. For example, contactCount 5 and
                // friendCount 3 become 4 and 2 only afterwards, and counts still at their initial
                // -1 become -2.
                if (avException == null) {
                    callback.onSuccess("");
                    SessionState.setContactCount(SessionState.getContactCount() - 1);
                    SessionState.setFriendCount(SessionState.getFriendCount() - 1);
                    // The event is posted only after both counters are set, so subscribers read
                    // both new values.
                    SessionState.notifyContactsChanged();
                } else {
                    callback.onError(avException);
                }
            }
        });
    }

    /**
     * Same flow as deleteObject, written as if/else instead of an early return.
     */
    public static void deleteRecord(AVObject record, final ApiCallback callback) {
        record.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.onError(e);
                } else {
                    callback.onSuccess("");
                }
            }
        });
    }

    /**
     * Removes the current user from the status's likesArray field and saves the status.
     */
    public static void removeLike(StatusesInfor status, final ApiCallback<String> callback) {
        ArrayList<User> users = new ArrayList<User>();
        users.add(User.getCurrentUser());

        // removeAll takes a collection, which is why the current user is wrapped in a one-element
        // list.
        status.removeAll("likesArray", users);
        // Asks the server to send back the saved fields, so the local status reflects the updated
        // likesArray after the save.
        status.setFetchWhenSave(true);
        status.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    // The error is passed to the callback first and then logged.
                    callback.onError(e);
                    LogUtils.b(e);
                } else {
                    callback.onSuccess("");
                }
            }
        });
    }

    public static void removeFromBlockList(String target, final ApiCallback<String> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("target", target);
        AVCloud.callFunctionInBackground("removeFromBlockList", params, new FunctionCallback<String>() {
            @Override
            public void done(String aString, AVException avException) {
                if (avException == null) {
                    callback.onSuccess("");
                    // The contact count is set to -1, its starting value, rather than adjusted;
                    // this also sets SessionState.changed, and friendCount is left unchanged.
                    SessionState.setContactCount(-1);
                } else {
                    callback.onError(avException);
                }
            }
        });
    }

    /**
     * The function's result goes to onSuccess as a plain Object with no type assumed.
     */
    public static void removeChatedUser(String target, final ApiCallback<Object> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("target", target);
        AVCloud.callFunctionInBackground("RemoveChatedUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    callback.onSuccess(o);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    public static void deleteAddress(String address, final ApiCallback<Object> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The address is sent under the key "target", the same key used by the friend and
        // block-list calls.
        params.put("target", address);
        AVCloud.callFunctionInBackground("DeleteAddress", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    callback.onSuccess(s);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Builds params as {sortOrDeleteOptions: [{operation: "delete", source: name}]}, so this
     * wrapper only ever requests a single deletion.
     */
    public static void sortOrDeletePhotos(String name, final ApiCallback<Object> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("operation", "delete");
        options.put("source", name);

        // The cloud function takes a list of option maps, and here that list always holds exactly
        // one map.
        List<Map<String, Object>> optionList = new ArrayList<Map<String, Object>>();
        optionList.add(options);

        params.put("sortOrDeleteOptions", optionList);
        AVCloud.callFunctionInBackground("SortOrDeletePhotos", params, new FunctionCallback<String>() {
            @Override
            public void done(String aString, AVException avException) {
                if (avException == null) {
                    callback.onSuccess(aString);
                } else {
                    callback.onError(avException);
                }
            }
        });
    }
}
