/*
 * Prepares photos on disk under SeeUApplication.cameraPath. compressImage decodes a file
 * downsampled through decodeSampled, scales it to fit 640x960 and re-encodes it as JPEG at quality
 * 75. It then hands the bytes to saveJpegNamed. saveJpeg stores raw bytes under a random name,
 * saveToGallery writes a bitmap and registers it with the media store, and copyFile copies a file
 * byte for byte.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import im.yifei.seeu.app.SeeUApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUtils {
	/**
	 * The directory is not created here. saveToGallery creates it before using this path.
	 */
	public static String newImagePath() {
		String imagePath = UUID.randomUUID().toString()+".jpeg";
		return SeeUApplication.cameraPath + imagePath;
	}

    /**
     * Returns "" when the source cannot be decoded, and null when the write fails.
     */
    public static String compressImage(String imagePath) {
        String filePath = "";

        //按长宽比例缩放到不超过640x960

        Bitmap bitmap = decodeSampled(imagePath);
        if (bitmap == null) {
            return filePath;
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int h = 960;
        int w = 640;
        // Height is capped first, then width is capped using the adjusted height, which keeps the
        // aspect ratio. For an 800x1000 bitmap, width becomes 768 and h becomes 960. Because 768
        // is over 640, h becomes 800 and w becomes 640, so the output is 640x800.
        if (height > 960) {
            width = (int)(width * 960f/height + 0.5);
        } else {
            h = height;
        }
        if (width > 640) {
            h = (int)(h * 640.0f/width + 0.5);
        } else {
            w = width;
        }

        // ThumbnailUtils center-crops to w x h. OPTIONS_RECYCLE_INPUT lets it recycle the source
        // bitmap, which is why the later recycle of bitmap checks isRecycled first.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, w, h,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 75, baos);

        // The output name is the MD5 of the source path, so compressing the same path again
        // overwrites the same .jpg.
        filePath = saveJpegNamed(baos.toByteArray(), imagePath);

        if (!thumb.isRecycled()) {
            thumb.recycle();
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return filePath;
    }

	/**
	 * The random UUID name means calls never share a file. The method returns the path on success
	 * and null if opening or writing fails.
	 */
	public static String saveJpeg(byte[] data) {
		File photoFile;
		File appDir = new File(SeeUApplication.cameraPath);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		
		String path = SeeUApplication.cameraPath
				+ UUID.randomUUID().toString() + ".jpg";		
		photoFile = new File(path);
		if (!photoFile.exists()) {
			try {
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(photoFile);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			return path;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

    /**
     * The file name is the hex MD5 of name plus ".jpg", so equal names overwrite the same file.
     */
    public static String saveJpegNamed(byte[] data, String name) {
        File photoFile;
        File appDir = new File(SeeUApplication.cameraPath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        String path = SeeUApplication.cameraPath
                + Md5Utils.stringMd5(name) + ".jpg";
        photoFile = new File(path);
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(photoFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * The destination is created before the source is checked, so a missing source leaves an empty
	 * destination file. Every exception is printed and then swallowed.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			File oldFile = new File(oldPath);
			File newFile = new File(newPath);
			if (!newFile.exists()) {
				newFile.createNewFile();
			}
			if (oldFile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1024];
						int length;
						while ((length = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, length);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when external storage is not mounted, when the stream cannot be opened, or
	 * when flush or close fails. The media-store insert and scan broadcast run only after the file
	 * is closed.
	 */
	public static boolean saveToGallery(Context context, Bitmap bitmap) {

		boolean ret = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File appDir = new File(SeeUApplication.cameraPath);
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			FileOutputStream fos = null;
			String filePath = newImagePath();
			File file = new File(filePath);
			try {
				file.createNewFile();
				fos = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos == null) {
					return false;
				}
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					return false;
				}
				// 写入媒体库并通知扫描
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATA, filePath);
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ filePath)));
			}
		}
		return ret;
	}

	public static Bitmap decodeSampled(String srcFile) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads outWidth and outHeight and returns no pixels. The flag is
		// cleared before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcFile, opts);
		opts.inJustDecodeBounds = false;
		float maxW = 480;
		float maxH = 800;
		int w = opts.outWidth, h = opts.outHeight;
		int sampleSize = 1;
		// The sample size is the whole-number ratio to 480x800. For example, a 2000x1000 image
		// gives 4. A square image is sampled by its width.
		if (w >= h && w > maxW) {
			sampleSize = (int) (opts.outWidth / maxW);
		} else if (w < h && h > maxH) {
			sampleSize = (int) (opts.outHeight / maxH);
		}
		// This guard is reached for an unreadable file, whose bounds stay at their defaults. In
		// that case the second decode returns null.
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		opts.inSampleSize = sampleSize;
		Bitmap bm = BitmapFactory.decodeFile(srcFile, opts);
		return bm;
	}
}
