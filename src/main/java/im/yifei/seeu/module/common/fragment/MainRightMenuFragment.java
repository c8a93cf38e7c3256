/*
 * Builds the right-hand side menu: a header with the signed-in user's avatar, name, signature and
 * three contact counts, above a list of entries that open other screens or a share popup.
 * onCreateView inflates the layout, fills the views from the current user, wires the listeners and
 * registers on the EventBus, so that StringHolder events can later refresh the counts, avatar or
 * name; onDestroy unregisters. The share popup is built on first use and then reused. Its buttons
 * send share requests through ShareSDK with an invite link that ends in the user id, which
 * onCreateView copies into AppConfig.pendingPhone before any share can be tapped.
 */
package im.yifei.seeu.module.common.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.avos.avoscloud.AVException;
import com.support.device.DeviceSupport;

import com.apkfuns.logutils.LogUtils;
import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.RightMenu;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.SettingsMenu;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.counter.Counts;
import im.yifei.seeu.dialog.LoadingDialogManager;
import im.yifei.seeu.module.common.activity.QrCodeActivity;
import im.yifei.seeu.module.common.activity.ReceiveFriendAwardActivity;
import im.yifei.seeu.module.common.adapter.RightMenuAdapter;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.mall.activity.SetChargingActivity;
import im.yifei.seeu.module.mall.activity.ShopActivity;
import im.yifei.seeu.module.ranking.activity.MaleGodGoddessActivity;
import im.yifei.seeu.module.settings.activity.FeedBackActivity;
import im.yifei.seeu.module.settings.activity.HelpActivity;
import im.yifei.seeu.module.settings.activity.SetActivity;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.videocall.activity.PrepareTalkPeopleActivity;
import im.yifei.seeu.module.videocall.activity.VideoBeautifitionActivity;
import util.AppConfig;
import util.ToastUtils;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.CircleImageView;

import java.util.HashMap;

