/*
 * Runs a one-to-one or group chat screen on top of the chat SDK's conversation object. Each
 * outgoing message (text, image, voice, video, file or location) is built with sender and
 * recipient attributes, added to the conversation, and shown through MessageAdapter.refresh.
 * Incoming messages, read and delivery acks, blacklist changes and refresh requests arrive as
 * broadcasts; they are registered in onCreate and initData and unregistered in onDestroy. Camera,
 * gallery, file, map and context-menu results come back through onActivityResult, keyed by request
 * code. The fields atBottom, unreadCount and the saved scroll position tie the scroll listener,
 * the receivers and the adapter's refresh callback together.
 */
package im.yifei.seeu.module.easemob.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.counter.Flags;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.common.model.Notification2;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.module.easemob.VoicePlayer;
import im.yifei.seeu.module.easemob.adapter.ExpressionAdapter;
import im.yifei.seeu.module.easemob.adapter.MessageAdapter;
import im.yifei.seeu.module.easemob.adapter.ViewPagerAdapter;
import im.yifei.seeu.module.easemob.utils.CameraFileHolder;
import im.yifei.seeu.module.easemob.utils.ImageUrlResolver;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.mall.activity.SendGiftActivity;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.AppConfig;
import util.CommonUtils;
import util.ToastUtils;
import im.yifei.seeu.widget.ExpandGridView;
import im.yifei.seeu.widget.PasteEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends BaseEaseActivity implements OnClickListener {

	/**
	 * Values of the "chatType" intent extra. initData falls back to CHATTYPE_SINGLE when the extra
	 * is missing. Any other value takes the group path, which reads "groupId" instead of "userId"
	 * and marks every outgoing message as GroupChat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The public
	 * ones can be named from other classes. TEXT, VOICE, PICTURE, LOCATION, FILE and VIDEO (5, 6,
	 * 7, 8, 10, 14) all lead to resendMessage on RESULT_OK. EMPTY_HISTORY clears the conversation.
	 */
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	private static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_FILE = 10;
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_VIDEO = 14;
	
	/**
	 * CAMERA pairs with takePhoto, LOCAL with selectImage, and ADD_TO_BLACKLIST blocks the sender
	 * of the message at the returned "position".
	 */
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
	
	/**
	 * SELECT_VIDEO expects "dur" in milliseconds and "path" back from ImageGridActivity.
	 * SELECT_FILE expects a content or file Uri.
	 */
	private static final int REQUEST_CODE_SELECT_VIDEO = 23;
	private static final int REQUEST_CODE_SELECT_FILE = 24;


	/**
	 * Clipboard prefix marking an image path. In the paste branch every occurrence is stripped
	 * with replace, so "EASEMOBIMG/sdcard/a.jpg" is sent as the image "/sdcard/a.jpg".
	 */
	public static final String COPY_IMAGE = "EASEMOBIMG";
	/**
	 * Overlay and hint shown only while the press-to-speak control is held; VoiceTouchListener
	 * switches them.
	 */
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	private ListView messageList;
	private PasteEditText inputEditText;

	/**
	 * While keyboardModeButton is visible, the screen is in voice mode. The emoji grid checks this
	 * visibility and ignores taps in that mode.
	 */
	private View keyboardModeButton;
	private ImageView voiceModeButton;
	private ImageView sendButton;
	private LinearLayout pressToSpeakButton;

	// emoji表情
	private LinearLayout emojiContainer;
	// 按钮
	private LinearLayout buttonContainer;
	// 表情按钮
	private ImageView emoticonButton;
	// 加载更多进度条
	private ProgressBar loadMoreProgress;
	/**
	 * moreLayout is the bottom panel that more() toggles; buttonContainer and emojiContainer are
	 * switched alongside it to pick which content shows.
	 */
	private Button moreButton;
	private LinearLayout moreLayout;

	/**
	 * Registered with priority 5 and aborts the broadcast, so receivers of lower priority do not
	 * get new-message broadcasts while this screen is alive.
	 */
	private NewMessageReceiver newMessageReceiver;

	// 语音
	private VoiceRecorder voiceRecorder;

	// 复制消息
	private ClipboardManager clipboardManager;

	/**
	 * Used only by hideKeyboard, which needs the focused view's window token.
	 */
	private InputMethodManager inputMethodManager;

	// 表情代码
	private final String[] emojiCodes = {
			"滴汗",
			"亲一个",
			"二",
			"睡觉",
			"生气",
			"切",
			"丧尸",
			"\u5455\u5410",
			"晕",
			"音乐",
			"恶魔",
			"涂鸦",
			"大笑",
			"可爱",
			"微笑",
			"花心",
			"炸弹",
			"三横",
			"猫猫",
			"忍者",
			"宿醉",
			"\u5486\u54ee",
			"发火",
			"受伤",
			"怒",
			"抽烟",
			"难受",
			"瞪眼",
			"傲慢",
			"斜眼",
			"大哭",
			"亮眼",
			"无奈",
			"啥",
			"\u559d\u9189",
			"笑晕",
			"流口水",
			"\u6d41\u6c13",
			"加油",
			"卖萌",
			"凶狠",
			"挨打",
			"鬼脸",
			"炮灰",
			"无语",
			"小偷",
			"破蛋",
			"颓废",
			"哼",
			"昏睡",
			"打哈欠",
			"阴险",
			"\u53f9\u6c14",
			"害怕",
			"洋葱头",
			"\u60ca\u5446",
			"吐槽",
			"委屈",
			"流口水",
			"藐视",
			"哼歌",
			"迷糊",
			"嘻哈",
			"汗",
			"\u7325\u7410",
			"\u641e\u7838\u4e86",
			"奋斗",
			"天真" };
	/**
	 * emojiNames ("ee_1".."ee_68") and emojiLabels (copied from emojiCodes) are matched by index.
	 * Each page slices both with the same bounds, so the 68 codes and the count given to
	 * buildEmojiNames must stay equal and in the same order.
	 */
	private List<String> emojiNames;
	private List<String> emojiLabels;

	// 消息已读回执
	private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read acks come as an ordered broadcast at priority 5; aborting stops lower-priority
			// receivers from also handling it.
			abortBroadcast();
			String msgId = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			// The conversation is looked up by the ack's "from" id. If either the conversation or
			// the message is missing, nothing is marked, but the list is still redrawn.
			EMConversation ackConversation = EMChatManager.getInstance().getConversation(from);
			if (ackConversation != null) {
				EMMessage msg = ackConversation.getMessage(msgId);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			messageAdapter.notifyDataSetChanged();
		}
	};

	// 消息送达回执
	private BroadcastReceiver deliveryAckReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same flow as ackReceiver, but it sets isDelivered instead of isAcked, for delivery
			// acks.
			abortBroadcast();
			String msgId = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation ackConversation = EMChatManager.getInstance().getConversation(from);
			if (ackConversation != null) {
				EMMessage msg = ackConversation.getMessage(msgId);
				if (msg != null) {
					msg.isDelivered = true;
				}
			}
			messageAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Thirteen microphone frames (01 to 10, then 12 to 14), so valid indexes are 0 to 12.
	 */
	private Drawable[] recordDrawables;
	private int chatType;
	/**
	 * Fetched in initData only when the SDK reports a login. Every send, delete and clear path
	 * writes through this object.
	 */
	private EMConversation conversation;
	private String chatId;
	private MessageAdapter messageAdapter;
	/**
	 * Target file of the last camera capture. It is also stored in CameraFileHolder.cameraFile so
	 * onActivityResult can recover the path when this field is null.
	 */
	private File cameraFile;
	private ImageView oppositeAvatarView;

	/**
	 * Added to EMGroupManager in initData and removed in onDestroy; it closes the screen when the
	 * user is removed from this group.
	 */
	private ChatActivity.GroupRemoveListener groupRemoveListener;
	/**
	 * Screen-dim wake lock held from finger-down to finger-up while recording, and released in
	 * onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	private EMGroup group;

	private ImageView menuButton;
	private ImageView closeMenuButton;
	private ImageView attentionButton;
	private ImageView cancelAttentionButton;

	private ImageView removeFriendButton;
	private ImageView reportButton;
	private ImageView blacklistButton;
	private ImageView clearChatButton;
	private ImageView videoCallButton;
	private ImageView videoForbidButton;
	private ImageView giftButton;
	private RelativeLayout menuContainer;
	/**
	 * Set in initData and cleared in onDestroy; it points at the live chat screen, or null once
	 * destroyed.
	 */
	public static ChatActivity instance = null;
	/**
	 * Page size for both the initial database load and each scroll-to-top load. A batch with fewer
	 * than 20 messages sets hasMore to false and ends paging.
	 */
	private final int pageSize = 20;
	/**
	 * isLoading and hasMore gate the scroll-to-top load, so no query runs once a short batch has
	 * come back.
	 */
	private boolean isLoading;
	private boolean hasMore = true;
	/**
	 * Filled from intent extras in onCreate; getStringExtra gives null for a missing extra. Every
	 * outgoing message copies these into its opposite* attributes, next to the current user's own*
	 * attributes.
	 */
	private String oppositeAvatar = "";
	private String oppositeName = "";
	private String oppositeObjectId;
	
	/**
	 * Banner counting messages that arrived while the list was not at the bottom. Tapping it jumps
	 * to the end and resets the count.
	 */
	private RelativeLayout unreadLayout;
	private TextView unreadCountView;
	/**
	 * Static index read by resendMessage, both to pick the message and to scroll to it.
	 */
	static int selectedMessagePosition ;
	private GetNewMessageReceiveBroadCast getNewMessageReceiver;
	private BlackReceiveBroadCase blackReceiver;
	private RefreshReceiveBroadCast refreshReceive;
	private LinearLayout blackLayout;
	private RelativeLayout blackRelativeLayout;
	private LinearLayout isBlackedLayout;
	private LinearLayout bottomBar;
	public String pendingText;
	/**
	 * Set when the chat is cleared. The adapter's refresh callback consumes it once to jump to the
	 * last row, then resets it.
	 */
	private boolean scrollToBottomPending = false;
	/**
	 * First visible row and its pixel offset, captured just before older messages are loaded.
	 * onRefresh restores them when the user is not at the bottom.
	 */
	private int savedFirstPosition;
	private int savedFirstOffset;
	/**
	 * Updated each time scrolling stops. When true, new messages scroll the list down; when false,
	 * they raise the unread banner instead.
	 */
	private boolean atBottom = true;
	private int unreadCount = 0;

	/**
	 * Handed to VoiceRecorder in initViews. Each message's what value picks a microphone frame;
	 * values of 13 or more are ignored. Returning false also lets the Handler's own handleMessage
	 * run.
	 */
	private final Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what < recordDrawables.length) {
				micImage.setImageDrawable(recordDrawables[msg.what]);
			}
			return false;
		}
	});

	/**
	 * Builds 1-based names: a count of 3 gives ["ee_1", "ee_2", "ee_3"]. The names must match
	 * public static field names on SmileUtils, because the grid looks them up by reflection.
	 */
	private List<String> buildEmojiNames(int count) {
		List<String> result = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			result.add("ee_" + i);
		}
		return result;
	}

	/**
	 * Returns a mutable ArrayList copy, so the lists built from it can be sliced and appended to.
	 */
	private List<String> toList(String[] items) {
		ArrayList<String> result = new ArrayList<String>();
		Collections.addAll(result, items);
		return result;
	}

	/**
	 * Builds emoji page pageIndex (1 to 6), taking 13 names and labels per page. Page 6 runs from
	 * index 65 to the end, which is 3 items for 68 codes. Every page then gets a delete key, so
	 * pages 1 to 5 show 14 cells and page 6 shows 4. Any other index yields a page with only the
	 * delete key.
	 */
	private View createExpressionPage(final int pageIndex) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gridView = (ExpandGridView) view
				.findViewById(R.id.gridview);
		List<String> names = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		if (pageIndex == 1) {
			names.addAll(emojiNames.subList(0, 13));
			labels.addAll(emojiLabels.subList(0, 13));
		} else if (pageIndex == 2) {
			names.addAll(emojiNames.subList(13, 26));
			labels.addAll(emojiLabels.subList(13, 26));
		} else if (pageIndex == 3) {
			names.addAll(emojiNames.subList(26, 39));
			labels.addAll(emojiLabels.subList(26, 39));
		} else if (pageIndex == 4) {
			names.addAll(emojiNames.subList(39, 52));
			labels.addAll(emojiLabels.subList(39, 52));
		} else if (pageIndex == 5) {
			names.addAll(emojiNames.subList(52, 65));
			labels.addAll(emojiLabels.subList(52, 65));
		} else if (pageIndex == 6) {
			names.addAll(emojiNames.subList(65, emojiNames.size()));
			labels.addAll(emojiLabels.subList(65, emojiLabels.size()));
		}
		// 添加删除键
		names.add("delete_expression");
		labels.add("删除");
		final ExpressionAdapter adapter = new ExpressionAdapter(this, 1, names,
				labels);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item is the field name, such as "ee_5", or the literal
				// "delete_expression".
				String filename = (String) adapter.getItem(position);
				try {
					// 文字输入框可见时，才可输入表情
					// 按住说话可见，不让输入表情
					if (keyboardModeButton.getVisibility() != View.VISIBLE) {
						// The delete key removes either one whole emoji or one character just
						// before the cursor, and never touches text after it.
						if (Objects.equals(filename, "delete_expression")) {
							// 删除文字或者表情
							if (!TextUtils.isEmpty(inputEditText.getText())) {
								//删除表情
								Analytics.trackError("点击了删除的表情", "点击了删除的表情");
								int selectionStart = inputEditText.getSelectionStart();//获取光标的位置

								Analytics.trackError("光标的位置",selectionStart+"");
								// With the cursor at position 0 there is nothing before it, so
								// nothing is deleted.
								if (selectionStart>0) {
									String body = inputEditText.getText().toString().substring(0, selectionStart);
									// Takes the last '[' before the cursor. For text "ab[xy]" with
									// the cursor at 6: i = 2 and the candidate is "[xy]". The span
									// 2..6 is removed only if SmileUtils.containsKey accepts it;
									// otherwise only the character at 5 goes.
									int i = body.lastIndexOf("[");//获取最后一个表情的位置
									if(i!=-1){
										CharSequence cs = body.substring(i,selectionStart);//获取表情


										Analytics.trackError("1111","1111");
										if(SmileUtils.containsKey(cs.toString())){
											inputEditText.getEditableText().delete(i, selectionStart);
										}else{
											inputEditText.getEditableText().delete(selectionStart-1, selectionStart);
										}

									}else{
										Analytics.trackError("i",""+i);
										Analytics.trackError("222","222");
										Analytics.trackError("selectionStart",""+selectionStart);
										inputEditText.getEditableText().delete(selectionStart-1, selectionStart);
									}

								}
							}
							// Returning here keeps the delete key away from the reflection lookup
							// below.
							return;
						}
						// Resolves the tapped name as a public static field on SmileUtils and
						// appends its value as smiley text. A missing field or any other exception
						// is caught and silently ignored.
						Field field = Class.forName(
								"im.yifei.seeu.module.easemob.utils.SmileUtils")
								.getField(filename);
						inputEditText.append(SmileUtils.getSmiledText(
								ChatActivity.this, (String) field.get(null)));
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}


	/**
	 * Builds a location message with the address and coordinates, adds it to the conversation,
	 * re-attaches the adapter and scrolls to the last row. imagePath is not read here.
	 */
	private void sendLocationMessage(double latitude, double longitude,
			String imagePath, String locationAddress) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		if (chatType == CHATTYPE_GROUP)
			message.setChatType(ChatType.GroupChat);
		Analytics.trackError("发送地理位置","sendLocationMsg");
		LocationMessageBody locBody = new LocationMessageBody(locationAddress,
				latitude, longitude);
		message.addBody(locBody);
		message.setAttribute("ownAvatar", User.getCurrentUser().getAvatarUrl());
		message.setAttribute("ownName", User.getCurrentUser().getNickname());
		message.setAttribute("ownObjectId", User.getCurrentUser().getObjectId());
		message.setAttribute("oppositeAvatar", oppositeAvatar);
		message.setAttribute("oppositeName", oppositeName);
		message.setAttribute("oppositeObjectId", oppositeObjectId);
		// setReceipt sets the recipient: the user id in single chat or the group id in group chat.
		message.setReceipt(chatId);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
		messageList.setSelection(messageList.getCount() - 1);
		// Marks the result as RESULT_OK so the activity that opened this chat sees that the
		// conversation changed.
		setResult(RESULT_OK);
	}

	/**
	 * 启动聊天页
	 *
	 * @param context
	 * @param userId
     */
	public static void start3(Context context, String userId,String oppositeAvatar,
							  String oppositeName,String objectId){
		// FLAG_ACTIVITY_NEW_TASK lets the launch start from any context. The cast to Activity for
		// the transition still requires that context be an Activity, or a ClassCastException
		// follows after the start.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("chatType", CHATTYPE_SINGLE);
		intent.putExtra("userId", userId);
		intent.putExtra("oppositeAvatar", oppositeAvatar);
		intent.putExtra("oppositeName", oppositeName);
		intent.putExtra("objectId",objectId);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
	}

	/**
	 * Resolves a gallery Uri to a path and sends it as an image. A cursor result reads the DATA
	 * column; a null cursor treats the Uri path as a plain file. A null path, the text "null" or a
	 * missing file each show a centered toast instead.
	 */
	private void handleImageUri(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		String failReason = getResources().getString(
				R.string.cant_find_pictures);
		if (cursor != null) {
			cursor.moveToFirst();
			String imagePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			cursor.close();
			if (imagePath != null && !imagePath.equals("null")) {
				sendImageMessage(imagePath);
			} else {
				Toast toast = Toast.makeText(this, failReason,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else {
			File file = new File(uri.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, failReason,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else {
				sendImageMessage(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Only source reaches SendGiftActivity; targetObjectId is not passed on.
	 */
	private void sendGift(String targetObjectId, String source) {
		SendGiftActivity.start(this, source);
	}

	/**
	 * Sends a video together with its thumbnail path. A missing video file returns silently. The
	 * body carries the length as given and the file size in bytes, and exceptions are only
	 * printed.
	 */
	private void sendVideoMessage(String videoPath, String thumbPath, int length) {
		File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			return;
		}
		try {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.VIDEO);
			if (chatType == CHATTYPE_GROUP)
				message.setChatType(ChatType.GroupChat);
			message.setReceipt(chatId);
			VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath,
					length, videoFile.length());
			message.addBody(body);

			conversation.addMessage(message);
			messageList.setAdapter(messageAdapter);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a recorded voice file. A missing file returns silently. length arrives as a decimal
	 * string; a value that does not parse throws NumberFormatException, which the catch below
	 * prints.
	 */
	private void sendVoiceMessage(String voicePath,
			String voiceFileName, String length, boolean isResend) {
		if (!(new File(voicePath).exists())) {
			return;
		}
		try {
			final EMMessage voiceMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			if (chatType == CHATTYPE_GROUP)
				voiceMessage.setChatType(ChatType.GroupChat);
			voiceMessage.setAttribute("ownAvatar", User.getCurrentUser().getAvatarUrl());
			voiceMessage.setAttribute("ownName", User.getCurrentUser().getNickname());
			voiceMessage.setAttribute("ownObjectId", User.getCurrentUser().getObjectId());
			voiceMessage.setAttribute("oppositeAvatar", oppositeAvatar);
			voiceMessage.setAttribute("oppositeName", oppositeName);
			voiceMessage.setAttribute("oppositeObjectId", oppositeObjectId);
			voiceMessage.setReceipt(chatId);
			int len = Integer.parseInt(length);
			VoiceMessageBody voiceBody = new VoiceMessageBody(new File(
					voicePath), len);
			voiceMessage.addBody(voiceBody);
			conversation.addMessage(voiceMessage);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Turns a picked Uri into a path: "content" queries the _data column, "file" uses the path,
	 * and any other scheme leaves it null. A null path or missing file shows "file does not
	 * exist". A file larger than 10 * 1024 * 1024 = 10,485,760 bytes is refused; exactly that size
	 * passes.
	 */
	private void handleFileUri(Uri uri) {
		String filePath = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(uri, filePathColumn, null,
						null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists()) {
			String st7 = getResources().getString(R.string.File_does_not_exist);
			// The duration 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(getApplicationContext(), st7, 0).show();
			return;
		}
		if (file.length() > 10 * 1024 * 1024) {
			String st1 = getResources().getString(
					R.string.The_file_is_not_greater_than_10_m);
			Toast.makeText(getApplicationContext(), st1, 0).show();
			return;
		}

		// 创建一个文件消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		// 如果是群聊，设置chattype,默认是单聊
		if (chatType == CHATTYPE_GROUP)
			message.setChatType(ChatType.GroupChat);
		message.setReceipt(chatId);
		message.setAttribute("ownAvatar", User.getCurrentUser().getAvatarUrl());
		message.setAttribute("ownName", User.getCurrentUser().getNickname());
		message.setAttribute("ownObjectId", User.getCurrentUser().getObjectId());
		message.setAttribute("oppositeAvatar", oppositeAvatar);
		message.setAttribute("oppositeName", oppositeName);
		message.setAttribute("oppositeObjectId", oppositeObjectId);
		// add message body
		NormalFileMessageBody body = new NormalFileMessageBody(new File(
				filePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.refresh();
		messageList.setSelection(messageList.getCount() - 1);
		setResult(RESULT_OK);
	}


	/**
	 * An empty string sends nothing and leaves the input untouched. Otherwise the text message is
	 * queued, the list scrolls to its last row, and the input is cleared.
	 */
	private void sendTextMessage(String content) {
		if (content.length() > 0) {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);
			if (chatType == CHATTYPE_GROUP)
			    message.setChatType(ChatType.GroupChat);
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			message.setAttribute("ownAvatar", User.getCurrentUser().getAvatarUrl());
			message.setAttribute("ownName", User.getCurrentUser().getNickname());
			message.setAttribute("ownObjectId", User.getCurrentUser().getObjectId());
			message.setAttribute("oppositeAvatar", oppositeAvatar);
			message.setAttribute("oppositeName", oppositeName);
			message.setAttribute("oppositeObjectId", oppositeObjectId);
			Analytics.trackError("ownAvatar","" + oppositeAvatar);
			Analytics.trackError("oppositeAvatar","" + oppositeAvatar);
			// 设置接收人
			message.setReceipt(chatId);
			// 把messgage加到conversation中
			conversation.addMessage(message);
			// 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			inputEditText.setText("");
			setResult(RESULT_OK);
		}
	}

	/**
	 * Sends imagePath without checking that the file exists, so callers check existence before
	 * calling.
	 */
	private void sendImageMessage(String imagePath) {
		// 创建一个图片消息
		String receipt = chatId;
		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.IMAGE);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(ChatType.GroupChat);
		}
		message.setAttribute("ownAvatar", User.getCurrentUser().getAvatarUrl());
		message.setAttribute("ownName", User.getCurrentUser().getNickname());
		message.setAttribute("ownObjectId", User.getCurrentUser().getObjectId());
		message.setAttribute("oppositeAvatar", oppositeAvatar);
		message.setAttribute("oppositeName", oppositeName);
		message.setAttribute("oppositeObjectId", oppositeObjectId);
		message.setReceipt(receipt);
		ImageMessageBody body = new ImageMessageBody(new File(imagePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.refresh();
		messageList.setSelection(messageList.getCount() - 1);
		setResult(RESULT_OK);
	}

	/**
	 * Blocks the given user through the SDK on a background thread with a progress dialog showing.
	 * The dialog cannot be dismissed by an outside touch. Both outcomes dismiss it and toast on
	 * the UI thread via runOnUiThread.
	 */
	private void addToBlacklist(final String targetObjectId) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.Is_moved_into_blacklist));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					EMContactManager.getInstance().addUserToBlackList(targetObjectId, false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_success, 0).show();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_failure, 0).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Re-sends a stored message into this chat. TXT is sent as new text. IMAGE sends the local
	 * file, or its thumbnail path when the file is gone; a null local path sends nothing. All
	 * other types are ignored.
	 */
	private void forwardMessage(String forward_msg_id) {
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
			sendTextMessage(content);
			break;
		case IMAGE:
			String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);
				if (!file.exists()) {
					// 不存在大图发送缩略图
					filePath = ImageUrlResolver.getThumbnailPath(filePath);
				}
			sendImageMessage(filePath);
		}
		break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Analytics.trackError("回到聊天界面resultCode",""+requestCode+"data"+data);
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 7) {
			setResult(RESULT_OK);
			finish();
		}else{
			if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
				switch (resultCode) {
				case 1: // 复制消息
					// "position" falls back to -1 when it is absent. Copying reads the body as
					// text, so it assumes a text message.
					EMMessage msg1 = messageAdapter.getMessage(data.getIntExtra("position", -1));
					// 获取当前消息，然后得到消息的文字内容(目前只处理消息为文字的状况)
					clipboardManager
							.setText(((TextMessageBody) msg1.getBody())
									.getMessage());
					break;
				case 2: // 删除消息
					// Removes the message by id only when the conversation, the message and its id
					// all exist. It then refreshes and scrolls to position - 1.
					EMMessage msg2 = messageAdapter.getMessage(data.getIntExtra("position", -1));
					if (conversation != null  &&  msg2!= null && msg2.getMsgId() != null)
						conversation.removeMessage(msg2.getMsgId());
					messageAdapter.refresh();
					messageList.setSelection(data.getIntExtra("position",
							messageAdapter.getCount()) - 1);
					break;
				default:
					break;
				}
			}
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
					// 清空会话
					EMChatManager.getInstance().clearConversation(chatId);
					messageAdapter.refresh();
				} else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
					Analytics.trackError("拍照photoUrl",""+CameraFileHolder.cameraFile);
					// Falls back to the path stored by takePhoto when the field is null on return.
					// The image is sent only if that file exists.
					if (cameraFile == null&&CameraFileHolder.cameraFile!=null)
						cameraFile = CameraFileHolder.cameraFile;
					if (cameraFile != null && cameraFile.exists()) {
						sendImageMessage(cameraFile.getAbsolutePath());
					}
					Analytics.trackError("拍照cameraFile",""+cameraFile);
					Analytics.trackError("拍照cameraFile路径",""+(cameraFile == null ? null : cameraFile.getAbsolutePath()));
				} else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送本地选择的视频

					// "dur" is in milliseconds and is divided by 1000 with integer division, so
					// 12500 becomes 12 seconds.
					int duration = data.getIntExtra("dur", 0);
					String videoPath = data.getStringExtra("path");
					// The thumbnail is written as "thvideo" plus the current time into the SDK
					// image directory. Parent folders are created first.
					File file = new File(PathUtil.getInstance().getImagePath(), "thvideo"
							+ System.currentTimeMillis());
					Bitmap bitmap = null;
					FileOutputStream fos = null;
					try {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
								MediaStore.Video.Thumbnails.MICRO_KIND);
						// If no thumbnail can be taken from the video, the app's video icon is
						// written instead.
						if (bitmap == null) {
							EMLog.d("chatactivity", "problem load video thumbnail bitmap,use default icon");
							bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.app_panel_video_icon);
						}
						fos = new FileOutputStream(file);

						// Writes the thumbnail as a JPEG at quality 100. The bitmap is recycled in
						// finally once the file is written.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (bitmap != null)
							bitmap.recycle();
					}

					// Runs even if the thumbnail write threw, so the message then carries a
					// thumbnail path that may hold no file.
					sendVideoMessage(videoPath, file.getAbsolutePath(),
							duration / 1000);

				} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							handleImageUri(selectedImage);
						}
					}
				} else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选择的文件
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							handleFileUri(uri);
						}
					}

				} else if (requestCode == REQUEST_CODE_MAP) { // 地图
					// Missing coordinates default to 0. Only a non-empty address is sent;
					// more(moreLayout) first toggles the bottom panel.
					double latitude = data.getDoubleExtra("latitude", 0);
					double longitude = data.getDoubleExtra("longitude", 0);
					String locationAddress = data.getStringExtra("address");
					Analytics.trackError("发送地理位置",locationAddress);
					if (locationAddress != null && !locationAddress.equals("")) {
						more(moreLayout);
						sendLocationMessage(latitude, longitude, "", locationAddress);
					} else {
						String st = getResources().getString(
								R.string.unable_to_get_loaction);
						Toast.makeText(this, st, 0).show();
					}

				}
				// 重发消息
				else if (requestCode == REQUEST_CODE_TEXT
						|| requestCode == REQUEST_CODE_VOICE
						|| requestCode == REQUEST_CODE_PICTURE
						|| requestCode == REQUEST_CODE_LOCATION
						|| requestCode == REQUEST_CODE_FILE
						|| requestCode == REQUEST_CODE_VIDEO
						) {
					// Every resend request code goes through resendMessage, which works from
					// selectedMessagePosition.
					resendMessage();
				} else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
					// 粘贴
					if (!TextUtils.isEmpty(clipboardManager.getText())) {
						String pasteText = clipboardManager.getText().toString();
						if (pasteText.startsWith(COPY_IMAGE)) {
							// 把图片前缀去掉，还原成正常的path
							sendImageMessage(pasteText.replace(COPY_IMAGE, ""));
						}

					}
				}else if(requestCode == REQUEST_CODE_ADD_TO_BLACKLIST){ // 移入黑名单
					// Blocks the sender of the message at "position"; the default of -1 is passed
					// to getMessage as is.
					EMMessage msg = messageAdapter.getMessage(data.getIntExtra("position", -1));
					addToBlacklist(msg.getFrom());
					
				}
				else if(conversation.getMsgCount()>0){
					messageAdapter.refresh();
					setResult(RESULT_OK);
				}
				else if(requestCode==21){
					messageAdapter.refresh();
				}

			}
		}
	}

	/**
	 * An open bottom panel is closed first, and the activity stays. The slide-out transition is
	 * applied in both cases.
	 */
	@Override
	public void onBackPressed() {
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonButton.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
		overridePendingTransition(
				R.anim.normal_in_from_left,
				R.anim.normal_out_to_right);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.relative_infor:
			// The chat id "user00000000000" never opens a profile; every other chat opens
			// OtherUserActivity for the other user.
			if(!chatId.equals("user00000000000")){
				OtherUserActivity.start(ChatActivity.this, oppositeObjectId);
			}
			break;
		case R.id.chat_menu://菜单
			// Opening the menu disables both toggles during the slide-in and enables the menu
			// items. Only the close button comes back after 500 ms, so a fast double tap cannot
			// start overlapping animations. setFillAfter keeps the end frame.
			menuButton.setClickable(false);
			closeMenuButton.setClickable(false);
			menuContainer.setClickable(true);
			attentionButton.setClickable(true);
			cancelAttentionButton.setClickable(true);
			removeFriendButton.setClickable(true);
			reportButton.setClickable(true);
			blacklistButton.setClickable(true);
			clearChatButton.setClickable(true);
			closeMenuButton.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.GONE);
			Animation inAnimation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.push_right_in_half_second);
			inAnimation.setFillAfter(true);
			menuContainer.startAnimation(inAnimation);
			menuContainer.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					closeMenuButton.setClickable(true);
					Analytics.trackError("可以点击","可以点击");
				}
			}, 500);

			break;
		// Mirror of opening: all menu items are disabled, the menu slides out, and the open button
		// becomes clickable again after 500 ms.
		case R.id.chat_close_menu://关闭菜单
			menuButton.setClickable(false);
			closeMenuButton.setClickable(false);//按钮不可点击
			menuContainer.setClickable(false);
			attentionButton.setClickable(false);
			cancelAttentionButton.setClickable(false);
			removeFriendButton.setClickable(false);
			reportButton.setClickable(false);
			blacklistButton.setClickable(false);
			clearChatButton.setClickable(false);
			menuButton.setVisibility(View.VISIBLE);
			closeMenuButton.setVisibility(View.GONE);
			Animation outAnimation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.push_right_out_half_second);
			outAnimation.setFillAfter(true);
			menuContainer.startAnimation(outAnimation);
			menuContainer.setVisibility(View.GONE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					menuButton.setClickable(true);
					Analytics.trackError("可以点击","可以点击");
				}
			}, 500);// 0.5秒之后按钮可点击
			break;
			
		// Asks before unblocking. On success it sends the "unuserblack" signal (the same action
		// string BlackReceiveBroadCase listens for) and restores the input bar.
		case R.id.linear_Black://解除拉黑
			final View dialogView = View.inflate(ChatActivity.this, R.layout.dialog_ifdeletedt,null);
			final Dialog dialog = new Dialog(ChatActivity.this,R.style.mydialog);
			TextView dy_context = (TextView) dialogView.findViewById(R.id.message);
			dy_context.setText("是否解除黑名单？");
			dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView confirm = (TextView) dialogView.findViewById(R.id.bt_positive);
			confirm.setBackgroundResource(R.drawable.qd_select);
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					CloudApi.removeFromBlockList(oppositeObjectId, new ApiCallback<String>() {
						@Override
						public void onError(AVException e) {
							ToastUtils.showError(e);
						}
						@Override
						public void onSuccess(String response) {
							Analytics.trackError("拉黑返回数据",""+response);
							CallSignalSender.sendVideoRequest(chatId, "unuserblack");
							ToastUtils.showShort(ChatActivity.this, "解除拉黑成功");
							blacklistButton.setVisibility(View.VISIBLE);
							bottomBar.setVisibility(View.VISIBLE);
							blackLayout.setVisibility(View.GONE);
							isBlackedLayout.setVisibility(View.GONE);
							blackRelativeLayout.setVisibility(View.GONE);
							blacklistButton.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			dialog.setContentView(dialogView);
			dialog.show();
			break;
			
		case R.id.chat_video_call://视频通话
			FriendsVideoActivity.startCall(ChatActivity.this, oppositeObjectId);
			break;
		// Sends the whole input as text; sendTextMessage ignores an empty string.
		case R.id.btn_send:// 点击发送按钮(发文字和表情)
			String s = inputEditText.getText().toString();
			sendTextMessage(s);
			break;
		// Shows the emoji grid with the text input, hides voice mode, hides the keyboard, and
		// shows the panel with emojiContainer instead of buttonContainer.
		case R.id.iv_emoticons_normal:// 点击显示表情框
			inputEditText.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			keyboardModeButton.setVisibility(View.GONE);
			pressToSpeakButton.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			emoticonButton.setVisibility(View.INVISIBLE);
			buttonContainer.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.VISIBLE);
			hideKeyboard();
			break;
		case R.id.btn_picture:
			selectImage();
			break;

		case R.id.btn_location: // 位置
			// The map screen's result returns under REQUEST_CODE_MAP with latitude, longitude and
			// address extras.
			startActivityForResult(new Intent(this, BaiduMapActivity.class),
					REQUEST_CODE_MAP);
			com.apkfuns.logutils.a_2.a("发送位置", "4");
			break;
		case R.id.btn_video: // 视频
			// The picker's "dur" and "path" extras are read in the SELECT_VIDEO branch.
			startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECT_VIDEO);
			break;
		case R.id.btn_take_picture:// 调用照相机
			takePhoto();
			break;

		case R.id.btn_file: // 发送文件
			selectFile();
			break;

		// 点击菜单消失
		case R.id.mMenuContainer:
			// Same steps as the close button, but it also makes the container itself unclickable,
			// so a tap outside the items dismisses the menu.
			menuButton.setClickable(false);
			closeMenuButton.setClickable(false);//按钮不可点击
			attentionButton.setClickable(false);
			cancelAttentionButton.setClickable(false);
			removeFriendButton.setClickable(false);
			reportButton.setClickable(false);
			blacklistButton.setClickable(false);
			clearChatButton.setClickable(false);
			menuButton.setVisibility(View.VISIBLE);
			closeMenuButton.setVisibility(View.GONE);
			Animation outAnimation2 = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.push_right_out_half_second);
			outAnimation2.setFillAfter(true);
			menuContainer.startAnimation(outAnimation2);
			menuContainer.setVisibility(View.GONE);
			menuContainer.setClickable(false);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					menuButton.setClickable(true);
					Analytics.trackError("可以点击","可以点击");
				}
			}, 500);// 0.5秒之后按钮可点击
			break;
			
		case R.id.iv_infor://个人详情
			MyUserInfoActivity.startUserInfo(ChatActivity.this,oppositeObjectId,oppositeAvatar,null,null,null,null);
			break;
		case R.id.iv_attention://关注
			// Follow: on success the follow button is swapped for unfollow. An error leaves the
			// buttons unchanged and shows nothing.
			CloudApi3.follow(oppositeObjectId, new ApiCallback<String>() {
				@Override
				public void onSuccess(String response) {
					attentionButton.setVisibility(View.GONE);
					cancelAttentionButton.setVisibility(View.VISIBLE);
					ToastUtils.showShort(ChatActivity.this, "关注成功");
				}

				@Override
				public void onError(AVException e) {
				}
			});
			break;
		case R.id.iv_cancel_attention://取消关注
			// Unfollow: an error shows the message and keeps the unfollow button; success swaps
			// back to follow.
			CloudApi3.unfollow(oppositeObjectId, new ApiCallback<String>() {
				@Override
				public void onError(AVException e) {
					ToastUtils.showError(e);
					attentionButton.setVisibility(View.GONE);
					cancelAttentionButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(String response) {
					ToastUtils.showShort(ChatActivity.this, "取消成功");
					attentionButton.setVisibility(View.VISIBLE);
					cancelAttentionButton.setVisibility(View.GONE);
				}
			});
			break;
			
		case R.id.iv_remove_friend://解除好友关系
			// On success the remove-friend button is hidden and the follow button shown again.
			CloudApi.removeFriend(oppositeObjectId, new ApiCallback<String>() {
				@Override
				public void onError(AVException e) {
					ToastUtils.showError(e);
				}
				@Override
				public void onSuccess(String response) {
					ToastUtils.showShort(ChatActivity.this, "删除成功");
					attentionButton.setVisibility(View.VISIBLE);
					cancelAttentionButton.setVisibility(View.GONE);
					removeFriendButton.setVisibility(View.GONE);
				}
			});
			break;
			
			case R.id.iv_report://举报
				ReportActivity.startWithScreenshot(this, oppositeObjectId, true);
				break;
			case R.id.iv_blacklist://加入黑名单
				// Blocks the other user on the server. On success it sends the "userblack" signal
				// and hides the input bar and both panels.
				CloudApi3.addToBlockList(oppositeObjectId, new ApiCallback<String>() {
					@Override
					public void onError(AVException e) {
						ToastUtils.showError(e);
					}
					@Override
					public void onSuccess(String response) {
						Analytics.trackError("拉黑返回数据",""+response);
						ToastUtils.showShort(ChatActivity.this, "拉黑成功");
						CallSignalSender.sendVideoRequest(chatId, "userblack");
						blackLayout.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.GONE);
						blacklistButton.setVisibility(View.GONE);
						buttonContainer.setVisibility(View.GONE);
						emojiContainer.setVisibility(View.GONE);
					}
				});
				break;

			case R.id.iv_chatclear://聊天信息清空
				// Before the chat is cleared, the last message's time, name, avatar and object id
				// are stored as JSON in the conversation's ext field. Notification2's fields are
				// reused for them: id holds the time, description the avatar and url the object
				// id. scrollToBottomPending makes the next refresh jump to the end.
				scrollToBottomPending = true;
				if (conversation.getLastMessage() != null) {
					Notification2 notification = new Notification2();
					notification.id = conversation.getLastMessage().getMsgTime();
					notification.name = oppositeName;
					notification.description = oppositeAvatar;
					notification.url = oppositeObjectId;
					conversation.setExtField(JSON.toJSONString(notification));
				}
				EMChatManager.getInstance().clearConversation(chatId);
				messageAdapter.refresh();
				break;
		case R.id.gift:
			sendGift(oppositeObjectId, "add_haogandu");
			break;
			
		case R.id.mImagUnread:
			// Jumps to the last row and resets the unread counter and banner.
			messageList.setSelection(messageAdapter.getCount() - 1);
			unreadCount = 0;
			unreadLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent extras are read before the init methods run. initViews, then initMenuViews,
		// then initData, because each later step uses views found earlier. The three app-level
		// receivers registered below are unregistered in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		AppConfig.retryCount = 0;
		oppositeAvatar = this.getIntent().getStringExtra("oppositeAvatar");
		oppositeName = this.getIntent().getStringExtra("oppositeName");
		oppositeObjectId = this.getIntent().getStringExtra("objectId");
		initViews();
		initMenuViews();
		initData();
		//注册广播
		getNewMessageReceiver = new GetNewMessageReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("newMessage");
		registerReceiver(getNewMessageReceiver, intentFilter);
		//注册广播
		blackReceiver = new BlackReceiveBroadCase();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("userblack");
		intentFilter2.addAction("unuserblack");
		registerReceiver(blackReceiver, intentFilter2);
		//注册广播
				refreshReceive = new RefreshReceiveBroadCast();
				IntentFilter intentFilter3 = new IntentFilter();
				intentFilter3.addAction("refreshView");
				registerReceiver(refreshReceive, intentFilter3);

		videoCallButton.setVisibility(View.VISIBLE);
		videoForbidButton.setVisibility(View.GONE);
		// Sets the menu from the relationship flags. third takes priority over first for the
		// follow and remove buttons. fourth shows the block panel and fifth the blocked panel;
		// either one hides the input bar. An error falls back to the follow and block buttons with
		// no block panel.
		CloudApi2.getRelationship(oppositeObjectId, new ApiCallback<Flags>() {
			@Override
			public void onError(AVException e) {
				cancelAttentionButton.setVisibility(View.GONE);
				attentionButton.setVisibility(View.VISIBLE);
				removeFriendButton.setVisibility(View.GONE);
				blacklistButton.setVisibility(View.VISIBLE);
				blackLayout.setVisibility(View.GONE);
				blackRelativeLayout.setVisibility(View.GONE);
				com.apkfuns.logutils.a_2.a("Contacts", e.getMessage());
			}

			@Override
			public void onSuccess(Flags response) {
				Analytics.trackError("获取人脉关系返回数据",""+response);
				if (response.third) {
					attentionButton.setVisibility(View.GONE);
					cancelAttentionButton.setVisibility(View.GONE);
					removeFriendButton.setVisibility(View.VISIBLE);
				} else if (response.first) {
					attentionButton.setVisibility(View.GONE);
					cancelAttentionButton.setVisibility(View.VISIBLE);
					removeFriendButton.setVisibility(View.GONE);
				} else {
					attentionButton.setVisibility(View.VISIBLE);
					cancelAttentionButton.setVisibility(View.GONE);
					removeFriendButton.setVisibility(View.GONE);
				}
				if (response.fourth) {
					blacklistButton.setVisibility(View.GONE);
					blackLayout.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.GONE);
					blackRelativeLayout.setVisibility(View.VISIBLE);
				}
				if (response.fifth) {
					blacklistButton.setVisibility(View.GONE);
					isBlackedLayout.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.GONE);
					blackRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Loads the other user's avatar into the header view.
		ImageLoaderHelper.displayImageWithSampling(ChatActivity.this, oppositeAvatarView, 500, oppositeAvatar);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		giftButton = (ImageView) findViewById(R.id.gift);
		oppositeAvatarView = (ImageView) findViewById(R.id.iv_opposite_avatar);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		messageList = (ListView) findViewById(R.id.list);
		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
		voiceModeButton = (ImageView) findViewById(R.id.btn_set_mode_voice);
		sendButton = (ImageView) findViewById(R.id.btn_send);
		pressToSpeakButton = (LinearLayout) findViewById(R.id.btn_press_to_speak);
		TextView button = (TextView) findViewById(R.id.tv_press_to_speak);
		ViewPager expressionViewPager = (ViewPager) findViewById(R.id.vPager);
		emojiContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		emoticonButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
		loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
		moreButton = (Button) findViewById(R.id.btn_more);
		emoticonButton.setVisibility(View.VISIBLE);
		moreLayout = (LinearLayout) findViewById(R.id.more);
		messageList.setSelection(messageList.getBottom());

		Analytics.trackError("listView.getBottom()",""+messageList.getBottom());
		// ALWAYS_SCROLL keeps the list pinned to its last row whenever the data changes.
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// 语音录音的动画
		recordDrawables = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14) };
		// 68 names for the 68 codes. Six pages of 13 cover 65 + 3 = 68 entries.
		emojiNames = buildEmojiNames(68);
		emojiLabels = toList(emojiCodes);
		List<View> mPageViews = new ArrayList<View>();
		View gv1 = createExpressionPage(1);
		View gv2 = createExpressionPage(2);
		View gv3 = createExpressionPage(3);
		View gv4 = createExpressionPage(4);
		View gv5 = createExpressionPage(5);
		View gv6 = createExpressionPage(6);

		mPageViews.add(gv1);
		mPageViews.add(gv2);
		mPageViews.add(gv3);
		mPageViews.add(gv4);
		mPageViews.add(gv5);
		mPageViews.add(gv6);
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(mPageViews);
		expressionViewPager.setAdapter(vpAdapter);

		inputEditText.requestFocus();
		// The recorder reports microphone frames through uiHandler; holding the press-to-speak
		// label drives VoiceTouchListener.
		voiceRecorder = new VoiceRecorder(uiHandler);
		button.setOnTouchListener(new VoiceTouchListener());
		inputEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers Enter from a hardware key and IME_ACTION_SEND the keyboard's
				// send key. Either one sends non-empty text or shows a prompt. The event is
				// consumed only when it is an Enter key event.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND) {
					String s = inputEditText.getText().toString();
					if(s.length() > 0) {
						Analytics.trackError("发送内容content",""+s);
						sendTextMessage(s);
					} else {
						ToastUtils.showShort(ChatActivity.this, "请输入聊天内容");
					}
				}
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});

		inputEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input closes the bottom panel and both of its containers, and shows
				// the emoji button again.
				moreLayout.setVisibility(View.GONE);
				emojiContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				emoticonButton.setVisibility(View.VISIBLE);
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is only ever shown here; clearing the text does not hide it.
				if (!TextUtils.isEmpty(s)) {
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);

	}

	/**
	 * 初始化菜单view
	 */
	private void initMenuViews() {
		menuButton = (ImageView) findViewById(R.id.chat_menu);
		closeMenuButton = (ImageView) findViewById(R.id.chat_close_menu);
		menuContainer = (RelativeLayout) findViewById(R.id.mMenuContainer);
		ImageView infoButton = (ImageView) findViewById(R.id.iv_infor);
		attentionButton = (ImageView) findViewById(R.id.iv_attention);
		cancelAttentionButton = (ImageView) findViewById(R.id.iv_cancel_attention);
		removeFriendButton = (ImageView) findViewById(R.id.iv_remove_friend);
		reportButton = (ImageView) findViewById(R.id.iv_report);
		blacklistButton = (ImageView) findViewById(R.id.iv_blacklist);
		clearChatButton = (ImageView) findViewById(R.id.iv_chatclear);
		videoCallButton = (ImageView) findViewById(R.id.chat_video_call);
		videoForbidButton = (ImageView) findViewById(R.id.chat_video_forbid);
		blackLayout = (LinearLayout) findViewById(R.id.linear_Black);
		isBlackedLayout = (LinearLayout) findViewById(R.id.linear_isBlacked);
		bottomBar = (LinearLayout) findViewById(R.id.rl_bottom);
		blackRelativeLayout = (RelativeLayout) findViewById(R.id.relative_black);
		RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.relative_infor);
		unreadLayout = (RelativeLayout) findViewById(R.id.unreadRV);
		ImageView unreadImage = (ImageView) findViewById(R.id.mImagUnread);
		unreadCountView = (TextView) findViewById(R.id.unReadMessageNumTV);
		menuButton.setOnClickListener(this);
		closeMenuButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		attentionButton.setOnClickListener(this);
		cancelAttentionButton.setOnClickListener(this);
		removeFriendButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		blacklistButton.setOnClickListener(this);
		clearChatButton.setOnClickListener(this);
		menuContainer.setVisibility(View.GONE);
		videoCallButton.setOnClickListener(this);
		videoForbidButton.setOnClickListener(this);
		blackLayout.setOnClickListener(this);
		isBlackedLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		unreadImage.setOnClickListener(this);
		menuContainer.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		instance = this;

		emoticonButton.setOnClickListener(this);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard starts hidden; hideKeyboard skips the call while the mode is
		// SOFT_INPUT_STATE_HIDDEN.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"demo");
		// 判断单聊还是群聊
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// Single chat uses the "userId" extra as chat id. Group chat uses "groupId" and hides the
		// call and remove containers.
		if (chatType == CHATTYPE_SINGLE) { // 单聊
			chatId = getIntent().getStringExtra("userId");
			TextView textVies = (TextView) findViewById(R.id.name);
			textVies.setText(oppositeName);

		} else {
			// 群聊
			findViewById(R.id.container_to_group).setVisibility(View.VISIBLE);
			findViewById(R.id.container_remove).setVisibility(View.GONE);
			findViewById(R.id.container_voice_call).setVisibility(View.GONE);
			findViewById(R.id.container_video_call).setVisibility(View.GONE);
			chatId = getIntent().getStringExtra("groupId");
			group = EMGroupManager.getInstance().getGroup(chatId);
			if (group != null)
				((TextView) findViewById(R.id.name)).setText(group
						.getGroupName());
			else
				((TextView) findViewById(R.id.name)).setText(chatId);

		}
		// Whatever the branches set, the title ends as oppositeName here; onResume sets the group
		// name again when a group is known.
		TextView textVies = (TextView) findViewById(R.id.name);
		textVies.setText(oppositeName);

		// 获取当前conversation对象
		if (EMChat.getInstance().isLoggedIn())
			conversation = EMChatManager.getInstance().getConversation(chatId);
		// 把此会话的未读数置为0
		conversation.resetUnreadMsgCount();

		// 已加载的消息少于一页时，从数据库多加载一些
		List<EMMessage> msgs = conversation.getAllMessages();
		// Fills the first page from the database only when memory holds fewer than 20 messages and
		// the database holds more. For example, 5 in memory out of 100 loads 20 messages older
		// than msgs[0]. With nothing in memory the anchor id is null.
		int msgCount = msgs != null ? msgs.size() : 0;
		if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			if (chatType == CHATTYPE_SINGLE) {
				conversation.loadMoreMsgFromDB(msgId, pageSize);
			} else {
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
			}
		}
		messageAdapter = new MessageAdapter(this, chatId, chatType);
		messageAdapter.refresh();
		messageList.setAdapter(messageAdapter);
		messageAdapter.setRefreshListener(new MessageAdapter.MessageAdapterListener() {
			@Override
			public void onRefresh() {
				// The refresh callback handles three cases. A pending clear jumps to the end once.
				// Otherwise, a list at the bottom follows new rows, and a list away from it is
				// restored to the saved row and offset.
				if (scrollToBottomPending) {
					messageAdapter.notifyDataSetChanged();
					messageList.setSelection(messageAdapter.getCount() -1);
					scrollToBottomPending = false;
       			} else if (atBottom) {
					messageList.setSelection(messageAdapter.getCount() - 1);
				} else {
					messageList.setSelectionFromTop(savedFirstPosition, savedFirstOffset);
				}
			}
		});

		messageList.setSelection(messageAdapter.getCount() - 1);
		Analytics.trackError("Utils.MESSAGENUM",""+AppConfig.retryCount);
		messageList.setOnScrollListener(new LoadMoreScrollListener());
		if (messageList.getCount() > 0) {
			messageList.setSelection(messageList.getCount() - 1);
		}
		messageList.setOnTouchListener(new OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				moreLayout.setVisibility(View.GONE);
				emoticonButton.setVisibility(View.VISIBLE);
				emojiContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				return false;
			}
		});
		// 注册接收消息广播newMessageReceiver
		newMessageReceiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Priority 5 orders these receivers within the SDK's ordered broadcasts; each one aborts
		// after handling.
		intentFilter.setPriority(5);
		registerReceiver(newMessageReceiver, intentFilter);

		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(ackReceiver, ackMessageIntentFilter);

		// 注册一个消息送达的BroadcastReceiver
		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance()
						.getDeliveryAckMessageBroadcastAction());
		deliveryAckMessageIntentFilter.setPriority(5);
		registerReceiver(deliveryAckReceiver, deliveryAckMessageIntentFilter);

		// 注册群聊相关的listener
		groupRemoveListener = new ChatActivity.GroupRemoveListener();
		EMGroupManager.getInstance().addGroupChangeListener(
				groupRemoveListener);

		// 转发消息
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// A "forward_msg_id" extra re-sends that stored message into this chat as soon as the
		// screen opens.
		if (forward_msg_id != null) {
			forwardMessage(forward_msg_id);
		}

	}

	private void takePhoto() {
		// Needs external storage. The name is built from an int user id plus a long timestamp,
		// which Java adds as numbers before appending ".jpg": 42 and 1000 give "1042.jpg".
		if (!CommonUtils.isExternalStorageMounted()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		cameraFile = new File(PathUtil.getInstance().getImagePath(), AVUser.getCurrentUser().getInt("userid") + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
		// The path is also kept in CameraFileHolder so the camera branch of onActivityResult can
		// recover it.
		CameraFileHolder.cameraFile = cameraFile;
		Analytics.trackError("拍照  路径",""+PathUtil.getInstance().getImagePath());
		Analytics.trackError("拍照图片  路径",User.getCurrentUser().getUserId()+System.currentTimeMillis()+".jpg");
		Analytics.trackError("拍照  照相获取图片",""+REQUEST_CODE_CAMERA);
		Analytics.trackError("拍照  cameraFile",""+cameraFile);
		Analytics.trackError("拍照  Uri.fromFile(cameraFile)",""+Uri.fromFile(cameraFile));
	}

	private void selectFile() {
		Intent intent = null;
		// Below API 19 it asks for any openable content type. From 19 on, it picks from the
		// external images store, so only images can be chosen there.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	private void selectImage() {
		Intent intent;
		// Below API 19 it uses GET_CONTENT for images; from 19 on, it uses PICK on the external
		// images store. The result returns under REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 重发消息
	 */
	private void resendMessage() {
		// Sets the chosen message's status back to CREATE, refreshes, and keeps that row in view.
		conversation.getMessage(selectedMessagePosition).status = EMMessage.Status.CREATE;
		messageAdapter.refresh();
		messageList.setSelection(selectedMessagePosition);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Does nothing while the window's input mode is SOFT_INPUT_STATE_HIDDEN or when no view
		// has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * 返回
	 *
	 * @param view
	 */
	@Override
	public void back(View view) {
		// Closes with the same slide-out transition as onBackPressed.
		finish();
		overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);

	}

	/**
	 * 监测消息变化的receiver
	 *
	 */
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 终止广播
			abortBroadcast();

			// Group messages belong to the group id in getTo, so from is replaced before it is
			// compared with chatId.
			com.apkfuns.logutils.a_2.b(intent);
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 群聊消息按群id判断所属会话
			if (message.getChatType() == ChatType.GroupChat) {
				from = message.getTo();
			}
			// A message for this chat refreshes the list and keeps the unread count at zero. If
			// the user has scrolled up, it adds 1 to the banner count instead of scrolling.
			// Messages for other chats go to notifyNewMessage, because the abort above keeps them
			// from other receivers.
			if (from.equals(chatId)) {
				messageAdapter.refresh();
				conversation.resetUnreadMsgCount();
				if(!atBottom) {
					unreadCount++;
					unreadCountView.setText(unreadCount+"");
					unreadLayout.setVisibility(View.VISIBLE);
				}else {
					messageAdapter.notifyDataSetChanged();
					messageList.setSelection(messageList.getCount() - 1);
				}
			} else {
				notifyNewMessage(message);
			}
		}
	}

	/**
	 * 更新广播
	 *
	 */

	public class GetNewMessageReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the app's own "newMessage" broadcast with the same rule as
			// NewMessageReceiver, but only for this chat id and without aborting.
			if(intent.getStringExtra("from").equals(chatId))
			{
				messageAdapter.refresh();
				  conversation.resetUnreadMsgCount();
					if(!atBottom) {
						unreadCount++;
						unreadCountView.setText(unreadCount+"");
						unreadLayout.setVisibility(View.VISIBLE);
					}else {
						messageAdapter.notifyDataSetChanged();
						messageList.setSelection(messageList.getCount() - 1);
					}
			}
		}
	}
	
	/**
	 * 黑名单广播
	 *
	 */

	public class BlackReceiveBroadCase extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			// Handles the block state sent by the other side: "userblack" shows the blocked panel
			// and hides the input bar, and "unuserblack" undoes that. Broadcasts for other chat
			// ids are ignored.
			if(chatId.equals(intent.getStringExtra("from")))
			{
				if(intent.getAction().equals("userblack")){
					blacklistButton.setVisibility(View.GONE);
					isBlackedLayout.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.GONE);
					blackRelativeLayout.setVisibility(View.VISIBLE);
				}else if(intent.getAction().equals("unuserblack")){
					blacklistButton.setVisibility(View.VISIBLE);
					isBlackedLayout.setVisibility(View.GONE);
					bottomBar.setVisibility(View.VISIBLE);
					blackRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	public class RefreshReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "refreshView" broadcast reloads and redraws the list, whatever chat it names.
			messageAdapter.refresh();
			messageAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 显示语音图标按钮
	 *
	 * @param view
	 */
	public void setModeVoice(View view) {
		// Switches to voice input: it hides the keyboard and text field, shows the press-to-speak
		// control, and opens the button panel without emojis.
		hideKeyboard();
		inputEditText.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		emoticonButton.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
		emojiContainer.setVisibility(View.GONE);
	}

	/**
	 * 显示键盘图标
	 *
	 * @param view
	 */
	public void setModeKeyboard(View view) {
		// Switches back to typing. The tapped mode button hides itself, and the more button shows
		// only when the input is empty.
		inputEditText.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.VISIBLE);
		inputEditText.requestFocus();
		sendButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(inputEditText.getText())) {
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 点击清空聊天记录
	 *
	 * @param view
	 */
	public void emptyHistory(View view) {
		getResources().getString(R.string.Whether_to_empty_all_chats);
		// Clears the whole conversation at once, with no confirmation step.
		EMChatManager.getInstance().clearConversation(chatId);
		messageAdapter.refresh();
	}

	public String getChatId() {
		return chatId;
	}

	/**
	 * 显示或隐藏图标按钮页
	 *
	 * @param view
	 */
	public void more(View view) {
		// Has three states. A closed panel opens showing the buttons. An open emoji grid switches
		// to the buttons. Open buttons close the panel.
		if (moreLayout.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideKeyboard();
			moreLayout.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			emojiContainer.setVisibility(View.GONE);
		} else {
			if (emojiContainer.getVisibility() == View.VISIBLE) {
				emojiContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonButton.setVisibility(View.VISIBLE);
			} else {
				moreLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 点击编辑框获取焦点
	 *
	 * @param view
	 */
	public void editClick(View view) {
		// Scrolls to the newest row and closes the bottom panel when the input is tapped.
		messageList.setSelection(messageList.getCount() - 1);
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
		}
		emoticonButton.setVisibility(View.VISIBLE);
	}

	public void toGroupDetails(View view) {
		// Only warns when no group was found for the chat id; a known group has no further action
		// here.
		if (group == null) {
			Toast.makeText(getApplicationContext(), R.string.gorup_not_found, 0).show();
		}
	}

	/**
	 * 列表滑到顶部时加载更多消息
	 */
	private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			List<EMMessage> messages;
			switch (scrollState) {
				case SCROLL_STATE_IDLE:

					Analytics.trackError("view.getLastVisiblePosition()",""+view.getLastVisiblePosition());
					Analytics.trackError("(view.getCount() - 1)",""+(view.getCount()-1));
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						atBottom = true;
						unreadCount = 0;
						unreadLayout.setVisibility(View.GONE);
					} else {
						atBottom = false;
					}
					if (view.getFirstVisiblePosition() == 0 && !isLoading && hasMore) {
						// save current first item position + offset and scroll to saved position later
						savedFirstPosition = messageList.getFirstVisiblePosition();
						View v = messageList.getChildAt(0);
						savedFirstOffset = (v == null ? 0 : v.getTop());
						try {
							if (chatType == CHATTYPE_SINGLE) {
								messages = conversation.loadMoreMsgFromDB(
										messageAdapter.getMessage(0).getMsgId(), pageSize);
							} else {
								messages = conversation.loadMoreGroupMsgFromDB(
										messageAdapter.getMessage(0).getMsgId(), pageSize);
							}
						} catch (Exception e1) {
							// A failed load hides the progress bar and returns with hasMore
							// unchanged, so the next stop at the top tries again.
							loadMoreProgress.setVisibility(View.GONE);
							return;
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
						if (messages.size() != 0) {
							messageAdapter.notifyDataSetChanged();
							messageList.setSelection(messages.size() - 1);
							if (messages.size() != pageSize)
								hasMore = false;
						} else {
							hasMore = false;
						}
						loadMoreProgress.setVisibility(View.GONE);
						isLoading = false;
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}


	@Override
	public void onPause() {
		// Leaving the screen releases the wake lock, stops any voice playback, and discards a
		// recording in progress; exceptions from the recorder are swallowed.
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayer.playing && VoicePlayer.currentPlayer != null) {
			VoicePlayer.currentPlayer.stopPlaying();
		}

		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the group name as the title and refreshes the list each time the screen comes
		// back.
		if (group != null) {
			((TextView) findViewById(R.id.name)).setText(group.getGroupName());
		}
		messageAdapter.refresh();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String targetObjectId = intent.getStringExtra("userId");
		if (chatId.equals(targetObjectId))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	private class GroupRemoveListener extends GroupReomveListener {

		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			// The SDK calls this off the UI thread, so the toast and finish are posted to it. The
			// screen closes only when the affected group is the one shown; st is read when the
			// Runnable is built.
			runOnUiThread(new Runnable() {
				final String st = getResources().getString(R.string.you_are_group);

				@Override
				public void run() {
					if (chatId.equals(groupId)) {
						Toast.makeText(ChatActivity.this, st, 0).show();
						finish();
					}
				}
			});

		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
		}

	}

	@Override
	protected void onDestroy() {
		// Clears instance and unregisters the listener and receivers. The SDK receivers sit in try
		// blocks, so one failing unregister cannot crash teardown.
		super.onDestroy();
		instance = null;
		EMGroupManager.getInstance().removeGroupChangeListener(groupRemoveListener);
		unregisterReceiver(getNewMessageReceiver);
		unregisterReceiver(blackReceiver);
		unregisterReceiver(refreshReceive);

		try {
			unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackReceiver);
			ackReceiver = null;
			unregisterReceiver(deliveryAckReceiver);
			deliveryAckReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 按住说话listener
	 *
	 */
	private class VoiceTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// false tells the view the gesture was not taken, so the later events of that touch
			// are not delivered here.
			boolean action = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Finger down: recording needs external storage. It holds the wake lock, stops
					// any playback, shows the overlay and starts recording into this chat's
					// folder. Any failure undoes each of those steps and toasts.
					if (!CommonUtils.isExternalStorageMounted()) {
						String string = getResources().getString(R.string.Send_voice_need_sdcard_support);
						Toast toast = Toast.makeText(ChatActivity.this, string, Toast.LENGTH_SHORT);
						toast.show();
						return action;
					}
					try {
						v.setPressed(true);
						wakeLock.acquire();
						if (VoicePlayer.playing)
							VoicePlayer.currentPlayer.stopPlaying();
						recordingContainer.setVisibility(View.VISIBLE);
						recordingHint.setText(getString(R.string.move_up_to_cancel));
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
						voiceRecorder.startRecording(null, chatId, getApplicationContext());
						action = true;
					} catch (Exception e) {
						e.printStackTrace();
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();
						recordingContainer.setVisibility(View.INVISIBLE);
						Toast.makeText(ChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
						return action;
					}
					return action;
				case MotionEvent.ACTION_MOVE:
					// A negative y means the finger is above the control's top edge. The hint then
					// changes to release-to-cancel.
					if (event.getY() < 0) {
						recordingHint.setText(getString(R.string.release_to_cancel));
						recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
					} else {
						recordingHint.setText(getString(R.string.move_up_to_cancel));
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
					}
					action = true;
					return action;
				case MotionEvent.ACTION_UP:
					// Finger up always hides the overlay and releases the wake lock. Above the
					// control the audio is discarded. Otherwise stopRecoding's result decides: a
					// positive value sends the file, -1011 shows the permission message, and
					// anything else is too short.
					v.setPressed(false);
					recordingContainer.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (event.getY() < 0) {
						// discard the recorded audio.
						voiceRecorder.discardRecording();
					} else {
						// stop recording and send voice file
						String st1 = getResources().getString(R.string.Recording_without_permission);
						String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
						String st3 = getResources().getString(R.string.send_failure_please);
						try {
							int length = voiceRecorder.stopRecoding();
							if (length > 0) {
								sendVoiceMessage(voiceRecorder.getVoiceFilePath(),
										voiceRecorder.getVoiceFileName(chatId),
										Integer.toString(length), false);
							} else if (length == -1011) {
								Toast.makeText(getApplicationContext(), st1, 0).show();
							} else {
								Toast.makeText(getApplicationContext(), st2, 0).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ChatActivity.this, st3, Toast.LENGTH_SHORT).show();
						}
					}
					action = true;
					return action;
				default:
					// Any other action, such as a cancelled gesture, hides the overlay and
					// discards the recording.
					recordingContainer.setVisibility(View.INVISIBLE);
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					return action;
			}
		}
	}
}
