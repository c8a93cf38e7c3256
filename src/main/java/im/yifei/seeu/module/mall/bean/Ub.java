package im.yifei.seeu.module.mall.bean;

import com.avos.avoscloud.AVObject;

/**
 * The user's U-coin account, read from the getUserUbStatus result.
 */
public class Ub {
    public int balance;
    public int recharge;
    public int expired;

    public static Ub fromAVObject(AVObject object) {
        Ub ub = new Ub();
        ub.balance = object.getInt("balance");
        ub.recharge = object.getInt("recharge");
        ub.expired = object.getInt("expired");
        return ub;
    }
}
