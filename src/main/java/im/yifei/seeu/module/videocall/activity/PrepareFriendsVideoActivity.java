/*
 * Runs the receiving side of a one-to-one video call with a friend. onCreate builds the views and
 * preview, registers the hang-up receiver and the call state listener, fetches the dial info,
 * looks up the peer, answers the call, starts the renderer and wires the filter list. The listener
 * turns call states into stateHandler codes 4 to 7, and handleStateChange applies each code to the
 * UI; 6 opens the in-call layout and 7 tears the call down. The saved filter choice is shared
 * through AppConfig.pageSize and PrefsHelper between the filter list and the accept step. After an
 * accepted call ends, sendDialEnd closes the dial on the server and either shows a cost dialog or
 * keeps a pending request.
 */
package im.yifei.seeu.module.videocall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMServiceNotReadyException;

import im.yifei.seeu.Manifest;
import im.yifei.seeu.R;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.FilterItem;
import im.yifei.seeu.bean.User;
import util.AppConfig;
import util.BeautyRenderer;
import util.CommonUtils;
import im.yifei.seeu.common.LogHelper;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.module.videocall.bean.CallRequest;
import im.yifei.seeu.module.videocall.common.DoubleTapTouchListener;
import im.yifei.seeu.module.videocall.dialog.PromptDialogActivity;
import im.yifei.seeu.module.videocall.model.DialInfo;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.io.File;
import java.util.UUID;

public class PrepareFriendsVideoActivity  extends VideoBaseActivity{
	/**
	 * Cleared only when a disconnect carries ERROR_INAVAILABLE, and read by state 7 to show the
	 * "not online" toast.
	 */
	boolean peerOnline = true;
	ImageView friendExistView;
	protected HangUpReceiveBroadCast hangUpReceiver;//挂断通话广播接收者
	/**
	 * Kept in a field so that onDestroy removes the same instance that registerCallStateListener
	 * added.
	 */
	EMCallStateChangeListener callStateListener;
	public static int requestCode = 5497;

	public static boolean isEnabled = true;

