/*
 * Mutable entry pairing an amount with a label and a time; the label lives in title but is
 * accessed through setType and getType.
 */
package im.yifei.seeu.module.mall.bean;

import java.util.Date;

public class HistoryItem {
    private int amount;
    private String title;
    private Date time;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setType(String title) {
        this.title = title;
    }

    public String getType() {
        return title;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }
}
