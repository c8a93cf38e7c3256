/*
 * Checks the app's start-up jobs under Robolectric: that the application object initialises its
 * services, that the launcher routes to the right first screen, that the welcome guide pages and
 * exits, that a remote sign-out shows the offline screen, that broadcasts finish groups of
 * screens, and that network loss is reported. The launcher and mainScreen helpers are shared by
 * several tests. mainScreen waits for the main screen's loading view to flag success, so any test
 * that opens PrepareMainActivity through it does not finish while a chat reply is still pending.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cloudserver.CloudServer;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.Version;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.common.activity.AccountOfflineActivity;
import im.yifei.seeu.module.common.activity.ErrorActivity;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.easemob.domain.SystemAnnounce;
import im.yifei.seeu.module.launch.activity.LoginInputActivity;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.launch.activity.RegistCodeActivity;
import im.yifei.seeu.module.launch.activity.RegisterPhoneActivity;
import im.yifei.seeu.module.launch.activity.WelcomeActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.receiver.CallReceiver;
import im.yifei.seeu.receiver.CmdMessageReceiver;

/** Section S of the jobs: the app opens, lands, guides, closes flows and reacts to the network. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {

    /**
     * Builds the same MAIN/LAUNCHER intent the system would send, aimed explicitly at LogoActivity
     * so that no intent resolution is needed.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), LogoActivity.class.getName());
    }

    /**
     * The main screen as PrepareMainActivity.start opens it, once its chat sign-in has come back and
     * its loading animation runs (no answer may reach the looper after the test).
     */
    private static Activity mainScreen() throws Exception {
        Activity main = launch(new Intent(app(), PrepareMainActivity.class));
        View loading = main.findViewById(R.id.loading3);
        // Polls the loading view's tag in 50 ms steps, at most 100 times, which is up to about 5
        // seconds of idling; the assert below fails if the tag is still not TRUE by then.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(loading.getTag()); i++) {
            idle(50);
        }
        assertEquals(Boolean.TRUE, loading.getTag());
        return main;
    }

    @Test
    public void s1_openTheApp() throws Exception {
        // The version row served for the Version class is expected to carry version code 22.
        assertEquals(22, AVQuery.getQuery(Version.class).getFirst().getVersion_code());
        SeeUApplication seeU = SeeUApplication.getInstance();
        seeU.appHelper.putString("video", "v1");
        assertEquals("v1", seeU.appHelper.getAsString("video"));
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(ErrorActivity.class, CustomActivityOnCrash.getErrorActivityClass());
        // The default handler is expected to come from the cat.ereza crash library installed at
        // start-up, not the platform's own.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("cat.ereza"));
        assertEquals(app(), EMChat.getInstance().getAppContext());
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(EMChatManager.getInstance()
                .getIncomingCallBroadcastAction())).stream().anyMatch(r -> r instanceof CallReceiver));
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(EMChatManager.getInstance()
                .getCmdMessageBroadcastAction())).stream().anyMatch(r -> r instanceof CmdMessageReceiver));

        // the next start, with a user kept from this one, opens that user's database
        String userId = signedIn("13800000001", "Alice").getObjectId();
        // A second application object is attached through the hidden Application.attach to the
        // same base context, then started, to stand in for the next launch of the app while the
        // signed-in user is still stored.
        SeeUApplication next = new SeeUApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, app().getBaseContext()));
        next.onCreate();
        assertTrue(VS.getSelect(SystemAnnounce.class).findAll().isEmpty());
        // The database file is named by the user's object id, so its existence shows that start-up
        // opened that user's database.
        assertTrue(app().getDatabasePath(userId).exists());
    }

    @Test
    public void s2_landOnTheRightScreen() throws Exception {
        // The first launch is expected to lead to the welcome guide, and the second to
        // LoginNotActivity after a 1100 ms wait, so the two launches must stay in this order.
        launch(launcher());
        nextStarted(WelcomeActivity.class);

        launch(launcher());
        idle(1100);
        nextStarted(LoginNotActivity.class);

        signedIn("13800000001", "Alice");
        // The chat extras are placed on the launcher intent itself. The order of the two
        // nextStarted calls below expects ChatActivity to be started before PrepareMainActivity.
        launch(new Intent(launcher()).putExtra("chatType", 1).putExtra("userId", "u2").putExtra("oppositeName", "Bob"));
        idle(1100);
        Intent chat = nextStarted(ChatActivity.class);
        nextStarted(PrepareMainActivity.class);
        assertEquals("u2", chat.getStringExtra("userId"));
        assertEquals("Bob", chat.getStringExtra("oppositeName"));
    }

    @Test
    public void s3_welcomeGuide() throws Exception {
        Activity guide = launch(new Intent(app(), WelcomeActivity.class));
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // Moves through pages 1 to 5, the last of the six, with a 400 ms idle for each smooth
        // scroll, so the enter button is clicked while the final page is showing.
        for (int page = 1; page < 6; page++) {
            pager.setCurrentItem(page, true);
            idle(400);
        }
        guide.findViewById(R.id.enter).performClick();
        assertTrue(guide.isFinishing());
        nextStarted(LoginNotActivity.class);

        // A fresh guide is used so that the skip button is tested from the first page, not from
        // the end of the guide.
        guide = launch(new Intent(app(), WelcomeActivity.class));
        guide.findViewById(R.id.mImagSkip).performClick();
        assertTrue(guide.isFinishing());
        nextStarted(LoginNotActivity.class);
    }

    @Test
    public void s5_toldOfALoginElsewhere() throws Exception {
        signedIn("13800000001", "Alice");
        EMChatManager.getInstance().notifyDisconnected(-1014);
        idle(300);
        // nextStarted returns the intent that was started, and it is launched here so that the
        // offline screen can be clicked; the current user must already be cleared by then.
        Activity offline = launch(nextStarted(AccountOfflineActivity.class));
        assertNull(AVUser.getCurrentUser());
        offline.findViewById(R.id.okTV).performClick();
        assertTrue(offline.isFinishing());
        nextStarted(LoginInputActivity.class);
    }

    @Test
    public void s6_flowsCloseTogether() throws Exception {
        signedIn("13800000001", "Alice");
        Activity main = mainScreen();
        Activity loginNot = launch(new Intent(app(), LoginNotActivity.class));
        Activity phone = launch(new Intent(app(), RegisterPhoneActivity.class));
        Activity code = launch(new Intent(app(), RegistCodeActivity.class).putExtra("phone", "13800000000"));

        // The three broadcast actions are matched by these exact strings: the first must finish
        // only the login and register screens and leave the main screen open, the second finishes
        // the main screen, and the third finishes a LoginNotActivity opened afterwards.
        app().sendBroadcast(new Intent("loginbeforfinish"));
        idle(100);
        assertTrue(loginNot.isFinishing() && phone.isFinishing() && code.isFinishing());
        assertFalse(main.isFinishing());

        app().sendBroadcast(new Intent("mainActivityfinish"));
        idle(100);
        assertTrue(main.isFinishing());

        Activity again = launch(new Intent(app(), LoginNotActivity.class));
        app().sendBroadcast(new Intent("ActivityDestory"));
        idle(100);
        assertTrue(again.isFinishing());
    }

    @Test
    public void s8_toldWhenTheNetworkDrops() throws Exception {
        signedIn("13800000001", "Alice");
        // down as the main screen opens: it stops waiting for the chat log-in
        int port = CloudServer.start(0);
        CloudServer.stop();
        View loading = launch(new Intent(app(), PrepareMainActivity.class)).findViewById(R.id.loading3);
        until(() -> Boolean.FALSE.equals(loading.getTag()));
        CloudServer.start(port);
        mainScreen();
        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION simulates a
        // connection drop, and the app must respond with its disconnect toast.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
