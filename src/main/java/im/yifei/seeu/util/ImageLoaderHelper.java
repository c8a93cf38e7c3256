package im.yifei.seeu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.yifei.seeu.R;

// Universal Image Loader
// allows this class to load different style images uniformly
public class ImageLoaderHelper {

    /**
     * Nothing happens if context or imageview is null, and the context is otherwise unused. The
     * 500 px corner radius is large enough to round small images fully.
     */
    public static void displayDrawableResource(Context context, ImageView imageview, int id) {
        if (context != null && imageview != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.iv_seeu)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ALPHA_8)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(500))
                    .build();
            ImageLoader.getInstance().displayImage("drawable://" + id, imageview, options);
        }
    }

    /**
     * maxSize only sets the corner radius in pixels for the rounded displayer; it doesn't limit
     * the decoded size. The statuses_defualt drawable covers the loading, empty-URI and failure
     * states.
     */
    public static void displayImageWithSampling(Context context, ImageView imageView, int maxSize, String originalURL) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.statuses_defualt)
                .showImageOnFail(R.drawable.statuses_defualt)
                .showImageOnLoading(R.drawable.statuses_defualt)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(maxSize))
                .build();
        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

    public static void displayFileImage(Context context, ImageView imageview, String filepath) {
        if (context != null && imageview != null) {
            try {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.ALPHA_8)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build();
                ImageLoader.getInstance().displayImage("file://" + filepath, imageview, options);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only caching is set, so placeholders, bitmap config and scaling fall back to the library
     * defaults.
     */
    public static void displayImage(ImageView imageView, String originalURL) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

    /**
     * Same as displayImageWithSampling except that iv_ask_head is the placeholder for every state.
     */
    public static void displayAskHeadImage(Context context, ImageView imageView, int maxSize, String originalURL) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.iv_ask_head)
                .showImageOnFail(R.drawable.iv_ask_head)
                .showImageOnLoading(R.drawable.iv_ask_head)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(maxSize))
                .build();
        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

    /**
     * Uses no rounded displayer, so corners stay square, with statuses_square as the placeholder
     * for every state.
     */
    public static void displaySquareImage(Context context, ImageView imageView, String originalURL) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.statuses_square)
                .showImageOnFail(R.drawable.statuses_square)
                .showImageOnLoading(R.drawable.statuses_square)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

    public static void displayImageFadeIn(final ImageView imageView, String originalURL) {
        // An empty builder leaves none of the in-memory or disk caching that the other methods
        // turn on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .build();

        ImageLoader.getInstance().displayImage(originalURL, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The fade_in animation is attached and started only after a successful load, so
                // placeholders and failures don't fade.
                Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_in);
                imageView.setAnimation(anim);
                anim.start();
            }
        });
    }

    /**
     * EXACTLY scales the decoded image to the target size, and RGB_565 stores color at 2 bytes per
     * pixel. maxSize is again only the corner radius.
     */
    public static void displayExactImage(Context context, ImageView imageView, int maxSize, String originalURL) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(maxSize))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

    /**
     * context and maxSize are unused here, and no placeholders or rounding are set.
     */
    public static void displayImageSimple(Context context, ImageView imageView, int maxSize, String originalURL) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

    /**
     * Same as displayImageWithSampling but with statuses_defualt_square as the placeholder for
     * every state.
     */
    public static void displaySquareDefaultImage(Context context, ImageView imageView, int maxsize, String originalURL) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.statuses_defualt_square)
                .showImageOnFail(R.drawable.statuses_defualt_square)
                .showImageOnLoading(R.drawable.statuses_defualt_square)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(maxsize))
                .build();
        ImageLoader.getInstance().displayImage(originalURL, imageView, options);
    }

}
