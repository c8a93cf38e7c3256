/*
 * One block-list entry: the blocked account and when it was blocked.
 */
package im.yifei.seeu.module.settings.model;

import com.avos.avoscloud.AVUser;

import java.util.Date;

public class BlockedUser {
    public AVUser user;
    public Date blockedAt;
}
