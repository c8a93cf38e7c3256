/*
 * Mutable record of one points-for-gift exchange, filled through setters and read through getters;
 * several setter names differ from the fields they set.
 */
package im.yifei.seeu.module.mall.bean;

import java.util.Date;

public class ExchangeRecord {
    private String giftName;
    private int points;
    private String imageUrl;
    private Date time;
    private boolean done;
    private String remark;
    private String objectId;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getGiftName() {
        return giftName;
    }

    /**
     * Stores into giftName, which getGiftName returns.
     */
    public void setName(String giftName) {
        this.giftName = giftName;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Stores into time, which getTime returns.
     */
    public void setExchangeTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Stores into done, which isSuccess returns.
     */
    public void setSuccess(boolean done) {
        this.done = done;
    }

    public boolean isSuccess() {
        return done;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
