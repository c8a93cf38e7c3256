/*
 * Builds the side menu screen: it shows the signed-in user's avatar, name, signature, gender, age
 * and per-minute price, and opens other screens from its rows. onCreate finds the views, fills
 * them from User.getCurrentUser() in initData, and then registers on EventBus, so the StringHolder
 * events that later refresh the header always find the views and user in place. The share row
 * opens a popup that is built once and reused. Its buttons send an invite link through ShareSDK to
 * WeChat, WeChat Moments, SMS or Sina Weibo, or open the reward or QR code screens. Every share
 * link carries AppConfig.pendingPhone, which initData sets to the current user's id.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.apkfuns.logutils.LogUtils;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.bean.User;
import util.AppConfig;
import util.ToastUtils;
import im.yifei.seeu.module.authentication.activity.AuthenticatiuonAuthorityActivity;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.mall.activity.SetChargingActivity;
import im.yifei.seeu.module.reward.activity.CheckRewardActivity;
import im.yifei.seeu.module.settings.activity.HelpActivity;
import im.yifei.seeu.module.settings.activity.SetActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.videocall.activity.PrepareTalkPeopleActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.CircleImageView;

import java.util.HashMap;

public class MenuActivity extends BaseActivity implements View.OnClickListener
{
    LinearLayout inforLayout;
    LinearLayout priceLayout;
    TextView countText;
    TextView priceText;
    TextView authenticationText;
    TextView talkedText;
    TextView shareText;
    TextView setText;
    TextView helpText;

    TextView nameText;
    TextView signatureText;
    TextView ageText;
    private TextView detailsText;

    private ImageView shareRewardIcon;
    private ImageView shareWechatIcon;
    private ImageView shareWechatCircleIcon;
    private ImageView shareSmsIcon;
    private ImageView shareSinaIcon;
    private ImageView shareDownloadIcon;
    private PopupWindow sharePopup;
    private View shareView;

    CircleImageView avatarImage;
    ImageView sexImage;

    String avatarUrl = "";
    private User user;
    String signature = "";

    /**
     * The cast after startActivity means the context must be an Activity; any other Context throws
     * ClassCastException once the activity has been started.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        // With CLEAR_TOP, if a MenuActivity is already in the task, the activities above it are
        // finished rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initViews();
        initData();
        // Registering last keeps onEvent from running before initViews and initData have set the
        // views and the user field it uses.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the default bus from keeping a reference to the destroyed activity
        // and calling it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event's string value chooses what to refresh. "avatar", "nickname" and "setprice" update
     * parts of the header. "contactsNum" and any other value change nothing on screen, though
     * every event is still logged.
     */
    public void onEvent(StringHolder holder) {
        LogUtils.b(holder);
        {
            if (holder.value.equals("contactsNum")) {
                // nothing to update for the contact count
            } else if (holder.value.equals("avatar")) {
                refreshAvatar();
            } else if (holder.value.equals("nickname")) {
                // Reads the user field as set by initData or the last "setprice" event, without
                // reloading User.getCurrentUser().
                nameText.setText(user.getNickname());
                signatureText.setText(user.getSignature());
            } else if (holder.value.equals("setprice")) {
                // Reloading here also changes which user object later "nickname" events read from.
                user = User.getCurrentUser();
                // A price of 0 shows the free label; any other value n shows as "nU币/分钟", e.g. 30
                // gives "30U币/分钟".
                priceText.setText(user.getChatPoints()==0 ? "免费" : user.getChatPoints() + "U币/分钟");
                Analytics.trackError("收到价格改变消息", "收到价格改变消息");
                Analytics.trackError("收到价格改变消息1价格", "" + user.getChatPoints());
            }

        }
    }

    public void initViews() {
        inforLayout = (LinearLayout) findViewById(R.id.inforLT);
        priceLayout = (LinearLayout) findViewById(R.id.priceLT);
        countText = (TextView) findViewById(R.id.myCounTV);
        priceText = (TextView) findViewById(R.id.myPriceTV);
        authenticationText = (TextView) findViewById(R.id.authenticationTV);
        talkedText = (TextView) findViewById(R.id.talkedTV);
        shareText = (TextView) findViewById(R.id.shareTV);
        setText = (TextView) findViewById(R.id.setTV);
        helpText = (TextView) findViewById(R.id.helpTV);
        avatarImage = (CircleImageView) findViewById(R.id.headimage_iv);
        nameText = (TextView) findViewById(R.id.name_tv);
        signatureText = (TextView) findViewById(R.id.signature_tv);
        ageText = (TextView) findViewById(R.id.ageTV);
        sexImage = (ImageView) findViewById(R.id.mImageSex);

        inforLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        countText.setOnClickListener(this);
        authenticationText.setOnClickListener(this);
        talkedText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        setText.setOnClickListener(this);
        helpText.setOnClickListener(this);
    }


    /**
     * Fills the header from the current user and creates the shared-action listener. When
     * User.getCurrentUser() is null, user keeps its previous value (null on first run), so the
     * header is left as the layout defines it, but the listener is still created.
     */
    public void initData() {
        if (User.getCurrentUser() != null)
        {
            // The share cases read pendingPhone as the user_id query value, so a user id of 1234
            // gives "...yaoqing?user_id=1234".
            AppConfig.pendingPhone = "" + User.getCurrentUser().getUserId();
            user = User.getCurrentUser();
        }

        if (user != null)
        {
            avatarUrl = user.getAvatarUrl();
            // An empty avatar URL on the user falls back to the address saved in preferences, and
            // that event is logged through Analytics.
            if (avatarUrl.equals(""))
            {//头像为空，取sp中存的图片地址
                Analytics.trackError("Fragment  Utils.USER_SMALL_AVATAR", "" + User.getCurrentUser().getAvatarUrl());
                avatarUrl = PrefsHelper.getAvatar(this);
            }

            ImageLoaderHelper.displayAskHeadImage(this, avatarImage, 500, avatarUrl);
            signature = user.getSignature();
            // A signature stored as the literal text "null" is shown as blank rather than printed.
            if (signature.equals("null"))
            {
                signatureText.setText("");
            } else {
                signatureText.setText(user.getSignature());
                signature = user.getSignature();
                User.getCurrentUser().setSignature(signature);
            }
            nameText.setText(user.getNickname());
            String string = user.getString("gender");
            ageText.setText(user.getAgeText());
            // Only the exact value "male" picks the blue icon and green age text; any other gender
            // value, including an empty one, takes the female branch.
            if (string.equals("male")) {
                sexImage.setImageResource(R.drawable.iv_sex_man_blue);
                ageText.setTextColor(ageText.getContext().getResources().getColor(R.color.green));
            } else {
                sexImage.setImageResource(R.drawable.iv_sex_woman_red);
                ageText.setTextColor(ageText.getContext().getResources().getColor(R.color.red));
            }
            priceText.setText(user.getChatPoints()==0 ? "免费" : user.getChatPoints() + "U币/分钟");

        }

        // Created here so it exists before any share click; only the Sina Weibo case attaches it.
        // Cancel, success and error each log details to Analytics and show a matching short toast.
        platformActionListener = new PlatformActionListener()
        {
            @Override
            public void onCancel(Platform platform, int arg1)
            {

                Analytics.trackError("分享取消", "分享取消");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + arg1);
                ToastUtils.showShort("分享取消");
            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2)
            {

                Analytics.trackError("分享完成", "分享完成");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + arg1);
                Analytics.trackError("HashMap", "" + arg2);
                ToastUtils.showShort("分享成功");
            }

            @Override
            public void onError(Platform platform, int arg1, Throwable arg2)
            {
                Analytics.trackError("分享出错", "分享出错");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + arg1);
                Analytics.trackError("Throwable", "" + arg2);
                ToastUtils.showShort("分享失败");
            }
        };
    }

    /**
     * Holds the listener assigned in initData; it stays null until initData runs.
     */
    protected PlatformActionListener platformActionListener;


    /**
     * Reloads from User.getCurrentUser() and does not use the preferences fallback from initData.
     */
    public void refreshAvatar() {
        ImageLoaderHelper.displayAskHeadImage(this, avatarImage, 500, User.getCurrentUser().getAvatarUrl());
    }


    /**
     * Each row id opens its own screen, and the share row opens the popup instead. Clicks from ids
     * not listed here fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inforLT:  //点击 进入  我的详情界面
                NewPersonalActivity.start(this);
                break;
            case R.id.myCounTV:
                AccountActivity.start(this, 0);
                break;
            case R.id.priceLT:
                SetChargingActivity.start(this);
                break;
            case R.id.authenticationTV:
                AuthenticatiuonAuthorityActivity.start(this);
                break;
            case R.id.talkedTV:
                PrepareTalkPeopleActivity.start(this);
                break;
            case R.id.shareTV:
                showSharePopup();
                break;
            case R.id.setTV:
                SetActivity.start(this);
                break;
            case R.id.helpTV:
                HelpActivity.start(this);
                break;
        }
    }

    /**
     * The isFinishing check keeps a popup window from being attached to an activity that is going
     * away.
     */
    private void showSharePopup() {


        if (!isFinishing()) {
            // The popup, its view and its icon fields are created only on the first call and then
            // reused, so the click listener below is wired once.
            if (sharePopup == null) {
                shareView = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);

                // The popup fills the screen, and focusable (true here and again below) lets it
                // take key events such as back.
                sharePopup = new PopupWindow(shareView, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, true);
                // A non-null background is what lets PopupWindow close on outside touches and on
                // the back key.
                sharePopup.setBackgroundDrawable(new ColorDrawable());
                sharePopup.setOutsideTouchable(true);
                sharePopup.setFocusable(true);
                detailsText = (TextView) shareView.findViewById(R.id.detailsTV);
                shareRewardIcon = (ImageView) shareView.findViewById(R.id.share_reward);
                shareWechatIcon = (ImageView) shareView.findViewById(R.id.share_wechat);
                shareWechatCircleIcon = (ImageView) shareView.findViewById(R.id.share_wechat_circle);
                shareSmsIcon = (ImageView) shareView.findViewById(R.id.share_sms);
                shareSinaIcon = (ImageView) shareView.findViewById(R.id.share_sina);
                shareDownloadIcon = (ImageView) shareView.findViewById(R.id.share_download);
                sharePopup.setAnimationStyle(R.style.dialogWindowAnim);

                // Each branch starts its action, and then the popup is closed after the switch
                // whatever the id was.
                View.OnClickListener shareClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.share_reward:
                                CheckRewardActivity.start(MenuActivity.this);
                                break;
                            case R.id.detailsTV:
                                CheckRewardActivity.start(MenuActivity.this);
                                break;
                            case R.id.share_wechat:
                                // WeChat gets a webpage card built from the title, text, image and
                                // invite link, sent to the friends platform.
                                Platform.ShareParams params_wechat = new Platform.ShareParams();
                                params_wechat.setTitle("SeeU全球随机视频应用");

                                params_wechat.setText("程序猿说，算法已经实现了，男配女、女配男来随机视频聊天咯");

                                params_wechat.setImageUrl("http://cdn.example/share.png");

                                params_wechat.setUrl("http://invite.example/yaoqing?user_id=" + AppConfig.pendingPhone);

                                params_wechat.setShareType(Platform.SHARE_WEBPAGE);

                                // The listener attached here only reacts to cancel (see
                                // setPlatformListener), so success and errors make no toast.
                                Platform wechat = ShareSDK.getPlatform(MenuActivity.this, Wechat.NAME);
                                setPlatformListener(wechat);

                                wechat.share(params_wechat);
                                break;
                            case R.id.share_wechat_circle:
                                Platform.ShareParams params_wechat_circle = new Platform.ShareParams();
                                params_wechat_circle.setTitle("SeeU全球随机视频应用");

                                params_wechat_circle.setText("程序猿说，算法已经实现了，男配女、女配男来随机视频聊天咯");
                                params_wechat_circle.setUrl("http://invite.example/yaoqing?user_id=" + AppConfig.pendingPhone);

                                params_wechat_circle.setImageUrl("http://cdn.example/share.png");

                                params_wechat_circle.setShareType(Platform.SHARE_WEBPAGE);

                                // Same card as the WeChat case but sent through the Moments
                                // platform; only the order of the setters differs.
                                Platform wechatcircle = ShareSDK.getPlatform(MenuActivity.this, WechatMoments.NAME);
                                setPlatformListener(wechatcircle);

                                wechatcircle.share(params_wechat_circle);
                                break;
                            case R.id.share_sms:
                                // SMS goes through shareToPlatform, which sends plain text with
                                // its own listener.
                                shareToPlatform("ShortMessage");
                                break;
                            case R.id.share_sina:
                                Platform.ShareParams sp = new Platform.ShareParams();
                                // Weibo shares an image type with no separate URL, so the invite
                                // link is added to the end of the text.
                                sp.setShareType(Platform.SHARE_IMAGE);
                                sp.setTitle("SeeU 全球随机视频应用");
                                sp.setText("一款根据性别随机匹配异性用户进行一对一实时视频聊天软件，强烈推荐！" + "http://invite.example/yaoqing?user_id=" + AppConfig.pendingPhone);
                                sp.setImageUrl("http://cdn.example/share.png");
                                Platform xinlang = ShareSDK.getPlatform(SinaWeibo.NAME);
                                xinlang.setPlatformActionListener(platformActionListener);
                                xinlang.SSOSetting(true);
                                xinlang.share(sp);
                                setPlatformListener(xinlang);
                                Analytics.trackError("点击了新浪分享?", "点击了新浪分享?");
                                break;
                            case R.id.share_download:
                                // The download icon opens the QR code screen rather than sharing.
                                QrCodeActivity.start2(MenuActivity.this);
                                break;
                            default:
                                break;
                        }
                        // Because the backdrop view also uses this listener, a tap outside the
                        // icons reaches the default case and just closes the popup.
                        if (sharePopup.isShowing()) {
                            sharePopup.dismiss();
                        }

                    }
                };
                shareRewardIcon.setOnClickListener(shareClickListener);
                detailsText.setOnClickListener(shareClickListener);
                shareWechatIcon.setOnClickListener(shareClickListener);
                shareWechatCircleIcon.setOnClickListener(shareClickListener);
                shareSmsIcon.setOnClickListener(shareClickListener);
                shareSinaIcon.setOnClickListener(shareClickListener);
                shareDownloadIcon.setOnClickListener(shareClickListener);
                // The root view is registered too, so tapping empty space in the full-screen popup
                // closes it.
                shareView.setOnClickListener(shareClickListener);
            }

            // Only shows when not already on screen, so a repeated tap on the share row does not
            // show it twice.
            if (sharePopup != null && !sharePopup.isShowing()) {
                sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Sends a text share to the platform named by the string. The invite link is put both in the
     * text and in the URL field.
     */
    private void shareToPlatform(String platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle("SeeU 全球随机视频应用");
        params.setText("一款根据性别随机匹配异性用户进行一对一实时视频聊天软件，强烈推荐！ " + "http://invite.example/yaoqing?user_id=" + AppConfig.pendingPhone);
        params.setUrl("http://invite.example/yaoqing?user_id=" + AppConfig.pendingPhone);
        params.setShareType(Platform.SHARE_TEXT);

        Platform plat = ShareSDK.getPlatform(platform);
        // Logs the SMS platform's NAME constant to Analytics, not the platform name passed in.
        Analytics.trackError("短信名称", ShortMessage.NAME);
        // On error this listener shows the exception's localized message as a toast and logs it as
        // an event; completion is silent and cancel shows the cancel toast.
        plat.setPlatformActionListener(new PlatformActionListener()
        {

            @Override

            public void onError(Platform arg0, int arg1, Throwable arg2)

            {
                Analytics.trackEvent("error", "---error=" + arg2.getLocalizedMessage());
                ToastUtils.showShort(arg2.getLocalizedMessage());
            }

            @Override

            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)

            {

            }

            @Override

            public void onCancel(Platform arg0, int arg1)

            {
                ToastUtils.showShort("分享取消");
            }

        });

        plat.share(params);

    }

    /**
     * Replaces the platform's action listener with one that only reacts to cancel by showing a
     * toast; error and completion make no toast.
     */
    public void setPlatformListener(Platform sinaplatform) {
        sinaplatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                //分享成功

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                ToastUtils.showShort("分享取消");
            }
        });
    }

}
