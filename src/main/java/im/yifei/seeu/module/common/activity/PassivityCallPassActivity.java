/*
 * Lists the users whose calls were missed, taken from the serializable "miss" extra, and shows how
 * many were female and male using the adapter's counts. Tapping a row starts a video call back to
 * that user's call id. The two buttons each send the broadcast from
 * PassivityCallService.buildBroadcastIntent, with true or false, and then close the screen. A bar
 * expands or collapses the list with a height animation while an arrow rotates to match.
 */
package im.yifei.seeu.module.common.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import im.yifei.seeu.app.BaseActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.common.adapter.MissHistoryAdapter;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import im.yifei.seeu.service.PassivityCallService;
import im.yifei.seeu.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 错过的来电列表
 */
public class PassivityCallPassActivity extends BaseActivity
{

    ListView missListView;
    ImageView arrowImage;
    private MissHistoryAdapter adapter;

    List<User> missUsers = null;

    private int animDuration = 100; //动画时间 100毫秒

    Handler handler = new Handler();


    /**
     * Expands or collapses the list over animDuration milliseconds. It needs measured views, so it
     * only works after layout, which holds because the bar's click handler calls it.
     */
    public void togglePanel(final boolean show)
    {
        // Target height is 80% of the gap between the two containers, e.g. 1000 and 400 pixels
        // give (int)(600 * 0.8) = 480.
        final int height = (int) ((findViewById(R.id.screen).getMeasuredHeight() - findViewById(R.id.child_screen).getMeasuredHeight()) * 0.8); //计算总高度,
        { // make the ListView visible when animation starts

            if (show) {
                missListView.setVisibility(View.VISIBLE);
            } // View.GONE will be set in "onAnimationEnd" for closing animation
        }
        // The animator only supplies a 0 to 1 fraction; the update listener below is what actually
        // resizes the list.
        ObjectAnimator panelAnimation = ObjectAnimator.ofFloat(
                missListView, "height", 0, 1).setDuration(animDuration);
        // setFrameDelay is static, so it changes the frame delay for every animator in the
        // process, not just this one.
        ObjectAnimator.setFrameDelay(0);
        panelAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = missListView.getLayoutParams();
                // When opening, height grows with the fraction; when closing, it is mirrored, e.g.
                // fraction 0.25 with 480 gives 120 opening and 360 closing.
                layoutParams.height = (int) ((float) valueAnimator.getAnimatedValue() * height);
                if (show == false) {
                    layoutParams.height = height - layoutParams.height;
                }
                missListView.requestLayout();
            }
        });
        panelAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding only at the end lets the collapse stay visible while it runs.
                if (show == false) {
                    missListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled collapse still hides the list, so its visibility keeps matching the
                // closed state.
                if (show == false) {
                    missListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        panelAnimation.start();

        // The arrow turns 0 to 180 degrees on open and back on close; fillAfter keeps it at the
        // end angle.
        int startDegrees = (show == true) ? 0 : 180; //旋转箭头
        int endDegrees = (show == true) ? 180 : 0;
        RotateAnimation imageAnimation = new RotateAnimation(startDegrees, endDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        imageAnimation.setDuration(animDuration);
        imageAnimation.setFillAfter(true);
        arrowImage.startAnimation(imageAnimation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passivitycallpass);
        missListView = (ListView) findViewById(R.id.miss_listview);

        // A missing extras bundle or a wrong type throws here; the exception is swallowed and the
        // null check below leaves an empty list.
        try {
            missUsers = (List<User>) getIntent().getExtras().getSerializable("miss");
        } catch (Exception ex) {
        }
        if (missUsers == null) {
            missUsers = new ArrayList<User>();
        }
        adapter = new MissHistoryAdapter(this, missUsers);
        missListView.setAdapter(adapter);
        missListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //给错过的人回电话
                System.out.println("正在回拨ID:"+ missUsers.get(position).getCallId());
                // The tapped position indexes missUsers, the same list given to the adapter, so
                // the row and the user match.
                FriendsVideoActivity.startCall(PassivityCallPassActivity.this, missUsers.get(position).getCallId());
            }
        });

        ((TextView) findViewById(R.id.tv_pass)).setText("你已经错过了 " + adapter.getFemaleCount() + "个美女  " + adapter.getMaleCount() + "个帅哥");
        ImageLoaderHelper.displayImageWithSampling(this, (ImageView) findViewById(R.id.iv_send_avatar), 500, User.getCurrentUser().getAvatarUrl());

        findViewById(R.id.iv_goon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassivityCallPassActivity.this.sendBroadcast(PassivityCallService.buildBroadcastIntent(true));
                PassivityCallPassActivity.this.finish();
            }
        });
        findViewById(R.id.iv_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassivityCallPassActivity.this.sendBroadcast(PassivityCallService.buildBroadcastIntent(false));
                PassivityCallPassActivity.this.finish();

            }
        });

        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        findViewById(R.id.panel_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visibility is the open/closed state: a visible list collapses, and a gone or
                // invisible one expands.
                if (missListView.getVisibility() == View.VISIBLE) {
                    togglePanel(false);
                } else {
                    togglePanel(true);
                }
            }
        });

    }
}
