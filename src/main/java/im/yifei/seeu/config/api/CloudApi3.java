/*
 * Static wrappers that send the app's server requests through the AVOS cloud SDK, either by
 * calling a named cloud function with a parameter map via AVCloud.callFunctionInBackground or by
 * saving an AVObject row in the background. Each method builds its parameters, fires the request
 * asynchronously and hands the outcome to the caller's ApiCallback: onSuccess when the AVException
 * is null, onError otherwise. Many methods act for the logged-in user through User.getCurrentUser.
 * askFriends, follow, unfollow and addToBlockList also change the shared contact count in
 * SessionState after a success. login collects device details through the private helpers before
 * calling the server, and on success replaces the current user.
 */
package im.yifei.seeu.config.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDLocation;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.counter.SessionState;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.common.model.ProfileDetail;
import im.yifei.seeu.module.statuses.model.StatusComment;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.module.videocall.model.DialInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudApi3 {
    /**
     * Returns only the first line of /proc/cpuinfo; when an IOException is caught, str2 keeps its
     * initial null, so the result can be null. login sends this value as the device's cpu field.
     */
    public static String getCpuInfo() {
        String str1 = "/proc/cpuinfo";
        String str2 = null;
        try {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr);
            str2 = localBufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str2;
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched, so "acme x1" becomes
     * "Acme x1". Null or empty input gives an empty string, and a string that already starts upper
     * case is returned as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Appends the current user to the status's likesArray and saves the whole status; the callback
     * gets an empty string on success, not the saved object.
     */
    public static void likeStatus(final StatusesInfor info, final ApiCallback<String> callback) {
        // The field is created as an empty list when it is absent, so addAll always has a list to
        // extend.
        if (!info.has("likesArray")) {
            List<User> array = new ArrayList<>();
            info.put("likesArray", array);
        }
        List<User> currentLikes = new ArrayList<User>();
        User liked = User.getCurrentUser();
        currentLikes.add(liked);
        // setFetchWhenSave(true) makes the SDK pull the server's field values back after the save,
        // so info holds the stored likes list afterwards.
        info.setFetchWhenSave(true);
        info.addAll("likesArray", currentLikes);
        info.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                } else {
                    callback.onError(e);
                    com.apkfuns.logutils.a_2.b(e);
                }
            }
        });
    }

    /**
     * Saves a new VideoLike row linking the current user to targetUser and passes that saved row
     * to onSuccess. The method itself does not look for an earlier like of the same user.
     */
    public static void likeVideoUser(final User targetUser, final ApiCallback<AVObject> callback) {
        final AVObject videoLike = new AVObject("VideoLike");
        videoLike.put("user", User.getCurrentUser());
        videoLike.put("like", targetUser);
        videoLike.setFetchWhenSave(true);
        videoLike.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess(videoLike);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Calls EnterChat with no parameters and passes the server's result through untouched;
     * quitChat is the matching call for leaving.
     */
    public static void enterChat(final ApiCallback<Object> callback) {
        AVCloud.callFunctionInBackground("EnterChat", null, new FunctionCallback<Object>() {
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
    /**
     * Saves a ShortVideoLike row for the current user. Only the objectId of the given Video is
     * used, turned into a bare pointer.
     */
    public static void likeShortVideo(final Video video,final ApiCallback<AVObject> callback) throws AVException {
        final AVObject shortVideoLike = new AVObject("ShortVideoLike");
        // createWithoutData can throw AVException, which this method declares rather than catches,
        // so callers must handle it. In that case nothing is saved and the callback is never
        // called.
        Video videoTmp = AVObject.createWithoutData(Video.class, video.getObjectId());
        shortVideoLike.put("user", User.getCurrentUser());
        shortVideoLike.put("video", videoTmp);
        shortVideoLike.setFetchWhenSave(true);
        shortVideoLike.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess(shortVideoLike);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends the active flag to keepAlive; a null Boolean goes into the map as null.
     */
    public static void keepAlive(final Boolean active, final ApiCallback<Object> callback) {
        Map<String, Object> dict = new HashMap<>();
        dict.put("active", active);
        AVCloud.callFunctionInBackground("keepAlive", dict, new FunctionCallback<Object>() {
            @Override
            public void done(Object s, AVException e) {
                if (e != null) {
                    callback.onError(e);
                } else {
                    callback.onSuccess(s);
                }
            }
        });
    }



    /**
     * On success the callback gets an empty string. The contact count is raised by one only after
     * onSuccess has run, so a callback that reads the count still sees the old value.
     */
    public static void askFriends(String target, String message, final ApiCallback<String> callback) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("target", target);
        dict.put("message", message);
        AVCloud.callFunctionInBackground("askFriends", dict, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                    SessionState.setContactCount(SessionState.getContactCount() + 1);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Maps ProfileDetail onto the Complaints parameters: title becomes reason, author is
     * serialized to JSON as detail, and summary becomes type. detail and type are sent only when
     * author is non-null.
     */
    public static void complain(String target, ProfileDetail detail, List<String> photos, final ApiCallback<Object> callback) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("target", target);
        dict.put("reason", detail.title);
        if (detail.author != null) {
            dict.put("detail", JSON.toJSONString(detail.author));
            dict.put("type", detail.summary);
        }
        // images is left out for an empty list; photos must not be null because size() is called
        // on it.
        if (photos.size() > 0) {
            dict.put("images", photos);
        }
        AVCloud.callFunctionInBackground("Complaints", dict, new FunctionCallback<Object>() {
            @Override
            public void done(Object s, AVException e) {
                if (e == null) {
                    callback.onSuccess(s);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Saves a StatusComment by the current user on status, pointing at replyTo when it is a reply.
     * Success reports the string "1" rather than the comment.
     */
    public static void commentStatus(String message, StatusComment replyTo, StatusesInfor status, final ApiCallback<String> callback) {
        final StatusComment comment = new StatusComment();
        comment.setUser(User.getCurrentUser());
        comment.setMessage(message);
        comment.setStatus(status);
        if (replyTo != null) {
            comment.setTarget(replyTo);
        }
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess("1");
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Saves a VideoComment by the current user and passes the saved comment to onSuccess. video
     * must not be null, because its getObjectId is read.
     */
    public static void commentVideo(String message, VideoComment replyTo, Video video, final ApiCallback<Comment> callback) {
        final VideoComment comment = new VideoComment();
        comment.setUser(User.getCurrentUser());
        comment.setMessage(message);
        Video videoTmp = null;
        // Unlike likeShortVideo, an AVException here is caught and printed. videoTmp then stays
        // null, and the comment is still saved after setVideo(null).
        try {
            videoTmp = AVObject.createWithoutData(Video.class, video.getObjectId());
        } catch (AVException e){
            e.printStackTrace();
        }
        comment.setVideo(videoTmp);
        if (replyTo != null) {
            comment.setTarget(replyTo);
        }
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess(comment);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Calls CloudRegister with the credentials and a geo point built from the given coordinates.
     * gender 1 maps to "male"; any other int, such as 0 or 2, maps to "female".
     */
    public static void register(String username, String password,double latitude, double longitude, int gender, BDLocation location, final ApiCallback<Object> callback) {
        HashMap<String, Object> serializeDict = new HashMap<>();
        serializeDict.put("username", username);
        serializeDict.put("password", password);
        serializeDict.put("location", new AVGeoPoint(latitude,longitude));
        serializeDict.put("gender", gender == 1 ? "male" : "female");
        serializeDict.put("version", 16);
        serializeDict.put("platform", "android");
        // Region fields are sent only when a Baidu location is given. province and city come from
        // it, while country is sent as an empty string.
        if (location!=null){
            serializeDict.put("country", "");
            serializeDict.put("province", location.getProvince());
            serializeDict.put("city", location.getCity());
        }
        AVCloud.callFunctionInBackground("CloudRegister", serializeDict, new FunctionCallback<Object>() {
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

    /**
     * Logs in in two steps. CloudLogin checks the credentials and returns a map with userObjId and
     * sessionToken. The user row is then fetched by that id, given the session token and made the
     * current user before onSuccess runs.
     */
    public static void login(String username, String password, final ApiCallback<User> callback) {
        HashMap<String, Object> param = new HashMap<>();
        HashMap<String, Object> device = new HashMap<>();
        param.put("username", username);
        param.put("password", password);
        param.put("platform", "android");
        param.put("version", 16);
        // Device details sent with the login: display name, SDK level, the first cpuinfo line and
        // the telephony device id.
        device.put("moduleName", getDeviceName());
        device.put("osVersion", Build.VERSION.SDK_INT);
        device.put("cpu", getCpuInfo());
        device.put("deviceId", getDeviceId());

        param.put("device", device);
        AVCloud.callFunctionInBackground("CloudLogin", param, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                final HashMap<String, String> data = (HashMap<String, String>) o;
                if (e == null) {
                    try {
                        final User user = User.createWithoutData(User.class, data.get("userObjId"));
                        // refreshInBackground loads the user's fields from the server. The token
                        // is set only after that succeeds, so a failed refresh leaves the current
                        // user as it was.
                        user.refreshInBackground(new RefreshCallback<AVObject>() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (e == null) {
                                    user.setSessionToken(data.get("sessionToken"));
                                    // From here on, User.getCurrentUser in these APIs returns this
                                    // user.
                                    User.changeCurrentUser(user, true);
                                    callback.onSuccess(user);
                                } else {
                                    callback.onError(e);
                                }
                            }
                        });

                    } catch (AVException error) {
                        // An error from building the user pointer goes to the same onError as
                        // server failures.
                        callback.onError(error);
                    }
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Saves a Feedback row tied to the current user. The device text comes from the caller and is
     * not gathered here.
     */
    public static void submitFeedback(String device, String content, String contact, final ApiCallback<String> callback) {
        AVObject feedback = new AVObject("Feedback");
        feedback.put("device", device);
        feedback.put("content", content);
        feedback.put("contact", contact);
        feedback.put("user", User.getCurrentUser());
        feedback.saveInBackground(new SaveCallback() {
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
     * Registers an uploaded short video through SaveShortVideo. eventId is sent only when it is
     * non-empty, so null and "" both leave it out; the server's map goes to onSuccess.
     */
    public static void saveShortVideo( String name, String thumbnail, String description, String addr, String eventId, final ApiCallback<HashMap> callback) {
        HashMap<String, String> dict = new HashMap<>();
        dict.put("name", name);
        dict.put("thumbnail", thumbnail);
        dict.put("description", description);
        dict.put("address", addr);
        if(!TextUtils.isEmpty(eventId)){
            dict.put("eventId",eventId);
        }
        AVCloud.callFunctionInBackground("SaveShortVideo", dict, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e)
            {
                if (e == null) {
                    callback.onSuccess(hashMap);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Ends a dial through dialEnd. For a null or empty id nothing is sent and the callback is
     * never invoked.
     */
    public static void endDial(String id, boolean finished, final ApiCallback<DialInfo> callback) {
        if (id != null && !TextUtils.isEmpty(id)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("dialId", id);
            // Only an unfinished dial sends dialStatus "abort"; a finished one sends just the id.
            if (!finished) {
                map.put("dialStatus", "abort");
            }
            AVCloud.callFunctionInBackground("dialEnd", map, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap hashMap, AVException e) {
                    // callback may be null; the result is then dropped.
                    if (callback != null) {
                        if (e == null) {
                            // A success with no result map is reported as an AVException with code
                            // 1 and an empty message. onSuccess therefore only ever receives a
                            // DialInfo built from a non-null map.
                            if (hashMap == null) {
                                callback.onError(new AVException(1, ""));
                            } else {
                                DialInfo dialInfo = DialInfo.fromAVObject(hashMap);
                                callback.onSuccess(dialInfo);
                            }
                        } else {
                            callback.onError(e);
                        }
                    }

                }
            });
        }
    }

    /**
     * Passes the caller's map to SetAddress as is and hands back the server's map.
     */
    public static void setAddress(HashMap<String, String> dict, final ApiCallback<Object> callback) {
        AVCloud.callFunctionInBackground("SetAddress", dict, new FunctionCallback<HashMap>() {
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
    /**
     * Reads the telephony device id through the application context. The "" + concatenation turns
     * a null id into the string "null" instead of returning null.
     */
    private static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) SeeUApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        com.apkfuns.logutils.a_2.b(tm.getDeviceId());
        final String tmDevice;
        tmDevice = "" + tm.getDeviceId();

        return tmDevice;
    }

    /**
     * Avoids naming the maker twice. For maker "acme", model "X1" gives "Acme X1", while model
     * "acme X1" gives "Acme X1" from the model alone. The startsWith check is case-sensitive.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Calls the {@code QuitChat} cloud function.
     */
    public static void quitChat(final ApiCallback<Object> callback) {
        AVCloud.callFunctionInBackground("QuitChat", null, new FunctionCallback<Object>() {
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

    /**
     * On success, onSuccess runs before the contact count is raised by one; a failure leaves the
     * count unchanged.
     */
    public static void follow(String target, final ApiCallback<String> callback) {
        Map<String, String> dict = new HashMap<>();
        dict.put("target", target);
        AVCloud.callFunctionInBackground("follow", dict, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    callback.onSuccess(s);
                    SessionState.setContactCount(SessionState.getContactCount() + 1);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends the present id and the delivery details to ExchangePresent; null arguments go into the
     * map as null.
     */
    public static void exchangePresent(String presentId, String address, String phone, String postcode, String receiver, final ApiCallback<HashMap> callback) {
        HashMap<String, String> dic = new HashMap<>();
        dic.put("presentId", presentId);
        dic.put("address", address);
        dic.put("phone", phone);
        dic.put("postcode", postcode);
        dic.put("receiver", receiver);
        AVCloud.callFunctionInBackground("ExchangePresent", dic, new FunctionCallback<HashMap>() {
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

    /**
     * Here the contact count is lowered before onSuccess runs, the reverse order of follow.
     * Nothing stops it going below zero.
     */
    public static void unfollow(String target, final ApiCallback<String> callback) {
        Map<String, String> dict = new HashMap<>();
        dict.put("target", target);
        AVCloud.callFunctionInBackground("unfollow", dict, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    SessionState.setContactCount(SessionState.getContactCount() - 1);
                    callback.onSuccess(s);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * On success the contact count is set to -1 outright rather than decremented, so the previous
     * count is discarded.
     */
    public static void addToBlockList(String target, final ApiCallback<String> callback) {
        Map<String, String> dict = new HashMap<>();
        dict.put("target", target);
        AVCloud.callFunctionInBackground("AddToBlockList", dict, new FunctionCallback<String>() {
            @Override
            public void done(String s, AVException e) {
                if (e == null) {
                    callback.onSuccess("");
                    SessionState.setContactCount(-1);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Like endDial, does nothing for a null or empty id and tolerates a null callback. The
     * server's map is passed on without being parsed into a DialInfo.
     */
    public static void startDial(String id, final ApiCallback<HashMap> callback) {
        if (id != null && !TextUtils.isEmpty(id)) {
            com.apkfuns.logutils.a_2.a("",id+"");
            HashMap<String, String> map = new HashMap<>();
            map.put("dialId", id);
            AVCloud.callFunctionInBackground("dialStart", map, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap hashMap, AVException e) {
                    if (e == null) {
                        if (callback != null) {
                            callback.onSuccess(hashMap);
                        }
                        com.apkfuns.logutils.a_2.b(hashMap);
                    } else {
                        if (callback != null) {
                            callback.onError(e);
                        }
                        com.apkfuns.logutils.a_2.b(e);
                    }
                }
            });
        }
    }

    /**
     * Ends a dial normally, so no abort status is sent.
     */
    public static void finishDial(String id, ApiCallback<DialInfo> callback) {
        endDial(id, true, callback);
    }

    /**
     * Pings dialAlive for one dial. Unlike startDial it has no id check and needs a non-null
     * callback.
     */
    public static void keepDialAlive(String dialId, final ApiCallback<Object> callback) {
        Map<String, String> dict = new HashMap<>();
        dict.put("dialId", dialId);
        AVCloud.callFunctionInBackground("dialAlive", dict, new FunctionCallback<Object>() {
            @Override
            public void done(Object s, AVException e) {
                if (e == null) {
                    callback.onSuccess(s);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The thumbnail is wrapped in a one-element images array only when it is non-empty; otherwise
     * the function is called with an empty map.
     */
    public static void uploadVideoInfo(String thumbnail, final ApiCallback<Object> callback) {
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(thumbnail)) {
            map.put("images", new String[]{thumbnail});
        }
        AVCloud.callFunctionInBackground("UploadVideoInformation", map, new FunctionCallback<Object>() {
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

    /**
     * Asks IsMobilePhoneRegistered about the number and hands its string answer to the caller
     * without parsing it.
     */
    public static void isPhoneRegistered(String phone, final ApiCallback<String> callback) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put("phone", phone);
        AVCloud.callFunctionInBackground("IsMobilePhoneRegistered", dict, new FunctionCallback<String>() {
                    @Override
                    public void done(String s, AVException e) {
                        if (e == null) {
                            callback.onSuccess(s);
                        } else {
                            callback.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Unlike likeVideoUser, which saves a row directly, this goes through the LikeUser cloud
     * function with the target id.
     */
    public static void likeUser(String id, final ApiCallback<Object> callback) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("target", id);
        AVCloud.callFunctionInBackground("LikeUser", dict, new FunctionCallback<Object>() {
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

}
