/*
 * Turns a map-shaped cash-out entry into typed fields and renders a one-line summary of it.
 */
package im.yifei.seeu.module.mall.bean;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.util.Date;
import java.util.HashMap;

public class CashOutRecord {
    public int points;
    public int cash;
    public Date time;
    public boolean success;

    /**
     * Returns null for a null map; otherwise fills a blank AVObject from the map so its typed
     * getters read points, cash, the time string parsed to a Date, and the isSuccess flag.
     */
    public static CashOutRecord fromMap(HashMap map) {
        if (map == null) {
            return null;
        }
        AVObject object = new AVObject();
        AVUtils.copyPropertiesFromMapToAVObject(map, object);
        CashOutRecord record = new CashOutRecord();
        record.points = object.getInt("points");
        record.cash = object.getInt("cash");
        record.time = AVUtils.dateFromString(object.getString("time"));
        record.success = object.getBoolean("isSuccess");
        return record;
    }

    /**
     * Successful records mention both points and cash; failed ones mention only the points and
     * refer the user to support.
     */
    public String describe() {
        return success ? String.format("兑换了%d积分,成功提现了%d元", points, cash) :
                String.format("兑换%d积分失败,详情请咨询SeeU小秘书", points);
    }
}
