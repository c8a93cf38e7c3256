/*
 * Shows a set of image URLs full screen, one per swipeable page, with a "current/total" title. The
 * URLs and starting index come from the launching Intent. The page index follows the selected
 * page. When the viewer closes, by back press or by tapping an image, it hands that index back to
 * the caller as an activity result.
 */
package im.yifei.seeu.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.photoView.PhotoView;
import im.yifei.seeu.widget.photoView.PhotoViewAttacher;

public class ThumBigViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;

    /**
     * Filled once from the "IMAGES" extra; page N displays imageUrls[N].
     */
    private String[] imageUrls;
    private int currentPosition;
    /**
     * Always equals imageUrls.length and serves as both the page count and the title's
     * denominator.
     */
    private int imageCount;

    // views
    private TextView titleView;
    private TextView saveAsView;

    private ImageView backView;
    private ImageView menuView;

    private void readIntent() {
        imageUrls = getIntent().getStringArrayExtra("IMAGES");
        // A missing extra makes this throw a NullPointerException. An empty array makes the modulo
        // below throw ArithmeticException.
        imageCount = imageUrls.length;
        // The requested index is reduced modulo the image count, e.g. POSITION 1000 of 3 images
        // opens page 1.
        currentPosition = getIntent().getIntExtra("POSITION", 0) % imageCount;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.photopicturedetail_title);
        saveAsView = (TextView) findViewById(R.id.photopicturedetail_saveas);
        pager = (ViewPager) findViewById(R.id.photo_pager);

        backView = (ImageView) findViewById(R.id.iv_back);
        menuView = (ImageView) findViewById(R.id.mImagMenu);
        // The back button, menu and save-as controls are all hidden, so tapping an image or
        // pressing back are the only ways to leave.
        backView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        saveAsView.setVisibility(View.GONE);

        pager.setAdapter(new ThumbPagerAdapter());
        // The listener is attached only after the jump to the starting page, so onPageSelected may
        // not fire for it. The title is therefore set explicitly below.
        pager.setCurrentItem(currentPosition);
        pager.setOnPageChangeListener(this);
        updateTitle();
    }


    private void updateTitle() {
        // The title is shown 1-based, e.g. currentPosition 1 with 3 images shows "2/3".
        titleView.setText(currentPosition + 1 + "/" + imageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Tracks the visible page so the title and the returned result stay in step with swiping.
        currentPosition = position;
        updateTitle();
    }

    /**
     * Builds a fresh page for each position it is asked for and removes it again in destroyItem,
     * so nothing is reused between pages.
     */
    class ThumbPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The key returned by instantiateItem is the page layout itself, so identity
            // comparison is enough.
            return (view == obj);
        }

        public View createPageView(ViewGroup container, int position) {
            String url = imageUrls[position];
            RelativeLayout layout = new RelativeLayout(container.getContext());
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Tapping an image closes the viewer the same way as back, so the position is
                    // still returned.
                    finishSelf();
                }
            });
            layout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page must be added to the container before it is returned, as PagerAdapter
            // expects.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderHelper.displayFileImage(container.getContext(), photoView, url);
            return layout;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void finishSelf() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("position", currentPosition);
        // Result code 333 with the "position" extra tells the caller which image was last shown.
        setResult(333, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_activity);
        // readIntent must run first because initViews uses imageCount and currentPosition.
        readIntent();
        initViews();
    }
}
