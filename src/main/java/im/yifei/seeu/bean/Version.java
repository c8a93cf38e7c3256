/*
 * Maps the server class Version: getters read desc, url, versionCode and name from the record, and
 * the publish time from its creation time. Of the setters, only setUrl writes to the record. The
 * others set private fields that no getter reads, so their values are neither returned nor saved.
 */
package im.yifei.seeu.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.io.Serializable;
import java.util.Date;

@AVClassName("Version")
public class Version extends AVObject implements Serializable{

    private String desc;
    private String published_time;
    private String url;
    private int version_code;
    private String version_name;

    public String getDesc() {
        return getString("desc");
    }

    public Date getPublished_time() {
        return getCreatedAt();
    }

    public String getUrl() {
        return getString("url");
    }

    public int getVersion_code() {
        return getInt("versionCode");
    }

    public String getVersion_name() {
        return getString("name");
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPublished_time(String published_time) {
        this.published_time = published_time;
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
