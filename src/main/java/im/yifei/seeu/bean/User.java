/*
 * Extends the platform user with typed access to profile fields stored on the server record
 * (gender, birthday, place, avatar, nickname, counters, ranking numbers). Where a field is absent
 * it returns an empty string, 0 or a fixed default. Location, the introduction text and a session
 * token live only in local fields and are never put into the record; once set, that token replaces
 * the one AVUser holds. setMatching is the only method here that saves, and it retries on failure.
 * getVideos and removeVideo work on shortVideoList, whose entries are maps carrying an objectId.
 */
package im.yifei.seeu.bean;

import android.os.Handler;

import com.alibaba.fastjson.annotation.JSONType;
import com.apkfuns.logutils.a_2;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.SaveCallback;

import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.widget.SlideView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fastjson leaves these relation and record fields out when the user is serialised to JSON.
 */
@JSONType(ignores = {"blockList", "likeStatus", "blockMeList", "pointsToPresentRecord", "receiveGiftRecord", "rechargeRecord", "friends", "gifts", "giftToPointRecord", "sendGiftRecord", "deliveryAddress"})
public class User extends AVUser {

    public boolean selected;
    public SlideView slideView;
    public boolean checked = false;
    public boolean isFooter, hasMore;
    private Integer pointsCache;
    private Integer giftCountCache;
    private Integer friendCount;

    private Integer fansCount;
    private String introductionText, sessionToken;

    // Rebuilt from shortVideoList on every getVideos call; null until the first call.
    List<Video> shortVideos = null;

    // Counts failed saves from setMatching on this instance; failures from separate calls add up.
    private int saveRetryCount = 0;

