package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user.activity.MyPersonalInforActivity;

/** The older screens of the first commit (issue 15), through their own code, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends AppTest {

    @Test
    public void u13_olderOwnProfile() throws Exception {
        User ann = signedIn("13800000151", "Ann");
        ann.put("followeeCount", 1);
        ann.put("followerCount", 2);
        ann.put("friendsCount", 1);
        save(ann);
        save(photo(ann));
        save(photo(ann));
        Activity profile = launch(new Intent(app(), MyPersonalInforActivity.class));
        until(() -> text(profile, R.id.tv_fans_num).equals("2"));
        assertEquals("1", text(profile, R.id.tv_attention));
        assertEquals("1", text(profile, R.id.tv_friend_num));
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.view_pager);
        assertEquals(1, tabs.getCurrentItem());
        until(() -> text(profile, R.id.tv_nickname).equals("Ann"));
        profile.findViewById(R.id.iv_no_choose_photo).performClick();
        idle(200);
        assertEquals(0, tabs.getCurrentItem());
        AbsListView photos = (AbsListView) profile.findViewById(R.id.gv);
        until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
    }

    private static AVObject photo(User owner) {
        AVObject photo = new AVObject("Photos");
        photo.put("user", owner);
        photo.put("image", new AVFile("p.png", new byte[]{1, 2, 3}));
        photo.put("addTime", new java.util.Date());
        return photo;
    }

    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited in vain", i < 200);
            idle(50);
        }
    }

    private static void save(AVObject object) {
        final Object[] done = new Object[1];
        object.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                done[0] = e == null ? "saved" : e;
            }
        });
        until(() -> done[0] != null);
        assertEquals("saved", done[0]);
    }
}
