package im.yifei.seeu.module.mall.bean;

import com.avos.avoscloud.AVObject;

/**
 * The user's points balance, read from the getUserPointsStatus result.
 */
public class Point {
    public int points;

    public static Point fromAVObject(AVObject object) {
        Point point = new Point();
        point.points = object.getInt("points");
        return point;
    }
}
