/*
 * Shows a countdown overlay in a parent view: show inflates it once and sets the count, and each
 * updateCount writes the current number and then decrements it.
 */
package im.yifei.seeu.module.videocall.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;

public class CountDownView {
    int count;
    ViewGroup container;
    Context context;
    TextView countText;
    ImageView countIcon;

    public CountDownView(Context aContext, ViewGroup parentView) {
        container  =parentView;
        context = aContext;
    }

    public void updateCount() {
        if (countText != null) {
            countText.setText(""+count);
        }
        count--;
    }

    /**
     * Inflates only when the parent is empty, so later calls just reset the count; the text first
     * appears on the next updateCount.
     */
    public void show(int aCount) {
        if (container.getChildCount() == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.video_call_count_down, null);
            countText = (TextView)v.findViewById(R.id.tv_countdown);
            countIcon = (ImageView)v.findViewById(R.id.bg_countdown);
            container.addView(v);
        }
        count = aCount;
    }
}
