/*
 * Drives the app's settings, ranking, reward and certification screens under Robolectric and
 * checks both what they show and the rows they read or write in CloudServer's tables. Each test
 * first seeds rows with small builders that save plain maps whose user fields are pointer maps,
 * then reaches a screen through the menu or a direct launch and polls with until for the
 * asynchronous loads. The store is wiped and reseeded before every test, so no rows carry over.
 * The user signed in last is the one the screens act for, so the order of signedIn calls matters.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AppConfig;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.db.DatabaseHelper;
import im.yifei.seeu.module.auth.activity.AuthStatusActivity;
import im.yifei.seeu.module.auth.activity.AuthSubmitActivity;
import im.yifei.seeu.module.authentication.activity.AuthenticationAgreementActivity;
import im.yifei.seeu.module.authentication.activity.AuthenticatiuonAuthorityActivity;
import im.yifei.seeu.module.authentication.activity.NewAgreenmentActivity;
import im.yifei.seeu.module.authentication.activity.VideoAuditActivity;
import im.yifei.seeu.module.authentication.activity.VideoAuthenticationActivity;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.ranking.activity.MaleGodGoddessActivity;
import im.yifei.seeu.module.ranking.fragment.FemaleRankingFragment;
import im.yifei.seeu.module.ranking.fragment.MaleRankingFragment;
import im.yifei.seeu.module.reward.activity.CheckRewardActivity;
import im.yifei.seeu.module.reward.fragment.FriendRewardFragment;
import im.yifei.seeu.module.reward.fragment.ShareRewardFragment;
import im.yifei.seeu.module.settings.activity.AboutUsActivity;
import im.yifei.seeu.module.settings.activity.BlackListActivity;
import im.yifei.seeu.module.settings.activity.FeedBackActivity;
import im.yifei.seeu.module.settings.activity.HelpActivity;
import im.yifei.seeu.module.settings.activity.MessageSetActivity;
import im.yifei.seeu.module.settings.activity.SetActivity;
import im.yifei.seeu.module.settings.activity.UserAgreementActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;

/** Sections T and X of the jobs (settings; rankings, rewards, certification), through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

    /** Each job starts from the stored data that it makes. */
    @Before
    public void freshData() throws Exception {
        // Reset comes before loading the seed, so the seed rows are the only ones present when a
        // test starts.
        CloudServer.reset();
        CloudServer.loadSeed();
    }

    @Test
    public void t1_settings() throws Exception {
        signedIn("13700000011", "Ann");
        File cache = new File(Environment.getExternalStorageDirectory(), "seeU/pictures/a.jpg");
        cache.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            // 2 MiB plus 5 bytes is 2,097,157 bytes, and the label below reads 2M, so the shown
            // size is in whole megabytes and the 5 extra bytes are dropped.
            f.setLength(2 * 1024 * 1024 + 5);
        }
        // A row in the userInfoKey table lets the test check that clearing the cache also empties
        // that table, which the count of 0 below confirms.
        ContentValues met = new ContentValues();
        met.put("user_id", "u1");
        met.put("nickname", "Bob");
        try (DatabaseHelper db = new DatabaseHelper(app())) {
            db.getWritableDatabase().insert(AppConfig.userInfoKey, null, met);
        }
        Activity set = settings();
        assertEquals("清理缓存 (2M)", text(set, R.id.tv_clean_cache));
        click(set, R.id.tv_clean_cache);
        // The toast repeats the same 2M that the label showed before clearing.
        toast("成功清理2M内存");
        assertFalse(cache.exists());
        try (DatabaseHelper db = new DatabaseHelper(app())) {
            assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), AppConfig.userInfoKey));
        }
        // The same settings activity refreshes its label after clearing, with no relaunch.
        assertEquals("清理缓存 (0M)", text(set, R.id.tv_clean_cache));

        click(set, R.id.tv_rank);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The rating link is a market URI built from the app's package id.
        assertEquals(Uri.parse("market://details?id=im.yifei.seeu"), market.getData());
        click(set, R.id.tv_video_beautiful);
        Intent beauty = nextStarted();
        // Either outcome passes: if no activity was started, the device-unsupported toast must
        // have been shown instead.
        assertTrue(beauty != null ? beauty.getComponent().getClassName().endsWith("VideoBeautifitionActivity")
                : ShadowToast.showedToast("您的设备不支持美颜功能"));
        // The settings activity stays open, so each click on it records one started intent, which
        // opened then checks.
        click(set, R.id.tv_message_set);
        opened(MessageSetActivity.class);
        click(set, R.id.tv_blacklist);
        opened(BlackListActivity.class);
        click(set, R.id.tv_feedback);
        opened(FeedBackActivity.class);
        click(set, R.id.tv_useragreement);
        opened(UserAgreementActivity.class);
        click(set, R.id.tv_about_us);
        opened(AboutUsActivity.class);
    }

    @Test
    public void t2_messageOptions() throws Exception {
        signedIn("13700000021", "Ann");
        Activity options = launch(new Intent(app(), MessageSetActivity.class));
        // Each open switch is clicked once to turn its option off. The speaker is clicked twice,
        // open and then close, so it ends on.
        click(options, R.id.iv_switch_open_notification);
        click(options, R.id.iv_switch_open_voice);
        click(options, R.id.iv_switch_open_vibration);
        click(options, R.id.iv_switch_open_speaker);
        click(options, R.id.iv_switch_close_speaker);
        SharedPreferences setting = app().getSharedPreferences("setting", 0);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the test.
        assertFalse(setting.getBoolean("notificationenable", true));
        assertFalse(setting.getBoolean("noticebysound", true));
        assertFalse(setting.getBoolean("noticebyvibrate", true));
        assertTrue(setting.getBoolean("usespeak", false));
        // The chat SDK's options are read by field name and must match the preferences just
        // written.
        Object chat = EMChatManager.getInstance().getChatOptions();
        assertEquals(false, option(chat, "notificationEnable"));
        assertEquals(false, option(chat, "noticeBySound"));
        assertEquals(false, option(chat, "noticedByVibrate"));
        assertEquals(true, option(chat, "useSpeaker"));

        // The seed fixes no match state, so the test reads which switch is visible, clicks it, and
        // expects the flipped value.
        boolean random = options.findViewById(R.id.iv_switch_open_match).getVisibility() == View.VISIBLE;
        click(options, random ? R.id.iv_switch_open_match : R.id.iv_switch_close_match);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Only the latest broadcast is checked, because earlier ones may already be in the list.
        Intent match = sent.get(sent.size() - 1);
        assertEquals("random", match.getStringExtra("command"));
        // The old value is used as the default, so a broadcast without the extra fails.
        assertEquals(!random, match.getBooleanExtra("enabled", random));
        assertEquals(!random, setting.getBoolean("random", random));

        // the next visit shows what was kept
        Activity again = launch(new Intent(app(), MessageSetActivity.class));
        // A visible close-notification switch means notifications are off. A visible open-speaker
        // switch means the speaker is on.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_notification).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_open_speaker).getVisibility());
    }

    @Test
    public void t3_blacklist() throws Exception {
        // Bob and Cat each save an avatar while signed in, because save acts on the signed-in
        // user. Ann signs in last and owns the screen.
        User bob = signedIn("13700000031", "Bob");
        save(bob, "avatar", new AVFile("bob.png", new byte[]{1, 2}));
        User cat = signedIn("13700000032", "Cat");
        save(cat, "avatar", new AVFile("cat.png", new byte[]{3, 4}));
        User ann = signedIn("13700000033", "Ann");
        block(ann, bob);
        block(ann, cat);
        // There are three Blocks rows, but only Ann's two are expected in her list. Bob's block of
        // Cat must be left out.
        block(bob, cat);
        Activity list = settings();
        click(list, R.id.tv_blacklist);
        Activity blacklist = launch(opened(BlackListActivity.class));
        ListView rows = blacklist.findViewById(R.id.blackList);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        opened(OtherUserActivity.class);

        // The row is rebuilt from the adapter. The unblock control is found by its position in the
        // layout: child 1, then that view's child 0.
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        String name = ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The unblock waits for the OK button in the popup.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        // The list drops to one row at once, before the server delete is confirmed below.
        assertEquals(1, rows.getAdapter().getCount());
        // Two rows remain: Ann's block of the other user and Bob's block of Cat.
        until(() -> CloudServer.objects("Blocks").size() == 2);
        toast("解除拉黑成功");
        String left = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_nickname)).getText().toString();
        // The remaining row must be the other blocked user, not the one just removed.
        assertFalse(name.equals(left));
    }

    @Test
    public void t4_feedback() throws Exception {
        User ann = signedIn("13700000041", "Ann");
        Activity set = launch(new Intent(app(), SetActivity.class));
        click(set, R.id.tv_feedback);
        Activity feedback = launch(opened(FeedBackActivity.class));
        // Text that is only spaces counts as empty.
        type(feedback, R.id.contentET, "   ");
        click(feedback, R.id.submitTV);
        toast("反馈内容不能为空");
        type(feedback, R.id.contentET, "More filters, please");
        // The counter counts characters: "More filters, please" is 20 long, against a limit of
        // 300.
        assertEquals("20/300", text(feedback, R.id.numTV));
        type(feedback, R.id.contactET, "ann@example.com");
        click(feedback, R.id.submitTV);
        // The activity finishes only after a successful submit, and the toast is checked
        // afterwards.
        until(feedback::isFinishing);
        toast("提交成功");
        // The row from this submit is expected to be the first Feedback row.
        Map<String, Object> row = CloudServer.objects("Feedback").get(0);
        assertEquals("More filters, please", row.get("content"));
        assertEquals("ann@example.com", row.get("contact"));
        // The device model and a pointer to Ann are saved along with the text.
        assertEquals(android.os.Build.MODEL, row.get("device"));
        assertEquals(ann.getObjectId(), ((Map<?, ?>) row.get("user")).get("objectId"));
    }

    @Test
    public void t5t6_agreementAndAbout() throws Exception {
        signedIn("13700000051", "Ann");
        Activity set = launch(new Intent(app(), SetActivity.class));
        click(set, R.id.tv_useragreement);
        Activity agreement = launch(opened(UserAgreementActivity.class));
        assertTrue(text(agreement, R.id.tv).startsWith("User Agreement"));
        // The settings activity is still open, so a second item can be clicked on it.
        click(set, R.id.tv_about_us);
        Activity about = launch(opened(AboutUsActivity.class));
        assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl());
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // The version label is built from the package's versionName, so it follows the build.
        assertEquals("当前版本：" + version, text(about, R.id.tv_version));
    }

    @Test
    public void t7_help() throws Exception {
        signedIn("13700000071", "Ann");
        // Help is reached from the main menu, not from settings.
        Activity menu = menu();
        click(menu, R.id.helpTV);
        Activity help = launch(opened(HelpActivity.class));
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl());
        help.onWindowFocusChanged(true); // the screen's window gets the focus
        click(help, R.id.iv_back);
        // The back button finishes the help screen.
        assertTrue(help.isFinishing());
    }

    @Test
    public void x1_likeRankings() throws Exception {
        // Ann is created last through woman(), so she is signed in when the likes are saved, and
        // signedIn runs again before the screen opens.
        User bea = woman("13700000101", "Bea");
        User cat = woman("13700000102", "Cat");
        User dan = signedIn("13700000103", "Dan");
        User ann = woman("13700000104", "Ann");
        // Seeded likes: Bea 3 and Cat 1 from Ann, Ann 2 from Dan, Dan 2 from Ann. Women sorted by
        // count give Bea 3, Ann 2, Cat 1. Dan has no gender saved, so he appears only in the male
        // list.
        likes(bea, 3, ann);
        likes(cat, 1, ann);
        likes(ann, 2, dan);
        likes(dan, 2, ann);
        signedIn("13700000104", "Ann"); // signed in again, the likes on her videos come with her

        Activity ranking = launch(new Intent(app(), MaleGodGoddessActivity.class));
        ListView women = ranking(ranking, FemaleRankingFragment.class);
        until(() -> rows(women).equals(Arrays.asList("Bea 3", "Ann 2", "Cat 1")));
        TextView mine = ranking.findViewById(R.id.myRankRV).findViewById(R.id.rankingTV);
        // Ann's own rank is 2, her place in the women's list.
        until(() -> "2".equals(mine.getText().toString()));
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.myRankRV).getVisibility());
        until(() -> rows(ranking(ranking, MaleRankingFragment.class)).equals(Arrays.asList("Dan 2")));

        // The ranking header opens the filter panel, where the weekly choice is made.
        click(ranking, R.id.rankingRV);
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.screenRV).getVisibility());
        click(ranking, R.id.weekRankingTV);
        assertEquals("周排行", text(ranking, R.id.rankingNameTV));
        // In the weekly view Ann's own row still shows her 2 likes, because every like was saved
        // just now.
        assertEquals("2", ((TextView) ranking.findViewById(R.id.myRankRV).findViewById(R.id.likeNumTV)).getText().toString());
        until(() -> rows(women).equals(Arrays.asList("Bea 3", "Ann 2", "Cat 1")));
        women.performItemClick(null, 0, 0);
        // The first row is Bea, and her object id is passed to the profile screen as userid.
        assertEquals(bea.getObjectId(), opened(OtherUserActivity.class).getStringExtra("userid"));
    }

    @Test
    public void x1_noOwnRankWithoutLikes() throws Exception {
        User bea = woman("13700000111", "Bea");
        woman("13700000112", "Ann");
        // Bea likes her own video, so only she has a count. Ann, signed in last with no likes,
        // gets no rank row.
        likes(bea, 1, bea);
        Activity ranking = launch(new Intent(app(), MaleGodGoddessActivity.class));
        until(() -> ranking.findViewById(R.id.myRankRV).getVisibility() == View.INVISIBLE);
        ListView women = ranking(ranking, FemaleRankingFragment.class);
        until(() -> rows(women).equals(Arrays.asList("Bea 1")));
    }

    @Test
    public void x2_rewards() throws Exception {
        User bob = signedIn("13700000201", "Bob");
        User cat = woman("13700000202", "Cat");
        User ann = signedIn("13700000203", "Ann");
        // Friend points are 10 + 10 = 20 and share points are 5 + 7 = 12, so the total is 32, as
        // the labels below expect.
        invited(ann, bob, 10);
        // The pause keeps the save times apart, so the later Cat rows are listed first in both
        // lists, as asserted below.
        idle(20);
        invited(ann, cat, 10);
        reward(ann, bob, 5, "chat");
        idle(20);
        reward(ann, cat, 7, "charge");
        Activity menu = menu();
        click(menu, R.id.shareTV);
        // The share popup's reward entry opens the reward summary.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_reward).performClick();
        Activity rewards = launch(opened(CheckRewardActivity.class));
        until(() -> "32积分".equals(text(rewards, R.id.pointTV)));
        assertEquals("20积分", text(rewards, R.id.friendPointTV));
        assertEquals("12积分", text(rewards, R.id.sharePointTV));

        android.widget.GridView friends = fragmentView(rewards, FriendRewardFragment.class).findViewById(R.id.gv);
        until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        assertEquals("Cat", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.nicknameTV)).getText().toString());
        // This switches to the share tab before its list is read.
        click(rewards, R.id.shareLT);
        ListView shares = fragmentView(rewards, ShareRewardFragment.class).findViewById(R.id.plv);
        until(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 2);
        View first = shares.getAdapter().getView(0, null, shares);
        // The newest share row is Cat's 7-point charge reward.
        assertTrue(((TextView) first.findViewById(R.id.messageTV)).getText().toString().endsWith("充值成功,你获得7积分。"));
        first.findViewById(R.id.avatar).performClick();
        assertEquals(cat.getObjectId(), opened(OtherUserActivity.class).getStringExtra("userid"));
    }

    @Test
    public void x3_certification() throws Exception {
        User sue = signedIn("13700000301", "Sue");
        // A window whose start equals its end is one the app treats as on duty, as the selected
        // call button in the next test shows.
        secretary(sue, "00:00", "00:00");
        signedIn("13700000302", "Ann");
        Activity menu = menu();
        click(menu, R.id.authenticationTV);
        Activity start = launch(opened(AuthenticatiuonAuthorityActivity.class));
        // The pause gives the screen time to load the on-duty account.
        idle(500);
        click(start, R.id.readTV);
        // The agreement link opened is the protocol saved on that account's row.
        assertEquals("file:///android_asset/auth.html", opened(NewAgreenmentActivity.class).getStringExtra("imagUrl"));
        click(start, R.id.mImagChoose);
        click(start, R.id.applyTV);
        // With mImagChoose selected, apply starts nothing. With mImagNoChoose selected, apply
        // opens the video step and records one UserCertifyBehaviour row.
        assertEquals(null, nextStarted());
        click(start, R.id.mImagNoChoose);
        click(start, R.id.applyTV);
        opened(VideoAuthenticationActivity.class);
        assertEquals(1, CloudServer.objects("UserCertifyBehaviour").size());
    }

    @Test
    public void x4_certificationCall() throws Exception {
        User sue = signedIn("13700000401", "Sue");
        // The window starts one hour from now in Beijing time, so it has not begun. LocalTime
        // wraps at midnight, so 23:30 gives 00:30 to 01:30, still ahead.
        LocalTime now = LocalTime.now(ZoneId.of("Asia/Shanghai"));
        secretary(sue, now.plusHours(1).toString(), now.plusHours(2).toString());
        signedIn("13700000402", "Ann");
        Activity call = launch(new Intent(app(), VideoAuthenticationActivity.class));
        idle(500);
        assertFalse(call.findViewById(R.id.videoTV).isSelected());
        click(call, R.id.videoTV);
        // While no one is on duty, the click opens no confirmation dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DeleteDialog);

        // A second, always-on window is saved before a fresh screen is launched.
        secretary(sue, "00:00", "00:00");
        Activity open = launch(new Intent(app(), VideoAuthenticationActivity.class));
        until(() -> open.findViewById(R.id.videoTV).isSelected());
        click(open, R.id.videoTV);
        // The static flag is cleared first, so a true value afterwards proves that the confirm set
        // it.
        VideoBaseActivity.isCertifyCall = false;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(VideoBaseActivity.isCertifyCall);
    }

    @Test
    public void x5_underReview() throws Exception {
        User ann = signedIn("13700000501", "Ann");
        // Status 3 sends the start screen on to the audit screen and finishes it.
        certify(ann, 3);
        Activity start = launch(new Intent(app(), AuthenticatiuonAuthorityActivity.class));
        Activity audit = launch(opened(VideoAuditActivity.class));
        assertTrue(start.isFinishing());
        ((VideoAuditActivity) audit).onQuitClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        opened(AuthenticatiuonAuthorityActivity.class);
        toast("退出认证成功");
        // Quitting the review sets the certification status to -1.
        assertEquals(-1, ((Number) CloudServer.objects("UserCertify").get(0).get("status")).intValue());
    }

    @Test
    public void x6_submitIdCard() throws Exception {
        User ann = signedIn("13700000601", "Ann");
        // Status 4 sends the start screen on to the ID card submit screen.
        certify(ann, 4);
        launch(new Intent(app(), AuthenticatiuonAuthorityActivity.class));
        AuthSubmitActivity submit = (AuthSubmitActivity) launch(opened(AuthSubmitActivity.class));
        submit.onWindowFocusChanged(true); // the screen's window gets the focus
        click(submit, R.id.more);
        // At this stage the more menu lists only quit.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount()); // quit alone
        ShadowDialog.getLatestDialog().dismiss();
        click(submit, R.id.submit);
        // Submitting with no pictures shows a dialog, not a toast.
        assertEquals("还没上传身份证信息哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        pick(submit, R.id.idCardFront, "front");
        pick(submit, R.id.idCardBack, "back");
        type(submit, R.id.payAccount, "ann-pay");
        click(submit, R.id.submit);
        // "ann-pay" is rejected as an Alipay account. The email form below is accepted.
        assertEquals("支付宝账号格式有误哦", ((EditText) submit.findViewById(R.id.payAccount)).getError().toString());
        type(submit, R.id.payAccount, "ann@example.com");
        click(submit, R.id.submit);
        Intent status = opened(AuthStatusActivity.class);
        assertEquals(AuthStatusActivity.AuthStatus.submit, status.getSerializableExtra("status"));
        Map<String, Object> row = CloudServer.objects("UserCertify").get(0);
        // A successful submit sets status 6, saves the account, and uploads both sides under fixed
        // file names whose URLs are stored on the row.
        assertEquals(6, ((Number) row.get("status")).intValue());
        assertEquals("ann@example.com", row.get("alipay"));
        assertTrue(CloudServer.objects("_File").stream().anyMatch(f -> f.get("url").equals(row.get("idcardA")) && "idCardFront.jpg".equals(f.get("name"))));
        assertTrue(CloudServer.objects("_File").stream().anyMatch(f -> f.get("url").equals(row.get("idcardB")) && "idCardBack.jpg".equals(f.get("name"))));
    }

    @Test
    public void x6_submitRefusedOutOfTurn() throws Exception {
        User ann = signedIn("13700000611", "Ann");
        certify(ann, 3);
        AuthSubmitActivity submit = (AuthSubmitActivity) launch(new Intent(app(), AuthSubmitActivity.class));
        pick(submit, R.id.idCardFront, "front");
        pick(submit, R.id.idCardBack, "back");
        type(submit, R.id.payAccount, "13800000000");
        click(submit, R.id.submit);
        // The server refuses the submit at status 3, so the button text changes and the stored
        // status stays 3.
        toast("提交失败，请重新提交");
        assertEquals("重新提交", text(submit, R.id.submit));
        assertEquals(3, ((Number) CloudServer.objects("UserCertify").get(0).get("status")).intValue());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real widths
    public void x7_result() throws Exception {
        User ann = signedIn("13700000701", "Ann");
        certify(ann, 5);
        launch(new Intent(app(), AuthenticatiuonAuthorityActivity.class));
        Activity result = launch(opened(AuthStatusActivity.class));
        assertEquals("视频认证", text(result, R.id.action_bar_title));
        // This check needs real text widths to be meaningful, hence the native graphics mode.
        onScreen(result.findViewById(R.id.ok));
        click(result, R.id.ok);
        opened(AuthenticatiuonAuthorityActivity.class);
        // Confirming the result returns to the start screen and resets the status to 0.
        until(() -> ((Number) CloudServer.objects("UserCertify").get(0).get("status")).intValue() == 0);

        Activity notPass = launch(new Intent(app(), AuthStatusActivity.class).putExtra("status", AuthStatusActivity.AuthStatus.notPass));
        assertEquals(app().getString(R.string.auth_status_not_pass_title), text(notPass, R.id.title));
        onScreen(notPass.findViewById(R.id.ok));
        click(notPass, R.id.ok);
        opened(AuthSubmitActivity.class);
        // each later status to its result
        AuthStatusActivity.AuthStatus[] shown = {AuthStatusActivity.AuthStatus.submit, AuthStatusActivity.AuthStatus.auth, AuthStatusActivity.AuthStatus.notPass};
        // The phones 13700000716 to 13700000718 give a fresh user for each status. shown[status -
        // 6] maps 6 to submit, 7 to auth and 8 to notPass.
        for (int status = 6; status <= 8; status++) {
            certify(signedIn("1370000071" + status, "Ann"), status);
            launch(new Intent(app(), AuthenticatiuonAuthorityActivity.class));
            assertEquals(shown[status - 6], opened(AuthStatusActivity.class).getSerializableExtra("status"));
        }
        Activity done = launch(new Intent(app(), AuthStatusActivity.class).putExtra("status", AuthStatusActivity.AuthStatus.auth));
        assertEquals("已认证", text(done, R.id.action_bar_title));
        // A certified user's result screen hides the more menu.
        assertEquals(View.GONE, done.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void x8_olderAgreement() throws Exception {
        signedIn("13700000801", "Ann");
        Activity agreement = launch(new Intent(app(), AuthenticationAgreementActivity.class));
        assertTrue(text(agreement, R.id.tv).startsWith("Certification Agreement"));
    }

    /** A woman, signed in. */
    private static User woman(String phone, String nickname) throws Exception {
        // The gender is saved while the new user is still signed in, so it lands on that user.
        User user = signedIn(phone, nickname);
        save(user, "gender", "female");
        return user;
    }

    /** n likes on a new video of the owner, by the liker. */
    private static void likes(User owner, int n, User liker) {
        Map<String, Object> video = new HashMap<>();
        // Each call makes one new video owned by owner, and then n like rows by liker that all
        // point to it.
        video.put("user", pointer(owner));
        video.put("name", owner.getObjectId() + ".mp4");
        // The video pointer starts as a copy of the owner's pointer map, so it keeps the Pointer
        // type. Then its class and id are replaced with those of the saved video.
        Map<String, Object> v = new HashMap<>(pointer(owner));
        v.put("className", "ShortVideo");
        v.put("objectId", CloudServer.save("ShortVideo", video));
        for (int i = 0; i < n; i++) {
            Map<String, Object> like = new HashMap<>();
            like.put("user", pointer(liker));
            like.put("video", v);
            CloudServer.save("ShortVideoLike", like);
        }
    }

    private static ListView ranking(Activity screen, Class<?> page) {
        return fragmentView(screen, page).findViewById(R.id.rankingLV);
    }

    private static View fragmentView(Activity screen, Class<?> page) {
        // This waits until a fragment of the given class is attached and has a view, then returns
        // the first match.
        until(() -> ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream().anyMatch(f -> page.isInstance(f) && f.getView() != null));
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        // This is reached only if the fragment disappears between the wait and the search.
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** "nickname likes" of each row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list, so the caller's until keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a nickname view are skipped, so only ranked user rows are compared.
            if (row.findViewById(R.id.nickNameTV) == null) continue;
            rows.add(((TextView) row.findViewById(R.id.nickNameTV)).getText() + " " + ((TextView) row.findViewById(R.id.likeNumTV)).getText());
        }
        return rows;
    }

    private static void invited(User inviter, User target, int points) {
        Map<String, Object> row = new HashMap<>();
        row.put("inviter", pointer(inviter));
        row.put("target", pointer(target));
        row.put("points", points);
        CloudServer.save("InviteUser", row);
    }

    private static void reward(User user, User source, int points, String type) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("source", pointer(source));
        row.put("points", points);
        row.put("type", type);
        CloudServer.save("RewardRecord", row);
    }

    /** The support account on duty from one time to another (Beijing time). */
    private static void secretary(User user, String from, String to) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("protocol", "file:///android_asset/auth.html");
        row.put("workFrom", from);
        row.put("workTo", to);
        row.put("timeZone", "Asia/Shanghai");
        CloudServer.save("Secretary", row);
        // The pause after saving gives the screens time to see the new row.
        idle(20);
    }

    private static void certify(User user, int status) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("status", status);
        CloudServer.save("UserCertify", row);
    }

    /** The whole view shows on the screen. */
    private static void onScreen(View view) {
        // The pause lets layout run, so the sizes below are real.
        idle(100); // laid out
        android.graphics.Rect shown = new android.graphics.Rect();
        // The check fails if the view is fully hidden, or if any part of its width is clipped.
        assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth());
    }

    /** One side of the ID card from the picker, as the picker's result hands it back. */
    private static void pick(AuthSubmitActivity submit, int side, String name) throws Exception {
        click(submit, side);
        // Choosing the photo item starts the picker, which must be limited to one picture.
        submit.onPhotoItemClick(null);
        IntentForResult picker = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(1, picker.intent.getIntExtra("MAX_COUNT", 0));
        File file = new File(submit.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×25 PNG is written to the cache folder, and its path is handed back as the
            // picker's only selected photo.
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(submit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(file.getAbsolutePath()))));
    }

    /** The signed-in user from the start: the launcher, the main screen, its menu. */
    static Activity menu() throws Exception {
        launch(new Intent(app(), LogoActivity.class));
        // The pause lets the launcher move on to the main screen, which opened then checks.
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        click(main, R.id.mImagInfor);
        return launch(opened(MenuActivity.class));
    }

    private static Activity settings() throws Exception {
        click(menu(), R.id.setTV);
        return launch(opened(SetActivity.class));
    }

    private static void block(User user, User blocked) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("blockUser", pointer(blocked));
        CloudServer.save("Blocks", row);
    }

    static Map<String, Object> pointer(User user) {
        Map<String, Object> p = new HashMap<>();
        // The map has the REST pointer shape: a Pointer type, the _User class and the user's
        // object id.
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", user.getObjectId());
        return p;
    }

    /** What the chat SDK's options hold (the stand-in keeps them in fields). */
    private static Object option(Object options, String name) throws Exception {
        // The fields are read by reflection because they are not public. An unknown name throws,
        // which fails the test.
        java.lang.reflect.Field field = options.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(options);
    }

    static void toast(String text) {
        // This waits until a toast with exactly this text has been shown.
        until(() -> ShadowToast.showedToast(text));
    }

    /** Saves the signed-in user's field as the app does. */
    static void save(User user, String key, Object value) {
        // A one-element array carries the callback's outcome out of the anonymous class: "saved"
        // on success, or the exception.
        final Object[] done = new Object[1];
        user.put(key, value);
        user.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        // This blocks until the callback has run. On failure the assertion shows the exception
        // instead of "saved".
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
    }
}
