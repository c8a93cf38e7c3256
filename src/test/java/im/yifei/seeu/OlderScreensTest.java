package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.module.common.adapter.SquareAdapter;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.prepare.fragment.PrepareSquareFragment;
import im.yifei.seeu.module.prepare.fragment.PrepareStatuesFragment;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.popuwindow.VersionPopu;
import im.yifei.seeu.module.user.activity.PrepareMyPersonalInforActivity;
import im.yifei.seeu.module.user.activity.MyPersonalInforActivity;

/** The older screens of the first commit (issue 15), through their own code, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends AppTest {

    @Test
    public void u13_olderOwnProfile() throws Exception {
        User ann = signedIn("13800000151", "Ann");
        ann.put("followeeCount", 1);
        ann.put("followerCount", 2);
        ann.put("friendsCount", 1);
        save(ann);
        save(photo(ann));
        save(photo(ann));
        Activity profile = launch(new Intent(app(), MyPersonalInforActivity.class));
        until(() -> text(profile, R.id.tv_fans_num).equals("2"));
        assertEquals("1", text(profile, R.id.tv_attention));
        assertEquals("1", text(profile, R.id.tv_friend_num));
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.view_pager);
        assertEquals(1, tabs.getCurrentItem());
        until(() -> text(profile, R.id.tv_nickname).equals("Ann"));
        profile.findViewById(R.id.iv_no_choose_photo).performClick();
        idle(200);
        assertEquals(0, tabs.getCurrentItem());
        AbsListView photos = (AbsListView) profile.findViewById(R.id.gv);
        until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
    }

    @Test
    public void u13_olderOwnProfileStatuses() throws Exception {
        User bo = signedIn("13800000152", "Bo");
        save(status(bo, "first"));
        save(status(bo, "second"));
        Activity profile = launch(new Intent(app(), PrepareMyPersonalInforActivity.class));
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.view_pager);
        Fragment page = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(2);
        until(page::isVisible);
        profile.findViewById(R.id.iv_no_choose_dongtai).performClick();
        idle(200);
        assertEquals(2, tabs.getCurrentItem());
        AbsListView rows = (AbsListView) page.getView().findViewById(R.id.lv);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("second", ((StatusesInfor) rows.getAdapter().getItem(0)).getContent());
        profile.findViewById(R.id.iv_infor_fans).performClick();
        assertEquals(2, nextStarted(ContactsActivity.class).getIntExtra("pageNum", -1));
    }

    @Test
    public void f6_olderFeed() throws Exception {
        User dee = signedIn("13800000153", "Dee");
        save(status(dee, "dee one"));
        save(status(dee, "dee two"));
        User cy = signedIn("13800000154", "Cy");
        save(status(cy, "cy one"));
        follow(cy.getObjectId(), dee.getObjectId());
        cy.put("followeeCount", 1);
        save(cy);
        FragmentActivity host = (FragmentActivity) launch(new Intent(app(), FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PrepareStatuesFragment()).commitNow();
        idle(300);
        ViewPager pages = (ViewPager) host.findViewById(R.id.vp);
        Fragment latest = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0);
        AbsListView rows = (AbsListView) latest.getView().findViewById(R.id.lv);
        until(() -> rows.getAdapter().getCount() == 3);
        assertEquals("cy one", ((StatusesInfor) rows.getAdapter().getItem(0)).getContent());
        host.findViewById(R.id.attentionTV).performClick();
        idle(200);
        Fragment attention = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1);
        AbsListView followed = (AbsListView) attention.getView().findViewById(R.id.lv);
        until(() -> followed.getAdapter() != null && followed.getAdapter().getCount() == 2);
        assertEquals("dee two", ((StatusesInfor) followed.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void f6_olderSquare() throws Exception {
        User eve = signedIn("13800000155", "Eve");
        eve.put("gender", "female");
        save(eve);
        signedIn("13800000156", "Gus");
        FragmentActivity square = (FragmentActivity) launch(new Intent(app(), NewSquareActivity.class));
        Fragment older = new PrepareSquareFragment();
        older.setArguments(new Bundle());
        square.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        RecyclerView rows = (RecyclerView) older.getView().findViewById(R.id.rv);
        until(() -> names(rows).contains("Eve") && names(rows).contains("Gus"));
        older.getView().findViewById(R.id.womanTV).performClick();
        older.getView().findViewById(R.id.sureTV).performClick();
        until(() -> !names(rows).contains("Gus"));
        assertTrue(names(rows).contains("Eve"));
    }

    @Test
    public void versionPopup_offersTheNewVersionAndItsPatch() throws Exception {
        signedIn("13800000157", "Hal");
        Map<String, Object> version = new HashMap<>();
        version.put("versionCode", 30);
        version.put("name", "1.3.0");
        version.put("desc", "faster calls");
        version.put("url", "http://localhost/seeu-1.3.0.apk");
        CloudServer.save("Version", version);
        AVObject patch = new AVObject("SmartUpdatePatch");
        patch.put("oldVersion", 22);
        patch.put("newVersion", 30);
        patch.put("file", new AVFile("22-30.patch", new byte[3 * 1024 * 1024]));
        patch.put("md5", "d41d8cd9");
        save(patch);
        Activity screen = launch(new Intent(app(), FragmentActivity.class));
        new VersionPopu(screen).checkVersion(22);
        until(() -> popup() != null && popup().getContentView().findViewById(R.id.smartTV).getVisibility() == View.VISIBLE);
        assertTrue(popupText(R.id.tv_version_message).startsWith("版本号:1.3.0"));
        assertEquals("faster calls", popupText(R.id.tv_version_content));
        assertEquals("增量更新（3.00 MB）", popupText(R.id.smartTV));
        popup().getContentView().findViewById(R.id.okTV).performClick();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals("http://localhost/seeu-1.3.0.apk", update.getStringExtra("downloadUrl"));
    }

    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    /** The nicknames of the users a square list shows. */
    private static java.util.List<String> names(RecyclerView rows) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (User user : ((SquareAdapter) rows.getAdapter()).getDatas()) {
            if (!user.isFooter) names.add(user.getNickname());
        }
        return names;
    }

    private static void follow(String user, String followee) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("followee", pointer(followee));
        CloudServer.save("_Followee", row);
    }

    private static Map<String, Object> pointer(String id) {
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", id);
        return p;
    }

    private static AVObject status(User source, String content) {
        AVObject status = new AVObject("Status");
        status.put("source", source);
        status.put("content", content);
        status.put("commentCount", 0);
        return status;
    }

    private static AVObject photo(User owner) {
        AVObject photo = new AVObject("Photos");
        photo.put("user", owner);
        photo.put("image", new AVFile("p.png", new byte[]{1, 2, 3}));
        photo.put("addTime", new java.util.Date());
        return photo;
    }

    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited in vain", i < 200);
            idle(50);
        }
    }

    private static void save(AVObject object) {
        final Object[] done = new Object[1];
        object.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
    }
}
