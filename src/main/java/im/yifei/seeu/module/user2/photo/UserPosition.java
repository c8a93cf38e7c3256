/*
 * Pairs a User with an integer position, both set by the only constructor; just the position has a
 * getter.
 */
package im.yifei.seeu.module.user2.photo;

import im.yifei.seeu.bean.User;

public class UserPosition {

    private User user;
    private int position = -1;

    public UserPosition(User user, int position) {
        this.user = user;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
