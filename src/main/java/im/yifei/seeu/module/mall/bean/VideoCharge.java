/*
 * Holds one video price option; canSelect starts true and isSelect starts false.
 */
package im.yifei.seeu.module.mall.bean;

public class VideoCharge {

    public int price;
    public boolean canSelect = true;
    public boolean isSelect;

    public VideoCharge(){}

    public VideoCharge(int price){
        this.price = price;
    }

}
