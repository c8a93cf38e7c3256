/*
 * Payload naming the current user's object id and the chosen charge type's object id;
 * ChoosePayActivity wraps it in a PaymentRequest and serializes it to JSON.
 */
package im.yifei.seeu.module.mall.activity;

public class Data {
    public String userObjId;

    public String UbChargeTypeId;
}
