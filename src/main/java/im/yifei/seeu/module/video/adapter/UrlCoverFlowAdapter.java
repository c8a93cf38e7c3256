/*
 * Feeds a cover flow with square images from an array of local file paths, repeating the array
 * endlessly. getCount reports Integer.MAX_VALUE and getImageUrl wraps positions with a modulo, so
 * every position maps to a path. One position can be marked as highlighted, which gives its image
 * a small inset.
 */
package im.yifei.seeu.module.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yifei.seeu.R;
import im.yifei.seeu.util.ImageLoaderHelper;
import im.yifei.seeu.widget.FancyCoverFlow;

public class UrlCoverFlowAdapter extends CoverFlowAdapter {

    private String[] imageUrls;

    /**
     * The position of the item that is shown highlighted.
     */
    private int highlightPosition = 1000;

    public UrlCoverFlowAdapter(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return getImageUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem2(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView != null) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(300, 300));
        }

        if (position == highlightPosition) {
            // The 2-pixel padding exposes the bg_gallery background around the highlighted image;
            // other positions reset it to 0 because views are recycled.
            imageView.setPadding(2, 2, 2, 2);
        } else {
            imageView.setPadding(0, 0, 0, 0);
        }
        imageView.setBackgroundResource(R.drawable.bg_gallery);
        ImageLoaderHelper.displaySquareImage(imageView.getContext(), imageView, "file://" + getImageUrl(position));


        return imageView;
    }

    public String getImageUrl(int position) {
        int mediaLength = imageUrls.length;
        // With 5 paths, position 1003 shows path 3; an empty array makes the modulo throw
        // ArithmeticException.
        return imageUrls[position % mediaLength];
    }

    /**
     * notifyDataSetChanged rebinds the visible items so that both the old and new positions update
     * their padding.
     */
    public void setHighlightPosition(int newPostion) {
        highlightPosition = newPostion;
        notifyDataSetChanged();
    }

}
