/*
 * Wraps a stored comment record as an AVObject subclass, reading and writing its user, message and
 * target fields by key; getTarget returns null instead of throwing when the target cannot be read
 * or cast.
 */
package im.yifei.seeu.module.common.model;

import com.avos.avoscloud.AVObject;

import im.yifei.seeu.bean.User;

public class Comment extends AVObject {

    public User getUser() {
        return getAVUser("user",User.class);

    }

    public void setUser(User user) {
        put("user", user);
    }


    public void setTarget(Comment target) {
        put("target", target);
    }

    public void setMessage(String message) {
        put("message", message);
    }
        public Comment getTarget(){
            Comment comment = null;
            try{

                comment = cast(getAVObject("target"), Comment.class);
            }catch (Exception e){

            }


            return comment;
        }



    public String getMessage() {
        return getString("message");
    }

}
