/*
 * Wraps backend access in static methods that report each outcome through an ApiCallback's
 * onSuccess or onError. Some methods call named cloud functions through AVCloud with a HashMap of
 * parameters and turn the returned maps into User, Video or AVObject instances with
 * AVUtils.copyPropertiesFromMapToAVObject. Others query data classes such as Status,
 * ShortVideoLike or Blocks with AVQuery and hand back the typed rows. Paged methods take a page
 * counted from 1 and send skip = (page - 1) * size with limit = size, where size is 20 except in
 * getVideosByType. getSquareUsers, getStatuses and getVideosByType block the calling thread, while
 * the rest start background requests and answer from the library's done callback. Many methods
 * read User.getCurrentUser() at call time, and init writes a sign onto that same object from its
 * own thread.
 */
package im.yifei.seeu.config.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;

import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.bean.MyInviteInfo;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.Version;
import im.yifei.seeu.config.counter.Counts;
import im.yifei.seeu.config.counter.Flags;
import im.yifei.seeu.module.common.model.UserRecord;
import im.yifei.seeu.module.mall.bean.ExchangeGift;
import im.yifei.seeu.module.mall.bean.Point;
import im.yifei.seeu.module.mall.bean.Ub;
import im.yifei.seeu.module.settings.model.BlockedUser;
import im.yifei.seeu.module.statuses.model.StatusComment;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.module.videocall.model.DialInfo;
import util.AppConfig;
import util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds no fields and no instance state, so each method stands alone and can be called in any
 * order, apart from the shared current user that several of them read.
 */
public class CloudApi2 {

    /**
     * Starts a background thread and returns at once, so the sign is written to the current user
     * at some later moment and the caller gets no callback or result. A failed request leaves the
     * previous sign as it was.
     */
    public static void init() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection connection = null;
                try {
                    // The base URL is read from the AVOSCloud server-URL system property, with the
                    // library default as the fallback. AppConfig.pendingPhone is appended to the
                    // path as it is, without any encoding.
                    URL url = new URL(System.getProperty(AVOSCloud.SERVER_URL_PROPERTY, AVOSCloud.DEFAULT_SERVER_URL) + "/v1/qcloud/sign/" + AppConfig.pendingPhone);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // The 5000 ms limit applies only to opening the connection.
                    connection.setConnectTimeout(5000);

                    int code = connection.getResponseCode();
                    // Any status other than 200 skips the parse entirely, so the stored sign does
                    // not change.
                    if (code == HttpURLConnection.HTTP_OK) {
                        String content = StringUtils.readString(connection.getInputStream());
                        JSONObject object = JSON.parseObject(content);
                        // 获取到新的sign 设置到 User.class
                        String newSign = object.getString("sign");
                        // The setter runs on this worker thread, not on the thread that called
                        // init.
                        User.getCurrentUser().setSign(newSign);
                    }
                } catch (Exception e) {
                    // Every failure ends here, including network errors, bad JSON and a missing
                    // current user. It is printed and then dropped, and nothing reaches the
                    // caller.
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection on success, on a non-200
                    // reply and after an exception alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        };
        thread.start();
    }

    /**
     * Runs synchronously because AVCloud.callFunction blocks until the server answers. Either
     * onSuccess or onError has run by the time this method returns, on the caller's own thread.
     */
    public static void getSquareUsers(final int pageNumber, int gender, String type, final ApiCallback<List<User>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", type);
        // Gender 1 maps to "male" and 2 to "female". Any other value, such as 0, sends no gender
        // key at all.
        switch (gender) {
            case 1:
                hashMap.put("gender", "male");
                break;
            case 2:
                hashMap.put("gender", "female");
                break;
        }
        // For example, pageNumber 3 gives skip 40 and limit 20, which asks for rows 41 to 60.
        hashMap.put("skip", (pageNumber - 1) * 20);
        hashMap.put("limit", 20);
        try {
            List<User> pagingList = new ArrayList<>();
            // Only AVException is caught here. If a returned element is not a HashMap, the cast
            // below throws a ClassCastException that reaches the caller instead of onError.
            List objects = AVCloud.callFunction("GetSquareUser", hashMap);
            LogUtils.b(objects);

            for (Object object : objects) {
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                User user = new User();
                // Builds each User locally from the map's entries, with no further request, so the
                // object carries only the fields the function returned.
                AVUtils.copyPropertiesFromMapToAVObject(map, user);
                pagingList.add(user);
            }
            callback.onSuccess(pagingList);
            
        } catch (AVException e) {
            callback.onError(e);
        }
    }

