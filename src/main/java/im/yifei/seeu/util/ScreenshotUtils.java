/*
 * Two media-file helpers. One resolves a content URI to a file path by reading its MediaStore DATA
 * column. The other captures the root view's drawing cache and writes it as a timestamped JPEG
 * under a seeU folder on external storage. An unresolved URI gives null, and a failed save gives
 * an empty string.
 */
package im.yifei.seeu.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenshotUtils {

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // query can return a null cursor, in which case null is returned. Otherwise finally closes
        // the cursor even when getColumnIndexOrThrow throws.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read, and an empty result leaves the result null.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public static String saveScreenshot(View view) {
        // Locale.US keeps ASCII digits, and the pattern avoids colons in the file name. Two saves
        // within the same second get the same name, and the second overwrites the first.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/seeU/" + mDateFormat.format(new Date()) + ".jpg";

        // Switching to the root view captures the whole window, not just the view passed in.
        view = view.getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // getDrawingCache can return null, for example before layout; the method then skips
        // writing and returns an empty string.
        if (bitmap != null) {
            try {
                // The result of mkdirs isn't checked. If the folder is missing, the
                // FileOutputStream constructor throws, and the catch below leads to the
                // empty-string return.
                new File(imagePath).getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(imagePath);
                try {
                    // A quality of 50 on the 0–100 JPEG scale, and finally closes the stream even
                    // if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                } finally {
                    out.close();
                }
                return imagePath;
            } catch (Exception e) {
            }
        }
        return "";
    }
}
