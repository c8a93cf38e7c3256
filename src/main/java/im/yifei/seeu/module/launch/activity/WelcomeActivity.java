/*
 * Runs the first-launch guide: a ViewPager over five image pages and a closing WelcomeEndFragment,
 * with a CircleIndicator showing the current page. The fragments are built once into a list that
 * the adapter serves by position. The skip button opens LoginNotActivity and finishes this
 * activity, so back does not return to the guide.
 */
package im.yifei.seeu.module.launch.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.module.launch.fragment.WelcomeEndFragment;
import im.yifei.seeu.module.launch.fragment.WelcomeFragment;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 启动页，点击跳过或者登录
 */
public class WelcomeActivity extends AppCompatActivity {
	ViewPager               pager;
	WelcomePagerAdapter pagerAdapter;
	List<Fragment> fragments=new ArrayList<Fragment>();
	ImageView skipView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//锁定竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The portrait lock is requested before super.onCreate and before any layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		skipView=(ImageView)findViewById(R.id.mImagSkip);
		fragments.add(WelcomeFragment.newInstance(R.drawable.welcome_1));
		fragments.add(WelcomeFragment.newInstance(R.drawable.welcome_2));
		fragments.add(WelcomeFragment.newInstance(R.drawable.welcome_3));
		fragments.add(WelcomeFragment.newInstance(R.drawable.welcome_4));
		fragments.add(WelcomeFragment.newInstance(R.drawable.welcome_5));
		// The end fragment is added last, making it the sixth and final page.
		fragments.add(new WelcomeEndFragment());
		pager = (ViewPager)findViewById(R.id.pager);
		pagerAdapter=new WelcomePagerAdapter(getSupportFragmentManager(),fragments);
		pager.setAdapter(pagerAdapter);
		CircleIndicator indicator=(CircleIndicator)findViewById(R.id.indicator);
		// Bound after setAdapter so the indicator is created against a pager that already has its
		// pages.
		indicator.setViewPager(pager);
		//跳过引导页
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginNotActivity.start(WelcomeActivity.this);
				WelcomeActivity.this.finish();
			}
		});
	}

	/**
	 * Serves the prebuilt list instead of creating fragments. getCount returns the list size, six
	 * here. FragmentPagerAdapter calls getItem only for a position that has no fragment in the
	 * manager yet.
	 */
	class WelcomePagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragments;

		public WelcomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}


}
