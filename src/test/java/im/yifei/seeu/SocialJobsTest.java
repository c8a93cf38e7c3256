/*
 * Robolectric tests that drive the square, the menu, sharing, the QR code, reporting, the album,
 * the photo picker and preview, friend requests, recommendations, missed matches, invitation
 * rewards and the shared dialogs through their real views. Each test starts from CloudServer reset
 * and reseeded by the @Before method. It signs a user in and reaches a screen through fromMain or
 * a direct Intent, then acts on views and waits with until for asynchronous loads before
 * asserting. Data comes from private helpers: user and photo write CloudServer rows, file uploads
 * an AVFile, gallery exposes PNGs written by png through a media store provider, and invite saves
 * a local InviteMessage.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;
import de.greenrobot.event.EventBus;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.dialog.AddFriendDialog;
import im.yifei.seeu.module.authentication.activity.AuthenticatiuonAuthorityActivity;
import im.yifei.seeu.module.common.activity.AddFriendActivity;
import im.yifei.seeu.module.common.activity.DialogActivity;
import im.yifei.seeu.module.common.activity.ImagePriewActivity;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.activity.MessageActivity;
import im.yifei.seeu.module.common.activity.PassivityCallPassActivity;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.common.activity.QrCodeActivity;
import im.yifei.seeu.module.common.activity.ReceiveFriendAwardActivity;
import im.yifei.seeu.module.common.activity.RelayActivity;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.common.activity.ReportBigPicActivity;
import im.yifei.seeu.module.common.adapter.UserListAdapter;
import im.yifei.seeu.module.common.dialog.DeleteDialog;
import im.yifei.seeu.module.common.dialog.MyDialog;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.mall.activity.AccountActivity;
import im.yifei.seeu.module.mall.activity.SetChargingActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.reward.activity.CheckRewardActivity;
import im.yifei.seeu.module.settings.activity.HelpActivity;
import im.yifei.seeu.module.settings.activity.SetActivity;
import im.yifei.seeu.module.statuses.activity.ReleaseDynamicActivity;
import im.yifei.seeu.module.user.activity.AlbumActivity;
import im.yifei.seeu.module.user.activity.NewFriendsMsgActivity;
import im.yifei.seeu.module.user.model.InviteMessage;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.videocall.activity.PrepareTalkPeopleActivity;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;
import im.yifei.seeu.service.PassivityCallService;
import util.AppConfig;
/** Section Q of the jobs: the square, the menu and the social screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends AppTest {

    /**
     * Each job on fresh data (the square lists everyone); the device has its card in, with the
     * app's folder on it from an earlier run.
     */
    @Before
    public void freshDataAndSdCard() throws Exception {
        // Reset comes before loadSeed, so every test sees the same seeded rows whatever earlier
        // tests saved.
        CloudServer.reset();
        CloudServer.loadSeed();
        // A mounted card plus an existing seeU folder on it means code that checks the storage
        // state or writes under that folder finds both in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "seeU").mkdirs();
    }

    @Test
    public void q1_square() throws Exception {
        // user() stores activeTime as 1700000000 plus the offset, so Ann (…300), Ben (…200) and
        // Cat (…100) sort in that order when the most recently active come first.
        String ann = user("Ann", "female", 300);
        user("Ben", "male", 200);
        // Cat is the least recently active of the three but the only one with a videoTime, so she
        // comes last by activity and first once the video-time filter is chosen.
        user("Cat", "female", 100, "videoTime", 1700000500L);
        signedIn("13800000301", "Amy");
        Activity square = launch(opened(fromMain(R.id.mImagSquare), NewSquareActivity.class));
        until(() -> rows(square).contains("Ann"));
        // I was active just now, the others earlier
        assertEquals("Amy", rows(square).get(0));
        // Only the tail of the list is compared, because any other users present sit between the
        // signed-in user at the top and these three.
        assertEquals(Arrays.asList("Ann", "Ben", "Cat"), rows(square).subList(rows(square).size() - 3, rows(square).size()));
        // The first page is also kept as a string in appHelper under the key square;
        // squareShowsItsCachedFirstPageAtOnce depends on that cache.
        assertTrue(SeeUApplication.getInstance().appHelper.getAsString("square").contains("Ben"));
        tap(square, "Amy");
        opened(NewPersonalActivity.class);

        // Opens the filter panel, chooses women only and confirms; the list reloads
        // asynchronously, so the next step waits for Ben to disappear.
        click(square, R.id.tv_appear_screen);
        click(square, R.id.womanTV);
        click(square, R.id.sureTV);
        until(() -> !rows(square).contains("Ben"));
        assertEquals(Arrays.asList("Ann", "Cat"), rows(square).subList(rows(square).size() - 2, rows(square).size()));
        // the women who had a video chat lately first
        click(square, R.id.tv_appear_screen);
        click(square, R.id.videoTimeTV);
        click(square, R.id.sureTV);
        until(() -> rows(square).get(0).equals("Cat"));
        assertFalse(rows(square).contains("Ben"));
        // RecyclerView creates view holders only for rows it has laid out, so the test waits for
        // Ann's holder before reading her time cell.
        until(() -> list(square).findViewHolderForAdapterPosition(rows(square).indexOf("Ann")) != null);
        // Ann was created without a videoTime, so her time cell is expected to stay empty under
        // the video-time ordering.
        assertEquals("", ((TextView) list(square).findViewHolderForAdapterPosition(rows(square).indexOf("Ann")).itemView.findViewById(R.id.tv_time)).getText().toString()); // no video chat yet

        tap(square, "Ann");
        // The square hands the tapped user's objectId to the profile screen in the userid extra.
        assertEquals(ann, opened(OtherUserActivity.class).getStringExtra("userid"));
        click(square, R.id.mAddIV);
        opened(ReleaseDynamicActivity.class);
    }

    @Test
    public void q2_menu() throws Exception {
        User me = signedIn("13800000302", "Dora");
        me.put("signature", "你好");
        me.put("gender", "female");
        me.put("chatPoints", 30);
        // The fields must reach the back end before the menu opens, because the menu shows what it
        // loads there.
        save(me);
        Activity menu = launch(opened(fromMain(R.id.mImagInfor), MenuActivity.class));
        assertEquals("Dora", text(menu, R.id.name_tv));
        assertEquals("你好", text(menu, R.id.signature_tv));
        // The price is expected as the chatPoints number followed by the per-minute U币 unit; 30
        // gives the text shown.
        assertEquals("30U币/分钟", text(menu, R.id.myPriceTV));

        me.put("nickname", "Dolly");
        me.put("chatPoints", 0);
        // The fields are changed only in memory and then announced through EventBus, so the menu
        // refreshes its name and price without saving or reloading.
        EventBus.getDefault().post(new StringHolder("nickname"));
        EventBus.getDefault().post(new StringHolder("setprice"));
        assertEquals("Dolly", text(menu, R.id.name_tv));
        // A chatPoints of 0 is expected to show the free label instead of "0U币/分钟".
        assertEquals("免费", text(menu, R.id.myPriceTV));

        // Each entry id is paired by index with the screen it should open, so both arrays must
        // keep the same length and order.
        int[] entries = {R.id.inforLT, R.id.myCounTV, R.id.priceLT, R.id.authenticationTV, R.id.talkedTV, R.id.setTV, R.id.helpTV};
        Class<?>[] screens = {NewPersonalActivity.class, AccountActivity.class, SetChargingActivity.class,
                AuthenticatiuonAuthorityActivity.class, PrepareTalkPeopleActivity.class, SetActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(menu, entries[i]);
            // nextStarted is read after every click, so each iteration checks only the screen
            // started by that entry.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void q3_shareAndInvite() throws Exception {
        signedIn("13800000303", "Eva");
        Activity menu = launch(opened(fromMain(R.id.mImagInfor), MenuActivity.class));
        click(menu, R.id.shareTV);
        // The share button shows a popup window; popup() reads the latest one from the application
        // shadow.
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.share_sms).performClick();
        // No SMS client exists under Robolectric, so the SMS share reports that through a toast
        // and the popup closes.
        toast("ShortMessage client is not installed");
        assertFalse(popup().isShowing());
        // The popup is dismissed after each choice, so it is reopened before every further option
        // is tried.
        click(menu, R.id.shareTV);
        popup().getContentView().findViewById(R.id.share_reward).performClick();
        opened(CheckRewardActivity.class);
        click(menu, R.id.shareTV);
        popup().getContentView().findViewById(R.id.share_download).performClick();
        opened(QrCodeActivity.class);
    }

    @Test
    public void q4_qrCode() throws Exception {
        User me = signedIn("13800000304", "Fay");
        Activity menu = launch(opened(fromMain(R.id.mImagInfor), MenuActivity.class));
        click(menu, R.id.shareTV);
        popup().getContentView().findViewById(R.id.share_download).performClick();
        Activity qr = launch(opened(QrCodeActivity.class));
        ImageView code = (ImageView) qr.findViewById(R.id.iv_complete);
        // The code image is produced asynchronously; the test waits until the ImageView holds a
        // BitmapDrawable before reading pixels.
        until(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The ARGB pixels are binarised and decoded with ZXing, and the decoded text must be the
        // invite address followed by the signed-in user's id.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("http://invite.example/yaoqing/?user_id=" + me.getUserId(), new QRCodeReader().decode(image).getText());
        // The QR screen is expected to set its window to full brightness, 1f.
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void q5_report() throws Exception {
        String gus = user("Gus", "male", 400);
        signedIn("13800000305", "Hana");
        Activity square = launch(opened(fromMain(R.id.mImagSquare), NewSquareActivity.class));
        until(() -> rows(square).contains("Gus"));
        tap(square, "Gus");
        Activity other = launch(opened(OtherUserActivity.class));
        // The profile's edit control is tapped first so that the report button is available.
        click(other, R.id.edit);
        click(other, R.id.iv_report);
        Activity report = launch(opened(ReportActivity.class));

        // a picture from the gallery beside the screenshot
        click(report, R.id.tv_report);
        // Submitting before a reason is chosen is refused with this toast and leaves the screen
        // open.
        toast("请选择举报理由");
        GridView grid = (GridView) report.findViewById(R.id.gv);
        // The last grid cell is the add tile; a count of 2 means the screenshot sits at 0 and the
        // tile at 1.
        int add = grid.getAdapter().getCount() - 1;
        assertEquals(1, add);
        grid.performItemClick(null, add, 0);
        // Tapping the add tile starts an ACTION_PICK request, answered below with a file Uri as a
        // gallery pick would be.
        IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(report, "proof.png"))));
        // After the pick, the grid holds the screenshot, the picked picture and the add tile: 1 +
        // 2 = 3 cells.
        assertEquals(add + 2, grid.getAdapter().getCount());
        grid.performItemClick(null, add, 0);
        // Position 1 now holds the picked picture, and the large view receives both real pictures
        // (screenshot and pick), not the add tile.
        assertEquals(add + 1, opened(ReportBigPicActivity.class).getStringArrayListExtra("IMAGES").size());

        click(report, R.id.relative_eroticism);
        click(report, R.id.tv_report);
        toast("举报成功，感谢你的反馈");
        assertTrue(report.isFinishing());
        // The first Complaint row must point at Gus, carry the erotic-harassment reason chosen
        // above and list both pictures.
        Map<String, Object> complaint = CloudServer.objects("Complaint").get(0);
        assertEquals(gus, complaint.get("target"));
        assertEquals("色情骚扰", complaint.get("reason"));
        assertEquals(add + 1, ((List<?>) complaint.get("images")).size());
    }

    @Test
    public void q6_photos() throws Exception {
        User me = signedIn("13800000306", "Ivy");
        photo(me.getObjectId(), 1);
        // addTime 2 makes this the newer photo; the album lists newer first, so it is at grid
        // position 0 and the older one at 1.
        String newer = photo(me.getObjectId(), 2);
        Activity album = launch(new Intent(app(), AlbumActivity.class).putExtra("userId", me.getObjectId()).putExtra("isEditor", false));
        GridView grid = (GridView) album.findViewById(R.id.gv);
        until(() -> grid.getAdapter().getCount() == 2);
        // Opening position 1, the older photo, gives the title "2/2" in the viewer.
        grid.performItemClick(null, 1, 1);
        IntentForResult view = shadowOf(album).getNextStartedActivityForResult();
        Activity photos = launch(view.intent);
        assertEquals("2/2", text(photos, R.id.photopicturedetail_title));

        click(photos, R.id.mImagMenu);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.deleteTV).getVisibility());
        // Deleting the photo in view removes its Photos row, leaving only the newer one, and the
        // pager shrinks to one page.
        click(photos, R.id.deleteTV);
        until(() -> CloudServer.objects("Photos").size() == 1);
        // the album shows the newer first: the older one, on the second page, is gone
        assertEquals(newer, CloudServer.objects("Photos").get(0).get("objectId"));
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_pager)).getAdapter().getCount());

        // another's photo is reported, not deleted
        Activity others = launch(new Intent(view.intent).putExtra("POSITION", 0).putExtra("isOwn", false).putExtra("userId", "someone"));
        assertEquals(View.GONE, others.findViewById(R.id.deleteTV).getVisibility());
        // Saving copies from the image loader's disk cache, so the test waits until the newer
        // photo's file is there.
        until(() -> ImageLoader.getInstance().getDiskCache().get(photoUrl(newer)).exists());
        click(others, R.id.photopicturedetail_saveas);
        toast("已成功保存到" + SeeUApplication.photoPath);
        // Save-as writes exactly one file into photoPath, which is created fresh for this test
        // run.
        assertEquals(1, new File(SeeUApplication.photoPath).list().length);
        click(others, R.id.reportTV);
        assertEquals("someone", opened(ReportActivity.class).getStringExtra("userId"));
    }

    /** A picture uploaded to the back end, as a field holds it. */
    private static Map<String, Object> file(String name) throws Exception {
        // The content is the name's bytes; saveInBackground uploads it and the callback records
        // either "saved" or the exception.
        AVFile file = new AVFile(name, name.getBytes());
        final Object[] done = new Object[1];
        file.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        // The returned map is the File pointer form stored in a row field: a __type of File plus
        // the uploaded file's objectId.
        return new JSONObject(Map.of("__type", "File", "id", file.getObjectId()));
    }

    /** A Photos row of the user with an uploaded picture; its id. */
    private static String photo(String userId, int addTime) throws Exception {
        Map<String, Object> photo = new HashMap<>();
        // The user is stored as a pointer and addTime orders the album, so a larger addTime is a
        // newer photo.
        photo.put("user", pointer(userId));
        photo.put("image", file("p" + addTime + ".png"));
        photo.put("addTime", addTime);
        return CloudServer.save("Photos", photo);
    }

    private static String photoUrl(String photoId) {
        // Finds the Photos row by objectId and reads the url from its image map; get() throws
        // NoSuchElementException when no row matches.
        Map<?, ?> image = (Map<?, ?>) CloudServer.objects("Photos").stream().filter(p -> photoId.equals(p.get("objectId"))).findFirst().get().get("image");
        return (String) image.get("url");
    }

    @Test
    public void q7_pickPhotos() throws Exception {
        signedIn("13800000307", "Joy");
        Activity square = launch(opened(fromMain(R.id.mImagSquare), NewSquareActivity.class));
        click(square, R.id.mAddIV);
        Activity release = launch(opened(ReleaseDynamicActivity.class));
        // gallery() must run before the picker is opened, because the picker reads the media store
        // provider it registers.
        String[] gallery = gallery(release, "sea.png", "hill.png", "town.png");
        ((GridView) release.findViewById(R.id.mPicGV)).performItemClick(null, 0, 0);
        IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        // With no pictures chosen yet, the editor asks the picker for up to 9.
        assertEquals(9, pick.intent.getIntExtra("MAX_COUNT", 0));
        Activity picker = launch(pick.intent);
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.rv_photos);
        // the camera tile and the three pictures
        until(() -> photos.getAdapter().getItemCount() == 4 && photos.findViewHolderForAdapterPosition(3) != null);
        assertEquals("0/9", text(picker, R.id.picNumTV));
        // Position 3 (town.png) is checked before position 1 (sea.png), and the result keeps that
        // tap order: gallery[2], then gallery[0].
        check(photos, 3);
        check(photos, 1);
        assertEquals("2/9", text(picker, R.id.picNumTV));
        click(picker, R.id.mSave);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(gallery[2], gallery[0]), chosen.getStringArrayListExtra("SELECTED_PHOTOS"));

        shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        // the two pictures and the tile that adds more
        assertEquals(3, ((GridView) release.findViewById(R.id.mPicGV)).getAdapter().getCount());
        ((GridView) release.findViewById(R.id.mPicGV)).performItemClick(null, 2, 2);
        // The add tile sits after the two chosen pictures, at position 2, and now asks for 9 − 2 =
        // 7 more.
        assertEquals(7, shadowOf(release).getNextStartedActivityForResult().intent.getIntExtra("MAX_COUNT", 0));
    }

    @Test
    public void q8_previewChosen() throws Exception {
        signedIn("13800000308", "Kim");
        // as the status editor keeps its chosen pictures
        AppConfig.recentIds.clear();
        AppConfig.recentIds.addAll(Arrays.asList(gallery(app(), "a.png", "b.png", "c.png")));
        ReleaseDynamicActivity.mSelectedCompressImage.clear();
        ReleaseDynamicActivity.mSelectedCompressImage.addAll(Arrays.asList("ca", "cb", "cc"));
        Activity preview = launch(new Intent(app(), ImagePriewActivity.class).putExtra("POSITION", 1)
                .putStringArrayListExtra("qiNiuImageList", new ArrayList<>(Arrays.asList("ua", "ub", "uc"))));
        // POSITION 1 is the second of three pictures, so the title reads "2/3".
        assertEquals("2/3", text(preview, R.id.titleTV));
        click(preview, R.id.mImagDelete);
        // Deleting index 1 removes the b entry from each list (ca, cc remain), and the view falls
        // back to the first picture, "1/2".
        assertEquals("1/2", text(preview, R.id.titleTV));
        assertEquals(Arrays.asList("ca", "cc"), ReleaseDynamicActivity.mSelectedCompressImage);
        click(preview, R.id.mImagDelete);
        // The second delete removes the a entry, leaving only c.png, shown as "1/1".
        assertEquals("1/1", text(preview, R.id.titleTV));
        assertTrue(AppConfig.recentIds.get(0).endsWith("c.png"));

        // Back is delivered through onKeyDown, which finishes the preview with a result.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        // The data extra lists the deleted indices in deletion order, 1 then 0, and qiNiuImageList
        // keeps only the entry left, uc.
        assertEquals(Arrays.asList(1, 0), result.getSerializableExtra("data"));
        assertEquals(Arrays.asList("uc"), result.getStringArrayListExtra("qiNiuImageList"));
    }

    @Test
    public void q9_acceptOrRefuseFriend() throws Exception {
        // Signing in first creates Nia's user so that her objectId can be the target of both
        // requests.
        String nia = signedIn("13800000309", "Nia").getObjectId();
        // Max, then Lee, ask me on their phones
        String max = askFrom("13800000331", "Max", nia);
        String lee = askFrom("13800000332", "Lee", nia);
        // Nia signs in again after Max and Lee, so she is the current user when the messages
        // screen opens.
        signedIn("13800000309", "Nia");
        VS.initialize(app()); // my own data on the phone, as the app's start opens it
        Activity messages = launch(opened(fromMain(R.id.mImagMsg), MessageActivity.class));
        // The new-friends label is formatted with the count of waiting requests, 2.
        assertEquals(app().getString(R.string.message_new_friends, 2), text(messages, R.id.tv_message_new_friends));
        click(messages, R.id.tv_message_new_friends);
        Activity requests = launch(opened(NewFriendsMsgActivity.class));
        ListView list = (ListView) requests.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 2);
        // Lee asked last and is expected at row 0, so the list puts the latest request first.
        assertEquals("我是Lee", text(list.getAdapter().getView(0, null, list), R.id.tv_message));

        // requestOf taps the row's answer button and returns the intent of the request screen it
        // starts for a result.
        Activity lees = launch(requestOf(requests, list, 0));
        assertEquals("Lee", text(lees, R.id.tv_nickname));
        click(lees, R.id.avatar);
        assertEquals(lee, opened(OtherUserActivity.class).getStringExtra("userid"));
        click(lees, R.id.iv_agree);
        toast("好友添加成功");
        // Agreeing leaves two _Followee rows on the back end and marks the local InviteMessage as
        // accepted.
        assertEquals(2, CloudServer.objects("_Followee").size());
        assertEquals("已同意", InviteMessage.getAll().get(0).status);
        // the list shows the answer as soon as the friend is added
        assertEquals("已同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).getText().toString());
        // The request screen's result is fed back to the list, as the activity result would be on
        // a device.
        shadowOf(requests).receiveResult(new Intent(app(), AddFriendActivity.class), Activity.RESULT_OK, shadowOf(lees).getResultIntent());

        Activity maxs = launch(requestOf(requests, list, 1));
        click(maxs, R.id.iv_refuse);
        until(maxs::isFinishing);
        assertEquals("已拒绝", InviteMessage.getAll().get(1).status);
        // Refusing changes only the local status; the _Followee count stays at 2.
        assertEquals(2, CloudServer.objects("_Followee").size());

        // Lee's request again, from another phone of mine: already friends
        InviteMessage again = invite(lee, "Lee");
        Activity twice = launch(new Intent(app(), AddFriendActivity.class).putExtra("inviteId", again.getId()));
        click(twice, R.id.iv_agree);
        toast("对方已经是您的好友");
        assertTrue(twice.isFinishing());
        assertEquals(null, ((InviteMessage) InviteMessage.findById(InviteMessage.class, again.getId())).status);
    }

    @Test
    public void q10_askFriend() throws Exception {
        String pia = user("Pia", "female", 1);
        User me = signedIn("13800000310", "Oto");
        // An empty opposti_avatar extra is passed so the dialog has no avatar to load.
        Activity ask = launch(new Intent(app(), AddFriendDialog.class).putExtra("userId", pia).putExtra("opposti_avatar", ""));
        ((EditText) ask.findViewById(R.id.send_message)).setText("一起聊天吧");
        click(ask, R.id.send_send);
        assertTrue(ask.isFinishing());
        toast("添加好友请求成功");
        // The request is saved with pointers to asker and target and the status "asked".
        Map<String, Object> request = CloudServer.objects("FriendRequest").get(0);
        assertEquals(me.getObjectId(), ((Map<?, ?>) request.get("user")).get("objectId"));
        assertEquals(pia, ((Map<?, ?>) request.get("target")).get("objectId"));
        assertEquals("asked", request.get("status"));
    }

    @Test
    public void q11_recommended() throws Exception {
        // Extra fields come in key/value pairs; Qin gets an avatar and a price, Ray and Sue only
        // an avatar, Tom neither.
        user("Qin", "male", 20, "avatar", file("qin.png"), "chatPoints", 30);
        user("Ray", "male", 10, "avatar", file("ray.png"));
        user("Sue", "female", 30, "avatar", file("sue.png"));
        user("Tom", "male", 40);
        User me = signedIn("13800000311", "Uma");
        me.put("gender", "female");
        save(me);

        Activity relay = launch(new Intent(app(), RelayActivity.class));
        ViewPager pager = (ViewPager) relay.findViewById(R.id.viewpager);
        // Uma is female, and two pages are expected: the two men with avatars, Qin then Ray by
        // activeTime.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Gives the pager time to lay out its page views, which pageText finds by their left edge.
        idle(200);
        assertEquals("Qin", pageText(pager, 0, R.id.nicknameTV));
        assertEquals("30U币/分钟", pageText(pager, 0, R.id.priceTV));
        // Ray has no chatPoints, so his page shows the free label.
        assertEquals("免费", pageText(pager, 1, R.id.priceTV));
        click(relay, R.id.mImagRight);
        assertEquals(1, pager.getCurrentItem());
        // On the last page the right arrow is hidden.
        assertEquals(View.GONE, relay.findViewById(R.id.mImagRight).getVisibility());
        click(relay, R.id.applyCallTV);
        // the call is being asked for
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void q12_missedMatches() throws Exception {
        signedIn("13800000312", "Vic");
        ArrayList<User> missed = new ArrayList<>();
        for (String[] who : new String[][]{{"wes", "male"}, {"xia", "female"}}) {
            User user = new User();
            user.setObjectId(user(who[0], who[1], 0));
            user.setUsername(who[0]);
            user.put("gender", who[1]);
            // The time is set two minutes back in the format the row expects, double space
            // included, so the row shows "2分钟前".
            user.setTime(new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss").format(new Date(System.currentTimeMillis() - 120_000)));
            missed.add(user);
        }
        Activity pass = launch(new Intent(app(), PassivityCallPassActivity.class).putExtra("miss", missed));
        // The summary counts missed users by gender: one female and one male here.
        assertEquals("你已经错过了 1个美女  1个帅哥", text(pass, R.id.tv_pass));
        click(pass, R.id.panel_bar);
        ListView list = (ListView) pass.findViewById(R.id.miss_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows follow the list's order, so index 1 is xia, shown with the female sign.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("xia", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("♀", ((TextView) row.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("2分钟前", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // call her back
        list.performItemClick(row, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The never button finishes the screen and sends a broadcast: the action of
        // buildBroadcastIntent(false), command missed and enabled false.
        click(pass, R.id.iv_never);
        assertTrue(pass.isFinishing());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent never = sent.get(sent.size() - 1);
        assertEquals(PassivityCallService.buildBroadcastIntent(false).getAction(), never.getAction());
        assertEquals("missed", never.getStringExtra("command"));
        assertFalse(never.getBooleanExtra("enabled", true));
    }

    @Test
    public void q13_invitationRewards() throws Exception {
        User me = signedIn("13800000313", "Yan");
        // The Invitation row holds the counts the screen shows: 2 registrations, 20 cash and a
        // balance of 50.
        CloudServer.save("Invitation", new HashMap<>(Map.of("user", pointer(me.getObjectId()), "registration", 2, "cash", 20, "balance", 50)));
        // Each invited user gets an InviteUser row pointing from the signed-in user to them.
        for (String invited : new String[]{user("Zed", "male", 1), user("Amo", "female", 2)}) {
            CloudServer.save("InviteUser", new HashMap<>(Map.of("inviter", pointer(me.getObjectId()), "target", pointer(invited))));
        }
        Activity rewards = launch(new Intent(app(), ReceiveFriendAwardActivity.class));
        // Both texts fill in asynchronously, so they are awaited together before the other fields
        // are checked.
        until(() -> text(rewards, R.id.tv_award).equals("50U币") && text(rewards, R.id.tv_balance).equals("50"));
        assertEquals("2", text(rewards, R.id.tv_invite_number));
        assertEquals("20", text(rewards, R.id.tv_had_money));
        ListView list = (ListView) rewards.findViewById(R.id.lv_history);
        // The history has three rows; rows 1 and 2 are the invited users, and row 2's message ends
        // with the joined-SeeU sentence.
        until(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_message)).getText().toString().endsWith("通过您的推荐加入SeeU"));
        // each row is the invited user
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 2; i++) names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nicknameTV)).getText().toString());
        // The order of the two invited rows is not fixed, so the names are sorted before
        // comparing.
        names.sort(null);
        assertEquals(Arrays.asList("Amo", "Zed"), names);
        click(rewards, R.id.tv_reply_award);
        // The reward button opens the account screen at position 0.
        assertEquals(0, opened(AccountActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void q14_yesOrNo() throws Exception {
        signedIn("13800000314", "Bea");
        Activity no = launch(new Intent(app(), DialogActivity.class).putExtra("title", "开始匹配吗？"));
        assertEquals("开始匹配吗？", text(no, R.id.tv_title));
        click(no, R.id.tv_cancel);
        assertTrue(no.isFinishing());
        // Cancel only finishes the dialog; no other screen is started.
        assertEquals(null, nextStarted());
        Activity yes = launch(new Intent(app(), DialogActivity.class));
        click(yes, R.id.tv_ok);
        assertTrue(yes.isFinishing());
        // With no title extra, OK finishes the dialog and starts the video call screen.
        opened(VideoCallActivity.class);

        // the shared dialogs answer whoever asks
        List<String> answers = new ArrayList<>();
        // The shared dialogs take any activity and listener; OK runs the listener and cancel
        // dismisses the dialog.
        DeleteDialog delete = new DeleteDialog(yes, "是否删除").setOkListener(v -> answers.add("delete"));
        delete.show();
        delete.findViewById(R.id.tv_ok).performClick();
        delete.findViewById(R.id.tv_cancel).performClick();
        assertFalse(delete.isShowing());
        // The false argument hides the cancel button, leaving OK as the only answer.
        MyDialog notice = new MyDialog(yes, "已保存", false).setOkClickListener(v -> answers.add("ok"));
        notice.show();
        assertEquals(View.GONE, notice.findViewById(R.id.tv_cancel).getVisibility());
        notice.findViewById(R.id.tv_ok).performClick();
        // Each dialog's OK ran its listener once, in click order.
        assertEquals(Arrays.asList("delete", "ok"), answers);
    }

    @Test
    public void squareLoadsMoreTwentyAPage() throws Exception {
        // 22 users with activeTime offsets 0–21, so u21 is the most recently active and u0 the
        // least.
        for (int i = 0; i < 22; i++) user("u" + i, i % 2 == 0 ? "male" : "female", i);
        signedIn("13800000321", "Cid");
        Activity square = launch(new Intent(app(), NewSquareActivity.class));
        // The first page holds 20 rows, the signed-in user among them.
        until(() -> rows(square).size() == 20);
        RecyclerView list = list(square);
        // Scrolls by 400px at most 50 times, so a list that stops loading fails the count check
        // instead of looping forever.
        for (int i = 0; rows(square).size() < 23 && i < 50; i++) {
            list.scrollBy(0, 400);
            idle(100);
        }
        // everyone and me, the last page after the first twenty, and the footer that tells there is no more
        assertEquals(23, rows(square).size());
        // The 22 users plus the signed-in user make 23 rows, and u0, with the smallest activeTime,
        // comes last.
        assertEquals("u0", rows(square).get(22));
        // a further pull finds no more
        list.scrollBy(0, 400);
        // Once no more users exist, the footer row's hint reads "暂无更多".
        until(() -> "暂无更多".equals(footerText(list)));
    }

    @Test
    public void squareShowsItsCachedFirstPageAtOnce() throws Exception {
        // An offset of 90,000,000 seconds puts Dee's activeTime well ahead of every other user's.
        user("Dee", "female", 90_000_000); // active lately
        signedIn("13800000322", "Eli");
        Activity square = launch(new Intent(app(), NewSquareActivity.class));
        until(() -> rows(square).contains("Dee"));
        // the next visit lists the cached page before the back end answers
        NewSquareActivity.start(square);
        Activity next = launch(opened(NewSquareActivity.class));
        // Entry 1 of that string array is expected to contain Dee's nickname.
        assertTrue(next.getIntent().getStringArrayExtra("square")[1].contains("Dee"));
        until(() -> list(next) != null);
        assertTrue(rows(next).contains("Dee"));
    }

    @Test
    public void askingAFriendAgainIsRefused() throws Exception {
        String fay = user("Fay", "female", 1);
        User me = signedIn("13800000323", "Gil");
        // Follow rows are saved in both directions, so the two are already friends.
        for (String[] follow : new String[][]{{me.getObjectId(), fay}, {fay, me.getObjectId()}}) {
            CloudServer.save("_Followee", new HashMap<>(Map.of("user", pointer(follow[0]), "followee", pointer(follow[1]))));
        }
        Activity ask = launch(new Intent(app(), AddFriendDialog.class).putExtra("userId", fay));
        click(ask, R.id.send_send);
        toast("对方已经是您的好友");
        // The request is refused with a toast, and no FriendRequest row is written.
        assertTrue(CloudServer.objects("FriendRequest").isEmpty());
    }

    @Test
    public void q6_aDeletedPhotoGivesWayToTheNext() throws Exception {
        User me = signedIn("13800000327", "Kit");
        photo(me.getObjectId(), 1);
        photo(me.getObjectId(), 2);
        photo(me.getObjectId(), 3);
        Activity album = launch(new Intent(app(), AlbumActivity.class).putExtra("userId", me.getObjectId()).putExtra("isEditor", false));
        GridView grid = (GridView) album.findViewById(R.id.gv);
        until(() -> grid.getAdapter().getCount() == 3);
        // Grid position 1 is the middle photo, addTime 2, since newer photos come first.
        grid.performItemClick(null, 1, 1);
        Activity photos = launch(shadowOf(album).getNextStartedActivityForResult().intent);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.photo_pager);
        click(photos, R.id.mImagMenu);
        click(photos, R.id.deleteTV);
        until(() -> pager.getAdapter().getCount() == 2);
        // the photo after the deleted one is in view, and the menu acts on it
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(photos, R.id.photopicturedetail_title));
    }

    @Test
    public void aPhotoGoneMeanwhileStays() throws Exception {
        User me = signedIn("13800000324", "Hal");
        String gone = photo(me.getObjectId(), 1);
        Activity album = launch(new Intent(app(), AlbumActivity.class).putExtra("userId", me.getObjectId()).putExtra("isEditor", false));
        GridView grid = (GridView) album.findViewById(R.id.gv);
        until(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Activity photos = launch(shadowOf(album).getNextStartedActivityForResult().intent);
        // the profile editor deletes it meanwhile, by the row's id
        CloudApi.sortOrDeletePhotos(gone, new ApiCallback<Object>() {
            public void onSuccess(Object o) {
            }

            public void onError(AVException e) {
            }
        });
        until(() -> CloudServer.objects("Photos").isEmpty());
        click(photos, R.id.deleteTV);
        // Deleting a photo whose row is gone shows a toast, and the viewer keeps it with the title
        // "1/1".
        toast("照片不存在");
        assertEquals("1/1", text(photos, R.id.photopicturedetail_title));
    }

    @Test
    public void aSinglePickReplacesTheChoice() throws Exception {
        signedIn("13800000326", "Jon");
        String[] gallery = gallery(app(), "one.png", "two.png");
        // as the avatar and the identity card pickers ask for one picture
        Activity picker = launch(new Intent(app(), PhotoPickerActivity.class).putExtra("MAX_COUNT", 1).putExtra("SHOW_CAMERA", false));
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.rv_photos);
        until(() -> photos.getAdapter().getItemCount() == 2 && photos.findViewHolderForAdapterPosition(1) != null);
        check(photos, 0);
        // With a limit of 1, checking a second picture replaces the first, so only gallery[1] is
        // returned.
        check(photos, 1);
        click(picker, R.id.mSave);
        assertEquals(Arrays.asList(gallery[1]), shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void noRecommendationsCloseTheScreen() throws Exception {
        signedIn("13800000325", "Ida");
        Activity relay = launch(new Intent(app(), RelayActivity.class));
        // With no users to recommend, the recommendation screen finishes by itself.
        until(relay::isFinishing);
    }

    private static String footerText(RecyclerView list) {
        // The footer is the adapter's last item; null means it has not been laid out yet.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? null : ((TextView) footer.itemView.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    private static String pageText(ViewPager pager, int page, int id) {
        // Pager children are not kept in page order, so the page is found by its left edge, page
        // times the pager width; null when it is not laid out.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == page * pager.getWidth()) return ((TextView) child.findViewById(id)).getText().toString();
        }
        return null;
    }

    /** A friend request that has reached me, as the new friends list keeps it. */
    private static InviteMessage invite(String from, String nickname) {
        InviteMessage invite = new InviteMessage();
        // oppositeId and uid both hold the asker's id; save() stores the row locally and gives it
        // the id used later.
        invite.oppositeId = from;
        invite.name = nickname;
        invite.uid = from;
        invite.desc = "加个好友吧";
        invite.mDate = new Date();
        invite.save();
        return invite;
    }

    /** The user signed in on their phone asks the target to be friends; their objectId. */
    private static String askFrom(String phone, String nickname, String target) throws Exception {
        String id = signedIn(phone, nickname).getObjectId();
        // Clears earlier toasts, so the toast check below waits for this request's toast and not
        // an identical one from an earlier ask.
        ShadowToast.reset();
        Activity ask = launch(new Intent(app(), AddFriendDialog.class).putExtra("userId", target));
        type(ask, R.id.send_message, "我是" + nickname);
        click(ask, R.id.send_send);
        toast("添加好友请求成功");
        return id;
    }

    /** A tap on the answer button of a row of the new friends list: the request's screen. */
    private static Intent requestOf(Activity requests, ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.button).performClick();
        IntentForResult answer = shadowOf(requests).getNextStartedActivityForResult();
        // The list starts the request screen with request code 110; a different code fails the
        // test here.
        assertEquals(110, answer.requestCode);
        return answer.intent;
    }

    /** A tap on the check box of a picture in the picker. */
    private static void check(RecyclerView photos, int position) {
        ((ViewGroup) photos.findViewHolderForAdapterPosition(position).itemView).getChildAt(1).performClick();
        idle(100);
    }

    /** The device's pictures as its media store lists them, newest first; their paths. */
    private static String[] gallery(Context screen, String... names) throws Exception {
        // Every row gets a path, and bucket_id alternates 0 and 1, splitting the pictures between
        // two albums.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name"});
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = png(screen, names[i]).getPath();
            rows.addRow(new Object[]{i + 1, paths[i], i % 2, "album" + i % 2});
        }
        // The provider is registered under the media store authority, so the app's queries there
        // reach these rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Every query returns the same cursor, rewound to before its first row, whatever
                // the arguments, so repeated queries read all rows again.
                rows.moveToPosition(-1);
                return rows;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return paths;
    }

    /** A picture file of the given name. */
    private static File png(Context screen, String name) throws Exception {
        // The file goes into the context's files directory, and an existing file of that name is
        // overwritten.
        File file = new File(screen.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×30 bitmap compressed as PNG is enough for code that decodes or lists the
            // picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A user of the square: a nickname, a gender, the unix second it was last active, more fields. */
    private static String user(String nickname, String gender, long activeTime, Object... fields) {
        Map<String, Object> user = new HashMap<>();
        // Extra fields are put first, so a username, nickname, gender or activeTime among them is
        // overwritten by the fixed values below.
        for (int i = 0; i < fields.length; i += 2) user.put((String) fields[i], fields[i + 1]);
        user.put("username", nickname);
        user.put("nickname", nickname);
        user.put("gender", gender);
        // The offset is added to a fixed base second, so a larger offset means a more recent
        // activity.
        user.put("activeTime", 1700000000L + activeTime);
        return CloudServer.save("_User", user);
    }

    /** LogoActivity → the main screen, then a tap on one of its buttons. */
    private static Activity fromMain(int button) throws Exception {
        launch(new Intent(app(), LogoActivity.class));
        // The launch screen moves on after a delay; idling 1100 ms lets it open the main screen.
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        // The main screen gets 500 ms to settle before the button is clicked.
        idle(500);
        click(main, button);
        return main;
    }

    private static RecyclerView list(Activity square) {
        return (RecyclerView) square.findViewById(R.id.rv);
    }

    /** A tap on the square's row of that user, once it shows. */
    private static void tap(Activity square, String nickname) {
        until(() -> list(square).findViewHolderForAdapterPosition(rows(square).indexOf(nickname)) != null);
        list(square).findViewHolderForAdapterPosition(rows(square).indexOf(nickname)).itemView.performClick();
    }

    /** The nicknames the square lists, in order. */
    private static List<String> rows(Activity square) {
        List<String> names = new ArrayList<>();
        // Before the page is laid out there is no list; an empty result lets until keep polling
        // instead of failing.
        if (list(square) == null) return names; // the page is not there yet
        UserListAdapter adapter = (UserListAdapter) list(square).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            User user = (User) adapter.a(i);
            // Footer items are skipped, so the list holds only users' nicknames.
            if (!user.isFooter) names.add(user.getNickname());
        }
        return names;
    }

    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static void save(User user) {
        final Object[] done = new Object[1];
        user.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        // Fails the test when the save ended with an exception.
        assertEquals("saved", done[0]);
    }

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen that a screen starts, waiting for the back end's answer that leads to it. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        // The next started screen is checked by class through opened(screen).
        return opened(screen);
    }

}
