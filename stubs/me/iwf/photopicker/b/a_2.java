// Stand-in for PhotoPicker's Photo entity (obfuscated b.a_2): a picked image and its MediaStore id.
package me.iwf.photopicker.b;

public class a_2 {
    private final int id;
    private final String path;

    public a_2(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a_2 && ((a_2) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
