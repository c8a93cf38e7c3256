/*
 * Plays one short video passed in the launching Intent and shows its owner, its like count and a
 * paged comment list under it. onCreate reads the video, builds the list (whose header holds the
 * player surface, seek bar and owner info) and wires the comment input panel, then starts a 100 ms
 * timer that copies the play position into the seek bar, reports the play and loads the like
 * state. Player state callbacks switch the loading bar, play icon and thumbnail, while the surface
 * holder callbacks hand the drawing surface to the player. Follow, like, comment, share, report
 * and delete each call a cloud API in the background and update views in its callback. Soft
 * keyboard opening and closing is detected from height changes of the root layout, which scrolls
 * the list or hides the input bar.
 */
package im.yifei.seeu.module.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.duanqu.qupaisample.widget.SurfaceVideoView;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.config.counter.Flags;
import im.yifei.seeu.module.common.CommentInputPanel;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.common.model.Comment;
import im.yifei.seeu.module.easemob.utils.SmileUtils;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.video.player.VideoDataSource;
import im.yifei.seeu.module.video.player.VideoPlayer;
import im.yifei.seeu.module.video.adapter.VideoCommentAdapter;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.module.video.model.VideoPlaceholder;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import im.yifei.seeu.util.Analytics;
import util.DateUtils2;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.util.NetworkUtils;
import util.StringUtils;
import util.ToastUtils;
import util.AppConfig;
import im.yifei.seeu.widget.ReportOrDeleteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself is the listener for surface, click, layout, list scroll and item, seek bar,
 * comment child, player state and report dialog callbacks, so each handler below is registered
 * with `this`.
 */
