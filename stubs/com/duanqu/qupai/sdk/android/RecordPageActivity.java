// Stand-in for the Qupai recorder screen (a device): writes a small clip file and three thumbnails, then returns them in the bundle "qupai.edit.result" {path, thumbnail}, the form the app rebuilds for a draft.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordPageActivity extends Activity {
    public static final String RESULT = "qupai.edit.result";
    public static final String PATH = "path";
    public static final String THUMBNAILS = "thumbnail";

    /** An ISO media file header: an 'ftyp' box, brand isom, compatible isom and mp41. */
    private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), "qupai_draft");
        String stamp = String.valueOf(System.currentTimeMillis());
        File clip = new File(dir, stamp + ".mp4");
        String[] thumbnails = new String[3];
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            try (OutputStream out = new FileOutputStream(clip)) {
                out.write(CLIP);
            }
            for (int i = 0; i < thumbnails.length; i++) {
                File thumbnail = new File(dir, stamp + "_" + i + ".jpg");
                Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF202020 + 0x303030 * i);
                try (OutputStream out = new FileOutputStream(thumbnail)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                bitmap.recycle();
                thumbnails[i] = thumbnail.getPath();
            }
            Bundle result = new Bundle();
            result.putString(PATH, clip.getPath());
            result.putStringArray(THUMBNAILS, thumbnails);
            setResult(RESULT_OK, new Intent().putExtra(RESULT, result));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
