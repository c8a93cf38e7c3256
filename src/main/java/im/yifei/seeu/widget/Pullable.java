/*
 * Lets a view tell whether a pull down or up may start.
 */
package im.yifei.seeu.widget;

public interface Pullable {
    /**
     * 判断是否可以下拉
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉
     */
    boolean canPullUp();
}
