/*
 * Shows the gift-sending screen: a two-page pager with dot indicators, a running cost label and
 * hint texts that depend on the "from" extra. onCreate reads the extra before it builds the views,
 * because updateHints, called from initViews, compares that extra against known values. setupPager
 * then attaches the adapter and marks the first dot. onPageSelected keeps one dot selected for
 * pages 0 and 1, and addCost adds to a running total that is shown as a negative number.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.mall.adapter.WalletPagerAdapter;
import im.yifei.seeu.widget.MyViewPager;

/**
 * 赠送礼物对话框
 */
public class SendGiftActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The context must be an Activity, because it is cast for the slide-in transition. With
     * FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task has the activities above it
     * cleared.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, SendGiftActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", from);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private void readIntent() {
        from = getIntent().getStringExtra("from");
    }


    /**
     * Both the pager and its adapter are created in initViews and joined only in setupPager, which
     * therefore must run after it.
     */
    private MyViewPager viewPager;
    private WalletPagerAdapter adapter;

    private ImageView dot1, dot2;

    private TextView costText;

    private TextView titleText;
    private TextView messageText;
    private EditText leaveMessageEdit;

    private int cost = 0;
    private String from;

    private void setupPager() {
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        dot1.setSelected(true);
    }

    private void initViews() {
        viewPager = (MyViewPager) findViewById(R.id.vp);
        adapter = new WalletPagerAdapter(getSupportFragmentManager());

        costText = (TextView) findViewById(R.id.tv_costub);
        dot1 = (ImageView) findViewById(R.id.direct1);
        dot2 = (ImageView) findViewById(R.id.direct2);

        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        leaveMessageEdit = (EditText) findViewById(R.id.leaveMessage);

        updateHints();
    }

    /**
     * With add_haogandu, both the message text and the leave-message box are hidden. With
     * remove_black, only the box is hidden. Any other value leaves the layout as it is.
     */
    private void updateHints() {
        if (from.equals("add_haogandu")) {
            titleText.setText("赠送对方礼物可以增加好感度哦！");
            messageText.setVisibility(View.GONE);
            leaveMessageEdit.setVisibility(View.GONE);
        } else if (from.equals("remove_black")) {
            titleText.setText("赠送礼物跪求对方原谅吧");
            leaveMessageEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Adds to the running total rather than replacing it: addCost(10) followed by addCost(5) shows
     * "-15".
     */
    public void addCost(int newCost) {
        cost += newCost;
        costText.setText("-" + cost);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sendgift);
        // readIntent must come before initViews, whose updateHints call reads from.
        readIntent();
        initViews();
        setupPager();

    }

    @Override
    public void onPageScrolled(int position, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                dot1.setSelected(true);
                dot2.setSelected(false);
                break;
            case 1:
                dot1.setSelected(false);
                dot2.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
