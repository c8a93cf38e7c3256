// Stand-in for PhotoPicker's ImageCaptureManager (obfuscated utils.a_2): camera intent into a new DCIM file.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a_2 {
    private static final String KEY = "mCurrentPhotoPath";
    private final Context context;
    private String currentPhotoPath;

    public a_2(Context context) {
        this.context = context;
    }

    /** dispatchTakePictureIntent */
    public Intent a() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /** galleryAddPic */
    public void b() {
        if (currentPhotoPath == null) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(currentPhotoPath))));
    }

    /** getCurrentPhotoPath */
    public String c() {
        return currentPhotoPath;
    }

    /** onSaveInstanceState */
    public void a(Bundle outState) {
        if (currentPhotoPath != null) outState.putString(KEY, currentPhotoPath);
    }

    /** onRestoreInstanceState */
    public void b(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            currentPhotoPath = savedInstanceState.getString(KEY);
        }
    }
}
