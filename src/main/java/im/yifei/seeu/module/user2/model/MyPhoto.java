/*
 * Wraps a photo list item with a string flag that marks it as an ordinary photo (the default
 * "photo"), the avatar, a "more" entry or an "add" entry. initPhoto builds the inner Photo from a
 * cloud file and keeps that file's object id.
 */
package im.yifei.seeu.module.user2.model;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.module.user2.photo.PhotoItem;

public class MyPhoto extends PhotoItem {
    public static final String FLAG_AVATAR="avatar";
    public static final String FLAG_MORE="more";
    public static final String FLAG_ADD="add";

    public String flag="photo";
    public String fileObjectId="";

    public MyPhoto(){
    }
    public MyPhoto(String flag){
        this.flag=flag;
    }

    /**
     * Each check compares the flag by string equality, so a flag set to any other value matches
     * none of the three.
     */
    public boolean isAvatar(){
        return flag.equals(FLAG_AVATAR);
    }
    public boolean isMore(){
        return flag.equals(FLAG_MORE);
    }
    public boolean isAddItem(){
        return flag.equals(FLAG_ADD);
    }

    public void initPhoto(AVFile avFile){
        Photo photo=new Photo();
        photo.initPhoto(avFile);
        this.fileObjectId=avFile.getObjectId();
        this.photo=photo;
    }
}