	@Override
	protected void handleClick(View view) {
		super.handleClick(view);
        switch (view.getId()) {
			case R.id.iv_video_exist:
				onBackPressed();
				break;
			case R.id.iv_switch_camera:
				beautyRenderer.stopCamera();
				beautyRenderer.switchCamera();
				beautyRenderer.setRunning(true);
				cameraIndex ++;
				break;
			case R.id.mFriendExsit:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Stops rendering and closes the activity, then shows the exception text in a long toast.
	 */
	void onCallError(Exception e) {
		beautyRenderer.setRunning(false);
		finish();
		Toast.makeText(PrepareFriendsVideoActivity.this, "接通电话出错，请稍后重试\n"+e.toString(), Toast.LENGTH_LONG).show();
		LogUtils.b(e);//记录错误
	}

	@Override
	protected void handleStateChange(int msg) {
		switch (msg) {
			case 4: {
				String st9 = getResources().getString(R.string.Are_connected_to_each_other);
				statusText.setText(st9);
				break;
			}
			//连通
			case 5: {
				String st2 = getResources().getString(R.string.have_connected_with);
				statusText.setText(st2);
				break;
			}
			case 6: {
				// Setting callAccepted here makes later filter clicks signal the peer and lets
				// state 7 send the hang-up and dial end. The chronometer restarts from zero at
				// acceptance.
				callState = CallActivity.CallingState.NORMAL;
				controlsLayout.setVisibility(View.VISIBLE);

				initFilterList();
				callAccepted = true;
				topView.setVisibility(View.INVISIBLE);
				nameText.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				locationText.setVisibility(View.VISIBLE);
				avatarLayout.setVisibility(View.VISIBLE);
				String st3 = getResources().getString(R.string.In_the_call);
				statusText.setText(st3);
				callTimer.setVisibility(View.VISIBLE);
				callTimer.setBase(SystemClock.elapsedRealtime());
				callTimer.start();
				signatureText.setVisibility(View.INVISIBLE);

				hideExistButton();
				// pageSize is the saved list row minus one, so -1 means no filter and 0 means the
				// plain row. Any saved choice but no filter is sent, with the row index restored: a
				// saved 3 sends filterScales.get(4) and index 4.
				if (AppConfig.pageSize > -1){
					CallSignalSender.sendFilterOpenWithMask(this, peerId,
							"openfilter", filterScales.get(AppConfig.pageSize + 1), AppConfig.pageSize + 1);
				}

				startFilters();
				// The cost dialog is disabled once the call is in progress.
				costDialog.setDialogEnabled(false);
				break;
			}
			case 7: {
				// Resources and call views are released on every disconnect, but the activity only
				// finishes when callEnded is set. The hang-up signal and dialEnd are sent only for
				// an accepted call, so a call that never connected closes no dial.
				releaseResources();
				dismissCallViews();

				if (callEnded) {
					if (callAccepted) {
						CallSignalSender.sendHangupCall(peerId);
						sendDialEnd();
					}
					if (!peerOnline){
						ToastUtils.showShort(getApplicationContext(), "对方不在线");
					}
					cleanupCall();
					finish();
				}
				break;
			}
			case 11: {
				dismissReportDialog();
				ToastUtils.showShort(getApplicationContext(),"举报成功");
				break;
			}
			case 12: {
				ToastUtils.showShort(getApplicationContext(),"举报失败");
				dismissReportDialog();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Each activity gets a fresh random messageId. Registering the listener here, from onCreate,
	 * places it before answerCall.
	 */
	protected void createSessionId() {
		messageId = UUID.randomUUID().toString();
		registerCallStateListener();
	}

	@Override
	protected void initViews() {
		super.initViews();
		friendExistView = (ImageView) findViewById(R.id.mFriendExsit);
		friendExistView.setOnClickListener(this);
		View view = findViewById(R.id.root_layout);
		// A double tap anywhere on the root layout toggles the debug text view.
		view.setOnTouchListener(new DoubleTapTouchListener(new DoubleTapTouchListener.DoubleTapCallback() {
			@Override
			public void onDoubleTap() {
				View debugView = findViewById(R.id.debugTextView);
				debugView.setVisibility(debugView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		}));
	}

	void registerCallStateListener() {
		// Only CONNECTING, CONNECTED, ACCEPTED and DISCONNNECTED are acted on; the first three
		// just post codes 4, 5 and 6. A disconnect is handled on the UI thread before code 7 is
		// posted.
		callStateListener = new EMCallStateChangeListener() {

			@Override
			public void onCallStateChanged(CallState state, final CallError error) {
				switch (state) {
					case CONNECTING: // 正在连接对方
						Message msg1 = Message.obtain();
						msg1.what = 4;
						stateHandler.sendMessage(msg1);
						break;
					case CONNECTED: // 双方已经建立连接
						Message msg2 = Message.obtain();
						msg2.what = 5;
						stateHandler.sendMessage(msg2);
						break;

					case ACCEPTED: // 电话接通成功
						Message msg3 = Message.obtain();
						msg3.what = 6;
						stateHandler.sendMessage(msg3);
						break;
					case DISCONNNECTED: // 电话断了
						Analytics.trackError("电话中断", "视频中断");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The timer is stopped and its text kept as callDuration before
								// sendCallRecord(1) runs below, so the record carries the final
								// duration.
								if (callTimer != null) {
									callTimer.stop();
									callDuration = callTimer.getText().toString();
								}
								if (beautyRenderer != null) {
									beautyRenderer.setRunning(false);
								}
								String st1 = getResources().getString(R.string.The_other_party_refused_to_accept);
								String st2 = getResources().getString(R.string.Connection_failure);
								String st3 = getResources().getString(R.string.The_other_party_is_not_online);
								String st4 = getResources().getString(R.string.The_other_is_on_the_phone_please);
								String st5 = getResources().getString(R.string.The_other_party_did_not_answer);
								String st6 = getResources().getString(R.string.hang_up);
								String st7 = getResources().getString(R.string.The_other_is_hang_up);
								String st8 = getResources().getString(R.string.did_not_answer);
								String st9 = getResources().getString(R.string.Has_been_cancelled);

								// Maps the error to callState and the status text. ERROR_TRANSPORT
								// leaves callState unchanged, and only ERROR_INAVAILABLE clears
								// peerOnline. Any other error, including none, counts as a normal
								// hang-up, worded by whether this side placed the call.
								if (error == EMCallStateChangeListener.CallError.REJECTED) {
									callState = CallActivity.CallingState.BEREFUESD;
									statusText.setText(st1);
                                    com.apkfuns.logutils.LogUtils.a("s1", "s1");
                                } else if (error == EMCallStateChangeListener.CallError.ERROR_TRANSPORT) {
									statusText.setText(st2);
                                    com.apkfuns.logutils.LogUtils.a("s2", "s2");
                                } else if (error == EMCallStateChangeListener.CallError.ERROR_INAVAILABLE) {
									callState = CallActivity.CallingState.OFFLINE;
									statusText.setText(st3);
                                    com.apkfuns.logutils.LogUtils.a("s3", "s3");
                                    peerOnline = false;
                                } else if (error == EMCallStateChangeListener.CallError.ERROR_BUSY) {
									callState = CallActivity.CallingState.BUSY;
									statusText.setText(st4);
									ToastUtils.showShort("对方正忙");
                                    com.apkfuns.logutils.LogUtils.a("s4", "s4");
                                } else if (error == EMCallStateChangeListener.CallError.ERROR_NORESPONSE) {
									callState = CallActivity.CallingState.NORESPONSE;
									statusText.setText(st5);
                                    com.apkfuns.logutils.LogUtils.a("s5", "s6");
                                } else {
									callState = CallActivity.CallingState.NORMAL;
									if(isCaller){
										statusText.setText(st6);
	                                    com.apkfuns.logutils.LogUtils.a("s6", "s6");
	                                }else {
										statusText.setText(st7);
	                                    com.apkfuns.logutils.LogUtils.a("s7", "s7");
	                                }
								}
								// The status text is set before code 7 is posted.
								// sendCallRecord(1) runs right after posting, without waiting for
								// the handler.
								Message message = Message.obtain();
								message.what = 7;
								stateHandler.sendMessage(message);
								sendCallRecord(1);
							}
						});
						break;
					default:
						break;
				}

			}
		};
		// Registered globally with EMChatManager; onDestroy removes it.
		EMChatManager.getInstance().addCallStateChangeListener(callStateListener);
	}

	@Override
	public void onBackPressed() {
		// Only an active video is stopped, signalled as hung up and recorded. cleanupCall runs in
		// every case.
		if (currentStatus == Status.VIDEO) {
			stopVideo();
			CallSignalSender.sendHangupCall(peerId);
			callDuration = callTimer.getText().toString();
			sendCallRecord(1);
		}
		cleanupCall();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is closed instead of rebuilt, and so is a launch without an intent.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_friends_video);

		if (getIntent() == null) {
			finish();
			return;
		}
		callType = "一对一视频";
		filterItems = FilterItem.defaultFilters();

		findViewById(R.id.callingLayout).setVisibility(View.GONE);
		// Loaded before the call starts, so state 6 can resend the saved filter to the peer.
		AppConfig.pageSize = PrefsHelper.getFilterIndex(this);

		initViews();
		createSessionId();
		initVideoPreview();
		initCallState();

		// 在这里注册一个广播接收
		hangUpReceiver = new HangUpReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ishangup");
		// Only broadcasts from senders that hold the app's CALL permission reach this receiver.
		registerReceiver(hangUpReceiver, filter, Manifest.permission.CALL, null);
		initCallStateListener();
		loadDialInfo();

		// 外部存储可用时创建本地目录
		if (CommonUtils.isExternalStorageMounted()) {
			String sdDir = Environment.getExternalStorageDirectory().toString();
			easeDir = sdDir + "/seeU/" + User.getCurrentUser().getUserId() + "/ease/";
			File fileDir = new File(easeDir);
			fileDir.mkdirs();

			reportDir = sdDir + "/seeU/" + User.getCurrentUser().getUserId() + "/report/";
			File reportDirFile = new File(reportDir);
			reportDirFile.mkdirs();
		}

		// The extra holds an emchat id. The query finds the user with that emchatId, and
		// loadUserInfo then loads the full profile by objectId. A missing user is only logged, and
		// the error is checked only when a user came back.
		peerId = getIntent().getStringExtra("fromId");
		AVQuery<AVUser> query = AVUser.getQuery();
		query.whereEqualTo("emchatId", peerId);
		query.getFirstInBackground(new GetCallback() {
			public void handleUser(AVUser avUser, AVException e) {
				if (null == avUser) {
					LogUtils.a("找不到改用户，emchatId：", peerId);
				} else if (null == e) {
					peerObjectId = avUser.getObjectId();
					loadUserInfo(peerObjectId);
				} else {
					LogUtils.a("获取出错", e.getMessage());
				}
			}

			@Override
			public void done(AVObject object, AVException e) {
				// The result arrives as an AVObject and is cast to AVUser.
				handleUser((AVUser) object, e);
			}
		});

		callStarted = true;
		initialized = true;

		// If answering throws, onCallError finishes the activity, and the return skips the filter
		// list setup and startCallSetup.
		try {
			EMChatManager.getInstance().answerCall();
		} catch (Exception e) {
			onCallError(e);
			beautyRenderer.setRunning(false);
			return;
		}
		beautyRenderer.setRunning(true);

		//滤镜列表点击：切换本地滤镜，通话中同步给对方
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Analytics.trackError("下标arg2", arg2 + "");

				if (arg2 == 0) {
					filterNoneView.setVisibility(View.INVISIBLE);
                    filterImageView.setVisibility(View.INVISIBLE);
					AppConfig.pageSize = -1;
					PrefsHelper.saveFilterIndex(PrepareFriendsVideoActivity.this, -1);
				//	若对方正在通话中则需要立刻传送滤镜信息
				 	if(callAccepted){
						CallSignalSender.sendFilterOpen(PrepareFriendsVideoActivity.this, peerId,
								"closefilter",arg2);
						Analytics.trackError("透传对象",peerId);
					}
					return;
				}
				if(arg2 == 1){
					filterNoneView.setVisibility(View.VISIBLE);
				 	filterImageView.setVisibility(View.INVISIBLE);

				}else{
					filterImageView.setImageResource(filterResIds.get(arg2-2));
				 	filterNoneView.setVisibility(View.INVISIBLE);
					filterImageView.setVisibility(View.VISIBLE);
					showFilterAt(arg2-2);
				}
				PrefsHelper.saveFilterIndex(PrepareFriendsVideoActivity.this,arg2-1);
				AppConfig.pageSize = arg2-1;
				//	若对方正在通话中则需要立刻传送滤镜信息
				if(callAccepted){
					Analytics.trackError("透传对象",peerId);
					CallSignalSender.sendFilterOpenWithMask(PrepareFriendsVideoActivity.this, peerId,
							"openfilter", filterScales.get(arg2),arg2);
				}
			}
		});
		startCallSetup();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws when the receiver was never registered, as happens when
		// onCreate returned early, so the exception is caught.
		super.onDestroy();
		try {
			unregisterReceiver(hangUpReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
		releaseResources();

		// The cost dialog is launched with the application context because this activity is going
		// away.
		if (chargeOnExit) {
			CostDialogActivity.showCostDialog(SeeUApplication.getInstance(), dialInfo, "earn");
		}
	}

	@Override
	public void reconnectVideo() {
		prepareCall();
		if (beautyRenderer == null) {
			beautyRenderer = new BeautyRenderer(previewWidth, previewHeight);
		}
		Analytics.trackError("重新连接视频", beautyRenderer.isRunning() + "");
		if (!beautyRenderer.isRunning()) {
			String st9 = getResources().getString(R.string.Are_connected_to_each_other);
			statusText.setText(st9);

			try {

				// With no peer id no call is placed, and the renderer stays stopped so that a later
				// reconnect tries again.
				if (peerId != null) {
					EMChatManager.getInstance().makeVideoCall(peerId);
					beautyRenderer.setRunning(true);
				}
				Analytics.trackError("拨打电话对象匹配环信的名字", peerId + "");
			} catch (EMServiceNotReadyException e) {
				e.printStackTrace();
				com.apkfuns.logutils.LogUtils.a("username", peerId);
				beautyRenderer.setRunning(false);
			}
		}
	}

	/**
	 * 隐藏退出按钮
	 */
	@Override
    public void hideExistButton() {
        super.hideExistButton();
        friendExistView.setVisibility(View.INVISIBLE);
    }

	/**
	 * Handles "ishangup" by stopping an active video and cleaning up the call; it does not finish
	 * the activity.
	 */
	public class HangUpReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (currentStatus == Status.VIDEO) {
				stopVideo();
			}
			cleanupCall();
		}
	}

