package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.settings.activity.AboutUsActivity;
import im.yifei.seeu.module.settings.activity.BlackListActivity;
import im.yifei.seeu.module.settings.activity.FeedBackActivity;
import im.yifei.seeu.module.settings.activity.HelpActivity;
import im.yifei.seeu.module.settings.activity.MessageSetActivity;
import im.yifei.seeu.module.settings.activity.SetActivity;
import im.yifei.seeu.module.settings.activity.UserAgreementActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;

/** Section T of the jobs (settings), through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

    /** Each job starts from the stored data that it makes. */
    @Before
    public void freshData() throws Exception {
        CloudServer.reset();
        CloudServer.loadSeed();
    }

    @Test
    public void t1_settings() throws Exception {
        signedIn("13700000011", "Ann");
        File cache = new File(Environment.getExternalStorageDirectory(), "seeU/pictures/a.jpg");
        cache.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            f.setLength(2 * 1024 * 1024 + 5);
        }
        Activity set = settings();
        assertEquals("清理缓存 (2M)", text(set, R.id.tv_clean_cache));
        click(set, R.id.tv_clean_cache);
        toast("成功清理2M内存");
        assertFalse(cache.exists());
        assertEquals("清理缓存 (0M)", text(set, R.id.tv_clean_cache));

        click(set, R.id.tv_rank);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=im.yifei.seeu"), market.getData());
        click(set, R.id.tv_video_beautiful);
        Intent beauty = nextStarted();
        assertTrue(beauty != null ? beauty.getComponent().getClassName().endsWith("VideoBeautifitionActivity")
                : ShadowToast.showedToast("您的设备不支持美颜功能"));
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
        click(options, R.id.iv_switch_open_notification);
        click(options, R.id.iv_switch_open_voice);
        click(options, R.id.iv_switch_open_vibration);
        click(options, R.id.iv_switch_open_speaker);
        click(options, R.id.iv_switch_close_speaker);
        SharedPreferences setting = app().getSharedPreferences("setting", 0);
        assertFalse(setting.getBoolean("notificationenable", true));
        assertFalse(setting.getBoolean("noticebysound", true));
        assertFalse(setting.getBoolean("noticebyvibrate", true));
        assertTrue(setting.getBoolean("usespeak", false));
        Object chat = EMChatManager.getInstance().getChatOptions();
        assertEquals(false, option(chat, "notificationEnable"));
        assertEquals(false, option(chat, "noticeBySound"));
        assertEquals(false, option(chat, "noticedByVibrate"));
        assertEquals(true, option(chat, "useSpeaker"));

        boolean random = options.findViewById(R.id.iv_switch_open_match).getVisibility() == View.VISIBLE;
        click(options, random ? R.id.iv_switch_open_match : R.id.iv_switch_close_match);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent match = sent.get(sent.size() - 1);
        assertEquals("random", match.getStringExtra("command"));
        assertEquals(!random, match.getBooleanExtra("enabled", random));
        assertEquals(!random, setting.getBoolean("random", random));

        // the next visit shows what was kept
        Activity again = launch(new Intent(app(), MessageSetActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_notification).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_open_speaker).getVisibility());
    }

    @Test
    public void t3_blacklist() throws Exception {
        User bob = signedIn("13700000031", "Bob");
        save(bob, "avatar", new AVFile("bob.png", new byte[]{1, 2}));
        User cat = signedIn("13700000032", "Cat");
        save(cat, "avatar", new AVFile("cat.png", new byte[]{3, 4}));
        User ann = signedIn("13700000033", "Ann");
        block(ann, bob);
        block(ann, cat);
        block(bob, cat);
        Activity list = settings();
        click(list, R.id.tv_blacklist);
        Activity blacklist = launch(opened(BlackListActivity.class));
        ListView rows = blacklist.findViewById(R.id.blackList);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        opened(OtherUserActivity.class);

        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        String name = ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        until(() -> CloudServer.objects("Blocks").size() == 2);
        toast("解除拉黑成功");
        String left = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_nickname)).getText().toString();
        assertFalse(name.equals(left));
    }

    @Test
    public void t4_feedback() throws Exception {
        User ann = signedIn("13700000041", "Ann");
        Activity set = launch(new Intent(app(), SetActivity.class));
        click(set, R.id.tv_feedback);
        Activity feedback = launch(opened(FeedBackActivity.class));
        type(feedback, R.id.contentET, "   ");
        click(feedback, R.id.submitTV);
        toast("反馈内容不能为空");
        type(feedback, R.id.contentET, "More filters, please");
        assertEquals("20/300", text(feedback, R.id.numTV));
        type(feedback, R.id.contactET, "ann@example.com");
        click(feedback, R.id.submitTV);
        until(feedback::isFinishing);
        toast("提交成功");
        Map<String, Object> row = CloudServer.objects("Feedback").get(0);
        assertEquals("More filters, please", row.get("content"));
        assertEquals("ann@example.com", row.get("contact"));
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
        click(set, R.id.tv_about_us);
        Activity about = launch(opened(AboutUsActivity.class));
        assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl());
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals("当前版本：" + version, text(about, R.id.tv_version));
    }

    @Test
    public void t7_help() throws Exception {
        signedIn("13700000071", "Ann");
        Activity menu = menu();
        click(menu, R.id.helpTV);
        Activity help = launch(opened(HelpActivity.class));
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** The signed-in user from the start: the launcher, the main screen, its menu. */
    static Activity menu() throws Exception {
        launch(new Intent(app(), LogoActivity.class));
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
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", user.getObjectId());
        return p;
    }

    /** What the chat SDK's options hold (the stand-in keeps them in fields). */
    private static Object option(Object options, String name) throws Exception {
        java.lang.reflect.Field field = options.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(options);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited in vain", i < 200);
            idle(50);
        }
    }

    static void toast(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** The next screen the app starts, waiting for the back end's answer that leads to it. */
    static Intent opened(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        for (int i = 0; intent == null && i < 200; i++) {
            idle(50);
            intent = nextStarted();
        }
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Saves the signed-in user's field as the app does. */
    static void save(User user, String key, Object value) {
        final Object[] done = new Object[1];
        user.put(key, value);
        user.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
    }
}
