/*
 * Mutable holder pairing an AVUser with a creation Date.
 */
package im.yifei.seeu.module.settings.modle;

import com.avos.avoscloud.AVUser;

import java.util.Date;

public class Block {
    public Date createdTime;
    public AVUser user;
}
