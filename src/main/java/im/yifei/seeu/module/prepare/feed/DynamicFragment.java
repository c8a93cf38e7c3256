/*
 * Shows a two-page feed pager with a red underline that slides between the two tab labels, each
 * tab half the screen's short side wide. Swiping pages and tapping the labels both move the pager
 * and the underline. onCreateView inflates the layout and then calls initViews, so rootView must
 * be set before any view lookup runs.
 */
package im.yifei.seeu.module.prepare.feed;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.module.prepare.banner.FeedPagerAdapter;
import util.AppConfig;

public class DynamicFragment extends LazyVisibleFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public FeedPagerAdapter pagerAdapter;
    View rootView;
    // controls
    private ViewPager viewPager;
    private TextView latestText;
    private TextView attentionText;
    private View redLine;
    private int tabWidth;

    public static boolean initialized = false;

    /**
     * Animates translationX from wherever the view sits now to the target offset (0 for the first
     * tab, tabWidth for the second). A move of exactly one tab width takes 500 ms; any other
     * distance takes 1000 ms. For example, with tabWidth 540, a line caught mid-slide at 180 and
     * sent back to 0 has diff 180, so it gets 1000 ms.
     */
    public void moveRedLine(View view, int currentPosition) {
        float beginPosition = view.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "translationX", beginPosition, currentPosition);
        // The float diff is compared with the int tabWidth, so only an exact whole-tab move takes
        // the short branch.
        float diff = Math.abs(beginPosition - currentPosition);
        if (diff == tabWidth) {
            animator.setDuration(500);
        } else {
            animator.setDuration(1000);
        }
        animator.start();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onPageScrollStateChanged(int index) {
    }

    @Override
    public void onPageScrolled(int i, float x, int y) {
    }

    public void initViews() {
        // Half of the short side, so the two tabs split the screen width and the underline spans
        // exactly one tab.
        tabWidth = AppConfig.getShortSide() / 2;
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        latestText = (TextView) rootView.findViewById(R.id.latestTV);
        attentionText = (TextView) rootView.findViewById(R.id.attentionTV);
        redLine = rootView.findViewById(R.id.redLine);

        latestText.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        redLine.setVisibility(View.VISIBLE);
        // The underline is sized to one tab here; its horizontal position then comes only from
        // translationX set in moveRedLine.
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) redLine.getLayoutParams();
        lp.width = tabWidth;
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        redLine.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int i) {
        // Only pages 0 and 1 move the line; any other index leaves it where it is.
        switch (i) {
            case 0:
                moveRedLine(redLine, 0);
                break;
            case 1:
                moveRedLine(redLine, tabWidth);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.latestTV:
                // A tap on the label of the page already showing does nothing, so no zero-length
                // animation starts.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    moveRedLine(redLine, 0);
                }
                break;
            case R.id.attentionTV:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                    moveRedLine(redLine, tabWidth);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.prepare_fragment_dynamic, container, false);
        initViews();
        return rootView;
    }
}
