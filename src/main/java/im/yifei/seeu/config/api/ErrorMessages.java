/*
 * Turns an AVException's numeric code into a Chinese message for the user, and falls back to the
 * exception's own message for codes it does not list.
 */
package im.yifei.seeu.config.api;

import com.avos.avoscloud.AVException;

public class ErrorMessages {
    public static String getErrorMessage(AVException e) {
        String msg;
        // Each listed code has a fixed text. For example, code 210 yields the wrong-password
        // message and 124 the timeout message, while an unlisted code such as 404 reaches the
        // default branch.
        switch (e.getCode()) {
            case 0:
                msg = "连接服务器失败，请检查网络是否连接";
                break;
            case 1:
                msg = "抱歉，服务器正在火星度假，攻城狮紧急呼叫中";
                break;
            case 124:
                msg = "连接超时";
                break;
            case 127:
                msg = "手机格式出错";
                break;
            case 142:
                msg = "系统检测到你的账号存在违规内容，已被屏蔽，如有疑问，请联系工作人员";
                break;
            case 200:
                msg = "未找到该用户或请填写用户";
                break;
            case 201:
                msg = "密码不能为空";
                break;
            case 206:
                msg = "session 丢失，请重新登陆";
                break;
            case 210:
                msg = "密码错误";
                break;
            case 211:
                msg = "该用户不存在";
                break;
            case 503:
                msg = "请求过去频繁";
                break;
            case 999:
                msg = "未知错误";
                break;
            default:
                // Returns whatever getMessage gives, which Throwable allows to be null.
                msg = e.getMessage();
        }

        return msg;
    }
}
