package im.yifei.seeu.module.user2.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Star sign of a birthday.
 */
public class ConstellationUtils {
    // The day of each month on which the next sign begins.
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static String getConstellation(Date birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        int month = calendar.get(Calendar.MONTH);
        return calendar.get(Calendar.DAY_OF_MONTH) < START_DAYS[month] ? SIGNS[month] : SIGNS[month + 1];
    }

    public static String getHoroscope(Date birthday) {
        return getConstellation(birthday);
    }
}
