/*
 * Application subclass that starts the app's third-party services for each process and keeps a
 * static handle to itself for the rest of the code. onCreate stores the instance first. It then
 * sets up the cloud data store, screen size, database, disk cache, video recorder, image loader,
 * sharing and crash screen, and, in the main process only, the chat SDK. The chat setup wires a
 * connection listener that posts Boolean online state on EventBus and logs the user out on one
 * disconnect code. It also registers receivers for calls and command messages, and an event
 * listener that turns chat events into notifications and local broadcasts. getCachedImagePath,
 * onMainReady and the listeners depend on fields that these init steps fill in.
 */
package im.yifei.seeu.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupaisample.common.Contant;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.thirdparty.sdk.SdkInitializer;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.app.error.ErrorMessages;
import im.yifei.seeu.app.model.HotPatch;
import im.yifei.seeu.bean.MyInviteInfo;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.Version;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.common.activity.AccountOfflineActivity;
import im.yifei.seeu.module.common.activity.ErrorActivity;
import im.yifei.seeu.module.easemob.CallSignalSender;
import im.yifei.seeu.module.statuses.model.Notification;
import im.yifei.seeu.module.statuses.model.StatusComment;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import im.yifei.seeu.receiver.CallReceiver;
import im.yifei.seeu.receiver.CmdMessageReceiver;
import util.ScreenUtils;
import util.StringUtils;
import im.yifei.seeu.util.AlertUtils;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DiskCache;
import im.yifei.seeu.util.NetworkUtils;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class SeeUApplication extends MultiDexApplication {

    /**
     * Both paths are built from the external storage root once, when the class loads. photoPath is
     * not final, but HEAD_FILE_LOCATION keeps the value photoPath had at class load even if
     * photoPath is reassigned later.
     */
    public static final String cameraPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/seeU/Camera/";
    public static String photoPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/seeU/PHOTO/";
    // the avatar picture that the older profile screens take and crop
    public static final String HEAD_FILE_LOCATION = photoPath + "head.jpg";
    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * Set at the start of onCreate and never cleared, so getInstance returns null before that. The
     * listeners below use it as their Context.
     */
    private static SeeUApplication instance;

    public ImageLoader imageLoader;
    private ConnectionStateListener connectionListener;
    private CallReceiver callReceiver;
    private CmdMessageReceiver cmdMessageReceiver;
    private NotificationHelper messageNotifier;
    /**
     * Filled in by initChatSDK. registerEventListener dereferences it, so that method must run
     * after this field is set.
     */
    private EMChatManager chatManager;
    private EMEventListener eventListener;
    /**
     * Guards onMainReady so that method passes setAppInited to the chat SDK at most once.
     */
    public boolean appInited;
    public boolean launching = true;
    public DiskCache appHelper;

    public static SeeUApplication getInstance() {
        return instance;
    }

    /**
     * 根据进程ID获取进程名称
     *
     * @param pid 进程ID
     * @return 进程名称，找不到时为null
     */
    private String getProcessName(int pid) {
        // Walks the running app processes and returns the name of the first one whose pid matches,
        // passing that name to LogUtils.b before returning. If no entry matches, the loop ends and
        // null is returned, which initChatSDK treats the same as a non-main process.
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pid) {
                    processName = info.processName;
                    LogUtils.b(processName);
                    return processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }


    /**
     * 崩溃处理
     */
    private void initCrashHandler() {
        // Installs the crash catcher first and then points it at ErrorActivity, so an uncaught
        // exception after this call opens that screen.
        CustomActivityOnCrash.install(this);
        CustomActivityOnCrash.setErrorActivityClass(ErrorActivity.class);
    }

    /**
     * 初始化分享模块
     */
    private void initShareSDK() {
        ShareSDK.initSDK(this);
        // Both timeouts are in milliseconds: 20 * 1000 = 20000 ms, or 20 seconds each.
        ShareSDK.setConnTimeout(20 * 1000);
        ShareSDK.setReadTimeout(20 * 1000);
    }


    /**
     * 初始化云服务模块
     */
    private void initCloudService() {
        // Every subclass is registered before AVOSCloud.initialize runs, so the SDK can map these
        // classes when their objects are later created or fetched.
        AVObject.registerSubclass(StatusesInfor.class);
        AVObject.registerSubclass(Notification.class);
        AVObject.registerSubclass(StatusComment.class);
        AVObject.registerSubclass(Version.class);
        AVObject.registerSubclass(MyInviteInfo.class);
        AVObject.registerSubclass(Video.class);
        AVObject.registerSubclass(VideoComment.class);
        AVObject.registerSubclass(HotPatch.class);
        AVOSCloud.initialize(this, "YOUR_AVOSCLOUD_APP_ID", "YOUR_AVOSCLOUD_APP_KEY");
        AVCloud.setProductionMode(true);
    }

    // 初始化阿里云趣拍服务
    private void initMediaSDK() {
        // Initialisation is asynchronous. onCreate carries on at once, and the recorder is only
        // set up when onSuccess runs later, so QupaiService may not be ready in the meantime.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                LogUtils.b("初始化成功");
                QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
                // The session settings come from Contant. They are built even when qupaiService
                // turns out to be null, in which case they are simply discarded.
                VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                        .setOutputDurationLimit(Contant.DEFAULT_DURATION_LIMIT)
                        .setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
                        .setHasImporter(true)
                        .setWaterMarkPath(Contant.WATER_MARK_PATH)
                        .setWaterMarkPosition(1)
                        .setHasEditorPage(true)
                        .build();

                //添加背景音乐
                if (qupaiService != null) {
                    // initRecord runs before any addMusic. The tracks are then added with
                    // consecutive ids 0 to 16, and each name matches its folder under assets
                    // Qupai/music.
                    qupaiService.initRecord(info);
                    qupaiService.addMusic(0, "Athena", "assets://Qupai/music/Athena");
                    qupaiService.addMusic(1, "Box Clever", "assets://Qupai/music/Box Clever");
                    qupaiService.addMusic(2, "Byebye love", "assets://Qupai/music/Byebye love");
                    qupaiService.addMusic(3, "chuangfeng", "assets://Qupai/music/chuangfeng");
                    qupaiService.addMusic(4, "Early days", "assets://Qupai/music/Early days");
                    qupaiService.addMusic(5, "Faraway", "assets://Qupai/music/Faraway");
                    qupaiService.addMusic(6, "High high", "assets://Qupai/music/High high");
                    qupaiService.addMusic(7, "Inside of Me", "assets://Qupai/music/Inside of Me");
                    qupaiService.addMusic(8, "Mine", "assets://Qupai/music/Mine");
                    qupaiService.addMusic(9, "Missing You", "assets://Qupai/music/Missing You");
                    qupaiService.addMusic(10, "Morning", "assets://Qupai/music/Morning");
                    qupaiService.addMusic(11, "motianlun", "assets://Qupai/music/motianlun");
                    qupaiService.addMusic(12, "Queen", "assets://Qupai/music/Queen");
                    qupaiService.addMusic(13, "Say Yes", "assets://Qupai/music/Say Yes");
                    qupaiService.addMusic(14, "String", "assets://Qupai/music/String");
                    qupaiService.addMusic(15, "Teenage dream", "assets://Qupai/music/Teenage dream");
                    qupaiService.addMusic(16, "Theory", "assets://Qupai/music/Theory");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the message is only handed to LogUtils.b. Nothing retries, so the
                // recorder stays uninitialised for this run of the process.
                LogUtils.b("初始化失败：" + msg);
            }
        });
    }

    /**
     * 初始化图片缓存
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // The singleton must be initialised before first use. The field holds that same singleton
        // so getCachedImagePath can reach its disk cache, and it stays null until this method
        // runs.
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 获取缓存图片路径
     * wifi下过期(超过一天或早于time)的缓存会被删除，此时返回null
     *
     * @param imgUrl
     * @param forceRefresh 未使用
     * @param time         刷新强制时间
     * @return 非wifi下的缓存文件路径，否则为null
     */
    public String getCachedImagePath(String imgUrl, boolean forceRefresh, long time) {
        String imgPath = null;
        if (!StringUtils.isNullOrEmpty(imgUrl)) {
            // A null or empty URL, or a URL with no file in the disk cache, leaves imgPath null.
            File file = DiskCacheUtils.findInCache(imgUrl, imageLoader.getDiskCache());
            if (file != null) {
                long lastTime = file.lastModified();
                // On wifi the method never returns a path; the entry is only checked for age and
                // possibly removed, so the caller has to load it again. Example: a file written 30
                // hours ago is at least 24 h old and is removed. A file written 2 hours ago is
                // kept, unless time is later than its lastModified.
                if (NetworkUtils.getNetworkType(getApplicationContext()).equals("wifi")) {
                    if (new Date().getTime() - lastTime >= 24 * 60 * 60 * 1000) {
                        DiskCacheUtils.removeFromCache(imgUrl, imageLoader.getDiskCache());
                    } else {
                        if (time > lastTime) {
                            DiskCacheUtils.removeFromCache(imgUrl, imageLoader.getDiskCache());
                        }
                    }
                } else {
                    // Off wifi the cached file's path is returned however old the file is.
                    imgPath = file.getPath();
                }
            }
        }
        return imgPath;
    }

    /**
     * 环信连接状态监听
     */
    private class ConnectionStateListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            Log.e("环信连接状态", "环信处于连接状态");
            // Subscribers that take a Boolean get true here and false on disconnect, which is how
            // other screens learn the chat link state.
            EventBus.getDefault()
                    .post(true);
            im.yifei.seeu.tools.LogUtils.log("环信处于连接状态");
        }

        @Override
        public void onDisconnected(final int errorCode) {

            final String str = String.format("环信断开连接 [%s] %s", errorCode, ErrorMessages.getErrorMessage(errorCode));
            EventBus.getDefault()
                    .post(false);
            LogUtils.b(str);
            im.yifei.seeu.tools.LogUtils.log(str);
            // 账号在其他设备登录
            if (errorCode == -1014) {
                LogUtils.b("环信账号在其手机登陆");
                im.yifei.seeu.tools.LogUtils.log("环信账号在其手机登陆");
                // When a call is in progress, three things happen: the peer gets an end signal,
                // local screens get an "ishangup" broadcast, and the SDK call is ended. A failure
                // in endCall is caught, so the offline screen and logout below still run.
                if (VideoBaseActivity.isInVideoCall()) {  //判断当前用户是否正在视频
                    LogUtils.b("用户正在视频");
                    CallSignalSender.sendVideoEndBroadcast();
                    Intent videoIntent = new Intent();
                    videoIntent.setAction("ishangup");
                    sendBroadcast(videoIntent);

                    //结束挂断视频
                    try {
                        EMChatManager.getInstance()
                                .endCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //跳转被挤出登录的界面
                LogUtils.b("跳转被挤出登录的界面");
                Intent splashIntent = new Intent(instance, AccountOfflineActivity.class);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no existing activity task to join.
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(splashIntent);
                // The logout runs after the offline screen has been asked to start, not before.
                User.logOut();
            }
        }
    }

    /**
     * 初始化环信SDK
     */
    private void initChatSDK() {
        // Only the process whose name matches the package name, ignoring case, goes on. Any other
        // process of the app, or one whose name cannot be found, returns here with no chat SDK,
        // receivers or listeners.
        String processName = getProcessName(android.os.Process.myPid());
        if (processName == null || !processName.equalsIgnoreCase("im.yifei.seeu")) {
            return;
        }
        // The app key is set before init. init then runs before the receivers ask the chat manager
        // for its broadcast actions.
        EMChat.getInstance()
                .setAppkey("YOUR_EASEMOB_APPKEY");
        EMChat.getInstance()
                .init(this);
        //注册来电广播接收器
        IntentFilter incomingCallIntentFilter = new IntentFilter(
                EMChatManager.getInstance()
                        .getIncomingCallBroadcastAction());
        callReceiver = new CallReceiver();
        registerReceiver(callReceiver, incomingCallIntentFilter);
        //注册一个监听连接状态的listener
        connectionListener = new ConnectionStateListener();
        chatManager = EMChatManager.getInstance();
        chatManager.addConnectionListener(connectionListener);
        // This call is made here regardless of appInited. onMainReady makes its own call once,
        // guarded by that flag.
        EMChat.getInstance()
                .setAppInited();
        //注册透传消息监听
        cmdMessageReceiver = new CmdMessageReceiver();
        IntentFilter cmdFilter = new IntentFilter(EMChatManager.getInstance()
                .getCmdMessageBroadcastAction());
        registerReceiver(cmdMessageReceiver, cmdFilter);

        // initChatOptions must run before registerEventListener. The listener uses
        // messageNotifier, which is created there, on every new message.
        initChatOptions();
        //注册消息事件监听
        registerEventListener();
    }

    private void initChatOptions() {
        // Copies four user preferences from PrefsHelper into the SDK options once. Later
        // preference changes are not pushed to these options, although the event listener reads
        // the preferences again for each message.
        EMChatOptions options = EMChatManager.getInstance()
                .getChatOptions();
        options.setNotificationEnable(PrefsHelper.isNotificationEnabled(this));
        options.setNoticeBySound(PrefsHelper.isNoticeBySound(this));
        options.setNoticedByVibrate(PrefsHelper.isNoticeByVibrate(this));
        options.setUseSpeaker(PrefsHelper.isUseSpeak(this));

        // 设置notification消息
        messageNotifier = new NotificationHelper();
        messageNotifier.initialize(this);
    }

    /**
     * synchronized, combined with the appInited check, makes repeated or concurrent calls pass
     * setAppInited to the SDK only once per process.
     */
    public synchronized void onMainReady() {
        if (!appInited) {
            EMChat.getInstance()
                    .setAppInited();
            appInited = true;
        }
    }

    /**
     * @return 应用是否可调试状态
     */
    public boolean isDebuggable() {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception leaves the
            // default of false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debuggable;
    }


    /**
     * Event监听器
     */
    protected void registerEventListener() {
        eventListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                // message stays null when the event data is not an EMMessage.
                EMMessage message = null;
                if (event.getData() instanceof EMMessage) {
                    message = (EMMessage) event.getData();
                }
                switch (event.getEvent()) {
                    case EventNewMessage:
                        // A new message triggers no notification or broadcast unless notifications
                        // are enabled. Sound and vibration are then checked separately, and a
                        // "newMessage" broadcast carries the sender id in the "from" extra.
                        if (PrefsHelper.isNotificationEnabled(getInstance())) {
                            messageNotifier.notifyNewMessage(message);
                            if (PrefsHelper.isNoticeBySound(getInstance())) {
                                AlertUtils.playNotificationSound(getInstance());
                            }
                            if (PrefsHelper.isNoticeByVibrate(getInstance())) {
                                AlertUtils.vibrateDevice(getApplicationContext());
                            }
                            Intent broadIntent = new Intent();
                            broadIntent.putExtra("from", message.getFrom());
                            broadIntent.setAction("newMessage");
                            getInstance().sendBroadcast(broadIntent);
                        }

                        break;
                    case EventNewCMDMessage:
                        //发送广播，通知聊天界面收到cmd消息
                        Intent intent = new Intent();
                        // Re-broadcasts under the SDK's command action, the same action the
                        // cmdMessageReceiver registered in initChatSDK listens for, with the
                        // message in the "message" extra.
                        intent.setAction(
                                EMChatManager
                                        .getInstance()
                                        .getCmdMessageBroadcastAction());
                        intent.putExtra("message", message);
                        sendBroadcast(intent);
                        LogUtils.b("收到透传" + message.toString());
                        break;
                    case EventDeliveryAck:
                        // Delivery and read acknowledgements update the message's flags in memory,
                        // then send "refreshView" so open screens can redraw. A read
                        // acknowledgement also clears unread.
                        message.setDelivered(true);
                        Intent otherIntent = new Intent();
                        otherIntent.setAction("refreshView");
                        getInstance().sendBroadcast(otherIntent);
                        Analytics.trackError("消息application送达", "消息application送达");
                        break;
                    case EventReadAck:
                        message.setAcked(true);
                        message.setUnread(false);
                        Intent nextIntent = new Intent();
                        nextIntent.setAction("refreshView");
                        getInstance().sendBroadcast(nextIntent);
                        Analytics.trackError("消息application回执", "消息application送达");
                        break;
                    default:
                        break;
                }
            }
        };
        // The listener is registered on chatManager, so this method depends on initChatSDK having
        // set that field first.
        chatManager.registerEventListener(eventListener);
    }


    /**
     * 获取App版本号
     *
     * @return 版本号，获取失败时为0
     */
    public int getVersionCode() {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        PackageManager packageManager = getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @Override
    public void onCreate() {

        super.onCreate();
        // instance is set before any init step because the chat listeners and other code call
        // getInstance.
        instance = this;
        initCloudService();
        ScreenUtils.initScreenSize(this);

        // LogUtils.a takes the result of isDebuggable, so it follows the debuggable flag of the
        // installed build.
        LogUtils.a = isDebuggable();
        SdkInitializer.init(this);
        //初始化数据库
        VS.initialize(getApplicationContext());
        appHelper = DiskCache.getCache(this);

        // The media SDK starts asynchronously, then the image loader is set up. The crash handler
        // is installed after these steps, so a crash in any earlier step does not reach
        // ErrorActivity. initChatSDK runs last and returns early outside the main process.
        initMediaSDK();
        initImageLoader();
        initShareSDK();
        initCrashHandler();
        initChatSDK();


    }


}
