/*
 * Overlays a drawable resource onto an image file and writes the result as a PNG. composeAndSave
 * loads the file with loadBitmap, decodes the overlay, passes both to overlayBitmap and hands the
 * composite to saveBitmap. It returns 0 on success and -1 on failure. The template and the saved
 * bitmap are recycled along the way.
 */
package im.yifei.seeu.module.videocall.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompositor {
    public static final int FIT_WIDTH = 0;
    public static final int FIT_FILL = 1;
    public static int composeAndSave(Context context, String imageRef, int overlayResId, String outFilename, int scaleMode) {
        Bitmap template;
        Bitmap overlay;
        // A missing file returns -1 at once. A read failure leaves template null, which
        // overlayBitmap turns into null and saveBitmap then into -1.
        if (!new File(imageRef).exists()) {
            LogUtils.b(imageRef + " is not exists");
            return -1;
        } else {
            template = null;
            try {
                template = loadBitmap(imageRef);
            } catch (IOException e) {
                e.printStackTrace();
            }
            overlay = BitmapFactory.decodeResource(context.getResources(), overlayResId);
            return saveBitmap(overlayBitmap(template, overlay, scaleMode), outFilename);
        }
    }

    /**
     * Replaces any existing file and recycles the bitmap only after a successful write; a null
     * input or an I/O error returns -1. PNG is lossless, so the quality value 90 does not change
     * the output.
     */
    public static int saveBitmap(Bitmap bitmap, String name) {
        if (bitmap != null) {
            File outputImage = new File(name);
            if (outputImage.exists())
                outputImage.delete();
            try {
                FileOutputStream out = new FileOutputStream(outputImage);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                bitmap.recycle();
                Log.i("ImageComposite", "\u5df2\u7ecf\u4fdd\u5b58");
                return 0;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns a new bitmap of the template's size, with the template drawn first and the overlay
     * on top, left-aligned and centred vertically. FIT_WIDTH scales the overlay uniformly to the
     * template width, FIT_FILL stretches it to the full size, and any other mode draws it
     * unscaled. Example: a 720×1280 template and a 360×400 overlay under FIT_WIDTH give ratio 2.0,
     * an overlay of 720×800 and a top offset of (1280 - 800) / 2 = 240.
     */
    public static Bitmap overlayBitmap(Bitmap template, Bitmap overlay, int scaleMode) {
        if (template == null) {
            return null;
        }
        int width = template.getWidth();
        int height = template.getHeight();

        Bitmap bmWatermark = null;
        bmWatermark = Bitmap.createBitmap(width, height, template.getConfig()); // hold bitmap rendered with template
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmWatermark);
        canvas.drawBitmap(template, 0, 0, paint);

        if (overlay != null) {
            if (scaleMode == FIT_WIDTH) {
                float ratio = (float) (width * 1.0 / overlay.getWidth());
                overlay = scaleBitmap(overlay, ratio);
            } else if (scaleMode == FIT_FILL) {
                overlay = Bitmap.createScaledBitmap(overlay, width, height, true);
            }
            float wmLeft = 0;
            float wmTop = (float) ((height - overlay.getHeight()) / 2.0);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawBitmap(overlay, wmLeft, wmTop, paint);
            overlay.recycle();
        }
        // The template is recycled whether or not an overlay was drawn, so callers must not use it
        // afterwards; a null overlay yields a plain copy.
        template.recycle();
        return bmWatermark;
    }

    /**
     * Reads the whole file into memory before decoding. Data that BitmapFactory cannot decode
     * gives null rather than an exception.
     */
    public static Bitmap loadBitmap(String name) throws IOException {
        InputStream srcInStream = new FileInputStream(name);
        byte[] buffer = null;
        try {
            buffer = readStream(srcInStream);
        } finally {
            srcInStream.close();
        }
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }

    private static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
}
