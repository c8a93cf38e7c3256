/*
 * Shows a countdown number inside a container. The countdown view is inflated only while the
 * container is empty, so repeated start calls reuse it and just reset the counter.
 */
package im.yifei.seeu.module.videocall.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;

public class UBCallCountdown {

    Context context;
    ViewGroup container;
    // 倒计时
    TextView tvCountdown;
    ImageView mBgCountdown;
    int countDownS;

    public UBCallCountdown(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void start(int count) {
        if (container.getChildCount() == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.video_call_count_down, null);
            tvCountdown = (TextView) view.findViewById(R.id.tv_countdown);
            mBgCountdown = (ImageView) view.findViewById(R.id.bg_countdown);
            container.addView(view);
        }
        countDownS = count;
    }

    /**
     * Shows the current value and then decrements it, so start(3) followed by three reduce calls
     * displays 3, 2, 1. Before any view exists it only decrements.
     */
    public void reduce() {
        if (tvCountdown != null) {
            tvCountdown.setText(countDownS + "");
        }
        countDownS -= 1;
    }

}
