package im.yifei.seeu.module.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.FadeAnimations;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.photoView.PhotoView;
import im.yifei.seeu.widget.photoView.PhotoViewAttacher;

import java.util.ArrayList;

public class ReportBigPicActivity extends BaseActivity {
    ImageView menuIcon;

    private int totalCount;
    private int position;

    private RelativeLayout topLayout;
    private TextView titleText;
    private ViewPager photoPager;
    private ArrayList<String> imageUrls;

    /**
     * The list is stored under "IMAGES" and the start index under "POSITION"; loadIntentData reads
     * both keys back.
     */
    public static void start(Context context, int position, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, ReportBigPicActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("IMAGES", imageUrls);
        context.startActivity(intent);
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        titleText = (TextView) findViewById(R.id.photopicturedetail_title);
        menuIcon = (ImageView) findViewById(R.id.mImagMenu);
        photoPager = (ViewPager) findViewById(R.id.photo_pager);

        menuIcon.setVisibility(View.GONE);
    }

    private void setupPageListener() {
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the field is written through the outer
                // instance.
                ReportBigPicActivity.this.position = position;
                updateTitle();
            }
        });
    }

    private void loadIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        imageUrls = (ArrayList<String>) bundle.get("IMAGES");
        // The index defaults to 0 when it is missing.
        position = bundle.getInt("POSITION", 0);
        totalCount = imageUrls.size();

        updateTitle();
        photoPager.setAdapter(new PhotoPagerAdapter());
        photoPager.setCurrentItem(position);
    }

    private void updateTitle() {
        // The title counts from 1: index 2 of 5 shows "3/5".
        titleText.setText(position + 1 + "/" + totalCount);
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        /**
         * New views are created for each page and removed in destroyItem. The returned layout is
         * the key that isViewFromObject compares against.
         */
        public View createPhotoPage(ViewGroup container, int position) {
            String url = imageUrls.get(position);
            RelativeLayout pagerLayout = new RelativeLayout(container.getContext());
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    // The tap toggles the bar based on whether it is currently shown.
                    if (topLayout.isShown()) {
                        FadeAnimations.hideViews(topLayout, null);
                    } else {
                        FadeAnimations.showViews(topLayout, null);
                    }
                }
            });
            pagerLayout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(pagerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderHelper.displayImage(photoView, url);
            return pagerLayout;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_activity);

        initViews();
        loadIntentData();
        setupPageListener();
    }
}
