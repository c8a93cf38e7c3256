/*
 * Keeps app-wide mutable state in public static fields that any code can read or overwrite:
 * storage and extra key strings, the signed-in user, search text, paging values, an upload flag, a
 * list of recent ids and cached screen dimensions. The two screen getters fill the cache lazily on
 * first use.
 */
package util;

import android.os.Build;

import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;

import java.util.LinkedList;
import java.util.List;

public class AppConfig {
	public static String networkKey = "network";
	public static String firstLoginKey = "firstlogin";
	public static User currentUser;

	public static int longSide;
	public static int shortSide;

	public static String defaultOwnerId = "seeu138001380094692";
	public static String defaultAvatarUrl = "http://cdn.example/avatar.jpg";

	public static String lastSearchText = "";
	public static String lastKeyword = "";
	
	public static int pageOffset = 0;
	public static int pageSize = 0;
	
	public static String videoIdKey = "video_id";
	
	public static String pendingPhone = "";
	public static int retryCount = 0;
	
	public static String userInfoKey = "user_infor";
	
	public static String videoInfoKey = "video_infor";
	
	public static String squareInfoKey = "square_infor";
	public static String noAnswerVideoKey = "no_answer_video";

	public static List<String> recentIds = new LinkedList<String>();
	
	public static boolean isUploading = false;
	
	/**
	 * Zero means not yet measured, so the first call asks ScreenUtils to measure with the
	 * application instance; if that call leaves the field at zero, zero is returned.
	 */
	public static int getShortSide() {
		if (shortSide == 0) {
			ScreenUtils.initScreenSize(SeeUApplication.getInstance());
		}
		
		return shortSide;
	}

	public static int getLongSide() {

		if (longSide == 0) {
			ScreenUtils.initScreenSize(SeeUApplication.getInstance());
		}
		
		return longSide;
	}

	/**
	 * Lollipop itself gives false, because the SDK check is strictly greater than LOLLIPOP.
	 */
	public static boolean isSamsungDevice() {
		return Build.MANUFACTURER.equalsIgnoreCase("samsung")
				&& Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
	}

}
