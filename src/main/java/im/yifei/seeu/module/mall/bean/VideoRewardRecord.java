/*
 * Converts a map-shaped reward entry into a record whose sponsor is a User filled from flat
 * sponsor-prefixed keys, and renders it as styled text.
 */
package im.yifei.seeu.module.mall.bean;

import android.text.Html;
import android.text.Spanned;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import im.yifei.seeu.bean.User;

import java.util.Date;
import java.util.HashMap;

public class VideoRewardRecord {
    public User sponsor;
    public Date time;
    public int number;

    /**
     * Fills a blank AVObject from the map, then copies sponsorNickname, sponsorObjectId and the
     * sponsorAvatar file into a new User under nickname, id and avatar; time is the entry's
     * createdAt, not a field of its own.
     */
    public static VideoRewardRecord fromMap(HashMap map) {
        AVObject object = new AVObject();
        AVUtils.copyPropertiesFromMapToAVObject(map, object);
        User sponsor = new User();
        sponsor.put("nickname", object.getString("sponsorNickname"));
        sponsor.put("id", object.getString("sponsorObjectId"));
        sponsor.put("avatar", object.getAVFile("sponsorAvatar"));
        VideoRewardRecord record = new VideoRewardRecord();
        record.number = object.getInt("number");
        record.time = object.getCreatedAt();
        record.sponsor = sponsor;
        return record;
    }

    public Spanned describe() {
        // Html.fromHtml turns the font tag into a colored span around the points number, with the
        // nickname taken from the User built in fromMap.
        return Html.fromHtml(String.format("与 %s 视频获得 <font color=\"#fabe00\">%d</font> 积分", sponsor.getNickname(), number));
    }
}
