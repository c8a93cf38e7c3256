/*
 * Represents one recharge (U coins bought, price paid and when), read from a backend AVObject.
 */
package im.yifei.seeu.module.mall.bean;

import com.avos.avoscloud.AVObject;

import java.util.Date;

public class RechargeHistory {
    public int ub;
    public int price;
    public Date date;

    public RechargeHistory() {
    }

    public RechargeHistory(int ub, int price, Date date) {
        this.ub = ub;
        this.price = price;
        this.date = date;
    }

    /**
     * Price comes first, then U coins: price 6 and ub 60 give a sentence saying 6 yuan bought 60 U
     * coins.
     */
    public String getTitle(){
        return String.format("成功充值%d元购买%d个U币",price,ub);
    }
    public static RechargeHistory parse(AVObject object) {
        RechargeHistory history = new RechargeHistory();
        history.ub = object.getInt("ubNumber");
        history.price = object.getInt("price");
        history.date = object.getCreatedAt();
        return history;

    }
}
