/*
 * Shows following and fan lists as two pages of a ViewPager under a tab header. The starting page
 * comes from the pageNum extra, and onCreate highlights that tab before the pager is built. After
 * that, page swipes and tab clicks both go through switchTab, which unhighlights currentTab and
 * highlights the new tab. The pager adapter creates the list fragments and tells each, through its
 * arguments, which list to show and whether it is the first page opened.
 */
package im.yifei.seeu.module.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.user.relation.AttentionListFragment;
import im.yifei.seeu.module.user.relation.FansListFragment;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    private TextView attentionTab;
    private TextView fansTab;
    private ImageView backButton;
    private ViewPager viewPager;
    private ContactsPagerAdapter pagerAdapter;

    /**
     * Holds only the following and fans tabs, indexed by pager page; the friend tab has no entry.
     */
    TextView[] tabViews;

    int pageNum = 0;
    int currentTab = 0;
    private TextView friendTab;

    /**
     * Background per tab index: the left frame for page 0 and the right frame for page 1.
     */
    int[] tabBackgrounds = new int[]{R.drawable.frame_left_white, R.drawable.frame_right_white};

    /**
     * currentIndex is the page the activity opened on; only that page's fragment gets first=true
     * in its arguments.
     */
    public class ContactsPagerAdapter extends FragmentPagerAdapter {
        int currentIndex;

        public ContactsPagerAdapter(FragmentManager fm, int currentIndex) {
            super(fm);
            this.currentIndex = currentIndex;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new AttentionListFragment();
                    break;
                case 1:
                    fragment = new FansListFragment();
                    break;
                case 2:
                    fragment = new FansListFragment();
                    break;
                default:
                    break;
            }
            Bundle bundle = new Bundle();
            if (position == currentIndex)
                bundle.putBoolean("first", true);
            switch (position) {
                case 0:
                    bundle.putString("contacts", "attentions");
                    break;
                case 1:
                    bundle.putString("contacts", "fans");
                    break;
                case 2:
                    bundle.putString("contacts", "fans");
                    break;
                default:
                    break;
            }

            // fragment stays null for positions outside 0 to 2, so arguments are set only when a
            // fragment was created.
            if (fragment != null)
                fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Highlights a tab with its frame background, red text and left padding; position must be 0 or
     * 1.
     */
    private void selectTab(int position) {
        TextView tabView = tabViews[position];
        tabView.setBackgroundResource(tabBackgrounds[position]);
        tabView.setTextColor(getResources().getColor(R.color.red));
        tabViews[position].setPadding(10, 0, 0, 0);
    }

    /**
     * 起始位置
     */
    public static void start(Context context, int pageNum) {
        // pageNum becomes the first page shown and the first tab highlighted. context must be an
        // Activity because the slide transition is set on it.
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("pageNum", pageNum);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * Clears the background and restores white text; the padding set by selectTab is left in
     * place.
     */
    private void deselectTab(int position) {
        TextView tabView = tabViews[position];
        tabView.setBackgroundResource(0);
        tabView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * currentTab is updated last, so deselectTab clears the previously highlighted tab.
     */
    private void switchTab(int position) {
        deselectTab(currentTab);
        selectTab(position);
        currentTab = position;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        friendTab = (TextView) findViewById(R.id.tv_friend);
        attentionTab = (TextView) findViewById(R.id.tv_attention);
        fansTab = (TextView) findViewById(R.id.tv_fans);
        friendTab.setText("好友");
        attentionTab.setText("关注");
        fansTab.setText("粉丝");


        friendTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);
        fansTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager(), pageNum);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pageNum);
        // An offscreen limit of 1 keeps the neighbouring page alive, so with two pages both
        // fragments stay created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes.
                switchTab(position);
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Friend and following taps both show page 0. If setCurrentItem changes the page,
        // onPageSelected calls switchTab again with the same position, which leaves the same tab
        // highlighted.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // The exit transition is set after finish so this screen slides back out to the
                // right.
                this.overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
            case R.id.tv_friend:
                viewPager.setCurrentItem(0);
                switchTab(0);
                break;
            case R.id.tv_attention:
                viewPager.setCurrentItem(0);
                switchTab(0);
                break;
            case R.id.tv_fans:
                viewPager.setCurrentItem(1);
                switchTab(1);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initViews();
        // tabViews must be built after initViews finds the tabs and before switchTab indexes it;
        // pageNum must be 0 or 1.
        tabViews = new TextView[]{attentionTab, fansTab};
        pageNum = getIntent().getIntExtra("pageNum", 0);
        switchTab(pageNum);
        initPager();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
