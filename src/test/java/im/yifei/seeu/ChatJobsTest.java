/*
 * Drives the app's chat screens against CloudServer and the EMChat classes: chat sign-in, sending
 * each message kind, blocking, conversation lists, notifications, server-sent commands and
 * announcements. Each test signs its users in through the inherited signedIn, reaches the main
 * screen with mainScreen (which waits for the chat sign-in), opens a ChatActivity with chatWith
 * and then acts through views. A change of phone user goes through otherUser, which ends the
 * process before the next sign-in, so the receiving side is checked after the sender's in-memory
 * state is gone. Assertions read CloudServer rows, EMConversation contents, toasts and started
 * intents.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cloudserver.ChatFunctions;
import cloudserver.CloudServer;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.db.VS;
import im.yifei.seeu.module.common.activity.MessageActivity;
import im.yifei.seeu.module.common.activity.ReportActivity;
import im.yifei.seeu.module.mall.activity.SendGiftActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.module.easemob.activity.AnnounceActivity;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.easemob.activity.SystemAnnounceRecordActivity;
import im.yifei.seeu.module.easemob.domain.SystemAnnounce;
import im.yifei.seeu.module.launch.activity.LoginInputActivity;
import im.yifei.seeu.module.launch.activity.LoginNotActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;

/** Section C of the jobs: chat sign-in, private chat between two users, conversations, server pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTest {
    /** Fresh users for each test (the back end's data lasts for the class): Alice, Bob, Carol. */
    private static int next = 10;
    /**
     * JUnit builds a new instance for each test method, so these initializers run once per test
     * and take three consecutive values of the static counter. The first test gets suffixes 10, 11
     * and 12, the next 13, 14 and 15. Each test's users are therefore new to the back end, whose
     * rows from earlier tests in the class are still there.
     */
    private String ALICE = "138000000" + next++, BOB = "138000000" + next++, CAROL = "138000000" + next++;

    /**
     * The main screen, once its chat sign-in has come back. The user's local database is open, as the
     * app's start with a signed-in user (or its log-in screen) opens it.
     */
    private static Activity mainScreen() throws Exception {
        // Launching PrepareMainActivity directly skips the screens that would otherwise open the
        // local database, so it is opened here first.
        VS.initialize(app());
        Activity main = launch(new Intent(app(), PrepareMainActivity.class));
        View loading = main.findViewById(R.id.loading3);
        // Polls at most 100 times with 50 ms of idle each, about five seconds, until the loading
        // view's tag is Boolean.TRUE. Comparing through Boolean.TRUE.equals lets a null tag simply
        // mean "not yet".
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(loading.getTag()); i++) {
            idle(50);
        }
        // If the loop runs out of tries, the test fails here instead of going on with a chat that
        // is not signed in.
        assertTrue(EMChat.getInstance().isLoggedIn());
        return main;
    }

    /** The chat with another user, as a profile opens it (ChatActivity.start3). */
    private static ChatActivity chatWith(Activity from, User other, String name) throws Exception {
        // Passes the other user's emchatId as the chat partner and their objectId separately, with
        // an empty string as the second argument. start3 only records the start, so launch is
        // still needed to create the screen.
        ChatActivity.start3(from, other.getString("emchatId"), "", name, other.getObjectId());
        return (ChatActivity) launch(nextStarted(ChatActivity.class));
    }

    /** The app is closed and another user signs in on the same phone. */
    private void otherUser(String phone, String name) throws Exception {
        // Ending the process first drops the previous user's session, so signedIn meets the phone
        // as a fresh start for the other user.
        endProcess();
        signedIn(phone, name);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        // The click sends whatever text was just set. c2 relies on this same path adding nothing
        // when the text is empty.
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** A picker (gallery, camera, map...) that the chat started returns its answer. */
    private static void picked(ChatActivity chat, int button, Intent answer) {
        // The click must come first: it makes the chat start its picker for a result. The shadow's
        // next for-result intent is that picker, and answering it with RESULT_OK and the given
        // data reaches the chat's result handling as a real picker's answer would.
        chat.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(chat);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    private static File file(String name) throws Exception {
        // Writes three bytes into the app's files directory, enough for the picker answers to
        // point at a real, non-empty file. A file of the same name is overwritten.
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static EMConversation conversationWith(User other) {
        // Conversations are keyed by the partner's chat name (its emchatId field), not by the
        // back-end objectId.
        return EMChatManager.getInstance().getConversation(other.getString("emchatId"));
    }

    @Test
    public void c1_signInToChat() throws Exception {
        User alice = signedIn(ALICE, "Alice");
        mainScreen();
        // signed in to chat under the name of the user's EMChat row, kept as _User.emchatId
        Object emchat = CloudServer.objects("_User").stream()
                .filter(o -> alice.getObjectId().equals(o.get("objectId"))).findFirst().get().get("emchatId");
        // anyMatch passes when at least one EMChat row carries that username. The get() in the
        // statement above throws if Alice's _User row is missing.
        assertTrue(CloudServer.objects("EMChat").stream().anyMatch(o -> emchat.equals(o.get("username"))));
        assertTrue(EMChat.getInstance().isLoggedIn());
        // the back end no longer knows the user (211): logged out to the landing
        alice.deleteInBackground();
        // The deletion runs in the background, so idling lets it finish before the app starts
        // again. The next start then meets a current user whom the server rejects, and the app
        // must move to LoginNotActivity and clear AVUser's current user.
        idle(300);
        launch(new Intent(app(), PrepareMainActivity.class));
        idle(500);
        nextStarted(LoginNotActivity.class);
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void c2_sendEveryKindAndTheOtherReceives() throws Exception {
        // Bob is signed in first only so that his user row exists. Alice signs in last and is
        // still the phone's current user when the chat opens.
        User bob = signedIn(BOB, "Bob");
        User alice = signedIn(ALICE, "Alice");
        ChatActivity chat = chatWith(mainScreen(), bob, "Bob");
        // An empty send must add no message. The seven rows expected below are, in order: text,
        // emoji text, picture, file, location, video and voice.
        send(chat, "");
        send(chat, "Hi Bob");
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        android.support.v4.view.ViewPager pager = chat.findViewById(R.id.vPager);
        // instantiateItem builds page 0 of the emoji pager so its grid can be reached. Clicking
        // position 0 puts the first emoji into the input, and the next send posts it as the second
        // TXT message.
        GridView emoji = ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.gridview);
        emoji.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        picked(chat, R.id.btn_picture, new Intent().setData(Uri.fromFile(file("photo.jpg"))));
        picked(chat, R.id.btn_file, new Intent().setData(Uri.fromFile(file("notes.txt"))));
        // The location answer carries latitude, longitude and address as extras instead of a data
        // URI.
        picked(chat, R.id.btn_location, new Intent().putExtra("latitude", 31.2).putExtra("longitude", 121.5)
                .putExtra("address", "Shanghai"));
        // The video answer carries a file path and a dur of 3000 as extras, not a URI.
        picked(chat, R.id.btn_video, new Intent().putExtra("path", file("clip.mp4").getPath()).putExtra("dur", 3000));
        // the phone has its storage mounted, which recording needs
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.tv_press_to_speak);
        // Press and release share the same down time, and the release's event time is 1100 ms
        // later, with the same idle in between. The recording therefore spans about 1.1 s before
        // it becomes the seventh message.
        long down = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);

        // each shows in the list with its status: delivered
        ListView list = chat.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        // Every row, whatever its kind, must show the acknowledgement view with the delivered
        // text, so each of the seven sends has to have completed.
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("送达", ((TextView) row.findViewById(R.id.tv_chat_ack)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_chat_ack).getVisibility());
        }
        // Row 0 being "Hi Bob" also confirms that the empty send before it left no row.
        assertEquals("Hi Bob", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chat_content))
                .getText().toString());

        // Bob signs in: his conversation with Alice holds all seven, unread
        otherUser(BOB, "Bob");
        mainScreen();
        // On Bob's side, a message count and an unread count of 7 show that all seven arrived
        // through chat delivery and that none was marked read on arrival.
        EMConversation fromAlice = conversationWith(alice);
        assertEquals(7, fromAlice.getMsgCount());
        assertEquals(7, fromAlice.getUnreadMsgCount());
        String[] kinds = {"TXT", "TXT", "IMAGE", "FILE", "LOCATION", "VIDEO", "VOICE"};
        for (int i = 0; i < 7; i++) {
            EMMessage message = fromAlice.getMessage(i);
            assertEquals(kinds[i], message.getType().name());
            assertEquals(EMMessage.Direct.RECEIVE, message.direct);
        }
        // The sender's name travels as the ownName attribute. The null default makes a missing
        // attribute fail the check.
        assertEquals("Alice", fromAlice.getMessage(0).getStringAttribute("ownName", null));
    }

    @Test
    public void c2_menuBlocksAndUnblocks() throws Exception {
        User bob = signedIn(BOB, "Bob");
        User alice = signedIn(ALICE, "Alice");
        ChatActivity chat = chatWith(mainScreen(), bob, "Bob");
        idle(300);
        // Opening the menu, then its blacklist item, blocks Bob. The result is checked through the
        // toast, the shown block bar, the hidden input bar and exactly one Blocks row.
        chat.findViewById(R.id.chat_menu).performClick();
        chat.findViewById(R.id.iv_blacklist).performClick();
        idle(500);
        assertTrue(ShadowToast.showedToast("拉黑成功"));
        assertTrue(chat.findViewById(R.id.linear_Black).isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.rl_bottom).getVisibility());
        List<Map<String, Object>> blocks = CloudServer.objects("Blocks");
        assertEquals(1, blocks.size());

        // unblock through the bar
        chat.findViewById(R.id.linear_Black).performClick();
        // The unblock confirmation is the latest dialog. Its positive button must remove the
        // Blocks row and bring the input bar back.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_positive).performClick();
        idle(500);
        assertTrue(ShadowToast.showedToast("解除拉黑成功"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_bottom).getVisibility());
        assertTrue(CloudServer.objects("Blocks").isEmpty());

        // clear the history: the conversation stays listed by its ext field
        send(chat, "one");
        idle(300);
        chat.findViewById(R.id.iv_chatclear).performClick();
        // After one message is sent and cleared, the count drops to 0 while the ext field still
        // holds the partner's name.
        assertEquals(0, conversationWith(bob).getMsgCount());
        assertTrue(conversationWith(bob).getExtField().contains("Bob"));

        // the menu's other ways out: report, profile, gifts
        chat.findViewById(R.id.iv_report).performClick();
        // The two screens read the partner under different extra keys: "userId" for the report and
        // "userid" for the profile.
        assertEquals(bob.getObjectId(), nextStarted(ReportActivity.class).getStringExtra("userId"));
        chat.findViewById(R.id.iv_infor).performClick();
        assertEquals(bob.getObjectId(), nextStarted(OtherUserActivity.class).getStringExtra("userid"));
        chat.findViewById(R.id.gift).performClick();
        nextStarted(SendGiftActivity.class);

        // Bob got both signals: blocked, then unblocked
        otherUser(BOB, "Bob");
        Activity main = mainScreen();
        ChatActivity bobsChat = chatWith(main, alice, "Alice");
        idle(300);
        assertEquals(View.VISIBLE, bobsChat.findViewById(R.id.rl_bottom).getVisibility());
        // Bob's bar is visible because unblocking was the last signal. His one message is "one",
        // sent after the unblock: clearing on Alice's side removed it only from her local history.
        assertEquals(1, conversationWith(alice).getMsgCount());
    }

    @Test
    public void c2_blockedUserSeesTheBar() throws Exception {
        User bob = signedIn(BOB, "Bob");
        User alice = signedIn(ALICE, "Alice");
        ChatActivity chat = chatWith(mainScreen(), bob, "Bob");
        // Bob blocks Alice while she is in the chat: the CMD userblack hides her input bar
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // A CMD body with the action "userblack", delivered as if from Bob's device to Alice's
        // chat name.
        cmd.addBody(new com.easemob.chat.CmdMessageBody("userblack"));
        EMChatManager.deliver(bob.getString("emchatId"), alice.getString("emchatId"), cmd);
        idle(300);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linear_isBlacked).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.rl_bottom).getVisibility());
    }

    /** A text message that another user's device sends to the given user. */
    private static void textFrom(User sender, String name, User to, String text) {
        // Builds the message with the sender attributes that a sending device attaches, then
        // delivers it from the sender's chat name to the recipient's.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setAttribute("ownName", name);
        message.setAttribute("ownAvatar", "");
        message.setAttribute("ownObjectId", sender.getObjectId());
        EMChatManager.deliver(sender.getString("emchatId"), to.getString("emchatId"), message);
    }

    @Test
    public void c3_myConversations() throws Exception {
        User bob = signedIn(BOB, "Bob");
        User carol = signedIn(CAROL, "Carol");
        User alice = signedIn(ALICE, "Alice");
        Activity main = mainScreen();
        ChatActivity chat = chatWith(main, bob, "Bob");
        send(chat, "to Bob");
        idle(200);
        chat.onBackPressed();
        // Raising the announcement read counter before the list opens makes the announce row show
        // 1. Tapping that row later must bring the counter back to 0.
        PrefsHelper.incrementAnnounceRead(app());
        main.findViewById(R.id.mImagMsg).performClick();
        Activity messages = launch(nextStarted(MessageActivity.class));
        ListView list = messages.findViewById(R.id.lv_conversation);
        // Only the conversation with Bob exists at this point.
        assertEquals(1, list.getAdapter().getCount());

        // Carol writes twice while the list is open: her conversation comes first, 2 unread
        idle(50);
        textFrom(carol, "Carol", alice, "hello");
        textFrom(carol, "Carol", alice, "are you there?");
        idle(1000);
        // Carol's conversation, now the newest, comes first with her last text and an unread count
        // of "2". Bob's conversation moves to row 1.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("are you there?", ((TextView) first.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.unReadNumTV)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("to Bob", ((TextView) second.findViewById(R.id.tv_message)).getText().toString());
        assertTrue(((TextView) messages.findViewById(R.id.tv_message_announce)).getText().toString().contains("1"));
        // Tapping Carol's row opens ChatActivity with her chat name as userId and her display name
        // as oppositeName.
        list.performItemClick(first, 0, 0);
        Intent open = nextStarted(ChatActivity.class);
        assertEquals(carol.getString("emchatId"), open.getStringExtra("userId"));
        assertEquals("Carol", open.getStringExtra("oppositeName"));
        messages.findViewById(R.id.tv_message_announce).performClick();
        nextStarted(SystemAnnounceRecordActivity.class);
        assertEquals(0, PrefsHelper.getAnnounceRead(app()));
    }

    @Test
    public void c4_notificationForANewMessage() throws Exception {
        User bob = signedIn(BOB, "Bob");
        User alice = signedIn(ALICE, "Alice");
        send(chatWith(mainScreen(), bob, "Bob"), "ping");
        idle(300);
        // Bob's app runs in the background when Alice's message reaches him
        otherUser(BOB, "Bob");
        // A single running process with the app's package and IMPORTANCE_BACKGROUND makes
        // ActivityManager report the app as not in the foreground. An incoming message is expected
        // to become a notification in that case.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        mainScreen();
        idle(300);
        List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected. Its PendingIntent's saved intent must open the
        // chat with Alice.
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(alice.getString("emchatId"), tap.getStringExtra("userId"));
        assertEquals("Alice", tap.getStringExtra("oppositeName"));
    }

    @Test
    public void c5_serverPushes() throws Exception {
        User bob = signedIn(BOB, "Bob");
        Activity main = mainScreen();
        // sendCmd takes the target user's objectId, an action, then key/value pairs. One like and
        // one comment notice raise their separate counters to 1 each, and the badge shows their
        // sum, "2".
        ChatFunctions.sendCmd(bob.getObjectId(), "shortVideoLike", "nickname", "Alice", "videothumbnail", "http://x/t.jpg");
        ChatFunctions.sendCmd(bob.getObjectId(), "shortVideoCommented", "nickname", "Carol");
        idle(300);
        assertEquals(1, PrefsHelper.getPatLikedRead(app()));
        assertEquals(1, PrefsHelper.getPatRead(app()));
        assertEquals("2", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());

        // banned: logged out to the log-in screen
        ChatFunctions.sendCmd(bob.getObjectId(), "BlockUser");
        idle(300);
        assertNull(AVUser.getCurrentUser());
        assertFalse(EMChat.getInstance().isLoggedIn());
        assertTrue(main.isFinishing());
        Intent login = null;
        // Drains every started intent and keeps the last one for LoginInputActivity, since other
        // screens may have been started around it.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent().getClassName().equals(LoginInputActivity.class.getName())) login = next;
        }
        assertTrue(login != null);
    }

    @Test
    public void c6_c7_announcements() throws Exception {
        User bob = signedIn(BOB, "Bob");
        mainScreen();
        // An announce CMD must open AnnounceActivity showing its content. The back button then
        // finishes that screen.
        ChatFunctions.sendCmd(bob.getObjectId(), "announce", "content", "Maintenance tonight");
        idle(300);
        Activity announce = launch(nextStarted(AnnounceActivity.class));
        assertEquals("Maintenance tonight", ((TextView) announce.findViewById(R.id.chat_time)).getText().toString());
        announce.findViewById(R.id.back).performClick();
        assertTrue(announce.isFinishing());
        idle(1000);
        ChatFunctions.sendCmd(bob.getObjectId(), "announce", "content", "New gifts");
        idle(300);
        nextStarted(AnnounceActivity.class);
        // Two announcements leave the counter at 2, and the record lists them newest first, so
        // item 0 is the later "New gifts".
        assertEquals(2, PrefsHelper.getAnnounceRead(app()));

        Activity record = launch(new Intent(app(), SystemAnnounceRecordActivity.class));
        ListView list = record.findViewById(R.id.lv_video_record);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("New gifts", ((SystemAnnounce) list.getAdapter().getItem(0)).content);
        assertEquals("Maintenance tonight", ((SystemAnnounce) list.getAdapter().getItem(1)).content);
    }

    @Test
    public void removeFriendAndBlockRules() throws Exception {
        // a CMD for a user the back end does not know goes nowhere
        assertFalse(ChatFunctions.sendCmd("nobody", "announce", "content", "x"));
        User bob = signedIn(BOB, "Bob");
        User alice = signedIn(ALICE, "Alice");
        // Two _Followee rows, one in each direction, make Alice and Bob follow each other.
        // Removing the friend must delete both rows, leaving the class empty.
        for (String[] pair : new String[][]{{alice.getObjectId(), bob.getObjectId()}, {bob.getObjectId(), alice.getObjectId()}}) {
            Map<String, Object> row = new java.util.HashMap<>();
            row.put("user", pointer(pair[0]));
            row.put("followee", pointer(pair[1]));
            CloudServer.save("_Followee", row);
        }
        ChatActivity chat = chatWith(mainScreen(), bob, "Bob");
        chat.findViewById(R.id.iv_remove_friend).performClick();
        idle(500);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertTrue(CloudServer.objects("_Followee").isEmpty());
        // blocking a user whom the back end no longer knows: its error shows, nothing is stored
        bob.deleteInBackground();
        idle(300);
        // With Bob deleted, the block request fails: the bar stays hidden and no Blocks row is
        // written.
        chat.findViewById(R.id.iv_blacklist).performClick();
        idle(500);
        assertEquals(View.GONE, chat.findViewById(R.id.linear_Black).getVisibility());
        assertTrue(CloudServer.objects("Blocks").isEmpty());
    }

}
