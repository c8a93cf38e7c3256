/*
 * Opens the shared local SQLite database at schema version 1 and, on first creation, builds four
 * tables whose names come from AppConfig keys: user profiles, video chat timing, square listings
 * and unanswered video calls.
 */
package im.yifei.seeu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.AppConfig;

public class DatabaseHelper extends SQLiteOpenHelper{
    public DatabaseHelper(Context context) {
        super(context, DbHelper.DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns other than _id are declared without types, so SQLite keeps whatever value type
        // each row supplies; "if not exists" makes running the statement again harmless.
        db.execSQL("create table if not exists "+ AppConfig.userInfoKey+"(_id integer primary key autoincrement,user_id,nickname,gender,age,avatar,country,province,city,area,signature,introduction,ub_count,video_chat_duration,friends,fans,attentions)");
        db.execSQL("create table if not exists "+ AppConfig.videoInfoKey+"(_id integer primary key autoincrement,user_id,video_start_time,video_chat_talked_duration_time)");
        db.execSQL("create table if not exists "+ AppConfig.squareInfoKey+"(_id integer primary key autoincrement,user_id,nickname,gender,age,avatar,signature,video_chat_duration)");
        db.execSQL("create table if not exists "+ AppConfig.noAnswerVideoKey+"(_id integer primary key autoincrement,user_id,nickname,gender,time,avatar,age)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