	@Override
	public void sendDialEnd() {
		LogUtils.b("发起 dialEnd 请求");
		LogHelper.log("发起 dialEnd 请求, dialId：" + dialId);
		final Activity activity = this;
		CloudApi3.finishDial(dialId, new ApiCallback<DialInfo>() {
			@Override
			public void onError(AVException e) {
				LogHelper.log("获取dialInfo失败, error message: " + e.getMessage());
				LogHelper.log("是否付费聊天 " + paidChat);
				if (paidChat) {
					if (activity.isFinishing()) {
						LogHelper.log("activity is finish");
						PromptDialogActivity.show(SeeUApplication.getInstance(), "视频通话结束", "当前网络异常,未能获取本次通话的相关信息,网络获取恢复正常后,可在我的账户中查看获得的积分");
					} else {
						LogHelper.log("activity is not finish");
						pendingCallRequest = new CallRequest();
						pendingCallRequest.chargingEnabled = true;
						pendingCallRequest.targetId = "earn";
					}
					LogUtils.b(e);//记录错误
				}
			}

			@Override
			public void onSuccess(DialInfo dialInfo) {
				LogHelper.log("获取dialInfo成功");
				LogHelper.log("聊天U币： " + dialInfo.recipientChatPoints);
				if (dialInfo.recipientChatPoints > 0) {
					LogHelper.log("付费");
					if (activity.isFinishing()) {
						LogHelper.log("activity is finish");
						CostDialogActivity.showCostDialog(SeeUApplication.getInstance(), dialInfo, "earn");
					} else {
						LogHelper.log("activity is not finish");
						pendingCallRequest = new CallRequest();
						pendingCallRequest.dialInfo = dialInfo;
						pendingCallRequest.targetId = "earn";
					}
				}
			}
		});

		// Cleared as soon as the request is started, so a second call in the same session sends a
		// null id.
		dialId = null;
	}

