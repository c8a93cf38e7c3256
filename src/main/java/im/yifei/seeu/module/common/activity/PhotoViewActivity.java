/*
 * Displays a list of Photo objects as a full-screen pager. A menu lets the user delete their own
 * album photos or report someone else's, and a save button copies the cached full-size image into
 * the app's photo folder. An optional choose mode collects selected page indexes. onCreate runs
 * initViews, then initPageListener, then initData; initData calls updateTitle and installs the
 * adapter, so it has to come after the views are looked up. Each page loads its full image through
 * the app's image loader, and PhotoLoadListener shows or hides a small preview and spinner. Back
 * returns the selected indexes with RESULT_OK.
 */
package im.yifei.seeu.module.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.SeeUApplication;
import util.AppConfig;
import im.yifei.seeu.util.FadeAnimations;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.ImageUtils;
import util.ToastUtils;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.widget.photoView.PhotoView;
import im.yifei.seeu.widget.photoView.PhotoViewAttacher.OnViewTapListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览器
 */
public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topLayout;
    private TextView titleView;
    private TextView saveButton;
    private TextView chooseButton;

    private ViewPager photoPager;

    /**
     * Cached size of photos, shown in the title; deletePhoto refreshes it whenever the list
     * shrinks.
     */
    private int photoCount;
    /**
     * Zero-based index of the page on screen. onPageSelected updates it and deletePhoto clamps it;
     * save, choose, delete and the menu all act on it.
     */
    private int position;

    private ArrayList<Photo> photos;

    /**
     * Reset on every save click, and set only when a file with the generated name already exists
     * in the photo folder.
     */
    private boolean saved;
    /**
     * Taken from AppConfig's short and long sides, so these hold portrait dimensions whatever the
     * current rotation.
     */
    protected int screenWidth;
    protected int screenHeight;
    SeeUApplication app;
    /**
     * Built once in onCreate and shared by every page's full-size load.
     */
    DisplayImageOptions displayOptions;

    /**
     * Opens the viewer for result with request code 12, so the caller can read RESULT_OK and the
     * "data" selection. context must be an Activity or the casts throw ClassCastException. This
     * method sets neither RELOAD nor CHOOSE, so a viewer opened through it runs with both false.
     */
    public static void start(Context context, int position, ArrayList<Photo> imageUrls,
                             boolean isPhoto, boolean isOwn, boolean hasAvatar, String userId) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("IMAGES", imageUrls);
        intent.putExtra("isPhoto", isPhoto);
        intent.putExtra("isOwn", isOwn);
        intent.putExtra("hasAvatar", hasAvatar);
        intent.putExtra("userId", userId);
        ((Activity)context).startActivityForResult(intent, 12);
        ((Activity)context).overridePendingTransition(R.anim.zoom_out, 0);
    }

    boolean reload = false;
    /**
     * When true, initData hides save and shows the choose button, and each page change relabels
     * that button.
     */
    boolean chooseMode = false;
    /**
     * Page indexes toggled by the choose button, and by save through its fall-through. btn_back
     * returns them as the "data" extra.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    boolean isPhoto = false;
    boolean isOwn = false;
    boolean hasAvatar = false;
    /**
     * Forwarded to ReportActivity when the report entry is tapped.
     */
    String userId = "";
    /**
     * Overlay menu holding cancel, delete and report. Tapping the overlay itself or cancel hides
     * it again.
     */
    RelativeLayout screenLayout;
    TextView cancelView;
    TextView deleteView;
    TextView reportView;
    ImageView menuImage;

    /**
     * 初始化控件
     */
    private void initViews() {

        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        titleView = (TextView) findViewById(R.id.photopicturedetail_title);
        saveButton = (TextView) findViewById(R.id.photopicturedetail_saveas);
        chooseButton = (TextView) findViewById(R.id.photopicturedetail_choose);
        screenLayout = (RelativeLayout) findViewById(R.id.screenRV);
        cancelView = (TextView) findViewById(R.id.cancelTV);
        deleteView = (TextView) findViewById(R.id.deleteTV);
        reportView = (TextView) findViewById(R.id.reportTV);
        menuImage = (ImageView) findViewById(R.id.mImagMenu);

        photoPager = (ViewPager) findViewById(R.id.photo_pager);

        chooseButton.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        menuImage.setOnClickListener(this);

        isPhoto = getIntent().getBooleanExtra("isPhoto", false);
        isOwn = getIntent().getBooleanExtra("isOwn", false);
        hasAvatar = getIntent().getBooleanExtra("hasAvatar", false);
        userId = getIntent().getStringExtra("userId");

        // Sets the initial menu. Delete shows for one's own album photos, report for another
        // user's, and neither for other images. reportView is decided only here, while the menu
        // click recomputes deleteView.
        if (isOwn && isPhoto) {
            deleteView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
        } else if (!isOwn && isPhoto) {
            deleteView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
        }

    }

    /**
     * 设置监听
     */
    private void initPageListener() {
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                position = arg0;
                if (chooseMode) {
                    // Same label mapping that onClick applies after a toggle: a page already
                    // selected shows R.string.choose, and an unselected one shows
                    // R.string.choose_cancel.
                    if (selectedPositions.contains(position)) {
                        chooseButton.setText(R.string.choose);
                    } else {
                        chooseButton.setText(R.string.choose_cancel);
                    }
                }
                updateTitle();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // IMAGES must be present. Without it photos is null and photos.size() throws
        // NullPointerException.
        photos = (ArrayList<Photo>) bundle.get("IMAGES");
        position = bundle.getInt("POSITION", 0);

        reload = bundle.getBoolean("RELOAD", false);
        chooseMode = bundle.getBoolean("CHOOSE", false);

        photoCount = photos.size();
        updateTitle();

        photoPager.setAdapter(new PhotoPagerAdapter());
        photoPager.setCurrentItem(position);

        if (chooseMode) {
            saveButton.setVisibility(View.GONE);
            chooseButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitle() {
        // Title is one-based. For example, position 0 of 5 photos reads "1/5".
        titleView.setText((position + 1) + "/" + photoCount);
    }

    public void deletePhoto(final Photo photo) {
        // The server call takes the photo's fileObjectId. The local list changes only in
        // onSuccess, so a failed call leaves the pager untouched and only toasts the error text.
        CloudApi.sortOrDeletePhotos(photo.fileObjectId, new ApiCallback<Object>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                // Removes the exact instance that onClick took from photos.get(position).
                photos.remove(photo);
                photoCount = photos.size();
                // Keeps position a valid index. Deleting index 2 of 3 leaves 2 photos, so min(2,
                // 1) gives 1. Emptying the list gives max(0, -1), which is 0.
                position = Math.max(0, Math.min(position, photoCount - 1));
                // A new adapter is installed so every page is rebuilt from the shortened list.
                photoPager.setAdapter(new PhotoPagerAdapter());
                photoPager.setCurrentItem(position);
                // photoCount follows the list. For example, deleting index 2 of 5 shows
                // "3/4".
                updateTitle();
                // Carries no data. A later btn_back replaces this result with one holding the
                // selection.
                setResult(Activity.RESULT_OK);
            }
        });
    }

    /**
     * v is never read, so onKeyDown can pass null. The zoom_in exit pairs with the zoom_out entry
     * in start.
     */
    public void btn_back(View v) {
        Intent mIntent = new Intent();
        mIntent.putExtra("data", selectedPositions);
        // 设置结果，并进行传送
        this.setResult(Activity.RESULT_OK, mIntent);
        this.finish();
        overridePendingTransition(0, R.anim.zoom_in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImagMenu:
                // Re-decided on every menu open, overriding initViews. It is hidden for others'
                // photos, for images that are not album photos, and for page 0 when hasAvatar is
                // set. Otherwise it is shown.
                if (!isOwn || !isPhoto) {
                    deleteView.setVisibility(View.GONE);
                } else if (isOwn && hasAvatar && position == 0) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
                // Shown only after deleteView's visibility has been settled above.
                screenLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.screenRV:
                screenLayout.setVisibility(View.GONE);
                break;
            case R.id.cancelTV:
                screenLayout.setVisibility(View.GONE);
                break;
            case R.id.photopicturedetail_saveas:
                // Save looks up the full image in the loader's disk cache by its url. If the image
                // is not cached yet, for example while the page is still loading, break skips the
                // fall-through toggle too.
                String resUrl = photos.get(position).url;

                saved = false;
                File file = ImageLoader.getInstance().getDiskCache().get(resUrl);
                if (file == null) {
                    break;
                }
                String path = file.getPath();
                String filename = System.currentTimeMillis() + ".jpg";
                // Creates the photo folder on first use.
                final File dic = new File(SeeUApplication.photoPath);
                if(!dic.isDirectory()){
                    dic.mkdirs();
                }
                if (path != null || path != "") {
                    // list() returns null when the folder is unusable, and then nothing is saved.
                    String[] files = dic.list();
                    if (files == null) {
                        break;
                    }
                    // A name clash returns from onClick entirely, so neither the copy nor the
                    // selection toggle happens.
                    for (String pf : files) {
                        if (filename.equals(pf)) {
                            saved = true;
                            return;
                        }
                    }
                    if (!saved) {
                        ImageUtils.copyFile(path, SeeUApplication.photoPath + filename);
                        ToastUtils.showShort("已成功保存到" + SeeUApplication.photoPath);
                        // The media-scanner broadcast makes the copied file visible to gallery
                        // apps without waiting for a rescan.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File newFile = new File(SeeUApplication.photoPath + filename);
                        intent.setData(Uri.fromFile(newFile));
                        this.sendBroadcast(intent);
                    }
                }

                // falls through: saving also toggles the current page's selection
            case R.id.photopicturedetail_choose:
                // Toggles the current index. The label flips to the opposite choice each time.
                if (selectedPositions.contains(position)) {
                    // Integer.valueOf makes remove match by value; a plain int would remove by
                    // list index.
                    selectedPositions.remove(Integer.valueOf(position));
                    chooseButton.setText(R.string.choose_cancel);
                } else {
                    selectedPositions.add(position);
                    chooseButton.setText(R.string.choose);
                }
                break;
			case R.id.deleteTV:
				// Always acts on the page currently shown, using the same position the menu
				// checked.
				deletePhoto(photos.get(position));
				break;
			case R.id.reportTV:
				ReportActivity.startWithScreenshot(PhotoViewActivity.this, userId, true);

				break;
			default:
				break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview_activity);
        app = (SeeUApplication) getApplication();

        screenWidth = AppConfig.getShortSide();
        screenHeight = AppConfig.getLongSide();

        // Disk caching is what lets save find the full image through getDiskCache. RGB_565 stores
        // two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // initViews must run first, because the listener and initData both touch the views it
        // looks up.
        initViews();
        initPageListener();
        initData();
    }

    /**
     * Builds the pages on demand from the activity's photos list.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads photos live, which is why deletePhoto reinstalls an adapter after removing
            // one.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are one
            // and the same.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        /**
         * Each page is a RelativeLayout holding a full-size zoomable PhotoView, plus a centered
         * 300×300 pixel preview and a 100×100 spinner. Both extras stay hidden until the loader
         * reports that loading has started.
         */
        public View createPage(ViewGroup view, int position) {
            final Photo p = photos.get(position);

            RelativeLayout imageLayout = new RelativeLayout(view.getContext());
            PhotoView photoView = new PhotoView(view.getContext());

            photoView.setOnViewTapListener(new OnViewTapListener() {

                @Override
                public void onViewTap(View arg0, float arg1, float arg2) {
                    // A tap on the photo fades the top bar out if it is showing and back in if
                    // not.
                    if (topLayout.isShown()) {
                        FadeAnimations.hideViews(topLayout, null);
                    } else {
                        FadeAnimations.showViews(topLayout, null);
                    }
                }
            });
            imageLayout.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            ImageView loadImage = new ImageView(view.getContext());
            // The preview comes from smallUrl, while the full image below comes from url.
            ImageLoaderHelper.displayExactImage(view.getContext(), loadImage, 0, photos.get(position).smallUrl);
            ProgressBar progressBar = new ProgressBar(view.getContext());

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(300, 300);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);
            loadImage.setLayoutParams(params2);
            imageLayout.addView(loadImage);
            imageLayout.addView(progressBar);
            progressBar.setVisibility(View.GONE);
            loadImage.setVisibility(View.GONE);

            // Added to the container before returning, as PagerAdapter expects from
            // instantiateItem.
            view.addView(imageLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // The listener receives this page's own preview and spinner, so loads on different
            // pages never touch each other's views.
            app.imageLoader.displayImage(p.url, photoView, displayOptions,
                    new PhotoLoadListener(photoView, progressBar, loadImage, position));
            return imageLayout;
        }


    }

    /**
     * While loading it shows both the preview and the spinner. On failure it drops the spinner but
     * keeps the preview, and on completion or cancel it hides both.
     */
    class PhotoLoadListener implements ImageLoadingListener {

        PhotoView photoView;
        int index;
        ProgressBar progressBar;
        ImageView imageView;

        public PhotoLoadListener(PhotoView photoView, ProgressBar progressBar, ImageView imageView, int index) {
            this.photoView = photoView;
            this.index = index;
            this.progressBar = progressBar;
            this.imageView = imageView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event ends the viewer with the selection result; repeats from a held
        // key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            btn_back(null);
        }
        return false;
    }
}
