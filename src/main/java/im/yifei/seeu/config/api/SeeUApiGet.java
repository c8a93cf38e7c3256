/*
 * Reads server data for older screens that take an AVOnApiCallBackListener. Most methods delegate
 * to a CloudApi2 query and use on() to wrap the listener as an ApiCallback, so success goes to
 * onResponse and failure to onError. The rest build an AVQuery or call a cloud function directly
 * and convert the raw result before answering. The class holds no state: each request carries its
 * own listener, and the result or error reaches that listener through onResponse or onError.
 */
package im.yifei.seeu.config.api;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.app.model.HotPatch;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.Version;
import im.yifei.seeu.config.counter.Counts;
import im.yifei.seeu.config.model.ContactsNumber;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.app.model.SmartUpdatePatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The read calls of the older screens, beside SeeUApiPost and SeeUApiDelete. Where CloudApi2 holds
 * the same query, it runs that one.
 */
public class SeeUApiGet {

    // CloudApi2's callbacks handed on to the older listener
    private static <T> ApiCallback<T> on(final AVOnApiCallBackListener<T> listener) {
        // One adapter is made per call and keeps nothing but the captured listener, so results
        // pass through exactly as CloudApi2 delivers them, null included.
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                listener.onResponse(result);
            }

            @Override
            public void onError(AVException error) {
                listener.onError(error);
            }
        };
    }

    // followee, follower and friend counts of a user
    public static void getContactsListTask(User user, final AVOnApiCallBackListener<ContactsNumber> listener) {
        // The Counts triple is renamed field by field into ContactsNumber: first becomes
        // attention, second fans, third friend. An error goes to the listener untouched.
        CloudApi2.getFollowCounts(user, new ApiCallback<Counts>() {
            @Override
            public void onSuccess(Counts counts) {
                ContactsNumber number = new ContactsNumber();
                number.attention = counts.first;
                number.fans = counts.second;
                number.friend = counts.third;
                listener.onResponse(number);
            }

            @Override
            public void onError(AVException error) {
                listener.onError(error);
            }
        });
    }

    public static void getRankingInfor(String rankType, int page, String gender, AVOnApiCallBackListener<List<User>> listener) {
        CloudApi2.getVideoLikeRank(rankType, page, gender, on(listener));
    }

    public static void getOneUserAllStatuses(int page, String userId, AVOnApiCallBackListener<List<StatusesInfor>> listener) {
        CloudApi2.getUserStatuses(page, userId, on(listener));
    }

    public static void getMyAttentionStatuses(int page, AVOnApiCallBackListener<List<StatusesInfor>> listener) {
        CloudApi2.getFolloweeStatuses(page, on(listener));
    }

    // blocking: the callers run it on their own thread
    public static void getAllStatuses(int page, AVQuery.CachePolicy policy, AVOnApiCallBackListener<List<StatusesInfor>> listener) {
        CloudApi2.getStatuses(page, policy, on(listener));
    }

    // blocking: the caller runs it on its own thread
    public static void getSquareUser(int page, int gender, String type, AVOnApiCallBackListener<List<User>> listener) {
        CloudApi2.getSquareUsers(page, gender, type, on(listener));
    }

    public static void getFollowee(HashMap params, AVOnApiCallBackListener<ArrayList<User>> listener) {
        CloudApi2.getFollowees(params, on(listener));
    }

    public static void getFollower(HashMap<String, Object> params, AVOnApiCallBackListener<ArrayList<User>> listener) {
        CloudApi2.getFollowers(params, on(listener));
    }

    // users who follow the current user and are followed back
    public static void getFriends(HashMap<String, Object> params, final AVOnApiCallBackListener<ArrayList<User>> listener) {
        // The cloud function returns plain maps, so each is copied into a new User with AVUtils,
        // keeping the server's order. An empty result gives an empty list, not an error.
        AVCloud.callFunctionInBackground("getFriends", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> maps, AVException e) {
                if (e == null) {
                    ArrayList<User> users = new ArrayList<>();
                    for (HashMap<String, Object> map : maps) {
                        User user = new User();
                        AVUtils.copyPropertiesFromMapToAVObject(map, user);
                        users.add(user);
                    }
                    listener.onResponse(users);
                } else {
                    listener.onError(e);
                }
            }
        });
    }

    public static void getPhotoTask(String userId, int page, AVOnApiCallBackListener<ArrayList<Photo>> listener) {
        CloudApi2.getUserPhotos(userId, page, on(listener));
    }

    public static void getPhoteCount(String userId, final AVOnApiCallBackListener<Integer> listener) {
        // The user condition is a pointer built with createWithoutData, so the user does not have
        // to be fetched before Photos rows are counted.
        AVQuery<AVObject> query = AVQuery.getQuery("Photos");
        query.whereEqualTo("user", AVUser.createWithoutData("_User", userId));
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    listener.onResponse(count);
                } else {
                    listener.onError(e);
                }
            }
        });
    }

    public static void getSomeOneShortVideo(User user, int page, AVOnApiCallBackListener<List<Video>> listener) {
        CloudApi2.getUserVideos(user, page, on(listener));
    }

    // a user's videos as the rows the back end sends
    public static void GetShortVideoList(String userId, int page, final AVOnApiCallBackListener<ArrayList<HashMap>> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("target", userId);
        params.put("limit", 20);
        // Pages start at 1 and hold 20 rows each, so page 3 asks for limit 20 with skip 40.
        params.put("skip", (page - 1) * 20);
        // The rows reach the listener as the raw maps the function returns, without conversion.
        AVCloud.callFunctionInBackground("GetShortVideoList", params, new FunctionCallback<ArrayList<HashMap>>() {
            @Override
            public void done(ArrayList<HashMap> result, AVException e) {
                if (e == null) {
                    listener.onResponse(result);
                } else {
                    listener.onError(e);
                }
            }
        });
    }

    public static void getRandAvatar(int n, AVOnApiCallBackListener<List<User>> listener) {
        CloudApi2.getRandomUsers(n, on(listener));
    }

    public static void checkVersion(AVOnApiCallBackListener<Version> listener) {
        CloudApi2.getLatestVersion(on(listener));
    }

    // the patch from one version to another, when the back end holds one
    public static void getSmartUpdatePatch(int oldVersion, int newVersion, final AVOnApiCallBackListener<SmartUpdatePatch> listener) {
        // Both version numbers must match, and only the first matching row is read for its file
        // and md5.
        AVQuery<AVObject> query = AVQuery.getQuery("SmartUpdatePatch");
        query.whereEqualTo("oldVersion", oldVersion);
        query.whereEqualTo("newVersion", newVersion);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // With no matching row the listener gets null through onResponse rather than
                    // onError, so callers must check for null.
                    SmartUpdatePatch patch = null;
                    if (!list.isEmpty()) {
                        patch = new SmartUpdatePatch();
                        patch.file = list.get(0).getAVFile("file");
                        patch.md5 = list.get(0).getString("md5");
                    }
                    listener.onResponse(patch);
                } else {
                    listener.onError(e);
                }
            }
        });
    }

    public static void getHotPatch(final AVOnApiCallBackListener<List<HotPatch>> listener) {
        // The query has no conditions, so it asks for every HotPatch row and hands on the list as
        // it comes.
        AVQuery<HotPatch> query = AVQuery.getQuery(HotPatch.class);
        query.findInBackground(new FindCallback<HotPatch>() {
            @Override
            public void done(List<HotPatch> list, AVException e) {
                if (e == null) {
                    listener.onResponse(list);
                } else {
                    listener.onError(e);
                }
            }
        });
    }
}
