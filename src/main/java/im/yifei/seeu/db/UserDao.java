/*
 * Static helpers over the DatabaseHelper database, where each call opens its own helper, runs one
 * query, update or delete, then closes the helper. getUsers reads the unanswered-video table into
 * User objects. updateTalkedDuration rewrites the talked duration in the video table for a user
 * id. clearUsers empties the user info table.
 */
package im.yifei.seeu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.yifei.seeu.bean.User;
import util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    public static List<User> getUsers(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        List<User> users = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The projection is a single string holding all six column names separated by commas;
            // SQLite splices it into the select list, so the cursor still has six columns in that
            // order.
            Cursor cursor = db.query(AppConfig.noAnswerVideoKey,
                    new String[]{"user_id,nickname,gender,time,avatar,age"}, null,
                    null, null, null, null);
            users = new ArrayList<>(
                    cursor.getColumnCount());
            if (cursor == null
                    || !(cursor.getColumnCount() >= 1)) {
            } else if (cursor.moveToFirst()) {
                do {
                    User user = new User();
                    // Only nickname, gender and time are copied into the User, with nickname
                    // stored as its username.
                    cursor.getString(0);
                    String userName = cursor.getString(1);
                    String gender = cursor.getString(2);
                    String time = cursor.getString(3);
                    cursor.getString(4);
                    cursor.getString(5);
                    user.setUsername(userName);
                    user.setGender(gender);
                    user.setTime(time);
                    users.add(user);
                } while (cursor.moveToNext());
            }
            System.out.println(users);
            cursor.close();
            helper.close();
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so the caller gets null if one occurred before the list was
        // created, or a partly filled list if it occurred later.
        return users;
    }
    public static void updateTalkedDuration(Context context, String userId, String talkedDuration) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("video_chat_talked_duration_time", talkedDuration);
        db.update(AppConfig.videoInfoKey, cv, "user_id=?", new String[]{userId});
        helper.close();
    }
    public static void clearUsers(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete(AppConfig.userInfoKey, null, null);
        helper.close();
    }
}
