/*
 * Static helpers read and write the four tables that DbHelper defines, passing every value as a
 * string. Each method builds its own DbHelper, runs one insert, update, query or delete keyed by a
 * user_id=? selection or by no filter, and closes the helper before returning. Video timing is
 * stored by user_id: insertVideoStartTimeInfor creates or updates the row, and
 * insertVideoDurationTimeInfor only updates it, so the start call must come first. Single-record
 * reads return a new User or VideoInfor, left unset when no row matches.
 */
package im.yifei.seeu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.VideoInfor;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作相关
 */
public class SeeUDbMethod {


	/**
	 * 保存用户信息
	 * @param context
	 * @param user_id
	 * @param nickname
	 * @param gender
	 * @param age
	 * @param avatar
	 * @param country
	 * @param province
	 * @param city
	 * @param signature
	 * @param introduction
	 * @param ub_count
	 * @param video_chat_duration
	 */
	public static void insertUserInfor(Context context, String user_id,String nickname,
			String gender, String age, String avatar, String country,String province, String city,
			 String signature,
			String introduction, String ub_count, String video_chat_duration) {

		// A new helper is opened for this one call and closed at the end, separate from
		// DbHelper.getInstance.
		DbHelper dbHelper = new DbHelper(context);
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("nickname", nickname);
		values.put("gender", gender);
		values.put("age", age);
		values.put("avatar", avatar);
		values.put("country", country);
		values.put("province", province);
		values.put("city", city);
		values.put("signature", signature);
		values.put("introduction",introduction);
		values.put("ub_count", ub_count);
		values.put("video_chat_duration", video_chat_duration);
		// Always appends a row because the table has no unique constraint on user_id. Saving the
		// same user twice leaves two rows, and getUserInfor then returns the later one. Columns
		// not put here, such as area or fans, stay NULL.
		dbHelper.getWritableDatabase().insert(Utils.USER_INFOR, null,
				values);
		dbHelper.close();
	}

	/**
	 * 保存视频时间
	 * @param context
	 * @param user_id
	 * @param video_chat_talked_duration_time
	 */
	public static void insertVideoDurationTimeInfor(Context context,String user_id, String video_chat_talked_duration_time) {
		DbHelper dbHelper = new DbHelper(context);
		ContentValues values = new ContentValues();
		values.put("video_chat_talked_duration_time",
				video_chat_talked_duration_time);
		// Changes only rows whose user_id matches. If insertVideoStartTimeInfor has not created a
		// row for this user, nothing is stored.
		dbHelper.getWritableDatabase().update(Utils.VIDEO_INFOR, values,
				"user_id=?", new String[] { user_id });
		dbHelper.close();

	}
	
	/**
	 * 保存视频开始时间，已有记录则更新，否则插入
	 * @param context
	 * @param user_id
	 * @param video_start_time
	 */
	public static void insertVideoStartTimeInfor(Context context,String user_id,
			String video_start_time) {
		DbHelper dbHelper = new DbHelper(context);
		ContentValues values = new ContentValues();
		values.put("video_start_time",
				video_start_time);
		// 判断是否数据已经存在
		Cursor cur = dbHelper.getReadableDatabase().query(
				Utils.VIDEO_INFOR, 
				new String[] { "user_id"},
				"user_id=?",
				new String[] { user_id }, 
				null,
				null,
				null);
		
		if (cur != null && cur.moveToFirst()) {
			if (cur.getPosition() < 0) {
				values.put("user_id", user_id);
				dbHelper.getWritableDatabase().insert(Utils.VIDEO_INFOR, null,
						values);
				AppLog.e("查询有记录信息<1cur.getPosition()", cur.getPosition() + "保存数据");

			} else {
			
				// A row exists, so only video_start_time is overwritten on every matching row, and
				// any stored duration is kept.
				dbHelper.getWritableDatabase().update(Utils.VIDEO_INFOR, values,
						"user_id=?", new String[] { user_id });
				AppLog.e("查询有记录信息>1" + " cur.getPosition()", cur.getPosition() + "保存数据");
			}
			cur.close();
		} else {
			// No matching row: a new row is inserted with user_id and the start time, and its
			// duration stays NULL until insertVideoDurationTimeInfor runs.
			AppLog.e("查询没有记录信息Cursor", cur + "保存数据");
			values.put("user_id", user_id);
			dbHelper.getWritableDatabase().insert(Utils.VIDEO_INFOR, null,
					values);
			if (cur != null) {
				cur.close();
			}

		}
	
		dbHelper.close();
	}
	
	
	/**
	 * 获取视频时间
	 * @param context
	 * @param userId
	 * @return
	 */
	public static VideoInfor getVideoInfor(Context context,String userId){
		DbHelper dbHelper = new DbHelper(context);
		// The projection is one string holding two comma-separated names. SQLite still returns two
		// columns, so indexes 0 and 1 below read the start time and the duration.
		Cursor cur = dbHelper.getReadableDatabase().query(
				Utils.VIDEO_INFOR, 
				new String[] { "video_start_time,video_chat_talked_duration_time" },
				"user_id=?",
				new String[] { userId }, 
				null,
				null,
				null);
		VideoInfor videoInfor = new VideoInfor();
		if (cur != null) {
			// When several rows match, the last one read wins. With none, the returned VideoInfor
			// is empty rather than null.
			while (cur.moveToNext()) {
				String video_start_time = cur.getString(0);//开始聊天时间
				String video_chat_talked_duration_time = cur.getString(1);//视频时间
				videoInfor.setStartTime(video_start_time);
				videoInfor.setDurationTime(video_chat_talked_duration_time);
			}
			cur.close();
		}
		
		dbHelper.close();
		return videoInfor;
	}
	
