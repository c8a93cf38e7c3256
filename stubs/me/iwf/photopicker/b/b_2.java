// Stand-in for PhotoPicker's PhotoDirectory entity (obfuscated b.b_2): one album of photos.
package me.iwf.photopicker.b;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final String name;
    private String coverPath;
    private final List<a_2> photos = new ArrayList<a_2>();

    public b_2(String name) {
        this.name = name;
    }

    /** getName */
    public String b() {
        return name;
    }

    /** setCoverPath */
    public void b(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /** getPhotos */
    public List<a_2> c() {
        return photos;
    }
}
