package im.yifei.seeu.module.prepare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.f;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupaisample.utils.AppGlobalSetting;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.helper.network.NetworkChecker;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.VideoEntry;
import im.yifei.seeu.config.ConfigHolder;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.UserApi;
import im.yifei.seeu.module.common.ChatLoginManager;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.activity.MessageActivity;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.launch.activity.AddUserInforActivity;
import im.yifei.seeu.module.launch.activity.LoginInputActivity;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.VideoEditor;
import im.yifei.seeu.module.video.VideoUploadService;
import im.yifei.seeu.module.video.adapter.VideoListAdapter;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.view.GridSpacingDecoration;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;
import im.yifei.seeu.receiver.NetworkStatusReceiver;
import im.yifei.seeu.service.PassivityCallService;
import util.AppConfig;
import im.yifei.seeu.tools.LogUtils;
import util.ToastUtils;
import im.yifei.seeu.update.UpdateChecker;
import im.yifei.seeu.util.AnimationHelper;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.widget.LoadRecyclerView;
import im.yifei.seeu.widget.SeeuHeadRefreshView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrepareMainActivity extends BaseActivity implements View.OnClickListener,
        f, ChatLoginManager.LoginCallback, LoadRecyclerView.OnLoadListener {

    private NetworkStatusReceiver networkReceiver;
    private NewMessageReceiver newMessageReceiver;
    private LoginNoteReceiver loginNoteReceiver;
    private GetVideoCommentReceiveBroadCast commentReceiver;
    private GetVideoLikedReceiveBroadCast likedReceiver;
    private GetNewMessageReceiveBroadCast messageReceiver;
    private Snackbar locationSnackbar;

    private TextView reuploadText;
    private PtrFrameLayout refreshLayout;

    private TextView recommendText, lastText;
    private FrameLayout lastPanel, recommendPanel, screenPanel;
    private ImageView directionArrow;
    private TextView unreadBadge;
    private View rightLoadingView, leftLoadingView;

    private static View videoCallView;
    private VideoListAdapter videoAdapter;
    private UpdateChecker homeController;
    private int page = 1;
    private boolean canLoadMore = true;
    private boolean hasMore = true;
    private Video footerItem;
    private Video headerItem;
    private final List<Video> videos = new ArrayList<>();
    private String category = "";
    private Thread loadThread;

    private final static int REFRESH_DONE = 111;
    private final static int REFRESH_ERR = 222;
    private final static int APPEND_DONE = 333;
    private final static int APPEND_ERR = 444;

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DONE:
                    refreshLayout.refreshComplete();
                    videoAdapter.notifyDataSetChanged();
                    break;
                case APPEND_DONE:
                    videoAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_ERR:
                    refreshLayout.refreshComplete();
                    ToastUtils.showShort("");
                    break;
                case APPEND_ERR:
                    ToastUtils.showShort("");
                    break;
            }
            return false;
        }
    });

    private ChatLoginManager chatLoginManager;
    private LocationClient locationClient;
    /**
     * 位置信息
     */
    private double latitude = 0.0;
    private double longitude = 0.0;


    private boolean isLoginMissing() {
        return AVUser.getCurrentUser() == null || User.getCurrentUser().getSessionToken() == null;
    }


    /**
     * 新建View，替换
     */
    private void showVideoCallViewDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoCallView = getLayoutInflater().inflate(R.layout.activity_video_call, null);
            }
        }, 1000);
    }

    private void showLoading2() {
        leftLoadingView.setTag(true);
        rightLoadingView.setTag(true);
        AnimationHelper.playZoomSequence(this, leftLoadingView, rightLoadingView);
    }

    private void hideLoading() {
        leftLoadingView.setTag(false);
        rightLoadingView.setTag(false);
    }

    public static void start(final Activity activity) {
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ConfigHolder.value = AVInstallation.getCurrentInstallation().getInstallationId();
                    /**
                     * Add installationId into user model, too
                     */
                    User.getCurrentUser().put("installationId", ConfigHolder.value);
                    User.getCurrentUser().saveInBackground();
                }
            }
        });
        Intent intent = new Intent(activity, PrepareMainActivity.class);
        // videos cached by the last load
        String[] videoStrings = SeeUApplication.getInstance().appHelper.getAsString("video").split("\\$");
        if (!videoStrings[0].equals("")) {
            intent.putExtra("videos", videoStrings);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    public static View getVideoCallView() {
        return videoCallView;
    }

    private void initVideoApi() {
        CloudApi2.init();
    }

    private void initVideoList() {
        videos.add(headerItem);
        String[] videoStrings = getIntent().getStringArrayExtra("videos");
        if (videoStrings != null) {
            try {
                for (String vidStr : videoStrings) {
                    Video video = (Video) AVObject.parseAVObject(vidStr);
                    videos.add(video);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        footerItem = new Video();
        footerItem.offline = hasMore;
        footerItem.selected = true;
        videos.add(footerItem);
    }

    private void checkUserInfo() {
        if (User.getCurrentUser().getNickname().equals("") && PrefsHelper.getAvatar(this).equals("")) {
            AddUserInforActivity.start(this);
            finish();
        }
    }


    private void initViews() {
        final LoadRecyclerView rv = (LoadRecyclerView) findViewById(R.id.rv);

        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.addItemDecoration(new GridSpacingDecoration(3, DensityUtils.dpToPx(this, 1.0F), false));
        videoAdapter = new VideoListAdapter(rv, R.layout.item_video, getSupportFragmentManager());
        videoAdapter.setItems(videos);
        rv.setAdapter(videoAdapter);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.head_ptr_frame);
        // header
        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout header = (FrameLayout) inflater.inflate(R.layout.seeu_head, null);
        final SeeuHeadRefreshView headerView = (SeeuHeadRefreshView) header.findViewById(R.id.moocView);
        PtrFrameLayout.LayoutParams layoutParams = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(layoutParams);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(headerView);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                loadVideos();
            }
        });
        // trigger one refresh
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 500);
        rv.setOnLoadListener(this);

        reuploadText = (TextView) findViewById(R.id.tv_video_reupload);
        reuploadText.setOnClickListener(this);
        unreadBadge = (TextView) findViewById(R.id.unread_msg_number);
        View mImagVideo = findViewById(R.id.mImagVideo);
        directionArrow = (ImageView) findViewById(R.id.iv_direct);
        recommendText = (TextView) findViewById(R.id.recommendTV);
        lastText = (TextView) findViewById(R.id.lastTV);
        lastPanel = (FrameLayout) findViewById(R.id.lastRV);
        recommendPanel = (FrameLayout) findViewById(R.id.recommendRV);
        screenPanel = (FrameLayout) findViewById(R.id.screenRV);
        recommendText.setOnClickListener(this);
        lastText.setOnClickListener(this);
        lastPanel.setOnClickListener(this);
        recommendPanel.setOnClickListener(this);
        screenPanel.setOnClickListener(this);
        findViewById(R.id.mImagMsg).setOnClickListener(this);
        findViewById(R.id.mImagSquare).setOnClickListener(this);
        findViewById(R.id.mImagContact).setOnClickListener(this);
        findViewById(R.id.mImagInfor).setOnClickListener(this);
        mImagVideo.setOnClickListener(this);

        networkReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        findViewById(R.id.fab).setOnClickListener(this);
        videoAdapter.setItemLongClickListener(this);
        leftLoadingView = findViewById(R.id.loading2);
        rightLoadingView = findViewById(R.id.loading3);

        startLocation();
        homeController = new UpdateChecker(this);
    }

    private void registerReceivers() {
        commentReceiver = new GetVideoCommentReceiveBroadCast();
        IntentFilter commentFilter = new IntentFilter();
        commentFilter.addAction("patComment");
        registerReceiver(commentReceiver, commentFilter);

        likedReceiver = new GetVideoLikedReceiveBroadCast();
        IntentFilter likedFilter = new IntentFilter();
        likedFilter.addAction("patLiked");
        registerReceiver(likedReceiver, likedFilter);

        messageReceiver = new GetNewMessageReceiveBroadCast();
        IntentFilter messageFiler = new IntentFilter();
        messageFiler.addAction("newMessage");
        registerReceiver(messageReceiver, messageFiler);

        newMessageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(newMessageReceiver, intentFilter);

        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(3);
        registerReceiver(ackReceiver, ackMessageIntentFilter);

        loginNoteReceiver = new LoginNoteReceiver();
        IntentFilter loginNoteIntentFilter = new IntentFilter();
        loginNoteIntentFilter.addAction("mainActivityfinish");
        registerReceiver(loginNoteReceiver, loginNoteIntentFilter);
    }

    private void loadVideos() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CloudApi2.getVideosByType(null, category, page, new ApiCallback<List<Video>>() {
                    @Override
                    public void onError(AVException e) {
                        if (page == 1) {
                            handler.sendEmptyMessage(REFRESH_ERR);
                        } else {
                            canLoadMore = true;
                            handler.sendEmptyMessage(APPEND_ERR);
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(List<Video> model) {
                        if (page == 1) {
                            hasMore = model.size() >= 21;
                            footerItem.offline = hasMore;
                            // Cache up to 15 videos for the next launch
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < model.size() && i < 15; i++) {
                                sb.append(model.get(i).toString());
                                if (i != model.size() - 1 || i != 14)
                                    sb.append("$");
                            }
                            SeeUApplication.getInstance().appHelper.putString("video", sb.toString());
                            videos.clear();
                            videos.add(headerItem);
                            videos.addAll(model);
                            videos.add(footerItem);
                            handler.sendEmptyMessage(REFRESH_DONE);

                        } else {
                            canLoadMore = true;
                            hasMore = model.size() >= 21;
                            footerItem.offline = hasMore;
                            videos.addAll(videos.size() - 1, model);
                            handler.sendEmptyMessage(APPEND_DONE);
                        }
                    }
                });
            }
        });
        loadThread.start();
    }

    private void handleEditState() {
        switch (PrefsHelper.getVideoStatus(this)) {
            case 0:
                return;
            case 1:
                reuploadText.setVisibility(View.VISIBLE);
                break;
            case 2:
                new AlertDialog.Builder(this)
                        .setTitle("发现之前一个视频编辑异常")
                        .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent resultIntent = new Intent();
                                Bundle bundle = new Bundle();
                                HashMap<String, String> stringStringHashMap = PrefsHelper.getVideoUploadInfo(PrepareMainActivity.this);
                                String[] thums = stringStringHashMap.get("thum").split("\\$");
                                bundle.putStringArray("thumbnail", thums);
                                bundle.putString("path", stringStringHashMap.get("videoPath"));
                                resultIntent.putExtra("qupai.edit.result", bundle);
                                VideoEditor.launch(PrepareMainActivity.this, resultIntent);
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrefsHelper.resetVideoStatus(PrepareMainActivity.this);
                            }
                        })
                        .show();
                break;
        }

    }


    private void openQupaiRecorder() {
        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);

        if (null == qupaiService) {
            ToastUtils.showShort("插件没有初始化，无法获取 QupaiService");
            return;
        }

        if (!NetworkChecker.isAvailable(this)) {
            NetworkChecker.showUnavailable(this);
            return;
        }

        AppGlobalSetting appGlobalSetting = new AppGlobalSetting(SeeUApplication.getInstance());
        boolean isExist = appGlobalSetting.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);
        qupaiService.showRecordPage(this, 10001, isExist, new FailureCallback() {
            @Override
            public void onFailure(int i, String s) {
                ToastUtils.showShort("onFailure:" + s + "CODE" + i);
            }
        });
        appGlobalSetting.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
    }

    private void startLocation() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("");
        option.setAddrType("all");
        option.setPriority(2);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    latitude = bdLocation.getLatitude();
                    com.apkfuns.logutils.a_2.a("", "" + bdLocation.getLatitude());
                    longitude = bdLocation.getLongitude();
                    com.apkfuns.logutils.a_2.a("", "" + bdLocation.getLongitude());
                    AVGeoPoint geoPoint = new AVGeoPoint(latitude, longitude);
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                        locationClient = null;
                    }
                    // Upload location
                    UserApi.uploadLocation(geoPoint, null);
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }
        });
        locationClient.start();
    }

    private static Boolean exitArmed = false;

    private void handleBackPress() {
        if (!exitArmed) {
            ToastUtils.showShort("再按一次退出程序");
            exitArmed = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Analytics.trackScreen("send close messae", "send close message");
            finish();
        }
    }

    private void refreshUnreadCount() {
        int announceUnread = PrefsHelper.getAnnounceRead(this);
        int newFriendUnread = PrefsHelper.getNewFriendRead(this);

        int patUnread = PrefsHelper.getPatRead(this);
        int patLikedUnread = PrefsHelper.getPatLikedRead(this);
        int unreadCount = getUnreadTotal() + newFriendUnread + announceUnread + patUnread + patLikedUnread;

        if (unreadCount > 0) {
            unreadBadge.setText(String.valueOf(unreadCount));
            unreadBadge.setVisibility(View.VISIBLE);

        } else {
            unreadBadge.setVisibility(View.INVISIBLE);
        }
    }

    private int getUnreadTotal() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }


    @Override
    public void onLoginSuccess() {
        LogUtils.log("登录环信成功");
        if (locationSnackbar != null)
            locationSnackbar.dismiss();
        showLoading2();
    }


    @Override
    public void onLoginFailed() {
        LogUtils.log("");
        locationSnackbar = Snackbar.make(findViewById(R.id.snackBarLocation), "", Snackbar.LENGTH_INDEFINITE)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatLoginManager.login2();
                    }
                });
        locationSnackbar.show();
        View bar = locationSnackbar.getView();
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).setBehavior(null);
        }
        // 隐藏动画
        hideLoading();
    }


    @Override
    public void b(ViewGroup parent, View view, int position) {
        if (position >= 0) {
            PlayVideoActivity.start(this, videos.get(position));
        }
    }

    @Override
    public void onLoadMore() {
        if (canLoadMore && hasMore) {
            canLoadMore = false;
            page++;
            loadVideos();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    VideoEditor.launch(this, data);
                    break;
                case 10003:
                    VideoUploadService.start(this, data);
                    break;
                case 111:
                    videoCallView = null;
                    showVideoCallViewDelayed();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SeeUApplication.getInstance().launching = false;
        Analytics.trackError("环信处于连接状态main", "环信处于连接状态");
        SeeUApplication.getInstance().onMainReady();
        // Check edit state after edit
        handleEditState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImagMsg:
                MessageActivity.start(this);
                unreadBadge.setVisibility(View.GONE);
                break;
            case R.id.mImagSquare:
                NewSquareActivity.start(this);
                break;
            case R.id.mImagInfor:
                MenuActivity.start(this);
                break;
            case R.id.mImagContact:
                ContactsActivity.start(this, 0);
                break;
            case R.id.mImagVideo:
                sendBroadcast(PassivityCallService.createCallIntent());
                // 网络状态
                if (NetworkChecker.isAvailable(getBaseContext())) {
                    Intent intent1 = new Intent(this, VideoCallActivity.class);
                    intent1.putExtra("isComingCall", false);
                    startActivityForResult(intent1, 111);
                    overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
                } else {
                    NetworkChecker.showUnavailable(getBaseContext());
                }
                break;
            case R.id.fab:
                if (AppConfig.isUploading) {
                    showToast("有视频正在上传，请稍等");
                    break;
                }
                switch (PrefsHelper.getVideoStatus(this)) {
                    case 0:
                        break;
                    case 1:
                        PrefsHelper.resetVideoStatus(this);
                        break;
                    case 2:
                        new AlertDialog.Builder(this)
                                .setTitle("发现之前一个视频编辑异常")
                                .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent resultIntent = new Intent();
                                        Bundle bundle = new Bundle();
                                        HashMap<String, String> stringStringHashMap = PrefsHelper.getVideoUploadInfo(PrepareMainActivity.this);
                                        String[] thums = stringStringHashMap.get("thum").split("\\$");
                                        bundle.putStringArray("thumbnail", thums);
                                        bundle.putString("path", stringStringHashMap.get("videoPath"));
                                        resultIntent.putExtra("qupai.edit.result", bundle);
                                        VideoEditor.launch(PrepareMainActivity.this, resultIntent);
                                    }
                                })
                                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrefsHelper.resetVideoStatus(PrepareMainActivity.this);
                                        openQupaiRecorder();
                                    }
                                }).show();
                        return;
                    default:
                        return;
                }
                openQupaiRecorder();
                break;
            case R.id.tv_video_reupload:
                reuploadText.setVisibility(View.GONE);
                NewPersonalActivity.start(this);
                break;
            case R.id.recommendRV:
                AnimationHelper.collapse(this, recommendPanel);
                AnimationHelper.rotate(directionArrow, 180, 0);
                screenPanel.setVisibility(View.GONE);
                recommendPanel.setVisibility(View.GONE);

                recommendText.setVisibility(View.VISIBLE);
                recommendPanel.setClickable(false);
                lastText.setVisibility(View.GONE);
                recommendText.setClickable(true);
                lastText.setClickable(false);
                category = "";
                page = 1;
                refreshLayout.autoRefresh();
                break;
            case R.id.lastRV:
                AnimationHelper.collapse(this, lastPanel);
                AnimationHelper.rotate(directionArrow, 180, 0);
                screenPanel.setVisibility(View.GONE);
                lastText.setVisibility(View.VISIBLE);
                lastPanel.setVisibility(View.GONE);
                recommendText.setVisibility(View.GONE);
                lastPanel.setClickable(false);
                recommendText.setClickable(false);
                lastText.setClickable(true);
                category = "";

                page = 1;
                refreshLayout.autoRefresh();
                break;
            case R.id.recommendTV:
                if (lastPanel.getVisibility() == View.VISIBLE) {
                    AnimationHelper.collapse(this, lastPanel);
                    AnimationHelper.rotate(directionArrow, 180, 0);
                    screenPanel.setVisibility(View.GONE);
                    lastPanel.setVisibility(View.GONE);
                    lastPanel.setClickable(false);
                    return;
                }
                AnimationHelper.expand(this, lastPanel);
                AnimationHelper.rotate(directionArrow, 0, 180);
                screenPanel.setVisibility(View.VISIBLE);
                lastPanel.setVisibility(View.VISIBLE);
                lastPanel.setClickable(true);
                break;
            case R.id.lastTV:
                if (recommendPanel.getVisibility() == View.VISIBLE) {
                    AnimationHelper.collapse(this, recommendPanel);
                    AnimationHelper.rotate(directionArrow, 180, 0);
                    recommendPanel.setClickable(false);
                    screenPanel.setVisibility(View.GONE);
                    recommendPanel.setVisibility(View.GONE);
                    return;
                }
                AnimationHelper.expand(this, recommendPanel);
                AnimationHelper.rotate(directionArrow, 0, 180);
                recommendPanel.setVisibility(View.VISIBLE);
                screenPanel.setVisibility(View.VISIBLE);
                recommendPanel.setClickable(true);
                break;
            case R.id.screenRV:
                if (lastPanel.getVisibility() == View.VISIBLE) {
                    AnimationHelper.collapse(this, lastPanel);
                    AnimationHelper.rotate(directionArrow, 180, 0);
                    screenPanel.setVisibility(View.GONE);
                    lastPanel.setVisibility(View.GONE);
                    lastPanel.setClickable(false);
                } else if (recommendPanel.getVisibility() == View.VISIBLE) {
                    AnimationHelper.collapse(this, recommendPanel);
                    AnimationHelper.rotate(directionArrow, 180, 0);
                    screenPanel.setVisibility(View.GONE);
                    recommendPanel.setVisibility(View.GONE);
                    recommendPanel.setClickable(false);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepare_fragment_video);
        if (isLoginMissing()) {
            LoginNotActivity.start(this);
            finish();
            return;
        }
        chatLoginManager = new ChatLoginManager(this);
        chatLoginManager.setCallback(this);
        chatLoginManager.login2();

        checkUserInfo();
        initVideoList();
        initViews();
        User.getCurrentUser().setMatching(false);
        AppConfig.pendingPhone = User.getCurrentUser().getUsername() + "";
        initVideoApi();

        if (!PassivityCallService.isRunning()) {
            sendBroadcast(PassivityCallService.createStartIntent(true));
        }

        registerReceivers();
        homeController.checkUpdate();
        getApplication().startService(new Intent(getApplicationContext(), PassivityCallService.class));

        EventBus.getDefault().register(this);
        CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
            @Override
            public void onError(AVException e) {
            }

            @Override
            public void onSuccess(User model) {
                AppConfig.currentUser = model;
            }
        });
        showVideoCallViewDelayed();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        videoCallView = null;
        loadThread = null;
        // receivers are only registered when the user was logged in
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(loginNoteReceiver);
            unregisterReceiver(commentReceiver);
            unregisterReceiver(messageReceiver);
            unregisterReceiver(likedReceiver);
            try {
                unregisterReceiver(newMessageReceiver);
                unregisterReceiver(ackReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(Object event) {
        if (event instanceof Boolean) {
            if ((boolean) event) {
                LogUtils.log("");
                chatLoginManager.login2();
            } else {
                onLoginFailed();
            }
        } else {
            refreshUnreadCount();
        }
    }

    public void onEventMainThread(VideoEntry event) {
        int position = event.getPosition();
        if (position == -1) {
            reuploadText.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            reuploadText.setVisibility(View.GONE);
        }
        if (position == 101) {
            CloudApi2.getUserDetail(User.getCurrentUser().getObjectId(), new ApiCallback<User>() {
                @Override
                public void onError(AVException e) {
                }

                @Override
                public void onSuccess(User model) {
                    AppConfig.currentUser = model;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    @Override
    public void onPause() {
        leftLoadingView.setTag(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        leftLoadingView.setTag(true);
        if (AVUser.getCurrentUser() == null) {
            LoginInputActivity.start(this, null);
            finish();
        }
        refreshUnreadCount();
        if (chatLoginManager.isLoggedIn()) {
            AnimationHelper.playZoomSequence(this, leftLoadingView, rightLoadingView);
        }
    }

    /**
     * 新消息广播接收者
     */
    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            if (from == null) {
                this.abortBroadcast();
                refreshUnreadCount();
                return;
            }

            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (message == null) {
                return;
            }

            // 消息不是发给当前会话，才需要提示新消息
            if (ChatActivity.instance == null ||
                    (message.getChatType() == EMMessage.ChatType.GroupChat
                            ? !message.getTo().equals(ChatActivity.instance.getChatId())
                            : !from.equals(ChatActivity.instance.getChatId()))) {
                this.abortBroadcast();
                showNotification(message);
                refreshUnreadCount();
                Intent in = new Intent("");
                sendBroadcast(in);
            }

        }

    }


    public class GetNewMessageReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadCount();
        }
    }

    /**
     * 评论
     */
    public class GetCommentReceiveBroadCast extends BroadcastReceiver {
        PrepareMainActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.refreshUnreadCount();
        }
    }

    /**
     * 视频被喜欢
     */
    public class GetVideoLikedReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadCount();
        }
    }

    /**
     * 视频评论
     */
    public class GetVideoCommentReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadCount();
        }
    }

    private class LoginNoteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Analytics.trackError("接收到销毁广播loginnote", "毁接收到loginnote广播");
            finish();
        }
    }


    /**
     * 消息回执
     */
    private final BroadcastReceiver ackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgId = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgId);

                if (msg != null) {
                    msg.isAcked = true;
                }
            }

        }
    };

}
