/*
 * Represents one grid entry, marked by a type string: "photo" by default, or "avatar", "more" or
 * "add". setPhotoFile wraps a non-null AVFile in a new Photo and copies the file's objectId. A
 * null file leaves the item unchanged.
 */
package im.yifei.seeu.module.user2.photo;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.module.user.model.Photo;

public class PhotoItem {
    public String type = "photo";
    public Photo photo;
    public String objectId = "";

    public PhotoItem() {
    }

    public PhotoItem(String type) {
        this.type = type;
    }

    public void setPhotoFile(AVFile file) {
        if (file != null) {
            Photo p = new Photo();
            p.initPhoto(file);
            this.objectId = file.getObjectId();
            this.photo = p;
        }
    }

    public boolean isAvatar() {
        return type.equals("avatar");
    }

    public boolean isMore() {
        return type.equals("more");
    }

    public boolean isAddItem() {
        return type.equals("add");
    }
}
