/*
 * Exercises the home grid and short-video screens from the start. Tests seed rows straight into
 * CloudServer through video, comment, like and event, sign a user in, and reach the main screen
 * through mainScreen, which goes through LogoActivity and then PrepareMainActivity. They then
 * drive views and check stored rows through rows. Waiting relies on the inherited until and idle,
 * and every seeding helper sleeps a few milliseconds after saving so later rows are newer, which
 * the newest-first assertions depend on. Each test signs in under its own phone numbers.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ListView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.SaveCallback;
import com.duanqu.qupai.sdk.android.RecordPageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duanqu.qupaisample.result.RecordResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cloudserver.CloudServer;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import util.AppConfig;
import de.greenrobot.event.EventBus;
import im.yifei.seeu.bean.VideoUploadEvent;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.activity.VersionWebViewActivity;
import im.yifei.seeu.module.prepare.BanarDetailActivity;
import im.yifei.seeu.module.video.VideoUploadServiceWithProgress;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.common.activity.MessageActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.ThumBigViewActivity;
import im.yifei.seeu.module.video.VideoCommentActivity;
import im.yifei.seeu.module.video.VideoEditor;
import im.yifei.seeu.module.video.VideoNotiFicationActivity;
import im.yifei.seeu.module.video.model.VideoComment;
import im.yifei.seeu.module.video.VideoUploadService;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;

/** Section H of the jobs: the home grid and short videos, from the start, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

    @Test
    public void h1_browseTheHomeGrid() throws Exception {
        User bob = signedIn("13800000201", "Bob");
        // Bob's avatar is uploaded and saved on his row before his two videos are stored, the
        // second being newer.
        AVFile avatar = file("bob.png");
        bob.put("avatar", avatar);
        bob.save();
        video(bob, "first clip");
        video(bob, "second clip");
        signedIn("13800000202", "Amy");
        Activity main = mainScreen();
        RecyclerView grid = main.findViewById(R.id.rv);
        // The grid holds a header cell at position 0 and a footer after the videos, so two videos
        // give at least 4 cells. Position 1 is the newest video ("second clip") and position 2 the
        // older one.
        until(() -> grid.getAdapter().getItemCount() >= 4);
        idle(300);
        assertEquals("second clip", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.signature));
        // Waits until the image loader's disk cache holds a file for the avatar's URL.
        until(() -> ImageLoader.getInstance().getDiskCache().get(avatar.getUrl()).exists()); // the cells show Bob's avatar
        assertEquals("first clip", text(grid.findViewHolderForAdapterPosition(2).itemView, R.id.signature));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("second clip", ((Video) opened(PlayVideoActivity.class).getParcelableExtra("video")).getDescription());

        int[] buttons = {R.id.mImagMsg, R.id.mImagSquare, R.id.mImagInfor, R.id.mImagContact, R.id.mImagVideo};
        Class<?>[] screens = {MessageActivity.class, NewSquareActivity.class, MenuActivity.class, ContactsActivity.class, VideoCallActivity.class};
        // The two arrays run in parallel: button i must open screen i, checked by the opened
        // intent's class name.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(null).getComponent().getClassName());
        }

        // Switching to "latest" is a tap on recommendTV, then on lastRV. It flips which label
        // shows, and the grid must load at least 4 cells again.
        main.findViewById(R.id.recommendTV).performClick(); // the header offers "latest"
        main.findViewById(R.id.lastRV).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lastTV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recommendTV).getVisibility());
        until(() -> grid.getAdapter().getItemCount() >= 4);

        // Raising the comment counter, then sending the patComment broadcast, must update the
        // badge to "1".
        PrefsHelper.incrementPatRead(main);
        main.sendBroadcast(new Intent("patComment"));
        idle(100);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.unread_msg_number));
        // The first back press only shows the press-again toast. The second one finishes the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void h3h4_recordEditAndPublish() throws Exception {
        User amy = signedIn("13800000203", "Amy");
        // Two events are stored. The list shows the newer Winter first, so clicking position 1
        // picks Summer, which the saved video's event pointer later confirms.
        String summer = event("Summer", "summer.png");
        event("Winter", "winter.png");
        Activity main = mainScreen();
        main.findViewById(R.id.fab).performClick();
        // The fab starts RecordPageActivity for a result. Launching that intent yields its result
        // intent, and feeding that back to main makes main start the editor for a result.
        IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecordPageActivity.class.getName(), record.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, shadowOf(launch(record.intent)).getResultIntent());
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        Activity editor = launch(edit.intent);
        ListView events = editor.findViewById(R.id.lv_match);
        until(() -> events.getAdapter().getCount() == 2);
        assertEquals("Winter", ((Map<?, ?>) events.getAdapter().getItem(0)).get("name"));
        events.performItemClick(null, 1, 1);

        Gallery covers = editor.findViewById(R.id.fancyCoverFlow);
        // Cover positions lie in a large range: 1000 opens the viewer on the second of three
        // thumbnails ("2/3"), and answering with code 333 and position 2 moves the selection to
        // 1001.
        covers.performItemClick(covers.getSelectedView(), 1000, 1000);
        IntentForResult big = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ThumBigViewActivity.class.getName(), big.intent.getComponent().getClassName());
        // the viewer opens on the cover's own thumbnail, the second of three
        assertEquals("2/3", text(launch(big.intent), R.id.photopicturedetail_title));
        shadowOf(editor).receiveResult(big.intent, 333, new Intent().putExtra("position", 2));
        assertEquals(1001, covers.getSelectedItemPosition());

        EditText description = editor.findViewById(R.id.et);
        // An over-long description shows the over-length toast and keeps the editor open. A short
        // one lets submit finish the editor.
        description.setText("a very long description that goes on and on");
        editor.findViewById(R.id.tv_submit).performClick();
        assertEquals("亲，超字数了哦，千言万语不如在视频中表达吧~", ShadowToast.getTextOfLatestToast());
        description.setText("beach day");
        editor.findViewById(R.id.tv_submit).performClick();
        assertTrue(editor.isFinishing());

        // The editor's result, fed to main, starts VideoUploadService. The clip's bytes are read
        // before the upload so the stored url's content can be compared to them.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Intent upload = started(VideoUploadService.class);
        byte[] clip = Files.readAllBytes(new File(upload.getStringExtra("videoPath")).toPath());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and started here. The wait ends when Amy has one ShortVideo row and the
        // stored upload status is back to 0.
        Robolectric.buildService(VideoUploadService.class, upload).create().startCommand(0, 1);
        until(() -> rows("ShortVideo", "user", amy.getObjectId()).size() == 1 && PrefsHelper.getVideoStatus(main) == 0);
        Map<String, Object> video = rows("ShortVideo", "user", amy.getObjectId()).get(0);
        assertEquals("beach day", video.get("description"));
        // Pointer fields are stored as maps, so the user and event are compared through their
        // objectId.
        assertEquals(amy.getObjectId(), ((Map<?, ?>) video.get("user")).get("objectId"));
        assertEquals(summer, ((Map<?, ?>) video.get("event")).get("objectId"));
        until(() -> AppConfig.currentUser != null && AppConfig.currentUser.getVideos().size() == 1); // my profile's videos
        // Downloads the saved url and checks that its bytes are exactly the recorded clip.
        try (InputStream in = new URL((String) video.get("url")).openStream()) {
            assertTrue(Arrays.equals(clip, in.readAllBytes()));
        }
    }

    @Test
    public void h6_watchLikeAndComment() throws Exception {
        User bob = signedIn("13800000204", "Bob");
        String clip = video(bob, "clip");
        comment(bob, clip, "my first words");
        User amy = signedIn("13800000205", "Amy");
        Activity play = playFromGrid();
        ListView list = play.findViewById(R.id.lvComment);
        // Opening the video counts one play: playTimes goes from the 0 that video() stores to 1.
        until(() -> list.getAdapter().getCount() == 3);
        until(() -> ((Number) rows("ShortVideo", "objectId", clip).get(0).get("playTimes")).intValue() == 1);

        View like = play.findViewById(R.id.likeTab);
        // The like tab gets a tag once its state has loaded. The first click creates one
        // ShortVideoLike row and shows a count of "1", and the second click removes the row.
        until(() -> like.getTag() != null);
        idle(500); // the like count has come too
        like.performClick();
        until(() -> rows("ShortVideoLike", "video", clip).size() == 1);
        until(() -> "1".equals(text(play.getWindow().getDecorView(), R.id.likeCount)));
        like.performClick();
        until(() -> rows("ShortVideoLike", "video", clip).isEmpty());

        play.findViewById(R.id.commentTab).performClick();
        // Sending with an empty input shows the empty-comment toast and stores nothing.
        play.findViewById(R.id.mImagSend).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText input = play.findViewById(R.id.et_sendmessage);
        input.setText("nice view");
        ViewPager faces = play.findViewById(R.id.vPager);
        ((GridView) ((View) faces.getAdapter().instantiateItem(faces, 0)).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals("nice view[e01] ", input.getText().toString());
        play.findViewById(R.id.mImagSend).performClick();
        until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clicking Bob's row prefills "@Bob:". The third VideoComments row (Bob's, Amy's first,
        // then this reply) must hold the full text, a target and Amy as its user.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // a reply to Bob's comment
        assertEquals("@Bob:", input.getText().toString());
        input.append("thanks");
        play.findViewById(R.id.mImagSend).performClick();
        until(() -> rows("VideoComments", "shortVideo", clip).size() == 3);
        Map<String, Object> reply = rows("VideoComments", "shortVideo", clip).get(2);
        assertEquals("@Bob:thanks", reply.get("message"));
        assertNotNull(reply.get("target"));
        assertEquals(amy.getObjectId(), ((Map<?, ?>) reply.get("user")).get("objectId"));

        // The delete button on row 1 removes one stored comment, so three rows become two.
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteCommentTV).performClick();
        until(() -> rows("VideoComments", "shortVideo", clip).size() == 2);
    }

    @Test
    public void h6_followCallReportShare() throws Exception {
        User bob = signedIn("13800000206", "Bob");
        video(bob, "clip");
        User amy = signedIn("13800000207", "Amy");
        Activity play = playFromGrid();
        TextView follow = play.findViewById(R.id.tv_attention);
        // Following toggles the label between its two texts, with one _Followee row for Amy after
        // the first click and none after the second.
        until(() -> "关注Ta".equals(follow.getText().toString()));
        follow.performClick();
        until(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals(1, rows("_Followee", "user", amy.getObjectId()).size());
        follow.performClick();
        until(() -> "关注Ta".equals(follow.getText().toString()));
        assertTrue(rows("_Followee", "user", amy.getObjectId()).isEmpty());

        // The info area opens the uploader's profile under "userid". On another user's video, the
        // report dialog's button opens ReportActivity under "userId".
        play.findViewById(R.id.rl_video_info).performClick();
        assertEquals(bob.getObjectId(), opened(OtherUserActivity.class).getStringExtra("userid"));
        play.findViewById(R.id.mImagReport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportOrdelete).performClick();
        assertEquals(bob.getObjectId(), opened(ReportActivity.class).getStringExtra("userId"));
        play.findViewById(R.id.shareTab).performClick();
        // The share popup's SMS entry ends in the not-installed toast, since no SMS client is
        // present.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_sms).performClick();
        until(() -> "ShortMessage client is not installed".equals(ShadowToast.getTextOfLatestToast()));
        play.findViewById(R.id.videoTab).performClick();
        // On another user's video, the video tab leads to a DeleteDialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof DeleteDialog);
    }

    @Test
    public void h6_deleteMyOwnVideo() throws Exception {
        User bob = signedIn("13800000208", "Bob");
        String clip = video(bob, "clip");
        comment(bob, clip, "my own words");
        Activity play = playFromGrid();
        // Bob is the current user and the newest grid video is his own, so the video tab only
        // shows the refusal toast.
        play.findViewById(R.id.videoTab).performClick();
        assertEquals("不能与自己视频，请找其他妹子帅哥哦！", ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.mImagReport).performClick();
        // On his own video, the same dialog button deletes instead of reporting: the screen
        // finishes, and the video and its comment are both gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.reportOrdelete).performClick();
        until(play::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("ShortVideo", "objectId", clip).isEmpty());
        assertTrue(rows("VideoComments", "shortVideo", clip).isEmpty());
    }

    @Test
    public void h7_commentsOnAVideo() throws Exception {
        User bob = signedIn("13800000209", "Bob");
        String clip = video(bob, "clip");
        comment(bob, clip, "first");
        User carl = signedIn("13800000210", "Carl");
        comment(carl, clip, "second");
        signedIn("13800000211", "Amy");
        // Carl's comment is the second stored row. It is fetched with its user included and passed
        // with the stored video, so the screen opens as a reply to it.
        VideoComment carls = AVQuery.getQuery(VideoComment.class).include("user").get(rows("VideoComments", "shortVideo", clip).get(1).get("objectId").toString());
        Activity comments = launch(new Intent(app(), VideoCommentActivity.class).putExtra("video", stored(clip)).putExtra("comment", carls));
        ListView list = comments.findViewById(R.id.lv);
        until(() -> list.getAdapter().getCount() == 2);
        EditText input = comments.findViewById(R.id.et_sendmessage);
        // The input opens prefilled with "@Carl:". The reply's target must point at Carl's
        // comment, and list item 1 must be his.
        assertEquals("@Carl:", input.getText().toString());
        input.append("agreed");
        comments.findViewById(R.id.mImagSend).performClick();
        until(() -> list.getAdapter().getCount() == 3);
        Map<String, Object> reply = rows("VideoComments", "shortVideo", clip).get(2);
        assertEquals("@Carl:agreed", reply.get("message"));
        assertEquals(carls.getObjectId(), ((Map<?, ?>) reply.get("target")).get("objectId"));
        assertEquals(carl.getObjectId(), ((VideoComment) list.getAdapter().getItem(1)).getUser().getObjectId());
    }

    @Test
    public void h8h9_noticesOnMyVideos() throws Exception {
        User bob = signedIn("13800000212", "Bob");
        User amy = signedIn("13800000213", "Amy");
        String beach = video(amy, "beach");
        String hills = video(amy, "hills");
        // Amy's own comment produces no notice. Bob's two comments and his like give counters of 2
        // and 1, and the message screen's notice text shows their sum, 3.
        comment(amy, beach, "my own words");
        comment(bob, beach, "nice beach");
        comment(bob, hills, "nice hills");
        like(bob, beach);
        Activity main = mainScreen();
        // signed in to chat, the back end's notices of Bob's two comments and his like arrive
        until(() -> PrefsHelper.getPatLikedRead(app()) == 1 && PrefsHelper.getPatRead(app()) == 2);
        click(main, R.id.mImagMsg);
        Activity messages = launch(opened(MessageActivity.class));
        assertEquals(app().getString(R.string.message_video_notice, 3), text(messages.getWindow().getDecorView(), R.id.tv_message_video_notice));

        click(messages, R.id.tv_message_video_notice);
        Activity notices = launch(opened(VideoNotiFicationActivity.class));
        ListView list = notices.findViewById(R.id.notificationLV);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Long-clicking row 1 and confirming hides the notice: the list drops from 3 to 2, and the
        // hills comment is flagged noticeDeleted instead of being removed. Row 0 is the like entry
        // and row 1 Bob's newest comment, on hills, so the remaining row 1 opens beach.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(Boolean.TRUE, rows("VideoComments", "shortVideo", hills).get(0).get("noticeDeleted"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("beach", ((Video) opened(PlayVideoActivity.class).getParcelableExtra("video")).getDescription());

        // Row 0 opens the likes list for a result. Hiding its one row flags the ShortVideoLike row
        // the same way.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity likes = launch(shadowOf(notices).getNextStartedActivityForResult().intent);
        ListView likeList = likes.findViewById(R.id.notificationLV);
        until(() -> likeList.getAdapter() != null && likeList.getAdapter().getCount() == 1);
        likeList.getOnItemLongClickListener().onItemLongClick(likeList, likeList.getAdapter().getView(0, null, likeList), 0, 0);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        until(() -> likeList.getAdapter().getCount() == 0);
        assertEquals(Boolean.TRUE, rows("ShortVideoLike", "video", beach).get(0).get("noticeDeleted"));
    }

    @Test
    public void h2_bannerPage() throws Exception {
        signedIn("13800000214", "Amy");
        RecyclerView grid = mainScreen().findViewById(R.id.rv);
        until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // The header cell at position 0 has its pager hidden.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vPager).getVisibility());

        // The uploaded file's URL serves as the page to load. The title received by the chrome
        // client must fill the screen's title view.
        String page = file("summer.html").getUrl();
        Activity banner = launch(new Intent(app(), BanarDetailActivity.class).putExtra("webUrl", page));
        WebView web = banner.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Summer event");
        assertEquals("Summer event", text(banner.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void h5_uploadWithProgress() throws Exception {
        User amy = signedIn("13800000215", "Amy");
        File clip = new File(app().getFilesDir(), "clip.mp4");
        File thumb = new File(app().getFilesDir(), "clip.jpg");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Files.write(thumb.toPath(), new byte[]{1, 2, 3});
        // UploadProgress collects every progress value posted on the EventBus, starting from its
        // construction.
        List<Integer> progress = new UploadProgress().seen;
        Intent upload = new Intent(app(), VideoUploadServiceWithProgress.class).putExtra("thum", thumb.getPath())
                .putExtra("videoPath", clip.getPath()).putExtra("description", "hills").putExtra("address", "Hangzhou");
        Robolectric.buildService(VideoUploadServiceWithProgress.class, upload).create().startCommand(0, 1);
        // The wait ends when 101 arrives, and 100 must also have been posted by then. The stored
        // row keeps the address extra, and its url serves the clip's exact bytes.
        until(() -> progress.contains(101));
        assertTrue(progress.contains(100));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> video = rows("ShortVideo", "user", amy.getObjectId()).get(0);
        assertEquals("Hangzhou", video.get("address"));
        try (InputStream in = new URL((String) video.get("url")).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void h10_downloadPage() throws Exception {
        Activity download = launch(new Intent(app(), VersionWebViewActivity.class));
        WebView web = download.findViewById(R.id.wb_version);
        // The page loads a URL ending in /dashboard. A download start must become an ACTION_VIEW
        // intent for the file's URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/dashboard"));
        shadowOf(web).getDownloadListener().onDownloadStart("https://download.example/seeu.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://download.example/seeu.apk", open.getDataString());

        // the page lives on while the screen pauses and resumes, and goes with the screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(download);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(download);
        assertFalse(shadowOf(web).wasDestroyCalled());
        download.finish();
        destroyFinished(download);
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void rule_gridPagesOf21NewestFirst() throws Exception {
        User bob = signedIn("13800000216", "Bob");
        // Stores 22 videos 2 ms apart so their times differ. The first page shows 21 of them plus
        // the header and footer, 23 cells, with "clip 22" newest at position 1.
        for (int i = 1; i <= 22; i++) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("user", pointer(bob.getObjectId()));
            fields.put("description", "clip " + i);
            CloudServer.save("ShortVideo", fields);
            Thread.sleep(2);
        }
        signedIn("13800000217", "Amy");
        RecyclerView grid = mainScreen().findViewById(R.id.rv);
        until(() -> grid.getAdapter().getItemCount() == 23);
        idle(300);
        assertEquals("clip 22", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.signature));
        int stored = CloudServer.objects("ShortVideo").size();
        // Scrolls by 2000 px at most 50 times until every stored ShortVideo, including other
        // tests' rows, is loaded plus the two extra cells. The footer then shows the no-more text.
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() < stored + 2; i++) {
            grid.scrollBy(0, 2000);
            idle(100);
        }
        assertEquals(stored + 2, grid.getAdapter().getItemCount());
        grid.scrollToPosition(stored + 1);
        idle(300);
        assertEquals("暂无更多", text(grid.findViewHolderForAdapterPosition(stored + 1).itemView, R.id.xlistview_footer_hint_textview));
    }

    @Test
    public void rule_aFailedUploadOffersReupload() throws Exception {
        signedIn("13800000218", "Amy");
        Activity main = mainScreen();
        // The paths point to missing files, so the upload fails. The main screen must show the
        // reupload view, store status 1 and keep the description, and tapping reupload opens
        // NewPersonalActivity.
        Intent upload = new Intent().putExtra("thum", "/missing.jpg").putExtra("videoPath", "/missing.mp4").putExtra("description", "lost");
        VideoUploadService.start(main, upload);
        Robolectric.buildService(VideoUploadService.class, started(VideoUploadService.class)).create().startCommand(0, 1);
        View reupload = main.findViewById(R.id.tv_video_reupload);
        until(() -> reupload.getVisibility() == View.VISIBLE);
        assertEquals(1, PrefsHelper.getVideoStatus(main));
        assertEquals("lost", PrefsHelper.getVideoUploadInfo(main).get("description"));
        reupload.performClick();
        opened(NewPersonalActivity.class);
    }

    @Test
    public void rule_aDraftIsOfferedAgainOnReturn() throws Exception {
        signedIn("13800000219", "Amy");
        Activity main = mainScreen();
        main.findViewById(R.id.fab).performClick();
        IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        Intent recorded = shadowOf(launch(record.intent)).getResultIntent();
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, recorded);
        assertEquals(VideoEditor.class.getName(), nextStarted().getComponent().getClassName());
        nextStarted(RecordPageActivity.class);
        // The recording's result has already started VideoEditor when the process ends.
        endProcess(); // the app ends while the editor is open

        // On return, the main screen offers the draft in a dialog. Its positive button starts
        // VideoEditor with the recorded path inside the "data" intent's "qupai.edit.result"
        // bundle.
        Activity again = mainScreen();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("继续编辑", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent edit = nextStarted(VideoEditor.class);
        Bundle draft = ((Intent) edit.getParcelableExtra("data")).getBundleExtra("qupai.edit.result");
        assertEquals(new RecordResult(recorded).getPath(), draft.getString("path"));
    }

    @Test
    public void rule_onlyAPublishedVideoIsShared() throws Exception {
        User bob = signedIn("13800000220", "Bob");
        // A check value other than the one video() stores by default makes sharing refuse with a
        // toast.
        video(bob, "clip", "审核中");
        Activity play = playFromGrid();
        play.findViewById(R.id.shareTab).performClick();
        assertEquals("你的视频正在审核之中，暂时无法分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rule_theSignComesFromTheBackEnd() throws Exception {
        signedIn("13800000221", "Amy");
        mainScreen();
        until(() -> User.getCurrentUser().getString("sign") != null);
        // The sign must be Base64-style characters, a colon, then digits, as in "ab+c=:42".
        assertTrue(User.getCurrentUser().getString("sign").matches("[A-Za-z0-9+/=]+:\\d+"));
    }

    @Test
    public void rule_theNextStartShowsTheLastGridAtOnce() throws Exception {
        User bob = signedIn("13800000222", "Bob");
        video(bob, "kept clip");
        signedIn("13800000223", "Amy");
        RecyclerView grid = mainScreen().findViewById(R.id.rv);
        until(() -> grid.getAdapter().getItemCount() > 2);
        idle(300);
        // The grid has loaded Bob's video once before the process ends.
        endProcess();

        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        Intent main = opened(PrepareMainActivity.class);
        // The logo screen hands the last grid to main as a "videos" string array, so the new main
        // screen shows more than 2 cells before the back end answers.
        assertTrue(main.getStringArrayExtra("videos")[0].contains("kept clip"));
        Activity again = launch(main);
        RecyclerView shown = again.findViewById(R.id.rv);
        assertTrue(shown.getAdapter().getItemCount() > 2); // before the back end has answered
    }

    @Test
    public void h8_noticesPastTheFirstPage() throws Exception {
        User bob = signedIn("13800000226", "Bob");
        User amy = signedIn("13800000227", "Amy");
        String dunes = video(amy, "dunes");
        // 21 comments give a first page of 20 notices. onLoadMore must bring the 21st.
        for (int i = 0; i < 21; i++) comment(bob, dunes, "nice dunes " + i);
        Activity notices = launch(new Intent(app(), VideoNotiFicationActivity.class));
        ListView list = notices.findViewById(R.id.notificationLV);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        ((VideoNotiFicationActivity) notices).onLoadMore(notices.findViewById(R.id.refresh_view));
        until(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void rule_aNoticeGoneMeanwhileStays() throws Exception {
        User bob = signedIn("13800000224", "Bob");
        User amy = signedIn("13800000225", "Amy");
        String comment = comment(bob, video(amy, "dunes"), "nice dunes");
        Activity notices = launch(new Intent(app(), VideoNotiFicationActivity.class));
        ListView list = notices.findViewById(R.id.notificationLV);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The comment is deleted after the list has loaded. Hiding its notice then shows the
        // not-found toast and leaves the list at 1.
        AVObject.createWithoutData("VideoComments", comment).delete(); // the comment is taken back meanwhile
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        until(() -> "该通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The upload's progress as a screen hears it on the EventBus. */
    public static class UploadProgress {
        /**
         * Progress values, in the order they arrive.
         */
        final List<Integer> seen = new ArrayList<>();

        UploadProgress() {
            // EventBus delivers each posted VideoUploadEvent to the public onEvent method of a
            // registered object.
            EventBus.getDefault().register(this);
        }

        public void onEvent(VideoUploadEvent event) {
            seen.add(event.getProcess());
        }
    }

    /** The last start of the given service. */
    private static Intent started(Class<?> service) {
        // Drains every queued service start and keeps the last one for the given class. The starts
        // are consumed, so a later call does not see them again.
        Intent last = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) last = i;
        }
        assertNotNull(service.getSimpleName() + " not started", last);
        return last;
    }

    /** The main screen as a signed-in user reaches it from the start. */
    private static Activity mainScreen() throws Exception {
        // The 1100 ms idle gives the logo screen time to start PrepareMainActivity, which is then
        // launched from that intent.
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        return launch(opened(PrepareMainActivity.class));
    }

    /** A short video of the user, stored as SaveShortVideo stores one. */
    private static String video(User user, String description) throws Exception {
        return video(user, description, "已发布");
    }

    private static String video(User user, String description, String check) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("user", pointer(user.getObjectId()));
        // A nanoTime name keeps each video's name unique. playTimes starts at 0, the base that h6
        // counts from.
        fields.put("name", "v" + System.nanoTime());
        fields.put("description", description);
        fields.put("playTimes", 0);
        fields.put("check", check);
        // Each video gets freshly uploaded clip and thumbnail files, the thumbnail stored as a
        // File reference.
        fields.put("url", file("clip.mp4").getUrl());
        fields.put("thumbnail", ref(file("clip.jpg")));
        String id = CloudServer.save("ShortVideo", fields);
        Thread.sleep(5); // the next one is newer
        return id;
    }

    /** Signed in, from the start to the main screen, a tap on the newest video of the grid. */
    private static Activity playFromGrid() throws Exception {
        Activity main = mainScreen();
        RecyclerView grid = main.findViewById(R.id.rv);
        // More than 2 cells means at least one video besides the header and footer, and position 1
        // is then the newest.
        until(() -> grid.getAdapter().getItemCount() > 2);
        idle(300);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        return launch(opened(PlayVideoActivity.class));
    }

    /** A comment of the user on the video, as the app saves one. */
    private static String comment(User user, String videoId, String message) throws Exception {
        return about("VideoComments", user, "shortVideo", videoId, message);
    }

    /** The stored objects of the class whose field is the object (or whose objectId is the id). */
    private static List<Map<String, Object>> rows(String className, String field, String id) {
        // Matches a pointer field by its nested objectId and a plain field directly: for "user" it
        // compares user.objectId, for "objectId" the row's own id. id must not be null.
        return CloudServer.objects(className).stream()
                .filter(o -> id.equals(o.get(field) instanceof Map ? ((Map<?, ?>) o.get(field)).get("objectId") : o.get(field)))
                .collect(Collectors.toList());
    }

    /** The stored video as the app reads it, with its user. */
    private static Video stored(String videoId) throws Exception {
        // include("user") loads the uploader along with the video.
        return AVQuery.getQuery(Video.class).include("user").get(videoId);
    }

    /** The user's like of the video, as the app saves one. */
    private static void like(User user, String videoId) throws Exception {
        about("ShortVideoLike", user, "video", videoId, null);
    }

    /** A row of the user about the video (a comment or a like). */
    private static String about(String className, User user, String field, String videoId, String message) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("user", pointer(user.getObjectId()));
        // pointer gives a map with the objectId, to which the class name ShortVideo is added.
        Map<String, Object> video = pointer(videoId);
        video.put("className", "ShortVideo");
        fields.put(field, video);
        // Likes pass null, so only comments store a message.
        if (message != null) fields.put("message", message);
        String id = CloudServer.save(className, fields);
        Thread.sleep(5);
        return id;
    }

    /** An event that a video can join, with its icon. */
    private static String event(String name, String icon) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("icon", ref(file(icon)));
        String id = CloudServer.save("Event", fields);
        Thread.sleep(5);
        return id;
    }

    /** A file stored on the back-end stand-in as the app's uploads store one. */
    private static AVFile file(String name) {
        AVFile file = new AVFile(name, new byte[]{1, 2, 3});
        // A one-element array lets the callback hand its outcome, "saved" or the exception, back
        // to the waiting code. The assertion shows the exception if the save failed.
        final Object[] done = new Object[1];
        file.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
        return file;
    }

    private static Map<String, Object> ref(AVFile file) {
        // A File-typed reference, as the thumbnail and icon fields store it.
        Map<String, Object> ref = new HashMap<>();
        ref.put("__type", "File");
        ref.put("objectId", file.getObjectId());
        return ref;
    }

}
