/*
 * Wraps a stored Notification record. The status and message are read from the record's own
 * fields. The status id and notify type are kept in plain Java fields that only the setters fill.
 */
package im.yifei.seeu.module.statuses.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import im.yifei.seeu.bean.StatusesInfor;

@AVClassName("Notification")
public class Notification extends AVObject {

    private String statusId;
    private String notifyType;

    /**
     * Builds a new StatusesInfor on each call by copying the entries of the nested status map into
     * it.
     */
    public StatusesInfor getStatus() {
        StatusesInfor statusesInfor = new StatusesInfor();
        AVUtils.copyPropertiesFromMapToAVObject(getMap("status"), statusesInfor);
        return statusesInfor;
    }

    public void setStatusId(String statusId) {

        this.statusId = statusId;
    }


    public String getMessage() {
        return getString("message");
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getStatusId() {

        return statusId;
    }

    public String getNotifyType() {
        return notifyType;
    }
}
