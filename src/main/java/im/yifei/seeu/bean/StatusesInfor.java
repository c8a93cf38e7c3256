/*
 * Wraps a server Status record whose content, address, author, comment count, like list and image
 * files are read with defaults where missing. Alongside the record the class keeps client-only
 * state that is never saved: list-row flags, a cached like result, a like count, a page count and
 * a list of image URL pairs. getSmallImages stays empty until parse has run. isLiked and
 * getLikeCount each compute their value from likesArray once and then reuse it.
 */
package im.yifei.seeu.bean;

import com.alibaba.fastjson.annotation.JSONType;
import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson leaves the likes property out of JSON output.
 */
@JSONType(ignores = {"likes"})
@AVClassName("Status")
public class StatusesInfor extends AVObject {

    List<String> tags = new ArrayList<>();
    public boolean checked = false;
    public boolean expanded = false;
    public boolean isFooter, isLoading;

    private String statusId;
    private ArrayList<UserImgs> imageList = new ArrayList<>();

    // likeChecked marks that liked has been computed from likesArray; until then, a value from
    // setLiked is overwritten by the first isLiked call.
    boolean likeChecked = false;
    boolean liked = false;
    // -1 means not yet known; getLikeCount replaces it with the size of likesArray on first use.
    int likeCount = -1;
    int pageCount = 1;

    public void setCommentCount(int commentCount) {
        put("commentCount", commentCount);
    }

    public String getShareCount() {
        return "0";
    }

    public void setUser(User source) {
        put("source", source);
    }

    public void setContent(String content) {
        put("content", content);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getId() {
        return getObjectId();
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public String getStatusId() {
        return getObjectId();
    }

    public void setLikeCount(String likeCount) {
        // Throws NumberFormatException if the text is not a decimal integer; a parsed value is
        // then returned by getLikeCount instead of the likesArray size.
        this.likeCount = Integer.parseInt(likeCount);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getPageCount() {
        return "" + pageCount;
    }

    public ArrayList<UserImgs> getSmallImages() {
        return imageList;
    }

    public String getCreatedTime() {
        // Milliseconds since the epoch, as text; the record must already have a creation time.
        return getCreatedAt().getTime() + "";
    }

    public String getContent() {
        return !has("content") ? "" : getString("content");
    }

    public String getAddress() {
        return !has("address") ? "" : getString("address");
    }

    public User getUser() {
        return getAVUser("source", User.class);
    }

    public String getCommentCount() {
        // commentCount must be present, since the value is turned to text with no default.
        return get("commentCount").toString();
    }

    public List<AVUser> getLikes() {
        return !has("likesArray") ? new ArrayList<AVUser>() : getList("likesArray");
    }

    public boolean isLiked() {
        if (!likeChecked) {
            boolean likeHim = false;
            for (int i = 0; i < getLikes().size(); i++) {
                // Compares object ids, not references, so likes loaded as separate objects still
                // match the current user.
                if (User.getCurrentUser().getObjectId().equals(getLikes().get(i).getObjectId())) {
                    likeHim = true;
                    break;
                }
            }

            liked = likeHim;
            likeChecked = true;
        }

        return liked;
    }

    public String getLikeCount() {
        if (likeCount == -1)
            likeCount = getLikes().size();
        return "" + likeCount;
    }

    public List<AVFile> getImages() {
        return !has("images") ? new ArrayList<AVFile>() : getList("images");
    }

    // Rebuilds imageList from "images" on every call. Null files are skipped; thumbnails are
    // 200x200.
    public void parse() {
        imageList.clear();
        if (has("images")) {
            List<AVFile> files = getList("images");

            for (int i = 0; i < files.size(); i++) {
                AVFile file = files.get(i);
                if (file != null) {
                    UserImgs imgs = new UserImgs();
                    imgs.setBigUrls(file.getUrl());
                    imgs.setUrls(file.getThumbnailUrl(false, 200, 200));
                    imageList.add(imgs);
                }
            }
        }
    }
}
