/*
 * Describes one gift exchange (gift name, point price, thumbnail URL and time) and builds it from
 * a raw backend map.
 */
package im.yifei.seeu.module.mall.bean;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.util.Date;
import java.util.HashMap;

public class ExchangeGiftHistory {
    public String name;
    public int point;
    public String imageUrl;
    public Date date;
    public boolean isSuccess;

    public ExchangeGiftHistory(String name,int point){
        this.name = name;
        this.point = point;
    }
    /**
     * Copies the map into a temporary AVObject to use its typed getters. Gift name, points and
     * image come from the nested action map, while the date comes from the outer record. Returns
     * null when there is no action map.
     */
    public static ExchangeGiftHistory parse(HashMap hashMap) {
        AVObject object = new AVObject();
        AVUtils.copyPropertiesFromMapToAVObject(hashMap, object);
        if (object.getMap("action") != null) {
            AVObject action = new AVObject();
            AVUtils.copyPropertiesFromMapToAVObject(object.getMap("action"), action);
            ExchangeGiftHistory history = new ExchangeGiftHistory(action.getString("name"),action.getInt("points"));
            // Asks for a 100 by 100 thumbnail of the gift image.
            history.imageUrl = action.getAVFile("image").getThumbnailUrl(false,100,100);
            history.date = object.getCreatedAt();
            return history;
        }
        return null;
    }
}
