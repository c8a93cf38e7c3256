/*
 * Plain data holder for one video notification: the sender's nickname and small avatar URL, a
 * message, a time, a video thumbnail URL, the video's id and the notifying user's id. Each field
 * has its own getter and setter, with no validation or defaults, so any field may be null until
 * set.
 */
package im.yifei.seeu.module.video.model;

import java.util.Date;

/**
 * 推拍 视频 通知
 *
 */
public class VideoNotifition {
    // 昵称
    private String nickname;

    //头像缩略图
    private String smallavatarurl;

    //消息
    private String messagge;

    //时间
    private Date datetime;

    //视频缩略图
    private String videoUrl;

    //视频 ID
    private String videoObjectId;

    //视频 通知userID
    private String objectId;


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public String getSmallavatarurl() {
        return smallavatarurl;
    }

    public void setSmallavatarurl(String smallavatarurl) {
        this.smallavatarurl = smallavatarurl;
    }

    public String getMessagge() {
        return messagge;
    }

    public void setMessagge(String messagge) {
        this.messagge = messagge;
    }


    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this
     * notification's time as well.
     */
    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }


    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoObjectId() {
        return videoObjectId;
    }

    public void setVideoObjectId(String videoObjectId) {
        this.videoObjectId = videoObjectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

}
