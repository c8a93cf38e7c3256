/*
 * Exercises the three older contacts pages (followed, fans, friends) under Robolectric. Each test
 * signs up users, writes follow rows straight into CloudServer's "_Followee" store with follow,
 * and hosts the page with shown. It then polls with until until nicknames reads the expected rows.
 * Taps and confirmed long presses act on the list, and followed reads the store back to check
 * which follow rows each action deleted or left. The page is expected to show the last user signed
 * in, with the newest follow first.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.user.fragment.AttentionFragment;
import im.yifei.seeu.module.user.fragment.ContactsFragment;
import im.yifei.seeu.module.user.fragment.FansFragment;
import im.yifei.seeu.module.user.fragment.FriendsFragment;
import im.yifei.seeu.module.user2.OtherUserActivity;

/** The older contacts lists of the first commit, through their own code, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderProfileTest extends AppTest {

    @Test
    public void olderAttentionList_showsWhomIFollowAndOpensAndUnfollows() throws Exception {
        User bo = signedIn("13800000171", "Bo");
        User cy = signedIn("13800000172", "Cy");
        User ann = signedIn("13800000173", "Ann");
        follow(ann, bo);
        follow(ann, cy);
        follow(bo, ann);
        // Ann signed in last, so the page lists whom Ann follows, newest first. Bo's follow of Ann
        // must not appear.
        ListView rows = shown(new AttentionFragment(), "attentions");
        until(() -> nicknames(rows).equals(Arrays.asList("Cy", "Bo")));
        // Row 0 is Cy, the newest follow, so the tap must start OtherUserActivity with Cy's id as
        // "userid".
        rows.performItemClick(null, 0, 0);
        assertEquals(cy.getObjectId(), nextStarted(OtherUserActivity.class).getStringExtra("userid"));
        // Long-pressing row 1 (Bo) and confirming with tv_ok unfollows Bo. Only Ann's row for Bo
        // goes; Bo's own follow of Ann stays.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until(() -> nicknames(rows).equals(Arrays.asList("Cy")));
        until(() -> followed(ann).equals(Arrays.asList(cy.getObjectId())));
        assertEquals(Arrays.asList(ann.getObjectId()), followed(bo));
    }

    @Test
    public void olderFansList_showsWhoFollowsMe() throws Exception {
        User dee = signedIn("13800000174", "Dee");
        User eli = signedIn("13800000175", "Eli");
        User fay = signedIn("13800000176", "Fay");
        follow(dee, fay);
        follow(eli, fay);
        follow(fay, dee);
        // Fay signed in last. Dee and Eli follow her, so they are listed newest first, while Fay's
        // outgoing follow of Dee is not.
        ListView rows = shown(new FansFragment(), "fans");
        until(() -> nicknames(rows).equals(Arrays.asList("Eli", "Dee")));
        // With no long-press listener, fans cannot be removed from this page.
        assertEquals(null, rows.getOnItemLongClickListener());
    }

    @Test
    public void olderFriendsList_showsWhoFollowsBackAndRemovesAFriend() throws Exception {
        User gus = signedIn("13800000177", "Gus");
        User hal = signedIn("13800000178", "Hal");
        User ida = signedIn("13800000179", "Ida");
        User jon = signedIn("13800000180", "Jon");
        follow(jon, gus);
        follow(gus, jon);
        follow(jon, hal);
        follow(jon, ida);
        follow(ida, jon);
        // Friends are mutual follows: Gus and Ida follow Jon back and Hal does not, so only those
        // two show.
        ListView rows = shown(new FriendsFragment(), "friends");
        until(() -> nicknames(rows).equals(Arrays.asList("Ida", "Gus")));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // Cancel must change nothing, so the list is checked at once rather than polled.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(Arrays.asList("Ida", "Gus"), nicknames(rows));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // Confirming on Ida deletes both directions, Ida's follow of Jon and Jon's follow of Ida,
        // leaving Jon following Gus and Hal.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until(() -> nicknames(rows).equals(Arrays.asList("Gus")));
        until(() -> followed(ida).isEmpty());
        assertEquals(Arrays.asList(gus.getObjectId(), hal.getObjectId()), followed(jon));
    }

    /** The list of an older contacts page, hosted as a page that loads at once. */
    private static ListView shown(ContactsFragment page, String contacts) throws Exception {
        Bundle args = new Bundle();
        args.putString("contacts", contacts);
        args.putBoolean(ContactsFragment.EXTRA_FIRST, true);
        page.setArguments(args);
        FragmentActivity host = (FragmentActivity) launch(new Intent(app(), FragmentActivity.class));
        // commitNow runs the transaction before returning, so the page's view can be read on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return (ListView) page.getView().findViewById(R.id.lv);
    }

    /** The nicknames that the rows show. */
    private static List<String> nicknames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so the text reflects the adapter's
            // current data. An empty adapter yields an empty list.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_nickname)).getText().toString());
        }
        return names;
    }

    /**
     * Writes the follow row directly to the store, bypassing the app, with user and followee held
     * as pointers to the two users' ids.
     */
    private static void follow(User user, User followee) {
        Map<String, Object> row = new HashMap<>();
        row.put("user", pointer(user.getObjectId()));
        row.put("followee", pointer(followee.getObjectId()));
        CloudServer.save("_Followee", row);
    }

    /** The ids that the stored follows of the user point at. */
    @SuppressWarnings("unchecked")
    private static List<String> followed(User user) {
        List<String> ids = new ArrayList<>();
        // Keeps the store's order and matches rows by the objectId inside the user pointer map,
        // the shape that follow writes.
        for (Map<String, Object> row : CloudServer.objects("_Followee")) {
            if (user.getObjectId().equals(((Map<String, Object>) row.get("user")).get("objectId"))) {
                ids.add((String) ((Map<String, Object>) row.get("followee")).get("objectId"));
            }
        }
        return ids;
    }

}
