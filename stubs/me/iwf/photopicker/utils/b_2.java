// Stand-in for PhotoPicker's MediaStoreHelper (obfuscated utils.b_2): reads the device's photos into albums off the main thread.
package me.iwf.photopicker.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.b.a_2;

public class b_2 {

    /** PhotosResultCallback */
    public interface b_3 {
        void a(List<me.iwf.photopicker.b.b_2> directories);
    }

    /** getPhotoDirs: the first directory holds all photos, newest first; the callback runs on the main thread. */
    public static void a(FragmentActivity activity, Bundle args, final b_3 callback) {
        final boolean showGif = args != null && args.getBoolean("SHOW_GIF", false);
        final ContentResolver resolver = activity.getContentResolver();
        final Handler main = new Handler(Looper.getMainLooper());
        // This stub queries once on a plain thread, while the library's helper loads through the
        // activity's LoaderManager, which also delivers fresh results when the media store
        // changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<me.iwf.photopicker.b.b_2> directories = query(resolver, showGif);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(directories);
                    }
                });
            }
        }).start();
    }

    private static List<me.iwf.photopicker.b.b_2> query(ContentResolver resolver, boolean showGif) {
        List<me.iwf.photopicker.b.b_2> directories = new ArrayList<>();
        me.iwf.photopicker.b.b_2 all = new me.iwf.photopicker.b.b_2("所有图片");
        directories.add(all);
        String selection = Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?" + (showGif ? " or " + Media.MIME_TYPE + "=?" : "");
        String[] selectionArgs = showGif ? new String[]{"image/jpeg", "image/png", "image/gif"} : new String[]{"image/jpeg", "image/png"};
        String[] projection = {Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME};
        Cursor cursor;
        try {
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            return directories;
        }
        if (cursor == null) return directories;
        Map<String, me.iwf.photopicker.b.b_2> buckets = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                a_2 photo = new a_2(cursor.getInt(0), cursor.getString(1));
                me.iwf.photopicker.b.b_2 bucket = buckets.get(cursor.getString(2));
                if (bucket == null) {
                    bucket = new me.iwf.photopicker.b.b_2(cursor.getString(3));
                    bucket.b(photo.getPath());
                    buckets.put(cursor.getString(2), bucket);
                    directories.add(bucket);
                }
                bucket.c().add(photo);
                if (all.getCoverPath() == null) all.b(photo.getPath());
                all.c().add(photo);
            }
        } finally {
            cursor.close();
        }
        return directories;
    }
}
