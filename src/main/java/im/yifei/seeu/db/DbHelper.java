/*
 * Creates and opens the app's SQLite database with four tables: user profile, video chat start and
 * duration times, square entries and missed video calls. Table names come from constants in Utils.
 * Apart from the autoincrement _id key, columns are declared without types, so SQLite keeps each
 * value with the type it was inserted with. getInstance hands out one shared helper and closeDB
 * releases it; SeeUDbMethod does not use that shared helper and builds its own each time.
 */
package im.yifei.seeu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import im.yifei.seeu.utils.Utils;

/**
 * 数据库创建辅助
 */
public class DbHelper extends SQLiteOpenHelper {
	// 数据库名
	public static final String DATABASE_NAME = "seeu.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 1;
	/**
	 * Lazily set by getInstance and reset to null by closeDB.
	 */
	private static DbHelper instance;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	/**
	 * The framework runs this only when the database file has no schema version yet. "if not
	 * exists" keeps a table that is already there from making the statement fail.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * 建立用户信息数据表
		 */
		String sql_user_infor = "create table if not exists "
				+ Utils.USER_INFOR
				+ "(_id integer primary key autoincrement,"
				+ "user_id,nickname,gender,age,avatar,country,province,city,area,signature,introduction,ub_count,video_chat_duration,"
				+ "friends,fans,attentions)";
		db.execSQL(sql_user_infor);

		/**
		 * 建立视频聊天时间数据表
		 */
		String sql_video_infor = "create table if not exists "
				+ Utils.VIDEO_INFOR
				+ "(_id integer primary key autoincrement,"
				+ "user_id,video_start_time,video_chat_talked_duration_time)";
		db.execSQL(sql_video_infor);

		/**
		 * 彭友圈
		 */
		String sql_square_infor = "create table if not exists "
				+ Utils.SQUARE_INFOR
				+ "(_id integer primary key autoincrement,"
				+ "user_id,nickname,gender,age,avatar,signature,video_chat_duration)";
		db.execSQL(sql_square_infor);

		/**
		 * 未接通视频数据表
		 */
		String sql_noanswer_video = "create table if not exists "
				+ Utils.NO_ANSWER_VIDEO
				+ "(_id integer primary key autoincrement,"
				+ "user_id,nickname,gender,time,avatar,age)";
		db.execSQL(sql_noanswer_video);
		
	}

	/**
	 * DATABASE_VERSION is 1, so the framework does not call this hook until that constant is
	 * raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opens the shared helper's database only to close it, then drops the static reference so the
	 * next getInstance call builds a fresh helper.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
