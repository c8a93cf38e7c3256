/*
 * Base of the video call screens. It builds the shared call panel, tracks the call status in
 * static fields that other screens read, and handles the peer's filter broadcasts and the server's
 * hang-up events. It also sets the call's audio mode and runs the paid call's charging through
 * ChargingModule. Handler messages 6 and 7 are acted on here before every message goes to the
 * subclass hooks. onDestroy ends the call, frees players, camera and charging, restores the saved
 * audio and ringer modes, and shows any pending end-of-dial notice. Subclasses fill in the empty
 * hooks and call the init methods in their own order.
 */
package im.yifei.seeu.module.videocall.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.exceptions.EMServiceNotReadyException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.Manifest;
import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.FilterItem;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.api.SeeUApiPost;
import im.yifei.seeu.module.videocall.adapter.FilterAdapter;
import im.yifei.seeu.module.videocall.bean.CallRequest;
import im.yifei.seeu.module.videocall.common.ChargingModule;
import im.yifei.seeu.module.videocall.common.CountDownView;
import im.yifei.seeu.module.videocall.common.FilterImages;
import im.yifei.seeu.module.videocall.dialog.LessOneMinDialog;
import im.yifei.seeu.module.videocall.dialog.PromptDialog;
import im.yifei.seeu.module.videocall.dialog.PromptDialogActivity;
import im.yifei.seeu.module.videocall.dialog.ReportDialog;
import im.yifei.seeu.module.videocall.model.DialEvent;
import im.yifei.seeu.module.videocall.model.DialInfo;
import im.yifei.seeu.util.CameraHelper;
import util.AppConfig;
import util.BeautyRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the video call screens: the shared call status, the peer, the panel of call views
 * (layout video_call_panel, added to root_layout), filters, audio, charging and the end of a call.
 */
@SuppressLint("HandlerLeak")
public abstract class VideoBaseActivity extends CallActivity implements View.OnClickListener {

    public enum Status {NONE, MATCH, WAIT_CALL, VIDEO}

    public static final int VIDEO_REQUEST_CODE = 111;
    /**
     * Static so that any screen can ask the call status through isMatching and similar methods;
     * setStatus writes status and callStatus together.
     */
    public static Status status = Status.NONE;
    public static Status callStatus = Status.NONE;
    public static boolean isCertifyCall;
    /** When the current wait for a call began, in milliseconds. */
    public static Long callStartTime;

    protected Status currentStatus = Status.NONE;
    /**
     * Holds the static status as it was before the last setStatus, which may have been set by
     * another instance.
     */
    protected Status lastStatus = Status.NONE;
    /**
     * Only enterVideoLayout sets this, to the VIDEO status.
     */
    protected Status viewStatus = Status.NONE;
    /**
     * Passed on as the call state when setCallResult records the call.
     */
    protected CallingState callingState = CallingState.CANCED;

    /**
     * Message 6 moves the status to VIDEO; message 7 stops charging and restores the normal audio
     * mode. Every message, including 11 and 12 from the report request, then goes to the three
     * hooks in this order.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                setStatus(Status.VIDEO);
            } else if (msg.what == 7) {
                stopCharging();
                setCallActive(false);
            }
            onCallStateMessage(msg.what);
            handleStateChange(msg.what);
            handleCallMessage(msg.what);
        }
    };
    /**
     * The same Handler object under a second name.
     */
    protected Handler stateHandler = handler;

    /**
     * initViews sets several of these names to one and the same view, so changing the visibility
     * of one changes all of its aliases.
     */
    protected TextView callStateText, statusText, nameText, callingNameText, matchText, nicknameText, peerNameText;
    protected TextView ageText, locationText, summaryText, peerDetailText, signatureText, peerIntroText, peerTagText;
    protected Chronometer chronometer, callTimer;
    protected View waitingView, waitingPanel, topView, callLayout, peerInfoPanel, callInfoPanel, avatarLayout;
    protected View controlPanel, controlsLayout, callToolbar, actionPanel, videoControls, bottomLayout, bottomBar;
    protected View filterNoneView, filterBeautyView, timestampView;
    protected ImageView avatarView, avatarBackground, peerAvatarImage, genderIcon, musicButton, switchIcon;
    protected ImageView filterImageView, filterMaskImage, peerFilterImage;
    protected ListView filterListView;
    protected ViewGroup countDownLayout;
    protected SurfaceView localSurface;
    protected SurfaceHolder localSurfaceHolder;

