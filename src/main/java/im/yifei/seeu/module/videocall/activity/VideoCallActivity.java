/*
 * Runs the video call screen, for random matching and for calls to a friend. onCreate reads the
 * intent extras and picks one path: an incoming call is answered at once, an "oppositeId" starts a
 * call to that friend, and otherwise the screen waits for random matching with background music.
 * From there it moves through the match, wait, be-called, call and idle states it inherits.
 * Call-engine changes reach an EMChatManager listener and are turned into handler messages 4–7,
 * which handleCallMessage maps onto UI methods. Four broadcast receivers, a periodic match
 * heartbeat and onEvent also push the state along, all sharing fields such as peerObjectId,
 * dialId, exiting and dialogConfirmed.
 */
package im.yifei.seeu.module.videocall.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;

import im.yifei.seeu.Manifest;
import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import util.CommonUtils;
import util.DateUtils2;
import util.ToastUtils;
import util.AppConfig;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.counter.Flags;
import im.yifei.seeu.db.UserDao;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.AnimationHelper;
import im.yifei.seeu.util.ElapsedTimer;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.videocall.common.AvatarCarousel;
import im.yifei.seeu.module.videocall.common.DoubleTapTouchListener;
import im.yifei.seeu.module.videocall.dialog.PromptDialog;
import im.yifei.seeu.module.videocall.model.DialInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 视频通话页面
 *
 */
@SuppressLint("HandlerLeak")
public class VideoCallActivity extends VideoBaseActivity {
    /**
     * Debug-only status line, shown only when the app is debuggable. Each state method overwrites
     * it with "当前状态：…", and StatusTimer appends one dot per tick.
     */
    TextView statusText;
    /**
     * Created by saveVideoChatRecord on entering the wait state. enterCallState adds a start time
     * only when it is non-null, so it stays null until the first wait.
     */
    AVObject videoChatRecord;
    /**
     * Kept as a field so onDestroy can remove the same listener instance that
     * registerCallStateListener added.
     */
    EMCallStateChangeListener callStateListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores only the parity of bgMusicState. For example, a state of 3 is saved as 1, which
        // initViews later reads as "music off".
        PrefsHelper.saveBgMusicResult(this, (bgMusicState) % 2);
        // Unregistering throws when onCreate returned early for a restored instance and never
        // registered the receivers, so such exceptions are swallowed here.
        try {
            unregisterReceiver(receiveBroadcast);
            unregisterReceiver(startCallReceiver);
            unregisterReceiver(hangUpReceiver);
            unregisterReceiver(acceptedReceiver);
        } catch (Exception e) {
        }
        // Set before leaveChat and enterIdleState so that endCallUi, if it still runs, does not go
        // back into the match state on a closing screen.
        exiting = true;
        EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
        leaveChat();
        // Stops the match heartbeat. Without this, keepMatchAlive would keep running on the Timer
        // thread after the activity is gone.
        matchTimer.cancel();

