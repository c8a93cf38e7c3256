/*
 * Maps the ShortVideo data class to a Java object, mixing server fields read through AVObject
 * getters (thumbnail, user, description, playTimes, url, check, address) with plain Java fields
 * that exist only on the client, such as local paths, selection and footer flags, and list
 * position. The client-only fields are never passed to put(), so they live only on this instance.
 * Most getters for server fields turn a missing value into an empty string, so list views can bind
 * them directly.
 */
package im.yifei.seeu.module.video.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import im.yifei.seeu.bean.User;

import java.util.HashMap;

@AVClassName("ShortVideo")
public class Video extends AVObject {

    String filePath;
    public String thumbPath;

    public boolean selected;
    public boolean offline = false;
    // the footer row of the older video grids, and whether more pages follow it
    public boolean isFoot, hasMore;
    int position = 0;
    public String remark = "";

    public int getPosition() {
        return position;
    }

    public void setPosition(int p) {
        position = p;
    }

    public void setRemark(String text) {
        remark = text;
    }

    public String getThumbnailId() {
        return getString("thumbnailId");
    }

    public void setFilePath(String file) {
        filePath = file;
    }

    // The local copy of a recording: its video file, its thumbnail and whether it is uploaded.
    private String fileUrl, localUrl;
    private boolean hasUp;

    public void setFileUrl(String file) {
        fileUrl = file;
    }

    public void setLocalUrl(String thumb) {
        localUrl = thumb;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setHasUp(boolean up) {
        hasUp = up;
    }

    public boolean getHasUp() {
        return hasUp;
    }

    /**
     * Returns a 200x200 thumbnail address only when the thumbnail field holds a file. A missing
     * field, or one that holds a map or another AVObject, gives an empty string, so getAVFile is
     * never reached for a value that is not a file.
     */
    public String getLargeThumbnailUrl() {
        if (!has("thumbnail"))
            return "";
        //thumbnail不是AVFile时没有缩略图地址
        if (get("thumbnail") instanceof HashMap ||
                get("thumbnail") instanceof AVObject) {
            return "";
        }
        return getAVFile("thumbnail").getThumbnailUrl(false, 200, 200);
    }

    public void setThumbPath(String thumb) {
        thumbPath = thumb;
    }

    /**
     * Same checks as getLargeThumbnailUrl, but it asks for a 150x150 thumbnail.
     */
    public String getSmallThumbnailUrl() {
        if (!has("thumbnail"))
            return "";
        if (get("thumbnail") instanceof HashMap ||
                get("thumbnail") instanceof AVObject) {
            return "";
        }
        return getAVFile("thumbnail").getThumbnailUrl(false, 150, 150);
    }

    /**
     * Any failure while reading the user pointer is logged and gives an empty name, for example a
     * null user that makes getNickname throw.
     */
    public String getUserName() {
        String author = "";
        try {
            author = getAVUser("user", User.class).getNickname();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return author;
    }

    /**
     * If reading the user pointer throws, this falls back to User.getCurrentUser(), so the result
     * is then the signed-in user, not the video's author.
     */
    public User getUser() {
        User user = null;
        try {
            user = getAVUser("user", User.class);
        } catch (Exception e) {
            e.printStackTrace();
            user = User.getCurrentUser();
        }
        return user;
    }

    public String getDescription() {
        return has("description") ? getString("description") : "";
    }

    /**
     * Appending an empty string turns the int count into display text.
     */
    public String getPlayTimes() {
        return getInt("playTimes") + "";
    }

    public String getUrl() {
        return getString("url");
    }

    public String getFilePath() {
        return filePath;
    }

    // the thumbnail the older video lists show
    public String getImageUrl() {
        return getSmallThumbnailUrl();
    }

    // review state of the older video lists; null while the video has none
    public String getStatuse() {
        return has("check") ? getString("check") : null;
    }

    /**
     * Unlike getStatuse, a missing check field gives an empty string here, not null.
     */
    public String getCheck() {
        return has("check") ? getString("check") : "";
    }

    /**
     * A null address becomes an empty string.
     */
    public String getAddress() {
        return getString("address") == null ? "" : getString("address");
    }

}
