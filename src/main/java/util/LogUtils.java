/*
 * Exposes a log file path on external storage and a log method that discards its argument.
 */
package util;

import android.os.Environment;

public class LogUtils {

	public static final String LOG_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/seeU/log.txt";

	public static void log(String data) {
		// 空实现, 不写日志
	}
}