    // Whole years between birthday and now: the year difference, less one when this year's
    // birthday has not come yet. For example, a year difference of 30, today in month 6 day 10 and
    // a birthday in month 6 day 15 give 29; a birthday in month 5 gives 30.
    public static int calculateAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        if (now.before(birthday)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = now.get(Calendar.YEAR);
        int monthNow = now.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);
        now.setTime(birthday);
        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = now.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        // The month test runs first; the day only matters when the months are equal.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;
            } else {
                age--;
            }
        }
        return age;
    }


    public static User getCurrentUser() {
        return AVUser.getCurrentUser(User.class);
    }

    public void setIntroductionText(String introductionText) {
        this.introductionText = introductionText;
    }

    // Writes isMatching and saves in the background. After a failed save it posts a new call with
    // the same value 5 seconds later while saveRetryCount stays below 3, so one instance makes at
    // most two retries in its lifetime.
    public void setMatching(final boolean matching) {
        put("isMatching", matching);
        saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    a_2.a("Main Activity", e.toString());
                    saveRetryCount++;
                    if (saveRetryCount < 3) {
                        // Try saving again
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setMatching(matching);
                            }
                        }, 5 * 1000);
                    }
                }
            }
        });
    }

    public int getUserId() {
        // userId is read as an Integer object; an absent field gives 0.
        return !has("userId") ? 0 : ((Integer) get("userId")).intValue();
    }


    public void setLocation(String location) {
        // Kept only in this object; unlike setCity it is not put into the record, so it is not
        // saved.
        this.location = location;
    }

    private String location;

    public String getLocation() {
        return this.location;
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public String getFullLocation() {
        // Joins country, province and city with no separator; a missing part adds nothing.
        return (getCountry() + getProvince() + getCity());
    }


    public void setSignature(String signature) {
        put("signature", signature);
    }

    public String getSignature() {
        return !has("signature") ? "" : getString("signature");
    }

    public void setSign(String sign) {
        put("sign", sign);
    }

    public void setTime(String time) {
        put("time", time);
    }

    public String getCountry() {
        return !has("country") ? "" : getString("country");
    }

    public void removeVideo(String objectId) {
        // Removes only the first entry whose objectId matches; objectId must not be null.
        List shortVideoList = getList("shortVideoList");

        for (int i = 0; i < shortVideoList.size(); i++) {
            Map item = (Map) shortVideoList.get(i);
            if (objectId.equals(item.get("objectId"))) {
                shortVideoList.remove(i);
                break;
            }
        }
    }

    public String getProvince() {
        return !has("province") ? "" : getString("province");
    }

    public String getCity() {
        return !has("city") ? "" : getString("city");
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public void setProvince(String province) {
        put("province", province);
    }

    public void setCity(String city) {
        put("city", city);
    }

    public String getDistrict() {
        return !has("district") ? "" : getString("district");
    }

    public String getActiveTime() {
        return !has("activeTime") ? "" : get("activeTime") + "";
    }

    public String getVideoTime() {
        return !has("videoTime") ? "" : get("videoTime") + "";
    }

    public int getLikeCount() {
        return getInt("likeMeCount");
    }

    // Returns the locally held token, or the one kept by AVUser (a restored current user) until
    // setSessionToken is called.
    @Override
    public String getSessionToken() {
        return sessionToken != null ? sessionToken : super.getSessionToken();
    }

    public String getAvatarThumbnailUrl() {
        if (!has("avatar")) {
            // With no avatar key, rebuilds the instance data before checking again.
            rebuildInstanceData();
        }
        // An avatar that is still a map or an AVObject rather than a file gives ""; otherwise this
        // returns a 100 by 100 thumbnail URL, or "" when no file can be read.
        return (get("avatar") instanceof HashMap || get("avatar") instanceof AVObject) ? "" : getAVFile("avatar") == null ? "" : getAVFile("avatar").getThumbnailUrl(false, 100, 100);
    }

    public String getAvatarUrl() {
        // Uses the same map and AVObject rule as the thumbnail, but returns the full-size URL.
        return !has("avatar") ? "" : (get("avatar") instanceof HashMap || get("avatar") instanceof AVObject) ? "" : getAVFile("avatar").getUrl();
    }

    public String getId() {
        return getObjectId();
    }

    /** The id a missed random call is returned to. */
    public String getCallId() {
        return getObjectId();
    }

    public String getGender() {
        // An absent gender counts as male, so isMale returns true for it.
        return !has("gender") ? "male" : getString("gender");
    }

    public Date getBirthday() {
        // An absent birthday gives the current time.
        return !has("birthday") ? new Date() : getDate("birthday");
    }

    public String getAgeText() {
        // Checks the field itself, because getBirthday would fall back to now.
        return !has("birthday") ? "0" : calculateAge(getBirthday()) + "";
    }

    public String getIntroduction() {
        return !has("introduction") ? "" : getString("introduction");
    }

    public String getEmchatId() {
        return !has("emchatId") ? "" : getString("emchatId");
    }

    public String getNickname() {
        return !has("nickname") ? "" : getString("nickname");
    }

    public long getVideoChatDuration() {
        return getLong("videoChatDuration");
    }

    public Integer getGiftCountCache() {
        return giftCountCache;
    }

    public Integer getFriendCount() {
        return friendCount;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public Integer getPointsCache() {
        return pointsCache;
    }

    public int getChatPoints() {
        return !has("chatPoints") ? 0 : getInt("chatPoints");
    }

    public boolean isMale() {
        return getGender().equals("male");
    }


    public List<Video> getVideos() {
        // Each call returns a new list of new Video objects, filled by copying every map entry's
        // properties.
        shortVideos = new ArrayList<>();
        List shortVideoList = getList("shortVideoList");

        if (shortVideoList != null && shortVideoList.size() > 0) {
            for (Object shortVideoListItem : shortVideoList) {
                Video video = new Video();
                AVUtils.copyPropertiesFromMapToAVObject((HashMap) shortVideoListItem, video);
                shortVideos.add(video);
            }
        }

        return shortVideos;
    }

    public boolean isLikeHim() {
        return getBoolean("likeHim");
    }

    public String getLastLoginTime() {
        // Seconds since the epoch as text (milliseconds divided by 1000), or "" when lastAliveTime
        // is unset.
        return getDate("lastAliveTime") == null ? "" : getDate("lastAliveTime").getTime() / 1000 + "";
    }

    /** Video likes in all time, the quarter, the month and the week, as the like rankings give them (null elsewhere). */
    public Integer getLikeNum() {
        return has("likeNum") ? getInt("likeNum") : null;
    }

    public Integer getQuarterLikeNum() {
        return has("quarterLikeNum") ? getInt("quarterLikeNum") : null;
    }

    public Integer getMonthLikeNum() {
        return has("monthLikeNum") ? getInt("monthLikeNum") : null;
    }

    public Integer getWeekLikeNum() {
        return has("weekLikeNum") ? getInt("weekLikeNum") : null;
    }

    /** When a missed random match happened, as its list shows it ("yyyy年MM月dd日  HH:mm:ss"): the time setTime keeps. */
    public String getEncounterTime() {
        return getString("time");
    }
}