	private void loadDialInfo() {
		// 获取本次被叫通话的 dial 信息，决定是否按计费聊天显示

		CloudApi2.getDialInfoForRecipient(new ApiCallback<DialInfo>() {
			@Override
			public void onError(AVException e) {
				LogUtils.b("被动获取dialog" + e.getMessage());
			}

			@Override
			public void onSuccess(DialInfo dialInfo) {
				PrepareFriendsVideoActivity.this.dialInfo = dialInfo;
				PrepareFriendsVideoActivity.this.dialId = PrepareFriendsVideoActivity.this.dialInfo.objectId;
				costDialog.showDialInfo(PrepareFriendsVideoActivity.this.dialInfo);

				if (dialInfo.recipientChatPoints > 0) {
					paidChat = true;
					callTimer.setFormat("计费聊天：%s");
					findViewById(R.id.bg_chronometer).setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
				} else {
					callTimer.setFormat("%s");
					findViewById(R.id.bg_chronometer).setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 根据 objectId 获取用户信息并显示。
	 */
	private void loadUserInfo(final String peerObjectId) {
		// Any error closes the activity. On success it fills the peer views and replaces peerId
		// with the user's emchat id, which later hang-up and filter signals use.
		CloudApi2.getUserByObjectId(peerObjectId, new ApiCallback<User>() {
			@Override
			public void onError(AVException e) {
				finish();
			}

			@Override
			public void onSuccess(User user) {
				nameText.setText(user.getNickname());
				nicknameText.setText(user.getString("nickname"));
				// Any gender other than "male", including a missing one, gets the female icon.
				if ("male".equals(user.getString("gender"))) {
					genderIcon.setImageResource(R.drawable.iv_sex_man_icon);
				} else {
					genderIcon.setImageResource(R.drawable.iv_sex_woman_icon);
				}

				ageText.setText(user.getAgeText());
				locationText.setText(user.getLocation());
				locationText.setVisibility(View.VISIBLE);

				ImageLoaderHelper.displayImageWithSampling(getBaseContext(), avatarView, 500, user.getAvatarUrl());
				peerUsername = user.getUsername();
				peerAvatarUrl = user.getAvatarUrl();

				peerId = user.getEmchatId();
				signatureText.setText(user.getSignature());
				Analytics.trackError("拨打电话对象username", peerId + "");
				Analytics.trackError("没有聊天记录", "没有聊天记录获取匹配对象");
				peerUser = user;
				showPeerInfo(peerUser);
			}
		});
	}
}
