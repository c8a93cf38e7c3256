package im.yifei.seeu.module.mall.bean;

import java.util.Date;

/**
 * Holder for one exchange entry. remark has a setter but no getter, so this class never hands it
 * back out.
 */
public class ExchangeRecord {
    private String giftName;
    private int points;
    private String imageUrl;
    private Date time;
    private boolean done;
    private String remark;

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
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

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
