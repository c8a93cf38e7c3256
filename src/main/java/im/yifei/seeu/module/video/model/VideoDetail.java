/*
 * Holds a video's display details (title, author, url, date, location, remark and tag), with one
 * getter and one setter for each field and no checks. Every field stays null until it is set. The
 * Date is kept by reference, so a later change to the passed Date also changes this object's date.
 */
package im.yifei.seeu.module.video.model;

import java.util.Date;

public class VideoDetail {
    private String title;
    private String author;
    private String url;
    private Date date;
    private String location;
    private String remark;
    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
