/*
 * Builds a purchase summary from an AVObject, taking the coin count from ubNumber, the price, and
 * the object's own creation time.
 */
package im.yifei.seeu.module.mall.bean;

import com.avos.avoscloud.AVObject;

import java.util.Date;

public class UCoinPurchase {
    public int uCoins;
    public int price;
    public Date createdTime;

    public static UCoinPurchase fromObject(AVObject object) {
        UCoinPurchase purchase = new UCoinPurchase();
        purchase.uCoins = object.getInt("ubNumber");
        purchase.price = object.getInt("price");
        purchase.createdTime = object.getCreatedAt();
        return purchase;
    }

    /**
     * The price comes first in the message and the coin count second, matching the argument order.
     */
    public String describe() {
        return String.format("成功充值%d元购买%d个U币", price, uCoins);
    }
}
