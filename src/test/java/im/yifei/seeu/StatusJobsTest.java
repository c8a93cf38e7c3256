/*
 * Runs the friend-circle screens under Robolectric against a local CloudServer that is reset and
 * reseeded before each test. Most tests write statuses, comments and follows straight into the
 * server through the private helpers. They then open a screen, act on its views, and check both
 * what the screen shows and the rows the server stored. The helpers read list rows by binding
 * fresh views from the adapters rather than reading attached children, so rows count whether or
 * not they are on screen. Waiting relies on idle and until from AppTest, and short idle(20) gaps
 * separate posts whose newest-first order a test later checks.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import me.iwf.photopicker.PhotoPagerActivity;
import im.yifei.seeu.module.statuses.activity.MyFriendCicleActivity;
import im.yifei.seeu.module.statuses.activity.ReleaseDynamicActivity;
import im.yifei.seeu.module.statuses.activity.StatusesNotificationsActivity;
import im.yifei.seeu.module.user2.StatusAcitivity;

/** Section F of the jobs (the friend circle), through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest extends AppTest {

    /** Each job starts from the stored data that it makes. */
    @Before
    public void freshData() throws Exception {
        // The reset must come before the seed load, so each test sees only the seed rows plus its
        // own; exact store counts such as stored("Status").size() depend on this.
        CloudServer.reset();
        CloudServer.loadSeed();
    }

    /**
     * ann follows only bob, so the circle's first page lists both statuses newest first, while the
     * page reached through attentirl lists only bob's.
     */
    @Test
    public void f4_friendCircle() throws Exception {
        User bob = signedIn("13900000041", "Bob");
        User cat = signedIn("13900000042", "Cat");
        User ann = signedIn("13900000043", "Ann");
        follow(ann, bob);
        status(bob, "Sunny day");
        idle(20);
        status(cat, "Rainy day");

        Activity circle = launch(new Intent(app(), MyFriendCicleActivity.class));
        idle(500);
        // The lead overlay shows on the first open and closes on the tap on mImagLeadAddStatues.
        assertEquals(View.VISIBLE, circle.findViewById(R.id.leadRL).getVisibility());
        click(circle, R.id.mImagLeadAddStatues);
        assertEquals(View.GONE, circle.findViewById(R.id.leadRL).getVisibility());
        // Rainy day comes first because it was saved after the 20 ms idle that followed Sunny day.
        until(() -> rows(circle, 0).equals(Arrays.asList("Rainy day", "Sunny day")));
        click(circle, R.id.attentirl);
        until(() -> rows(circle, 1).equals(Arrays.asList("Sunny day")));

        // The add button opens the posting screen and the menu button opens the notifications
        // screen, with nothing stored.
        click(circle, R.id.mAddIV);
        opened(ReleaseDynamicActivity.class);
        click(circle, R.id.mMenuIV);
        opened(StatusesNotificationsActivity.class);
    }

    /**
     * Walks through one status's detail: commenting, replying, liking and unliking, deleting a
     * comment, reporting, opening a picture, and finally deleting the user's own status.
     */
    @Test
    public void f1_status() throws Exception {
        User bob = signedIn("13900000011", "Bob");
        User ann = signedIn("13900000012", "Ann");
        String id = status(bob, "Sunny day");
        idle(20);
        status(ann, "Rainy day");

        Activity circle = launch(new Intent(app(), MyFriendCicleActivity.class));
        until(() -> rows(circle, 0).size() == 2);
        ListView list = list(circle, 0);
        // In the newest-first list, position 1 is bob's older Sunny day, which is not the
        // signed-in user's status, so its delete control is hidden.
        list.performItemClick(null, 1, 1);
        // The request is taken before the detail is launched so that its intent can be paired with
        // the detail's result later, when the circle row is checked.
        IntentForResult opening = shadowOf(circle).getNextStartedActivityForResult();
        Activity detail = launch(opened(FriendsCircleDetailActivity.class));
        assertEquals("Sunny day", text(detail, R.id.statuesContentTV));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.deleteStatusesTV).getVisibility());

        // An empty send is refused with a toast before anything is stored; the send after typing
        // Nice succeeds.
        click(detail, R.id.mImagSend);
        toast("评论内容不能为空");
        type(detail, R.id.et_sendmessage, "Nice");
        click(detail, R.id.mImagSend);
        toast("发表成功");
        until(() -> comments(detail).equals(Arrays.asList("Nice")));
        ListView commentList = detail.findViewById(R.id.lvComment);
        // Position 0 of lvComment is a header, so position 1 is the first comment; tapping it
        // fills the box with a reply prefix naming that comment's author.
        commentList.performItemClick(null, 1, 1);
        assertEquals("@Ann:", text(detail, R.id.et_sendmessage));
        type(detail, R.id.et_sendmessage, "@Ann:and warm");
        click(detail, R.id.mImagSend);
        until(() -> comments(detail).size() == 2);
        // commentCount counts both the plain comment and the reply, giving 2, and only the reply
        // carries a target field.
        assertEquals(2, ((Number) stored("Status", id).get("commentCount")).intValue());
        Map<String, Object> reply = stored("Comments").stream().filter(c -> c.get("target") != null).findFirst().get();
        assertEquals("@Ann:and warm", reply.get("message"));

        // Liking adds ann's id to likesArray; the count shows in cancelPraiseTV while the status
        // is liked (1), and in praiseTV after the like is cancelled (0).
        click(detail, R.id.praiseTV);
        until(() -> stored("Status", id).get("likesArray").toString().contains(ann.getObjectId()));
        assertEquals("1", text(detail, R.id.cancelPraiseTV));
        // the circle's row follows the status's result
        shadowOf(circle).receiveResult(opening.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // A freshly bound row reads the adapter's data after the detail's result arrives, so it
        // must show the like count of 1 and the single image.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cancelPraiseTV).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.cancelPraiseTV)).getText().toString());
        assertEquals(1, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());
        click(detail, R.id.cancelPraiseTV);
        until(() -> !stored("Status", id).get("likesArray").toString().contains(ann.getObjectId()));
        assertEquals("0", text(detail, R.id.praiseTV));
        // The notification written for the like is still in the store after the like is cancelled.
        assertTrue(stored("Notification").stream().anyMatch(n -> "赞了你的动态".equals(n.get("message"))));

        // The delete control is reached through a newly bound view of comment 1; the one comment
        // left is checked both on screen and in the store.
        commentList.getAdapter().getView(1, null, commentList).findViewById(R.id.deleteCommentTV).performClick();
        until(() -> comments(detail).size() == 1);
        assertEquals(1, stored("Comments").size());
        idle(100);
        // Report and the picture grid each only open their screens here; nothing is stored.
        click(detail, R.id.mImagReport);
        opened(im.yifei.seeu.module.common.activity.ReportActivity.class);
        ((android.widget.GridView) detail.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        opened(im.yifei.seeu.module.common.activity.PhotoViewActivity.class);

        // my own status: deleted after the question
        list.performItemClick(null, 0, 0);
        // Position 0 is ann's own Rainy day, so its detail offers delete; confirming with the
        // dialog's positive button deletes the status and finishes the screen, leaving bob's
        // status alone in the store.
        Activity mine = launch(opened(FriendsCircleDetailActivity.class));
        click(mine, R.id.deleteStatusesTV);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_positive).performClick();
        until(mine::isFinishing);
        assertEquals(1, stored("Status").size());
    }

    /**
     * Three comments on ann's status make two notices, so her own comment makes none. They are
     * listed newest first: cat's Stay in, then bob's.
     */
    @Test
    public void f3_notifications() throws Exception {
        User bob = signedIn("13900000031", "Bob");
        User cat = signedIn("13900000032", "Cat");
        User ann = signedIn("13900000033", "Ann");
        String id = status(ann, "Rainy day");
        comment(bob, id, "Take an umbrella");
        idle(20);
        comment(cat, id, "Stay in");
        comment(ann, id, "Thanks");

        Activity circle = launch(new Intent(app(), MyFriendCicleActivity.class));
        // The broadcast named statusesComment lights the red dot, and opening the notices through
        // the menu button clears it.
        app().sendBroadcast(new Intent("statusesComment"));
        idle(100);
        assertEquals(View.VISIBLE, circle.findViewById(R.id.redCircle).getVisibility());
        click(circle, R.id.mMenuIV);
        assertEquals(View.GONE, circle.findViewById(R.id.redCircle).getVisibility());
        Activity notices = launch(opened(StatusesNotificationsActivity.class));
        ListView list = notices.findViewById(R.id.notificationLV);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Cat", ((TextView) first.findViewById(R.id.nicknameTV)).getText().toString());
        assertEquals("Stay in", ((TextView) first.findViewById(R.id.messageTV)).getText().toString());

        // Position 1 is bob's notice; it opens ann's own status, so delete shows.
        list.performItemClick(null, 1, 1);
        Activity detail = launch(opened(FriendsCircleDetailActivity.class));
        until(() -> "Rainy day".equals(text(detail, R.id.statuesContentTV)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.deleteStatusesTV).getVisibility());

        // a finger held on the second notice, then lifted: the question only, the status stays shut
        until(() -> list.getChildCount() == 2);
        // The real child view is used because the touch must land inside its laid-out bounds; y is
        // its vertical centre and x is a fixed 10.
        View second = list.getChildAt(1);
        long t = android.os.SystemClock.uptimeMillis();
        int y = (second.getTop() + second.getBottom()) / 2;
        // DOWN and then UP 1000 ms later, with the looper idled between them, make a long press.
        // It must open no screen, but it shows a popup whose tv_ok removes that notice from both
        // the list and the store, leaving cat's.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        idle(1000);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        idle(300);
        assertNull(nextStarted());
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Stay in", stored("Notification").get(0).get("message"));
        assertEquals(1, stored("Notification").size());
    }

    /**
     * 22 notices arrive 20 to a page. setSelection(19) puts the list at its last row so that a
     * pull-up can load more. The first pull runs with the server stopped and must toast; the
     * second, after the restart, brings all 22.
     */
    @Test
    public void f3_noticesPastTheFirstPage() throws Exception {
        User bob = signedIn("13900000034", "Bob");
        User ann = signedIn("13900000035", "Ann");
        String id = status(ann, "Rainy day");
        for (int i = 0; i < 22; i++) comment(bob, id, "c" + i);

        Activity notices = launch(new Intent(app(), StatusesNotificationsActivity.class));
        ListView list = notices.findViewById(R.id.notificationLV);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        list.setSelection(19);
        idle(200);
        // The port returned here is kept so that start(port) later brings the server back on the
        // same one.
        int port = CloudServer.start(0);
        CloudServer.stop(); // the network is down at the first pull
        pullUp(notices.findViewById(R.id.refresh_view));
        until(() -> ShadowToast.shownToastCount() > 0);
        idle(1500);
        CloudServer.start(port);
        pullUp(notices.findViewById(R.id.refresh_view));
        until(() -> list.getAdapter().getCount() == 22);
    }

    /**
     * Reaches the posting screen the way a user would: the logo screen opens the main screen after
     * the 1100 ms idle, then the square, then the add button.
     */
    @Test
    public void f2_post() throws Exception {
        User ann = signedIn("13900000021", "Ann");
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        click(main, R.id.mImagSquare);
        Activity square = launch(opened(NewSquareActivity.class));
        click(square, R.id.mAddIV);
        Activity post = launch(opened(ReleaseDynamicActivity.class));

        type(post, R.id.et_sendmessage, "Two views");
        // Item 0 of the first emoji page appends the token seen in the stored content, "Two
        // views[e01] ", trailing space included.
        ViewPager faces = post.findViewById(R.id.vPager);
        ((GridView) ((View) faces.getAdapter().instantiateItem(faces, 0)).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Releasing before any picture is chosen only shows a toast.
        click(post, R.id.mReleaseIV);
        toast("请先选择动态图片");
        GridView grid = post.findViewById(R.id.mPicGV);
        // In an empty grid, cell 0 is the add cell; it asks PhotoPickerActivity for at most 9
        // photos.
        grid.performItemClick(null, 0, 0);
        IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(9, picker.intent.getIntExtra("MAX_COUNT", 0));
        // Returning a 32×24 photo and a 2000×2000 photo gives three cells: the two pictures plus
        // the add cell.
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo(post, "a"), photo(post, "b", 2000, 2000)))));
        until(() -> grid.getAdapter().getCount() == 3);
        BitmapFactory.Options big = new BitmapFactory.Options();
        big.inJustDecodeBounds = true;
        // The compressed copy of the 2000-pixel photo decodes at 500 wide, which is 2000 / 4.
        BitmapFactory.decodeFile(ReleaseDynamicActivity.mSelectedCompressImage.get(1), big);
        assertEquals(500, big.outWidth); // read at a quarter of its size
        // Tapping a picture opens the pager preview over both chosen paths.
        grid.performItemClick(null, 1, 1);
        IntentForResult preview = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(PhotoPagerActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(2, preview.intent.getStringArrayListExtra("photos").size());

        // Going back with pictures chosen asks first; cancel keeps the screen open.
        click(post, R.id.mBackIV);
        PopupWindow discard = shadowOf(app()).getLatestPopupWindow();
        assertTrue(discard.isShowing());
        discard.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(post.isFinishing());

        // Release is pressed only after both uploads have been stored as _File rows.
        until(() -> stored("_File").size() == 2);
        idle(500);
        click(post, R.id.mReleaseIV);
        until(post::isFinishing);
        Map<String, Object> status = stored("Status").get(0);
        assertEquals("Two views[e01] ", status.get("content"));
        // source points at ann, images holds both uploads, and commentCount starts at 0.
        assertEquals(ann.getObjectId(), ((Map<?, ?>) status.get("source")).get("objectId"));
        assertEquals(2, ((List<?>) status.get("images")).size());
        assertEquals(0, ((Number) status.get("commentCount")).intValue());
    }

    /**
     * bob's 41 comments are followed, after a 20 ms gap, by ann's two, for 43 in all, shown 20 to
     * a page.
     */
    @Test
    public void f6_commentPages() throws Exception {
        User bob = signedIn("13900000061", "Bob");
        User ann = signedIn("13900000062", "Ann");
        String id = status(bob, "Long talk");
        for (int i = 0; i < 41; i++) comment(bob, id, "c" + i);
        idle(20);
        comment(ann, id, "mine 1");
        comment(ann, id, "mine 2");

        Activity circle = launch(new Intent(app(), MyFriendCicleActivity.class));
        until(() -> rows(circle, 0).size() == 1);
        list(circle, 0).performItemClick(null, 0, 0);
        Activity detail = launch(opened(FriendsCircleDetailActivity.class));
        until(() -> comments(detail).size() == 20);
        ListView commentList = detail.findViewById(R.id.lvComment);
        // Adapter positions are 0 for the header, 1 to 20 for comments and 21 for the footer. Each
        // footer click loads up to 20 more: 20, then 40, then 43.
        View footer = commentList.getAdapter().getView(21, null, commentList);
        footer.performClick();
        until(() -> comments(detail).size() == 40);
        footer.performClick();
        until(() -> comments(detail).size() == 43);

        // two of my comments deleted in quick succession: the second tap comes before the first answer shows
        View first = commentList.getAdapter().getView(1, null, commentList);
        // Newest first, ann's two comments sit at positions 1 and 2. Both rows are bound before
        // any delete, so the second tap uses a view bound before the first delete's answer.
        View second = commentList.getAdapter().getView(2, null, commentList);
        first.findViewById(R.id.deleteCommentTV).performClick();
        // Polls the store rather than the screen, up to 500 × 10 ms, so the second tap follows the
        // first delete on the server but may come before the screen shows it.
        for (int i = 0; i < 500 && stored("Comments").size() > 42; i++) Thread.sleep(10);
        second.findViewById(R.id.deleteCommentTV).performClick();
        until(() -> comments(detail).size() == 41);
        // Both of ann's comments are gone, leaving bob's 41 on screen and in the store.
        assertFalse(comments(detail).contains("mine 1") || comments(detail).contains("mine 2"));
        assertEquals(41, stored("Comments").size());
    }

    /**
     * ann's page lists her statuses newest first and lets her like, unlike and delete them; bob's
     * page, seen by ann, offers neither delete nor add.
     */
    @Test
    public void f5_userStatuses() throws Exception {
        User bob = signedIn("13900000051", "Bob");
        User ann = signedIn("13900000052", "Ann");
        status(bob, "Bob's walk");
        status(ann, "Morning run");
        idle(20);
        String id = status(ann, "Evening swim");

        Activity mine = launch(new Intent(app(), StatusAcitivity.class).putExtra("userid", ann.getObjectId())
                .putExtra("username", "Ann").putExtra("gender", "male"));
        // At start, the overlay is translated down by exactly flexible_space_image_height.
        assertEquals(mine.getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height), mine.findViewById(R.id.overlay).getTranslationY(), 0);
        // The status list is the first child of fl.
        RecyclerView list = (RecyclerView) ((ViewGroup) mine.findViewById(R.id.fl)).getChildAt(0);
        // Waits for both the adapter's count and the laid-out children before any child view is
        // read.
        until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Evening swim", ((TextView) first.findViewById(R.id.contentTV)).getText().toString());
        assertEquals("Morning run", ((TextView) list.getChildAt(1).findViewById(R.id.contentTV)).getText().toString());

        // The like and the unlike are each confirmed in likesArray before the next tap; the unlike
        // waits until cancelPraiseTV is visible.
        first.findViewById(R.id.praiseTV).performClick();
        until(() -> String.valueOf(stored("Status", id).get("likesArray")).contains(ann.getObjectId()));
        until(() -> first.findViewById(R.id.cancelPraiseTV).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.cancelPraiseTV).performClick();
        until(() -> !String.valueOf(stored("Status", id).get("likesArray")).contains(ann.getObjectId()));

        ((GridView) first.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // A status picture opens PhotoViewActivity.
        Activity viewer = launch(opened(im.yifei.seeu.module.common.activity.PhotoViewActivity.class));
        click(viewer, R.id.mImagMenu); // a status's picture is no album photo to delete
        assertEquals(View.GONE, viewer.findViewById(R.id.deleteTV).getVisibility());
        // Deleting through the confirm dialog removes Evening swim from both the list and the
        // store, leaving Bob's walk and Morning run.
        first.findViewById(R.id.deleteStatusesTV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(null, stored("Status", id));
        assertEquals(2, stored("Status").size());

        Activity bobs = launch(new Intent(app(), StatusAcitivity.class).putExtra("userid", bob.getObjectId())
                .putExtra("username", "Bob").putExtra("gender", "male"));
        RecyclerView other = (RecyclerView) ((ViewGroup) bobs.findViewById(R.id.fl)).getChildAt(0);
        // bob's two statuses, seen by ann, show no delete control, and the page shows no add
        // button.
        until(() -> other.getChildCount() == 2);
        assertEquals(View.GONE, other.getChildAt(0).findViewById(R.id.deleteStatusesTV).getVisibility());
        assertEquals(View.GONE, bobs.findViewById(R.id.mAddIV).getVisibility());
    }

    /**
     * Reuses f6_commentPages's phone numbers; this works because every test starts from reset
     * data.
     */
    @Test
    public void f6_othersPhotosStayTheirs() throws Exception {
        User bob = signedIn("13900000061", "Bob");
        User ann = signedIn("13900000062", "Ann");
        status(ann, "Morning run");
        idle(20);
        status(bob, "Sunny day");

        Activity circle = launch(new Intent(app(), MyFriendCicleActivity.class));
        until(() -> rows(circle, 0).equals(Arrays.asList("Sunny day", "Morning run")));
        ListView list = list(circle, 0);
        // Waits for laid-out children so that getChildAt(0) is the bound row for bob's newer
        // status.
        until(() -> list.getChildCount() > 0);
        View bobs = list.getChildAt(0);
        assertEquals("Sunny day", text(bobs, R.id.contentTV));
        // Bob's picture, tapped after Ann's own row was bound last
        ((GridView) bobs.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // isOwn must be false even though ann's own row was bound after bob's.
        assertFalse(opened(im.yifei.seeu.module.common.activity.PhotoViewActivity.class).getBooleanExtra("isOwn", true));
    }

    @Test
    public void f2_nineAtMost() throws Exception {
        signedIn("13900000022", "Ann");
        Activity post = launch(new Intent(app(), ReleaseDynamicActivity.class));
        GridView grid = post.findViewById(R.id.mPicGV);
        // Cell 0 of the empty grid opens the picker.
        grid.performItemClick(null, 0, 0);
        IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        ArrayList<String> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) nine.add(photo(post, "p" + i));
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", nine));
        // Nine photos fill nine cells, plus the add cell at position 9; tapping the add cell shows
        // a toast and starts no picker.
        until(() -> grid.getAdapter().getCount() == 10);
        grid.performItemClick(null, 9, 9);
        toast("已经上传9张了，无法再上传");
        assertEquals(null, shadowOf(post).getNextStartedActivityForResult());
        // all nine upload and post
        until(() -> stored("_File").size() == 9);
        idle(500);
        click(post, R.id.mReleaseIV);
        until(post::isFinishing);
        // All nine uploads end up in the status's images.
        assertEquals(9, ((List<?>) stored("Status").get(0).get("images")).size());
    }

    /**
     * An upload that failed while the server was down is retried on release, and a send that
     * failed keeps the release button usable.
     */
    @Test
    public void f2_uploadAgainAfterAFailure() throws Exception {
        signedIn("13900000023", "Ann");
        Activity post = launch(new Intent(app(), ReleaseDynamicActivity.class));
        GridView grid = post.findViewById(R.id.mPicGV);
        grid.performItemClick(null, 0, 0);
        IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo(post, "a"), photo(post, "b")))));
        // a and b upload as soon as they are chosen, giving 2 _File rows.
        until(() -> stored("_File").size() == 2);
        // b removed in the preview
        grid.performItemClick(null, 0, 0);
        IntentForResult preview = shadowOf(post).getNextStartedActivityForResult();
        // The preview returns only a, so cell 1 becomes the add cell that the next tap opens the
        // picker from.
        shadowOf(post).receiveResult(preview.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo(post, "a")))));
        grid.performItemClick(null, 1, 1);
        picker = shadowOf(post).getNextStartedActivityForResult();
        // The server is stopped while c uploads, so that upload fails and shows a toast.
        int port = CloudServer.start(0);
        CloudServer.stop(); // the network is down while c uploads
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo(post, "c")))));
        until(() -> ShadowToast.shownToastCount() > 0);
        CloudServer.start(port);
        // With c's upload failed, release shows a toast and uploads c again; the store then holds
        // three files, b's included.
        click(post, R.id.mReleaseIV);
        toast("正在上传图片请稍候");
        until(() -> stored("_File").size() == 3);
        idle(500);
        // the network is down again when the status is sent
        CloudServer.stop();
        // The toast count taken before the send tells the failed send's toast apart from earlier
        // ones; afterwards release must still be clickable for another try.
        int shown = ShadowToast.shownToastCount();
        click(post, R.id.mReleaseIV);
        until(() -> ShadowToast.shownToastCount() > shown);
        assertTrue(post.findViewById(R.id.mReleaseIV).isClickable());
        CloudServer.start(port);
        click(post, R.id.mReleaseIV);
        until(post::isFinishing);
        // The status holds only a and c, so 2 images.
        assertEquals(2, ((List<?>) stored("Status").get(0).get("images")).size());
    }

    /** A picture in the phone's gallery. */
    private static String photo(Activity screen, String name) throws Exception {
        // Defaults to 32×24.
        return photo(screen, name, 32, 24);
    }

    /**
     * Writes a blank ARGB_8888 bitmap as PNG into the screen's cache dir and returns its absolute
     * path; reusing a name overwrites the same file.
     */
    private static String photo(Activity screen, String name, int width, int height) throws Exception {
        File file = new File(screen.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Stores a comment row directly. The status pointer copies the user pointer to keep its
     * __type, then overrides className and objectId.
     */
    private static void comment(User user, String status, String message) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("message", message);
        Map<String, Object> p = new HashMap<>(pointer(user));
        p.put("className", "Status");
        p.put("objectId", status);
        row.put("status", p);
        CloudServer.save("Comments", row);
    }

    /**
     * Stores a _Followee row saying that user follows followee.
     */
    private static void follow(User user, User followee) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("followee", pointer(followee));
        CloudServer.save("_Followee", row);
    }

    /** A status as the post stores it: its source, text and one uploaded image. */
    private static String status(User source, String content) {
        // A _File row is saved first so that the image can refer to it by objectId; its url is
        // built from the server URL system property.
        Map<String, Object> file = new HashMap<>();
        file.put("name", "photo.jpg");
        file.put("url", System.getProperty(AVOSCloud.SERVER_URL_PROPERTY) + "/files/photo.jpg");
        Map<String, Object> image = new HashMap<>();
        image.put("__type", "File");
        image.put("objectId", CloudServer.save("_File", file));
        Map<String, Object> row = new HashMap<>();
        row.put("source", pointer(source));
        row.put("content", content);
        row.put("images", Arrays.asList(image));
        return CloudServer.save("Status", row);
    }

    /**
     * A _User pointer in the back end's __type, className and objectId form.
     */
    private static Map<String, Object> pointer(User user) {
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", user.getObjectId());
        return p;
    }

    private static ListView list(Activity circle, int page) {
        // Reaches the page fragment through the activity's pagerAdapter; this throws if the page's
        // view is not yet created, which rows guards against.
        return ((MyFriendCicleActivity) circle).pagerAdapter.getItem(page).getView().findViewById(R.id.lv);
    }

    /** The texts of the rows that a page of the friend circle shows. */
    private static List<String> rows(Activity circle, int page) {
        List<String> texts = new java.util.ArrayList<>();
        // An uncreated page yields an empty list instead of an exception, so until() keeps
        // polling.
        if (((MyFriendCicleActivity) circle).pagerAdapter.getItem(page).getView() == null) return texts;
        ListView list = list(circle, page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is a fresh inflation from the adapter, so rows that are off screen count
            // too.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.contentTV)).getText().toString());
        }
        return texts;
    }

    /** The comments that the status screen lists. */
    private static List<String> comments(Activity detail) {
        ListView list = detail.findViewById(R.id.lvComment);
        List<String> texts = new java.util.ArrayList<>();
        // The first position is a header and the last is a footer, so the comments are count − 2
        // rows starting at position 1.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            View row = list.getAdapter().getView(i + 1, null, list);
            texts.add(((TextView) row.findViewById(R.id.contentTV)).getText().toString());
        }
        return texts;
    }

    private static Map<String, Object> stored(String className, String id) {
        // Returns null when no row has that objectId.
        return stored(className).stream().filter(o -> id.equals(o.get("objectId"))).findFirst().orElse(null);
    }

    private static void toast(String text) {
        // ShadowToast.showedToast matches any toast shown so far in the test, not only the latest
        // one.
        until(() -> ShadowToast.showedToast(text));
    }

    private static List<Map<String, Object>> stored(String className) {
        return CloudServer.objects(className);
    }
}
