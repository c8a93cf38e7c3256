/*
 * Pages through images whose paths live in the shared static list AppConfig.recentIds and lets the
 * user delete the one on screen. A delete removes the same index from AppConfig.recentIds,
 * ReleaseDynamicActivity.mSelectedCompressImage and the caller's "qiNiuImageList", then rebuilds
 * the pager. Those lists must stay index-aligned. Leaving through btn_back returns RESULT_OK with
 * the deleted indexes as "data" and the remaining URL list.
 */
package im.yifei.seeu.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.FadeAnimations;
import im.yifei.seeu.module.statuses.activity.ReleaseDynamicActivity;
import util.AppConfig;
import util.ImageUtils;
import im.yifei.seeu.widget.photoView.HackyViewPager;
import im.yifei.seeu.widget.photoView.PhotoView;
import im.yifei.seeu.widget.photoView.PhotoViewAttacher;

import java.util.ArrayList;

public class ImagePriewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private int imageCount;
	private int currentPosition;

	ImageView deleteButton;

	ImageView backButton;

	TextView titleView;

	HackyViewPager pager;

	private RelativeLayout topLayout;

	/**
	 * Each entry is the index at the moment of deletion, relative to the already-shrunk list. For
	 * example, deleting index 0 twice from [a, b, c] records [0, 0], which removed a and then b.
	 */
	private ArrayList<Integer> resultIndexes = new ArrayList<Integer>();

	private void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		deleteButton = (ImageView) findViewById(R.id.mImagDelete);
		backButton = (ImageView) findViewById(R.id.mImagBack);// 返回
		titleView = (TextView) findViewById(R.id.titleTV);// 显示删除图片页码
		pager = (HackyViewPager) findViewById(R.id.picturePager);// 显示删除图片容器

		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// The caller's list replaces the empty default and is edited in step with recentIds on
		// delete.
		imageUrls = getIntent().getStringArrayListExtra("qiNiuImageList");
	}

	// 显示删除图片数量和容器
	private void setupPager() {
		// The starting page defaults to 0 when the "POSITION" extra is absent.
		currentPosition = getIntent().getExtras().getInt("POSITION", 0);
		imageCount = AppConfig.recentIds.size();
		updateTitle();
		pager.setAdapter(new ImagePageAdapter());
		pager.setCurrentItem(currentPosition);
		// onCreate then calls setupPageListener, whose listener replaces this one and also
		// refreshes the title.
		pager.setOnPageChangeListener(this);
	}

	// 更新删除数量
	private void updateTitle() {
		imageCount = AppConfig.recentIds.size();
		// The int addition runs before string concatenation, so position 2 of 5 images shows
		// "3/5".
		titleView.setText(currentPosition + 1 + "/" + imageCount);
	}

	private void setupPageListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				currentPosition = arg0;
				updateTitle();
			}
		});
	}

	ArrayList<String> imageUrls = new ArrayList<String>();

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
	}

	class ImagePageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object removed here is the RelativeLayout returned by createPage.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return AppConfig.recentIds.size();
		}

		/**
		 * Each page is a RelativeLayout holding a full-size PhotoView and a centred, hidden
		 * progress bar. The bitmap is decoded from recentIds at the given index when the page is
		 * created. Tapping the photo fades the top bar in or out.
		 */
		public View createPage(ViewGroup container, int index) {
			RelativeLayout rl = new RelativeLayout(container.getContext());
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (topLayout.isShown()) {
						FadeAnimations.hideViews(topLayout, null);
					} else {
						FadeAnimations.showViews(topLayout, null);
					}
				}
			});
			// -1 is MATCH_PARENT and -2 is WRAP_CONTENT in the layout parameters.
			rl.addView(photoView, -1, -1);
			final ProgressBar progressBar = new ProgressBar(container.getContext());
			RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(-2, -2);
			progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(progressBarParams);
			rl.addView(progressBar);
			progressBar.setVisibility(View.GONE);
			container.addView(rl, -1, -1);
			photoView.setImageBitmap(ImageUtils.decodeSampled(AppConfig.recentIds.get(index)));
			return rl;
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		initViews();
		setupPager();
		setupPageListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The "data" extra carries resultIndexes, so the caller can replay the deletions in order.
	 */
	public void btn_back(View v) {
		Intent intent = new Intent();
		intent.putExtra("data", resultIndexes);
		intent.putStringArrayListExtra("qiNiuImageList", imageUrls);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.zoom_in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mImagBack:
			// Unlike btn_back, the back button returns only the URL list, without the deleted
			// indexes.
			Intent intent2 = new Intent();
			intent2.putStringArrayListExtra("qiNiuImageList", imageUrls);
			setResult(RESULT_OK, intent2);
			finish();
			break;
		case R.id.mImagDelete:
			// The guard ignores a delete when the position is past the end of the shared list.
			if (currentPosition < AppConfig.recentIds.size()) {
				AppConfig.recentIds.remove(currentPosition);
				resultIndexes.add(currentPosition);
				// The compressed-image list is trimmed at the same index so it stays aligned with
				// recentIds.
				ReleaseDynamicActivity.mSelectedCompressImage.remove(currentPosition);
				Analytics.trackError("移除掉图片Utils.mSelectedImage", "" + AppConfig.recentIds);
				if (currentPosition < imageUrls.size()) {
					imageUrls.remove(currentPosition);
				}
				// A fresh adapter is set because PagerAdapter's default getItemPosition keeps
				// existing pages, which would leave the removed image visible.
				pager.setAdapter(new ImagePageAdapter());
				// The pager steps back one page when possible. Deleting index 2 of 3 shows index
				// 1, while deleting index 0 stays at 0, which now holds the former second image.
				if (AppConfig.recentIds.size() > 0) {
					if ((currentPosition - 1) >= 0) {
						currentPosition -= 1;
						pager.setCurrentItem(currentPosition);
					} else {
						pager.setCurrentItem(currentPosition);
					}
				} else {
					// Deleting the last remaining image returns to the caller immediately.
					btn_back(null);
				}
				updateTitle();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 按返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding Back triggers btn_back only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			btn_back(null);
		}
		return false;
	}
}
