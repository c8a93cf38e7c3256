/*
 * Text helpers: an emptiness test, a compact count formatter, and a whole-stream reader that
 * decodes with the platform default charset.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class StringUtils {

	public static boolean isNullOrEmpty(String input) {
		// The literal word "null" in any letter case counts as empty, as well as null and "".
		return input == null || input.equals("") || input.toLowerCase(Locale.getDefault()).equals("null");
	}
    public static String formatCount(int count) {
        String countStr = "";

        // Truncates rather than rounds to one decimal: 1299 gives "1.2k" and 12345 gives "12.3k".
        // Values of 999 or less, including negatives, print as they are.
        if (count > 999) {
            int first, second;
            first = count/1000;
            second = (count / 100) % 10;
            countStr = first + "." + second + "k";
        } else {
            countStr = count + "";
        }

        return countStr;
    }
    
    /**
     * Any exception is swallowed. If it happens before decoding, "" is returned, and the stream is
     * closed in both cases.
     */
    public static String readString(InputStream in) {
		String content = "";			

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			//关闭流
			in.close();
			bos.close();

			byte[] data = bos.toByteArray();


			content = new String(data);
		}
		catch (Exception e) {
		}
		finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}

		return content;
    }
}
