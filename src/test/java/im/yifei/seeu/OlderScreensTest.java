/*
 * Drives the app's older screens against the CloudServer back end and checks what they show. Each
 * test first seeds data, either through the AVOS SDK with save, which waits for the SaveCallback
 * and asserts success, or by writing raw rows with CloudServer.save. It then starts an activity,
 * or attaches a fragment to a bare FragmentActivity with commitNow, and waits with until for
 * lists, texts and popups to reflect that data. The private helpers build Status, Photos,
 * _Followee, ShortVideo and ShortVideoLike rows, and link rows to users through pointer maps keyed
 * by objectId. Each test signs in its users in turn and checks the screens of the last one signed
 * in.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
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

import cloudserver.CloudServer;
import im.yifei.seeu.bean.RightMenu;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.module.common.activity.ReceiveFriendAwardActivity;
import im.yifei.seeu.module.common.adapter.SquareAdapter;
import im.yifei.seeu.module.common.fragment.MainRightMenuFragment;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.prepare.fragment.PrepareSquareFragment;
import im.yifei.seeu.module.prepare.fragment.PrepareStatuesFragment;
import im.yifei.seeu.module.ranking.fragment.BoyRankingFragment;
import im.yifei.seeu.module.ranking.fragment.GirlRankingFragment;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.popuwindow.VersionPopu;
import im.yifei.seeu.module.user.activity.PrepareMyPersonalInforActivity;
import im.yifei.seeu.module.user.activity.MyPersonalInforActivity;

/** The older screens of the first commit, through their own code, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends AppTest {

    @Test
    public void u13_olderOwnProfile() throws Exception {
        // Bo and Cy are signed in before Ann, so Ann is the user whose profile opens; only their
        // object ids are kept, for the follow rows.
        String bo = signedIn("13800000171", "Bo").getObjectId();
        String cy = signedIn("13800000172", "Cy").getObjectId();
        User ann = signedIn("13800000151", "Ann");
        follow(ann.getObjectId(), bo); // friends with Bo, a fan in Cy
        follow(bo, ann.getObjectId());
        follow(cy, ann.getObjectId());
        save(photo(ann));
        save(photo(ann));
        Activity profile = launch(new Intent(app(), MyPersonalInforActivity.class));
        // Bo and Cy both follow Ann, so the fan count is 2. Ann follows only Bo, so attention is
        // 1, and Bo is the only one following both ways, so the friend count is 1.
        until(() -> text(profile, R.id.tv_fans_num).equals("2"));
        assertEquals("1", text(profile, R.id.tv_attention));
        assertEquals("1", text(profile, R.id.tv_friend_num));
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.view_pager);
        // The pager opens on tab 1; clicking the photo icon must move it to tab 0.
        assertEquals(1, tabs.getCurrentItem());
        until(() -> text(profile, R.id.tv_nickname).equals("Ann"));
        profile.findViewById(R.id.iv_no_choose_photo).performClick();
        // idle gives the pager time to switch pages before getCurrentItem is read.
        idle(200);
        assertEquals(0, tabs.getCurrentItem());
        AbsListView photos = (AbsListView) profile.findViewById(R.id.gv);
        // The grid's adapter can still be null while the photos query runs, so null is checked
        // before the count is compared with the two saved Photos rows.
        until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
    }

    @Test
    public void u13_olderOwnProfileStatuses() throws Exception {
        User bo = signedIn("13800000152", "Bo");
        save(status(bo, "first"));
        save(status(bo, "second"));
        Activity profile = launch(new Intent(app(), PrepareMyPersonalInforActivity.class));
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.view_pager);
        // Page 2 of the pager holds the statuses list. The fragment is taken from the adapter and
        // awaited until visible, because its view is read later.
        Fragment page = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(2);
        until(page::isVisible);
        profile.findViewById(R.id.iv_no_choose_dongtai).performClick();
        idle(200);
        assertEquals(2, tabs.getCurrentItem());
        AbsListView rows = (AbsListView) page.getView().findViewById(R.id.lv);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Statuses are listed newest first: second was saved after first, so it sits at position
        // 0.
        assertEquals("second", ((StatusesInfor) rows.getAdapter().getItem(0)).getContent());
        profile.findViewById(R.id.iv_infor_fans).performClick();
        // The fans icon starts ContactsActivity with pageNum 2; the default of -1 makes a missing
        // extra fail the assertion.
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
        // A bare FragmentActivity hosts the fragment, and commitNow makes its view exist before
        // the pager is looked up.
        FragmentActivity host = (FragmentActivity) launch(new Intent(app(), FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PrepareStatuesFragment()).commitNow();
        idle(300);
        ViewPager pages = (ViewPager) host.findViewById(R.id.vp);
        Fragment latest = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0);
        AbsListView rows = (AbsListView) latest.getView().findViewById(R.id.lv);
        // The latest page lists all three statuses of both users. Cy's was saved last, so it is
        // first.
        until(() -> rows.getAdapter().getCount() == 3);
        assertEquals("cy one", ((StatusesInfor) rows.getAdapter().getItem(0)).getContent());
        // The attention tab shows only followed users' statuses. Cy, signed in last, follows Dee,
        // so Dee's two appear, newest first.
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
        // Only Eve has a gender stored; Gus, signed in afterwards, has none, so a filter on women
        // keeps Eve and drops him.
        eve.put("gender", "female");
        save(eve);
        signedIn("13800000156", "Gus");
        FragmentActivity square = (FragmentActivity) launch(new Intent(app(), NewSquareActivity.class));
        Fragment older = new PrepareSquareFragment();
        older.setArguments(new Bundle());
        square.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        RecyclerView rows = (RecyclerView) older.getView().findViewById(R.id.rv);
        // names skips footer rows, so only users count; both must appear before the filter is
        // applied.
        until(() -> names(rows).contains("Eve") && names(rows).contains("Gus"));
        // Choosing women and then confirming reloads the list; the wait ends once Gus is gone, and
        // Eve must still be there.
        older.getView().findViewById(R.id.womanTV).performClick();
        older.getView().findViewById(R.id.sureTV).performClick();
        until(() -> !names(rows).contains("Gus"));
        assertTrue(names(rows).contains("Eve"));
    }

    @Test
    public void versionPopup_offersTheNewVersionAndItsPatch() throws Exception {
        signedIn("13800000157", "Hal");
        Map<String, Object> version = new HashMap<>();
        // The stored versionCode 30 is newer than the 22 passed to checkVersion, so an update is
        // offered.
        version.put("versionCode", 30);
        version.put("name", "1.3.0");
        version.put("desc", "faster calls");
        version.put("url", "http://localhost/seeu-1.3.0.apk");
        CloudServer.save("Version", version);
        AVObject patch = new AVObject("SmartUpdatePatch");
        // The patch goes from 22 to 30, matching both the installed code given to checkVersion and
        // the stored version, so the incremental option is shown.
        patch.put("oldVersion", 22);
        patch.put("newVersion", 30);
        // The patch file holds 3 * 1024 * 1024 = 3,145,728 bytes; divided by 1,048,576 this is
        // 3.00, the size the popup's smartTV text is expected to show.
        patch.put("file", new AVFile("22-30.patch", new byte[3 * 1024 * 1024]));
        patch.put("md5", "d41d8cd9");
        save(patch);
        Activity screen = launch(new Intent(app(), FragmentActivity.class));
        new VersionPopu(screen).checkVersion(22);
        // The popup exists before the patch lookup ends, so the wait is for smartTV to become
        // visible, not only for the popup.
        until(() -> popup() != null && popup().getContentView().findViewById(R.id.smartTV).getVisibility() == View.VISIBLE);
        assertTrue(popupText(R.id.tv_version_message).startsWith("版本号:1.3.0"));
        assertEquals("faster calls", popupText(R.id.tv_version_content));
        assertEquals("增量更新（3.00 MB）", popupText(R.id.smartTV));
        popup().getContentView().findViewById(R.id.okTV).performClick();
        // Confirming starts a service whose downloadUrl is the full package URL of the stored
        // version.
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals("http://localhost/seeu-1.3.0.apk", update.getStringExtra("downloadUrl"));
    }

    @Test
    public void olderSideMenu_showsTheUserAndOpensItsEntries() throws Exception {
        signedIn("13800000158", "Ida");
        FragmentActivity host = (FragmentActivity) launch(new Intent(app(), FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainRightMenuFragment()).commitNow();
        idle(300);
        assertEquals("Ida", text(host, R.id.name_tv));
        ListView menu = (ListView) host.findViewById(R.id.mListView);
        java.util.List<String> entries = new java.util.ArrayList<>();
        // Each menu row is a RightMenu bean; its names are collected so entries can be found by
        // name rather than by a fixed position.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) entries.add(((RightMenu) menu.getAdapter().getItem(i)).getName());
        assertTrue(entries.containsAll(java.util.Arrays.asList("个人资料", "我的账户", "推荐好友", "设置", "帮助")));
        // The view passed is null and the position comes from indexOf; the containsAll check above
        // ensures both names are present, so indexOf never gives -1 here.
        menu.performItemClick(null, entries.indexOf("我的账户"), 0);
        nextStarted(AccountActivity.class);
        menu.performItemClick(null, entries.indexOf("推荐好友"), 0);
        // This entry opens a popup instead of a screen; its reward button then starts
        // ReceiveFriendAwardActivity and the popup must be closed.
        until(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.share_reward).performClick();
        nextStarted(ReceiveFriendAwardActivity.class);
        assertFalse(popup().isShowing());
    }

    @Test
    public void olderRankings_showTheMostLikedOfEachGender() throws Exception {
        // The three-argument signedIn also stores the gender on which the two ranking lists split
        // users.
        User fay = signedIn("13800000159", "Fay", "female");
        User jon = signedIn("13800000160", "Jon", "male");
        User kai = signedIn("13800000161", "Kai", "male");
        // likes(owner, n, liker): Jon gets 1 like from Fay, Kai gets 3 from Fay, and Fay gets 2
        // from Kai. The boys' list is therefore Kai 3, Jon 1, most likes first, and the girls'
        // list is Fay 2.
        likes(jon, 1, fay);
        likes(kai, 3, fay);
        likes(fay, 2, kai);
        FragmentActivity host = (FragmentActivity) launch(new Intent(app(), FragmentActivity.class));
        Fragment boys = new BoyRankingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, boys).commitNow();
        ListView men = (ListView) boys.getView().findViewById(R.id.rankingLV);
        until(() -> ranked(men).equals(java.util.Arrays.asList("Kai 3", "Jon 1")));
        Fragment girls = new GirlRankingFragment();
        // replace swaps the girls' fragment into the same container in place of the boys' one.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, girls).commitNow();
        ListView women = (ListView) girls.getView().findViewById(R.id.rankingLV);
        until(() -> ranked(women).equals(java.util.Arrays.asList("Fay 2")));
    }

    /** "nickname likes" of each ranked row. */
    private static java.util.List<String> ranked(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // A null adapter yields an empty list, which lets until keep polling. Each row is built
        // with a null convertView, so every call inflates a fresh row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.nickNameTV)).getText() + " " + ((TextView) row.findViewById(R.id.likeNumTV)).getText());
        }
        return rows;
    }

    private static User signedIn(String phone, String nickname, String gender) throws Exception {
        // The gender is put on the signed-in user and saved through save, which fails the test if
        // the SDK reports an error.
        User user = signedIn(phone, nickname);
        user.put("gender", gender);
        save(user);
        return user;
    }

    /** n likes by the liker on a new video of the owner. */
    private static void likes(User owner, int n, User liker) {
        // A ShortVideo row owned by the owner is stored first, and every like points at it.
        Map<String, Object> video = new HashMap<>();
        video.put("user", pointer(owner.getObjectId()));
        // The video's pointer is copied into a new HashMap before className is put, so the map
        // returned by pointer is not changed; the copy names ShortVideo as the class the like's
        // video field points into.
        Map<String, Object> clip = new HashMap<>(pointer(CloudServer.save("ShortVideo", video)));
        clip.put("className", "ShortVideo");
        // Each pass stores one ShortVideoLike row from the liker, so n rows give the owner n
        // likes.
        for (int i = 0; i < n; i++) {
            Map<String, Object> like = new HashMap<>();
            like.put("user", pointer(liker.getObjectId()));
            like.put("video", clip);
            CloudServer.save("ShortVideoLike", like);
        }
    }

    private static PopupWindow popup() {
        // Returns the latest PopupWindow that Robolectric recorded for the application, or null
        // before any has been shown.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static String popupText(int id) {
        // Assumes a popup has been shown and that the id is a TextView in its content view.
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    /** The nicknames of the users a square list shows. */
    private static java.util.List<String> names(RecyclerView rows) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // The adapter's data includes footer placeholders flagged isFooter; they are skipped so
        // only real users' nicknames are returned.
        for (User user : ((SquareAdapter) rows.getAdapter()).getDatas()) {
            if (!user.isFooter) names.add(user.getNickname());
        }
        return names;
    }

    /**
     * Writes a _Followee row straight to CloudServer in which user follows followee, both given as
     * pointers by objectId.
     */
    private static void follow(String user, String followee) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("followee", pointer(followee));
        CloudServer.save("_Followee", row);
    }

    /**
     * Builds an unsaved Status with a comment count of 0; callers pass it to save.
     */
    private static AVObject status(User source, String content) {
        AVObject status = new AVObject("Status");
        status.put("source", source);
        status.put("content", content);
        status.put("commentCount", 0);
        return status;
    }

    /**
     * Builds an unsaved Photos row with a three-byte image file and the current time as addTime.
     */
    private static AVObject photo(User owner) {
        AVObject photo = new AVObject("Photos");
        photo.put("user", owner);
        photo.put("image", new AVFile("p.png", new byte[]{1, 2, 3}));
        photo.put("addTime", new java.util.Date());
        return photo;
    }


    private static void save(AVObject object) {
        // A one-element array lets the callback hand back its outcome: the string saved, or the
        // exception.
        final Object[] done = new Object[1];
        object.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        // Waits for the callback, then asserts; on failure the message shows the exception that
        // the SDK returned.
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
    }
}
