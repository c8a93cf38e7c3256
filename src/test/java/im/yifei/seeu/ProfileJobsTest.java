package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.launch.activity.LogoActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.user.activity.ContactsActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;

/** Section U of the jobs: profiles and contacts, through the screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTest {

    @Test
    public void u1_contacts() throws Exception {
        String vic = user("13900000011", "Vic"), wes = user("13900000012", "Wes");
        String me = signedIn("13900000010", "Uma").getObjectId();
        follow(me, vic);
        follow(me, wes);
        follow(wes, me);
        Activity contacts = launch(fromMain(R.id.mImagContact, ContactsActivity.class));
        ListView followees = list(contacts, 0);
        until(() -> followees.getCount() == 2);
        assertEquals("Wes", rowText(followees, 0, R.id.tv_nickname));
        assertEquals("Vic", rowText(followees, 1, R.id.tv_nickname));

        followees.getOnItemClickListener().onItemClick(followees, null, 1, 1);
        assertEquals(vic, opened(OtherUserActivity.class).getStringExtra("userid"));
        followees.getOnItemLongClickListener().onItemLongClick(followees, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until(() -> followees.getCount() == 1);
        assertEquals(0, follows(me, vic));

        ListView fans = list(contacts, 1);
        until(() -> fans.getCount() == 1);
        fans.getAdapter().getView(0, null, fans).findViewById(R.id.holder).performClick();
        assertEquals(0, fans.getCount());
        until(() -> follows(wes, me) + follows(me, wes) == 0);
    }

    // --- the user's part and the data the tests store ---

    /** A registered user, signed out again. */
    private static String user(String phone, String nickname) throws Exception {
        String id = signedIn(phone, nickname).getObjectId();
        User.logOut();
        return id;
    }

    private static void follow(String user, String followee) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user));
        row.put("followee", pointer(followee));
        CloudServer.save("_Followee", row);
    }

    private static long follows(String user, String followee) {
        return CloudServer.objects("_Followee").stream().filter(f -> user.equals(((Map<?, ?>) f.get("user")).get("objectId"))
                && followee.equals(((Map<?, ?>) f.get("followee")).get("objectId"))).count();
    }

    private static Map<String, Object> pointer(String id) {
        Map<String, Object> p = new HashMap<>();
        p.put("__type", "Pointer");
        p.put("className", "_User");
        p.put("objectId", id);
        return p;
    }

    /** The main screen as the launcher reaches it, and the screen one of its buttons opens. */
    private static Intent fromMain(int button, Class<? extends Activity> screen) throws Exception {
        launch(new Intent(app(), LogoActivity.class));
        idle(1100);
        Activity main = launch(opened(PrepareMainActivity.class));
        main.findViewById(button).performClick();
        return opened(screen);
    }

    /** The list of a pager's page. */
    private static ListView list(Activity screen, int page) {
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(page);
        idle(200);
        return (ListView) ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
                .getFragments().get(page).getView().findViewById(R.id.lv);
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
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

    /** The next screen the app starts, waiting for the back end's answer that leads to it. */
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
