/*
 * Static wrappers that send the app's requests to the backend. Most call a named cloud function
 * through AVCloud.callFunctionInBackground; a few save AVObject or AVUser records directly. Each
 * wrapper builds its parameter map or object on the calling thread and starts the request in the
 * background, then hands the outcome to the caller's AVOnApiCallBackListener: onResponse when the
 * AVException is null, onError otherwise. The cloud login chains a second request that refreshes
 * the returned user before making it current with its session token. Some social actions also
 * adjust the shared attention counter kept by ContactsNumberObserve after a successful reply.
 */
package im.yifei.seeu.config.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.baidu.location.BDLocation;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.model.ContactsNumberObserve;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.statuses.model.StatusComment;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.module.videocall.model.DialInfo;
import util.AppConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own and every method is static. Each method returns before the server
 * answers, so callers must wait for the listener rather than rely on the return.
 */
public class SeeUApiPost {

    /**
     * Registers an account through the CloudRegister cloud function instead of the client-side
     * sign-up that register uses. AVGeoPoint takes latitude first and longitude second, so x is
     * placed as latitude and y as longitude.
     */
    public static void CloudRegister(String mAccountVal, String mPasswordVal,
                                     double x, double y, int mSex, BDLocation location,
                                     final AVOnApiCallBackListener<Object> onApiCallBackListener) {

        HashMap params = new HashMap();
        params.put("username", mAccountVal);
        params.put("password", mPasswordVal);
        params.put("location", new AVGeoPoint(x, y));
        // Any sex code other than 1 is sent as female, so 0, 2 or an out-of-range value all yield
        // female.
        params.put("gender", mSex == 1 ? "male" : "female");
        params.put("version", 16);
        params.put("platform", "android");
        // Region fields are sent only when a location fix is given; with a null location the
        // request carries no country, province or city keys at all. The country is a fixed string
        // and is never read from the fix.
        if (location != null) {
            params.put("country", "中国");
            params.put("province", location.getProvince());
            params.put("city", location.getCity());
        }

        // The raw cloud result is passed on untouched, so callers must know its shape.
        AVCloud.callFunctionInBackground("CloudRegister",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse(o);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Signs up directly as an AVUser and uses the account string both as username and as mobile
     * phone number. Unlike CloudRegister it sends no version or platform. Instead it marks the
     * phone as verified and the user as registered, and tags the record with AppConfig.networkKey.
     */
    public static void register(String mAccountVal, String mPasswordVal,
                                double x, double y, int mSex, BDLocation location,
                                final AVOnApiCallBackListener<Object> onApiCallBackListener) {
        AVUser user = new AVUser();
        user.setUsername(mAccountVal);
        user.setPassword(mPasswordVal);
        user.setMobilePhoneNumber(mAccountVal);
        user.put("gender", mSex == 1 ? "male" : "female");
        user.put("location", new AVGeoPoint(x, y));
        user.put("network", AppConfig.networkKey);
        user.put("mobilePhoneVerified", true);
        user.put("registered", true);
        if (location != null) {
            user.put("country", "中国");
            user.put("province", location.getProvince());
            user.put("city", location.getCity());
        }
        // On success the listener receives null, not the new user.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse(null);
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Logs in with the SDK's own call. Passing User.class makes the SDK build the result as the
     * app's User subclass, so the listener gets a typed User.
     */
    public static void login(final String account, final String password,
                             final AVOnApiCallBackListener<User> onApiCallBackListener) {
        AVUser.logInInBackground(account, password, new LogInCallback<User>() {
            @Override
            public void done(User user, AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse(user);
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        }, User.class);
    }

    /**
     * Logs in through the CloudLogin cloud function. It sends the credentials with a nested device
     * map, then turns the reply into the current user in two steps.
     */
    public static void cloudlogin(final String account, String password,
                                  final AVOnApiCallBackListener<User> onApiCallBackListener) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> devices = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        params.put("platform", "android");
        params.put("version", 16);

        // Device details are gathered synchronously on the calling thread: model name, SDK level,
        // the first line of /proc/cpuinfo and the telephony device id.
        devices.put("moduleName", getDeviceModelName());
        devices.put("osVersion", Build.VERSION.SDK_INT);
        devices.put("cpu", getCpuInfo());
        devices.put("deviceId", getDeviceId());
        params.put("device", devices);

        // The reply is read as a map, and only its userObjId and sessionToken entries are used.
        AVCloud.callFunctionInBackground("CloudLogin", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(final HashMap user, AVException e) {
                if (e == null) {
                    try {
                        // Creates an empty User pointer from the returned object id, then
                        // refreshes it so its fields are loaded before it becomes current.
                        final User user1 = User.createWithoutData(User.class, (String) user.get("userObjId"));
                        user1.refreshInBackground(new RefreshCallback<AVObject>() {
                            @Override
                            public void done(AVObject avObject, AVException e) {
                                if (e == null) {
                                    // The session token is set only after the refresh succeeds and
                                    // before changeCurrentUser, so the installed current user
                                    // carries both the fetched fields and the session. If the
                                    // refresh fails, the current user is left as it was and the
                                    // listener gets the refresh error.
                                    user1.setSessionToken((String) user.get("sessionToken"));
                                    User.changeCurrentUser(user1, true);
                                    onApiCallBackListener.onResponse(user1);
                                } else {
                                    onApiCallBackListener.onError(e);
                                }
                            }
                        });
                    } catch (AVException e1) {
                        onApiCallBackListener.onError(e1);
                    }
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Reads the device id from the telephony service of the application instance. Concatenating
     * with an empty string turns a null id into the text null rather than a null reference.
     */
    private static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) SeeUApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        LogUtils.e(tm.getDeviceId());
        return tm.getDeviceId() + "";
    }

    /**
     * Returns only the first line of /proc/cpuinfo. It returns null if the file can't be opened or
     * read, and such errors are printed, not thrown.
     */
    public static String getCpuInfo() {

        String path = "/proc/cpuinfo";
        String line = null;
        FileReader fr = null;
        try {
            fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(
                    fr);
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fr stays null when opening the file failed, so the check avoids a second exception.
            // Otherwise the file is closed whether or not the read succeeded.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Builds a readable model name without a doubled brand. With manufacturer samsung and model
     * SM-G900 the result is Samsung SM-G900; with manufacturer Google and model Google Pixel it is
     * just Google Pixel. The prefix test is case-sensitive.
     */
    private static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is, so motorola becomes Motorola.
     * Null or empty input yields an empty string.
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
     * Sends a friend request through the askFriends cloud function. The reply string is discarded,
     * and the listener gets an empty string on success.
     */
    public static void sendAddFriendRequest(final String recipient_id, final AVOnApiCallBackListener<String> onApiCallBackListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("target", recipient_id);

        AVCloud.callFunctionInBackground("askFriends",
                params, new FunctionCallback<String>() {

                    @Override
                    public void done(String s, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse("");
                            // The shared attention counter is raised after the listener has run,
                            // so code inside onResponse still reads the old count.
                            ContactsNumberObserve.setAttention(ContactsNumberObserve.getAttention() + 1);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Follows the target through the follow cloud function and passes the server's reply on. As in
     * sendAddFriendRequest, the counter is raised only after onResponse returns.
     */
    public static void addAttentionTask(final String recipient_id, final AVOnApiCallBackListener<String> onApiCallBackListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("target", recipient_id);

        AVCloud.callFunctionInBackground("follow",
                params, new FunctionCallback<String>() {

                    @Override
                    public void done(String o, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse(o);
                            ContactsNumberObserve.setAttention(ContactsNumberObserve.getAttention() + 1);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    public static void cancelAttentionTask(final String recipient_id, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("target", recipient_id);


        AVCloud.callFunctionInBackground("unfollow",
                params, new FunctionCallback<String>() {

                    @Override
                    public void done(String o, AVException e) {
                        if (e == null) {
                            // Here the counter is lowered before the listener runs, so onResponse
                            // already sees the new count; for example 5 becomes 4 first.
                            ContactsNumberObserve.setAttention(ContactsNumberObserve.getAttention() - 1);
                            onApiCallBackListener.onResponse(o);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Adds the current user to the status's likesArray and saves the status record directly,
     * without a cloud function.
     */
    public static void addLikesTask(StatusesInfor status, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        // Ensures the array field exists on the local object before the append is queued on it.
        if (!status.has("likesArray")) {
            status.put("likesArray", new ArrayList());
        }
        List<User> list = new ArrayList<>();
        list.add(User.getCurrentUser());
        // Fetch-when-save has the save also bring back the server's stored fields, so after
        // success the local status reflects the array as saved.
        status.setFetchWhenSave(true);
        // addAll appends without checking for duplicates, so calling this twice for the same user
        // stores that user twice.
        status.addAll("likesArray", list);
        status.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse("");
                } else {
                    onApiCallBackListener.onError(e);
                    LogUtils.e(e);
                }
            }
        });
    }

    /**
     * Blocks the target through the AddToBlockList cloud function and gives the listener an empty
     * string on success.
     */
    public static void addBlackListTask(String recipient_id, final AVOnApiCallBackListener<String> onApiCallBackListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("target", recipient_id);

        AVCloud.callFunctionInBackground("AddToBlockList",
                params, new FunctionCallback<String>() {

                    @Override
                    public void done(String s, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse("");
                            ContactsNumberObserve.setAttention(-1);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Creates and saves a StatusComment authored by the current user. The target field is set only
     * when targetComment is non-null and is otherwise left unset. On success the listener receives
     * the fixed string 1.
     */
    public static void releaseStatusComment(String content, StatusComment targetComment, StatusesInfor status,
                                            final AVOnApiCallBackListener<String> onApiCallBackListener) {

        StatusComment comment = new StatusComment();
        comment.setUser(User.getCurrentUser());

        comment.setMessage(content);
        comment.setStatus(status);
        if (targetComment != null) {
            comment.setTarget(targetComment);
        }

        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse("1");
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Saves a VideoComment that points at the video through a fresh reference built from its
     * object id, so only the id of the passed Video is used.
     */
    public static void releaseVideoComment(String content, VideoComment targetComment, Video video,
                                           final AVOnApiCallBackListener<Comment> onApiCallBackListener) {

        final VideoComment comment = new VideoComment();
        comment.setUser(User.getCurrentUser());
        comment.setMessage(content);
        Video videoReference = null;
        // If building the reference throws, the error is only printed. videoReference then stays
        // null, that null is passed to setVideo, and the save still runs.
        try {
            videoReference = AVObject.createWithoutData(Video.class, video.getObjectId());
        } catch (AVException e) {
            e.printStackTrace();
        }
        comment.setVideo(videoReference);
        if (targetComment != null) {
            comment.setTarget(targetComment);
        }

        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // The listener gets the same comment instance that was saved.
                    onApiCallBackListener.onResponse(comment);
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }


    public static void noInVideoCallTask(String matching) {

    }

    /**
     * Saves a Feedback record linked to the current user, storing the three strings as given. The
     * listener gets an empty string on success.
     */
    public static void feedBack(String device, String content, String contact, final AVOnApiCallBackListener<String> onApiCallBackListener) {
        AVObject feedback = new AVObject("Feedback");
        feedback.put("device", device);
        feedback.put("content", content);
        feedback.put("contact", contact);
        feedback.put("user", User.getCurrentUser());

        feedback.saveInBackground(new SaveCallback() {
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
     * Records that the current user likes the given user by saving a VideoLike record.
     * Fetch-when-save lets the listener receive that record with the server's fields filled in.
     */
    public static void addLikeForVideoCall(final User user, final AVOnApiCallBackListener<AVObject> onApiCallBackListener) {
        final AVObject like = new AVObject("VideoLike");
        like.put("user", User.getCurrentUser());
        like.put("like", user);
        like.setFetchWhenSave(true);
        like.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse(like);
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Unlike the other wrappers, this one can throw AVException synchronously while building the
     * video reference, before any request starts. Such a failure never reaches the listener.
     */
    public static void addLikeForShortVideo(final Video video, final AVOnApiCallBackListener<AVObject> onApiCallBackListener) throws AVException {
        final AVObject like = new AVObject("ShortVideoLike");
        Video videoReference = AVObject.createWithoutData(Video.class, video.getObjectId());
        like.put("user", User.getCurrentUser());
        like.put("video", videoReference);
        like.setFetchWhenSave(true);
        like.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    onApiCallBackListener.onResponse(like);
                } else {
                    onApiCallBackListener.onError(e);
                }
            }
        });
    }

    /**
     * Returns at once for a null or empty id, and the listener is not called in that case. The
     * listener itself may be null, in which case the outcome is only logged.
     */
    public static void dialStart(String dialId, final AVOnApiCallBackListener<HashMap> onApiCallBackListener) {
        if (dialId == null || TextUtils.isEmpty(dialId)) {
            return;
        }

        LogUtils.e("diaId", dialId + "--");
        HashMap<String, Object> params = new HashMap<>();
        params.put("dialId", dialId);

        AVCloud.callFunctionInBackground("dialStart", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    if (onApiCallBackListener != null) {
                        onApiCallBackListener.onResponse(hashMap);
                    }
                    LogUtils.e(hashMap);
                } else {
                    if (onApiCallBackListener != null) {
                        onApiCallBackListener.onError(e);
                    }
                    LogUtils.e(e);
                }
            }
        });
    }

    /**
     * Ends a call through dialEnd and converts the reply map into a DialInfo. A successful call
     * with a null reply is reported as an AVException with code 1 and an empty message, so
     * onResponse is reached only with a non-null map. With a null listener nothing happens after
     * the reply.
     */
    public static void dialEnd(String dialId, final AVOnApiCallBackListener<DialInfo> onApiCallBackListener) {
        if (dialId == null || TextUtils.isEmpty(dialId)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("dialId", dialId);

        LogUtils.e(dialId);
        AVCloud.callFunctionInBackground("dialEnd", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (onApiCallBackListener != null) {
                    if (e == null) {
                        if (hashMap == null) {
                            onApiCallBackListener.onError(new AVException(1, ""));
                        } else {
                            DialInfo dialInfo = DialInfo.fromAVObject(hashMap);
                            onApiCallBackListener.onResponse(dialInfo);
                        }

                    } else {
                        onApiCallBackListener.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Calls GetBackendVersion with a fixed version parameter. The listener is raw-typed, so the
     * reply reaches it as a plain Object, and the log line runs after either outcome.
     */
    public static void getBackendVersion(final AVOnApiCallBackListener onApiCallBackListener) {
        HashMap params = new HashMap<>();
        params.put("version", 13);
        AVCloud.callFunctionInBackground("GetBackendVersion",
                params, new FunctionCallback() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse(o);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                        LogUtils.e("调用版本号");
                    }
                });
    }

    /**
     * Sends the amount and contact text exactly as given, with no check on the client, and passes
     * the raw reply on.
     */
    public static void Cash(String amount, String contact_info, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("contact", contact_info);
        AVCloud.callFunctionInBackground("Cash",
                params, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(o);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * The images key is sent only when at least one file id is given, so an empty list means no
     * key rather than an empty array. A null list throws NullPointerException before any request
     * starts.
     */
    public static void Complaints(String id, String contentStr, List<String> fileObjectIds, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        HashMap params = new HashMap<>();
        params.put("target", id);
        params.put("reason", contentStr);
        if (fileObjectIds.size() > 0) {
            params.put("images", fileObjectIds);
        }
        AVCloud.callFunctionInBackground("Complaints",
                params, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(o);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Puts the flag into the map as is, so a null Boolean becomes a null active value. Failure is
     * checked first here, but the dispatch is the same as elsewhere.
     */
    public static void keepAlive(Boolean enable, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        Map parmas = new HashMap();
        parmas.put("active", enable);
        AVCloud.callFunctionInBackground("keepAlive",
                parmas, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        if (e != null) {
                            avOnApiCallBackListener.onError(e);
                        } else {
                            avOnApiCallBackListener.onResponse(o);
                        }
                    }
                });
    }

    /**
     * Sends the call's id under dialId, the same key dialStart and dialEnd use, and passes the
     * reply on.
     */
    public static void dialAlive(String objectId, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        HashMap params = new HashMap<>();
        params.put("dialId", objectId);
        AVCloud.callFunctionInBackground("dialAlive",
                params, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(o);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * With an empty list the function is called with an empty parameter map.
     */
    public static void UploadVideoInformation(List<String> fileObjectIds, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        HashMap params = new HashMap<>();
        if (fileObjectIds.size() > 0) {
            params.put("images", fileObjectIds);
        }
        AVCloud.callFunctionInBackground("UploadVideoInformation",
                params, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(o);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Passes null instead of a parameter map, so the cloud function is invoked with no arguments.
     */
    public static void EnterChat(final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        AVCloud.callFunctionInBackground("EnterChat",
                null, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(o);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Paired with EnterChat and likewise sent with no parameters.
     */
    public static void QuitChat(final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        AVCloud.callFunctionInBackground("QuitChat",
                null, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(o);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Saves a short video's metadata through a cloud function. The thumbnail is passed as an
     * object id rather than a file, and the reply map goes straight to the listener.
     */
    public static void SaveShortVideo(String videoName, String thumObectId, String description, String address, final AVOnApiCallBackListener<HashMap> avOnApiCallBackListener) {
        Map<String, Object> param = new HashMap<>();
        param.put("name", videoName);//视频名字
        param.put("thumbnail", thumObectId);//视频封面
        param.put("description", description);//视频描述
        param.put("address", address);//视频定位
        AVCloud.callFunctionInBackground("SaveShortVideo",
                param, new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap object, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(object);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Asks whether a phone number already has an account. The reply is passed on as a string, and
     * its meaning is defined by the cloud function.
     */
    public static void IsMobilePhoneRegistered(final String mPhoneVal, final AVOnApiCallBackListener<String> avOnApiCallBackListener) {
        Map<String, Object> param = new HashMap<>();
        param.put("phone", mPhoneVal);
        AVCloud.callFunctionInBackground("IsMobilePhoneRegistered",
                param, new FunctionCallback<String>() {
                    @Override
                    public void done(String object, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(object);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Requests a present exchange for delivery by sending the present id with the receiver's
     * address, phone, postcode and name, all as strings.
     */
    public static void ExchangePresent(String objectId, String areastr, String phonestr, String postcodestr, String namestr,
                                       final AVOnApiCallBackListener<HashMap> avOnApiCallBackListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("presentId", objectId);
        params.put("address", areastr);
        params.put("phone", phonestr);
        params.put("postcode", postcodestr);
        params.put("receiver", namestr);

        AVCloud.callFunctionInBackground("ExchangePresent",
                params, new FunctionCallback<HashMap>() {

                    @Override
                    public void done(HashMap s, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(s);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Sends the caller's map unchanged as the parameters, so the caller decides which keys are
     * present.
     */
    public static void SetAddress(HashMap<String, String> map, final AVOnApiCallBackListener<Object> avOnApiCallBackListener) {
        AVCloud.callFunctionInBackground("SetAddress",
                map, new FunctionCallback<HashMap>() {

                    @Override
                    public void done(HashMap list, AVException e) {
                        if (e == null) {
                            avOnApiCallBackListener.onResponse(list);
                        } else {
                            avOnApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    public static void sortPhoto() {
    }

    /**
     * Likes the target user through the LikeUser cloud function. Unlike follow, it leaves the
     * attention counter untouched.
     */
    public static void LikeUser(String objectId, final AVOnApiCallBackListener<Object> onApiCallBackListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("target", objectId);

        AVCloud.callFunctionInBackground("LikeUser",
                params, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse(o);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }

    /**
     * Reverses LikeUser for the same target id, and also leaves the attention counter untouched.
     */
    public static void UnLikeUser(String objectId, final AVOnApiCallBackListener<Object> onApiCallBackListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("target", objectId);

        AVCloud.callFunctionInBackground("UnLikeUser",
                params, new FunctionCallback<Object>() {

                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null) {
                            onApiCallBackListener.onResponse(o);
                        } else {
                            onApiCallBackListener.onError(e);
                        }
                    }
                });
    }
}
