/*
 * Holds one photo's URLs, ids and upload state, and is Serializable so it can be passed around;
 * initPhoto fills the URLs and file id from an uploaded AVFile.
 */
package im.yifei.seeu.module.user.model;

import com.avos.avoscloud.AVFile;

import java.io.Serializable;

/**
 * 照片类
 */
public class Photo implements Serializable {
    public static int STATUS_NOT_UPLOAD = -1;//没上传
    public static int STATUS_UPLOADING = 0;//正在上传
    public static int STATUS_UPLOAD_COMPLETE = 1;//上传完成
    public String smallUrl;
    public String objectId;
    public String url;
    public long addTime;
    public boolean uploadFlag;
    public String fileObjectId = "";
    public String localImagePath;
    /**
     * A new photo counts as uploaded unless its status is changed.
     */
    public int uploadStatus = STATUS_UPLOAD_COMPLETE;

    public void initPhoto(AVFile file) {
        if (file != null) {
            smallUrl = file.getThumbnailUrl(false, 150, 150);
            url = file.getUrl();
            fileObjectId = file.getObjectId();
        }
    }
}
