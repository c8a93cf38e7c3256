/*
 * Robolectric tests that drive the app's video-call screens against an in-process back end
 * (CloudServer, CallFunctions) and chat manager (EMChatManager), covering random matching, calls
 * to and from a peer, billing and earnings, and the list of people talked with. Each test builds
 * its users with priced, profile or signedIn, then opens the main screen through mainScreen, which
 * grants permissions, opens the local database and waits for chat login. The peer's phone is
 * played by calling CallFunctions and EMChatManager directly. Each next screen is launched from
 * the intent the previous one started, and idle(ms) loops poll static state such as
 * VideoBaseActivity.callStatus. Back-end rows outlive a single test, so users get new phone
 * numbers from a static counter, and rows are picked by objectId or by a user id unique to the
 * test.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.easemob.chat.EMChat;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CallFunctions;
import cloudserver.CloudServer;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.common.activity.PassivityCallPassActivity;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.mall.activity.BuyUIconActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.videocall.activity.AskVideoActivity;
import im.yifei.seeu.module.videocall.activity.ChargeAskVideoActivity;
import im.yifei.seeu.module.videocall.activity.CostDialogActivity;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import im.yifei.seeu.module.videocall.activity.PrepareFriendsVideoActivity;
import im.yifei.seeu.module.videocall.activity.PrepareTalkPeopleActivity;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;
import im.yifei.seeu.module.videocall.activity.TalkedPeopleActivity;
import im.yifei.seeu.module.videocall.model.TalkHistory;
import im.yifei.seeu.widget.HorizontalListView;
import im.yifei.seeu.module.videocall.dialog.CostDialog;
import im.yifei.seeu.module.videocall.activity.NoMatchingActivity;
import im.yifei.seeu.receiver.CallReceiver;
import im.yifei.seeu.service.PassivityCallService;
import im.yifei.seeu.module.videocall.activity.VideoBeautifitionActivity;
import im.yifei.seeu.module.videocall.VideoBeautiful;
import im.yifei.seeu.module.settings.activity.SetActivity;
import util.AppConfig;
import im.yifei.seeu.module.videocall.dialog.PromptDialogActivity;

/** Section V of the jobs: random matches, calls to and from a peer, what they cost, the people met. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends AppTest {
    /** Fresh users for each test (the back end's data lasts for the class). */
    private static int next = 10;
    /**
     * JUnit builds a new instance per test, so each test takes two new numbers: the first gets
     * ALICE "13900000010" and BOB "13900000011" and leaves next at 12. Extra users made with the
     * "139000009" prefix also advance this counter.
     */
    private final String ALICE = "139000000" + next++, BOB = "139000000" + next++;

    /**
     * The main screen once signed in to chat, on a phone where the user has let the app use the camera,
     * microphone and storage; the user's local database is open as the app's start opens it.
     */
    private static Activity mainScreen() throws Exception {
        // Granted before the main screen is launched, so every screen started afterwards already
        // holds camera, microphone and storage permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VS.initialize(app());
        // the phone plays its sounds (ringtones, notification)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Launched only after the database and media player are set up, because the steps above
        // must be in place before the screen starts.
        Activity main = launch(new Intent(app(), PrepareMainActivity.class));
        // Polls for chat login at most 100 times at 50 ms each, about 5 s of simulated time. It
        // does not assert, so a login that never happens shows up later as a failing step.
        for (int i = 0; i < 100 && !EMChat.getInstance().isLoggedIn(); i++) {
            idle(50);
        }
        // Extra time for work the main screen queues once login is done.
        idle(300);
        return main;
    }

    /**
     * A user with an avatar and a price for a minute of video chat, as the profile and price screens
     * leave them stored.
     */
    private static User priced(String phone, String name, int chatPoints) throws Exception {
        // Everyone made here is "male"; profile is used directly when a test needs a "female"
        // user, for example to match with the other gender.
        return profile(phone, name, "male", chatPoints);
    }

    /**
     * Signs the user in, uploads a three-byte avatar, and only inside the avatar's callback sets
     * the avatar, price and gender and saves the user. This order means the stored user row points
     * to a file that is already saved. The one-element array lets the anonymous callback set a
     * flag that this method reads.
     */
    private static User profile(String phone, String name, String gender, int chatPoints) throws Exception {
        final User user = signedIn(phone, name);
        final AVFile avatar = new AVFile("avatar.png", new byte[]{1, 2, 3});
        final boolean[] saved = {false};
        avatar.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                user.put("avatar", avatar);
                user.put("chatPoints", chatPoints);
                user.put("gender", gender);
                user.saveInBackground(new SaveCallback() {
                    public void done(AVException e) {
                        saved[0] = true;
                    }
                });
            }
        });
        // Waits at most 100 × 20 ms for the second save's callback; the assert below fails the
        // test if it never ran.
        for (int i = 0; i < 100 && !saved[0]; i++) idle(20);
        assertTrue(saved[0]);
        return user;
    }

    /** U-coins given to a user (a present of the back end). */
    private static void coins(User user, int ubNumber) {
        // The balance the app later reads comes from this UbPresent row. For example, v7_v8 gives
        // Alice 25, which covers one 10-coin minute.
        Map<String, Object> present = new HashMap<>();
        present.put("user", pointer(user.getObjectId()));
        present.put("ubNumber", ubNumber);
        CloudServer.save("UbPresent", present);
    }

    /**
     * Reads the title of the most recently shown dialog and fails if no dialog has been shown yet.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Has no null check, so tests call it only after dialogText has confirmed that a dialog is
     * showing.
     */
    private static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    /**
     * Returns every Dial row the back end holds, including rows from earlier tests in the class.
     */
    private static List<Map<String, Object>> dials() {
        return CloudServer.objects("Dial");
    }

    @Test
    public void v7_v8_callAUser() throws Exception {
        User bob = priced(BOB, "Bob", 10);
        User alice = signedIn(ALICE, "Alice");
        ChatActivity.start3(mainScreen(), bob.getString("emchatId"), "", "Bob", bob.getObjectId());
        Activity chat = launch(nextStarted(ChatActivity.class));
        View call = chat.findViewById(R.id.chat_video_call);

        call.performClick();
        idle(500);
        assertEquals("对方不在线", dialogText());

        // keepAlive with Bob's id is what turns the offline answer into the balance check on the
        // next click.
        CallFunctions.keepAlive(bob.getObjectId(), false); // Bob's phone has the app running
        call.performClick();
        idle(500);
        assertEquals("您的U币账户余额不足以与对方通话1分钟，是否前往充值", dialogText());
        dialogOk();
        nextStarted(BuyUIconActivity.class);

        coins(alice, 25);
        call.performClick();
        idle(500);
        assertEquals("视频接通后按10U币/分钟 是否继续呼叫", dialogText());
        dialogOk();
        // The chat screen starts the call screen for a result, so its intent is taken from the
        // for-result record rather than from nextStarted.
        Activity video = launch(shadowOf(chat).getNextStartedActivityForResult().intent);
        assertTrue(video instanceof FriendsVideoActivity);
        // Waits out the ring time the chat manager simulates, plus 1 s for the call to connect.
        idle(EMChatManager.RING_MS + 1000);
        assertEquals(VideoBaseActivity.Status.VIDEO, VideoBaseActivity.callStatus);
        // With the earlier 1 s this gives about 12 s of talk, so the expected cost is one minute
        // at 10, and time must lie between 11 and 59 s.
        idle(11000); // a call of 12 s: the first minute is paid
        video.onBackPressed();
        idle(1000);

        // This test's call is taken to be the last Dial row.
        Map<String, Object> dial = dials().get(dials().size() - 1); // the dial of this call
        assertEquals(10, dial.get("cost"));
        long time = ((Number) dial.get("time")).longValue();
        assertTrue(time >= 11 && time < 60);
        Activity cost = launch(nextStarted(CostDialogActivity.class));
        assertTrue(((TextView) cost.findViewById(R.id.tv_costub)).getText().toString().contains("消费 10 U币"));
    }

    /** Both follow each other, as free calls need. */
    private static void friends(User a, User b) {
        // Saves two _Followee rows, a following b and b following a, so each side sees the other
        // as followed.
        for (User[] pair : new User[][]{{a, b}, {b, a}}) {
            Map<String, Object> row = new HashMap<>();
            row.put("user", pointer(pair[0].getObjectId()));
            row.put("followee", pointer(pair[1].getObjectId()));
            CloudServer.save("_Followee", row);
        }
    }

    /** The peer's phone calls this user: its dial on the back end, then the call itself. */
    private static String peerCalls(User peer, User me) {
        // First the back end gets a "dial" type request from peer to me, whose objectId is
        // returned for later lookups. Then the chat manager delivers the incoming call from the
        // peer's chat id. The short idle lets the app open its answer screen.
        String dialId = CallFunctions.requestVideoChat(peer.getObjectId(), me.getObjectId(), "dial").getString("objectId");
        assertTrue(EMChatManager.getInstance().receiveIncomingCall(peer.getString("emchatId")));
        idle(300);
        return dialId;
    }

    /** The peer hangs up: its phone says so (CMD hangupcall) and ends the call. */
    private static void peerHangsUp(User peer, User me) {
        // Both halves are needed: the CMD message reaches the app as the peer's hangupcall, and
        // endCallByPeer ends the call session itself.
        EMMessage hangup = EMMessage.createSendMessage(EMMessage.Type.CMD);
        hangup.addBody(new CmdMessageBody("hangupcall"));
        EMChatManager.deliver(peer.getString("emchatId"), me.getString("emchatId"), hangup);
        EMChatManager.getInstance().endCallByPeer(null);
        idle(1000);
    }

    @Test
    public void v3_v4_declineAFreeCall() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User alice = signedIn(ALICE, "Alice");
        friends(alice, bob);
        mainScreen();
        CallFunctions.keepAlive(alice.getObjectId(), false); // her phone has the app running
        List<EMMessage> sent = new ArrayList<>();
        // Collects every message Alice's phone sends from here on, so the test can look for the
        // hangupcall addressed to Bob.
        EMChatManager.getInstance().setMessageSink(sent::add);
        peerCalls(bob, alice);
        Activity ask = launch(nextStarted(AskVideoActivity.class));
        ask.findViewById(R.id.iv_cancel).performClick();
        idle(500);
        assertTrue(ask.isFinishing());
        // Bob is told (hangupcall), and Alice's chat with Bob keeps a record of the call
        assertTrue(sent.stream().anyMatch(m -> m.getType() == EMMessage.Type.CMD
                && bob.getString("emchatId").equals(m.getTo())
                && "hangupcall".equals(((CmdMessageBody) m.getBody()).action)));
        EMConversation withBob = EMChatManager.getInstance().getConversation(bob.getString("emchatId"));
        // Exactly one message should be left in the conversation: the call record flagged with
        // is_video_call.
        assertEquals(1, withBob.getMsgCount());
        assertTrue(withBob.getLastMessage().getBooleanAttribute("is_video_call", false));
    }

    /** Another app on the phone: it holds none of this app's permissions. */
    private static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app().getPackageManager()).installPackage(other);
        return app().createPackageContext(other.packageName, 0);
    }

    @Test
    public void v3_anotherAppCannotEndACall() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User alice = signedIn(ALICE, "Alice");
        friends(alice, bob);
        mainScreen();
        CallFunctions.keepAlive(alice.getObjectId(), false); // her phone has the app running
        peerCalls(bob, alice);
        Activity ask = launch(nextStarted(AskVideoActivity.class));
        otherApp().sendBroadcast(new Intent("ishangup"));
        idle(500);
        assertTrue(!ask.isFinishing());
    }

    @Test
    public void v3_v5_v6_answerAPaidCall() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        coins(bob, 30);
        User alice = priced(ALICE, "Alice", 10);
        mainScreen();
        CallFunctions.keepAlive(alice.getObjectId(), false); // her phone has the app running
        String dialId = peerCalls(bob, alice);
        Activity ask = launch(nextStarted(ChargeAskVideoActivity.class));
        ask.findViewById(R.id.iv_agree).performClick();
        Activity talk = launch(shadowOf(ask).getNextStartedActivityForResult().intent);
        assertTrue(talk instanceof PrepareFriendsVideoActivity);
        idle(1000);
        assertEquals(VideoBaseActivity.Status.VIDEO, VideoBaseActivity.callStatus);
        // Destroying the finished answer screen here lets the keyguard check below see the state
        // while only the call screen is alive.
        destroyFinished(ask);
        assertFalse(shadowOf(CallReceiver.keyguardLock).isEnabled()); // off for the whole call

        // Bob hangs up at once: the dial ends, nothing earned under 10 s
        peerHangsUp(bob, alice);
        // Bob's hang-up alone finishes the call screen. Because dialStart never ran for this dial,
        // the prompt below reports under 10 s and earned stays 0.
        assertTrue(talk.isFinishing());
        destroyFinished(talk);
        // The keyguard lock is back on once the call screen is destroyed.
        assertTrue(shadowOf(CallReceiver.keyguardLock).isEnabled());
        Map<String, Object> dial = dials().stream().filter(d -> dialId.equals(d.get("objectId"))).findFirst().get();
        assertNotNull(dial.get("endTime"));
        assertEquals(0, dial.get("earned"));
        Intent prompt = nextStarted(PromptDialogActivity.class);
        assertEquals("计费聊天时长不足10秒，未获得积分", prompt.getStringExtra("content"));
    }

    @Test
    public void v3_aPaidCallTheCallerEndsBeforeItIsAnswered() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        coins(bob, 30);
        User alice = priced(ALICE, "Alice", 10);
        mainScreen();
        CallFunctions.keepAlive(alice.getObjectId(), false); // her phone has the app running
        peerCalls(bob, alice);
        Activity ask = launch(nextStarted(ChargeAskVideoActivity.class));
        // Bob's side ends the call while it still rings, without Alice answering.
        EMChatManager.getInstance().endCallByPeer(null);
        idle(500);
        assertTrue(ask.isFinishing());
        // Alice's chat with Bob keeps a record of the cancelled call
        EMConversation withBob = EMChatManager.getInstance().getConversation(bob.getString("emchatId"));
        assertEquals(1, withBob.getMsgCount());
        // The record left in the conversation is a text message whose body is the app's
        // Has_been_cancelled string.
        assertEquals(app().getString(R.string.Has_been_cancelled), ((TextMessageBody) withBob.getLastMessage().getBody()).getMessage());
    }

    @Test
    public void v3_aPaidCallFromSomeoneWithoutAPhoto() throws Exception {
        User dan = signedIn("139000009" + next++, "Dan");
        coins(dan, 30);
        User alice = priced(ALICE, "Alice", 10);
        mainScreen();
        CallFunctions.keepAlive(alice.getObjectId(), false); // her phone has the app running
        peerCalls(dan, alice);
        Activity ask = launch(nextStarted(ChargeAskVideoActivity.class));
        // The caller's name loads asynchronously, hence the polling until. The price shown below
        // is Alice's own chatPoints of 10.
        until(() -> "Dan".equals(text(ask, R.id.tab_square)));
        assertEquals("10积分/每分钟", text(ask, R.id.priceTV));
        ask.findViewById(R.id.iv_cancel).performClick();
        idle(500);
        assertTrue(ask.isFinishing());
    }

    @Test
    public void v1_randomMatch() throws Exception {
        // Bob waits on his match screen; Alice (the other gender) opens hers from the main screen
        User bob = profile(BOB, "Bob", "female", 0);
        User alice = signedIn(ALICE, "Alice");
        CallFunctions.enterChat(bob.getObjectId());
        Activity main = mainScreen();
        main.findViewById(R.id.mImagVideo).performClick();
        // The main screen starts the match screen for a result, so its intent comes from the
        // for-result record.
        Activity match = launch(shadowOf(main).getNextStartedActivityForResult().intent);
        assertTrue(match instanceof VideoCallActivity);
        // Polls up to 40 × 250 ms, about 10 s, for the match to reach a live video call.
        for (int i = 0; i < 40 && VideoBaseActivity.callStatus != VideoBaseActivity.Status.VIDEO; i++) idle(250);
        assertEquals(VideoBaseActivity.Status.VIDEO, VideoBaseActivity.callStatus);
        assertEquals(bob.getString("emchatId"), AppConfig.lastSearchText);
        Map<String, Object> dial = dials().stream().filter(d -> "random".equals(d.get("type"))).findFirst().get();
        assertNotNull(dial.get("startTime"));
        // Exactly one VideoChats row should name Bob as recipient; his id is new to this test, so
        // earlier rows cannot be counted.
        assertEquals(1, CloudServer.objects("VideoChats").stream()
                .filter(v -> bob.getObjectId().equals(((Map<?, ?>) v.get("recipient")).get("objectId"))).count());

        // a beauty filter: Bob is told which, and it is kept; then hang up: Bob is told, the dial ends
        List<EMMessage> sent = new ArrayList<>();
        EMChatManager.getInstance().setMessageSink(sent::add);
        ((ListView) match.findViewById(R.id.call_filter_list)).performItemClick(null, 2, 2);
        idle(300);
        assertTrue(sent.stream().anyMatch(m -> "openfilter".equals(((CmdMessageBody) m.getBody()).action)
                && bob.getString("emchatId").equals(m.getTo())));
        assertEquals(1, PrefsHelper.getFilterIndex(app()));
        match.findViewById(R.id.iv_video_exist).performClick();
        idle(1000);
        assertTrue(match.isFinishing());
        assertTrue(sent.stream().anyMatch(m -> "hangupcall".equals(((CmdMessageBody) m.getBody()).action)));
        // Hanging up finishes the screen, but the random dial gets its endTime only once the
        // process ends.
        endProcess(); // the screen is gone: its dial ends
        idle(500);
        assertNotNull(dials().stream().filter(d -> "random".equals(d.get("type"))).findFirst().get().get("endTime"));
    }

    /**
     * Saves a VideoChats row with sponsor, recipient and a matchTime of 1200, then idles briefly.
     * Its caller order sets which match counts as later.
     */
    private static void matched(User sponsor, User recipient) {
        Map<String, Object> row = new HashMap<>();
        row.put("sponsor", pointer(sponsor.getObjectId()));
        row.put("recipient", pointer(recipient.getObjectId()));
        row.put("matchTime", 1200);
        CloudServer.save("VideoChats", row);
        idle(20);
    }

    @Test
    public void v10_peopleITalkedWith() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User carol = profile("139000009" + next++, "Carol", "female", 0);
        User alice = signedIn(ALICE, "Alice");
        matched(alice, bob);
        matched(carol, alice);
        // Map.of gives an immutable map, so it is copied into a HashMap so that endTime and time
        // can be added.
        Map<String, Object> dial = new HashMap<>(Map.of("sponsor", pointer(carol.getObjectId()), "recipient", pointer(alice.getObjectId())));
        dial.put("endTime", System.currentTimeMillis()); // an ended call of 65 s, as dialEnd keeps it
        dial.put("time", 65);
        CloudServer.save("Dial", dial);
        Activity main = mainScreen();
        main.findViewById(R.id.mImagInfor).performClick();
        Activity menu = launch(nextStarted(MenuActivity.class));
        menu.findViewById(R.id.talkedTV).performClick();
        Activity talked = launch(nextStarted(PrepareTalkPeopleActivity.class));
        idle(500);
        TextView nickname = talked.findViewById(R.id.tv_opposite_nickname);
        assertEquals("Carol", nickname.getText().toString());
        // The stored 65 s shows as minutes and seconds: 65 = 1 × 60 + 5, giving "01:05".
        assertEquals("01:05", ((TextView) talked.findViewById(R.id.videoDurationTimeTV)).getText().toString());
        assertEquals(2, ((android.support.v4.view.ViewPager) talked.findViewById(R.id.viewPager)).getAdapter().getCount());

        // Deleting the shown person, Carol, moves the view to Bob and leaves one page. Her
        // VideoChats row stays, with Alice's id added to hiddenFor.
        talked.findViewById(R.id.iv_talked_delete).performClick();
        idle(500);
        assertEquals("Bob", nickname.getText().toString());
        assertEquals(1, ((android.support.v4.view.ViewPager) talked.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(CloudServer.objects("VideoChats").stream().anyMatch(v -> v.get("hiddenFor") != null
                && ((List<?>) v.get("hiddenFor")).contains(alice.getObjectId())));
    }

    @Test
    public void v10_deletingSomeoneListedAfterOneWithoutAPhoto() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User dan = signedIn("139000009" + next++, "Dan");
        User alice = signedIn(ALICE, "Alice");
        matched(alice, bob);
        matched(dan, alice); // the latest: Dan, who has no photo, comes first
        mainScreen();
        Activity talked = launch(new Intent(app(), PrepareTalkPeopleActivity.class));
        idle(500);
        android.support.v4.view.ViewPager pager = talked.findViewById(R.id.viewPager);
        // Switches to the second page before deleting, so the delete acts on an item after the
        // first one.
        pager.setCurrentItem(1);
        assertEquals("Bob", text(talked, R.id.tv_opposite_nickname));
        talked.findViewById(R.id.iv_talked_delete).performClick();
        idle(500);
        assertEquals("Dan", text(talked, R.id.tv_opposite_nickname));
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void v10_reportSomeoneITalkedWith() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User alice = signedIn(ALICE, "Alice");
        matched(alice, bob);
        mainScreen();
        Activity talked = launch(new Intent(app(), PrepareTalkPeopleActivity.class));
        idle(500);
        talked.findViewById(R.id.iv_talked_report).performClick();
        Intent report = nextStarted(ReportActivity.class);
        assertEquals(bob.getObjectId(), report.getStringExtra("userId"));
        // The report screen is handed the reported user's id and the path of a screenshot file
        // that must already exist.
        assertTrue(new File(report.getStringExtra("screenshot")).isFile()); // the screen as it was
    }

    @Test
    public void v12_v13_beautyFilters() throws Exception {
        signedIn(ALICE, "Alice");
        mainScreen().findViewById(R.id.mImagInfor).performClick();
        Activity menu = launch(nextStarted(MenuActivity.class));
        menu.findViewById(R.id.setTV).performClick();
        Activity settings = launch(nextStarted(SetActivity.class));
        // a phone without OpenGL ES 2.0 gets no beauty screen
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x10000 stands for
        // OpenGL ES 1.0 and opens no beauty screen.
        gles.reqGlEsVersion = 0x10000;
        ActivityManager activities = app().getSystemService(ActivityManager.class);
        shadowOf(activities).setDeviceConfigurationInfo(gles);
        settings.findViewById(R.id.tv_video_beautiful).performClick();
        assertNull(nextStarted());
        // Changes the same ConfigurationInfo object already handed to the shadow rather than
        // setting a new one; 0x20000 stands for ES 2.0.
        gles.reqGlEsVersion = 0x20000;
        settings.findViewById(R.id.tv_video_beautiful).performClick();
        Activity beauty = launch(nextStarted(VideoBeautifitionActivity.class));
        ListView filters = beauty.findViewById(R.id.lvFilter);
        assertTrue(filters.getAdapter().getCount() > 2);
        // As in the match screen, list position 2 is stored as filter index 1 once saved.
        filters.performItemClick(null, 2, 2);
        beauty.findViewById(R.id.ivSave).performClick();
        assertEquals(1, PrefsHelper.getFilterIndex(app()));
        // opened again and saved as it is, the choice stays
        settings.findViewById(R.id.tv_video_beautiful).performClick();
        // Reopened and saved with no new choice, the stored index must stay 1, not be reset.
        launch(nextStarted(VideoBeautifitionActivity.class)).findViewById(R.id.ivSave).performClick();
        assertEquals(1, PrefsHelper.getFilterIndex(app()));

        // the older screen, by its intent: the second filter shows its picture
        Activity older = launch(new Intent(app(), VideoBeautiful.class));
        ((ListView) older.findViewById(R.id.lvFilter)).performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, older.findViewById(R.id.mImagFilter1).getVisibility());
    }

    /**
     * Finds the stored _User row with this user's id and returns one field; get() throws if no row
     * matches.
     */
    private static Object stored(User user, String field) {
        return CloudServer.objects("_User").stream().filter(u -> user.getObjectId().equals(u.get("objectId")))
                .findFirst().get().get(field);
    }

    @Test
    public void v14_v2_passiveMatches() throws Exception {
        User bob = profile(BOB, "Bob", "female", 0);
        User alice = signedIn(ALICE, "Alice");
        // Turning random calls on before the main screen opens is what makes it ask for
        // PassivityCallService.
        PrefsHelper.saveRandom(app(), true); // random calls on (message settings)
        mainScreen();
        // the system starts the service that the main screen asked for
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(PassivityCallService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a service start, so the test builds and creates the service
        // from that same intent. The finally block destroys it so it does not outlive the test.
        ServiceController<PassivityCallService> service = Robolectric.buildService(PassivityCallService.class, started).create();
        try {
            idle(500);
            // Once the service runs, the stored "passive" flag marks Alice as matchable.
            assertEquals(true, stored(alice, "passive"));

            // Bob waits for a match: Alice, matchable while not on the match screen, is told; Bob calls her
            CallFunctions.enterChat(bob.getObjectId());
            idle(300);
            CallFunctions.requestVideoChat(bob.getObjectId(), alice.getObjectId(), "random");
            EMChatManager.getInstance().receiveIncomingCall(bob.getString("emchatId"));
            idle(500);
            Activity ask = launch(nextStarted(AskVideoActivity.class));
            idle(500);
            // While her phone rings, "passive" is false, so she cannot be matched a second time.
            assertEquals(false, stored(alice, "passive")); // ringing: not matchable meanwhile
            ask.findViewById(R.id.iv_cancel).performClick();
            idle(300);
            // Destroying the finished screen lets the app restore "passive", which the check
            // further down expects to be true again.
            destroyFinished(ask); // as the system does once the screen has finished
            idle(300);

            // no match screen (V2): continue matching, or home
            Activity none = launch(new Intent(app(), NoMatchingActivity.class));
            // Each button starts its screen, and continue-matching also finishes this one.
            none.findViewById(R.id.mImagGoMain).performClick();
            nextStarted(PrepareMainActivity.class);
            none.findViewById(R.id.mImagContinueMatch).performClick();
            nextStarted(VideoCallActivity.class);
            assertTrue(none.isFinishing());
            idle(500);
            assertEquals(true, stored(alice, "passive"));

            // missed matches, by its intent: never again turns random calls off
            Activity missed = launch(new Intent(app(), PassivityCallPassActivity.class));
            // Both missed counts read 0 here, since no match was passed up.
            assertEquals("你已经错过了 0个美女  0个帅哥", ((TextView) missed.findViewById(R.id.tv_pass)).getText().toString());
            // "Never" turns random calls off both in the local prefs and in the stored "passive"
            // flag.
            missed.findViewById(R.id.iv_never).performClick();
            idle(500);
            assertTrue(missed.isFinishing());
            assertTrue(!PrefsHelper.isRandom(app()));
            assertEquals(false, stored(alice, "passive"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void v9_callRulesAndTheOlderCostDialog() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User carol = profile("139000009" + next++, "Carol", "female", 0);
        User alice = signedIn(ALICE, "Alice");
        Activity main = mainScreen();
        // Bob is marked as running, so the refusals below come from the follow and busy rules
        // rather than from the offline check.
        CallFunctions.keepAlive(bob.getObjectId(), false);

        // the older cost dialog ends a dial and shows its answer
        String dialId = CallFunctions.requestVideoChat(alice.getObjectId(), bob.getObjectId(), "random").getString("objectId");
        // Shown for a dial just requested, the older dialog ends it on the back end, so endTime is
        // set while cost and minutes both read 0.
        CostDialog cost = new CostDialog(main).setDiaId(dialId);
        cost.show();
        idle(500);
        assertEquals("聊天计费 0 U币", ((TextView) cost.findViewById(R.id.tv_costub)).getText().toString());
        assertEquals("聊天时长 0 分钟", ((TextView) cost.findViewById(R.id.chat_time)).getText().toString());
        assertNotNull(dials().stream().filter(d -> dialId.equals(d.get("objectId"))).findFirst().get().get("endTime"));

        // a free call needs both to follow each other (810)
        FriendsVideoActivity.startCall(main, bob.getObjectId(), false);
        idle(500);
        assertEquals("免费视频通话，只有在互相关注后，才可呼叫", ShadowToast.getTextOfLatestToast());
        // friends now, but Bob is on a call with Carol (1002)
        friends(alice, bob);
        // Carol's random request leaves Bob busy, so Alice's second attempt gets the busy dialog
        // instead.
        CallFunctions.requestVideoChat(carol.getObjectId(), bob.getObjectId(), "random");
        FriendsVideoActivity.startCall(main, bob.getObjectId(), false);
        idle(500);
        assertEquals("目标不在空闲状态", dialogText());
        // the refused requests left no dial: Alice's ended one and Carol's
        assertEquals(2, dials().stream().filter(d -> bob.getObjectId().equals(((Map<?, ?>) d.get("recipient")).get("objectId"))).count());
    }

    @Test
    public void v1_v3_waitedForAndCalledDuringAMatch() throws Exception {
        // Alice waits on her match screen; then Bob comes: he is told to call, she to get ready
        User bob = profile(BOB, "Bob", "female", 0);
        User alice = signedIn(ALICE, "Alice");
        Activity main = mainScreen();
        main.findViewById(R.id.mImagVideo).performClick();
        Activity match = launch(nextStarted(VideoCallActivity.class));
        // Alice alone on the match screen sits in MATCH; Bob entering the pool moves her to
        // WAIT_CALL.
        idle(1500);
        assertEquals(VideoBaseActivity.Status.MATCH, VideoBaseActivity.status);
        CallFunctions.enterChat(bob.getObjectId());
        idle(500);
        assertEquals(VideoBaseActivity.Status.WAIT_CALL, VideoBaseActivity.status);

        // Bob's phone calls: the call rings on the match screen, not as a call screen of its own
        CallFunctions.requestVideoChat(bob.getObjectId(), alice.getObjectId(), "random");
        EMChatManager.getInstance().receiveIncomingCall(bob.getString("emchatId"));
        // Polls up to 20 × 250 ms. The call must go live inside the match screen: no new activity
        // is started, and the match screen stays open.
        for (int i = 0; i < 20 && VideoBaseActivity.callStatus != VideoBaseActivity.Status.VIDEO; i++) idle(250);
        assertEquals(VideoBaseActivity.Status.VIDEO, VideoBaseActivity.callStatus);
        assertNull(nextStarted());
        assertTrue(!match.isFinishing());
    }

    /** A call kept in the local history of the older app: its screenshot and time. */
    private static void history(User peer, long seconds) throws Exception {
        // Writes a 4 × 4 PNG named by the peer's id into the app's files dir, then saves a
        // TalkHistory row pointing to it with the given seconds and the current date.
        File shot = new File(app().getFilesDir(), peer.getObjectId() + ".png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(shot));
        TalkHistory history = new TalkHistory();
        history.targetObjectId = peer.getObjectId();
        history.duration = seconds;
        history.imgPath = shot.getPath();
        history.mDate = new java.util.Date();
        history.save();
        idle(20);
    }

    /** Alice, signed in, has talked with Bob, then with Carol (her local history). Returns {Bob, Carol}. */
    private User[] talkedWithBobAndCarol() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        User carol = profile("139000009" + next++, "Carol", "female", 0);
        signedIn(ALICE, "Alice");
        mainScreen();
        // Bob's record is saved before Carol's, so Carol is the latest and the talked screen shows
        // her first.
        history(bob, 65);
        history(carol, 30);
        return new User[]{bob, carol};
    }

    @Test
    public void v11_talkedPeopleFromTheLocalHistory() throws Exception {
        User carol = talkedWithBobAndCarol()[1];
        Activity talked = launch(new Intent(app(), TalkedPeopleActivity.class));
        idle(500);
        TextView nickname = talked.findViewById(R.id.tv_opposite_nickname);
        assertEquals("Carol", nickname.getText().toString());
        HorizontalListView list = talked.findViewById(R.id.horizontallistview1);
        // The second item in the horizontal list is Bob; clicking it switches the shown name.
        list.getChildAt(1).performClick();
        idle(500);
        assertEquals("Bob", nickname.getText().toString());

        // Deleting Bob leaves one local record, and it is Carol's.
        talked.findViewById(R.id.iv_talked_delete).performClick();
        idle(500);
        assertEquals(1, TalkHistory.getAll().size());
        assertEquals(carol.getObjectId(), TalkHistory.getAll().get(0).targetObjectId);
    }

    @Test
    public void v11_deletingTheShownScreenshotShowsTheNext() throws Exception {
        User bob = talkedWithBobAndCarol()[0];
        Activity talked = launch(new Intent(app(), TalkedPeopleActivity.class));
        idle(500);
        // Deletes Carol, the first shown; the loop then collects imgPath only from pages still
        // added and not detached.
        talked.findViewById(R.id.iv_talked_delete).performClick(); // Carol's, shown first
        idle(500);
        List<String> shown = new ArrayList<>();
        for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) talked).getSupportFragmentManager().getFragments()) {
            if (page.isAdded() && !page.isDetached()) shown.add(page.getArguments().getString("imgPath"));
        }
        // Only Bob's screenshot page may stay on screen, not a leftover page for the deleted one.
        assertEquals(List.of(new File(app().getFilesDir(), bob.getObjectId() + ".png").getPath()), shown);
    }

    @Test
    public void threeFailedHeartbeatsEndTheMatch() throws Exception {
        User alice = signedIn(ALICE, "Alice");
        Activity main = mainScreen();
        main.findViewById(R.id.mImagVideo).performClick();
        Activity match = launch(nextStarted(VideoCallActivity.class));
        idle(1000);
        // the back end no longer knows Alice: each heartbeat fails
        alice.deleteInBackground();
        // Polls up to 80 × 250 ms, about 20 s, for the failures to end the match, which finishes
        // with the network-error toast.
        for (int i = 0; i < 80 && !match.isFinishing(); i++) idle(250);
        assertTrue(match.isFinishing());
        assertEquals("网络出错，服务器正在火星度假，攻城狮紧急呼叫中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void v6_v8_talkAndEarn() throws Exception {
        User bob = priced(BOB, "Bob", 0);
        coins(bob, 30);
        User alice = priced(ALICE, "Alice", 10);
        mainScreen();
        CallFunctions.keepAlive(alice.getObjectId(), false); // her phone has the app running
        String dialId = peerCalls(bob, alice);
        Activity ask = launch(nextStarted(ChargeAskVideoActivity.class));
        ask.findViewById(R.id.iv_agree).performClick();
        Activity talk = launch(shadowOf(ask).getNextStartedActivityForResult().intent);
        idle(1000);
        // Unlike answerAPaidCall, Bob's side calls dialStart, so the call is billed from here on.
        CallFunctions.dialStart(bob.getObjectId(), dialId); // Bob's phone: the call is answered
        // About 11 s of billed talk, at least 10 s, earns Alice one minute at her price of 10
        // points.
        idle(11000);
        peerHangsUp(bob, alice);
        assertTrue(talk.isFinishing());
        // The earnings screen appears only after the process ends, and both it and the dial must
        // show 10 earned.
        endProcess(); // the call screen is gone: what the call earned shows
        Activity earned = launch(nextStarted(CostDialogActivity.class));
        assertTrue(((TextView) earned.findViewById(R.id.tv_costub)).getText().toString().contains("赚取 10 积分"));
        assertEquals(10, dials().stream().filter(d -> dialId.equals(d.get("objectId"))).findFirst().get().get("earned"));
    }
}
