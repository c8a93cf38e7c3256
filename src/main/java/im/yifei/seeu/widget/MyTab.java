/*
 * Row of text tabs, one per ViewPager page, where the tab of the current page gets a red selected
 * style and the rest a white unselected style, with first, last and middle tabs using different
 * backgrounds. setViewPager installs an internal page listener and builds the tabs from the
 * pager's adapter, so the adapter must already be set. Clicking a tab only moves the pager;
 * restyling happens when the pager reports the new page through onPageSelected. Outside code gets
 * page events by registering with setOnPageChangeListener, which the internal listener forwards
 * to.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yifei.seeu.R;

public class MyTab extends LinearLayout {
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    /**
     * Index of the tab now styled as selected; it starts at 0, matching the tab populateTabs
     * styles as selected.
     */
    int selectedIndex;
    int horizontalPadding;
    int verticalPadding;

    public MyTab(Context context) {
        super(context, null);
    }

    public MyTab(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void populateTabs() {
        // Padding is 32dp by 6dp in pixels, e.g. density 2.0 gives 64 and 12; both are set here
        // before any style call reads them.
        horizontalPadding = (int) (32 * getResources().getDisplayMetrics().density);
        verticalPadding = (int) (6 * getResources().getDisplayMetrics().density);
        final PagerAdapter adapter = this.viewPager.getAdapter();
        final MyTab.TabClickListener tabClickListener = new MyTab.TabClickListener();
        // Tabs are appended in page order, so child index i stands for page i, which click
        // handling and styling rely on.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = createTabView(getContext());
            TextView tabTitleView = (TextView) view;
            CharSequence title = adapter.getPageTitle(i);
            tabTitleView.setText(title);
            view.setOnClickListener(tabClickListener);
            addView(view);
            if (i == 0) {
                setSelectedStyle(0);
            } else {
                setUnselectedStyle(i);
            }
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Styles the new tab before resetting the old one, then records the new index so the next
     * change knows which tab to reset.
     */
    private void selectTab(int position) {
        setSelectedStyle(position);
        setUnselectedStyle(selectedIndex);
        selectedIndex = position;
    }

    private void setSelectedStyle(int index) {
        TextView tab = (TextView) getChildAt(index);
        // isFirst is checked before isLast, so with a single page its tab gets the left
        // background.
        if (isFirst(index)) {
            tab.setBackgroundResource(R.drawable.tab_select_left);
        } else if (isLast(index)) {
            tab.setBackgroundResource(R.drawable.tab_select_right);
        } else {
            tab.setBackgroundResource(R.drawable.tab_select_middle);
        }
        tab.setTextColor(getResources().getColor(R.color.red));
        tab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    private void setUnselectedStyle(int index) {
        TextView tab = (TextView) getChildAt(index);
        if (isFirst(index)) {
            tab.setBackgroundResource(R.drawable.tab_not_select_left);
        } else if (isLast(index)) {
            tab.setBackgroundResource(R.drawable.tab_not_select_right);
        } else {
            tab.setBackgroundResource(R.drawable.tab_not_select_middle);
        }
        tab.setTextColor(getResources().getColor(R.color.white));
        tab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    private boolean isFirst(int index) {
        if (index == 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLast(int index) {
        // The count comes from the adapter at call time, not from the number of child views.
        if (index == viewPager.getAdapter().getCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    protected TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 16sp.
        textView.setTextSize(2, 16);
        // From API level 11
        if (Build.VERSION.SDK_INT >= 11) {
            TypedValue value = new TypedValue();
            // Gives the tab the theme's touch feedback background on API 11 and up; populateTabs
            // then replaces it with a selected or unselected drawable.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);
        }
        // From API ICE_CREAM_SANDWICH
        if (Build.VERSION.SDK_INT >= 14) {
            textView.setAllCaps(true);
        }
        textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        pageChangeListener = pageListener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        if (viewPager != null) {
            // ViewPager.setOnPageChangeListener keeps a single listener, so this replaces one set
            // on the pager directly; a null pager is stored but builds no tabs.
            viewPager.setOnPageChangeListener(new TabPageChangeListener());
            populateTabs();
        }
    }
    private class TabClickListener implements View.OnClickListener {
        public TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Finds the clicked tab's index by identity and moves the pager there; the selected
            // style follows from onPageSelected, not from here.
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        public TabPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // pageChangeListener is read at event time, so it may be set before or after
            // setViewPager.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabCount = getChildCount();
            // Positions with no matching tab, including any before tabs exist, are dropped without
            // being forwarded.
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles before forwarding, so an outside listener sees the tabs already updated.
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
