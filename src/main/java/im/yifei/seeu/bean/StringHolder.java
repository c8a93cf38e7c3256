package im.yifei.seeu.bean;

/**
 * Mutable box for a String. Any holder of the reference may reassign value.
 */
public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