	//彭友圈
	/**
	 * 保存用户信息 彭友圈
	 * @param context
	 * @param user_id
	 * @param nickname
	 * @param gender
	 * @param age
	 * @param avatar
	 * @param signature
	 * @param video_chat_duration
	 */
	public static void insertSquare(Context context, String user_id,String nickname,
			String gender, String age, String avatar,String signature,
			String video_chat_duration) {

		DbHelper dbHelper = new DbHelper(context);
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("nickname", nickname);
		values.put("gender", gender);
		values.put("age", age);
		values.put("avatar", avatar);
		values.put("signature", signature);
		values.put("video_chat_duration", video_chat_duration);
		// Appends a square row with no check for an existing entry for the same user.
		dbHelper.getWritableDatabase().insert(Utils.SQUARE_INFOR, null, values);
		dbHelper.close();
	}

	/**
	 * 保存未接通视频聊天记录
	 * @param context
	 * @param user_id
	 * @param nickname
	 * @param gender
	 * @param time
	 * @param avatar
	 * @param age
	 */
	public static void insertNoanswerVideo(Context context, String user_id,String nickname,
			String gender, String time, String avatar, String age) {

		DbHelper dbHelper = new DbHelper(context);
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("nickname", nickname);
		values.put("gender", gender);
		values.put("time", time);
		values.put("avatar", avatar);
		values.put("age", age);
		// Each missed call adds a row. getVideoNotification reads the last one, and
		// getVideoMissList reads them all.
		dbHelper.getWritableDatabase().insert(Utils.NO_ANSWER_VIDEO, null,
				values);
		dbHelper.close();
	}
	
	
	/**
	 * 获取自己的信息
	 * @param context
	 * @param userId
	 * @return
	 */
	public static User getUserInfor(Context context,String userId){
		DbHelper dbHelper = new DbHelper(context);
		Cursor cur = dbHelper.getReadableDatabase().query(
				Utils.USER_INFOR, 
				new String[] { "country,province,city,nickname,gender,age,signature"},
				"user_id=?",
				new String[] { userId }, 
				null,
				null,
				null);
		// Always returned. Its fields stay unset when no row has this userId, and the stored
		// nickname goes into the username field.
		User users = new User();
		if (cur != null) {
			while (cur.moveToNext()) {
				String country = cur.getString(0);
				String province = cur.getString(1);
				String city = cur.getString(2);
				String nickname = cur.getString(3);
				String gender = cur.getString(4);
				cur.getString(5);
				String signature = cur.getString(6);
				users.setCountry(country);
				users.setProvince(province);
				users.setCity(city);
				users.setUsername(nickname);
				users.setGender(gender);
				users.setSignature(signature);
			}
			cur.close();
		}
		dbHelper.close();
		return users;
	}
	
	/**
	 * 获取最近一条未接通视频记录
	 * @param context
	 * @return user
	 */
 
	public static User getVideoNotification(Context context){
		DbHelper dbHelper = new DbHelper(context);
		User users = new User();
		try {	
			Cursor cur = dbHelper.getReadableDatabase().query(
					Utils.NO_ANSWER_VIDEO,
					new String[] { "user_id,nickname,gender,time,avatar" },
					null,
					null,
					null, 
					null,
					null);
			// The query has no ORDER BY, so this takes whatever row the cursor returns last.
			if (cur != null && cur.moveToLast()) {
				String user_id = cur.getString(0);
				AppLog.e("记录视频未接人的user_id",user_id+"");
				String nickname= cur.getString(1);
				String gender = cur.getString(2);
				String time = cur.getString(3);
				cur.getString(4);

				users.setUsername(nickname);
				users.setGender(gender);
				users.setTime(time);

			}
		// Any exception thrown inside the try is dropped, and the User built so far is returned.
		cur.close();
		dbHelper.close();
		} catch (Exception e) {
		}
		
		return users;	
	}
	
	
	/**
	 * 未接视频列表
	 * @param context
	 * @return
	 */
	public static List<User> getVideoMissList(Context context) {

		DbHelper dbHelper = new DbHelper(context);
		List<User> users = null;
		try {
			Cursor cur = dbHelper.getReadableDatabase().query(
					Utils.NO_ANSWER_VIDEO,
					new String[] { "user_id,nickname,gender,time,avatar,age" },
					null,
					null,
					null,
					null,
					null);
			// The list exists only after the query succeeds, so an exception during the query
			// makes this method return null instead of an empty list.
			users = new ArrayList<User>(cur.getColumnCount());
			if (cur != null && cur.getColumnCount() >= 1 && cur.moveToFirst()) {
				// do-while because moveToFirst has already placed the cursor on the first row.
				do {
					User user = new User();
					cur.getString(0);
					String nickname = cur.getString(1);
					String gender = cur.getString(2);
					String time = cur.getString(3);
					cur.getString(4);
					cur.getString(5);
					user.setUsername(nickname);
					user.setGender(gender);
					user.setTime(time);
					users.add(user);
				} while (cur.moveToNext());
			}
			System.out.println(users);
			cur.close();
			dbHelper.close();
		} catch (Exception e) {
		}
		return users;
	}

	/**
	 * 删除用户信息
	 *
	 * @param context
	 */
	public static void deleteTalkedInforr(Context context) {
		DbHelper dbHelper = new DbHelper(context);
		// A null where clause deletes every row of the user info table.
		dbHelper.getReadableDatabase().delete(
				Utils.USER_INFOR,
				null, null);
		dbHelper.close();
	}

}
