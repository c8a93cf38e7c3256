package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.activity.MessageActivity;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.module.videocall.activity.VideoCallActivity;

/** Section H of the jobs: the home grid and short videos, from the start, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

    @Test
    public void h1_browseTheHomeGrid() throws Exception {
        User bob = signedIn("13800000201", "Bob");
        video(bob, "first clip");
        video(bob, "second clip");
        signedIn("13800000202", "Amy");
        Activity main = mainScreen();
        RecyclerView grid = main.findViewById(R.id.rv);
        until(() -> grid.getAdapter().getItemCount() == 4);
        idle(300);
        assertEquals("second clip", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.signature));
        assertEquals("first clip", text(grid.findViewHolderForAdapterPosition(2).itemView, R.id.signature));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("second clip", ((Video) opened(PlayVideoActivity.class).getParcelableExtra("video")).getDescription());

        int[] buttons = {R.id.mImagMsg, R.id.mImagSquare, R.id.mImagInfor, R.id.mImagContact, R.id.mImagVideo};
        Class<?>[] screens = {MessageActivity.class, NewSquareActivity.class, MenuActivity.class, ContactsActivity.class, VideoCallActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(null).getComponent().getClassName());
        }

        PrefsHelper.incrementPatRead(main);
        main.sendBroadcast(new Intent("patComment"));
        idle(100);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.unread_msg_number));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** The main screen as a signed-in user reaches it from the start. */
    private static Activity mainScreen() throws Exception {
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        return launch(opened(PrepareMainActivity.class));
    }

    /** A short video of the user, stored as SaveShortVideo stores one. */
    private static String video(User user, String description) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("user", pointer(user.getObjectId()));
        fields.put("name", "v" + System.nanoTime());
        fields.put("description", description);
        fields.put("playTimes", 0);
        String id = CloudServer.save("ShortVideo", fields);
        Thread.sleep(5); // the next one is newer
        return id;
    }

    private static Map<String, Object> pointer(String userId) {
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", userId);
        return p;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited in vain", i < 200);
            idle(50);
        }
    }

    /** The next screen the app starts (the given one, unless null), waiting for the answer that leads to it. */
    private static Intent opened(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        for (int i = 0; intent == null && i < 200; i++) {
            idle(50);
            intent = nextStarted();
        }
        assertNotNull("no screen opened", intent);
        if (screen != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
