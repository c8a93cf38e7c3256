/*
 * Plain data holder for a notification, filled from a JSON string by fastjson through fromJson.
 */
package im.yifei.seeu.module.common.model;

import com.alibaba.fastjson.JSON;

public class Notification2 {
    public long id;
    public String name;
    public String description;
    public String url;

    public static Notification2 fromJson(String json) {
        return JSON.parseObject(json, Notification2.class);
    }
}
