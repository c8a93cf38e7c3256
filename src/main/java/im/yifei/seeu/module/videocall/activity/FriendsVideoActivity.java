/*
 * Places and runs a one-to-one outgoing video call. The static startCall entry points ask the
 * cloud API whether a call may be placed. They turn its error codes into dialogs or a toast, and
 * they launch this activity for a result, first asking for price confirmation when the callee
 * charges per minute. onCreate then checks permissions, loads the callee's profile and dials once
 * the chat username is known. The chat SDK's call-state listener posts codes 4 to 7, and
 * onCallStateMessage turns those codes into view changes, call timing and the final hang-up. The
 * chosen filter is kept in AppConfig.pageSize and in the saved preferences, and it is sent to the
 * peer while the call is connected.
 */
package im.yifei.seeu.module.videocall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.permission.check.PermissionChecker;

import im.yifei.seeu.Manifest;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.FilterItem;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.module.mall.activity.BuyUIconActivity;
import im.yifei.seeu.module.videocall.common.DoubleTapTouchListener;
import im.yifei.seeu.module.videocall.model.DialInfo;
import util.AppConfig;
import im.yifei.seeu.util.CameraHelper;
import util.CommonUtils;
import util.ToastUtils;

import java.io.File;
import java.util.UUID;

public class FriendsVideoActivity extends VideoBaseActivity {
    ImageView exitButton;
    boolean flag = false;
    //挂断接收自定义广播
    protected HangUpReceiveBroadCast hangUpReceiver;
    /**
     * Kept so that onDestroy can remove the exact listener object that registerCallStateListener
     * registered.
     */
    EMCallStateChangeListener callStateListener;
    /**
     * Request code for both startActivityForResult launches in startCallInternal, so the calling
     * screen can match the returned result.
     */
    public static int callRequestCode = 5497;
    //true 代表双方对象在线 false 代表对方不在线
    boolean opponentOnline = true;

    /**
     * Set only in the hang-up path, when the peer was offline and the call was not a certify call;
     * it starts false for each new activity.
     */
    boolean callFailed = false;

    /**
     * Read from the "isRelay" extra in onCreate, and false when the extra is absent.
     */
    boolean isRelay;

    /**
     * Plain dial: not relayed and not a certify call.
     */
    public static void startCall(final Context context, final String oppositeId) {
        startCallInternal(context, oppositeId, false, false);
    }

    /**
     * Dial with an explicit relay flag, which is passed on through the launch intent.
     */
    public static void startCall(final Context context, final String oppositeId, boolean isRelay) {
        startCallInternal(context, oppositeId, isRelay, false);
    }


