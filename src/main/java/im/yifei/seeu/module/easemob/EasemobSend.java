/*
 * Static helpers that each build an Easemob CMD message, set its recipient and attributes, and
 * send it through EMChatManager. A CMD message carries an action string instead of chat text, and
 * the receiving side tells messages apart by that action and by the attribute keys, so both must
 * match what the receiver reads. The helpers share no state of their own. They read the current
 * user and the static Utils.OPPOSITE_ID, which the filter and end-video helpers use as the
 * recipient, so it must be set before they are called. Sending is asynchronous, and most callbacks
 * only log.
 */
package im.yifei.seeu.module.easemob;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import im.yifei.seeu.bean.User;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EasemobSend {

    /**
     * 測試
     */
    public static void easemobAnnounce() {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action="announce";//action可以自定义，在广播接收时可以收到
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // The recipient is the current user's own Easemob id, so this announcement goes to the
        // sender's own account.
        cmdMsg.setReceipt(User.getCurrentUser().getEmchatId());
        cmdMsg.setAttribute("content","测试111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
        cmdMsg.addBody(cmdBody);
        // sendMessage returns at once; the callback reports the result later and here only logs
        // it.
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.e("发送请求视频的透传发送成功","");
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.e("发送请求视频的透传发送失败","");
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }



    /**
     * 环信请求视频
     */
    public static void easemobChat(String oppsiteId,String action) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        cmdMsg.setReceipt(oppsiteId);
        // The "from" attribute carries the app user id from getId, whereas easemobAccountVideo
        // sends the Easemob id from getEmchatId.
        cmdMsg.setAttribute("from", User.getCurrentUser().getId());
        cmdMsg.addBody(cmdBody);
        AppLog.e("发送请求视频的透传",action+User.getCurrentUser().getId()+"发送请求视频的透传To"+oppsiteId);
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                AppLog.e("发送请求视频的透传发送成功",action);
            }

            @Override
            public void onError(int i, String s) {
                AppLog.e("发送请求视频的透传发送失败",action);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 环信通知对方挂断通话
     */
    public static void easemobHangUp(String oppsiteId) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);


        AppLog.e("告诉对方挂断电话",oppsiteId+"挂断对方的id");
        String action="hangupcall";
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        String toUsername=oppsiteId;
        // A null oppsiteId leaves the recipient unset; the message is still built and sent.
        if (toUsername!=null){
            cmdMsg.setReceipt(toUsername);
        }

        cmdMsg.addBody(cmdBody);
        Log.e("发送挂断视频的透传",toUsername+"发送挂断视频的透传");
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.e("告诉对方挂断电话","成功");
            }

            @Override
            public void onProgress(int i, String s) {
                Log.e("告诉对方挂断电话","正在进行");
            }

            @Override
            public void onError(int i, String s) {
                Log.e("告诉对方挂断电话","失败");
            }
        });
    }

    /**
     * 告诉对方设置了滤镜
     */
    public static void easemobFilter(Context context,String oppsiteId,String straAction,int index) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);


        AppLog.e("告诉对方设置了滤镜",oppsiteId+"=对方的id");
        String action=straAction;
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // The recipient comes from the shared Utils.OPPOSITE_ID, not from the oppsiteId parameter,
        // which is only logged.
        String toUsername= Utils.OPPOSITE_ID;
        cmdMsg.setReceipt(toUsername);

        cmdMsg.setAttribute("open", "openfilter");
        // index is stored as an int attribute, so the receiver must read it as an int.
        cmdMsg.setAttribute("index", index);
        cmdMsg.addBody(cmdBody);
        AppLog.e("滤镜的透传",toUsername+"滤镜的透传");
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

            @Override
            public void onSuccess() {
                AppLog.e("成功告诉对方设置了滤镜","成功告诉对方设置了滤镜");
            }

            @Override
            public void onProgress(int i, String s) {

            }
            @Override
            public void onError(int i, String s) {
            }
        });
    }
    /**
     * 告诉对方滤镜
     */
    public static void easemobFilter(Context context,String oppsiteId,String straAction,int identify,int index ) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);

        AppLog.e("告诉对方设置了滤镜",oppsiteId+"=对方的id");
        // identify goes into the JSON mask, for example identify 3 gives a mask index of "3",
        // while the separate index argument is sent as its own int attribute below.
        String message = easemobFilterJson(context,identify);
        AppLog.e("透传面具json——message",""+message);
        String action=straAction;
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        // As in the other easemobFilter, the recipient is the shared Utils.OPPOSITE_ID and
        // oppsiteId is only logged.
        String toUsername= Utils.OPPOSITE_ID;

        cmdMsg.setReceipt(toUsername);
        cmdMsg.setAttribute("open", "openfilter");
        // The JSON text travels as a single string attribute under "maskOSPF".
        cmdMsg.setAttribute("maskOSPF", message);
        cmdMsg.setAttribute("index", index);
        cmdMsg.addBody(cmdBody);
        AppLog.e("滤镜的透传",toUsername+"滤镜的透传");
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                NotificationsUtil.newShow("");
                AppLog.e("成功告诉对方设置了滤镜","成功告诉对方设置了滤镜");
            }
            @Override
            public void onProgress(int i, String s) {
            }
            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * 透传面具json
     * @param context
     * @param index
     * @return
     */
    public static String easemobFilterJson(Context context,int index) {
        PackageManager pm =context.getPackageManager();
        JSONObject obj =new JSONObject();
        JSONObject jsonmask=new JSONObject();
        try {
        // getPackageInfo runs before any key is added, so if it throws NameNotFoundException, obj
        // stays empty and "{}" is returned.
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        String versionName =pi.versionName;
        int versionCode= pi.versionCode;
            // Both mask values are stored as strings, for example index 3 becomes "3", and status
            // is always "0".
            jsonmask.put("index", ""+index);
            jsonmask.put("status","0");
        // accumulate on a key that is not yet present stores the object itself, so the result
        // looks like
        // {"mask":{"index":"3","status":"0"},"platform":"Android","version":versionName}.
        obj.accumulate("mask", jsonmask);
        obj.put("platform","Android");
        obj.put("version",versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppLog.v("发送滤镜json数据",""+obj.toString());
        // Returns even after a caught exception, holding whatever keys were added before it.
        return obj.toString();
    }

    /**
     * 环信添加好友的广播
     */
    public static void easemobAddFriend(String oppsiteId,EMCallBack callBack,String avatarUrl,String nickname,String area,String contact_id) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action="users/contacts/request";
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        String toUsername=oppsiteId;
        cmdMsg.setReceipt(toUsername);
        // The receiver reads these exact keys, including "adrea" for the area, so renaming any key
        // changes what the other side sees.
        cmdMsg.setAttribute("from", User.getCurrentUser().getId());
        cmdMsg.setAttribute("avatar", avatarUrl);
        cmdMsg.setAttribute("nickname", nickname);
        cmdMsg.setAttribute("adrea", area);
        cmdMsg.setAttribute("contact_id", contact_id);
        cmdMsg.addBody(cmdBody);
        AppLog.e("发送请求视频的广播",toUsername+"发送请求视频的广播type video");

        // The caller's callback gets the success or error directly; this helper adds no logging or
        // handling of its own.
        EMChatManager.getInstance().sendMessage(cmdMsg, callBack);
    }
    /**
     * 结束视频方发广播给对方
     */
    public static void  easemobAccountVideo() {

        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Uses the same "hangupcall" action as easemobHangUp but takes its recipient from
        // Utils.OPPOSITE_ID.
        String action="hangupcall";
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        String toUsername= Utils.OPPOSITE_ID;
        cmdMsg.setReceipt(toUsername);
        // Unlike easemobChat, "from" here is the current user's Easemob id.
        cmdMsg.setAttribute("from", User.getCurrentUser().getEmchatId());
        cmdMsg.addBody(cmdBody);
        AppLog.e("发送结束视频的广播",toUsername+"发送结束视频的广播type video");

        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                AppLog.e("发送结束视频的广播成功","发送结束视频的广播成功");
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }
}
