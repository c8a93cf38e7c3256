/*
 * Wraps a cloud user record for people met in video calls. Profile getters read named fields from
 * the underlying record and return an empty string, or the current time for the birthday, when a
 * field is absent. Real name, phone, user id, contact email and the birthday cache live only in
 * plain Java fields filled by the setters. Age text and location are built from those field reads.
 */
package im.yifei.seeu.module.videocall.bean;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 视频通话过的人的数据模型
 */

public class TalkedPeople extends AVUser
{
    private String realName;

    private String phone;

    private String userId;

    private String hometown;

    private String contactEmail;

    private Date birthdayCache;

    /**
     * Counts whole years between birthDay and now: the year difference, minus one when the birth
     * month is still ahead, or when it is the birth month and the birth day is still ahead.
     * Example: a 30-year difference, with today on day 10 of the birth month and a birthday on day
     * 20, gives 29; on day 20 itself it stays 30.
     */
    public static int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH)+1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH)+1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }
    /**
     * 获取用户地址
     */
    public String getLocation() {
        // Joins the three parts with no separator, so country "A", province "B" and an absent city
        // give "AB".
        return getCountry()+getProvince()+getCity();
    }

    /**
     * 设置邮箱
     */
    public void setContactEmail(String email) {
        this.contactEmail = email;
    }

    /**
     * 获取国家
     */
    public String getCountry() {
        return !this.has("country") ? "" : this.getString("country");
    }

    /**
     * 设置userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBirthdayCache(Date birthday) {
        this.birthdayCache = birthday;
    }

    /**
     * 获取省份
     */
    public String getProvince() {
        return !this.has("province") ? "" : this.getString("province");
    }

    /**
     * 设置realName
     */
    public void setRealName(String realName) { this.realName = realName; }

    public String getCity() {
        return !this.has("city") ? "" : this.getString("city");
    }

    /**
     * 设置电话
     */
    public void setPhone(String phone) { this.phone = phone; }

    public String getAvatarUrl() {
        // Only an avatar value that is neither a map nor a nested record is read as a file, and
        // its 100×100 thumbnail URL is returned; an absent avatar, or one of those two kinds,
        // gives "".
        return !this.has("avatar") ? "" : (!(this.get("avatar") instanceof HashMap) && !(this.get("avatar") instanceof AVObject) ? this.getAVFile("avatar").getThumbnailUrl(false, 100, 100) : "");
    }

    /**
     * 获得家乡
     */
    public String getHometown() {
        // Unlike the other getters, an absent server field falls back to the in-memory hometown
        // field rather than "".
        return this.has("hometown") ? this.getString("hometown") : hometown;
    }

    /**
     * 获取生日
     */
    public Date getBirthday() { return !this.has("birthday") ? new Date() : this.getDate("birthday"); }

    public String getAgeText() {
        // An absent birthday gives "0" here, so getBirthday's current-time fallback never feeds
        // the age.
        return !this.has("birthday") ? "0" : calculateAge(getBirthday())+"";
    }

    /**
     * 获取签名
     */
    public String getSignature() {
        return !this.has("signature") ? "" : this.getString("signature");
    }

    /**
     * 获得用户昵称
     */
    public String getNickname() {
        return !this.has("nickname") ? "" : this.getString("nickname");
    }

    /**
     * 获得邮箱
     */
    public String getContactEmail() {
        return contactEmail;
    }

    /**
     * 获得userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获得realName
     */
    public String getRealName() {
        return realName;
    }

    /**
     * 获得生日缓存
     */
    public Date getBirthdayCache() { return birthdayCache; }
}
