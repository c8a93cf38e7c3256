/*
 * Server calls for the logged-in user's account and friendships, built the same two ways as
 * CloudApi3. Each either sets a field on User.getCurrentUser and saves the row, or calls a named
 * cloud function with a parameter map, then reports the outcome to an ApiCallback. addFriend also
 * raises the shared friend count in SessionState and notifies contact listeners. uploadLocation
 * runs with no callback at all.
 */
package im.yifei.seeu.config.api;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.counter.SessionState;

import java.util.HashMap;

public class UserApi {
    /**
     * Stores isMatched as a boolean: true only for 1, false for any other int. A user must be
     * logged in, since getCurrentUser's result is used directly.
     */
    public static void setMatched(int matched, final ApiCallback<String> callback) {
        User user = User.getCurrentUser();
        user.put("isMatched", matched == 1);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Does nothing when no user is logged in. country is sent under the key target and left out
     * when null. No callback is taken, so the caller never learns the outcome.
     */
    public static void uploadLocation(AVGeoPoint loc, String country) {
        if (AVUser.getCurrentUser() != null) {
            com.apkfuns.logutils.a_2.b(loc.getLatitude() + "--" + loc.getLongitude());
            HashMap<String, Object> dict = new HashMap<>();
            dict.put("location", loc);
            if (country != null) {
                dict.put("target", country);
            }
            AVCloud.callFunctionInBackground("SetUserLocationAndGeo", dict, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    com.apkfuns.logutils.a_2.b("successs");
                }
            });
        }
    }

    /**
     * onSuccess runs first. Then the friend count is raised and listeners are notified, in that
     * order, so listeners read the new count.
     */
    public static void addFriend(String target, final ApiCallback<String> callback) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("target", target);
        AVCloud.callFunctionInBackground("addFriend", dict, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                    SessionState.setFriendCount(SessionState.getFriendCount() + 1);
                    SessionState.notifyContactsChanged();
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends the old and new passwords to ChangeOldPassword and passes the server's result through.
     */
    public static void changePassword(String oldPassword, String newPassword, final ApiCallback<Object> callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("oldPassword", oldPassword);
        param.put("newPassword", newPassword);
        AVCloud.callFunctionInBackground("ChangeOldPassword", param, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e==null){
                    callback.onSuccess(o);
                }else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Declines a friend request; unlike addFriend it leaves the SessionState counts alone.
     */
    public static void refuseFriends(String target, final ApiCallback<String> callback) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("target", target);
        AVCloud.callFunctionInBackground("refuseFriends", dict, new FunctionCallback<String>() {
            @Override
            public void done(String o, AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Saves the network string on the current user row, following the same pattern as setMatched.
     */
    public static void setNetwork(String network, final ApiCallback<String> callback) {
        User user = User.getCurrentUser();
        user.put("network", network);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The address is sent under the key target, not address.
     */
    public static void setDefaultAddress(String address, final ApiCallback<HashMap> callback) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("target", address);
        AVCloud.callFunctionInBackground("SetDefaultAddress", dict, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onError(e);
                }
            }
        });
    }
}
