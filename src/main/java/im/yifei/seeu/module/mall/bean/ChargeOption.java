/*
 * Holds one selectable points amount; an option starts available and unselected.
 */
package im.yifei.seeu.module.mall.bean;

public class ChargeOption {
    public int points;
    public boolean selected;
    public boolean available = true;
}
