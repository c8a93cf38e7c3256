/*
 * Maps a negative connection error code to a Chinese message for display. Only the listed codes
 * match exactly; every other code returns the default message.
 */
package im.yifei.seeu.app.common;

public class EMErrorFormat {
    /**
     * 格式化错误信息函数
     */
    public static String formatMessage(int errorCode) {
        // Kept for codes without a case, e.g. 0 or -1000 fall through to the default branch and
        // return this text.
        String errorMessage = "未知错误";
        switch (errorCode) {
            case -1024:
                errorMessage = "连接已经存在，如果之前已经存在个连接并且正在重连，如果再次调用login，会返回此error";
                break;
            case -1022:
                errorMessage = "由于登录失败导致的初始化连接失败";
                break;
            case -1021:
                errorMessage = "没有权限";
                break;
            case -1014:
                errorMessage = "其他设备登陆错误";
                break;
            case -1013:
                errorMessage = "连接断开";
                break;
            case -1009:
                errorMessage = "数据加密传输错误";
                break;
            case -1004:
                errorMessage = "连接服务器超时";
                break;
            case -1003:
                errorMessage = "无法连接到服务器";
                break;
            case -1002:
                errorMessage = "DNS 错误";
                break;
            case -1001:
                errorMessage = "网络不可用";
                break;
            default:
                break;
        }
        return errorMessage;
    }
}
