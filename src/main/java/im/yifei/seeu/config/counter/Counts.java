/*
 * Plain mutable holder of three public ints, each starting at zero.
 */
package im.yifei.seeu.config.counter;

public class Counts {
    public int first;
    public int second;
    public int third;
}
