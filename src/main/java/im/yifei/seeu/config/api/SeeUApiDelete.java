/*
 * Runs delete-style requests against the backend, each one asynchronously. Some methods delete a
 * stored object, one removes the current user from a like array and saves, one unfollows, and the
 * rest call a named cloud function with a parameter map. Every method returns at once and reports
 * later through the listener: onResponse on success, onError with the AVException on failure. Most
 * successes pass an empty string, while the wrappers for chatted users, short videos, addresses
 * and photos pass on the cloud function's result. Friend and follow removal also adjust the static
 * counts in ContactsNumberObserve on success.
 */
package im.yifei.seeu.config.api;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.model.ContactsNumberObserve;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.statuses.model.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除相关的接口
 */
public class SeeUApiDelete {

    /**
     * The deletion result carries no value, so the empty string only signals success; callers
     * should branch on which callback fires.
     */
    public static void deleteStatusesTask(StatusesInfor statusesInfor,final AVOnApiCallBackListener<String> onApiCallBackListener) {
        statusesInfor.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse("");
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Removes the current user from the status's likesArray and saves the status. Nothing reaches
     * the server until the save runs, so the removal and the save must stay in this order.
     */
    public static void deleteLikeTask(StatusesInfor statusesInfor,final AVOnApiCallBackListener<String> onApiCallBackListener) {
        // 取消点赞,将当前用户从likesArray中移除
        List<User> userList = new ArrayList<>();
        userList.add(User.getCurrentUser());
        statusesInfor.removeAll("likesArray",userList);
        // Asks the save to bring back the server's current field values, so the local likesArray
        // also reflects changes other users made in the meantime.
        statusesInfor.setFetchWhenSave(true);
        statusesInfor.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e==null){
                    onApiCallBackListener.onResponse("");
                }else {
                    onApiCallBackListener.onError(e);
                    LogUtils.e(e);
                }
            }
        });
    }

    /**
     * Calls the removeFriend cloud function with the contact id as target. On success both counts
     * drop by one before the event is posted; for example, attention 8 and friends 5 become 7 and
     * 4.
     */
    public static void deleteFriendTask(String contact_id, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        HashMap<String, String > params = new HashMap<>();
        params.put("target",contact_id);
        AVCloud.callFunctionInBackground("removeFriend", params, new FunctionCallback<String >() {
            @Override
            public void done(String s, AVException e) {
                if (e==null){
                    // 请求成功
                    onApiCallBackListener.onResponse("");
                    // 通知主页朋友数量-1
                    ContactsNumberObserve.setAttention(ContactsNumberObserve.getAttention() - 1);
                    ContactsNumberObserve.setFriend(ContactsNumberObserve.getFriend() - 1);
                    ContactsNumberObserve.postEvent();

                }else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Unfollows through the current user; AVUser.getCurrentUser() must not be null, or this throws
     * before any request is sent. Success lowers only the attention count, by one.
     */
    public static void deleteAttentionTask(String toChatUsername, final AVOnApiCallBackListener<String> onApiCallBackListener) {

        AVUser.getCurrentUser().unfollowInBackground(toChatUsername, new FollowCallback() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e==null){
                    onApiCallBackListener.onResponse("");
                    // 通知主页朋友数量-1
                    ContactsNumberObserve.setAttention(ContactsNumberObserve.getAttention() - 1);
                }else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Calls the removeFromBlockList cloud function with the blocked user's id as target; the
     * function's string result is not passed on.
     */
    public static void deleteBlackListTask(String blocked_user_id, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        HashMap<String, String > params = new HashMap<>();
        params.put("target",blocked_user_id);
        AVCloud.callFunctionInBackground("removeFromBlockList", params, new FunctionCallback<String >() {
            @Override
            public void done(String s, AVException e) {
                if(e==null){
                    onApiCallBackListener.onResponse("");
                    ContactsNumberObserve.setAttention(-1);
                }else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Deletes the notification object itself; success passes an empty string.
     */
    public static void deleteNotificationTask(Notification notification, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        notification.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse("");
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * A null comment is only logged before the method returns, so neither callback fires and a
     * caller waiting on one gets no answer.
     */
    public static void deleteCommentTask(Comment comment, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        if(comment==null){
            LogUtils.e("comment is null");
            return;
        }
        comment.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    onApiCallBackListener.onResponse("");
                }else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Deletes a separate like object rather than editing an array as deleteLikeTask does. The
     * listener is a raw type, so onResponse simply receives the empty string.
     */
    public static void deleteLikeForVideoCall(AVObject likeObject, final AVOnApiCallBackListener onApiCallBackListener) {
        likeObject.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    onApiCallBackListener.onResponse("");
                }else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Follows the same steps as deleteLikeForVideoCall, applied to a short video's like object.
     */
    public static void deleteLikeForShortVideo(AVObject likeObject, final AVOnApiCallBackListener onApiCallBackListener) {
        likeObject.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    onApiCallBackListener.onResponse("");
                }else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Sends the id under the key target to the RemoveChatedUser function and hands its untyped
     * result straight to onResponse.
     */
    public static void RemoveChatedUser(String objectId, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("target", objectId);
        AVCloud.callFunctionInBackground("RemoveChatedUser", params,new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if(e == null){
                    avOnApiCallBackListener.onResponse(o);
                }else {
                    avOnApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Unlike the other cloud calls, this puts the value under the key name rather than target, and
     * the value is typed Object, so the caller chooses its form.
     */
    public static void DeleteShortVideo(Object name, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        Map<String,Object> param = new HashMap<>();
        param.put("name",name );
        AVCloud.callFunctionInBackground("DeleteShortVideo", param, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if(e == null){
                    avOnApiCallBackListener.onResponse(s);
                }else {
                    avOnApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Sends contact_id as target to the DeleteAddress function and passes its string result on; no
     * counts change here.
     */
    public static void DeleteAddress(String contact_id, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        HashMap<String, String > params = new HashMap<>();
        params.put("target",contact_id);
        AVCloud.callFunctionInBackground("DeleteAddress", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e==null){
                    // 请求成功
                    avOnApiCallBackListener.onResponse(s);

                }else {
                    avOnApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Wraps one operation in a list under sortOrDeleteOptions, giving the shape
     * {sortOrDeleteOptions: [{operation: delete, source: fileObjectId}]}. The list form allows
     * several operations per call, but this method always sends exactly one.
     */
    public static void deletePhoto(String fileObjectId, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        HashMap<String,Object> params = new HashMap<>();

        HashMap<String,Object> options = new HashMap<>();
        options.put("operation","delete");
        options.put("source",fileObjectId);

        List<HashMap> optionsList = new ArrayList<>();
        optionsList.add(options);
        params.put("sortOrDeleteOptions",optionsList);

        AVCloud.callFunctionInBackground("SortOrDeletePhotos", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if(e == null){
                    avOnApiCallBackListener.onResponse(s);
                }else {
                    avOnApiCallBackListener.onError(e);
                }
            }
        });
    }
}
