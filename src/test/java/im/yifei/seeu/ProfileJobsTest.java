/*
 * Runs the profile and contacts flows through real screens against the CloudServer back end. Each
 * test signs in a user after creating the others with user, which signs them out again, and then
 * writes rows straight to CloudServer through follow, like, photo, video and ask. Screens are
 * reached from the launcher through fromMain or editScreen, which follow each intent that a click
 * starts and launch it, or else directly by intent. Tests then drive adapters, dialogs and
 * activity results, and check the stored rows through rows, stored and follows. A @Before step
 * clears the static current user, and row scrolls a RecyclerView so that the holder at a position
 * exists before it is read.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cloudserver.CallFunctions;
import cloudserver.CloudServer;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.soundcloud.android.crop.Crop;

import in.srain.cube.views.ptr.PtrFrameLayout;

import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.common.activity.AddFriendActivity;
import im.yifei.seeu.module.common.activity.MessageActivity;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.user.activity.NewFriendsMsgActivity;
import im.yifei.seeu.module.user.model.InviteMessage;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.user.activity.AlbumActivity;
import im.yifei.seeu.module.user.activity.UpdateAgeActivity;
import im.yifei.seeu.module.user.activity.UpdateIntroduceActivity;
import im.yifei.seeu.module.user.activity.UpdateNicknameActivity;
import im.yifei.seeu.module.user.activity.UpdateSignatureActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.AllPariseActivity;
import im.yifei.seeu.module.user2.MoreVideoActivity;
import im.yifei.seeu.module.user2.PersonalEditActivity;
import im.yifei.seeu.module.video.model.Video;
import util.AppConfig;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.VideoEditor;
import im.yifei.seeu.module.video.VideoUploadService;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;

/** Section U of the jobs: profiles and contacts, through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTest {

    /** A new process: nothing of another test's signed-in user is held. */
    @Before
    public void newProcess() {
        // AppConfig.currentUser is static, so without this a test could start with the previous
        // test's signed-in user cached.
        AppConfig.currentUser = null;
    }

    @Test
    public void u1_contacts() throws Exception {
        // user signs each one out again, so the user signed in afterwards is the one the screens
        // act for.
        String vic = user("13900000011", "Vic"), wes = user("13900000012", "Wes");
        String me = signedIn("13900000010", "Uma").getObjectId();
        follow(me, vic);
        follow(me, wes);
        follow(wes, me);
        Activity contacts = launch(fromMain(R.id.mImagContact, ContactsActivity.class));
        ListView followees = list(contacts, 0);
        until(() -> followees.getCount() == 2);
        // Followees are listed by most recent follow: Wes was followed after Vic, so Wes is at
        // position 0.
        assertEquals("Wes", rowText(followees, 0, R.id.tv_nickname));
        assertEquals("Vic", rowText(followees, 1, R.id.tv_nickname));

        // Position 1 is Vic; the click opens his profile with his object id as userid.
        followees.performItemClick(null, 1, 1);
        assertEquals(vic, opened(OtherUserActivity.class).getStringExtra("userid"));
        // A long click on Vic opens a confirm dialog; accepting it unfollows him, so the list
        // drops to 1 and the _Followee row from me to Vic is deleted.
        followees.getOnItemLongClickListener().onItemLongClick(followees, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until(() -> followees.getCount() == 1);
        assertEquals(0, follows(me, vic));

        // Page 1 lists fans; only Wes follows me.
        ListView fans = list(contacts, 1);
        until(() -> fans.getCount() == 1);
        // Clicking the fan row's holder removes the fan from the list at once, since the count is
        // checked without waiting. The follow rows in both directions between Wes and me are then
        // deleted on the back end.
        fans.getAdapter().getView(0, null, fans).findViewById(R.id.holder).performClick();
        assertEquals(0, fans.getCount());
        until(() -> follows(wes, me) + follows(me, wes) == 0);
    }

    @Test
    public void u6_u3_myProfileAndNickname() throws Exception {
        String vic = user("13900000021", "Vic"), wes = user("13900000022", "Wes");
        User me = signedIn("13900000020", "Uma");
        String id = me.getObjectId();
        follow(vic, id);
        follow(wes, id);
        // Wes's like gives a praise count of 1, and the two followers give an attention count of
        // 2.
        like(wes, id);
        photo(id, 1);
        photo(id, 2);
        video(id, "v1");
        video(id, "v2");
        Activity menu = launch(fromMain(R.id.mImagInfor, MenuActivity.class));
        click(menu, R.id.inforLT);
        Activity profile = launch(opened(NewPersonalActivity.class));
        RecyclerView rows = profile.findViewById(R.id.rv);
        until(() -> rows.getAdapter() != null);
        // The list has five fixed rows plus one per video: 5 + 2 for the two videos.
        assertEquals(5 + 2, rows.getAdapter().getItemCount());
        assertEquals("Uma", text(profile, R.id.nickname));
        assertEquals("1", text(row(rows, 2), R.id.praise));
        assertEquals("2", text(row(rows, 2), R.id.attention));
        assertEquals(me.getInt("userId") + "", text(row(rows, 3), R.id.userId));
        // The photo grid has one item beyond the two stored photos.
        assertEquals(3, ((RecyclerView) row(rows, 0).findViewById(R.id.photoRecyclerView)).getAdapter().getItemCount());

        click(profile, R.id.edit);
        Activity edit = launch(opened(PersonalEditActivity.class));
        RecyclerView editRows = edit.findViewById(R.id.rv);
        row(editRows, 1).findViewById(R.id.nicknameArea).performClick();
        Activity nickname = launch(opened(UpdateNicknameActivity.class));
        // A nickname of only spaces is refused with an error on the field rather than saved.
        type(nickname, R.id.et_update_nickname, "  ");
        click(nickname, R.id.iv_save);
        assertEquals("昵称不能为空", error(nickname, R.id.et_update_nickname));
        // The field caps input at 14 characters: the 17-character name is cut to Umberta the Gr,
        // and the field shows its length error.
        type(nickname, R.id.et_update_nickname, "Umberta the Great");
        assertEquals("字数已满", error(nickname, R.id.et_update_nickname));
        assertEquals("Umberta the Gr", text(nickname, R.id.et_update_nickname));
        type(nickname, R.id.et_update_nickname, "Umberta");
        click(nickname, R.id.iv_save);
        until(nickname::isFinishing);
        // A saved nickname must reach the _User row, the edit screen's row and the menu's name at
        // once.
        assertEquals("Umberta", stored(id).get("nickname"));
        assertEquals("Umberta", text(row(editRows, 1), R.id.nickname));
        assertEquals("Umberta", text(menu, R.id.name_tv));
    }

    @Test
    public void u6_myVideosAndFollowers() throws Exception {
        String id = signedIn("13900000060", "Uma").getObjectId();
        video(id, "v1");
        // an upload that failed (the upload service leaves it so)
        PrefsHelper.saveVideoUpload(app(), "/clip.jpg", "/clip.mp4", "hi", "", "");
        Activity menu = launch(fromMain(R.id.mImagInfor, MenuActivity.class));
        click(menu, R.id.inforLT);
        Activity profile = launch(opened(NewPersonalActivity.class));
        RecyclerView rows = profile.findViewById(R.id.rv);
        until(() -> rows.getAdapter() != null);
        // Five fixed rows, one for the failed upload kept in PrefsHelper and one for the stored
        // video: 5 + 1 + 1 = 7. The failed upload sits at position 5 and v1 at 6.
        assertEquals(5 + 1 + 1, rows.getAdapter().getItemCount());
        row(rows, 5).findViewById(R.id.tv_reupload).performClick();
        Intent upload = shadowOf(app()).getNextStartedService();
        // Other services can be started first, so started services are skipped until
        // VideoUploadService is found.
        while (!VideoUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app()).getNextStartedService();
        }
        assertEquals("/clip.mp4", upload.getStringExtra("videoPath"));
        row(rows, 6).performClick();
        assertEquals("v1", ((Video) opened(PlayVideoActivity.class).getParcelableExtra("video")).get("name"));
        row(rows, 2).findViewById(R.id.rl_attention).performClick();
        // The attention area opens contacts on page 1, the fans page.
        assertEquals(1, opened(ContactsActivity.class).getIntExtra("pageNum", 0));
    }

    @Test
    public void u6_failedUploadDeletedAfterEdit() throws Exception {
        String id = signedIn("13900000061", "Uma").getObjectId();
        video(id, "v1");
        PrefsHelper.saveVideoUpload(app(), "/clip.jpg", "/clip.mp4", "hi", "", "");
        Activity edit = editScreen();
        RecyclerView rows = edit.findViewById(R.id.rv);
        // back from the signature with a change: the rows are built again
        row(rows, 1).findViewById(R.id.signatureArea).performClick();
        IntentForResult signature = shadowOf(edit).getNextStartedActivityForResult();
        // The signature screen is started for result with request code 12; an OK result with no
        // data makes the edit screen rebuild its rows.
        assertEquals(12, signature.requestCode);
        shadowOf(edit).receiveResult(signature.intent, Activity.RESULT_OK, null);
        idle(100);
        // the failed upload, the first video row, is deleted; the stored video stays
        row(rows, 3).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        idle(500);
        // Only v1 is left in ShortVideo, and the video status stored in PrefsHelper drops to 0
        // once the failed upload is deleted.
        assertEquals(Arrays.asList("v1"), names(rows("ShortVideo", "user", id)));
        assertEquals(0, PrefsHelper.getVideoStatus(app()));
    }

    @Test
    public void u4_birthday() throws Exception {
        String id = signedIn("13900000040", "Uma").getObjectId();
        Activity edit = editScreen();
        row(edit.<RecyclerView>findViewById(R.id.rv), 1).findViewById(R.id.birthdayArea).performClick();
        Activity age = launch(opened(UpdateAgeActivity.class));
        idle(100);
        // The age screen opens a DatePickerDialog by itself; Robolectric's latest dialog is that
        // picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, Calendar.AUGUST, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The horoscope text follows from the picked day, and the age shown must match
        // User.calculateAge for the same date.
        assertEquals("狮子座", text(age, R.id.horoscope));
        assertEquals(User.calculateAge(new GregorianCalendar(2000, Calendar.AUGUST, 1).getTime()) + "", text(age, R.id.et_update_age));
        // a birthday still to come is refused, and the one picked before stays
        click(age, R.id.ageView);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 of two years ahead always lies in the future, whatever today is, so the pick
        // is refused with a toast and the earlier birthday is kept.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("年龄选择错误");
        click(age, R.id.iv_save);
        until(age::isFinishing);
        // The edit row shows the picked date, and the stored birthday string must contain its year
        // and the start of its month.
        assertEquals("2000-08-01", text(row(edit.<RecyclerView>findViewById(R.id.rv), 1), R.id.birthday));
        assertTrue(String.valueOf(stored(id).get("birthday")).contains("2000-0"));
    }

    @Test
    public void u5_signature() throws Exception {
        String id = signedIn("13900000050", "Uma").getObjectId();
        Activity edit = editScreen();
        row(edit.<RecyclerView>findViewById(R.id.rv), 1).findViewById(R.id.signatureArea).performClick();
        Activity signature = launch(opened(UpdateSignatureActivity.class));
        // 34 digits are typed but the field holds 30: the counter reads 30/30 and the field shows
        // its length error.
        type(signature, R.id.et_update_signature, "0123456789012345678901234567890123");
        assertEquals("字数已满", error(signature, R.id.et_update_signature));
        assertEquals("30/30", text(signature, R.id.renren_sdk_status_ch_counter));
        type(signature, R.id.et_update_signature, "Hello, world");
        click(signature, R.id.iv_save);
        until(signature::isFinishing);
        assertEquals("Hello, world", stored(id).get("signature"));
        assertEquals("Hello, world", text(row(edit.<RecyclerView>findViewById(R.id.rv), 1), R.id.signature));
    }

    @Test
    public void u2_album() throws Exception {
        String id = signedIn("13900000025", "Uma").getObjectId();
        // Eight photos are stored; the item at position 7 of the edit grid opens AlbumActivity in
        // editor mode.
        for (int n = 1; n <= 8; n++) photo(id, n);
        Activity edit = editScreen();
        RecyclerView grid = row(edit.<RecyclerView>findViewById(R.id.rv), 0).findViewById(R.id.photoRecyclerView);
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent albumIntent = opened(AlbumActivity.class);
        assertTrue(albumIntent.getBooleanExtra("isEditor", false));
        Activity album = launch(albumIntent);
        GridView photos = album.findViewById(R.id.gv);
        until(() -> photos.getCount() == 8);
        photos.performItemClick(null, 0, 0);
        opened(PhotoViewActivity.class);

        // Photos are listed newest first, so the first one deleted is the one with addTime 8.
        // Afterwards seven rows remain, none with addTime 8, and the album sets RESULT_OK.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.mImagDeletePhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        until(() -> photos.getCount() == 7);
        assertEquals(7, rows("Photos", "user", id).size());
        assertTrue(rows("Photos", "user", id).stream().noneMatch(p -> Integer.valueOf(8).equals(p.get("addTime"))));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
    }

    @Test
    public void u2_albumOfOnePage() throws Exception {
        String id = signedIn("13900000026", "Uma").getObjectId();
        // Twenty photos fill a page, so the load-more view shows.
        for (int n = 1; n <= 20; n++) photo(id, n);
        Activity album = launch(new Intent(app(), AlbumActivity.class).putExtra("userId", id));
        GridView photos = album.findViewById(R.id.gv);
        until(() -> photos.getCount() == 20);
        // a full page: more may follow
        assertEquals(View.VISIBLE, album.findViewById(R.id.loadmore_view).getVisibility());
        photos.setSelection(19);
        idle(200);
        // pullUp is applied to the grid's parent to ask for the next page; that page is empty, so
        // the count stays 20, the refresh view is visible and relativePhoto is gone.
        pullUp((View) photos.getParent());
        idle(500);
        // the next page is empty: the 20 photos stay in view
        assertEquals(20, photos.getCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.refresh_view).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.relativePhoto).getVisibility());
    }

    @Test
    public void u7_photosAndAvatar() throws Exception {
        String id = signedIn("13900000070", "Uma").getObjectId();
        photo(id, 1);
        Activity edit = editScreen();
        RecyclerView rows = edit.findViewById(R.id.rv);
        // two photos from the picker, uploaded
        grid(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started with a cap of 9 photos.
        assertEquals(9, picker.intent.getIntExtra("MAX_COUNT", 0));
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(picture(edit, "a.png"), picture(edit, "b.png")))));
        until(() -> rows("Photos", "user", id).size() == 3);
        until(() -> grid(rows).getAdapter().getItemCount() == 1 + 1 + 3);

        // a new avatar, cropped
        grid(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
        picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(11, picker.requestCode);
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(picture(edit, "c.png")))));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // A file named cropped is written to the cache dir before the crop result is delivered.
        picture(edit, "cropped");
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        until(() -> stored(id).get("avatar") != null);
        // The stored avatar's url must equal the one the current user object now reports.
        assertEquals(((Map<?, ?>) stored(id).get("avatar")).get("url"), User.getCurrentUser().getAvatarUrl());

        // the oldest photo deleted (the grid: add, avatar, newest photos first)
        grid(rows).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        until(() -> rows("Photos", "user", id).size() == 2);
        assertTrue(rows("Photos", "user", id).stream().noneMatch(p -> Integer.valueOf(1).equals(p.get("addTime"))));
    }

    @Test
    public void u7_videos() throws Exception {
        String id = signedIn("13900000071", "Uma").getObjectId();
        video(id, "v1");
        video(id, "v2");
        Activity edit = editScreen();
        RecyclerView rows = edit.findViewById(R.id.rv);
        // Two fixed rows, the add row, and one per video: 2 + 1 + 2.
        assertEquals(2 + 1 + 2, rows.getAdapter().getItemCount());
        row(rows, 3).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        toast("删除成功");
        assertEquals(2 + 1 + 1, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList("v1"), names(rows("ShortVideo", "user", id)));

        // a new one recorded (once the user allows camera and microphone), edited and handed to the upload
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        row(rows, 2).findViewById(R.id.add).performClick();
        // With the permissions granted, the add button starts the recorder for result with request
        // code 10001. Its own result intent is fed back to the edit screen, which then starts
        // VideoEditor.
        IntentForResult recorder = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(10001, recorder.requestCode);
        Activity recording = launch(recorder.intent);
        shadowOf(edit).receiveResult(recorder.intent, Activity.RESULT_OK, shadowOf(recording).getResultIntent());
        IntentForResult editor = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(VideoEditor.class.getName(), editor.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(editor.intent, Activity.RESULT_OK, new Intent()
                .putExtra("videoPath", "/clip.mp4").putExtra("thum", "/clip.jpg").putExtra("description", "hi"));
        // The editor's result, with path, thumbnail and description, is handed to
        // VideoUploadService; other started services are skipped until it is found.
        Intent upload = shadowOf(app()).getNextStartedService();
        while (!VideoUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app()).getNextStartedService();
        }
        assertEquals("/clip.mp4", upload.getStringExtra("videoPath"));
    }

    @Test
    public void u8_anotherUser() throws Exception {
        String vic = user("13900000081", "Vic");
        video(vic, "v1");
        video(vic, "v2");
        String me = signedIn("13900000080", "Uma").getObjectId();
        follow(vic, me);
        CallFunctions.keepAlive(vic, true); // Vic's phone has the app running
        Activity contacts = launch(fromMain(R.id.mImagContact, ContactsActivity.class));
        ListView fans = list(contacts, 1);
        until(() -> fans.getCount() == 1);
        fans.performItemClick(null, 0, 0);
        Activity other = launch(opened(OtherUserActivity.class));
        RecyclerView rows = other.findViewById(R.id.rv);
        until(() -> rows.getAdapter() != null);
        assertEquals("Vic", text(other, R.id.nickname));
        // The last-login text must begin with the current year.
        assertTrue(text(row(rows, 1), R.id.lastLoginTV).startsWith(new java.text.SimpleDateFormat("yyyy").format(new java.util.Date())));
        assertEquals(5 + 2, rows.getAdapter().getItemCount());

        // blocked, following is refused; unblocked, it goes through
        click(other, R.id.edit);
        click(other, R.id.iv_blacklist);
        toast("拉黑成功");
        // Blocking stores one Blocks row for me. While it stands, the follow button is refused
        // with a toast; after unblocking there is no follow row until the button is pressed again.
        assertEquals(1, rows("Blocks", "user", me).size());
        click(other, R.id.iv_relation);
        toast("你拉黑了对方或被对方拉黑");
        click(other, R.id.iv_remove_blacklist);
        toast("解除拉黑成功");
        assertEquals(0, rows("Blocks", "user", me).size());
        assertEquals(0, follows(me, vic));
        click(other, R.id.iv_relation);
        toast("关注成功");
        assertEquals(1, follows(me, vic));

        // The praise area on another user's profile stores a VideoLike row by me and raises the
        // count shown to 1.
        row(rows, 2).findViewById(R.id.rl_praise).performClick();
        until(() -> rows("VideoLike", "user", me).size() == 1);
        assertEquals("1", text(row(rows, 2), R.id.praise));

        click(other, R.id.chat);
        assertEquals(vic, opened(ChatActivity.class).getStringExtra("objectId"));
        click(other, R.id.iv_report);
        assertEquals(vic, opened(ReportActivity.class).getStringExtra("userId"));
        // Row 5 is the first video row, past the five fixed rows.
        row(rows, 5).performClick();
        opened(PlayVideoActivity.class);
    }

    @Test
    public void u9_allMyVideos() throws Exception {
        String id = signedIn("13900000090", "Uma").getObjectId();
        // Eight videos are stored, v1 first, so v8 is the newest.
        for (int n = 1; n <= 8; n++) video(id, "v" + n);
        Activity edit = editScreen();
        row(edit.<RecyclerView>findViewById(R.id.rv), 1).findViewById(R.id.videoMore).performClick();
        Activity more = launch(opened(MoreVideoActivity.class));
        RecyclerView videos = more.findViewById(R.id.rv);
        // The list shows 8 videos plus one footer row, newest first, so row 0 plays v8.
        until(() -> videos.getAdapter().getItemCount() == 8 + 1);
        row(videos, 0).performClick();
        assertEquals("v8", ((Video) opened(PlayVideoActivity.class).getParcelableExtra("video")).get("name"));
        // Row 7 is v1; deleting it leaves 7 videos plus the footer and removes v1 from ShortVideo.
        // The screen sets RESULT_OK.
        row(videos, 7).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        toast("删除成功");
        assertEquals(8, videos.getAdapter().getItemCount());
        assertFalse(names(rows("ShortVideo", "user", id)).contains("v1"));
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
    }

    @Test
    public void u10_whoLikedMe() throws Exception {
        String vic = user("13900000101", "Vic"), wes = user("13900000102", "Wes"), xia = user("13900000103", "Xia");
        String me = signedIn("13900000100", "Uma").getObjectId();
        like(vic, me);
        like(wes, me);
        Activity menu = launch(fromMain(R.id.mImagInfor, MenuActivity.class));
        click(menu, R.id.inforLT);
        Activity profile = launch(opened(NewPersonalActivity.class));
        RecyclerView rows = profile.findViewById(R.id.rv);
        until(() -> rows.getAdapter() != null);
        row(rows, 2).findViewById(R.id.rl_praise).performClick();
        Activity likes = launch(opened(AllPariseActivity.class));
        RecyclerView likers = likes.findViewById(R.id.rv);
        // Two likers plus a footer row, newest first, so Wes, who liked later, comes before Vic.
        until(() -> likers.getAdapter().getItemCount() == 2 + 1);
        assertEquals("Wes", text(row(likers, 0), R.id.nicknameTV));
        assertEquals("Vic", text(row(likers, 1), R.id.nicknameTV));

        like(xia, me);
        // A pull refresh picks up Xia's new like: 3 + 1 rows, with Xia at the top.
        likes.<PtrFrameLayout>findViewById(R.id.head_ptr_frame).autoRefresh();
        until(() -> likers.getAdapter().getItemCount() == 3 + 1);
        row(likers, 0).performClick();
        assertEquals(xia, opened(OtherUserActivity.class).getStringExtra("userid"));
    }

    @Test
    public void u11_friendRequests() throws Exception {
        String uma = signedIn("13900000110", "Uma").getObjectId();
        // Each ask signs in the asker, so Uma is signed in again afterwards to see the requests.
        ask("13900000111", "Vic", uma);
        ask("13900000112", "Wes", uma);
        signedIn("13900000110", "Uma");
        VS.initialize(app()); // the user's own database, as the app's start opens it for a signed-in user
        Activity messages = launch(fromMain(R.id.mImagMsg, MessageActivity.class));
        click(messages, R.id.tv_message_new_friends);
        Activity requests = launch(opened(NewFriendsMsgActivity.class));
        ListView list = requests.findViewById(R.id.listView);
        until(() -> list.getCount() == 2);
        // Requests are listed newest first. The button on Vic's row starts AddFriendActivity for
        // result with the id of his InviteMessage in VS.
        assertEquals("Wes", rowText(list, 0, R.id.tv_nickname));
        assertEquals("Vic", rowText(list, 1, R.id.tv_nickname));
        list.getAdapter().getView(1, null, list).findViewById(R.id.button).performClick();
        IntentForResult answer = shadowOf(requests).getNextStartedActivityForResult();
        assertEquals(AddFriendActivity.class.getName(), answer.intent.getComponent().getClassName());
        assertEquals("Vic", ((InviteMessage) VS.findById(InviteMessage.class, answer.intent.getIntExtra("inviteId", 0))).name);
    }

    @Test
    public void u12_introduction() throws Exception {
        String id = signedIn("13900000120", "Uma").getObjectId();
        // no screen in the build starts it: by its intent, as the old profile screen would
        Activity introduce = launch(new Intent(app(), UpdateIntroduceActivity.class).putExtra("userIntroduce", "null"));
        // The extra's literal text null shows as an empty field.
        assertEquals("", text(introduce, R.id.et_update_introduce));
        type(introduce, R.id.et_update_introduce, "I like films");
        click(introduce, R.id.iv_save);
        until(introduce::isFinishing);
        assertEquals("I like films", stored(id).get("introduction"));

        introduce = launch(new Intent(app(), UpdateIntroduceActivity.class).putExtra("userIntroduce", "I like films"));
        type(introduce, R.id.et_update_introduce, "I like books");
        // Leaving with the back button does not save: the stored introduction stays the first one.
        click(introduce, R.id.iv_back);
        assertTrue(introduce.isFinishing());
        assertEquals("I like films", stored(id).get("introduction"));
    }

    // --- the rules that the jobs rest on ---

    @Test
    public void contactsAreKeptForAMinute() throws Exception {
        String vic = user("13900000201", "Vic"), wes = user("13900000202", "Wes");
        String me = signedIn("13900000200", "Uma").getObjectId();
        follow(me, vic);
        Activity contacts = launch(fromMain(R.id.mImagContact, ContactsActivity.class));
        ListView followees = list(contacts, 0);
        // The first visit loads the single followee from the back end and leaves a cache file.
        until(() -> followees.getCount() == 1);

        follow(me, wes);
        contacts = launch(new Intent(app(), ContactsActivity.class));
        ListView kept = list(contacts, 0);
        idle(1000);
        // Opened again within the minute, the list comes from the cache: Wes, followed in the
        // meantime, is missing even after a second.
        assertEquals(1, kept.getCount());
        assertEquals("Vic", rowText(kept, 0, R.id.tv_nickname));

        // a minute later (the cache's age is its file's)
        File cache = SeeUApplication.getInstance().appHelper.getFile("attentions");
        // Pushing the file's time back 61000 ms, 61 s, makes the cache older than a minute, so the
        // next opening loads both followees from the back end.
        assertTrue(cache.setLastModified(cache.lastModified() - 61000));
        contacts = launch(new Intent(app(), ContactsActivity.class));
        ListView refreshed = list(contacts, 0);
        until(() -> refreshed.getCount() == 2);
    }

    @Test
    public void followeesComeTwentyAPage() throws Exception {
        String me = signedIn("13900000210", "Uma").getObjectId();
        for (int n = 1; n <= 21; n++) {
            Map<String, Object> user = new HashMap<>();
            // The usernames are built by concatenation, so n from 1 to 21 gives 21 distinct ones.
            user.put("username", "1390000030" + n);
            user.put("nickname", "U" + n);
            user.put("gender", n % 2 == 0 ? "male" : "female");
            follow(me, CloudServer.save("_User", user));
        }
        Activity contacts = launch(fromMain(R.id.mImagContact, ContactsActivity.class));
        ListView followees = list(contacts, 0);
        // The first page holds 20 followees, newest first, so U21 leads. Pulling up at the end
        // loads the 21st, U1, at position 20.
        until(() -> followees.getCount() == 20);
        assertEquals("U21", rowText(followees, 0, R.id.tv_nickname));
        followees.setSelection(19);
        idle(200);
        pullUp((View) followees.getParent());
        until(() -> followees.getCount() == 21);
        assertEquals("U1", rowText(followees, 20, R.id.tv_nickname));
    }

    @Test
    public void aUsersVideosComeTwentyAPage() throws Exception {
        String vic = user("13900000241", "Vic");
        for (int n = 1; n <= 21; n++) video(vic, "v" + n);
        signedIn("13900000240", "Uma");
        Activity other = launch(new Intent(app(), OtherUserActivity.class).putExtra("userid", vic));
        RecyclerView rows = other.findViewById(R.id.rv);
        until(() -> rows.getAdapter() != null);
        // On another user's profile the more-videos link sits in row 4.
        row(rows, 4).findViewById(R.id.videoMore).performClick();
        Activity more = launch(opened(MoreVideoActivity.class));
        RecyclerView videos = more.findViewById(R.id.rv);
        until(() -> videos.getAdapter().getItemCount() == 20 + 1);
        // The first page holds 20 videos plus a footer. Another user's videos have no delete
        // button, and scrolling to the end loads the 21st.
        assertEquals(View.GONE, row(videos, 0).findViewById(R.id.iv_delete).getVisibility());
        videos.scrollBy(0, 10000);
        until(() -> videos.getAdapter().getItemCount() == 21 + 1);
    }

    @Test
    public void likersComeTwentyAPage() throws Exception {
        String me = signedIn("13900000250", "Uma").getObjectId();
        for (int n = 1; n <= 21; n++) {
            // Each liker gets a one-byte avatar saved first, since file needs the saved file's
            // objectId.
            AVFile avatar = new AVFile("avatar.png", new byte[]{(byte) n});
            avatar.save();
            Map<String, Object> user = new HashMap<>();
            user.put("username", "1390000040" + n);
            user.put("nickname", "U" + n);
            user.put("avatar", file(avatar));
            like(CloudServer.save("_User", user), me);
        }
        Activity likes = launch(new Intent(app(), AllPariseActivity.class));
        RecyclerView likers = likes.findViewById(R.id.rv);
        until(() -> likers.getAdapter().getItemCount() == 20 + 1);
        assertEquals("U21", text(row(likers, 0), R.id.nicknameTV));
        likers.scrollBy(0, 10000);
        until(() -> likers.getAdapter().getItemCount() == 21 + 1);
        assertEquals("U1", text(row(likers, 20), R.id.nicknameTV));
        // After the second page the footer row shows the end-of-list text.
        assertEquals("暂无更多", text(row(likers, 21), R.id.xlistview_footer_hint_textview));
    }

    @Test
    public void aProfileShowsFromItsCacheThenFresh() throws Exception {
        String vic = user("13900000221", "Vic");
        signedIn("13900000220", "Uma");
        Activity other = launch(new Intent(app(), OtherUserActivity.class).putExtra("userid", vic));
        until(() -> "Vic".equals(text(other, R.id.nickname)));
        video(vic, "v1");

        // as OtherUserActivity.start opens it: with the cached user (shown at once), then the fresh one
        Intent cached = intentOf(() -> OtherUserActivity.start(other, vic));
        assertTrue(cached.getStringExtra("user").contains("\"nickname\":\"Vic\""));
        Activity again = launch(cached);
        RecyclerView rows = again.findViewById(R.id.rv);
        // Reloaded fresh, the profile shows five fixed rows plus the video added after the first
        // visit.
        until(() -> rows.getAdapter().getItemCount() == 5 + 1);

        // An id that matches no user ends in the load-failure toast.
        launch(new Intent(app(), OtherUserActivity.class).putExtra("userid", "nobody"));
        toast("加载失败");
    }

    @Test
    public void noFollowWhileTheyBlockMe() throws Exception {
        String vic = user("13900000231", "Vic");
        String me = signedIn("13900000230", "Uma").getObjectId();
        Map<String, Object> block = new HashMap<>();
        block.put("user", pointer(vic));
        block.put("blockUser", pointer(me));
        // The Blocks row makes Vic the blocker and me the one blocked, so the block runs the other
        // way from the one in u8_anotherUser.
        CloudServer.save("Blocks", block);
        Activity other = launch(new Intent(app(), OtherUserActivity.class).putExtra("userid", vic));
        idle(1000);
        click(other, R.id.iv_relation);
        toast("你拉黑了对方或被对方拉黑");
        // nor does the back end take it
        final Object[] answer = new Object[1];
        // Called directly, the follow API must also fail with an AVException, and no _Followee row
        // may appear.
        CloudApi3.follow(vic, new ApiCallback<String>() {
            public void onSuccess(String s) {
                answer[0] = s;
            }

            public void onError(AVException e) {
                answer[0] = e;
            }
        });
        until(() -> answer[0] != null);
        assertTrue(answer[0] instanceof AVException);
        assertEquals(0, follows(me, vic));
    }

    // --- the user's part and the data the tests store ---

    /** A registered user with an avatar, signed out again. */
    private static String user(String phone, String nickname) throws Exception {
        // Signs the user in to save an avatar, keeps the object id, then logs out so the next
        // signedIn user is the current one.
        User user = signedIn(phone, nickname);
        user.put("avatar", new AVFile("avatar.png", new byte[]{1, 2, 3}));
        user.save();
        String id = user.getObjectId();
        User.logOut();
        return id;
    }

    private static void follow(String user, String followee) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("followee", pointer(followee));
        CloudServer.save("_Followee", row);
    }

    /** A friend request as the chat keeps it on the device. */
    /** The user, signed in on their phone, asks the target to be friends. */
    private static void ask(String phone, String nickname, String target) throws Exception {
        signedIn(phone, nickname);
        // The number of FriendRequest rows is taken before the call. The callbacks are empty
        // because completion is detected by that count growing.
        int asked = CloudServer.objects("FriendRequest").size();
        CloudApi3.askFriends(target, null, new ApiCallback<String>() {
            public void onSuccess(String result) {
            }

            public void onError(AVException error) {
            }
        });
        until(() -> CloudServer.objects("FriendRequest").size() > asked);
    }

    private static void like(String user, String liked) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("like", pointer(liked));
        CloudServer.save("VideoLike", row);
    }

    /** A stored photo of the user: an uploaded file and its Photos row. */
    private static void photo(String user, int n) throws Exception {
        // The one-byte file is saved first so its objectId can go in the row. addTime stores the
        // plain number n, which tests use to tell photos apart.
        AVFile file = new AVFile("p" + n + ".jpg", new byte[]{(byte) n});
        file.save();
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("image", file(file));
        row.put("addTime", n);
        CloudServer.save("Photos", row);
    }

    /** A stored short video of the user. */
    private static void video(String user, String name) throws Exception {
        AVFile thumbnail = new AVFile(name + ".jpg", new byte[]{1});
        thumbnail.save();
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("name", name);
        row.put("url", "http://localhost/" + name + ".mp4");
        row.put("thumbnail", file(thumbnail));
        CloudServer.save("ShortVideo", row);
    }

    /**
     * Builds the File pointer map that CloudServer rows use; the file must already be saved, or
     * its objectId is missing.
     */
    private static Map<String, Object> file(AVFile file) {
        Map<String, Object> f = new HashMap<>();
        f.put("__type", "File");
        f.put("objectId", file.getObjectId());
        return f;
    }

    /** The stored rows of a class whose pointer field points at a user. */
    private static List<Map<String, Object>> rows(String className, String field, String user) {
        // Every row of the class must carry the field as a pointer map; rows pointing at another
        // user are dropped.
        return CloudServer.objects(className).stream()
                .filter(r -> user.equals(((Map<?, ?>) r.get(field)).get("objectId"))).collect(Collectors.toList());
    }

    private static List<Object> names(List<Map<String, Object>> rows) {
        return rows.stream().map(r -> r.get("name")).collect(Collectors.toList());
    }

    private static Map<String, Object> stored(String id) {
        // Gives the raw _User row with that objectId, or null if none is stored.
        return CloudServer.objects("_User").stream().filter(u -> id.equals(u.get("objectId"))).findFirst().orElse(null);
    }

    private static View row(RecyclerView rows, int position) {
        // A holder exists only for laid-out positions, so the list is scrolled and given time to
        // lay out before the holder is looked up.
        rows.scrollToPosition(position);
        idle(100);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // null when the field has no error set.
        return error == null ? null : error.toString();
    }

    private static long follows(String user, String followee) {
        // Counts the _Followee rows in which user follows followee: 0 after an unfollow, 1 after a
        // follow.
        return CloudServer.objects("_Followee").stream().filter(f -> user.equals(((Map<?, ?>) f.get("user")).get("objectId"))
                && followee.equals(((Map<?, ?>) f.get("followee")).get("objectId"))).count();
    }

    /** The main screen as the launcher reaches it, and the screen one of its buttons opens. */
    private static Intent fromMain(int button, Class<? extends Activity> screen) throws Exception {
        launch(new Intent(app(), LogoActivity.class));
        // LogoActivity moves on to PrepareMainActivity by itself; the 1100 ms idle gives it time
        // before that start is expected.
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        main.findViewById(button).performClick();
        return opened(screen);
    }

    /** My profile's edit screen, reached from the start: main screen, menu, my profile, edit. */
    private static Activity editScreen() throws Exception {
        Activity menu = launch(fromMain(R.id.mImagInfor, MenuActivity.class));
        click(menu, R.id.inforLT);
        Activity profile = launch(opened(NewPersonalActivity.class));
        until(() -> profile.<RecyclerView>findViewById(R.id.rv).getAdapter() != null);
        click(profile, R.id.edit);
        return launch(opened(PersonalEditActivity.class));
    }

    private static RecyclerView grid(RecyclerView rows) {
        return row(rows, 0).findViewById(R.id.photoRecyclerView);
    }

    /** A small picture in the app's files, as a picker hands it on: its path. */
    private static String picture(Activity screen, String name) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16 by 16 bitmap is written as PNG at quality 100, so the file is a real image.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The list of a pager's page, turned to once the screen shows its pages. */
    private static ListView list(Activity screen, int page) {
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewPager);
        // The pager is awaited until it has two children before a page is chosen.
        until(() -> pager.getChildCount() == 2);
        pager.setCurrentItem(page);
        idle(200);
        // The fragment is taken by page index from the fragment manager's list, which assumes the
        // two pages' fragments are listed in page order.
        return (ListView) ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
                .getFragments().get(page).getView().findViewById(R.id.lv);
    }

    /** The screen that a starter asks for. */
    private static Intent intentOf(Runnable starter) {
        // The starter runs first; nextStarted then returns the intent it started.
        starter.run();
        return nextStarted();
    }

    private static String rowText(ListView list, int position, int id) {
        // Each call inflates a fresh row from the adapter with a null convertView, so the text
        // read is the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A toast with the text shown since the test began (another may follow it). */
    private static void toast(String text) {
        // showedToast looks at every toast shown in the test, not only the last, so a later toast
        // does not hide this one.
        until(() -> ShadowToast.showedToast(text));
    }

}