    /**
     * dialId comes from the DialInfo in the starting intent, is cleared by recordCallEnd, and
     * picks out the dial that server hang-up events refer to.
     */
    protected String dialId, sessionId, callType, pageTitle, easeDir, reportDir, talkedPath, reportPath;
    protected String peerObjectId, peerEmchatId, peerUsername, peerAvatarUrl, peerDisplayName;
    protected String easemobUsername, oppositeUsername, oppositeAvatarUrl, oppositeObjectId;
    protected User oppositeUser;
    protected DialInfo dialInfo, callRecord;
    protected CallRequest pendingCallRequest;
    protected DialManager dialManager = new DialManager();
    protected CostNotice costDialog;
    protected PromptDialog endDialog;
    protected ReportDialog reportDialog;
    protected ChargingModule chargingModule;

    protected boolean isCaller, incomingCall, callAccepted, callAnswered, isCallConnected, hungUpLocally;
    protected boolean paidChat, isPaidChat, chargeOnExit, exiting, firstShow, initialized, filterEnabled;
    /**
     * callSucceeded is sent with the end of the dial; exitCall sets handleHangUp and callEnded to
     * false.
     */
    protected boolean callSucceeded = true, handleHangUp = true, callEnded = true, dialogConfirmed = true;

    protected List<FilterItem> filterItems;
    /**
     * initViews makes filterImages and filterResIds one list, and filterIds, filterValues and
     * filterScales another.
     */
    protected List<Integer> filterImages, filterResIds, filterIds, filterValues, filterScales, allFilters;

    protected BeautyRenderer beautyRenderer;
    protected CameraHelper cameraHelper;
    protected EMVideoCallHelper videoCallHelper;
    /**
     * The size given to BeautyRenderer in initVideoPreview.
     */
    protected int previewWidth = 480, previewHeight = 640;
    /**
     * bgMusicState counts taps on the music button; its parity says whether the music is on.
     */
    protected int cameraIndex, cameraSwitchCount, audioSwitchCount, bgMusicState;
    /**
     * Saved in onCreate and restored in onDestroy.
     */
    protected int savedRingerMode, savedAudioMode;
    protected MediaPlayer ringPlayer, hangUpPlayer, switchPlayer, bgMusicPlayer;
    /**
     * audioController is the same object as callSession.
     */
    protected CallAudio callSession = new CallAudio();
    protected CallAudio audioController = callSession;

