/*
 * Forwards a birthday to ConstellationUtils.getConstellation and returns its sign unchanged.
 */
package im.yifei.seeu.module.user2.Utils;

import java.util.Date;

import im.yifei.seeu.module.user2.util.ConstellationUtils;

public class HoroscopeUtils {

    public static String getConstellation(Date birthday) {
        return ConstellationUtils.getConstellation(birthday);
    }
}
