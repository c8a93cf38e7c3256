/*
 * Plain data holder pairing a user with a point in time.
 */
package im.yifei.seeu.module.common.model;

import im.yifei.seeu.bean.User;

import java.util.Date;

public class UserRecord {
    public User user;
    public Date time;
}
