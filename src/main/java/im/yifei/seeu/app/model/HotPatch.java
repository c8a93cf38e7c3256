/*
 * Maps the HotPatch cloud class to a Java type. url is read from the stored object, while path is
 * a plain in-memory field, so isValid stays false until setPath names an existing file.
 */
package im.yifei.seeu.app.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.io.File;

@AVClassName("HotPatch")
public class HotPatch extends AVObject {

    // where the downloaded patch lies on this device
    private String path;

    public String getUrl() {
        return getString("url");
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean exists() {
        return path != null && new File(path).exists();
    }

    public boolean isValid() {
        return exists();
    }
}
