/*
 * Mutable holder for one order plus the user shown with it (avatar, nickname, id), filled through
 * setters. Several getters are named differently from their fields: getAvatar returns avatarUrl,
 * getCost returns ubNumber and getUserId returns objectId, so callers must pair each setter with
 * its matching getter by field rather than by name.
 */
package im.yifei.seeu.module.mall.bean;

import java.util.Date;

public class OrderDetail {
    private String orderNo, productName, payStatus, remark;
    private String avatarUrl, ubNumber, nickname, objectId;
    private Date createdTime;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatar() {
        return avatarUrl;
    }

    public void setUbNumber(String ubNumber) {
        this.ubNumber = ubNumber;
    }

    /**
     * Returns the ubNumber string as stored; no parsing or number formatting happens here.
     */
    public String getCost() {
        return ubNumber;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns whatever setObjectId stored.
     */
    public String getUserId() {
        return objectId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
