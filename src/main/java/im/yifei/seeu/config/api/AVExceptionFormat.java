/*
 * Turns an AVException into a user-facing Chinese message chosen by its error code.
 */
package im.yifei.seeu.config.api;

import com.avos.avoscloud.AVException;

/**
 * 格式化用户的异常信息
 */
public class AVExceptionFormat {

    /**
     * Switches on e.getCode(): each listed code gets a fixed message, and any other code falls
     * back to the exception's own message. Example: code 210 returns the wrong-password text,
     * while code 202, which is not listed, returns e.getMessage(). A null e throws
     * NullPointerException.
     */
    public static String formatMessage(AVException e){
        String message;
        switch (e.getCode()){
            case 0:
                message = "连接服务器失败，请检查网络是否连接";
                break;
            case 1:
                message = "抱歉，服务器正在火星度假，攻城狮紧急呼叫中";
                break;
            case 200:
                message = "未找到该用户或请填写用户";
                break;
            case 206:
                message = "session 丢失，请重新登陆";
                break;
            case 201:
                message = "密码不能为空";
                break;
            case 210:
                message = "密码错误";
                break;
            case 211:
                message = "该用户不存在";
                break;
            case 127:
                message = "手机格式出错";
                break;
            case 503:
                message = "请求过去频繁";
                break;
            case 124:
                message = "连接超时";
                break;
            case 999:
                message = "未知错误";
                break;
            default:
                message = e.getMessage();
        }
        return message;
    }

}
