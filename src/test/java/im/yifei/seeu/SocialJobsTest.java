package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.activity.MenuActivity;
import im.yifei.seeu.module.common.adapter.UserListAdapter;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.statuses.activity.ReleaseDynamicActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;

/** Section Q of the jobs: the square, the menu and the social screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends AppTest {

    @Test
    public void q1_square() throws Exception {
        String ann = user("Ann", "female", 300);
        user("Ben", "male", 200);
        user("Cat", "female", 100);
        User me = signedIn("13800000301", "Amy");
        Activity square = launch(opened(fromMain(R.id.mImagSquare), NewSquareActivity.class));
        until(() -> rows(square).contains("Ann"));
        // I was active just now, the others earlier
        assertEquals("Amy", rows(square).get(0));
        assertEquals(Arrays.asList("Ann", "Ben", "Cat"), rows(square).subList(rows(square).size() - 3, rows(square).size()));
        assertTrue(SeeUApplication.getInstance().appHelper.getAsString("square").contains("Ben"));

        click(square, R.id.tv_appear_screen);
        click(square, R.id.womanTV);
        click(square, R.id.sureTV);
        until(() -> !rows(square).contains("Ben"));
        assertEquals(Arrays.asList("Ann", "Cat"), rows(square).subList(rows(square).size() - 2, rows(square).size()));

        int row = rows(square).indexOf("Ann");
        list(square).findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals(ann, opened(OtherUserActivity.class).getStringExtra("userid"));
        list(square).findViewHolderForAdapterPosition(0).itemView.performClick();
        opened(NewPersonalActivity.class);
        click(square, R.id.mAddIV);
        opened(ReleaseDynamicActivity.class);
    }

    @Test
    public void q2_menu() throws Exception {
        User me = signedIn("13800000302", "Dora");
        Activity menu = launch(opened(fromMain(R.id.mImagInfor), MenuActivity.class));
        assertEquals("Dora", text(menu, R.id.name_tv));
    }

    /** A user of the square: a nickname, a gender and the unix second it was last active. */
    private static String user(String nickname, String gender, long activeTime) {
        Map<String, Object> user = new HashMap<>();
        user.put("username", nickname);
        user.put("nickname", nickname);
        user.put("gender", gender);
        user.put("activeTime", 1700000000L + activeTime);
        return CloudServer.save("_User", user);
    }

    /** LogoActivity → the main screen, then a tap on one of its buttons. */
    private static Activity fromMain(int button) throws Exception {
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        idle(500);
        click(main, button);
        return main;
    }

    private static RecyclerView list(Activity square) {
        return (RecyclerView) square.findViewById(R.id.rv);
    }

    /** The nicknames the square lists, in order. */
    private static List<String> rows(Activity square) {
        UserListAdapter adapter = (UserListAdapter) list(square).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            User user = (User) adapter.a(i);
            if (!user.isFooter) names.add(user.getNickname());
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited in vain", i < 200);
            idle(50);
        }
    }

    private static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen that a screen starts, waiting for the back end's answer that leads to it. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        return opened(screen);
    }

    private static Intent opened(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        for (int i = 0; intent == null && i < 200; i++) {
            idle(50);
            intent = nextStarted();
        }
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
