/*
 * Pairs a list position with a Video; the video is null until setVideo is called, and both values
 * can be changed later.
 */
package im.yifei.seeu.bean;

import im.yifei.seeu.module.video.model.Video;

public class VideoEntry {
    private int position;
    private Video video;

    public VideoEntry(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