    /**
     * Blocking like getSquareUsers: query.find runs on the calling thread. The caller picks the
     * cache policy, and the include calls load each status's source and images pointers in the
     * same request.
     */
    public static void getStatuses(final int page, AVQuery.CachePolicy policy, final ApiCallback<List<StatusesInfor>> callback) {
        AVQuery<StatusesInfor> query = new AVQuery<>("Status");
        query.setCachePolicy(policy);
        query.include("source");
        query.include("images");
        query.limit(20);
        // For example, page 1 gives skip 0 and page 4 gives skip 60.
        query.skip((page - 1) * 20);
        query.orderByDescending("createdAt");
        final List<StatusesInfor> pagingList = new ArrayList<>();
        try {
            List<StatusesInfor> statuses = query.find();
            for (int i = 0; i < statuses.size(); i++) {
                // parse runs on every fetched status before getUser is checked. Statuses whose
                // user comes back null are left out, so a page can hold fewer than 20 items even
                // when more rows exist.
                statuses.get(i).parse();
                if (statuses.get(i).getUser() != null) {
                    pagingList.add(statuses.get(i));
                }
            }
            callback.onSuccess(pagingList);
        } catch (AVException e) {
            callback.onError(e);
        }
    }

    /**
     * Asynchronous: the callback fires from findInBackground's done. It returns the newest
     * comments first for the given status, 20 per page.
     */
    public static void getStatusComments(int page, StatusesInfor status, final ApiCallback<List<StatusComment>> callback) {
        AVQuery<StatusComment> query = AVObject.getQuery(StatusComment.class);
        // Matches comments whose status pointer equals the given object, which therefore needs an
        // objectId.
        query.whereEqualTo("status", status);
        query.orderByDescending("createdAt");
        // Only these five fields are fetched, so any other field read from a returned comment will
        // be empty. include("user") expands the user pointer so that user fields are available.
        query.selectKeys(new ArrayList<String>() {
            {
                add("objectId");
                add("target");
                add("user");
                add("message");
                add("createdAt");
            }
        });
        query.include("user");
        query.skip((page - 1) * 20);
        query.limit(20);
        query.findInBackground(new FindCallback<StatusComment>() {
            @Override
            public void done(List<StatusComment> list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Asks the getRandomUser function for n users with isSimple set to true. Each returned User
     * keeps only its objectId and, when it is present, its avatar.
     */
    public static void getRandomUsers(int n, final ApiCallback<List<User>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("number", n);
        params.put("isSimple", true);
        AVCloud.callFunctionInBackground("getRandomUser", params, new FunctionCallback<ArrayList>() {
            @Override
            public void done(ArrayList objects, AVException e) {
                LogUtils.b(e);
                if (e == null) {
                    List<User> users = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        HashMap<String, Object> map = (HashMap<String, Object>) objects.get(i);
                        // Copying into a fresh map drops every key except objectId and avatar,
                        // whatever else the server sends.
                        HashMap<String, Object> params2 = new HashMap<>();
                        params2.put("objectId", map.get("objectId"));
                        if (map.containsKey("avatar")) {
                            params2.put("avatar", map.get("avatar"));
                        }
                        User user = new User();
                        AVUtils.copyPropertiesFromMapToAVObject(params2, user);
                        users.add(user);
                    }
                    callback.onSuccess(users);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Same shape as getStatusComments, but it matches comments on the shortVideo pointer and
     * returns the same five selected fields with the user expanded.
     */
    public static void getVideoComments(int page, Video video, final ApiCallback<List<VideoComment>> callback) {
        AVQuery<VideoComment> query = AVObject.getQuery(VideoComment.class);
        query.whereEqualTo("shortVideo", video);
        query.orderByDescending("createdAt");
        query.selectKeys(new ArrayList<String>() {
            {
                add("objectId");
                add("target");
                add("user");
                add("message");
                add("createdAt");
            }
        });
        query.include("user");
        query.skip((page - 1) * 20);
        query.limit(20);
        query.findInBackground(new FindCallback<VideoComment>() {
            @Override
            public void done(List<VideoComment> list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Chains two background requests: it loads the user by id, then queries Status rows whose
     * source is that user. An error at either step goes to onError, and the second query never
     * starts if the first one fails.
     */
    public static void getUserStatuses(final int page, String userId, final ApiCallback<List<StatusesInfor>> callback) {
        final AVQuery<AVUser> AVQuery = AVUser.getQuery();
        // 先获取到这个 用户
        AVQuery.getInBackground(userId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {
                    LogUtils.b(avUser);
                    // The local variable named AVQuery hides the class name only where it is used
                    // as an expression. In type positions such as this constructor, the name still
                    // means the AVQuery class.
                    AVQuery<StatusesInfor> statusQuery = new AVQuery<>("Status");
                    statusQuery.whereEqualTo("source", avUser);
                    statusQuery.include("source");
                    statusQuery.include("images");
                    statusQuery.skip((page - 1) * 20);
                    statusQuery.limit(20);
                    statusQuery.orderByDescending("createdAt");
                    statusQuery.findInBackground(new FindCallback<StatusesInfor>() {
                        @Override
                        public void done(List<StatusesInfor> list, AVException e) {
                            if (e == null) {
                                LogUtils.b(list);
                                // Every status is parsed and kept. Unlike getStatuses, nothing is
                                // filtered out by user.
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).parse();
                                }
                                callback.onSuccess(list);
                            } else {
                                callback.onError(e);
                            }
                        }
                    });
                } else {
                    LogUtils.b(e);
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Calls GetShortVideoList for 20 videos per page. When user is given, its objectId is sent as
     * target and that same User object is attached to every video. When user is null, no target is
     * sent and each video's user is built from the nested "user" map in its row.
     */
    public static void getUserVideos(final User user, int page, final ApiCallback<List<Video>> callback) {
        Map<String, Object> param = new HashMap<>();
        if (user != null) {
            param.put("target", user.getObjectId());
        }
        param.put("limit", 20);
        param.put("skip", (page - 1) * 20);
        AVCloud.callFunctionInBackground("GetShortVideoList", param, new FunctionCallback<ArrayList<HashMap>>() {
            @Override
            public void done(ArrayList<HashMap> result, AVException e) {
                if (e == null) {
                    List<Video> videoList = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        Video video = new Video();
                        AVUtils.copyPropertiesFromMapToAVObject(result.get(i), video);
                        if (user != null) {
                            video.put("user", user);
                        } else {
                            User item = new User();
                            // Only this branch reads the row's nested "user" entry, so rows
                            // fetched without a user object must include that map.
                            AVUtils.copyPropertiesFromMapToAVObject((HashMap) result.get(i).get("user"), item);
                            video.put("user", item);
                        }
                        videoList.add(video);
                    }
                    callback.onSuccess(videoList);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The compare is by reference against User.getCurrentUser(). For the current user the object is
     * fetched again, so the counts are fresh. For any other user the counts already loaded on the
     * object are read with no network call, and onSuccess runs before this method returns.
     */
    public static void getFollowCounts(User user, final ApiCallback<Counts> counts) {
        if (user == User.getCurrentUser()) {
            // When both the given user and the current user are null, the comparison above matches
            // and this guard skips the fetch, so neither onSuccess nor onError runs.
            if (user != null) {
                user.fetchInBackground(new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        if (e == null) {
                            Counts sparkCounts = new Counts();
                            // Counts.first holds the followee count, second the follower count and
                            // third the friends count. The else branch uses the same mapping.
                            sparkCounts.first = avObject.getInt("followeeCount");
                            sparkCounts.second = avObject.getInt("followerCount");
                            sparkCounts.third = avObject.getInt("friendsCount");
                            counts.onSuccess(sparkCounts);
                        } else {
                            counts.onError(e);
                        }
                    }
                });
            }
        } else {
            Counts sparkCounts = new Counts();
            sparkCounts.first = user.getInt("followeeCount");
            sparkCounts.second = user.getInt("followerCount");
            sparkCounts.third = user.getInt("friendsCount");
            counts.onSuccess(sparkCounts);
        }
    }

    /**
     * Blocking call to GetShortVideoList with a type filter and pages of 21, for example page 2
     * gives skip 21 and limit 21. A null result still reports success, with an empty list.
     */
    public static void getVideosByType(User user, String type, int page, ApiCallback<List<Video>> callback) {
        Map<String, Object> param = new HashMap<>();
        if (user != null) {
            param.put("target", user.getObjectId());
        }
        param.put("type", type);
        param.put("limit", 21);
        param.put("skip", (page - 1) * 21);

        try {
            ArrayList<Object> result = (ArrayList<Object>) AVCloud.callFunction("GetShortVideoList", param);
            List<Video> videoList = new ArrayList<>();
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    Video video = new Video();
                    AVUtils.copyPropertiesFromMapToAVObject((Map<String, Object>) result.get(i), video);
                    if (user != null) {
                        video.put("user", user);
                    } else {
                        User item = new User();
                        // When no user is given, the owner is rebuilt from the row's nested "user"
                        // map, as in getUserVideos.
                        Map<String, Object> dude = (HashMap<String, Object>) ((HashMap<String, Object>) result.get(i)).get("user");
                        AVUtils.copyPropertiesFromMapToAVObject(dude, item);
                        video.put("user", item);
                    }
                    videoList.add(video);
                }

            }
            callback.onSuccess(videoList);
        } catch (AVException e) {
            callback.onError(e);
        }
    }

    /**
     * Counts every Status row and turns the count into a page count with integer division. For
     * example, 45 rows give 45 / 20 + 1 = 3, and 0 rows give 1.
     */
    public static void getStatusPageCount(final ApiCallback<Integer> callback) {
        AVQuery<StatusesInfor> query = new AVQuery<>("Status");
        query.include("source");
        query.include("images");
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    callback.onSuccess(count / 20 + 1);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends only gift.objectId as presentId. Whatever requestExchangePresent returns is passed on
     * untyped.
     */
    public static void exchangeGift(ExchangeGift gift, final ApiCallback<Object> callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("presentId", gift.objectId);
        AVCloud.callFunctionInBackground("requestExchangePresent", param, new FunctionCallback<Object>() {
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
     * Looks up the first ShortVideoLike row that links this video to the current user, and passes
     * the found object, or the library's error, straight through.
     */
    public static void getVideoLike(Video video, final ApiCallback<AVObject> callback) {
        AVQuery<AVObject> query = new AVQuery<>("ShortVideoLike");
        query.whereEqualTo("video", video);
        query.whereEqualTo("user", User.getCurrentUser());
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    callback.onSuccess(avObject);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Uses an inner user query matched on objectId, so Photos rows are found through their user
     * pointer without loading the user first. Results are ordered by addTime, newest first, 20 per
     * page.
     */
    public static void getUserPhotos(final String userId, final int page, final ApiCallback<ArrayList<Photo>> callback) {
        AVQuery<AVUser> user = AVUser.getQuery();
        user.whereEqualTo("objectId", userId);
        AVQuery<AVObject> piclist = AVQuery.getQuery("Photos");

        piclist.whereMatchesQuery("user", user);
        piclist.orderByDescending("addTime");
        piclist.setLimit(20);
        piclist.setSkip((page - 1) * 20);

        piclist.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    ArrayList<Photo> photoList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // 只保留带图片的记录
                        if (list.get(i).getAVFile("image") != null) {
                            Photo photo = new Photo();
                            // The Photo takes the Photos row's objectId, while the image file
                            // itself goes to initPhoto.
                            photo.objectId = list.get(i).getObjectId();
                            photo.initPhoto(list.get(i).getAVFile("image"));
                            photoList.add(photo);
                        }
                    }
                    callback.onSuccess(photoList);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Passes sex as the gender parameter unchanged, unlike getSquareUsers, which maps integer
     * codes. Each row becomes a User through a map copy.
     */
    public static void getVideoLikeRank(String rankType, int page, String sex, final ApiCallback<List<User>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rankType", rankType);
        params.put("skip", (page - 1) * 20);
        params.put("limit", 20);
        params.put("gender", sex);
        AVCloud.callFunctionInBackground("GetVideoLikeRank", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> hashMaps, AVException e) {
                LogUtils.b(hashMaps);
                if (e == null) {
                    List<User> rankList = new ArrayList<>();
                    for (int i = 0; i < hashMaps.size(); i++) {
                        User user = new User();
                        AVUtils.copyPropertiesFromMapToAVObject(hashMaps.get(i), user);
                        LogUtils.a("排行榜点赞数量", user.getLikeCount() + "");
                        rankList.add(user);
                    }
                    callback.onSuccess(rankList);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * With CACHE_ELSE_NETWORK, a cached copy of this user is returned without contacting the
     * server if it is no older than 30 days (2,592,000,000 ms). Otherwise the server is asked.
     * include("emchat") loads that pointer along with the user.
     */
    public static void getUserByObjectId(final String objectId, final ApiCallback<User> callback) {
        AVQuery<User> avQuery = AVUser.getQuery(User.class);
        avQuery.include("emchat");
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        avQuery.setMaxCacheAge(TimeUnit.DAYS.toMillis(30));
        avQuery.getInBackground(objectId, new GetCallback<User>() {
            @Override
            public void done(User avUser, AVException e) {
                if (e == null) {
                    callback.onSuccess(avUser);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends recipientId and type to requestVideoChat. A null callback is allowed: the request
     * still runs and its result is dropped.
     */
    public static void requestVideoChat(String id, String type, final ApiCallback<DialInfo> callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("recipientId", id);
        param.put("type", type);

        AVCloud.callFunctionInBackground("requestVideoChat", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (callback != null) {
                    if (e == null) {
                        if (hashMap != null) {
                            DialInfo info = DialInfo.fromAVObject(hashMap);
                            callback.onSuccess(info);
                        } else {
                            // A successful call that returns no map is still reported as a
                            // failure, using an AVException built here with code 0.
                            callback.onError(new AVException(0, ""));
                        }
                    } else {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * The caller builds params, which are sent unchanged. Each returned map becomes a User through
     * a property copy.
     */
    public static void getFollowees(HashMap params, final ApiCallback<ArrayList<User>> callback) {
        AVCloud.callFunctionInBackground("getFollowee", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> avObjects, AVException e) {
                if (e == null) {
                    ArrayList<User> ret = new ArrayList<>();
                    for (int i = 0; i < avObjects.size(); i++) {
                        HashMap<String, Object> map = avObjects.get(i);
                        User newUser = new User();
                        AVUtils.copyPropertiesFromMapToAVObject(map, newUser);
                        ret.add(newUser);
                    }
                    callback.onSuccess(ret);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Chains two background requests: getFollowee with no parameters returns the current user's
     * followees, then Status rows whose source is one of them are fetched, newest first, 20 per
     * page.
     */
    public static void getFolloweeStatuses(final int page, final ApiCallback<List<StatusesInfor>> callback) {
        // A new list is made on each call and is touched only inside the first callback, so calls
        // do not share it. The clear below empties it before it is refilled.
        final List<User> ids = new ArrayList<>();
        AVCloud.callFunctionInBackground("getFollowee", null, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> avObjects, AVException e) {
                if (e == null) {
                    ids.clear();
                    for (int i = 0; i < avObjects.size(); i++) {
                        HashMap<String, Object> map = avObjects.get(i);
                        User newUser = new User();
                        AVUtils.copyPropertiesFromMapToAVObject(map, newUser);
                        ids.add(newUser);
                    }
                    AVQuery<StatusesInfor> statusQuery = new AVQuery<>("Status");
                    statusQuery.include("source");
                    statusQuery.include("images");
                    statusQuery.limit(20);
                    statusQuery.skip((page - 1) * 20);
                    statusQuery.orderByDescending("createdAt");
                    statusQuery.whereContainedIn("source", ids);
                    statusQuery.findInBackground(new FindCallback<StatusesInfor>() {
                        @Override
                        public void done(List<StatusesInfor> list, AVException e) {
                            if (e == null) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).parse();
                                    // Marks whether another page may follow. A short page sets
                                    // pageCount to page, and a full one sets it to page + 1. For
                                    // example, on page 2, 20 rows give 3 and 7 rows give 2.
                                    list.get(i).setPageCount(list.size() < 20 ? page : page + 1);
                                }
                                callback.onSuccess(list);
                            } else {
                                callback.onError(e);
                            }
                        }
                    });
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Finds the first VideoLike row in which the current user is user and other is like.
     */
    public static void getVideoLikeRecord(User other, final ApiCallback<AVObject> callback) {
        AVQuery<AVObject> query = new AVQuery<>("VideoLike");
        query.whereEqualTo("user", User.getCurrentUser());
        query.whereEqualTo("like", other);
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    callback.onSuccess(avObject);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Loads the current user's Blocks rows with blockUser expanded. Each entry pairs that user
     * with the row's createdAt as blockedAt.
     */
    public static void getBlockList(final ApiCallback<List<BlockedUser>> callback) {
        AVQuery<AVObject> query = new AVQuery<>("Blocks");
        query.whereEqualTo("user", User.getCurrentUser());
        query.include("blockUser");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    LogUtils.b(list);
                    List<BlockedUser> blockedUserList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // A row whose blockUser cast fails is printed and skipped, so one bad row
                        // does not stop the others from being returned.
                        try {
                            BlockedUser blockedUser = new BlockedUser();
                            AVUser blocker = (AVUser) list.get(i).getAVObject("blockUser");
                            blockedUser.blockedAt = list.get(i).getCreatedAt();
                            blockedUser.user = blocker;
                            blockedUserList.add(blockedUser);
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                    callback.onSuccess(blockedUserList);
                    LogUtils.b(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Counts every ShortVideoLike row for this video, whoever made it.
     */
    public static void getVideoLikeCount(Video video, final ApiCallback<Integer> callback) {
        AVQuery<AVObject> query = new AVQuery<>("ShortVideoLike");
        query.whereEqualTo("video", video);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    callback.onSuccess(i);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Uses the same 30-day CACHE_ELSE_NETWORK policy as getUserByObjectId, but matches on the
     * emchatId field and returns the first match.
     */
    public static void getUserByEmchatId(String emchatId, final ApiCallback<User> callback) {
        AVQuery<User> query = AVUser.getQuery(User.class);
        query.include("emchat");
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(30));
        query.whereEqualTo("emchatId", emchatId);
        query.getFirstInBackground(new GetCallback<User>() {
            @Override
            public void done(User avUser, AVException e) {
                if (e == null) {
                    callback.onSuccess(avUser);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends only the current user's objectId as target, plus rankType. The type argument is not
     * part of the request. User.getCurrentUser() is read right away, on the calling thread.
     */
    public static void getVideoLikeSelfRanking(String type, String rankType, final ApiCallback<Integer> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("target", User.getCurrentUser().getObjectId());
        map.put("rankType", rankType);
        AVCloud.callFunctionInBackground("GetVideoLikeSelfRanking", map, new FunctionCallback<Integer>() {
            @Override
            public void done(Integer i, AVException e) {
                if (e == null) {
                    callback.onSuccess(i);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Mirrors getFollowees but calls getFollower. The caller's params go through unchanged, and
     * each row becomes a User.
     */
    public static void getFollowers(HashMap<String, Object> params, final ApiCallback<ArrayList<User>> callback) {
        AVCloud.callFunctionInBackground("getFollower", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> avObjects, AVException e) {
                if (e == null) {
                    ArrayList<User> ret = new ArrayList<>();
                    for (int i = 0; i < avObjects.size(); i++) {
                        HashMap<String, Object> map = avObjects.get(i);
                        User newUser = new User();
                        AVUtils.copyPropertiesFromMapToAVObject(map, newUser);
                        ret.add(newUser);
                    }
                    callback.onSuccess(ret);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The raw List returned by the function is handed over as List<HashMap> with no check or
     * conversion, so the element types are whatever the server sent. Pages hold 20 items.
     */
    public static void getPointsRecord(int page, final ApiCallback<List<HashMap>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 20);
        params.put("skip", (page - 1) * 20);

        AVCloud.callFunctionInBackground("getPointsToPresentRecord", params, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Ordering by versionCode descending and taking the first row gives the Version with the
     * highest code.
     */
    public static void getLatestVersion(final ApiCallback<Version> callback) {
        AVQuery<Version> query = new AVQuery<>("Version");
        query.orderByDescending("versionCode");
        query.getFirstInBackground(new GetCallback<Version>() {
            @Override
            public void done(Version version, AVException e) {
                if (e == null) {
                    callback.onSuccess(version);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Calls getRelationship for the target user id and turns the reply into Flags. A successful
     * call with a null map is reported through onError.
     */
    public static void getRelationship(final String ouid, final ApiCallback<Flags> pulseFollowStatus) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("target", ouid);

        AVCloud.callFunctionInBackground("getRelationship", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    if (hashMap == null) {
                        pulseFollowStatus.onError(new AVException(0, "服务器出了点小问题"));
                    } else {
                        Flags status = new Flags();
                        // Each flag depends on whether its key is present, not on its value, so a
                        // key sent with the value false still sets the flag to true. first is
                        // isFollowee, second isFollower, third isFriends, fourth isBlock and fifth
                        // isBlockMe.
                        status.first = hashMap.containsKey("isFollowee");
                        status.fourth = hashMap.containsKey("isBlock");
                        status.second = hashMap.containsKey("isFollower");
                        status.third = hashMap.containsKey("isFriends");
                        status.fifth = hashMap.containsKey("isBlockMe");

                        // Runs on every successful reply, recording the raw map through
                        // Analytics.trackError even though nothing has failed.
                        Analytics.trackError("获取人脉关系返回值", hashMap.containsKey("isFriends") + " = " + hashMap);
                        pulseFollowStatus.onSuccess(status);
                        LogUtils.b(hashMap);
                    }
                } else {
                    pulseFollowStatus.onError(e);
                }
            }
        });
    }

    /**
     * Pages of 20 from GetPresentList. The raw list is passed through without conversion.
     */
    public static void getPresentList(final int page, final ApiCallback<List<HashMap>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (page - 1) * 20);
        params.put("limit", 20);
        //参数 {"skip":整型, "limit": 整型}
        AVCloud.callFunctionInBackground("GetPresentList", params, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                LogUtils.b(list);
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns the first Invitation row whose user is the current user.
     */
    public static void getMyInviteInfo(final ApiCallback<MyInviteInfo> callback) {
        AVQuery<MyInviteInfo> query = new AVQuery<>("Invitation");
        query.whereEqualTo("user", User.getCurrentUser());
        query.getFirstInBackground(new GetCallback<MyInviteInfo>() {
            @Override
            public void done(MyInviteInfo avObject, AVException e) {
                if (e == null) {
                    LogUtils.b(avObject);
                    callback.onSuccess(avObject);
                } else {
                    LogUtils.b(e);
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Loads one status by objectId with source and images expanded. Unlike the list methods, it
     * does not call parse on the result.
     */
    public static void getStatus(final String objectId, final ApiCallback<StatusesInfor> callback) {
        AVQuery<StatusesInfor> query = new AVQuery<>("Status");
        query.include("source");
        query.include("images");
        query.getInBackground(objectId, new GetCallback<StatusesInfor>() {
            @Override
            public void done(StatusesInfor statusesInfor, AVException e) {
                if (e == null) {
                    callback.onSuccess(statusesInfor);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Pages of 20 from GetLikeMeList. The rows are handed back as raw maps.
     */
    public static void getLikeMeList(final int page, final ApiCallback<ArrayList<HashMap>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (page - 1) * 20);
        params.put("limit", 20);
        AVCloud.callFunctionInBackground("GetLikeMeList", params, new FunctionCallback<ArrayList<HashMap>>() {
            @Override
            public void done(ArrayList<HashMap> list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Loads the InviteUser rows where the current user is the inviter, with target expanded. Each
     * record holds that target as a User and the row's createdAt as the time.
     */
    public static void getInvitedUsers(final ApiCallback<ArrayList<UserRecord>> callback) {
        AVQuery<AVObject> query = new AVQuery<>("InviteUser");
        query.whereEqualTo("inviter", User.getCurrentUser());
        query.include("target");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    ArrayList<UserRecord> result = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AVObject item = list.get(i);
                        UserRecord userRecord = new UserRecord();
                        // A row whose target cannot be read as a User is printed and skipped, and
                        // the remaining rows are still returned.
                        try {
                            userRecord.user = item.getAVUser("target", User.class);
                            userRecord.time = item.getCreatedAt();
                            result.add(userRecord);
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                    callback.onSuccess(result);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends the phone string as given to requestPasswordResetByPhone, and passes the reply through
     * untyped.
     */
    public static void requestPasswordReset(String phone, final ApiCallback<Object> callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("phone", phone);
        AVCloud.callFunctionInBackground("requestPasswordResetByPhone", param, new FunctionCallback<Object>() {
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
     * Sends the current user's objectId as target. The reply map is copied into a blank AVObject,
     * which Point.fromAVObject then converts.
     */
    public static void getUserPoints(final ApiCallback<Point> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("target", User.getCurrentUser().getObjectId());
        AVCloud.callFunctionInBackground("getUserPointsStatus", map, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    AVObject object = new AVObject();
                    AVUtils.copyPropertiesFromMapToAVObject(hashMap, object);
                    Point point = Point.fromAVObject(object);
                    callback.onSuccess(point);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Calls GetUserDetail and rebuilds the user from the reply. A reply with no jsonPhotos list
     * goes to onError, and no user is returned in that case.
     */
    public static void getUserDetail(String objectId, final ApiCallback<User> callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("target", objectId);
        AVCloud.callFunctionInBackground("GetUserDetail", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap data, AVException e) {
                if (e == null) {
                    User user = new User();
                    // 转换为 Photos 列表
                    ArrayList<HashMap> jsonPhotos = (ArrayList<HashMap>) data.get("jsonPhotos");
                    ArrayList<AVFile> photos = new ArrayList<>();
                    if (jsonPhotos == null) {
                        callback.onError(new AVException(0, "服务器出了点小问题"));
                    } else {
                        for (int i = 0; i < jsonPhotos.size(); i++) {
                            // Each photo entry supplies an id and a url. Both are set on a plain
                            // AVObject, which AVFile.withAVObject wraps into a file.
                            HashMap<String, String> map = jsonPhotos.get(i);
                            String photoObjectId = map.get("id");
                            String url = map.get("url");
                            AVObject object = new AVObject();
                            object.setObjectId(photoObjectId);
                            object.put("url", url);
                            photos.add(AVFile.withAVObject(object));
                        }
                        // The bulk copy runs before the put below, so the AVFile list replaces
                        // whatever the copy stored under photos.
                        AVUtils.copyPropertiesFromMapToAVObject(data, user);
                        // 设置 photos 为 AVFile 列表
                        user.put("photos", photos);
                        callback.onSuccess(user);
                    }
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Calls getUserUbStatus with no parameters. The reply map becomes an AVObject, which
     * Ub.fromAVObject then converts.
     */
    public static void getUserUb(final ApiCallback<Ub> callback) {
        AVCloud.callFunctionInBackground("getUserUbStatus", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    AVObject object = new AVObject();
                    AVUtils.copyPropertiesFromMapToAVObject(hashMap, object);
                    Ub ub = Ub.fromAVObject(object);
                    callback.onSuccess(ub);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Asks GetDialObjForRecipient for the current dial, with no parameters. A null reply goes to
     * onError with an AVException built here with code 1, unlike the code 0 used in
     * requestVideoChat.
     */
    public static void getDialInfoForRecipient(final ApiCallback<DialInfo> callback) {
        AVCloud.callFunctionInBackground("GetDialObjForRecipient", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, AVException e) {
                if (e == null) {
                    if (hashMap != null) {
                        DialInfo info = DialInfo.fromAVObject(hashMap);
                        callback.onSuccess(info);
                    } else {
                        callback.onError(new AVException(1, ""));
                    }
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Passes the getUbChargeTypeList result through as a raw list of maps, with no parameters and
     * no paging.
     */
    public static void getUbChargeTypes(final ApiCallback<List<HashMap>> callback) {
        AVCloud.callFunctionInBackground("getUbChargeTypeList", null, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns getChatPointsRecord's raw list unchanged. No paging parameters are sent.
     */
    public static void getChatPointsRecord(final ApiCallback<List<HashMap>> callback) {
        AVCloud.callFunctionInBackground("getChatPointsRecord", null, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns getUbConsumeRecord's raw list unchanged, with no parameters.
     */
    public static void getUbConsumeRecord(final ApiCallback<List<HashMap>> callback) {
        AVCloud.callFunctionInBackground("getUbConsumeRecord", null, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Passes the GetAddressList result through as a raw list, with no parameters and no paging.
     */
    public static void getAddressList(final ApiCallback<List<HashMap>> callback) {
        AVCloud.callFunctionInBackground("GetAddressList", null, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns getUbRechargeRecord's raw list unchanged, with no parameters.
     */
    public static void getUbRechargeRecord(final ApiCallback<List<HashMap>> callback) {
        AVCloud.callFunctionInBackground("getUbRechargeRecord", null, new FunctionCallback<List>() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns GetEventList's reply as a list of raw maps, with no parameters.
     */
    public static void getEventList(final ApiCallback<ArrayList<HashMap>> callback) {
        AVCloud.callFunctionInBackground("GetEventList", null, new FunctionCallback<ArrayList<HashMap>>() {
            @Override
            public void done(ArrayList<HashMap> list, AVException e) {
                if (e == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onError(e);
                }
            }
        });
    }
}