    private BroadcastReceiver peerFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // AppConfig.pageOffset holds the peer's filter id in the scheme used for filterIds.
            // For example, id 5 shows allFilters[3], while id 0 or 1, an id past the list, or a
            // closeFilter action hides the image.
            int index = AppConfig.pageOffset;
            boolean show = "openFilter".equals(intent.getAction()) && index >= 2 && index - 2 < allFilters.size();
            if (show) {
                peerFilterImage.setImageResource(allFilters.get(index - 2));
            }
            peerFilterImage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };

    public static boolean isMatching() {
        return status == Status.MATCH;
    }

    public static boolean isInVideoCall() {
        return status == Status.VIDEO;
    }

    /**
     * Gives the same answer as isInVideoCall.
     */
    public static boolean isInCall() {
        return status == Status.VIDEO;
    }

    public static boolean isDialing() {
        return status == Status.WAIT_CALL;
    }

    private void setStatus(Status newStatus) {
        lastStatus = status;
        status = callStatus = currentStatus = newStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The modes are saved before any call changes them, so onDestroy and CallAudio can put
        // them back.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedRingerMode = audioManager.getRingerMode();
        savedAudioMode = audioManager.getMode();
        // Without the "dia" extra, dialId stays null until set elsewhere.
        dialInfo = getIntent().getParcelableExtra("dia");
        if (dialInfo != null) {
            dialId = dialInfo.objectId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and EventBus are registered together in registerReceivers, so the EventBus
        // check also tells whether the receiver is registered; unregistering a receiver that was
        // never registered would throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            unregisterReceiver(peerFilterReceiver);
        }
        // The call is ended on every destroy, whatever state it was in.
        EMChatManager.getInstance().endCall();
        releaseCallResources();
        // Resets the shared static status to NONE, so other screens no longer see a call.
        enterIdleState();
        audioManager.setMode(savedAudioMode);
        audioManager.setRingerMode(savedRingerMode);
        // A dial end answered while the screen was still open is shown now that it closes.
        if (pendingCallRequest != null) {
            // With dial details, the cost dialog is shown for the target. Without them, a charged
            // call gets a notice that the network failed and the points can be checked in the
            // account later.
            if (pendingCallRequest.dialInfo != null) {
                CostDialogActivity.showCostDialog(SeeUApplication.getInstance(), pendingCallRequest.dialInfo, pendingCallRequest.targetId);
            } else if (pendingCallRequest.chargingEnabled) {
                PromptDialogActivity.show(SeeUApplication.getInstance(), "视频通话结束", "当前网络异常,未能获取本次通话的相关信息,网络获取恢复正常后,可在我的账户中查看获得的积分");
            }
        }
    }

    protected void initViews() {
        // The panel is inflated into root_layout first, so the lookups below find its views; the
        // screen's layout must contain root_layout.
        LayoutInflater.from(this).inflate(R.layout.video_call_panel, (ViewGroup) findViewById(R.id.root_layout));
        callStateText = statusText = (TextView) findViewById(R.id.call_state_text);
        chronometer = callTimer = (Chronometer) findViewById(R.id.call_chronometer);
        waitingView = waitingPanel = topView = findViewById(R.id.call_waiting);
        callLayout = findViewById(R.id.call_video_layout);
        peerInfoPanel = callInfoPanel = avatarLayout = findViewById(R.id.call_peer_info);
        avatarView = avatarBackground = peerAvatarImage = (ImageView) findViewById(R.id.call_peer_avatar);
        nameText = callingNameText = matchText = (TextView) findViewById(R.id.call_peer_name);
        nicknameText = peerNameText = (TextView) findViewById(R.id.call_peer_nickname);
        genderIcon = (ImageView) findViewById(R.id.call_peer_gender);
        ageText = (TextView) findViewById(R.id.call_peer_age);
        locationText = (TextView) findViewById(R.id.call_peer_location);
        summaryText = peerDetailText = (TextView) findViewById(R.id.call_peer_summary);
        signatureText = peerIntroText = (TextView) findViewById(R.id.call_peer_signature);
        peerTagText = (TextView) findViewById(R.id.call_peer_tag);
        costDialog = new CostNotice((TextView) findViewById(R.id.call_cost_notice));
        countDownLayout = (ViewGroup) findViewById(R.id.call_count_down);
        filterListView = (ListView) findViewById(R.id.call_filter_list);
        filterImageView = filterMaskImage = (ImageView) findViewById(R.id.call_filter_mask);
        filterNoneView = filterBeautyView = timestampView = findViewById(R.id.call_filter_plain);
        peerFilterImage = (ImageView) findViewById(R.id.call_peer_filter);
        localSurface = (SurfaceView) findViewById(R.id.call_local_surface);
        controlPanel = controlsLayout = callToolbar = actionPanel = videoControls = bottomLayout = findViewById(R.id.call_controls);
        bottomBar = findViewById(R.id.call_bottom_bar);
        musicButton = (ImageView) findViewById(R.id.call_music);
        switchIcon = (ImageView) findViewById(R.id.call_audio_switch);
        // Ids that the layout lacks return null and get no click listener.
        for (int id : new int[]{R.id.root_layout, R.id.iv_video_exist, R.id.iv_switch_camera, R.id.filter_open,
                R.id.filter_close, R.id.call_report, R.id.call_music}) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        // Row r of the filter list is sent to the peer as filterIds[r]: 0 none, 1 plain, and for a
        // mask 2 + its place in the list of all masks, which the peer can show whatever its gender.
        filterImages = filterResIds = FilterImages.getFilterIdsForUser();
        allFilters = FilterImages.getAllFilters();
        // One list under three names, filled below so its rows line up with the rows of the filter
        // list.
        filterIds = filterValues = filterScales = new ArrayList<Integer>();
        filterIds.add(0);
        filterIds.add(1);
        for (Integer resId : filterImages) {
            // If a user mask is at index 3 of allFilters, it is sent as 5; a mask not found gives
            // indexOf -1 and so id 1.
            filterIds.add(2 + allFilters.indexOf(resId));
        }
    }

    protected void setupViews() {
        initFilters();
    }

    protected void initFilters() {
        FilterAdapter adapter = new FilterAdapter(this);
        adapter.loadFilters();
        filterListView.setAdapter(adapter);
    }

    protected void initFilterList() {
        initFilters();
    }

    /** Shows the filter saved as AppConfig.pageSize (list row - 1) on the own picture. */
    protected void startFilters() {
        // AppConfig.pageSize -1 gives row 0, which hides both views; 0 gives row 1 and the plain
        // view; 2 gives row 3, showing filterImages[1].
        int row = AppConfig.pageSize + 1;
        filterBeautyView.setVisibility(row == 1 ? View.VISIBLE : View.INVISIBLE);
        filterImageView.setVisibility(row >= 2 ? View.VISIBLE : View.INVISIBLE);
        if (row >= 2) {
            filterImageView.setImageResource(filterImages.get(row - 2));
            // Needs filterItems to hold an entry at this index; the field is not assigned in this
            // class.
            applyFilter(row - 2);
        }
    }

    protected void applyFilter(int index) {
        // The same scale on both axes keeps the mask's proportions.
        filterImageView.setScaleX(filterItems.get(index).scale);
        filterImageView.setScaleY(filterItems.get(index).scale);
    }

    protected void showFilterAt(int index) {
        applyFilter(index);
    }

    protected void openFilterPanel() {
        filterListView.setVisibility(View.VISIBLE);
    }

    protected void closeFilterPanel() {
        filterListView.setVisibility(View.GONE);
    }

    protected void registerReceivers() {
        IntentFilter filter = new IntentFilter("openFilter");
        filter.addAction("closeFilter");
        // Only senders holding the app's CALL permission reach the receiver; a null scheduler runs
        // onReceive on the main thread.
        registerReceiver(peerFilterReceiver, filter, Manifest.permission.CALL, null);
        // The EventBus registration delivers DialEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    protected void initListeners() {
        registerReceivers();
    }

    protected void initCallStateListener() {
        registerReceivers();
    }

    /** The server ends a dial (CMD hangupCall). */
    public void onEventMainThread(DialEvent event) {
        // Only a hang-up for the current dial counts; once recordCallEnd has cleared dialId, later
        // events are ignored.
        if ("hangupCall".equals(event.action) && event.dialId != null && event.dialId.equals(dialId)) {
            // false makes the end dialog not cancelable.
            onKeepAliveFailed(false);
        }
    }

    protected void initVideoPreview() {
        videoCallHelper = EMVideoCallHelper.getInstance();
        // The local camera picture is drawn into localSurface; the renderer uses the 480 x 640
        // preview size.
        videoCallHelper.setSurfaceView(localSurface);
        localSurfaceHolder = localSurface.getHolder();
        beautyRenderer = new BeautyRenderer(previewWidth, previewHeight);
    }

    protected void onPermissionsGranted() {
        initVideoPreview();
    }

    protected void setupCall() {
        initVideoPreview();
        bgMusicPlayer = createPlayer();
    }

    protected void initRingtone() {
        ringPlayer = createPlayer();
    }

    private MediaPlayer createPlayer() {
        // MediaPlayer.create returns null on failure, so every use of these players checks for
        // null.
        MediaPlayer player = MediaPlayer.create(this, R.raw.bell_music);
        if (player != null) {
            player.setLooping(true);
        }
        return player;
    }

    /** The screen is ready once its creation has finished. */
    protected void finishSetup() {
        // Posting lets the current work, such as onCreate, finish first. onReady then runs only if
        // dialManager.ready, which is true unless setReady(false) was called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialManager.ready) {
                    onReady();
                }
            }
        });
    }

    /** An answered incoming call (the callee side). */
    protected void initCallState() {
        // Marks this side as the callee before the wait begins.
        incomingCall = true;
        enterBeCalledState();
    }

    protected void startCallSetup() {
        setCallActive(true);
    }

    /** Before this side dials. */
    protected void prepareCall() {
        isCaller = true;
        if (easemobUsername != null) {
            // Saved so that startCall can fall back to this peer when peerEmchatId is null.
            AppConfig.lastSearchText = easemobUsername;
        }
        enterWaitState();
    }

    /** Dials the matched peer (the random match). */
    protected void startCall() {
        if (peerEmchatId == null) {
            peerEmchatId = AppConfig.lastSearchText;
        }
        enterWaitState();
        try {
            // If the chat service is not ready, the user is told the connection failed and the
            // screen goes back to matching, which clears peerEmchatId.
            EMChatManager.getInstance().makeVideoCall(peerEmchatId);
        } catch (EMServiceNotReadyException e) {
            showToast("连接失败");
            enterMatchState();
        }
    }

    protected void onCallStarted() {
        setCallActive(true);
    }

    protected void onVideoStarted() {
        setCallActive(true);
    }

    /** The caller's call is live: the dial starts and is charged while it lasts. */
    protected void onCallAccepted() {
        // Starts the dial with no callback. The countdown runs only when the recipient earns
        // points, for example when recipientChatPoints is 10.
        CloudApi3.startDial(dialId, null);
        if (dialInfo != null) {
            dialManager.startDial(dialInfo, dialInfo.recipientChatPoints > 0);
        }
    }

    protected void setCallActive(boolean active) {
        callSession.setActive(active);
    }

    protected void enterMatchState() {
        // Cleared so the next startCall takes the peer from AppConfig.lastSearchText.
        peerEmchatId = null;
        setStatus(Status.MATCH);
    }

    protected void enterWaitState() {
        // Both wait states restart the timer, so callStartTime always dates from the latest wait.
        callStartTime = System.currentTimeMillis();
        setStatus(Status.WAIT_CALL);
    }

    protected void enterBeCalledState() {
        callStartTime = System.currentTimeMillis();
        setStatus(Status.WAIT_CALL);
    }

    protected void enterCallState() {
        // Reset at the start of each call, so it only tells whether this side ended the current
        // call.
        hungUpLocally = false;
        setStatus(Status.VIDEO);
    }

    protected void enterIdleState() {
        setStatus(Status.NONE);
    }

    protected void enterSuspendState() {
    }

    protected void enterVideoLayout() {
        viewStatus = Status.VIDEO;
        waitingView.setVisibility(View.GONE);
        callLayout.setVisibility(View.VISIBLE);
    }

    protected void onPeerLoaded(User user) {
        peerDisplayName = user.getNickname();
    }

    protected void showPeerInfo(User user) {
        peerDisplayName = user.getNickname();
        peerInfoPanel.setVisibility(View.VISIBLE);
    }

    protected void setReportUser(User user) {
        // showReportDialog does nothing until this is set.
        peerUser = user;
    }

    /** Records the outgoing call in the chat with the peer. */
    protected void setCallResult(int type) {
        callState = callingState;
        peerId = easemobUsername;
        messageId = sessionId;
        sendCallRecord(type);
    }

    /** Ends the call on the server; a paid call then shows what it cost. */
    protected void recordCallEnd() {
        // The dial ends on the server with callSucceeded. The reply is stored in callRecord, and
        // only a paid chat shows its cost; errors are ignored.
        CloudApi3.endDial(dialId, callSucceeded, new ApiCallback<DialInfo>() {
            @Override
            public void onSuccess(DialInfo info) {
                callRecord = info;
                if (isPaidChat) {
                    CostDialogActivity.showCostDialog(SeeUApplication.getInstance(), info, "cost");
                }
            }

            @Override
            public void onError(AVException e) {
            }
        });
        // Cleared at once, not in the reply, so hang-up events for this dial stop matching and a
        // second call sends a null dial id.
        dialId = null;
    }

    protected void sendDialEnd() {
        recordCallEnd();
    }

    protected void finishDialRecord() {
    }

    protected void hangUp() {
        // Marks that this side ended the call; enterCallState clears the mark.
        hungUpLocally = true;
        EMChatManager.getInstance().endCall();
    }

    protected void hangUpVideo() {
        hangUp();
        // Does the same as stopVideo, whose sendDialEnd also calls recordCallEnd.
        recordCallEnd();
    }

    protected void stopVideo() {
        hangUp();
        sendDialEnd();
    }

    /** Leaves the call screen; the end of the call is then no longer handled by message 7. */
    protected void exitCall() {
        // Clears both flags before the call ends, then frees resources and closes the screen.
        // onDestroy repeats endCall and the release; by then the players are null and no charging
        // module is left.
        handleHangUp = callEnded = false;
        EMChatManager.getInstance().endCall();
        releaseCallResources();
        finish();
    }

    protected void cleanupCall() {
        exitCall();
    }

    protected void releaseCallResources() {
        stopCharging();
        // releasePlayer always returns null, so each field is cleared in the same step.
        ringPlayer = releasePlayer(ringPlayer);
        bgMusicPlayer = releasePlayer(bgMusicPlayer);
        if (beautyRenderer != null) {
            beautyRenderer.setRunning(false);
        }
        if (cameraHelper != null) {
            cameraHelper.stopCapture();
        }
    }

    protected void releaseResources() {
        releaseCallResources();
    }

    private MediaPlayer releasePlayer(MediaPlayer player) {
        if (player != null) {
            player.stop();
            player.release();
        }
        return null;
    }

    protected void dismissCallViews() {
        controlPanel.setVisibility(View.GONE);
        filterListView.setVisibility(View.GONE);
        peerFilterImage.setVisibility(View.GONE);
    }

    protected void resetCallViews() {
        dismissCallViews();
    }

    protected void beforeExit() {
        releaseCallResources();
    }

    protected void back() {
        finish();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    protected void showEndDialog(String content, boolean cancelable) {
        showToast(content);
    }

    /** The dial is no longer alive on the server: the call ends. */
    public void onKeepAliveFailed(final boolean cancelable) {
        // May be called off the main thread; hangUp and the dialog run on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogConfirmed = false;
                hangUp();
                showEndDialog("通话已结束", cancelable);
            }
        });
    }

    /** Called when the charging stops; when it stopped by itself the time paid for is over. */
    public void onChargingStopped() {
        // stopCharging clears the field before stopping the module, so a non-null field here means
        // charging ended by itself and the call is ended.
        if (chargingModule != null) {
            chargingModule = null;
            EMChatManager.getInstance().endCall();
        }
    }

    private void startCharging(DialInfo info, boolean countDown) {
        // Any earlier module is stopped first, so only one charges at a time.
        stopCharging();
        chargingModule = new ChargingModule(this);
        chargingModule.setDialInfo(info);
        chargingModule.setCountDownView(new CountDownView(this, countDownLayout));
        chargingModule.setLessListener(new ChargingModule.TimeLeftListener() {
            @Override
            public void onTimeLeft(ChargingModule.LessType type) {
                // Only the one-minute warning is shown, as a dialog on the main thread.
                if (type == ChargingModule.LessType.OneMinute) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new LessOneMinDialog(VideoBaseActivity.this).show();
                        }
                    });
                }
            }
        });
        chargingModule.start(countDown);
    }

    private void stopCharging() {
        ChargingModule module = chargingModule;
        // The field is cleared before stop(), so if stopping leads to onChargingStopped, that
        // finds null and leaves the call running.
        chargingModule = null;
        if (module != null) {
            module.stop();
        }
    }

    protected void showReportDialog() {
        // Without a peer there is no one to report.
        if (peerUser == null) {
            return;
        }
        reportDialog = new ReportDialog(this).setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                showLoading();
                // Sends the complaint with an empty image list; success posts message 11 and
                // failure message 12, which reach the subclass hooks on the main thread.
                SeeUApiPost.Complaints(peerUser.getObjectId(), "视频聊天举报", new ArrayList<String>(), new AVOnApiCallBackListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        handler.sendEmptyMessage(11);
                    }

                    @Override
                    public void onError(AVException e) {
                        handler.sendEmptyMessage(12);
                    }
                });
            }
        });
        reportDialog.show();
    }

    protected void dismissReportDialog() {
        dismissLoading();
        if (reportDialog != null) {
            reportDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every clicked view goes through all three hooks in this order.
        onControlClicked(v);
        handleClick(v);
        onViewClick(v);
    }

    protected void onControlClicked(View v) {
    }

    protected void handleClick(View v) {
    }

    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.call_report:
                showReportDialog();
                break;
            case R.id.call_music:
                // Odd states mean the matching music is off.
                bgMusicState++;
                // After the first tap bgMusicState is 1: the icon shows muted and the music
                // pauses; the second tap gives 2 and starts it again.
                musicButton.setImageResource(bgMusicState % 2 == 1 ? R.drawable.iv_close_voice : R.drawable.iv_open_voice);
                if (bgMusicPlayer != null) {
                    if (bgMusicState % 2 == 0) {
                        bgMusicPlayer.start();
                    } else {
                        bgMusicPlayer.pause();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void onCallStateMessage(int what) {
    }

    protected void handleStateChange(int what) {
    }

    protected void handleCallMessage(int what) {
    }

    protected void onReady() {
    }

    protected void startVideoCall() {
    }

    protected void reconnectVideo() {
    }

    protected void hideCallingViews() {
    }

    protected void hideExistButton() {
    }

    /** The dial of the current call: its keep-alive on the server and, when paid, its charging. */
    public class DialManager {
        /**
         * True by default, so finishSetup calls onReady unless setReady(false) came first.
         */
        boolean ready = true;

        public void startDial(DialInfo info, boolean countDown) {
            startCharging(info, countDown);
        }

        public void answerDial(DialInfo info) {
            // An answered dial is charged without a countdown.
            startCharging(info, false);
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }

    /** The audio of a call: in-call mode while the call is active, and the speaker. */
    public class CallAudio {
        public void setActive(boolean active) {
            // Going inactive restores the audio mode saved in onCreate.
            audioManager.setMode(active ? AudioManager.MODE_IN_COMMUNICATION : savedAudioMode);
        }

        public void setSpeakerOn(boolean on) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /** Before a call is live: what it earns a minute. */
    public class CostNotice {
        TextView noticeText;
        boolean enabled = true;

        CostNotice(TextView noticeText) {
            this.noticeText = noticeText;
        }

        public void showDialInfo(DialInfo info) {
            // Shown only while enabled and when the peer earns points; 10 points reads as 10
            // points a minute once video connects.
            if (enabled && info.recipientChatPoints > 0) {
                noticeText.setText("视频接通后每分钟获得" + info.recipientChatPoints + "积分");
                noticeText.setVisibility(View.VISIBLE);
            }
        }

        public void setDialogEnabled(boolean enabled) {
            this.enabled = enabled;
            // Disabling hides the notice; enabling again shows nothing until the next
            // showDialInfo.
            if (!enabled) {
                noticeText.setVisibility(View.GONE);
            }
        }
    }
}
