/*
 * Turns a list of banner maps into one BannerFragment each, all built up front in the constructor.
 * Each map's "image" must be an AVFile and its "url" a String. The 200 by 100 thumbnail URL goes
 * into "imageUrl" and the link into "webUrl". getCount reads banners.size(), so it matches the
 * fragment list only while the passed list stays unchanged.
 */
package im.yifei.seeu.module.prepare.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.avos.avoscloud.AVFile;

import im.yifei.seeu.module.prepare.BannerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<HashMap> banners;

	public BannerPagerAdapter(FragmentManager fragmentManager, ArrayList<HashMap> banners) {
		super(fragmentManager);
		this.banners = banners;
		for (int i = 0; i < banners.size(); i++) {
			BannerFragment fragment = new BannerFragment();
			Bundle bundle = new Bundle();
			HashMap hashMap = banners.get(i);
			// A map without an "image" AVFile makes the next line throw, which aborts building the
			// whole adapter.
			AVFile file = (AVFile) hashMap.get("image");
			String thumbnailUrl = file.getThumbnailUrl(false, 200, 100);
			bundle.putString("imageUrl", thumbnailUrl);
			bundle.putString("webUrl", (String) hashMap.get("url"));
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
	}

	@Override
	public android.support.v4.app.Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return banners.size();
	}
}
