/*
 * Stores a recorded video as a local database row with its date, thumbnail, file path, address and
 * description. Its queries read every row or only the newest one by mDate.
 */
package im.yifei.seeu.module.video.model;

import im.yifei.seeu.db.VS;

import java.util.Date;
import java.util.List;

public class VideoDB extends VS {
    public Date mDate;
    public String videoPath;
    public String thum;
    public String address;
    public String description;

    public VideoDB(Date date, String thumb, String videoPath, String desc, String address) {
        thum = thumb;
        mDate = date;
        this.videoPath = videoPath;
        this.address = address;
        description = desc;
    }

    public static List<VideoDB> getAll() {
        return VS.getSelect(VideoDB.class).findAll();
    }

    /**
     * Sorting by mDate descending and limiting the query to one row gives the newest entry, or
     * null when the query returns null or no rows.
     */
    public static VideoDB getFirst() {
        List<VideoDB> videos = VS.getSelect(VideoDB.class)
                .orderBy("mDate DESC")
                .limit("1")
                .findAll();
        if (videos != null && videos.size() > 0)
            return videos.get(0);
        else
            return null;
    }
}
