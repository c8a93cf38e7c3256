/*
 * Stores a Comment in the VideoComments class and ties it to its video through the shortVideo
 * pointer field.
 */
package im.yifei.seeu.module.video.model;

import com.avos.avoscloud.AVClassName;

import im.yifei.seeu.module.common.model.Comment;

@AVClassName("VideoComments")
public class VideoComment extends Comment {
    //关联的视频
    public void setVideo(Video video) {
        put("shortVideo", video);
    }

}
