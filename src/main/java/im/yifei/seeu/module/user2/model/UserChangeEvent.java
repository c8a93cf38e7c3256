/*
 * Carries a user together with an int code for what changed, compared against the three constants;
 * only the code has a getter.
 */
package im.yifei.seeu.module.user2.model;

import im.yifei.seeu.bean.User;

public class UserChangeEvent {
    public final static int ChangePhoto=0;
    public final static int ChangeBaseInfo=1;
    public final static int changePaiPai=2;

    private User user;
    private int changeType=-1;

    public UserChangeEvent(User user,int changeType){
        this.user=user;
        this.changeType=changeType;
    }

    public int getChangeType(){
        return changeType;
    }
}