        // enterIdleState null-checks statusText and statusTimer because the restored-instance path
        // in onCreate finishes before either is assigned.
        enterIdleState();
        callRecord = null;
    }

    /**
     * Built at the end of onCreate's main branch. The incoming-call branch calls enterCallState
     * before this exists, which is why enterCallState null-checks it.
     */
    AvatarCarousel avatarCarousel;

    @Override
    protected void beforeExit() {
        super.beforeExit();
    }

    @Override
    protected void enterMatchState() {
        super.enterMatchState();
        // Start of the current matching round. saveVideoChatRecord subtracts it from the time the
        // wait state is entered.
        matchStartTime = System.currentTimeMillis();
        statusText.setText("当前状态：匹配");
        callStateText.setText("正在获取匹配对象");
        // Stops a countdown left over from the wait or be-called state, so it cannot fire message
        // 7 after matching has restarted.
        statusTimer.cancel();
        avatarCarousel.setContainerVisibility(View.VISIBLE);
        avatarCarousel.startAnimations();
        // Closes the previous dial record, but finishDialRecord acts only when the state just left
        // was VIDEO.
        finishDialRecord();

        // The call clock is hidden while matching; enterCallState and onVideoAccepted show it
        // again.
        chronometer.setVisibility(View.GONE);
    }

    long matchStartTime;

    @Override
    protected void enterWaitState() {
        super.enterWaitState();
        // The record is saved before the countdown starts, so each wait state produces one
        // VideoChats row.
        saveVideoChatRecord();
        statusText.setText("当前状态：等待");
        // Starts the 15-second countdown. If no call connects first, onFinish sends message 7 and
        // endCallUi resets the screen.
        statusTimer.start();
    }

    /**
     * Builds a VideoChats row with matchTime in milliseconds, sponsor and recipient. For example,
     * match entered at t=10 000 and wait at t=13 500 gives matchTime 3500. The save runs in the
     * background and its result is ignored.
     */
    private void saveVideoChatRecord() {
        long matchTime = System.currentTimeMillis() - matchStartTime;
        new DecimalFormat("#.00");
        videoChatRecord = new AVObject("VideoChats");
        videoChatRecord.put("matchTime", matchTime);
        videoChatRecord.put("sponsor", User.getCurrentUser());
        try {
            // createWithoutData makes a pointer from peerObjectId without fetching the user. If it
            // throws, the row is saved without a recipient.
            videoChatRecord.put("recipient", AVObject.createWithoutData(User.class, peerObjectId));
        } catch (AVException e) {
            e.printStackTrace();
        }
        videoChatRecord.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }

    @Override
    protected void enterIdleState() {
        super.enterIdleState();
        // These null checks matter because onDestroy calls this method even when onCreate finished
        // before the views and timer were set up.
        if (statusText != null) {
            statusText.setText("当前状态：游离");
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        // Entering idle from a video call closes its dial record, just as entering match does.
        finishDialRecord();
    }

    @Override
    protected void enterBeCalledState() {
        super.enterBeCalledState();
        statusText.setText("当前状态：等待被打");
        // Reuses the same 15-second countdown as the wait state. Running out is handled like a
        // disconnect through message 7.
        statusTimer.start();
    }

    @Override
    protected void enterSuspendState() {
        super.enterSuspendState();
        statusText.setText("当前状态：挂起");
    }

    /**
     * Countdown created in onCreate with 15000 ms total and 1000 ms ticks. Each tick adds one dot
     * to statusText, and when it finishes it posts message 7. start and cancel are called from the
     * state methods, so a single instance is reused across rounds.
     */
    class StatusTimer extends CountDownTimer {

        public StatusTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Message 7 is the same code the disconnect handler sends, and handleCallMessage
            // routes it to endCallUi.
            handler.sendEmptyMessage(7);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long secondsUntilFinished = millisUntilFinished / 1000;
            statusText.append(".");
        }
    }

    /**
     * The four receivers are kept in fields so onDestroy can unregister the exact instances that
     * registerReceivers added.
     */
    protected StartCallReceiveBroadCast startCallReceiver;
    protected HangUpReceiveBroadCast hangUpReceiver;
    protected AcceptedReceiveBroadCast acceptedReceiver;
    protected ReceiveBroadCast receiveBroadcast;

    View loading2View;
    View loading3View;
    private TextView nicknameText;
    private View topBackView;
    RelativeLayout videoExitLayout;
    View hangupLayout;
    View hangedUpLayout;
    View videoChangeView;
    ImageView matchingHangupIcon;
    ImageView matchingEndedIcon;
    ImageView addFriendIcon;
    TextView chatMatchingText;
    TextView tipsText;
    ImageView leadMagicImage;
    RelativeLayout leadLayout;
    View connectAvatarView;
    ImageView avatarView;
    /**
     * Counts heartbeat failures in a row. keepMatchAlive resets it on success and finishes the
     * screen when it reaches 3.
     */
    int heartbeatFailures = 0;
    /**
     * Successful friend requests to the current peer. loadPeerInfo resets it. addFriend refuses
     * once it passes 3, so four requests can succeed per peer, and requests still in flight are
     * not counted.
     */
    int addFriendCount = 0;

    @Override
    protected void initViews() {
        super.initViews();
        videoExitLayout = (RelativeLayout) findViewById(R.id.relative_video_exsit);
        hangupLayout = findViewById(R.id.relative_hangup);
        hangedUpLayout = findViewById(R.id.relative_ishanged_up);
        matchingHangupIcon = (ImageView) findViewById(R.id.iv_matching_hangup);
        matchingEndedIcon = (ImageView) findViewById(R.id.iv_matching_ishanged_up);
        addFriendIcon = (ImageView) findViewById(R.id.iv_add_friend);
        chatMatchingText = (TextView) findViewById(R.id.tv_chat_matching);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        videoChangeView = findViewById(R.id.iv_video_change);
        leadLayout = (RelativeLayout) findViewById(R.id.leadRL);
        connectAvatarView = findViewById(R.id.connect_avatar);
        // The connect avatar stays hidden until the avatar carousel reaches phase 0 or the
        // matching animation starts.
        connectAvatarView.setVisibility(View.GONE);
        videoExitLayout.setOnClickListener(this);
        videoChangeView.setOnClickListener(this);
        addFriendIcon.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameText = (TextView) findViewById(R.id.nickname);
        topBackView = findViewById(R.id.top_back);
        // A saved value of 1 shows the "close voice" icon and 0 the "open voice" icon. Any other
        // value leaves the icon from the layout.
        bgMusicState = PrefsHelper.getBgMusicResult(this);
        Log.i("BgOpen", bgMusicState + "");
        if (bgMusicState == 1) {
            musicButton.setImageResource(R.drawable.iv_close_voice);
        } else if (bgMusicState == 0) {
            musicButton.setImageResource(R.drawable.iv_open_voice);
        }
        avatarView.setImageResource(R.drawable.avatar_default);
        // Both avatar views start on the default picture. resetPeerViews puts it back after each
        // call.
        ImageLoaderHelper.displayDrawableResource(getBaseContext(), peerAvatarImage, R.drawable.avatar_default);
        loading2View = findViewById(R.id.loading2);
        loading3View = findViewById(R.id.loading3);
    }

    public void showFirstTimeGuide() {
        // The guide shows only while the stored string is exactly "true". The flag is flipped to
        // "false" straight away, so it appears once.
        if (PrefsHelper.getPrefString(this, "first_video").equals("true")) {
            leadMagicImage = (ImageView) findViewById(R.id.mImagLeadMagic);
            leadMagicImage.setOnClickListener(this);
            leadLayout.setOnClickListener(this);

            leadLayout.setVisibility(View.VISIBLE);
            PrefsHelper.saveOption(this, "first_video", "false");
        }
    }

    protected StatusTimer statusTimer;
    /**
     * Replaced, not reused, by startStatusTimer, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    Timer matchTimer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes at once, before any views, timers, receivers or call
        // listeners are set up. onDestroy and enterIdleState are written to cope with that.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setResult(RESULT_OK);
        pageTitle = "随机视频";
        ElapsedTimer.getInstance().start();
        // A View can have only one parent, so the pre-inflated view from PrepareMainActivity is
        // reused only while it is detached. Otherwise the layout is inflated again.
        if (PrepareMainActivity.getVideoCallView() != null && PrepareMainActivity.getVideoCallView().getParent() == null) {
            setContentView(PrepareMainActivity.getVideoCallView());
        } else {
            setContentView(R.layout.activity_video_call);
        }
        statusText = (TextView) findViewById(R.id.statusTextView);
        if (SeeUApplication.getInstance().isDebuggable()) {
            statusText.setVisibility(View.VISIBLE);
        }
        // 15000 ms total with one tick per 1000 ms drives the dots and the timeout of the wait and
        // be-called states.
        statusTimer = new StatusTimer(15000, 1000);
        ElapsedTimer.getInstance().logElapsed("setContentView用时");
        ElapsedTimer.getInstance().start();
        if (getIntent() != null) {
            filterItems = im.yifei.seeu.bean.FilterItem.defaultFilters();
            firstShow = true;
            isComingCall = getIntent().getBooleanExtra("isComingCall", false);
            // 控制声音
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The ringer and audio modes are stored before the lines below change them.
            savedRingerMode = audioManager.getRingerMode();
            savedAudioMode = audioManager.getMode();
            // Sound goes to the speaker unless a wired headset is plugged in.
            audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // The volume keys adjust the voice-call stream instead of the ringer.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // Holds the saved filter selection: −1 for none, otherwise list position − 1. The
            // filter list handler below writes the same encoding.
            AppConfig.pageSize = PrefsHelper.getFilterIndex(this);
            // Views are bound before the receivers and the call-state listener are registered,
            // because their callbacks write to those views.
            initViews();
            setupViews();
            registerReceivers();
            initCallSession();

            setupCall();
            showFirstTimeGuide();
            // Makes per-user folders under external storage. mkdirs reports false for a folder
            // that already exists, so exists() is checked instead to decide whether to warn.
            if (CommonUtils.isExternalStorageMounted()) {
                String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                talkedPath = externalPath + "/seeU/" + User.getCurrentUser().getObjectId() + "/ease/";
                File nickNameFolder = new File(talkedPath);
                nickNameFolder.mkdirs();
                if (nickNameFolder.exists() != true) {
                    ToastUtils.showShort(this, "新建文件夹失败，无法存储聊过的人");
                }
                reportPath = externalPath + "/seeU/" + User.getCurrentUser().getObjectId() + "report/";
                File reportFolder = new File(reportPath);
                reportFolder.mkdirs();
                if (reportFolder.exists() != true) {
                    ToastUtils.showShort(this, "新建文件夹失败，无法存储举报过的人");
                }
            }

            String oppoId = getIntent().getStringExtra("oppositeId");
            // The id goes to analytics as a string, so a missing extra is logged as "null".
            Analytics.trackError("oppoId", oppoId + "");
            Analytics.trackError("单人视频oppoId", oppoId + "");
            String videoIdKey = PrefsHelper.getVideoId(this);

            // The call is answered before the peer is known. The peer is then found by emchatId in
            // the background, and loadPeerInfo runs once its objectId is set.
            if (isComingCall) {
                try {
                    EMChatManager.getInstance().answerCall();
                    enterCallState();
                    peerEmchatId = getIntent().getStringExtra("fromId");
                    AVQuery<AVUser> query = AVUser.getQuery();
                    query.whereEqualTo("emchatId", peerEmchatId);
                    query.getFirstInBackground(new GetCallback(){

                        // A null user with or without an error is logged as "not found". An error
                        // with a user is logged. Only a user with no error triggers loadPeerInfo.
                        public void handleUser(AVUser object, AVException e){
                            if (object == null)
                                LogUtils.a("找不到改用户，emchatId：", peerEmchatId);
                            else {
                                if (e == null){
                                    peerObjectId = object.getObjectId();
                                    VideoCallActivity.this.loadPeerInfo();
                                }else
                                    LogUtils.a("获取出错", e.getMessage());
                            }
                        }


                        @Override
                        public void done(AVObject object, AVException e) {
                            handleUser((AVUser) object, e);
                        }
                    });
                    // The same flags acceptIncomingCall sets, so both answer paths leave the call
                    // in the same state.
                    incomingCall = true;
                    isIdle = false;
                    callAnswered = true;
                    callSession.setActive(true);

                    tipsText.setVisibility(View.GONE);
                    // firstShow was just set to true above, so this path switches to the video
                    // layout.
                    if (firstShow) {
                        enterVideoLayout();
                    } else {
                        showMatchScreen();
                    }
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                } catch (EMNetworkUnconnectedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The literal string "null" and the empty string both count as no friend id.
                if ((oppoId != null) && !oppoId.equals("null") && !oppoId.equals("")) {
                    // 朋友打视频聊天
                    peerEmchatId = oppoId;
                    matchText.setText(peerDisplayName);
                    startCall();
                } else {
                    // 随机视频
                    if ((videoIdKey != null) && !videoIdKey.equals("null")) {
                        AppConfig.videoIdKey = videoIdKey;
                    }
                    if (bgMusicState % 2 == 0) {
                        bgMusicPlayer.start();
                    }

                }
            }
            // Position 0 turns filters off, 1 shows beauty, and 2 or more shows mask image
            // position − 2. The saved index is position − 1. For example, position 3 shows
            // filterImages[1], saves 2 and sends filterIds[3].
            filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        filterBeautyView.setVisibility(View.GONE);
                        filterMaskImage.setVisibility(View.GONE);
                        AppConfig.pageSize = -1;
                        PrefsHelper.saveFilterIndex(VideoCallActivity.this, -1);
                        // 发送取消命令
                        if (filterEnabled) {
                            CallSignalSender.sendFilterOpen(VideoCallActivity.this, AppConfig.lastSearchText, "closefilter", position);
                        }
                    } else {
                        if (position == 1) {
                            filterBeautyView.setVisibility(View.VISIBLE);
                            filterMaskImage.setVisibility(View.GONE);
                        } else if (position >= 2) {
                            filterMaskImage.setImageResource(filterImages.get(position - 2));
                            filterBeautyView.setVisibility(View.GONE);
                            filterMaskImage.setVisibility(View.VISIBLE);
                            applyFilter(position - 2);
                        }
                        PrefsHelper.saveFilterIndex(VideoCallActivity.this, position - 1);

                        AppConfig.pageSize = position - 1;
                        // 发送滤镜命令
                        if (filterEnabled) {
                            CallSignalSender.sendFilterOpenWithMask(VideoCallActivity.this, peerEmchatId, "openfilter", filterIds.get(position), position);
                        }
                    }
                }
            });

            finishSetup();
            ElapsedTimer.getInstance().logElapsed("onCreate用时");
            ElapsedTimer.getInstance().logTotalElapsed("全部用时", true);

            // A double tap anywhere on the root toggles the debug text between VISIBLE and
            // INVISIBLE.
            findViewById(R.id.root_layout).setOnTouchListener(new DoubleTapTouchListener(new DoubleTapTouchListener.DoubleTapCallback() {
                @Override
                public void onDoubleTap() {

                    // show/hide debug text view
                    View debugTextView = findViewById(R.id.debugTextView);
                    debugTextView.setVisibility(
                            debugTextView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            }));

            FrameLayout randomAvatarLayout = (FrameLayout) findViewById(R.id.randomAvatar);
            avatarCarousel = new AvatarCarousel(this, randomAvatarLayout);
            // Phase 0 stops the loading rings and shows the connect avatar. Any other phase
            // restarts the matching animation, but only while no call is active or dialing.
            avatarCarousel.setListener(new AvatarCarousel.CarouselListener() {
                @Override
                public void onPhaseChanged(int newPhase) {
                    if (newPhase == 0) {
                        loading2View.setVisibility(View.INVISIBLE);
                        loading3View.setVisibility(View.INVISIBLE);
                        connectAvatarView.setVisibility(View.VISIBLE);
                    } else {
                        if (!isInCall() && !isDialing()) {
                            showMatchingAnimation();
                        }
                    }
                }
            });
        } else {
            finish();
        }
    }

    private void showMatchingAnimation() {
        loading2View.setVisibility(View.VISIBLE);
        loading3View.setVisibility(View.VISIBLE);
        connectAvatarView.setVisibility(View.VISIBLE);
        AnimationHelper.playZoomSequence(this, loading2View, loading3View);
        // Resets the state text to "getting match", which overrides any disconnect message the
        // DISCONNECTED handler set.
        callStateText.setText(getResources().getString(R.string.video_get_match));
    }

    protected void initCallSession() {
        // A new random message id for each activity instance.
        messageId = UUID.randomUUID().toString();
        // Reads the same extra as isComingCall in onCreate and is later changed by the answer and
        // startCall paths.
        incomingCall = getIntent().getBooleanExtra("isComingCall", false);
        registerCallStateListener();
    }


    void registerCallStateListener() {
        // Call-state callbacks never touch views directly. CONNECTING, CONNECTED and ACCEPTED post
        // messages 4, 5 and 6, and DISCONNECTED builds its text inside runOnUiThread. Each connect
        // stage also calls leaveChat, so leaving the match pool is requested several times per
        // call.
        callStateListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, final CallError error) {
                switch (callState) {
                    case CONNECTING: // 正在连接对方
                        Message msg = Message.obtain();
                        msg.what = 4;
                        handler.sendMessage(msg);
                        leaveChat();
                        break;
                    case CONNECTED: // 双方已经建立连接
                        leaveChat();
                        msg = Message.obtain();
                        msg.what = 5;
                        handler.sendMessage(msg);
                        break;
                    case ACCEPTED: // 电话接通成功
                        leaveChat();
                        Analytics.trackError("视频接通ACCEPTED", "视频接通");
                        msg = Message.obtain();
                        msg.what = 6;
                        handler.sendMessage(msg);
                        break;
                    case DISCONNNECTED: // 电话断了
                        // Stops any sound effect still playing when the line drops.
                        if (soundPool != null) soundPool.stop(soundStreamId);
                        if (!exiting) {
                        }
                        // Marks the session inactive before the UI reacts, so later code does not
                        // treat the call as live.
                        if (callSession != null) {
                            callSession.setActive(false);
                        }

                        Analytics.trackError("电话中断5555", "视频中断5555");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chronometer.stop();
                                callDuration = chronometer.getText().toString();
                                String s1 = getResources().getString(R.string.The_other_party_refused_to_accept);
                                String s2 = getResources().getString(R.string.Connection_failure);
                                String s3 = getResources().getString(R.string.The_other_party_is_not_online);
                                String s4 = getResources().getString(R.string.The_other_is_on_the_phone_please);
                                String s5 = getResources().getString(R.string.The_other_party_did_not_answer);
                                String s6 = getResources().getString(R.string.hang_up);
                                String s7 = getResources().getString(R.string.The_other_is_hang_up);
                                String s8 = getResources().getString(R.string.did_not_answer);
                                String s9 = getResources().getString(R.string.Has_been_cancelled);
                                if (callingState == CallActivity.CallingState.NORMAL)
                                    ;

                                // The first matching error picks the text. Without an error, an
                                // answered call shows "hung up" when hungUpLocally is set and
                                // "peer hung up" otherwise, an unanswered incoming call shows "not
                                // answered", and an outgoing call shows "cancelled" unless the
                                // state was NORMAL.
                                if (error == CallError.REJECTED) {
                                    callingState = CallActivity.CallingState.BEREFUESD;
                                    callStateText.setText(s1);
                                    Log.e("s1", "s1");
                                } else if (error == CallError.ERROR_TRANSPORT) {
                                    callStateText.setText(s2);
                                    Log.e("s2", "s2");
                                } else if (error == CallError.ERROR_INAVAILABLE) {
                                    callingState = CallActivity.CallingState.OFFLINE;
                                    callStateText.setText(s3);
                                    Log.e("s3", "s3");
                                } else if (error == CallError.ERROR_BUSY) {
                                    callingState = CallActivity.CallingState.BUSY;
                                    callStateText.setText(s4);
                                    Log.e("s4", "s4");
                                } else if (error == CallError.ERROR_NORESPONSE) {
                                    callingState = CallActivity.CallingState.NORESPONSE;
                                    callStateText.setText(s5);
                                    Log.e("s5", "s6");
                                } else if (callAnswered) {
                                    callingState = CallActivity.CallingState.NORMAL;
                                    if (hungUpLocally) {
                                        callStateText.setText(s6);
                                        Log.e("s6", "s6");
                                    } else {
                                        callStateText.setText(s7);
                                        Log.e("s7", "s7");
                                    }
                                } else if (incomingCall) {
                                    callingState = CallActivity.CallingState.UNANSWERED;
                                    callStateText.setText(s8);
                                    Log.e("s8", "s8");
                                } else {
                                    if (callingState != CallActivity.CallingState.NORMAL) {
                                        callStateText.setText(s9);
                                        Log.e("s9", "s9");
                                    } else {
                                        callStateText.setText(s6);
                                    }
                                    callingState = CallActivity.CallingState.CANCED;
                                }
                                // Whichever branch ran, callingState ends as CANCED before message
                                // 7 hands control to endCallUi.
                                callingState = CallActivity.CallingState.CANCED;
                                Message msg = Message.obtain();
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        });

                        break;

                    default:
                        break;
                }
            }
        };
        EMChatManager.getInstance().addVoiceCallStateChangeListener(callStateListener);
    }

    /**
     * 显示匹配画面
     */
    public void showMatchScreen() {
        waitingView.setVisibility(View.GONE);
        // Only a banner that is visible is slid out and has its icon animation cleared; hidden
        // ones are left alone.
        if (hangupLayout.getVisibility() == View.VISIBLE) {
            AnimationHelper.slideOutToRight(this, hangupLayout);
            matchingHangupIcon.clearAnimation();
            hangupLayout.setVisibility(View.GONE);
        }
        if (hangedUpLayout.getVisibility() == View.VISIBLE) {
            AnimationHelper.slideOutToRight(this, hangedUpLayout);
            matchingEndedIcon.clearAnimation();
            hangedUpLayout.setVisibility(View.GONE);
        }
        videoExitLayout.setVisibility(View.GONE);
        chatMatchingText.setVisibility(View.GONE);
        callLayout.setVisibility(View.VISIBLE);
    }

    public void showCallView() {
        // Used after a hang-up or switch to bring back the exit control and bottom bar while the
        // next match loads.
        waitingView.setVisibility(View.GONE);
        videoExitLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void onEvent(CallEventMessage e) {
        LogUtils.b("get event message : " + e.type);
        // Events are ignored outside the MATCH state, so a late match event cannot start a call
        // during a wait or an active call.
        if (status != VideoBaseActivity.Status.MATCH) {
            LogUtils.b("but status is not MATCH ");
            return;
        }

        peerObjectId = e.userId;
        loadPeerInfo();
        // Stored in a static field, so the timestamp of the last accepted event survives this
        // instance.
        lastEventTime = e.timestamp;
        // "call" makes this side the dialer: it starts the call, leaves the pool, asks the server
        // for a dial record and starts dialing with it. "beCall" waits for the peer to call
        // instead. Any other type only loads the peer.
        if (e.type.equals("call")) {
            startCall();
            leaveChat();
            CloudApi2.requestVideoChat(peerObjectId, "random", new ApiCallback<DialInfo>() {
                @Override
                public void onError(AVException e) {
                }

                @Override
                public void onSuccess(DialInfo object) {
                    dialInfo = object;
                    dialId = dialInfo.objectId;
                    dialManager.startDial(dialInfo, false);
                }
            });
        } else if (e.type.equals("beCall")) {
            enterBeCalledState();
            leaveChat();
        }
    }

    protected void addFriend() {
        // Uses the count of successful requests; see addFriendCount for the limit.
        if (addFriendCount > 3) {
            showToast("操作过于频繁");
            return;
        }
        CloudApi3.askFriends(peerObjectId, null, new ApiCallback<String>() {
            @Override
            public void onError(AVException e) {
                showToast("添加好友请求发送失败");
            }

            @Override
            public void onSuccess(String object) {
                showToast("添加好友请求发送成功");
                addFriendCount++;
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.root_layout:
                toggleControls();
                break;
            case R.id.iv_video_exist:
                // The exit icon tells the peer named by AppConfig.lastSearchText about the hang-up
                // before leaving. The relative_video_exsit branch below leaves without that
                // signal.
                CallSignalSender.sendHangupCall(AppConfig.lastSearchText);
                back();

                break;
            case R.id.filter_open:
                openFilterPanel();
                break;
            case R.id.filter_close:
                closeFilterPanel();
                break;
            case R.id.iv_add_friend:
                addFriend();
                break;
            case R.id.iv_video_change:
                switchVideo();
                break;
            case R.id.relative_video_exsit:
                back();
                break;
            case R.id.mImagLeadMagic:
                leadLayout.setVisibility(View.GONE);
                break;
            default:
        }
    }


    private void toggleControls() {
        // Only works during a call. controlPanel's visibility decides whether all six panels are
        // hidden or shown together.
        if (isInCall()) {
            if (controlPanel.getVisibility() == View.VISIBLE) {
                controlPanel.setVisibility(View.GONE);
                peerInfoPanel.setVisibility(View.GONE);
                peerIntroText.setVisibility(View.GONE);
                actionPanel.setVisibility(View.GONE);
                peerTagText.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            } else {
                controlPanel.setVisibility(View.VISIBLE);
                peerInfoPanel.setVisibility(View.VISIBLE);
                peerIntroText.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.VISIBLE);
                peerTagText.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void leaveChat() {
        // Asks the server to take this user out of the random-chat pool. The result is ignored, so
        // repeated calls are harmless.
        CloudApi3.quitChat(new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
            }

            @Override
            public void onSuccess(Object object) {
            }
        });
    }


    @Override
    public void back() {
        // exiting is set before hangUp so the disconnect that follows does not put the screen back
        // into matching.
        exiting = true;
        hangUp();
        beforeExit();
        finish();
        overridePendingTransition(R.anim.normal_in_from_left,
                R.anim.normal_out_to_right);
    }

    @Override
    public void enterVideoLayout() {
        super.enterVideoLayout();
        // The tips text slides away and the video controls appear once the full-screen video
        // layout is up.
        AnimationHelper.slideOutToBottom(this, tipsText);
        videoExitLayout.setVisibility(View.GONE);
        chatMatchingText.setVisibility(View.GONE);
        videoControls.setVisibility(View.VISIBLE);
        topBackView.setVisibility(View.GONE);
    }

    @Override
    protected void enterCallState() {
        super.enterCallState();
        statusText.setText("当前状态：通话");
        // Only sets the start time on the record object already saved when the wait state began.
        if (videoChatRecord != null) {
            videoChatRecord.put("startTimes", new Date());
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        chronometer.setVisibility(View.VISIBLE);
        // Null on the incoming-call path in onCreate, which calls this before the carousel is
        // built.
        if (avatarCarousel != null) {
            avatarCarousel.setContainerVisibility(View.GONE);
        }
    }

    @Override
    public void finishDialRecord() {
        // Only runs when the state just left was VIDEO. dialInfo is cleared at once, while dialId
        // is cleared only when the server confirms, so the log line below still prints the id.
        if (lastStatus == Status.VIDEO) {
            dialInfo = null;
            CloudApi3.finishDial(dialId, new ApiCallback<DialInfo>() {
                @Override
                public void onError(AVException e) {

                }

                @Override
                public void onSuccess(DialInfo object) {
                    dialId = null;
                }
            });
            LogUtils.b("结束记录， dial：" + dialId);
        }
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        receiveBroadcast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("videocall");
        // Each of the four actions is registered with the app's CALL permission, so only senders
        // holding it can deliver these broadcasts.
        registerReceiver(receiveBroadcast, filter, Manifest.permission.CALL, null);

        startCallReceiver = new StartCallReceiveBroadCast();
        IntentFilter startCall = new IntentFilter();
        startCall.addAction("startcall");
        registerReceiver(startCallReceiver, startCall, Manifest.permission.CALL, null);

        hangUpReceiver = new HangUpReceiveBroadCast();
        IntentFilter hangup = new IntentFilter();
        hangup.addAction("ishangup");
        registerReceiver(hangUpReceiver, hangup, Manifest.permission.CALL, null);

        acceptedReceiver = new AcceptedReceiveBroadCast();
        IntentFilter accepted = new IntentFilter();
        accepted.addAction("isaccepted");
        registerReceiver(acceptedReceiver, accepted, Manifest.permission.CALL, null);
    }

    @Override
    protected void onReady() {
        super.onReady();
        // The first ready callback only: it enters matching, starts the heartbeat and marks the
        // dial manager not ready. Later ready callbacks fall through to the parent class only.
        if (firstReady) {
            enterMatchState();
            startStatusTimer();
            dialManager.setReady(false);
            firstReady = false;
        }
    }

    /**
     * Static, so it is shared by every instance. Answering sets it to false, and startCall and
     * switchVideo set it back to true.
     */
    public static boolean isIdle = true;
    protected boolean hungUpBySelf = false;
    private int soundStreamId = -1;
    boolean firstReady = true;

    @Override
    protected void showEndDialog(String content, boolean status) {
        // Only one end dialog at a time. Confirming it sets dialogConfirmed, which endCallUi needs
        // before it does anything, and returns to matching.
        if (endDialog == null || !endDialog.isShowing()) {
            endDialog = new PromptDialog(this, "", content, status)
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoCallActivity.this.dialogConfirmed = true;
                            setCallActive(false);
                            enterMatchState();
                            endCallUi();
                        }
                    });
            // Showing a dialog on an activity that is finishing fails, so the show call is skipped
            // then.
            if (!isFinishing()) {
                endDialog.show();
            }
        }
    }

    @Override
    protected void handleCallMessage(int what) {
        // Decodes the codes sent by the call listener and StatusTimer: 4 connecting, 5 connected,
        // 6 accepted and 7 ended.
        switch (what) {
            case 4:
                onCallConnecting();
                break;
            case 5:
                onCallConnected();
                break;
            case 6:
                onVideoAccepted();
                break;
            case 7:
                endCallUi();
                break;
            default:
                break;
        }
    }

    protected boolean isComingCall = false;

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The caller's id is stored even when the call is then rejected because a video call
            // is already running.
            peerEmchatId = intent.getStringExtra("fromId");
            if (status == Status.VIDEO) {
                try {
                    EMChatManager.getInstance().rejectCall(); // 拒绝来电
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
            } else {
                // Outside a video call it enters wait, then answers. If answering fails, it goes
                // back to matching and skips acceptIncomingCall.
                enterWaitState();

                try {
                    EMChatManager.getInstance().answerCall(); // 接通来电
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("连接失败");
                    enterMatchState();
                    return;
                }
                acceptIncomingCall();
            }
        }
    }

    private void acceptIncomingCall() {
        // Same flag setup as the incoming-call path in onCreate. The recipient's dial record is
        // then fetched and handed to dialManager.answerDial.
        callSession.setActive(true);
        loadPeerInfo();
        Analytics.trackError("接收接受视频的广播", "接收接受视频的广播");
        incomingCall = true;
        isIdle = false;
        callAnswered = true;
        tipsText.setVisibility(View.GONE);
        if (firstShow) {
            enterVideoLayout();
        } else {
            showMatchScreen();
        }

        CloudApi2.getDialInfoForRecipient(new ApiCallback<DialInfo>() {
            @Override
            public void onError(AVException e) {
            }

            @Override
            public void onSuccess(DialInfo object) {
                dialInfo = object;
                dialId = dialInfo.objectId;
                dialManager.answerDial(dialInfo);
            }
        });
    }

    private void startStatusTimer() {
        // The first heartbeat runs 500 ms after start, then one every 5000 ms, on the Timer's own
        // thread.
        matchTimer.cancel();
        matchTimer = new Timer();
        matchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                keepMatchAlive();
            }
        }, 500, 5 * 1000);
    }

    // 匹配状态下定时向服务器发送请求
    private void keepMatchAlive() {
        // Outside MATCH the tick does nothing, but the timer keeps firing until onDestroy cancels
        // it.
        if (status == Status.MATCH) {
            CloudApi3.enterChat(new ApiCallback<Object>() {
                @Override
                public void onError(AVException e) {
                    // 连续3次出错时提示并退出
                    if (++heartbeatFailures == 3) {
                        showToast("网络出错，服务器正在火星度假，攻城狮紧急呼叫中");
                        finish();
                    }
                }

                @Override
                public void onSuccess(Object object) {
                    // A single success clears the run of failures. For example, fail, fail,
                    // succeed, fail leaves the count at 1, not 3.
                    heartbeatFailures = 0;
                }
            });
        }
    }

    /***
     * 发起视频聊天的BroadCast
     */
    public class StartCallReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An outside request to call starts the call through the same startCall override used
            // for friend calls.
            startCall();
        }
    }

    public class HangUpReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the hang-up as remote and the screen as staying open, so endCallUi shows the
            // "peer ended" banner and returns to matching.
            exiting = false;
            hungUpBySelf = false;
            hangUp();
            videoControls.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            if (hangUpPlayer != null)
                hangUpPlayer.start();
            showCallView();
        }
    }

    public class AcceptedReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before endCall so the disconnect that follows skips the duration logging and
            // banner in endCallUi. onVideoAccepted clears it for the next call.
            endCallRequested = true;
            try {
                EMChatManager.getInstance().endCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean endCallRequested = false;

    private void endCallUi() {
        // Does nothing until the end dialog has been confirmed at least once.
        if (dialogConfirmed) {
            if (!exiting) {
                enterMatchState();
                // 结束记录
                if (lastStatus == Status.VIDEO) {
                    LogUtils.b("结束记录， dial：" + dialId);
                    CloudApi3.finishDial(dialId, null);
                }
            }

            // Peer data, filter signalling and loading views are cleared whether or not the screen
            // is exiting.
            peerUser = null;
            filterEnabled = false;
            resetPeerViews();
            resetLoadingViews();

            ToastUtils.showShort(getApplicationContext(), "通话已经中断");
            if (!exiting && !endCallRequested) {
                // Both times are turned into seconds before formatting. For example, callStartTime
                // 1 700 000 000 000 ms becomes "1700000000". The difference is stored as the talk
                // time for the peer in AppConfig.lastSearchText.
                String finishtime = DateUtils2.formatUnixTime((System
                        .currentTimeMillis() / 1000) + "");
                try {
                    if (callStartTime != null) {
                        String durationTime = DateUtils2.formatTimeDiff(finishtime,
                                DateUtils2.formatUnixTime(callStartTime / 1000 + ""));
                        Analytics.trackError("通话结束时间戳durationTime", durationTime + "");
                        UserDao.updateTalkedDuration(this, AppConfig.lastSearchText,
                                durationTime);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (hungUpBySelf) {
                    AnimationHelper.playRoundMove(this, matchingHangupIcon);
                    AnimationHelper.slideInFromRight(this, hangupLayout);
                    hangupLayout.setVisibility(View.VISIBLE);
                } else {
                    AnimationHelper.playRoundMove(this, matchingEndedIcon);
                    AnimationHelper.slideInFromRight(this, hangedUpLayout);
                    hangedUpLayout.setVisibility(View.VISIBLE);
                }
                videoControls.setVisibility(View.GONE);
            }
            // Puts back the music button and matching texts and hides the panels that
            // onVideoAccepted showed.
            musicButton.setVisibility(View.VISIBLE);
            peerIntroText.setVisibility(View.GONE);
            actionPanel.setVisibility(View.GONE);
            peerTagText.setVisibility(View.GONE);
            controlPanel.setVisibility(View.GONE);
            peerInfoPanel.setVisibility(View.GONE);
            videoExitLayout.setVisibility(View.VISIBLE);
            chatMatchingText.setVisibility(View.VISIBLE);
            matchText.setVisibility(View.VISIBLE);
        }
    }


    private void onCallConnected() {
        String st6 = getResources().getString(R.string.have_connected_with);
        callStateText.setText(st6);
        // The add-friend icon shows when the relationship lookup fails or its third flag is false,
        // and is hidden when that flag is true.
        CloudApi2.getRelationship(peerObjectId, new ApiCallback<Flags>() {
            @Override
            public void onError(AVException e) {
                addFriendIcon.setVisibility(View.VISIBLE);
                LogUtils.b(e.getMessage() + peerObjectId);
            }

            @Override
            public void onSuccess(Flags c1) {
                addFriendIcon.setVisibility(c1.third ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void onCallConnecting() {
        String st1 = getResources().getString(
                R.string.Are_connected_to_each_other);
        callStateText.setText(st1);
    }

    private void onVideoAccepted() {
        // Order matters: enter the call state, start the dial record, enable filter commands, then
        // release the music player. It is released and set to null because a released player
        // cannot be started again.
        enterCallState();
        LogUtils.b("开始记录" + dialId);
        CloudApi3.startDial(dialId, null);
        resetLoadingViews();
        videoChangeView.setClickable(true);

        filterEnabled = true; // 可以发送Filter命令
        endCallRequested = false;
        if (bgMusicPlayer != null) {
            bgMusicPlayer.stop();
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }

        musicButton.setVisibility(View.GONE);
        peerIntroText.setVisibility(View.VISIBLE);
        actionPanel.setVisibility(View.VISIBLE);
        peerTagText.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        peerInfoPanel.setVisibility(View.VISIBLE);
        String st3 = getResources().getString(R.string.In_the_call);
        callStateText.setText(st3);
        // If a hang-up banner from the last round is still visible, it is slid out before the call
        // view shows.
        if (hangupLayout.getVisibility() == View.VISIBLE
                || hangedUpLayout.getVisibility() == View.VISIBLE) {
            showMatchScreen();
        }
        chronometer.setVisibility(View.VISIBLE);
        // Base is set to now, so the clock counts from the moment of acceptance.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        matchText.setVisibility(View.GONE);
        videoExitLayout.setVisibility(View.GONE);
        callingState = CallActivity.CallingState.NORMAL;
        // The first accepted call switches to the video layout once; firstShow stays false after
        // that.
        if (firstShow) {
            firstShow = false;
            enterVideoLayout();
        }
        onVideoStarted();

        // Sends the saved filter to the peer. For example, pageSize 1 is list position 2, so
        // filterIds[2] is sent. Without a saved filter, "closefilter" goes out with position 0.
        if ((AppConfig.pageSize != -1) && (AppConfig.pageSize >= 0)) {
            CallSignalSender.sendFilterOpenWithMask(this, AppConfig.lastSearchText,
                    "openfilter",
                    filterIds.get(AppConfig.pageSize + 1), AppConfig.pageSize + 1);
        } else {
            CallSignalSender.sendFilterOpenWithMask(this, peerEmchatId, "closefilter", 0, 0);
        }

        videoControls.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);
    }

    /**
     * A matching event passed to onEvent, carrying its type ("call" or "beCall"), the peer's
     * objectId and a timestamp.
     */
    public static class CallEventMessage {
        public String type;
        public String userId;
        public long timestamp;

        public CallEventMessage(String type, String userId, long timestamp) {
            this.type = type;
            this.userId = userId;
            this.timestamp = timestamp;
        }
    }

    /**
     * Timestamp of the last accepted event, shared across instances.
     */
    public static long lastEventTime = 0;

    private void loadPeerInfo() {
        // Needs peerObjectId to be set first. The callback fills every peer view and stores the
        // user in peerUser. An error leaves the views as they were.
        CloudApi2.getUserByObjectId(peerObjectId, new ApiCallback<User>() {
            @Override
            public void onError(AVException e) {
            }

            @Override
            public void onSuccess(User object) {
                avatarCarousel.showPlaceholder(object.getAvatarUrl());
                ImageLoaderHelper.displayImage(avatarView, object.getAvatarUrl());
                ImageLoaderHelper.displayAskHeadImage(getBaseContext(), peerAvatarImage, 100, object.getAvatarUrl());
                nicknameText.setText(object.getNickname());
                peerIntroText.setText(object.getIntroduction());
                peerNameText.setText(object.getNickname());
                String temp = object.getString("gender");
                // Any gender other than "male" gets the woman icon. The raw value is also copied
                // into AppConfig.lastKeyword.
                if (temp.equals("male")) {
                    genderIcon.setImageResource(R.drawable.iv_sex_man_icon);
                } else {
                    genderIcon.setImageResource(R.drawable.iv_sex_woman_icon);
                }
                AppConfig.lastKeyword = temp;
                genderIcon.setVisibility(View.VISIBLE);
                peerDetailText.setText(object.getAgeText());
                peerTagText.setText(object.getSignature());
                peerTagText.setVisibility(View.VISIBLE);

                peerUser = object;
                onPeerLoaded(object);

                // A new peer starts a fresh friend-request allowance.
                addFriendCount = 0;
            }
        });
    }

    private void resetPeerViews() {
        // Undoes loadPeerInfo so the next match does not show the last peer's details.
        avatarView.setImageResource(R.drawable.avatar_default);
        ImageLoaderHelper.displayDrawableResource(getBaseContext(), peerAvatarImage, R.drawable.avatar_default);
        nicknameText.setText("");
        peerIntroText.setText("");
        peerNameText.setText("");
        genderIcon.setVisibility(View.INVISIBLE);
        peerDetailText.setText("");
        peerTagText.setVisibility(View.INVISIBLE);
        peerInfoPanel.setVisibility(View.GONE);
    }

    /**
     * Clears animations before hiding; otherwise a running view animation can keep drawing a
     * hidden view.
     */
    private void resetLoadingViews() {
        loading2View.clearAnimation();
        loading3View.clearAnimation();
        loading2View.setVisibility(View.INVISIBLE);
        loading3View.setVisibility(View.INVISIBLE);
        connectAvatarView.setVisibility(View.GONE);
        nicknameText.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is ignored while the guide overlay is visible. During a call it first tells the
            // peer about the hang-up. It returns false for every key, so no key is marked handled.
            if (leadLayout.getVisibility() != View.VISIBLE) {
                if (isInCall()) {
                    CallSignalSender.sendHangupCall(AppConfig.lastSearchText);
                }
                back();
            }
        }
        return false;
    }

    @Override
    public void startCall() {
        super.startCall();
        // Resets the shared idle flag and marks the call as outgoing before fetching the peer's
        // profile.
        isIdle = true;
        incomingCall = false;
        loadPeerInfo();
    }

    private void switchVideo() {
        exiting = false;
        firstShow = false;
        hungUpBySelf = true;
        isIdle = true;

        // When the audio-switch count is odd, the icon is rotated back and the count made even.
        if (audioSwitchCount % 2 == 1) {
            AnimationHelper.rotate(switchIcon, 405, 0);
            audioSwitchCount++;
        }
        hangUp();
        CallSignalSender.sendHangupCall(AppConfig.lastSearchText);
        if (switchPlayer != null)
            switchPlayer.start();
        showCallView();
        // The switch control stays disabled until onVideoAccepted makes it clickable again.
        videoChangeView.setClickable(false);
    }
}
