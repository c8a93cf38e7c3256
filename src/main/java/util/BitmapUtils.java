/*
 * Builds bitmaps: blurBitmap returns a blurred copy of a bitmap using RenderScript and frees the
 * input, and createQrCode draws text as a black and white QR code of the requested size.
 */
package util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import im.yifei.seeu.app.SeeUApplication;

import java.util.Hashtable;

public class BitmapUtils {

    /**
     * On API 17 and later with a non-null input, returns a new ARGB_8888 bitmap of the same size,
     * blurred at radius 25 (the largest this intrinsic accepts). It recycles src, so callers must
     * use only the result. On older devices, or with null, src itself is returned.
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap (Bitmap src) {
        Bitmap res = src;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && src != null) {
            int w = src.getWidth();
            int h = src.getHeight();
            res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(SeeUApplication.getInstance());

            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, src);
            Allocation tmpOut = Allocation.createFromBitmap(rs, res);
            theIntrinsic.setRadius(25f);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(res);

            src.recycle();
            // The RenderScript context is created per call and destroyed here once the output is
            // copied.
            rs.destroy();
        }

        return res;
    }

    public static Bitmap createQrCode(String stringToEncode, int width, int height) {
        Bitmap mbitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();

            // Null or empty text returns null before any encoding.
            if (stringToEncode == null || "".equals(stringToEncode) || stringToEncode.length() < 1) {
                return null;
            }

            // 把输入的文本转为二维码
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix martix = writer.encode(stringToEncode, BarcodeFormat.QR_CODE, width, height, hst);
            // Pixels are row-major: pixel (x, y) sits at y * width + x, so with width 100 the
            // module at x 3, y 2 fills index 203.
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    if (martix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            mbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mbitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // On an encoding failure the method returns null.
            e.printStackTrace();
        }
        return mbitmap;
    }
}
