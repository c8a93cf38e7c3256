/*
 * Sends Easemob command (CMD) messages that signal call events to the other party: hanging up,
 * requesting video, and switching on a filter, optionally with a JSON mask description from
 * buildMaskJson. Each sender builds a CMD message, sets its receipt address, attaches attributes,
 * logs to Analytics or Log, then sends asynchronously with a callback. The hang-up broadcast and
 * both filter senders address the message to the static AppConfig.lastSearchText, so that value
 * has to be set before they are called. sendHangupCall and sendVideoRequest address toChatUsername
 * directly.
 */
package im.yifei.seeu.module.easemob;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.bean.User;
import util.AppConfig;
import util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallSignalSender {

    /**
     * Builds {"mask":{"index":"..","status":"0"},"platform":"Android","version":".."} with the
     * index stored as a string, so index 3 gives "index":"3"; if the package lookup throws,
     * nothing has been put yet and the result is {}.
     */
    public static String buildMaskJson(Context context, int index) {
        PackageManager manager = context.getPackageManager();
        JSONObject json = new JSONObject();
        JSONObject mask = new JSONObject();
        String appVersion = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;//获取版本信息
            int appVersionCode = info.versionCode;// 版本号
            mask.put("index", index+"");
            mask.put("status", "0");
            // accumulate on a key not yet present stores the mask object as-is, just as put would.
            json.accumulate("mask", mask);//组装成json，返回string
            json.put("platform", "Android");
            json.put("version", appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Analytics.trackScreen("发送滤镜json数据", json.toString()+"");
        return json.toString();
    }

    /**
     * Tells the party at AppConfig.lastSearchText that the video call ended, with the local user's
     * nickname as the from attribute; a current user is required, since getCurrentUser() is
     * dereferenced.
     */
    public static void sendVideoEndBroadcast() {

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody body = new CmdMessageBody( "hangupcall");
        String action = AppConfig.lastSearchText; 
        message.setReceipt(action);
        message.setAttribute("from", User.getCurrentUser().getNickname());
        message.addBody(body);
        Analytics.trackError("发送结束视频的广播", action+"发送结束视频的广播"+"type" + " video");

        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            public void onSuccess() {
                Analytics.trackError("发送结束视频的广播成功", "发送结束视频的广播成功");
            }

            @Override
            public void onProgress(int paramInt, String paramString) {
            }

            @Override
            public void onError(int paramInt, String paramString) {
            }
        });
    }

    /**
     * The action argument first names the command body, then is overwritten by lastSearchText and
     * reused as the receipt, so toChatUsername is only logged and never addresses the message.
     */
    public static void sendFilterOpen(Context context, String toChatUsername, String action, int index) {

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        Analytics.trackError("告诉对方设置了滤镜", toChatUsername+"=对方的id");
        CmdMessageBody body = new CmdMessageBody(action);
        action = AppConfig.lastSearchText;
        message.setReceipt(action);
        message.setAttribute("open", "openfilter");
        message.setAttribute("index", index);
        message.addBody(body);
        Analytics.trackError("滤镜的透传", action+"滤镜的透传");
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            public void onSuccess() {
                Analytics.trackError("成功告诉对方设置了滤镜", "成功告诉对方设置了滤镜");
            }

            @Override
            public void onProgress(int paramInt, String paramString) {
            }

            @Override
            public void onError(int paramInt, String paramString) {
            }
        });
    }
    /**
     * Like sendFilterOpen, but also attaches the mask JSON under maskOSPF; index goes into the
     * mask JSON while maskIndex becomes the message's index attribute.
     */
    public static void sendFilterOpenWithMask(Context context, String toChatUsername, String action, int index,int maskIndex) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        Analytics.trackError("告诉对方设置了滤镜", toChatUsername+"=对方的id");
        String maskJson = buildMaskJson(context,index);
        Analytics.trackError("透传面具json——message", maskJson+"");
        CmdMessageBody body = new CmdMessageBody(action);
        action = AppConfig.lastSearchText;
        message.setReceipt(action);
        message.setAttribute("open", "openfilter");
        message.setAttribute("maskOSPF", maskJson);//添加属性
        message.setAttribute("index",maskIndex);
        message.addBody(body);
        Analytics.trackError("滤镜的透传", action+"滤镜的透传");

        EMChatManager.getInstance().sendMessage(message, new EMCallBack(){
            public void onSuccess()
            {
                ToastUtils.showShort("");
                Analytics.trackError("成功告诉对方设置了滤镜", "成功告诉对方设置了滤镜");
            }
            @Override
            public void onProgress(int paramInt, String paramString){}
            @Override
            public void onError(int paramInt, String paramString){}
        });
    }
    /**
     * Addresses toChatUsername directly and skips setReceipt when it is null; progress and outcome
     * go to Log rather than Analytics.
     */
    public static void sendHangupCall(String toChatUsername) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        Analytics.trackError("告诉对方挂断电话", toChatUsername+"挂断对方的id");
        CmdMessageBody body = new CmdMessageBody("hangupcall");
        String action = toChatUsername;
        if (action != null) {
            message.setReceipt(action);
        }
        message.addBody(body);
        Log.e("发送挂断视频的透传", action+"发送挂断视频的透传");

        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            public void onSuccess() {
                Log.e("告诉对方挂断电话", "成功");
            }

            @Override
            public void onProgress(int paramInt, String paramString) {
                Log.e("告诉对方挂断电话", "正在进行");
            }

            @Override
            public void onError(int paramInt, String paramString) {
                Log.e("告诉对方挂断电话", "失败");

            }
        });
    }


    /**
     * Sends a CMD whose command is action1 to toChatUsername, with the local user's Easemob id as
     * from; action1 is final so the callback can log it.
     */
    public static void sendVideoRequest(String toChatUsername, final String action1) {

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody body = new CmdMessageBody( action1);
        String action = toChatUsername;
        message.setReceipt(action);
        message.setAttribute("from", User.getCurrentUser().getEmchatId());
        message.addBody(body);
        Analytics.trackError("发送请求视频的透传", action1+User.getCurrentUser().getEmchatId()+"发送请求视频的透传To"+toChatUsername);

        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            public void onSuccess() {
                Analytics.trackError("发送请求视频的透传发送成功", action1);
            }

            @Override
            public void onProgress(int paramInt, String paramString) {
            }

            @Override
            public void onError(int paramInt, String paramString) {
                Analytics.trackError("发送请求视频的透传发送失败", action1);
            }
        });
    }

}
