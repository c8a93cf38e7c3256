/*
 * Dispatches command messages from the Easemob chat SDK by their action string. A message is
 * ignored when no user is logged in or when it comes from the current user's own chat id.
 * Call-related actions become EventBus posts or local broadcasts that the video screens listen
 * for. Friend invites and announcements are saved, and filter commands store an index in
 * AppConfig.pageOffset before broadcasting. Short-video notices, announcements, blocking and
 * blacklist actions run only when the message is addressed to the current user's chat id.
 */
package im.yifei.seeu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVUser;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.app.SeeUPreferences;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import util.AppConfig;
import im.yifei.seeu.module.easemob.activity.AnnounceActivity;
import im.yifei.seeu.module.easemob.domain.SystemAnnounce;
import im.yifei.seeu.module.user.model.InviteMessage;
import im.yifei.seeu.module.launch.activity.LoginInputActivity;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;
import im.yifei.seeu.module.videocall.model.DialEvent;
import im.yifei.seeu.service.PassivityCallService;
import im.yifei.seeu.util.Analytics;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传消息接收者
 *
 */
public class CmdMessageReceiver extends BroadcastReceiver {

	/**
	 * The username is read before logout so it can be passed to the login screen. An ongoing call
	 * is ended first; if that fails, the error is only printed and logout continues. Both SDKs are
	 * then logged out, appInited is cleared, and two broadcasts ask open screens to close before
	 * the login screen starts.
	 */
	private void logoutUser(Context context){
		String username = AVUser.getCurrentUser().getUsername();
		if(VideoBaseActivity.isInCall()){
			try {
				EMChatManager.getInstance().endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AVUser.logOut();
		EMChatManager.getInstance().logout();
		SeeUApplication.getInstance().appInited = false;
//		关闭main 那个界面
		Intent intent = new Intent();
		intent.setAction("mainActivityfinish");
		context.sendBroadcast(intent);

		Analytics.trackError("application发送挂断视频的广播","发送挂断视频的广播");

		Intent intent1 = new Intent();
		intent1.setAction("ActivityDestory");
		context.sendBroadcast(intent1);

		LoginInputActivity.start(context,username );
	}


	private void onAvCallRoom(Context context,String roomId){
	}


	/**
	 * 处理来电
	 * @param message
	 */
	private void handleCallMessage(EMMessage message) {
		// A call is forwarded only while the user is matching. The target's chat id goes to
		// AppConfig.lastSearchText and a call event carrying the message time is posted. An
		// attribute error is logged and the message is dropped.
		try {
			String targetEMChat = message.getStringAttribute("targetEMChat");
			String target = message.getStringAttribute("target");
			if(VideoBaseActivity.isMatching()){

				AppConfig.lastSearchText = targetEMChat;
				EventBus.getDefault().post(new VideoCallActivity.CallEventMessage("call", target, message.getMsgTime()));
			}
		}catch (EaseMobException e){
			LogUtils.a("cmd", "error: "+e.toString());
		}
	}


	/**
	 * 处理 系统广播
	 * @param message
	 */
	private void handleAnnounce(EMMessage message,Context context) {
		// The announcement is saved even if reading an attribute fails, leaving the unread fields
		// at their defaults. Then the SDK's new-message broadcast fires, the announce counter is
		// incremented, the phone vibrates for 250 ms and the announcement screen opens.
		com.apkfuns.logutils.LogUtils.b(message);
		SystemAnnounce announce = new SystemAnnounce();
		try {
			announce.mDate = new Date(message.getMsgTime());
			announce.content = message.getStringAttribute("content");
			announce.objectId = User.getCurrentUser().getObjectId();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		announce.save();
		Intent ease_intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
		context.sendBroadcast(ease_intent);
		//自增系统公告数
		PrefsHelper.incrementAnnounceRead(context);

		//振动提醒
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(250);
		AnnounceActivity.start(context, announce.content);

	}

	/**
	 * 处理就绪广播
	 * @param message
	 */
	private void handleReadyMessage(EMMessage message) {
		try {
			String target = message.getStringAttribute("target");
			com.apkfuns.logutils.LogUtils.b(message);
			// A ready message more than 15000 ms old by its send time is ignored. For example, a
			// message sent 10 s ago posts a beCall event, while one sent 20 s ago does nothing.
			if(((new Date()).getTime() - message.getMsgTime()) > 15000){
				//已经过了电话挂断时间15秒
			}else{
				EventBus.getDefault().post(new VideoCallActivity.CallEventMessage("beCall", target, message.getMsgTime()));
			}
		}catch (EaseMobException e){
			LogUtils.a("cmd", "error: "+e.toString());
		}
	}

	/**
	 * Expects a JSON object whose mask field is itself a JSON string with an index field holding a
	 * number as text; for example, a mask of {"index":"2"} gives 2. Any JSON error gives 0, and a
	 * non-numeric index string throws NumberFormatException out of the method.
	 */
	public int parseFilterIndex(String json){
		int index = 0;
		try {
			String mask =null ;
			JSONObject text = new JSONObject(json);
			mask = text.getString("mask");
			JSONObject map = new JSONObject(mask);
			String indexStr = map.getString("index");
			index = Integer.parseInt(indexStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return index;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is handled without a logged-in user, because the later steps read the current
		// user's chat id.
		if(User.getCurrentUser() == null){
			return ;
		}
		//透传消息
		EMMessage message = intent.getParcelableExtra("message");
		String toId  =  message.getTo();
		String id  =  message.getFrom();
		CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
		final String action = cmdMsgBody.action;//获取自定义action
		com.apkfuns.logutils.LogUtils.b(cmdMsgBody);
		// Commands sent from the user's own chat id are skipped.
		if(id.equals(User.getCurrentUser().getEmchatId())){
			return;
		}
		if (action.equals("call")) {
			handleCallMessage(message);
		} else if (action.equals("ready")) {
			//可以开始视频啦
			handleReadyMessage(message);
			} else if (action.equals("addFriend")) {
			//添加好友
			InviteMessage invite = new InviteMessage();
			// These reads pass null as the default for an absent attribute, so they need no try
			// block.
			invite.oppositeId = message.getStringAttribute("oppositeId", null);
			invite.uid = message.getStringAttribute("uid", null);
			invite.name = message.getStringAttribute("name", null);
			invite.avatar = message.getStringAttribute("avatar", null);
			invite.sex = message.getStringAttribute("sex", null);
			invite.address = message.getStringAttribute("address", null);
			invite.desc = message.getStringAttribute("desc", null);
			invite.mDate = new Date(message.getMsgTime());
			invite.save();
			// The stored new-friend count is raised only after the invite is saved.
			SeeUPreferences.increaseNewFriend(context);
		}  else if(action.equals("hangupCall") || action.equals("targetPending") || action.equals("pending")){
			// hangupCall, targetPending and pending all become a DialEvent carrying the dialId.
			// Any exception, such as a missing dialId, drops the event without a trace.
			try {
				DialEvent dialEvent = new DialEvent(action,message.getStringAttribute("dialId"));
				EventBus.getDefault().post(dialEvent);
			}catch (Exception e){
			}
		} else if (action.equals("noWantVideo")) {
			// noWantVideo and answerWantVideo become matchingcall and startcall broadcasts, each
			// with the message's recipient id toId sent under the key from.
			Intent startcall = new Intent();
			startcall.setAction("matchingcall");
			startcall.putExtra("from",toId);
			context.sendBroadcast(startcall);
			Analytics.trackError("收到不想视频的广播","收到不想视频的广播");
		} else if (action.equals("answerWantVideo")) {
			Intent startcall = new Intent();
			startcall.setAction("startcall");
			startcall.putExtra("from",toId);
			context.sendBroadcast(startcall);
			Analytics.trackError("收到想要视频的广播","收到想要视频的广播");
		} else if (action.equals("passivityMatch")) {
			LogUtils.b("收到被动匹配透传");
			// Passive match requests are forwarded only when the random preference is on.
			if(PrefsHelper.isRandom(context)){
				context.sendBroadcast(PassivityCallService.createBroadcastIntent());
			}
		} else if (action.equals("hangupcall")) {
			Intent ishangup = new Intent();
			ishangup.setAction("ishangup");
			ishangup.putExtra("from",toId);
			context.sendBroadcast(ishangup);
			Analytics.trackError("收到挂断视频的广播","收到挂断视频的广播");
		}else if (action.equals("openfilter")) {
			// maskOSPF defaults to "-1" when absent, which resets pageOffset to 0. Otherwise the
			// index parsed from it becomes the offset before openFilter is broadcast.
			String maskOspf = message.getStringAttribute("maskOSPF", "-1");
//				收到对方透传 过来的滤镜消息里，index
			Analytics.trackError("收到对方透传来的滤镜消息",""+maskOspf);
			if(!maskOspf.equals("-1")){
				AppConfig.pageOffset = parseFilterIndex(maskOspf);
			}else{
				AppConfig.pageOffset = 0;
			}
			Analytics.trackError("收到对方滤镜下标index",""+AppConfig.pageOffset);
			Intent openfilter = new Intent();
			openfilter.setAction("openFilter");
			context.sendBroadcast(openfilter);
			Analytics.trackError("收到开启滤镜的广播","收到开启滤镜的广播");
		}else if (action.equals("closefilter")) {
			Intent closefilter = new Intent();
			closefilter.setAction("closeFilter");
			context.sendBroadcast(closefilter);
			Analytics.trackError("收到关闭滤镜的广播","收到滤镜的广播");
		}   else if (toId.equals(User.getCurrentUser().getEmchatId())) {
			Analytics.trackError("收到发给别人透传的广播了","-"+action+toId+"收到来自的广播"+id);
			if (action.equals("wantVideo")){
			}else if (action.equals("openfilter")) {
				String maskOspf = message.getStringAttribute("maskOSPF", "-1");
//				收到对方透传 过来的滤镜消息里，index
				Analytics.trackError("收到对方透传来的滤镜消息",""+maskOspf);
				if(!maskOspf.equals("-1")){
					AppConfig.pageOffset = parseFilterIndex(maskOspf);
				}else{
					AppConfig.pageOffset = 0;
				}
				Analytics.trackError("收到对方滤镜下标index",""+AppConfig.pageOffset);
				Intent openfilter = new Intent();
				openfilter.setAction("openFilter");
				context.sendBroadcast(openfilter);
				Analytics.trackError("收到开启滤镜的广播","收到开启滤镜的广播");
			} else if (action.equals("commented")) {
			} else if (action.equals("shortVideoCommented")) {
//				收到拍拍评论的广播
				PrefsHelper.incrementPatRead(context);
				LogUtils.a("收到拍拍评论的广播","收到拍拍评论的广播"+PrefsHelper.getPatRead(context));

				// The notice is saved with the commenter's nickname, the message's string form and
				// a formatted timestamp. An attribute error skips only the notice, and patComment
				// is still broadcast.
				String date = DateUtils.getTimestampString(new Date(message.getMsgTime()));
				try {
					String nickname1 = message.getStringAttribute("nickname");
					PrefsHelper.savePatNotice(context, nickname1 + "评论了你的视频", message+"",  date);
					LogUtils.b("收到拍拍通知"+nickname1+"2222收到视频评论透传"+date);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				Intent patcomment = new Intent();
				patcomment.setAction("patComment");
				context.sendBroadcast(patcomment);
			} else if (action.equals("shortVideoLike")) {
				//收到拍拍点赞透传
				PrefsHelper.incrementPatLikedRead(context);
				// A like raises the liked counter and saves the notice twice: in the general
				// notice list, and in the liked list with the video thumbnail. A missing nickname
				// or thumbnail skips both saves, but patLiked is still broadcast.
				String date = DateUtils.getTimestampString(new Date(message.getMsgTime()));
				Log.e("拍拍点赞通知", date);
				try {
					String nickname1 = message.getStringAttribute("nickname");
					Log.e("拍拍点赞通知", nickname1);
					String videothumbnail = message.getStringAttribute("videothumbnail");
					Log.e("拍拍点赞通知", videothumbnail);
					Log.e("透传短视频图片url", videothumbnail);
					PrefsHelper.savePatNotice(context, nickname1 + "赞了你的拍拍视频", message+"",  date);
					PrefsHelper.savePatLikedNotice(context,nickname1,message + "",date,videothumbnail);
					Analytics.trackError("收到拍拍点赞通知",nickname1+"2222收到视频被赞透传"+date);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				Intent patLiked = new Intent();
				patLiked.setAction("patLiked");
				context.sendBroadcast(patLiked);
				Log.e("拍拍点赞通知","发送广播");
			} else if(action.equals("announce")){
				//公告通知
				LogUtils.b("收到系统公告");
				handleAnnounce(message,context);
			} else if(action.equals("BlockUser")){
				//用户被封禁，退出登录并跳到登陆界面
				logoutUser(context);
			} else if(action.equals("userblack")){
//				私聊加入到黑名单里
				Intent ease_intent = new Intent("userblack");
				// Blacklist changes are rebroadcast under the same action name, with the sender's
				// chat id as the from extra.
				ease_intent.putExtra("from",message.getFrom());
				context.sendBroadcast(ease_intent);
			} else if(action.equals("unuserblack")){
//				私聊移除出黑名单
				Intent ease_intent = new Intent("unuserblack");
				ease_intent.putExtra("from",message.getFrom());
				context.sendBroadcast(ease_intent);
			}else if(action.equals("AVCALL")){
				try {
					// AVCALL passes the roomId to onAvCallRoom; a missing roomId is only printed.
					onAvCallRoom(context, message.getStringAttribute("roomId"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
