/*
 * A comment stored in the Comments class that can be linked to the status it belongs to.
 */
package im.yifei.seeu.module.statuses.model;

import com.avos.avoscloud.AVClassName;

import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.module.common.model.Comment;

@AVClassName("Comments")
public class StatusComment extends Comment {


    public void setStatus(StatusesInfor status) {
        this.put("status",status);
    }
}
