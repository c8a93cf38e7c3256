/*
 * Static helpers that show images in ImageViews through the shared Universal Image Loader
 * singleton. Each one builds a DisplayImageOptions set and then calls displayImage. The variants
 * differ in URI scheme (drawable resource, local file, or a URL passed as is), placeholder
 * drawable, corner rounding, bitmap config and scale type. All of them cache in memory and on
 * disk. One variant also loads the same URL a second time so it can show a progress dialog and a
 * failure notice. The loader must be initialised before any of these calls, or displayImage cannot
 * run.
 */
package im.yifei.seeu.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.yifei.seeu.R;
import im.yifei.seeu.dialog.DialogManager;
import im.yifei.seeu.utils.NotificationsUtil;

/**
 * 对图片的有关整理
 */
public class ModifiedPictures {
    public static void avatar(final Context context, ImageView iv_head, int ImageRes) {
        if (context != null && iv_head != null) {
            // The loading placeholder shows until the decoded resource replaces it.
            // RoundedBitmapDisplayer(500) draws the result with a 500 px corner radius.
            // IN_SAMPLE_INT lets the decoder shrink the bitmap by a whole-number factor to fit the
            // view.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.iv_seeu)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ALPHA_8)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new RoundedBitmapDisplayer(500))
                    .build();
            ImageLoader.getInstance().displayImage("drawable://" + ImageRes, iv_head, options);
        }
    }

    public static void localImage(final Context context, ImageView image, String url) {
        if (context != null && image != null) {
            // Any exception thrown while building the options or starting the load is ignored, so
            // the view is simply left as it was. Failures during the asynchronous load itself are
            // handled inside the loader, not here.
            try {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.ALPHA_8)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build();
                ImageLoader.getInstance().displayImage("file://" + url, image, options);
            } catch (Exception e) {
            }
        }
    }

    public static void urlAvatarSquare(final Context context, ImageView iv_head, String url) {
        // One square drawable covers all three cases: a null or empty URL, a failed load, and a
        // load in progress. The image is shown without any rounding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.statuses_square)
                .showImageOnFail(R.drawable.statuses_square)
                .showImageOnLoading(R.drawable.statuses_square)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(url, iv_head, options);
    }

    public static void urlAvatar(final Context context, ImageView iv_head, int round, String url) {
        // round is the corner radius in pixels given to RoundedBitmapDisplayer, so 0 keeps square
        // corners. The same default drawable is shown for an empty URL, a failure and the loading
        // state.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.statuses_defualt)
                .showImageOnFail(R.drawable.statuses_defualt)
                .showImageOnLoading(R.drawable.statuses_defualt)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(round))
                .build();
        ImageLoader.getInstance().displayImage(url, iv_head, options);
    }

    public static void myUrlAvatar(final Context context, ImageView iv_head, int round, String url) {
        // This is the same as urlAvatar, but it uses a different drawable for the empty, failed
        // and loading states.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.iv_ask_head)
                .showImageOnFail(R.drawable.iv_ask_head)
                .showImageOnLoading(R.drawable.iv_ask_head)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(round))
                .build();
        ImageLoader.getInstance().displayImage(url, iv_head, options);
    }

    public static void load(ImageView imageView, String url) {
        // Only caching is set. Every other option keeps the loader's defaults, so no placeholder
        // is shown.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void urlAvatarNo(final Context context, ImageView iv_head, int round, String url) {
        // This variant sets no placeholder at all. It decodes as RGB_565 and uses EXACTLY scaling,
        // which sizes the bitmap to the target view instead of using a whole-number sample factor.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(round))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, iv_head, options);
    }

    public static void urlAvatarNo(ImageView iv_head, String url, ImageLoadingListener loadingListener) {
        // The caller's listener gets the loading callbacks. No rounding or placeholder is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, iv_head, options, loadingListener);
    }


    public static void urlImage(Context context, ImageView iv_head,int round, String url) {
        // The image is displayed as a plain rectangle, with the same cache, config and scale
        // settings as the avatar helpers.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(url, iv_head, options);
    }

    public static void loadUrlAvatar(final Context context, ImageView iv_head, int round, final String bigUrl) {
        // The image is displayed first. The loadImage call below fetches bigUrl again only to
        // report progress through the dialog and the notice.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(round))
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(bigUrl, iv_head, options);
        // Every final callback (complete, failed or cancelled) dismisses the dialog opened in
        // onLoadingStarted, so the dialog always closes. Only a failure also shows a short notice.
        ImageLoader.getInstance().loadImage(bigUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DialogManager.getInstance().showProgressDialog(context, "正在加载");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DialogManager.getInstance().dismissProgressDialog();
                NotificationsUtil.showShort(context, "加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                DialogManager.getInstance().dismissProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                DialogManager.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * This overload adds a corner radius and uses a different square placeholder from the
     * three-argument urlAvatarSquare.
     */
    public static void urlAvatarSquare(final Context mContext, ImageView imageView, int round, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.statuses_defualt_square)
                .showImageOnFail(R.drawable.statuses_defualt_square)
                .showImageOnLoading(R.drawable.statuses_defualt_square)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(round))
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