public class PlayVideoActivity extends BaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener, View.OnLayoutChangeListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
        BGAOnItemChildClickListener, SurfaceVideoView.OnPlayStateListener,
        VideoPlayer.PlayerStateListener, ReportOrDeleteDialog.OnActionListener {

    /**
     * "video" is required: onCreate finishes at once without it. "video_path" is read by
     * initHeader only when the video has no uploaded thumbnail file, to show the local file
     * instead.
     */
    public static void start(Activity context, Video video) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("video_path", video.getFilePath());
        context.startActivity(intent);
    }

    private View headerView;
    private RelativeLayout videoInfoLayout;
    private TextView attentionButton;
    private TextView addressView;
    private ImageView playStatusView;
    private ProgressBar loadingBar;
    TextView signatureView;
    private SeekBar seekBar;
    ImageView thumbnailView;
    TextView timeView;
    View likeTab;
    private TextView likeCountView;
    private ImageView likeIcon;
    private RelativeLayout rootLayout;
    View contentLayout;
    private SurfaceView surfaceView;
    VideoPlayer player;
    PlayerControl playerControl;
    /**
     * Last playback state given to onPlayerStateChanged; a tap on the surface re-prepares the
     * player when it equals 1 and toggles play/pause otherwise.
     */
    int playerState;
    /**
     * When true, onResume starts playback once and clears the flag.
     */
    private boolean playOnResume;
    /**
     * Result of the relationship query; decides whether a tap on the attention button unfollows or
     * follows, and changes only when one of those calls succeeds.
     */
    private boolean following;
    private ListView commentList;
    private ProgressBar footerProgress;
    private TextView footerHint;
    /**
     * Last position read by the progress timer; it is in the same unit as the seek bar maximum,
     * which is set from the player duration.
     */
    private int playPosition;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Read once in onCreate before initHeader; only the value "wifi" makes the player start on its
     * own.
     */
    private String networkType;
    private PopupWindow sharePopup;
    private View shareView;
    private ImageView wechatButton;
    private ImageView smsButton;
    private ImageView wechatMomentsButton;
    private ImageView weiboButton;

    View commentBarView;
    CommentInputPanel commentBar;
    private VideoCommentAdapter commentAdapter;
    private ReportOrDeleteDialog reportDialog;
    private User videoOwner;
    /**
     * False while a comment page request is in flight and before the first one returns; onScroll
     * loads the next page only while it is true, so reaching the list end again does not fire a
     * duplicate request.
     */
    private boolean commentsIdle = false;
    /**
     * True while the last page returned held exactly 20 comments; a shorter page stops further
     * paging.
     */
    private boolean hasMoreComments = true;
    /**
     * List given to the adapter with setDatas; loadComments and the delete callback change it and
     * then call notifyDataSetChanged.
     */
    private ArrayList<VideoComment> comments = new ArrayList<VideoComment>();
    Video currentVideo;
    AVObject likeObject;
    /**
     * Stays -1 until the count request returns; showLikeCount hides the count for any value not
     * above zero, so -1 and 0 both show nothing.
     */
    int likeCount = -1;
    /**
     * Page number, starting at 1; onScroll increments it before loading, and a failed load
     * decrements it so the same page is requested on the next scroll to the end.
     */
    private int commentPage = 1;
    /**
     * Y position that should end up just above the input bar once the keyboard opens; set together
     * with scrollPending and used in onLayoutChange.
     */
    private int scrollTargetY = 0;
    /**
     * Text form of the video description; an empty value makes the share branches use their fixed
     * default text instead.
     */
    String shareText = "";
    private boolean scrollPending = false;
    /**
     * Minimum change in the root layout bottom, in pixels, that counts as the keyboard opening or
     * closing; at 0 any shrink or growth counts.
     */
    private int scrollThreshold = 0;

    protected PlatformActionListener shareListener;
    /**
     * True while a like or unlike request is in flight; taps on the like tab are ignored
     * meanwhile.
     */
    boolean likeBusy = false;

    /**
     * Previous playback state, starting at 1; state 3 arriving right after state 5 does not show
     * the loading bar.
     */
    int lastState = 1;

    /**
     * Runs from the owner fetch callback, and only when the fetch succeeded. The chat price uses
     * the activity layout, not the header: 0 points shows the free label, and 30 points shows
     * "30U币 / 分钟".
     */
    private void bindUser(User u) {
        ImageLoaderHelper.displayAskHeadImage(this, (ImageView)headerView.findViewById(R.id.avatar), 500, u.getAvatarUrl());
        ((TextView) headerView.findViewById(R.id.nickname)).setText(u!=null?u.getNickname():"");
        TextView historyPoint = (TextView) findViewById(R.id.historyPoint);
        int point = u.getChatPoints();
        if (point==0) {
            historyPoint.setText("免费");
        } else {
            historyPoint.setText(point + "U币 / 分钟");
        }
        addressView.setText(currentVideo.getAddress());

    }

    /**
     * Any count above zero is shown formatted; zero or negative hides the view entirely instead of
     * showing "0".
     */
    private void showLikeCount(Integer count) {
        if (count>0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(StringUtils.formatCount(count));
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * The reply target, if any, is cast to VideoComment for the request. A success hides the input
     * bar, puts the new comment at the top of the adapter and resets the panel with true; a
     * failure resets it with false and toasts the error.
     */
    private void sendComment(String content, Comment replyComment) {
        VideoComment vc = (VideoComment)replyComment;
        CloudApi3.commentVideo(content, vc, currentVideo, new ApiCallback<Comment>() {
            @Override
            public void onSuccess(Comment comment) {
                hideCommentBar();
                commentAdapter.addItem(0, (VideoComment)comment);
                commentBar.reset(true);
                showToast("发表成功");
            }

            @Override
            public void onError(AVException e) {
                commentBar.reset(false);
                showError(e);
            }
        });
    }

    /**
     * Builds a text share whose link carries AppConfig.pendingPhone; the description is used as
     * text when there is one. The platform is looked up by the given name, for example
     * "ShortMessage" from the SMS button, and it gets its own listener instead of shareListener.
     */
    private void shareTo(String wathtsapp) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle("SeeU 全球随机视频应用");
        if (shareText.equals("")) {
            shareParams.setText("能匹配到明星的随机视频社交app，强烈强烈推荐！ "
                    + "http://share.example/yaoqing?user_id=" + AppConfig.pendingPhone);
        } else {
            shareParams.setText(shareText);
        }
        shareParams.setUrl("http://share.example/yaoqing?user_id=" + AppConfig.pendingPhone);
        shareParams.setShareType(1);
        Platform shareTo = ShareSDK.getPlatform(wathtsapp);
        // Sends the SMS platform name through the analytics error channel; it has no effect on the
        // share itself.
        Analytics.trackError("短信名称",ShortMessage.NAME);
        shareTo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Analytics.trackEvent("error", "---error=" + throwable.getLocalizedMessage());
                // Share errors are shown to the user as the throwable's own message.
                ToastUtils.showShort(throwable.getLocalizedMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showShort("分享取消");
            }
        });
        shareTo.share(shareParams);
    }

    /**
     * Also makes the button visible, because it may have been hidden before the relationship was
     * known.
     */
    private void updateFollowButton(boolean following) {
        attentionButton.setVisibility(View.VISIBLE);
        if (following) {
            attentionButton.setText("取消关注");
        } else {
            attentionButton.setText("关注Ta");
        }
    }

    /**
     * true means more pages exist: the footer spinner is tinted red and shows the loading hint.
     * false makes the spinner INVISIBLE, keeping the footer height, and shows the no-more-comments
     * hint.
     */
    private void showCommentLoading(boolean show) {
        if (show) {
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText("正在加载评论...");
            footerProgress.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.red),
                    PorterDuff.Mode.SRC_IN);
        } else {
            footerProgress.setVisibility(View.INVISIBLE);
            footerHint.setText("暂无更多评论");
        }

    }

    /**
     * Must run after initListAndActions, because surfaceView, attentionButton and seekBar are
     * found in the header inflated there.
     */
    private void initCommentBar() {
        surfaceView.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        // Sets the video area height to the screen's short side; the info overlay in initHeader
        // gets the same height, so both cover the same square.
        surfaceView.getLayoutParams().height = AppConfig.getShortSide();
        seekBar.setOnSeekBarChangeListener(this);

        commentBarView = findViewById(R.id.bar_bottom);
        // The panel's send action is routed to sendComment with the typed text and the reply
        // target set by onItemClick, if any.
        commentBar = new CommentInputPanel(this, commentBarView) {
            @Override
            protected void onSend(String value, Comment replyComment) {
                sendComment(value, replyComment);
            }
        };

    }

    private void initListAndActions() {

        // The header must be inflated first: the list header, the attention button and the player
        // used below all come from it.
        initHeader();

        // The footer is inflated without a parent and owns the spinner and hint that
        // showCommentLoading updates.
        View footerLayout = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footerLayout.findViewById(R.id.xlistview_footer_hint_textview);

        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        rootLayout.addOnLayoutChangeListener(this);

        commentList = (ListView) findViewById(R.id.lvComment);
        // Header and footer are added before setAdapter, as older ListView versions require. The
        // header takes list position 0, which is why onItemClick subtracts one.
        commentList.addHeaderView(headerView);
        commentList.addFooterView(footerLayout);

        commentList.setOnScrollListener(this);

        commentAdapter = new VideoCommentAdapter(this, R.layout.video_comment_item);
        commentAdapter.setDatas(comments);
        commentList.setAdapter(commentAdapter);
        commentAdapter.setOnItemChildClickListener(this);
        commentList.setOnItemClickListener(this);

        likeTab = findViewById(R.id.likeTab);
        likeTab.setOnClickListener(this);
        likeIcon = (ImageView) findViewById(R.id.likeInfo);
        likeCountView = (TextView) findViewById(R.id.likeCount);

        findViewById(R.id.mImagReport).setOnClickListener(this);
        findViewById(R.id.videoTab).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.commentTab).setOnClickListener(this);
        findViewById(R.id.shareTab).setOnClickListener(this);

        contentLayout = findViewById(R.id.linearLayout2);

        // Starts the first page request; commentAdapter already exists at this point, which the
        // callback relies on when it notifies the adapter.
        loadComments();

        videoOwner = currentVideo.getUser();
        // The owner's fields are fetched in the background, and the header is filled only if the
        // fetch succeeds; the objectId check below works before the fetch completes.
        videoOwner.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    bindUser(videoOwner);
                }
            }
        });

        // On one's own video the follow button stays hidden. Otherwise it shows once the
        // relationship arrives, with Flags.first as the following flag, and stays hidden if that
        // query fails.
        if (videoOwner.getObjectId().equals(User.getCurrentUser().getObjectId())) {
            attentionButton.setVisibility(View.GONE);
        } else {
            CloudApi2.getRelationship(videoOwner.getObjectId(), new ApiCallback<Flags>() {
                @Override
                public void onSuccess(Flags result) {
                    following = result.first;
                    updateFollowButton(following);
                }

                @Override
                public void onError(AVException e) {
                    attentionButton.setVisibility(View.GONE);
                }
            });
        }

        // shareSDK 分享回调
        shareListener = new PlatformActionListener() {
            // This listener is attached only by the Weibo branch of the share popup. Each of its
            // callbacks logs the platform and the callback arguments through Analytics.trackError,
            // then shows a toast.
            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                Analytics.trackError("分享完成", "分享完成");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + arg1);
                Analytics.trackError("HashMap", "" + arg2);
                showToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int arg1, Throwable arg2) {
                Analytics.trackError("分享出错", "分享出错");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + arg1);
                Analytics.trackError("Throwable", "" + arg2);
                showToast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int arg1) {
                Analytics.trackError("分享取消", "分享取消");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + arg1);
                showToast("分享取消");
            }
        };
    }

    /**
     * Fills the header from currentVideo, then builds and prepares the player. networkType must
     * already be set, since it decides autoplay.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.surface_player_new, null);
        videoInfoLayout = (RelativeLayout) headerView.findViewById(R.id.rl);
        attentionButton = (TextView) headerView.findViewById(R.id.tv_attention);
        addressView = (TextView) headerView.findViewById(R.id.tv_address);
        playStatusView = (ImageView) headerView.findViewById(R.id.play_status);
        loadingBar = (ProgressBar) headerView.findViewById(R.id.loading);
        signatureView = (TextView) headerView.findViewById(R.id.signature);
        seekBar = (SeekBar) headerView.findViewById(R.id.sb);
        thumbnailView = (ImageView) headerView.findViewById(R.id.thumbnail);
        TextView playTimes = (TextView) headerView.findViewById(R.id.playTime);
        playTimes.setText(currentVideo.getPlayTimes() + "次播放");
        headerView.findViewById(R.id.rl_video_info).setOnClickListener(this);

        videoInfoLayout.getLayoutParams().height = AppConfig.getShortSide();

        if (TextUtils.isEmpty(currentVideo.getDescription())) {
            signatureView.setVisibility(View.GONE);
            shareText = "";
        } else {
            // SmileUtils turns emoticon codes in the description into styled text; shareText keeps
            // the string form of that result.
            signatureView.setText(SmileUtils.getSmiledText(this, currentVideo.getDescription()));
            shareText = ""+SmileUtils.getSmiledText(this, currentVideo.getDescription());
        }
        timeView = (TextView) headerView.findViewById(R.id.video_time);
        timeView.setText(DateUtils2.formatSmart(currentVideo.getCreatedAt()));

        if (currentVideo.get("thumbnail") instanceof AVFile) {
            ImageLoaderHelper.displaySquareImage(this, thumbnailView, currentVideo.getLargeThumbnailUrl());
        } else {
            ImageLoaderHelper.displaySquareImage(this, thumbnailView, "file://" + getIntent().getStringExtra("video_path"));
        }
        surfaceView = (SurfaceView) headerView.findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);

        String userAgent = Util.getUserAgent(this, "SeeU");
        // The data source pulls the video URL with a "SeeU" user agent. The surface passed here
        // may not exist yet, so surfaceCreated sets it again.
        VideoDataSource source = new VideoDataSource(this, userAgent, Uri.parse(currentVideo.getUrl()));
        player = new VideoPlayer(source);
        player.setSurface(surfaceView.getHolder().getSurface());
        player.addListener(this);
        // prepare runs on every network, so media starts loading, but playback waits for a tap
        // unless the network type is "wifi".
        if ("wifi".equals(networkType)) {
            player.setPlayWhenReady(true);
        }
        player.prepare();

        // All later pause, start, seek and position calls go through this control object.
        playerControl = player.getPlayerControl();
        // Clears the surface background 300 ms after setup; state 4 in onPlayerStateChanged clears
        // it as well.
        surfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                surfaceView.setBackgroundDrawable(null);
            }
        }, 300);
    }

    /**
     * On one's own video this only shows a toast; otherwise it starts
     * FriendsVideoActivity.startCall with the owner id.
     */
    private void openAuthorVideos() {
        if (currentVideo.getUser().getObjectId().equals(User.getCurrentUser().getObjectId())) {
            ToastUtils.showShort("不能与自己视频，请找其他妹子帅哥哦！");
        } else {
            FriendsVideoActivity.startCall(this, currentVideo.getUser().getObjectId());
        }
    }

    /**
     * The popup and its button listener are built on the first call and reused afterwards; nothing
     * happens while the activity is finishing.
     */
    private void showShareDialog() {
        if (!isFinishing()) {
            if (sharePopup == null) {
                shareView = LayoutInflater.from(this).inflate(R.layout.dialog_video_share, null);
                sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A background drawable is set together with outside-touchable; on older Android
                // versions a PopupWindow without a background does not dismiss on outside touches.
                sharePopup.setBackgroundDrawable(new ColorDrawable());
                sharePopup.setOutsideTouchable(true);
                sharePopup.setFocusable(true);
                wechatButton = (ImageView) shareView.findViewById(R.id.share_wechat);
                wechatMomentsButton = (ImageView) shareView.findViewById(R.id.share_wechat_circle);
                smsButton = (ImageView) shareView.findViewById(R.id.share_sms);
                weiboButton = (ImageView) shareView.findViewById(R.id.share_sina);
                sharePopup.setAnimationStyle(R.style.dialogWindowAnim);
                // One listener serves all four buttons and the full-screen root view. A tap on the
                // root matches no case and just dismisses the popup.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // The Moments share sends the description or a default text, the video
                            // page link built from the objectId and the large thumbnail, and uses
                            // setShareListener.
                            case R.id.share_wechat_circle:
                                Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setTitle("SeeU全球随机视频应用");
                                if (shareText.equals("")){
                                    sp.setText("程序猿说，算法已经实现了，男配女、女配男来随机视频聊天咯");
                                }else {
                                    sp.setText(shareText);
                                }
                                sp.setUrl("http://share.example/shortvideo/?videoid=" + currentVideo.getObjectId());
                                sp.setImageUrl(currentVideo.getLargeThumbnailUrl());
                                sp.setShareType(4);
                                Platform wechatMoments = ShareSDK.getPlatform(PlayVideoActivity.this, WechatMoments.NAME);
                                setShareListener(wechatMoments);
                                wechatMoments.share(sp);
                                break;
                            // The WeChat share sends empty title and text, so only the thumbnail
                            // and the video page link carry content.
                            case R.id.share_wechat:
                                Platform.ShareParams apShareParams = new Platform.ShareParams();
                                apShareParams.setTitle("");
                                apShareParams.setText("");
                                apShareParams.setImageUrl(currentVideo.getLargeThumbnailUrl());
                                apShareParams.setUrl("http://share.example/shortvideo/?videoid=" + currentVideo.getObjectId());
                                apShareParams.setShareType(6);
                                Platform wechat = ShareSDK.getPlatform(PlayVideoActivity.this, Wechat.NAME);
                                setShareListener(wechat);
                                wechat.share(apShareParams);
                                break;
                            case R.id.share_sms:
                                shareTo("ShortMessage");
                                break;
                            // The Weibo share has SSO enabled, a fixed image URL and the invite
                            // link text when there is no description, and it reports through
                            // shareListener.
                            case R.id.share_sina:
                                Platform.ShareParams sinaShareParams = new Platform.ShareParams();
                                sinaShareParams.setTitle("SeeU 全球随机视频应用");
                                if (shareText.equals("")) {
                                    sinaShareParams.setText("发现了一款叫[SeeU]很好玩的随机视频社交APP,据说还有机会匹配到明星哦，强烈推荐！"
                                            + "http://share.example/yaoqing?user_id=" + AppConfig.pendingPhone);
                                } else {
                                    sinaShareParams.setText(shareText);
                                }

                                sinaShareParams.setImageUrl("http://files.example/87952589bc2ba6cd.png");

                                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                                sina.setPlatformActionListener(shareListener);
                                sina.SSOSetting(true);
                                sina.share(sinaShareParams);
                                LogUtils.a("点击了新浪分享?", "点击了新浪分享?");
                                break;
                        }
                        // Runs after every branch, so any tap inside the popup closes it.
                        if (sharePopup.isShowing()) {
                            sharePopup.dismiss();
                        }
                    }
                };

                wechatButton.setOnClickListener(onClickListener);
                wechatMomentsButton.setOnClickListener(onClickListener);
                smsButton.setOnClickListener(onClickListener);
                weiboButton.setOnClickListener(onClickListener);
                shareView.setOnClickListener(onClickListener);
            }

            // Shows the popup centered over the window's decor view, and only when it is not
            // already showing.
            if (sharePopup != null && !sharePopup.isShowing()) {
                sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * The input bar and the bottom tab content swap visibility; the tabs become INVISIBLE rather
     * than GONE, so the layout height does not change.
     */
    private void showCommentBar() {
        commentBarView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showCommentBar: the bar slides out with an animation, the tabs return and the panel
     * is closed.
     */
    private void hideCommentBar() {
        commentBarView.setVisibility(View.INVISIBLE);

        Animation share_cancel_in = AnimationUtils.loadAnimation(this, R.anim.share_normal_out_to_bottom);//找到分享退出的动画
        commentBarView.startAnimation(share_cancel_in);// 启动
        contentLayout.setVisibility(View.VISIBLE);
        commentBar.close();
    }

    /**
     * Present only to satisfy SurfaceVideoView.OnPlayStateListener; it does nothing.
     */
    @Override
    public void onPositionChanged(int positionX, int positionY, int h, float scaleFactor) {
    }

    /**
     * The position here is the adapter index with no header offset. The tapped comment itself is
     * removed once the server delete succeeds.
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, final int position) {
        switch (childView.getId()) {
            case R.id.deleteCommentTV:
                // The comment is captured before the request, and the callback removes it by
                // object rather than by index, so the position is not reused after the
                // asynchronous call.
                final VideoComment comment = comments.get(position);
                CloudApi.deleteComment(comment, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtils.showShort(SeeUApplication.getInstance(),"删除成功");
                        comments.remove(comment);
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(AVException e) {
                        ToastUtils.showError(e);
                    }
                });
                break;
        }
    }

    /*设置集成分享快速通道监听事件*/
    public void setShareListener(Platform platform) {
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showShort(PlayVideoActivity.this,"分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToast("分享取消");
            }
        });
    }

    @Override
    public void showError(Exception e) {
        showToast(e.getMessage());
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State 2 shows the loading bar, and state 1 hides it.
        playerState = playbackState;
        switch (playbackState) {
            case 2:
                loadingBar.setVisibility(View.VISIBLE);
                break;
            // State 5: the play icon reappears, the seek bar resets and playWhenReady is switched
            // off. When playback was running, the player is also rewound to 0, so the next tap
            // plays from the start.
            case 5:
                playStatusView.setVisibility(View.VISIBLE);
                if (playWhenReady) {
                    player.seekTo(0L);
                }
                seekBar.setProgress(0);
                player.setPlayWhenReady(false);
                break;
            case 4:
                // State 4: the seek bar maximum becomes the player duration, cast to int, and the
                // thumbnail is removed. The play icon shows only when playback is paused.
                seekBar.setMax((int) player.getDuration());
                surfaceView.setBackgroundDrawable(null);
                loadingBar.setVisibility(View.INVISIBLE);
                thumbnailView.setVisibility(View.GONE);
                playStatusView.setVisibility(playWhenReady ? View.INVISIBLE : View.VISIBLE);
                break;
            case 1:
                loadingBar.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // A state 3 right after state 5 comes from the rewind above, so it does not bring
                // up the loading bar.
                if (lastState != 5) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
        }
        // Recorded after the switch, so the next call compares against this state.
        lastState = playbackState;
    }

    /**
     * The icon's selected state picks its liked or unliked look.
     */
    void setLikeSelected(boolean isLike) {
        if (isLike) {
            likeIcon.setSelected(true);
        } else {
            likeIcon.setSelected(false);
        }
    }

    /**
     * The two requests run independently. The like record, or null when the user has not liked,
     * sets the icon, the like tab tag and likeObject. Until that returns the tag stays null and
     * onClick ignores like taps.
     */
    void loadLikeState() {
        CloudApi2.getVideoLike(currentVideo, new ApiCallback<AVObject>() {
            @Override
            public void onSuccess(AVObject result) {
                boolean like = result != null;
                setLikeSelected(like);
                likeTab.setTag(like);
                likeObject = result;
            }
            @Override
            public void onError(AVException e) {
            }
        });
        CloudApi2.getVideoLikeCount(currentVideo, new ApiCallback<Integer>() {
            @Override
            public void onError(AVException e) {
                showError(e);
            }
            @Override
            public void onSuccess(Integer result) {
                likeCount = result;
                showLikeCount(likeCount);
            }
        });
    }

    /**
     * The returned record is kept in likeObject because unlikeVideo deletes exactly that record;
     * the count goes up by one locally, for example 12 to 13. likeBusy is cleared in both
     * callbacks.
     */
    void likeVideo() throws AVException {
        likeBusy = true;
        CloudApi3.likeShortVideo(currentVideo, new ApiCallback<AVObject>() {
            @Override
            public void onSuccess(AVObject result) {
                likeObject = result;
                likeCount++;
                likeTab.setTag(true);
                setLikeSelected(true);
                showLikeCount(likeCount);
                likeBusy = false;
            }
            @Override
            public void onError(AVException e) {
                showError(e);
                likeBusy = false;
            }
        });
    }

    /**
     * Without a stored like record no request is made. A successful delete clears the record and
     * lowers the local count, for example 13 to 12; a failure only clears likeBusy.
     */
    void unlikeVideo() {
        if (likeObject == null) return;
        likeBusy = true;
        CloudApi.deleteRecord(likeObject, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                likeObject = null;
                likeCount--;
                showLikeCount(likeCount);
                setLikeSelected(false);
                likeTab.setTag(false);
                likeBusy = false;
            }
            @Override
            public void onError(AVException e) {
                likeBusy = false;
            }
        });
    }

    /**
     * Only forwards to the superclass; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * While the comment bar is open, the first back press closes it and the next one leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (commentBarView.getVisibility() == View.VISIBLE) {
            hideCommentBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_attention:
                // following flips only in the success callbacks, so a failed call leaves the
                // button text unchanged.
                if (following) {
                    CloudApi3.unfollow(videoOwner.getObjectId(), new ApiCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ToastUtils.showShort("取消关注成功");
                            following = false;
                            updateFollowButton(following);
                        }

                        @Override
                        public void onError(AVException e) {
                            ToastUtils.showShort("取消关注失败");
                        }
                    });
                } else {
                    CloudApi3.follow(videoOwner.getObjectId(), new ApiCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            showToast("关注成功");
                            following = true;
                            updateFollowButton(following);
                        }

                        @Override
                        public void onError(AVException e) {
                            showToast(e.getMessage());
                        }
                    });
                }
                break;
            case R.id.mImagReport:
                // The dialog is built once; its boolean argument is whether the current user owns
                // the video, and onAction applies the same test to choose delete or report.
                if (reportDialog == null) {
                    reportDialog = new ReportOrDeleteDialog(this, R.style.shuHongSeeUDialog,
                            User.getCurrentUser().getObjectId().equals(videoOwner.getObjectId()));
                    reportDialog.setActionListener(this);
                }
                reportDialog.show();
                break;
            case R.id.back:
                finish();
                break;

            case R.id.likeTab:
                // Ignored while a like request is in flight or before loadLikeState has set the
                // tag.
                if (likeBusy || likeTab.getTag()==null) return;
                boolean liked = (Boolean)likeTab.getTag();
                if (liked) {
                    unlikeVideo();
                } else {
                    try {
                        likeVideo();
                    } catch (AVException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.commentTab:
                // The header bottom is remembered, so once the keyboard opens onLayoutChange
                // scrolls the list to bring it just above the input bar. Playback pauses while
                // typing.
                scrollTargetY = headerView.getBottom();
                scrollPending = true;
                showCommentBar();
                commentBar.open();
                playerControl.pause();
                break;
            case R.id.shareTab:
                Analytics.trackError("拍拍的状态值",currentVideo.getCheck());
                // Sharing opens only when the status string equals one of the two values compared
                // here; any other status shows the under-review toast.
                if (currentVideo.getCheck().equals("已发布") || currentVideo.getCheck().equals("已推荐")) {
                    showShareDialog();
                } else {
                    ToastUtils.showShort("你的视频正在审核之中，暂时无法分享");
                }
                break;
            case R.id.videoTab:
                openAuthorVideos();
                break;
            case R.id.surface_view:
            case R.id.play_status:
                // Re-prepares when the player is in state 1; otherwise toggles between pause and
                // start.
                if (playerState == 1) {
                    player.prepare();
                } else if (playerControl.isPlaying()) {
                    playerControl.pause();
                } else {
                    playerControl.start();
                }
                break;
            case R.id.rl_video_info:
                // Opens the user's own profile screen for their own video, otherwise the owner's
                // profile by id.
                if (currentVideo.getUser().getObjectId().equals(User.getCurrentUser().getObjectId())) {
                    NewPersonalActivity.start(this);
                } else {
                    OtherUserActivity.start(this, currentVideo.getUser().getObjectId());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set before super.onCreate. A missing video finishes the
        // activity before any view or player setup.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        currentVideo = getIntent().getParcelableExtra("video");
        if (currentVideo == null) {
            finish();
            return;
        }
        // Read before the views are built, because initHeader uses it to decide autoplay.
        networkType = NetworkUtils.getNetworkType(this);

        setContentView(R.layout.activity_play_video);
        initListAndActions();
        initCommentBar();
        // Prepare progress updating
        progressTimer = new Timer();
        // Runs on the timer thread every 100 ms after a 100 ms delay. It locks the activity, the
        // same lock onDestroy holds while releasing the player, and reads the position only while
        // playing.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (PlayVideoActivity.this) {
                    if (player != null && surfaceView != null && playerControl.isPlaying()) {
                        playPosition = player.getPlayerControl().getCurrentPosition();
                        seekBar.setProgress(playPosition);
                    }
                }
            }
        };
        progressTimer.schedule(progressTask, 100, 100);

        // Report play
        reportPlay();
        loadLikeState();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before the player is released, and a running tick holds the same
        // lock as the release, so no tick reads the released player.
        progressTimer.cancel();
        progressTask.cancel();
        progressTimer = null;
        progressTask = null;
        synchronized (this) {
            player.release();
            player = null;
        }
        // Matches the addOnLayoutChangeListener call in initListAndActions.
        rootLayout.removeOnLayoutChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0 && position < comments.size() + 1) {
            scrollTargetY = view.getBottom();
            scrollPending = true;
            showCommentBar();
            commentBar.open();
            commentBar.setReplyTarget(comments.get(position - 1));
            player.getPlayerControl().pause();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //keyboard show
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > scrollThreshold) {
            if (scrollPending) {
                int dy = (scrollTargetY - commentBarView.getTop());
                dy += DensityUtils.dpToPx(this, 50.0F);
                commentList.smoothScrollBy(dy, 1000);
                scrollPending = false;
            }
        }
        //keyboard hide
        else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > scrollThreshold
                //prevent double callback
                && commentBarView.getVisibility() == View.VISIBLE && !commentBar.expressionVisible) {
            hideCommentBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerControl != null) {
            playerControl.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (surfaceView != null && playOnResume) {
            playOnResume = false;
            playerControl.start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (commentsIdle && hasMoreComments) {
                commentsIdle = false;
                commentPage++;
                loadComments();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStateChanged(boolean stateChanged) {
        playStatusView.setVisibility(stateChanged ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (surfaceView != null) {
            playerControl.seekTo(progress);
        }
    }

    /**
     * Report play on Cloud
     */
    void reportPlay() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("videoId", currentVideo.getObjectId());
        AVCloud.callFunctionInBackground("PlayShortVideo", map, null);
    }
    /**
     * 获取评论内容
     */
    public void loadComments() {
        CloudApi2.getVideoComments(commentPage, currentVideo, new ApiCallback<List<VideoComment>>() {
            @Override
            public void onSuccess(List<VideoComment> result) {
                LogUtils.b(result);
                commentsIdle = true;
                hasMoreComments = result.size() == 20;
                showCommentLoading(hasMoreComments);
                comments.addAll(result);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(AVException e) {
                showToast("获取评论失败");
                LogUtils.b(e);
                // Rolling the page back and marking loading idle lets the next scroll to the end
                // retry the same page.
                commentPage--;
                commentsIdle = true;
            }
        });
    }

    @Override
    public void onAction() {
        reportDialog.dismiss();
        if (User.getCurrentUser().getObjectId().equals(videoOwner.getObjectId())) {
            CloudApi.deleteShortVideo(currentVideo.get("name"), new ApiCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.showShort("删除成功");
                    if (AppConfig.currentUser != null) {
                        AppConfig.currentUser.removeVideo(currentVideo.getObjectId());
                    }
                    EventBus.getDefault().post(new VideoPlaceholder());
                    finish();
                }

                @Override
                public void onError(AVException e) {
                    ToastUtils.showShort("删除失败");
                }
            });
        } else {
            ReportActivity.startWithImages(this, videoOwner.getObjectId(), currentVideo.getLargeThumbnailUrl(),
                    currentVideo.getThumbnailId());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.blockingClearSurface();
        }
    }
}
