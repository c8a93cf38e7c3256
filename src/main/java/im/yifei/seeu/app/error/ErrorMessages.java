/*
 * Turns a numeric connection or login error code into a user-facing Chinese message through a
 * switch over ten negative codes, keeping no state.
 */
package im.yifei.seeu.app.error;

public class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        String msg ;
        switch (errorCode) {
            case -1001:
                msg = "网络不可用";
                break;
            case -1002:
                msg = "DNS 错误";
                break;

            case -1003:
                msg = "无法连接到服务器";
                break;

            case -1004:
                msg = "连接服务器超时";
                break;

            case -1009:
                msg = "数据加密传输错误";
                break;

            case -1013:
                msg = "连接断开";
                break;

            case -1014:
                msg = "其他设备登陆错误";
                break;

            case -1021:
                msg = "没有权限";
                break;

            case -1022:
                msg = "由于登录失败导致的初始化连接失败";
                break;

            case -1024:
                msg = "连接已经存在，如果之前已经存在个连接并且正在重连，如果再次调用login，会返回此error";
                break;

            // Every other code, including zero and any positive value, gets the generic
            // unknown-error text, so the result is never null.
            default:
                msg = "未知错误";
                break;

        }
        return msg;
    }
}