    /**
     * 请求拨打（或认证）视频通话，成功后打开通话界面，需要付费时先弹出确认框.
     */
    public static void startCallInternal(final Context context, final String oppositeId, final boolean isRelay, final boolean certify) {
        // The context is cast to BaseActivity here and to Activity when launching, so callers must
        // pass an activity, not an application context.
        final BaseActivity activity = (BaseActivity) context;
        activity.showLoading();
        // Stored in a static field before the request, so the launched screen's hang-up path reads
        // the same mode; each new request overwrites it.
        VideoBaseActivity.isCertifyCall = certify;
        // The request kind is "certify" when certify is true and "dial" otherwise.
        CloudApi2.requestVideoChat(oppositeId, certify ? "certify" : "dial", new ApiCallback<DialInfo>() {

            @Override
            public void onSuccess(final DialInfo info) {
                LogUtils.b(info);
                // Skips all UI work if the caller finished while the request was pending, because
                // dialogs and startActivityForResult need a live activity.
                if (!activity.isFinishing()) {
                    activity.dismissLoading();
                    // Zero per-minute points opens the call screen at once; any other value asks
                    // first. For example, 3 gives a prompt quoting 3 U-coins per minute, and only
                    // OK launches the call.
                    if (info.recipientChatPoints == 0) {
                        LogUtils.a("直接拨打", "");
                        // Both launch paths put the same three extras: the callee id, the DialInfo
                        // under "dia", and the relay flag.
                        Intent intent = new Intent(context, FriendsVideoActivity.class);
                        intent.putExtra("oppositeId", oppositeId);
                        intent.putExtra("dia", info);
                        intent.putExtra("isRelay", isRelay);
                        ((Activity) context).startActivityForResult(intent, callRequestCode);
                    } else {
                        // 弹出付费提示
                        if( !((BaseActivity) context).isFinishing()) {
                            final DeleteDialog d = new DeleteDialog(context, "视频接通后按" + info.recipientChatPoints + "U币/分钟 是否继续呼叫");
                            d.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, FriendsVideoActivity.class);
                                    intent.putExtra("oppositeId", oppositeId);
                                    intent.putExtra("dia", info);
                                    intent.putExtra("isRelay", isRelay);
                                    ((Activity) context).startActivityForResult(intent, callRequestCode);
                                    d.dismiss();
                                    LogUtils.a("开始拨打", "");
                                }
                            });
                            d.show();
                        }
                    }

                }

            }


            @Override
            public void onError(AVException e) {
                if (!activity.isFinishing()) {
                    activity.dismissLoading();
                    // Each server code picks its own reaction. In certify mode the 703, 1002 and
                    // unlisted cases all show the same generic busy dialog instead of their own
                    // text.
                    switch (e.getCode()) {
                        // Confirming this dialog opens the U-coin purchase screen.
                        case 1200: { // 积分余额用完了
                            final DeleteDialog d = new DeleteDialog(context, "您的U币账户余额不足以与对方通话1分钟，是否前往充值");
                            d.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BuyUIconActivity.start(context);
                                    d.dismiss();
                                    LogUtils.a("余额不足", "");

                                }
                            });
                            d.show();
                            break;
                        }
                        case 703:
                            if (!certify) {   //如果不是被认证
                                final DeleteDialog oc = new DeleteDialog(context, "对方不在线");
                                oc.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        oc.dismiss();
                                        LogUtils.a("余额不足", "");
                                    }
                                });
                                oc.show();
                            } else {               //被认证时 错误弹窗
                                final DeleteDialog bc = new DeleteDialog(context, "SeeU小秘书有点忙，请稍后再尝试接通哦", false);
                                bc.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bc.dismiss();
                                    }
                                });
                                bc.show();
                            }
                            break;
                        case 1002: // 需要显示"目标不在空闲状态"
                            if (!certify) {                      //如果不是被认证
                                final DeleteDialog b = new DeleteDialog(context, "目标不在空闲状态");
                                b.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        b.dismiss();
                                        LogUtils.a("余额不足", "");
                                    }
                                });
                                b.show();
                            } else {                    // 被认证时弹窗
                                final DeleteDialog b = new DeleteDialog(context, "SeeU小秘书有点忙，请稍后再尝试接通哦", false);
                                b.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        b.dismiss();
                                    }
                                });
                                b.show();
                            }
                            break;
                        // This code shows only a short toast, with no dialog, in both modes.
                        case 810:
                            ToastUtils.showShort("免费视频通话，只有在互相关注后，才可呼叫");
                            break;
                        // Outside certify mode, unlisted codes show the server's own message in a
                        // dialog.
                        default:
                            if (!certify) {                      // 不是被认证的时候
                                final DeleteDialog d = new DeleteDialog(context, e.getMessage(), false);
                                d.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                    }
                                });
                                d.show();
                            } else {                       // 被认证
                                final DeleteDialog bc = new DeleteDialog(context, "SeeU小秘书有点忙，请稍后再尝试接通哦", false);
                                bc.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bc.dismiss();
                                    }
                                });
                                bc.show();
                            }
                            break;
                    }
                }
            }
        });
    }


    /**
     * Handles this screen's extra controls after the base class has processed the click. Both exit
     * views go through onBackPressed, so hang-up and exit logic lives in one place.
     */
    @Override
    protected void onControlClicked(View v) {
        super.onControlClicked(v);
        switch (v.getId()) {
            case R.id.iv_video_exist:
                onBackPressed();
                break;
            case R.id.iv_switch_camera:
                // Capture is stopped before the switch and the helper is marked started again
                // afterwards; cameraSwitchCount counts each switch.
                cameraHelper.stopCapture();
                cameraHelper.switchCamera();
                cameraHelper.setStarted(true);
                cameraSwitchCount++;
                break;
            case R.id.mFriendExsit:
                onBackPressed();
                break;
        }
    }

    /**
     * Handles the codes posted by the call-state listener: 4 connecting, 5 connected, 6 accepted,
     * 7 disconnected. Codes 11 and 12 only dismiss the loading indicator and show a toast with the
     * report outcome.
     */
    @Override
    protected void onCallStateMessage(int what) {
        switch (what) {
            case 4:// 正在连接对方
                String st3 = getResources().getString(R.string.Are_connected_to_each_other);
                if (callStateText != null)
                    callStateText.setText(st3);
                break;
            case 5:// 双方已经建立连接
                String st4 = getResources().getString(R.string.have_connected_with);
                callStateText.setText(st4);
                break;
            case 6:// 双方同意便开始计时
                // NORMAL is set only here, so the disconnect handler can tell an accepted call
                // from one that ended before being answered.
                callingState = CallActivity.CallingState.NORMAL;//当前的状态  设置正常
                // 计费聊天时，计时显示在上方
                if (dialInfo.recipientChatPoints > 0) {
                    isPaidChat = true;
                    chronometer.setFormat("计费聊天：%s");
                    findViewById(R.id.bg_chronometer).setVisibility(View.VISIBLE);
                    callStateText.setVisibility(View.GONE);
                } else {
                    chronometer.setFormat("%s");
                    findViewById(R.id.bg_chronometer).setVisibility(View.GONE);
                    callStateText.setVisibility(View.VISIBLE);
                }
                onCallStarted();
                isCallConnected = true;
                // stop ringing sound
                if (ringPlayer != null) {
                    ringPlayer.stop();
                    ringPlayer.release();
                    ringPlayer = null;
                }
                waitingPanel.setVisibility(View.INVISIBLE);
                summaryText.setVisibility(View.VISIBLE);
                callInfoPanel.setVisibility(View.VISIBLE);
                locationText.setVisibility(View.VISIBLE);
                callToolbar.setVisibility(View.VISIBLE);

                String st = getResources().getString(R.string.In_the_call);
                callStateText.setText(st);
                chronometer.setVisibility(View.VISIBLE);
                // The base is set to the current time, so the displayed duration counts from zero
                // at acceptance.
                chronometer.setBase(SystemClock.elapsedRealtime());
                // 开始计时
                chronometer.start();
                callingNameText.setVisibility(View.INVISIBLE);
                hideCallingViews();
                // Sends the saved filter once the peer can receive it. pageSize holds the list
                // position minus one, so position 3 is stored as 2 and sent as filterValues.get(3)
                // with index 3, the same values a live tap on position 3 sends; -1 means no filter
                // and nothing is sent.
                if (AppConfig.pageSize >= 0)
                    CallSignalSender.sendFilterOpenWithMask(this, easemobUsername, "openfilter", filterValues.get(AppConfig.pageSize + 1), AppConfig.pageSize + 1);
                onCallAccepted();
                break;

            case 7:// 挂断

                // Resources and views are reset on every disconnect message, even when
                // handleHangUp is false and the screen stays open.
                releaseCallResources();
                resetCallViews();
                if (handleHangUp) {
                    // Only a call that reached the accepted state sends the hang-up signal and
                    // records its end here.
                    if (isCallConnected) {
                        CallSignalSender.sendHangupCall(easemobUsername);
                        recordCallEnd();
                    }
                    // The listener clears opponentOnline on the unavailable error. This branch
                    // then shows the offline toast, marks the call as failed unless it was a
                    // certify call, and records it as not succeeded.
                    if (!opponentOnline) {
                        ToastUtils.showShort(getApplicationContext(), "对方不在线");
                        if (!callFailed && !isCertifyCall) {
                            callFailed = true;
                        }
                        callSucceeded = false;
                        recordCallEnd();
                    }
                    // Exits the call and finishes the screen, which returns control to the caller
                    // of startActivityForResult.
                    exitCall();
                    finish();
                }
                break;
            case 11:// 举报成功

                dismissLoading();
                ToastUtils.showShort(getApplicationContext(), "举报成功");
                break;
            case 12:
                ToastUtils.showShort(getApplicationContext(), "举报失败");
                dismissLoading();
                break;
            default:
                break;
        }
    }


    /**
     * A new random session id is made for each activity. The listener is registered here, before
     * the profile callback in onCreate dials, so the first state changes are caught.
     */
    protected void initSession() {
        // 产生会话ID
        sessionId = UUID.randomUUID().toString();
        registerCallStateListener();
    }

    @Override
    protected void initViews() {
        super.initViews();
        exitButton = (ImageView) findViewById(R.id.mFriendExsit);
        exitButton.setOnClickListener(this);
        // A double tap anywhere on the root layout toggles the debug text between visible and
        // invisible.
        findViewById(R.id.root_layout).setOnTouchListener(new DoubleTapTouchListener(new DoubleTapTouchListener.DoubleTapCallback() {

            @Override
            public void onDoubleTap() {
                View debugTextView = findViewById(R.id.debugTextView);
                if (debugTextView.getVisibility() == View.VISIBLE) {
                    debugTextView.setVisibility(View.INVISIBLE);
                } else {
                    debugTextView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    /**
     * 注册电话状态监听
     */
    void registerCallStateListener() {
        // Each state is handed to the UI thread. The first three go as handler messages 4, 5 and
        // 6; the disconnect case updates views through runOnUiThread and then posts 7.
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, final CallError error) {
                switch (callState) {

                    case CONNECTING: // 正在呼叫对方
                        handler.sendEmptyMessage(4);
                        break;
                    case CONNECTED: // 正在等待对方接受呼叫申请（对方申请与你进行通话）
                        handler.sendEmptyMessage(5);
                        break;
                    case ACCEPTED: // 通话已接通
                        handler.sendEmptyMessage(6);
                        break;
                    case DISCONNNECTED: // 通话已中断
                        Analytics.trackError("电话中断", "视频中断");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The elapsed time is read from the timer text before message 7
                                // resets the views.
                                if (chronometer != null) {
                                    //计时停止
                                    chronometer.stop();
                                    //记录通话时间
                                    callDuration = chronometer.getText().toString();
                                }
                                String s1 = getResources().getString(R.string.The_other_party_refused_to_accept);
                                String s2 = getResources().getString(R.string.Connection_failure);
                                String s3 = getResources().getString(R.string.The_other_party_is_not_online);
                                String s4 = getResources().getString(R.string.The_other_is_on_the_phone_please);
                                String s5 = getResources().getString(R.string.The_other_party_did_not_answer);
                                final String s6 = getResources().getString(R.string.hang_up);
                                String s7 = getResources().getString(R.string.The_other_is_hang_up);
                                String s8 = getResources().getString(R.string.did_not_answer);
                                String s9 = getResources().getString(R.string.Has_been_cancelled);
                                // The checks run in order and the first match wins. Each listed
                                // error sets the status text, and most also set callingState; the
                                // last two branches cover disconnects with no listed error.
                                if (error == CallError.REJECTED) {////// 拒绝接听
                                    callingState = CallActivity.CallingState.BEREFUESD;
                                    callStateText.setText(s1);
                                    LogUtils.a("s1","s1");
                                } else if (error == CallError.ERROR_TRANSPORT) {/////传输出错
                                    callStateText.setText(s2);
                                    LogUtils.a("s2","s2");
                                } else if (error == CallError.ERROR_INAVAILABLE) {/////////对方不在线
                                    callingState = CallActivity.CallingState.OFFLINE;
                                    callStateText.setText(s3);
                                    LogUtils.a("s3","s3");
                                    // This flag drives the offline toast and the failure marking
                                    // in message 7.
                                    opponentOnline = false;
                                } else if (error == CallError.ERROR_BUSY) {/////////对方忙
                                    callingState = CallActivity.CallingState.BUSY;
                                    callStateText.setText(s4);
                                    ToastUtils.showShort("对方正忙");
                                    LogUtils.a("s4","s4");
                                } else if (error == CallError.ERROR_NORESPONSE) {//////////////超时
                                    callingState = CallActivity.CallingState.NORESPONSE;
                                    callStateText.setText(s5);
                                    LogUtils.a("s5","s6");
                                } else if (callingState != CallActivity.CallingState.NORMAL) { ////////////不是正常退出的通话
                                    callStateText.setText(s9);
                                    LogUtils.a("s9","s9");
                                    callingState = CallActivity.CallingState.CANCED;
                                } else {////////////正常退出通话
                                    callStateText.setText(s6);
                                }
                                // Result 1 is stored before message 7 runs the hang-up path that
                                // finishes the screen.
                                setCallResult(1);
                                handler.sendEmptyMessage(7);
                            }

                        });
                        break;
                    default:
                        break;
                }

            }
        };
        EMChatManager.getInstance().addCallStateChangeListener(callStateListener);

    }


    /**
     * Only an active video call sends the hang-up signal, ends the video and stores its duration
     * and result. Every back press then runs exitCall before the inherited back handling.
     */
    @Override
    public void onBackPressed() {
        //如果通话状态时正常通话，而且点击了返回键
        if (callStatus == Status.VIDEO) {
            // 挂断
            CallSignalSender.sendHangupCall(easemobUsername);
            hangUpVideo();
            //通话挂断时，返回当前通话时间
            callDuration = chronometer.getText().toString();
            setCallResult(1);

        }
        exitCall();
        super.onBackPressed();
    }


    /**
     * 通话界面的一些初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored instance finishes at once, so a recreated screen never starts a second call.
        super.onCreate(savedInstanceState);
        //判断savedInstanceState是否为空，如果不为空则说明Activity被回收后重建

        if (savedInstanceState != null) {
            //防止出现重复的Activity
            finish();
        } else {
            setContentView(R.layout.activity_friends_video);
            //防止没有Intent 数据 finish
            if (getIntent() == null) {
                finish();
            } else {
                callType = "一对一视频";

                filterItems = FilterItem.defaultFilters();//添加集合 显示到列表

                isRelay = getIntent().getBooleanExtra("isRelay", false);

                // The saved filter index is loaded before the views and filters are built. It uses
                // the same position-minus-one encoding as the list handler below.
                AppConfig.pageSize = PrefsHelper.getFilterIndex(FriendsVideoActivity.this);

                // Views are built before the session listener can update them. Filters and the
                // ringtone are prepared before the async profile load dials and starts ringing.
                initViews();                     //通话界面的一些初始化
                initSession();
                initFilters();
                initRingtone();
                hangUpReceiver = new HangUpReceiveBroadCast();
                IntentFilter filter = new IntentFilter();
                filter.addAction("ishangup");
                // Only senders that hold the app's CALL permission can deliver the hang-up
                // broadcast.
                registerReceiver(hangUpReceiver, filter, Manifest.permission.CALL, null);
                // Without the needed permissions the screen requests them and finishes, so the
                // call has to be placed again after they are granted.
                if (PermissionChecker.hasPermissions(this)) {// 权限检查
                    onPermissionsGranted();
                    //检查 SDCard 是否可用
                    if (CommonUtils.isExternalStorageMounted()) {
                        //获取默认路径
                        String path = Environment.getExternalStorageDirectory().toString();

                        // Per-user folders under external storage, named by the current user's
                        // object id. They are set and created only when storage is mounted.
                        easeDir = path + "/seeU/" + User.getCurrentUser().getObjectId() + "/ease/";
                        File folder = new File(easeDir);
                        folder.mkdirs();
                        if (!folder.exists()) {
                        }

                        reportDir = path + "/seeU/" + User.getCurrentUser().getObjectId() + "/report/";
                        File folderReport = new File(reportDir);
                        folderReport.mkdirs();
                        if (!folderReport.exists()) {
                        }
                    }


                    final String oppoId = getIntent().getStringExtra("oppositeId");
                    LogUtils.a("oppoId", oppoId + "");
                    // The callee profile is loaded by object id. A failed load finishes the
                    // screen; a successful one fills the views and then dials.
                    CloudApi2.getUserByObjectId(oppoId, new ApiCallback<User>() {
                        @Override
                        public void onError(AVException e) {
                            finish();
                        }

                        @Override
                        public void onSuccess(User user) {
                            summaryText.setText(user.getIntroduction());
                            nicknameText.setText(user.getString("nickname"));
                            if (user.getString("gender").equals("male")) {
                                genderIcon.setImageResource(R.drawable.iv_sex_man_icon);
                            } else {
                                genderIcon.setImageResource(R.drawable.iv_sex_woman_icon);
                            }
                            signatureText.setText(user.getSignature());
                            locationText.setText(user.getLocation());
                            locationText.setVisibility(View.VISIBLE);
                            ImageLoaderHelper.displayImageWithSampling(getBaseContext(), avatarBackground, 500, user.getAvatarUrl());
                            oppositeUsername = user.getUsername();
                            oppositeAvatarUrl = user.getAvatarUrl();
                            // The chat username must be set before startVideoCall, which dials
                            // only when it is non-null.
                            easemobUsername = user.getEmchatId();
                            callingNameText.setText(user.getNickname());
                            LogUtils.a("拨打电话对象username", easemobUsername + "");
                            // 开启视频电话
                            startVideoCall();
                            // Ringing starts after the dial attempt, and only if initRingtone
                            // produced a player.
                            if (ringPlayer != null) {
                                ringPlayer.start();
                            }
                            oppositeUser = user;

                            oppositeObjectId = oppositeUser.getObjectId();

                            setReportUser(oppositeUser);
                            ImageLoaderHelper.displayImage((ImageView) findViewById(R.id.callingAvatar), user.getAvatarUrl());
                            ((TextView) findViewById(R.id.callingNickname)).setText(user.getNickname());

                        }
                    });

                } else {
                    //否则请求相关权限
                    PermissionChecker.requestPermissions(this);
                    finish();
                }
                // 滤镜列表选择
                filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Analytics.trackError("下标arg2", position + "");
                        if (position != 0) {
                            if (position == 1) {
                                timestampView.setVisibility(View.VISIBLE);
                                filterImageView.setVisibility(View.INVISIBLE);
                            } else {
                                filterImageView.setImageResource(filterImages.get(position - 2));
                                timestampView.setVisibility(View.INVISIBLE);
                                filterImageView.setVisibility(View.VISIBLE);
                                applyFilter(position - 2);
                            }

                            // The stored index is the position minus one, so the accept path in
                            // message 6 adds one back.
                            PrefsHelper.saveFilterIndex(FriendsVideoActivity.this, position - 1);
                            AppConfig.pageSize = position - 1;

                            // The peer is told only while connected; before acceptance the stored
                            // index is sent from message 6 instead.
                            if (isCallConnected) {
                                Analytics.trackError("透传对象", easemobUsername);
                                CallSignalSender.sendFilterOpenWithMask(FriendsVideoActivity.this, easemobUsername, "openfilter", filterValues.get(position), position);

                            }
                        } else {
                            timestampView.setVisibility(View.INVISIBLE);
                            filterImageView.setVisibility(View.INVISIBLE);

                            // -1 marks no filter, which the accept path skips.
                            AppConfig.pageSize = -1;
                            PrefsHelper.saveFilterIndex(FriendsVideoActivity.this, -1);
                            if (isCallConnected) {
                                CallSignalSender.sendFilterOpen(FriendsVideoActivity.this, easemobUsername, "closefilter", position);
                                Analytics.trackError("透传对象", easemobUsername);
                            }

                        }
                    }

                });
                initListeners();

            }
        }
    }

    /**
     * Ends the local side when the hang-up action is broadcast. A live video is ended and exitCall
     * runs, but the activity is not finished here.
     */
    public class HangUpReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Analytics.trackError("被挂断电话friendvideocall", "被挂断电话1111");
            if (callStatus == Status.VIDEO) {
                hangUpVideo();
            }
            exitCall();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on the full onCreate path. A restored or intent-less
        // start finishes before that, and unregistering an unregistered receiver throws, so the
        // catch lets teardown continue.
        try {
            unregisterReceiver(hangUpReceiver);
        } catch (Exception e) {
        }
        EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
        releaseCallResources();
    }


    @Override
    public void startVideoCall() {

        prepareCall();
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper(videoCallHelper, localSurfaceHolder);
        }
        if (!cameraHelper.isStarted()) {
            String st3 = getResources().getString(R.string.Are_connected_to_each_other);
            callStateText.setText(st3);
            try {
                // With no chat username nothing is dialed, and the helper stays not started.
                if (easemobUsername != null) {
                    EMChatManager.getInstance().makeVideoCall(easemobUsername);    //拨打视频电话对象id
                    cameraHelper.setStarted(true);
                }
                LogUtils.a("拨打电话对象匹配环信的名字", easemobUsername + "");
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("出了点小错误，请稍后重试");
                LogUtils.a("username", easemobUsername);
                cameraHelper.setStarted(false);
                finish();
            }

        }
    }

    @Override
    public void hideCallingViews() {
        super.hideCallingViews();
        exitButton.setVisibility(View.GONE);
        findViewById(R.id.callingLayout).setVisibility(View.GONE);
    }

    @Override
    protected void onCallStarted() {
        super.onCallStarted();
        if (viewStatus != Status.VIDEO) {
            audioController.setSpeakerOn(true);
        }
        localSurface.setVisibility(View.VISIBLE);
    }
}
