package im.yifei.seeu.tools;

public class LogUtils2 {

    public static void log(String data) {
        util.LogUtils.log(data);
    }
}
