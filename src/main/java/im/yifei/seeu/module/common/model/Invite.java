/*
 * A plain holder that pairs a target user with an invitation date.
 */
package im.yifei.seeu.module.common.model;

import im.yifei.seeu.bean.User;

import java.util.Date;

public class Invite {
    public User target;
    public Date inviteDate;
}
