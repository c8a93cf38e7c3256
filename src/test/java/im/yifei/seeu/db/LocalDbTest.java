/*
 * Checks the app's local storage under Robolectric, using VS models and the UserDao call tables.
 * The VS tests cover saving, finding, updating, selecting and deleting rows in a database named by
 * the signed-in user's objectId, and getting a fresh database after another user signs in. Each VS
 * test signs a user in before calling VS.initialize, so the saves land in that user's database.
 * The UserDao test skips VS: it fills the tables directly through DatabaseHelper and then checks
 * what UserDao reads, updates and clears.
 */
package im.yifei.seeu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import im.yifei.seeu.AppTest;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.easemob.domain.SystemAnnounce;
import util.AppConfig;

/** The local tables: VS models in a database of the signed-in user, and the call tables of UserDao. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest extends AppTest {

    /**
     * Saves an announce with the given text and time in milliseconds, so tests can seed rows whose
     * mDate order differs from their insertion order.
     */
    private static SystemAnnounce announce(String content, long time) {
        SystemAnnounce announce = new SystemAnnounce();
        announce.content = content;
        announce.mDate = new Date(time);
        announce.save();
        return announce;
    }

    @Test
    public void modelIsSavedFoundUpdatedAndDeletedInTheUsersDatabase() throws Exception {
        String userId = signedIn("13800000001", "Alice").getObjectId();
        // The test later checks for a database file whose name is this user's objectId.
        VS.initialize(app());
        SystemAnnounce saved = announce("hello", 1000);
        SystemAnnounce found = (SystemAnnounce) VS.findById(SystemAnnounce.class, saved.getId());
        assertEquals("hello", found.content);
        assertEquals(1000, found.mDate.getTime());

        found.content = "changed";
        found.save();
        List<SystemAnnounce> all = VS.getSelect(SystemAnnounce.class).findAll();
        assertEquals(1, all.size());
        assertEquals("changed", all.get(0).content);

        // After delete, findById gives null, and the user's database file stays on disk.
        found.delete();
        assertNull(VS.findById(SystemAnnounce.class, saved.getId()));
        assertTrue(app().getDatabasePath(userId).exists());
    }

    @Test
    public void selectFiltersOrdersAndLimitsAndDeleteAllEmpties() throws Exception {
        signedIn("13800000001", "Alice");
        VS.initialize(app());
        announce("first", 1000);
        announce("third", 3000);
        announce("second", 2000);
        // Of the times 1000, 3000 and 2000, only 3000 and 2000 pass "mDate > 1500". Descending
        // order puts 3000 first, and limit 1 keeps only it, so the result is "third".
        List<SystemAnnounce> latest = VS.getSelect(SystemAnnounce.class)
                .where("mDate > 1500").orderBy("mDate DESC").limit("1").findAll();
        assertEquals(1, latest.size());
        assertEquals("third", latest.get(0).content);

        VS.deleteAll(SystemAnnounce.class);
        assertTrue(VS.getSelect(SystemAnnounce.class).findAll().isEmpty());
    }

    @Test
    public void anotherUserGetsAnotherDatabase() throws Exception {
        signedIn("13800000001", "Alice");
        VS.initialize(app());
        announce("for Alice", 1000);
        // Signing in as Bob and initializing again switches to Bob's database, so Alice's announce
        // is no longer visible and the list starts empty.
        signedIn("13800000002", "Bob");
        VS.initialize(app());
        assertTrue(SystemAnnounce.getAll().isEmpty());
        announce("for Bob", 2000);
        assertEquals("for Bob", SystemAnnounce.getAll().get(0).content);
    }

    @Test
    public void userDaoReadsMissedCallsUpdatesTalkTimeAndClearsUsers() {
        // The rows are inserted with bound parameters, bypassing UserDao, so only its reading,
        // updating and clearing are under test.
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        db.execSQL("insert into " + AppConfig.noAnswerVideoKey + "(user_id,nickname,gender,time) values(?,?,?,?)",
                new Object[]{"u2", "Bob", "male", "12:00"});
        db.execSQL("insert into " + AppConfig.videoInfoKey + "(user_id,video_chat_talked_duration_time) values(?,?)",
                new Object[]{"u2", "10"});
        db.execSQL("insert into " + AppConfig.userInfoKey + "(user_id) values(?)", new Object[]{"u2"});

        // getUsers reads the missed-call table and returns the time column as an extra string
        // field of each User.
        List<User> missed = UserDao.getUsers(app());
        assertEquals(1, missed.size());
        assertEquals("Bob", missed.get(0).getUsername());
        assertEquals("12:00", missed.get(0).getString("time"));

        // The talk time is stored and compared as text, so u2's row changes from "10" to "75".
        UserDao.updateTalkedDuration(app(), "u2", "75");
        assertEquals("75", DatabaseUtils.stringForQuery(new DatabaseHelper(app()).getReadableDatabase(),
                "select video_chat_talked_duration_time from " + AppConfig.videoInfoKey + " where user_id=?",
                new String[]{"u2"}));

        UserDao.clearUsers(app());
        assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(app()).getReadableDatabase(), AppConfig.userInfoKey));
    }
}
