/*
 * Plain holder for a payment's channel and amount, plus the user and charge-type ids copied from a
 * Data object.
 */
package im.yifei.seeu.module.mall.activity;

public class PaymentRequest {
    public String channel;
    public int amount;
    public String userObjId;
    public String UbChargeTypeId;

    public PaymentRequest(String channel, int amount, Data data) {
        this.channel = channel;
        this.amount = amount;
        this.userObjId = data.userObjId;
        this.UbChargeTypeId = data.UbChargeTypeId;
    }
}
