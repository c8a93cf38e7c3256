/*
 * Drives the account flows through the app's real screens under Robolectric, against the
 * CloudServer running in this JVM: landing, log-in, sign-up with an SMS code, profile completion,
 * password reset and change, log-out, the rejected screen and the update check. Each test makes
 * its own user through signedIn with a phone number no other test uses, so the tests share the
 * server's data without clashing. Each step types into views, clicks, and then waits with until,
 * opened or toast for the result that arrives asynchronously. The private helpers read field
 * errors, toasts, popups and the stored _User record, and call the app's log-in directly.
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
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi3;
import im.yifei.seeu.module.common.activity.PhotoPickerActivity;
import im.yifei.seeu.module.launch.activity.AddUserInforActivity;
import im.yifei.seeu.module.launch.activity.LoginInputActivity;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.launch.activity.RegistCodeActivity;
import im.yifei.seeu.module.launch.activity.RegisterActivity;
import im.yifei.seeu.module.launch.activity.RegisterPhoneActivity;
import im.yifei.seeu.module.launch.activity.RejectedActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.settings.activity.ChangePasswordActivity;
import im.yifei.seeu.module.settings.activity.ForgetNewPasswordActivity;
import im.yifei.seeu.module.settings.activity.ForgetPasswordActivity;
import im.yifei.seeu.module.settings.activity.SetActivity;

/** Section A of the jobs and the update check (S7), through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

    @Test
    public void a1_landing() throws Exception {
        // Both clicks are on the same landing screen, and opened takes the next queued start
        // request, so each opened check has to follow its own click; two clicks in a row would
        // leave the first check reading the first intent.
        Activity landing = launch(new Intent(app(), LoginNotActivity.class));
        click(landing, R.id.tv_login);
        opened(LoginInputActivity.class);
        click(landing, R.id.tv_register);
        opened(RegisterPhoneActivity.class);
    }

    @Test
    public void a2_logIn() throws Exception {
        // Bob gets no avatar and Carol gets one, so the two log-ins below take different routes;
        // the logOut leaves the log-in screen starting signed out.
        signedIn("13800000021", "Bob");
        User carol = signedIn("13800000022", "Carol");
        carol.put("avatar", new AVFile("avatar.png", new byte[]{1, 2, 3}));
        save(carol);
        User.logOut();

        // The phone extra fills in the number, so only the password is typed.
        Activity login = launch(new Intent(app(), LoginInputActivity.class).putExtra("phone", "13800000022"));
        // "12345" has five characters, one under six, so the field error is expected at once on
        // the screen.
        type(login, R.id.et_password, "12345");
        click(login, R.id.tv_login);
        assertEquals("密码不能少于6位", error(login, R.id.et_password));
        // "secret9" passes the length check and is refused by the server, which shows up as a
        // toast.
        type(login, R.id.et_password, "secret9");
        click(login, R.id.tv_login);
        toast("密码错误");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        opened(PrepareMainActivity.class);
        assertEquals("Carol", User.getCurrentUser().getNickname());

        // the next start of the app goes straight to the main screen
        AVOSCloud.initialize(app(), "app", "key");
        assertEquals(carol.getObjectId(), AVUser.getCurrentUser().getObjectId());
        launch(new Intent(app(), LogoActivity.class));
        // The logo screen gets a little over a second of clock before its next screen is checked.
        idle(1100);
        opened(PrepareMainActivity.class);

        // a user without an avatar completes the profile first
        login = launch(new Intent(app(), LoginInputActivity.class));
        // No phone extra is given here, so the number is typed.
        type(login, R.id.et_phone, "13800000021");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        // Only Carol received an avatar, so Bob's log-in is expected to lead to profile
        // completion.
        opened(AddUserInforActivity.class);
        assertEquals("Bob", User.getCurrentUser().getNickname());
    }

    @Test
    public void a2_logInLostBeforeTheUserIsRead() throws Exception {
        // The user is created and logged out first, so the direct login call below starts with
        // nobody signed in.
        signedIn("13800000023", "Kay");
        User.logOut();
        idle(100);
        final Object[] answer = new Object[1];
        CloudApi3.login("13800000023", PASSWORD, new ApiCallback<User>() {
            public void onSuccess(User user) {
                answer[0] = user;
            }

            public void onError(AVException e) {
                answer[0] = e;
            }
        });
        // the connection goes once the log-in has answered, before the user is read
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // This polls up to 2000 times 5 ms, about ten seconds, until the main looper has work,
            // meaning the log-in's first answer has been posted; the server is then stopped so the
            // follow-up read fails.
            Thread.sleep(5);
        }
        // The port comes from the property startServer set, so the restart in finally uses the
        // same address; later tests in the class still reach the server even if until fails.
        int port = URI.create(System.getProperty(AVOSCloud.SERVER_URL_PROPERTY)).getPort();
        CloudServer.stop();
        try {
            until(() -> answer[0] != null);
        } finally {
            CloudServer.start(port);
        }
        // A log-in that fails halfway is expected to report an error and leave no current user.
        assertTrue(answer[0] instanceof AVException);
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void a3to5_signUp() throws Exception {
        // Dan is registered so that 13800000031 is already taken when the sign-up screen tries it.
        signedIn("13800000031", "Dan");
        User.logOut();
        Activity phone = launch(new Intent(app(), RegisterPhoneActivity.class));
        // This number is expected to fail the screen's number check with a field error.
        type(phone, R.id.et_phone, "14712345678");
        click(phone, R.id.iv_register);
        assertEquals("请输入正确的手机号", error(phone, R.id.et_phone));
        type(phone, R.id.et_phone, "13800000031");
        click(phone, R.id.iv_register);
        // A number that is already registered brings up a popup whose button opens the log-in
        // screen with that number as the phone extra.
        until(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.iv_user_phone_login).performClick();
        assertEquals("13800000031", opened(LoginInputActivity.class).getStringExtra("phone"));
        // The register button must be clickable again after the popup, or the next attempt below
        // could not be made.
        assertTrue(phone.findViewById(R.id.iv_register).isClickable());

        type(phone, R.id.et_phone, "15900000032");
        click(phone, R.id.iv_register);
        // opened only returns the intent; launch is what actually starts the code screen.
        Activity code = launch(opened(RegistCodeActivity.class));
        String sms = CloudServer.smsCode("15900000032");
        // This wrong code keeps the length: "123456" becomes "23456" plus '9', giving "234569". A
        // first digit of '9' appends '0' instead, so even "999999" gives "999990" and never
        // matches.
        type(code, R.id.et_code, sms.substring(1) + (sms.charAt(0) == '9' ? '0' : '9'));
        click(code, R.id.iv_next);
        // Half a second with no start request shows that a wrong code keeps the user on this
        // screen.
        idle(500);
        assertNull(nextStarted());
        type(code, R.id.et_code, sms);
        click(code, R.id.iv_next);

        Activity register = launch(opened(RegisterActivity.class));
        type(register, R.id.et_register_password, "12345");
        // The password length is checked when a gender is chosen, so the five-character password
        // gives the field error here.
        click(register, R.id.iv_sex_man);
        assertEquals("密码不能少于6位", error(register, R.id.et_register_password));
        type(register, R.id.et_register_password, "secret2");
        click(register, R.id.iv_sex_women);
        // Choosing a gender with a valid password opens a confirmation popup, and its OK button
        // completes the registration.
        popup().getContentView().findViewById(R.id.okTV).performClick();
        opened(AddUserInforActivity.class);
        // After registration all three sign-up screens are expected to be finishing, so back does
        // not return to them.
        assertTrue(register.isFinishing() && phone.isFinishing() && code.isFinishing());
        // The record is found by its username, which is the phone number.
        Map<String, Object> user = stored("15900000032");
        assertEquals("female", user.get("gender"));
        assertEquals(user.get("objectId"), User.getCurrentUser().getObjectId());
    }

    @Test
    public void a6_completeProfile() throws Exception {
        // An empty nickname makes the first submit fail on the nickname field.
        signedIn("13800000061", "");
        Activity profile = launch(new Intent(app(), AddUserInforActivity.class));
        click(profile, R.id.tv_submit);
        assertEquals("昵称不能为空", error(profile, R.id.et_nickname));
        type(profile, R.id.et_nickname, "Eve");
        click(profile, R.id.tv_submit);
        toast("请选择头像");

        // The avatar click starts the photo picker for a result; answering it with one path makes
        // the screen start a crop for a result as well.
        click(profile, R.id.iv_avatar);
        IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/DCIM/eve.jpg"))));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The bytes compared at the end come from this file, so the app has to upload the cropped
        // image from this path; the 16x16 PNG is written before the crop result is delivered.
        File cropped = new File(profile.getCacheDir(), "cropped");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        click(profile, R.id.tv_submit);
        opened(PrepareMainActivity.class);

        Map<String, Object> user = stored("13800000061");
        assertEquals("Eve", user.get("nickname"));
        // The server stores the avatar as a map holding its url; the file is downloaded from it
        // and compared byte for byte.
        String url = (String) ((Map<?, ?>) user.get("avatar")).get("url");
        assertEquals(url, User.getCurrentUser().getAvatarUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void a7_forgotPassword() throws Exception {
        signedIn("13800000071", "Fay");
        User.logOut();
        Activity forget = launch(new Intent(app(), ForgetPasswordActivity.class));
        // 13800000079 was never registered, so sending a code is expected to give a toast.
        type(forget, R.id.et_phone, "13800000079");
        click(forget, R.id.tv_send_code);
        toast("该手机号未注册");
        type(forget, R.id.et_phone, "13800000071");
        click(forget, R.id.tv_send_code);
        // The code is read only after the server has recorded one for this number.
        until(() -> CloudServer.smsCode("13800000071") != null);
        String sms = CloudServer.smsCode("13800000071");
        // Prefixing "x" makes the code wrong; the wait is for a toast whose text contains "SMS".
        type(forget, R.id.et_code, "x" + sms);
        click(forget, R.id.tv_submit);
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("SMS"));
        type(forget, R.id.et_code, sms);
        click(forget, R.id.tv_submit);
        Activity newPassword = launch(opened(ForgetNewPasswordActivity.class));
        // Once the right code is accepted, the stored user carries resetPassword true until the
        // new password is set.
        until(() -> Boolean.TRUE.equals(stored("13800000071").get("resetPassword")));

        // "new1" has four characters, under the limit of six.
        type(newPassword, R.id.et_password, "new1");
        click(newPassword, R.id.tv_submit);
        assertEquals("密码不能少于6位", error(newPassword, R.id.et_password));
        type(newPassword, R.id.et_password, "newpass7");
        click(newPassword, R.id.tv_submit);
        opened(PrepareMainActivity.class);
        // Setting the new password clears the flag, and only the new password still logs in.
        assertEquals(false, stored("13800000071").get("resetPassword"));
        assertTrue(logIn("13800000071", PASSWORD) instanceof AVException);
        assertTrue(logIn("13800000071", "newpass7") instanceof User);
    }

    @Test
    public void a8_changePassword() throws Exception {
        signedIn("13800000081", "Gus");
        Activity set = launch(new Intent(app(), SetActivity.class));
        click(set, R.id.tv_update_password);
        Activity change = launch(opened(ChangePasswordActivity.class));
        type(change, R.id.currentPasswordET, PASSWORD);
        // The length check applies to the new password field, so a correct current password alone
        // does not pass.
        type(change, R.id.et_repeat_password, "12345");
        click(change, R.id.submitTV);
        assertEquals("密码不能少于6位", error(change, R.id.et_repeat_password));
        // A valid new password with a wrong current password is refused by the server with a
        // toast.
        type(change, R.id.currentPasswordET, "secret9");
        type(change, R.id.et_repeat_password, "newpass8");
        click(change, R.id.submitTV);
        toast("原密码错误");
        type(change, R.id.currentPasswordET, PASSWORD);
        click(change, R.id.submitTV);
        // Success finishes the change screen; Gus has no avatar, and the next screen expected is
        // profile completion.
        until(change::isFinishing);
        opened(AddUserInforActivity.class);
        assertTrue(logIn("13800000081", PASSWORD) instanceof AVException);
        assertTrue(logIn("13800000081", "newpass8") instanceof User);
    }

    @Test
    public void a9_logOut() throws Exception {
        signedIn("13800000091", "Hal");
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        launch(opened(PrepareMainActivity.class));
        // The main screen saves an installationId on the user; the test waits for it so the
        // log-out below has something to clear.
        until(() -> stored("13800000091").get("installationId") != null);
        idle(1000); // the main screen's own saves of the user are done before the user goes on

        Activity set = launch(new Intent(app(), SetActivity.class));
        click(set, R.id.tv_exit_account);
        opened(LoginNotActivity.class);
        until(() -> AVUser.getCurrentUser() == null);
        // Logging out removes the installationId from the stored user, and the next cold start
        // lands on the landing screen.
        assertNull(stored("13800000091").get("installationId"));
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        opened(LoginNotActivity.class);
    }

    @Test
    public void a10_rejected() throws Exception {
        signedIn("13800000101", "Ida");
        Activity rejected = launch(new Intent(app(), RejectedActivity.class));
        click(rejected, R.id.iv_find_someone);
        // The find-someone button is expected to start no screen.
        assertNull(nextStarted());
        click(rejected, R.id.iv_exsit_rejected);
        opened(PrepareMainActivity.class);
    }

    @Test
    public void s7_updateCheck() throws Exception {
        signedIn("13800000111", "Joe");
        Activity main = launch(new Intent(app(), PrepareMainActivity.class));
        // With no Version record, two seconds on the main screen show no popup and do not finish
        // it.
        idle(2000);
        assertNull(popup());
        assertFalse(main.isFinishing());

        Map<String, Object> version = new HashMap<>();
        version.put("versionCode", 23);
        version.put("name", "1.2.3");
        version.put("desc", "更快的视频");
        // Saving a Version with versionCode 23 makes a fresh main screen show the update popup
        // with the name and description.
        CloudServer.save("Version", version);
        launch(new Intent(app(), PrepareMainActivity.class));
        until(() -> popup() != null && popup().isShowing());
        assertTrue(text(R.id.tv_version_message).startsWith("版本号:1.2.3"));
        assertEquals("更快的视频", text(R.id.tv_version_content));
    }

    private static String error(Activity screen, int id) {
        // Returns null when the field has no error, otherwise the error's text.
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void toast(String text) {
        // Only the latest toast is compared, so a wait for a text that was already the latest
        // toast passes at once.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PopupWindow popup() {
        // This is the application's latest popup, which may belong to an earlier screen, so
        // callers check isShowing where it matters.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static String text(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    /** The _User the stand-in holds for a phone number. */
    private static Map<String, Object> stored(String phone) {
        // Returns null when no _User has this phone as its username.
        return CloudServer.objects("_User").stream().filter(u -> phone.equals(u.get("username"))).findFirst().orElse(null);
    }

    private static void save(User user) {
        // The callback stores "saved" or the exception, so the assertion below shows the server's
        // error if the save fails.
        final Object[] done = new Object[1];
        user.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
    }

    /** What the app's log-in answers: the user or the error. */
    private static Object logIn(String phone, String password) {
        // Blocks for up to ten seconds through until and returns a User on success or an
        // AVException on failure.
        final Object[] answer = new Object[1];
        CloudApi3.login(phone, password, new ApiCallback<User>() {
            public void onSuccess(User user) {
                answer[0] = user;
            }

            public void onError(AVException e) {
                answer[0] = e;
            }
        });
        until(() -> answer[0] != null);
        return answer[0];
    }
}
