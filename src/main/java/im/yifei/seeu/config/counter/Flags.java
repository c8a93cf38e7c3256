/*
 * Plain mutable holder of five public booleans, each starting false.
 */
package im.yifei.seeu.config.counter;

public class Flags {
    public boolean first;
    public boolean second;
    public boolean third;
    public boolean fourth;
    public boolean fifth;
}
