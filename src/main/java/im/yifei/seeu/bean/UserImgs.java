package im.yifei.seeu.bean;

/**
 * One image of a status: urls is the thumbnail URL, bigUrls the full-size one.
 */
public class UserImgs {
    public String urls;
    public String bigUrls;

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public void setBigUrls(String bigUrls) {
        this.bigUrls = bigUrls;
    }
}