public class MainRightMenuFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private CircleImageView avatarView;
    private PopupWindow sharePopup;
    private View sharePopupView;
    private ListView menuListView;
    private TextView nameText;
    private TextView signatureText;
    private TextView friendsNumText;
    private TextView attentionNumText;
    private TextView fansNumText;
    private LinearLayout contactsLayout;
    private LinearLayout infoLayout;
    private TextView detailsTextView;
    private ImageView shareRewardView;
    private ImageView shareWechatView;
    private ImageView shareWechatCircleView;
    private ImageView shareSmsView;
    private ImageView shareSinaView;
    private ImageView shareDownloadView;
    /**
     * Snapshot taken in initViews; the nickname branch of onEvent reads from this reference rather
     * than fetching the user again.
     */
    private User currentUser;

    /**
     * Defaults used until initViews runs; avatarUrl is replaced by the PrefsHelper value when the
     * user's thumbnail URL is empty.
     */
    String avatarUrl = "";
    String username = "";
    String signature = "";
    /**
     * Set to false when the share popup opens and back to true when a popup tap dismisses it;
     * nothing in this file reads it.
     */
    boolean menuClickable = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_menu_layout, container, false);
        initViews();
        bindListeners();
        // Every share link built later appends this value, so it has to be set here, before the
        // menu can open the share popup.
        AppConfig.pendingPhone=User.getCurrentUser().getUserId()+"";
        // Registered only after the views exist, because onEvent writes straight into them; this
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers any posted StringHolder here by parameter type; the value string selects
     * which part of the header to refresh, and any other value is ignored.
     */
    public void onEvent(StringHolder e) {
        LogUtils.b(e);
        if (e.value.equals("contactsNum")){
            loadFriendCounts();
        }else if (e.value.equals("avatar")){
            refreshAvatar();
        }else if (e.value.equals("nickname")){
            // Both texts come from the cached currentUser, and the signature is shown exactly as
            // stored.
            nameText.setText(currentUser.getNickname());
            signatureText.setText(currentUser.getSignature());
        }


    }


    /**
     * Only delegates to the superclass; the header is refreshed through events, not on resume.
     */
    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Needs rootView to be inflated first. It finds the views, fills the header from the current
     * user, builds shareListener, requests the counts, and finally overwrites the name and
     * signature lines.
     */
    private void initViews() {

        avatarView = (CircleImageView) rootView.findViewById(R.id.headimage_iv);
        menuListView = (ListView) rootView.findViewById(R.id.mListView);
        // Entries come from the SettingsMenu singleton; each entry's tag decides what
        // bindListeners does with a tap.
        menuListView.setAdapter(new RightMenuAdapter(getActivity(), SettingsMenu.getInstance().getItems()));

        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        signatureText = (TextView) rootView.findViewById(R.id.signature_tv);

        friendsNumText = (TextView) rootView.findViewById(R.id.tv_friends_num);
        attentionNumText = (TextView) rootView.findViewById(R.id.tv_attention_num);
        fansNumText = (TextView) rootView.findViewById(R.id.tv_fans_num);

        contactsLayout = (LinearLayout) rootView.findViewById(R.id.linear_contacts);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.linear_infor);
        // When no user is signed in, the whole header fill below is skipped.
        currentUser = User.getCurrentUser();
        if (currentUser != null) {
            avatarUrl = currentUser.getAvatarThumbnailUrl();
            // An empty thumbnail URL is reported through Analytics and replaced by the avatar
            // saved in PrefsHelper; for example "" becomes the stored preference value.
            if (avatarUrl.equals("")) {
                Analytics.trackError("Fragment  Utils.USER_SMALL_AVATAR", User.getCurrentUser().getAvatarThumbnailUrl() + "");
                avatarUrl = PrefsHelper.getAvatar(getActivity());

            }
            ImageLoaderHelper.displayAskHeadImage(getActivity(), avatarView, 500, avatarUrl);
            signature = currentUser.getSignature();
            // The literal text "null" is treated as no signature and shown as empty; any other
            // value is shown and written back to the user object.
            if (signature.equals("null")) {
                signatureText.setText("");
            } else {
                signatureText.setText(currentUser.getSignature());
                signature = currentUser.getSignature();
                User.getCurrentUser().setSignature( signature);
            }
            // Written back and shown as the name for now, but the nickname set at the end of this
            // method replaces it.
            username = currentUser.getUsername();
            User.getCurrentUser().setUsername(username);
            nameText.setText(currentUser.getUsername());
        }

        //分享回调

        shareListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Analytics.trackError("分享完成", "分享完成");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + i);
                Analytics.trackError("HashMap", "" + hashMap);
                ToastUtils.showShort("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Analytics.trackError("分享出错", "分享出错");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + i);
                Analytics.trackError("Throwable", "" + throwable);

                ToastUtils.showShort("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Analytics.trackError("分享取消", "分享取消");
                Analytics.trackError("Platform", "" + platform);
                Analytics.trackError("arg1", "" + i);
                ToastUtils.showShort("分享取消");
            }
        };
        // Asynchronous; the count views stay unchanged until the callback in loadFriendCounts
        // arrives.
        loadFriendCounts();

        // Runs after the block above, so the header shows the nickname instead of the username.
        // The signature is set again with the same "null" filtering.
        nameText.setText(currentUser.getNickname());
        signatureText.setText("null".equals(currentUser.getSignature()) ? "" : currentUser.getSignature());
    }

    /**
     * Tap handling switches on the item's tag, so reordering the menu list does not change which
     * screen a given entry opens. For example, tag 7 opens the share popup and tag 13 opens
     * AccountActivity with 0, while any tag without a case does nothing.
     */
    private void bindListeners() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RightMenu item = (RightMenu) adapterView.getAdapter().getItem(position);

                switch (item.getTag()) {
                    case 3:
                        ShopActivity.start(getActivity());
                        break;
                    case 13:
                        AccountActivity.start(getActivity(), 0);
                        break;
                    case 11:
                        MaleGodGoddessActivity.start(getActivity());
                        break;
                    case 0:
                        NewPersonalActivity.start(getActivity());
                        break;
                    case 2:
                        PrepareTalkPeopleActivity.start(getActivity());
                        break;
                    case 7:
                        // The popup is shown first; the flag and the list's clickability are then
                        // turned off while it is up.
                        showSharePopup();
                        menuClickable = false;
                        menuListView.setClickable(false);
                        break;
                    case 10:
                        SetActivity.start(getActivity());
                        break;
                    case 14:
                        HelpActivity.start(getActivity());
                        break;
                    case 12:
                        SetChargingActivity.start(getActivity());
                        break;
                    case 8:
                        QrCodeActivity.start2(getActivity());
                        break;
                    case 4:
                        // The beautification screen opens only on devices that DeviceSupport
                        // accepts; any other device gets DeviceSupport's own unsupported notice.
                        if (DeviceSupport.isSupported(getActivity())) {
                            VideoBeautifitionActivity.start(getActivity());
                        }else{
                            DeviceSupport.showUnsupported(getActivity());
                        }

                        break;
                    case 9:
                        FeedBackActivity.start(getActivity());
                        break;
                }

            }
        });

        // The header views share this fragment's onClick, which routes them by view id.
        contactsLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        friendsNumText.setOnClickListener(this);
        attentionNumText.setOnClickListener(this);
        fansNumText.setOnClickListener(this);
    }


    /**
     * 分享回调
     */
    protected PlatformActionListener shareListener;

    /**
     * Returns early if the activity is finishing. The popup and its listeners are created only
     * when sharePopup is null, so later calls just show the existing instance.
     */
    private void showSharePopup() {
        if (getActivity().isFinishing()) {
            return;
        }
        if (sharePopup == null) {
            sharePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);
            // A full-screen, focusable popup. The ColorDrawable background together with
            // setOutsideTouchable lets touches outside it and the back key dismiss it.
            sharePopup = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            sharePopup.setBackgroundDrawable(new ColorDrawable());
            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);
            detailsTextView = (TextView) sharePopupView.findViewById(R.id.detailsTV);
            shareRewardView = (ImageView) sharePopupView.findViewById(R.id.share_reward);
            shareWechatView = (ImageView) sharePopupView.findViewById(R.id.share_wechat);
            shareWechatCircleView = (ImageView) sharePopupView.findViewById(R.id.share_wechat_circle);
            shareSmsView = (ImageView) sharePopupView.findViewById(R.id.share_sms);
            shareSinaView = (ImageView) sharePopupView.findViewById(R.id.share_sina);
            shareDownloadView = (ImageView) sharePopupView.findViewById(R.id.share_download);

            sharePopup.setAnimationStyle(R.style.dialogWindowAnim);
            // The list is made clickable again only here, during the first construction of the
            // popup.
            menuListView.setClickable(true);

            //分享的点击事件
            ImageView.OnClickListener shareOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.detailsTV:
                            //跳转到活动详情页
                            ReceiveFriendAwardActivity.start(getActivity());
                            break;
                        case R.id.share_reward:     //分享赚积分
                            ReceiveFriendAwardActivity.start(getActivity());
                            break;
                        case R.id.share_wechat:     //分享微信
                            // The friends and Moments branches build the same webpage share and
                            // differ only in the platform name. Each platform gets
                            // setPlatformListener's listener, which reacts to cancel only.
                            Platform.ShareParams sharingWechat = new Platform.ShareParams();
                            sharingWechat.setTitle("SeeU全球随机视频应用");
                            sharingWechat.setText("程序猿说，算法已经实现了，男配女、女配男来随机视频聊天咯");
                            sharingWechat.setUrl("http://invite.example/yaoqing?user_id="+ AppConfig.pendingPhone);
                            sharingWechat.setImageUrl("http://images.example/87952589bc2ba6cd.png");
                            sharingWechat.setShareType(Platform.SHARE_WEBPAGE);
                            Platform weChat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                            setPlatformListener(weChat);
                            weChat.share(sharingWechat);
                            break;
                        case R.id.share_wechat_circle:      //分享朋友圈
                            Platform.ShareParams sharingWechat2 = new Platform.ShareParams();
                            sharingWechat2.setTitle("SeeU全球随机视频应用");
                            sharingWechat2.setText("程序猿说，算法已经实现了，男配女、女配男来随机视频聊天咯");
                            sharingWechat2.setUrl("http://invite.example/yaoqing?user_id="+ AppConfig.pendingPhone);
                            sharingWechat2.setImageUrl("http://images.example/87952589bc2ba6cd.png");
                            sharingWechat2.setShareType(Platform.SHARE_WEBPAGE);
                            Platform weChat2 = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
                            setPlatformListener(weChat2);
                            weChat2.share(sharingWechat2);
                            break;
                        case R.id.share_sms:        //分享短信
                            // The text-message share is routed through shareToPlatform by platform
                            // name.
                            shareToPlatform("ShortMessage");
                            break;
                        case R.id.share_sina:       //分享新浪分享

                            Platform.ShareParams shareParams = new Platform.ShareParams();

                            //初始化微博
                            shareParams.setShareType(getTargetRequestCode());
                            shareParams.setTitle("SeeU 全球随机视频应用");
                            shareParams.setText("发现了一款叫[SeeU]很好玩的随机视频社交APP,据说还有机会匹配到明星哦，强烈推荐！http://invite.example/yaoqing?user_id="+ AppConfig.pendingPhone);
                            shareParams.setImageUrl("http://images.example/87952589bc2ba6cd.png");
                            Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                            // This branch uses the shared shareListener with SSO turned on, and
                            // the invite link travels inside the text rather than as a URL field.
                            sinaPlatform.setPlatformActionListener(shareListener);
                            sinaPlatform.SSOSetting(true);
                            sinaPlatform.share(shareParams);
                            Analytics.trackError("点击了新浪分享?", "点击了新浪分享?");
                            break;
                        case R.id.share_download:   //分享二维码
                            QrCodeActivity.start2(getActivity());
                            break;
                    }

                    // Runs after whichever branch matched, so the popup closes after any tap, and
                    // only once the share or activity start has already been issued.
                    if (sharePopup.isShowing()) {
                        sharePopup.dismiss();
                        menuClickable = true;
                    }
                }
            };

            shareRewardView.setOnClickListener(shareOnClickListener);
            detailsTextView.setOnClickListener(shareOnClickListener);
            shareWechatView.setOnClickListener(shareOnClickListener);
            shareWechatCircleView.setOnClickListener(shareOnClickListener);
            shareSmsView.setOnClickListener(shareOnClickListener);
            shareSinaView.setOnClickListener(shareOnClickListener);
            shareDownloadView.setOnClickListener(shareOnClickListener);
            sharePopupView.setOnClickListener(shareOnClickListener);
        }

        // sharePopup is always set by this point; the isShowing check stops repeated menu taps
        // from showing it a second time.
        if (sharePopup != null && !sharePopup.isShowing()) {
            sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

    }


    /**
     * Fetches the Counts for the current user and maps third to friends, first to attention and
     * second to fans. For example, first=5, second=12, third=3 shows 3 friends, 5 attention and 12
     * fans; numbers become text by concatenation with "".
     */
    private void loadFriendCounts() {
        LogUtils.b("更新人脉数量");

        CloudApi2.getFollowCounts(User.getCurrentUser(), new ApiCallback<Counts>() {
            @Override
            public void onSuccess(Counts result) {
                friendsNumText.setText(result.third + "");
                attentionNumText.setText(result.first + "");
                fansNumText.setText(result.second + "");
            }

            @Override
            public void onError(AVException e) {
                // On failure the counts keep their previous text, and the only action is
                // dismissing any dialog held by LoadingDialogManager.
                LoadingDialogManager.getInstance().dismiss2();
            }
        });
    }

    /**
     * Called for the "avatar" event. It reads the thumbnail URL fresh from User.getCurrentUser
     * instead of the cached currentUser, so a newly uploaded avatar shows.
     */
    public void refreshAvatar() {
        ImageLoaderHelper.displayAskHeadImage(getActivity(), avatarView, 500, User.getCurrentUser().getAvatarThumbnailUrl());
    }

    /**
     * Replaces any listener already set on the platform. Completion and errors are silent, and
     * only a cancel produces a toast.
     */
    public void setPlatformListener(Platform platform) {
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showShort("分享取消");
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Friends and attention both open ContactsActivity with 0, fans opens it with 1, and the
        // avatar and the info row both open the personal page; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_friends_num:
                ContactsActivity.start(getActivity(), 0);
                break;
            case R.id.tv_attention_num:
                ContactsActivity.start(getActivity(), 0);
                break;
            case R.id.tv_fans_num:
                ContactsActivity.start(getActivity(), 1);
                break;
            case R.id.headimage_iv:
            case R.id.linear_infor:
                NewPersonalActivity.start(getActivity());
                break;
        }
    }

    /**
     * Looks up the platform by its name string and sends a plain-text share with the invite link
     * in both the text and the URL. On error it logs an event and toasts the throwable's localized
     * message; a cancel gets a toast and completion is silent.
     */
    private void shareToPlatform(String snsName) {
        Platform.ShareParams shareParams = new Platform.ShareParams();

        shareParams.setTitle("SeeU 全球随机视频应用");
        shareParams.setText("能匹配到明星的随机视频社交app，强烈强烈推荐！ http://invite.example/yaoqing?user_id="+ AppConfig.pendingPhone);
        shareParams.setUrl("http://invite.example/yaoqing?user_id="+ AppConfig.pendingPhone);
        shareParams.setShareType(Platform.SHARE_TEXT);
        Platform shortMessage = ShareSDK.getPlatform(snsName);
        // Logs the ShortMessage.NAME constant, not the snsName argument passed in.
        Analytics.trackError("短信名称", ShortMessage.NAME);
        shortMessage.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Analytics.trackEvent("error", "---error=" + throwable.getLocalizedMessage());
                ToastUtils.showShort(throwable.getLocalizedMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showShort("分享取消");
            }
        });
        shortMessage.share(shareParams);
    }
}
