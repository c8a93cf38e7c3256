/*
 * Gives a feed pager two fixed pages, the latest statuses at index 0 and the followed users'
 * statuses at index 1. Both are created once in the constructor and returned by index.
 */
package im.yifei.seeu.module.prepare.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yifei.seeu.module.prepare.feed.AttentionFragment;
import im.yifei.seeu.module.prepare.feed.LatestFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public FeedPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		// The order of these adds sets the page positions.
		fragments.add(new LatestFragment());
		fragments.add(new AttentionFragment());
	}

	@Override
	public android.support.v4.app.Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
