/*
 * Decodes drawable resources into BitmapDrawables and keeps them in a process-wide LRU cache keyed
 * by resource id. It then applies them as view backgrounds or image content. The cache is a static
 * field created in the constructor, so getInstance must run before the static readDrawableLRU or
 * setImageSource is called. Each new Utility replaces the cache with an empty one.
 */
package im.yifei.seeu.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class Utility {
    private static LruCache<Integer, BitmapDrawable> mDrawableCache;
    private static Utility instance = null;

    public static Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }

    public Utility() {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = memClass / 4;
        // maxMemory / 1024 is the heap limit in kilobytes. A 256 MB limit gives 262144 KB, so the
        // cache holds 65536 KB.
        mDrawableCache = new LruCache<Integer, BitmapDrawable>(cacheSize) {

            @Override
            protected int sizeOf(Integer key, BitmapDrawable d) {
                // For example, a 1080x1920 ARGB_8888 bitmap has 4320 row bytes, so it counts as
                // 4320 * 1920 / 1024 = 8100 KB.
                Bitmap bitmap = d.getBitmap();
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static Drawable readDrawableLRU(Context context, int resId, int type) {

        // The key is only the resource id. Once an id is cached, type is ignored and later callers
        // get the bitmap in whichever config it was first decoded with.
        BitmapDrawable d = mDrawableCache.get(resId);
        if (d == null) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                // A type above zero decodes as ARGB_8888 with alpha. Zero or a negative value
                // keeps RGB_565, which uses half the memory and has no transparency.
                if (type > 0) {
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                // 获取资源图片
                InputStream is = context.getResources().openRawResource(resId);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(is, null, opt);
                } finally {
                    is.close();
                }
                d = new BitmapDrawable(context.getResources(), bitmap);
                mDrawableCache.put(resId, d);
                return d;
            } catch (OutOfMemoryError e) {
                // After out-of-memory or a read failure nothing is cached and null is returned, so
                // callers apply a null drawable.
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
            d = null;
        }
        return d;

    }

    @SuppressLint("NewApi")
    public void setBackground(Context context, View v, int resId) {
        Drawable bd = readDrawableLRU(context, resId, -1);
        // View.setBackground exists only from API 16 (Jelly Bean), so older devices go through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(bd);
        } else {
            v.setBackgroundDrawable(bd);
        }
    }

    @SuppressLint("NewApi")
    public void setOriginBackground(Context context, View v, int resId) {
        // Type 1 decodes as ARGB_8888 and keeps alpha, while setBackground passes -1 and gets
        // RGB_565.
        Drawable bd = readDrawableLRU(context, resId, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(bd);
        } else {
            v.setBackgroundDrawable(bd);
        }
    }
    public static void setImageSource(Context context, ImageView v, int resId) {
        Drawable bd = readDrawableLRU(context, resId, 1);
        v.setImageDrawable(bd);
    }
}
