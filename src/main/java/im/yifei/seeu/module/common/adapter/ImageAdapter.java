/*
 * Shows a user's pictures as square cells, taking each cell's URL from the urls field of the
 * matching UserImgs item. Rows are reused through a holder tag. Every bind reloads the image and
 * forces both stacked image views to the same side length.
 */
package im.yifei.seeu.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.UserImgs;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.util.DensityUtils;
import im.yifei.seeu.util.ImageLoaderHelper;
import util.ToastUtils;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private List<UserImgs> images;
	private LayoutInflater inflater;
	private Context context;
	private int imageSize;

	public ImageAdapter(List<UserImgs> mImages, Context context, int imageSize) {
		inflater = LayoutInflater.from(context);
		this.images = mImages;
		this.context = context;
		// The cell side is the given size minus 3dp in pixels; for example 300 px on a 2x screen
		// becomes 300 - 6 = 294.
		this.imageSize = imageSize - DensityUtils.dp2px(this.context, 3.0F);
	}

	public String getUrl(int position) {
		return images.get(position).urls;
	}

	public int getCount() {
		// A null list reports zero items, so no row is ever requested from it.
		return images == null ? 0 : images.size();
	}

	public Object getItem(int position) {
		return getUrl(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder = null;
		if (convertView == null) {
			holder = new ImageViewHolder();
			convertView = inflater.inflate(R.layout.user_img_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.frontImage = (ImageView) convertView.findViewById(R.id.iv_user_img_front);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		String url = getUrl(position);
		Analytics.trackError("动态图片imageView", holder.image+"");
		Analytics.trackError("动态图片url111", url+"");
		// A null URL skips loading, so a recycled cell keeps the image it showed before. An
		// OutOfMemoryError during loading is caught, so the list keeps drawing and only a toast is
		// shown.
		if (url != null) {
		    try {
		        ImageLoaderHelper.displaySquareDefaultImage(context, holder.image, 20, url);
		    } catch (OutOfMemoryError e) {
		        ToastUtils.showShort("系统内存不够用了");
		        e.printStackTrace();
            }
		}

		// The layout params from the inflated layout are edited in place and set again so that
		// both views take the square size.
		ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
		layoutParams.width = imageSize;
		layoutParams.height = imageSize;
		holder.image.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams frontParams = holder.frontImage.getLayoutParams();
		frontParams.width = imageSize;
		frontParams.height = imageSize;
		holder.frontImage.setLayoutParams(frontParams);
		return convertView;
	}

	private static class ImageViewHolder {
		ImageView image;
		ImageView frontImage;
	}

}
