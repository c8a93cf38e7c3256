/*
 * Records the points earned from a video with another user, parsed from a raw backend map.
 */
package im.yifei.seeu.module.mall.bean;

import android.text.Html;
import android.text.Spanned;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import im.yifei.seeu.bean.User;

import java.util.Date;
import java.util.HashMap;

public class PointHistory {

    public int get;
    public User user;

    public String image;

    public Date date;
    /**
     * Builds a bare User from the sponsor nickname, id and avatar fields. The number field becomes
     * the points earned and the record's creation time becomes the date.
     */
    public static PointHistory parse(HashMap hashMap){
        AVObject object = new AVObject();
        AVUtils.copyPropertiesFromMapToAVObject(hashMap, object);
        User user = new User();
        user.put("nickname",object.getString("sponsorNickname"));
        user.put("id",object.getString("sponsorObjectId"));
        user.put("avatar",object.getAVFile("sponsorAvatar"));
        PointHistory history = new PointHistory();
        history.get = object.getInt("number");
        history.date = object.getCreatedAt();
        history.user = user;
        return history;
    }

    /**
     * Needs user to be set, as parse does; the point count is shown coloured after the nickname.
     */
    public Spanned getContent(){
        return Html.fromHtml(String.format("与 %s 视频获得 <font color=\"#fabe00\">%d</font> 积分",user.getNickname(),get));
    }
}
