/*
 * Lets the user pick a per-minute chat price in U coins from a grid and saves it. onCreate shows
 * the user's current price, makes it the pending choice and calls the getPointsSettings cloud
 * function. That function's options fill settings, the list the grid adapter was built with, and
 * the option equal to the current price is marked selected. Tapping an available, unselected
 * option moves the selection and updates both the price label and selectedPoints. Save sends
 * selectedPoints to the SetChatPonits cloud function; on success it refetches the user, then posts
 * a "setprice" event and finishes.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.StringHolder;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.authentication.activity.AuthenticatiuonAuthorityActivity;
import im.yifei.seeu.module.mall.adapter.ChargePointAdapter;
import im.yifei.seeu.module.mall.bean.ChargeOption;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天收费设置页
 */
public class SetChargingActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent intent = new Intent(context, SetChargingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mImagBack:
                finish();
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
            case R.id.mImagSave:
                // Sends selectedPoints, which equals the current price until an option is tapped,
                // so saving without a choice resubmits the same value.
                savePoints(selectedPoints);
                break;
            case R.id.videoTV:
                AuthenticatiuonAuthorityActivity.start(this);
                break;
            default:
                break;
        }
    }

    ImageView backButton, saveButton;
    TextView priceText;
    GridView gridView;
    ChargePointAdapter adapter;
    /**
     * Stays null when no loaded option matches the current price, which is why the tap handler
     * checks it before deselecting.
     */
    ChargeOption selectedSetting;
    int defaultPoints = 0;

    List<ChargeOption> settings = new ArrayList<>();

    private void loadSettings() {

        AVCloud.callFunctionInBackground("getPointsSettings", null, new FunctionCallback() {

            @Override
            public void done(Object o, AVException e) {
                handleSettings((List<HashMap>) o, e);
            }

            private void handleSettings(List<HashMap> list, AVException e) {
                if (e == null) {
                    LogUtils.b(list);
                    // Each map supplies "points", unboxed to int, and "isAble". The option equal
                    // to currentPoints is marked selected, becomes selectedSetting and rewrites
                    // the label with its price.
                    for (int i = 0; i < list.size(); i++) {
                        ChargeOption option = new ChargeOption();
                        option.points = (int) (list.get(i).get("points"));

                        if (option.points == currentPoints) {
                            option.selected = true;
                            selectedSetting = option;
                            // 0 points reads as free; any other value is shown as the points
                            // followed by U币/分钟, so 5 gives "5U币/分钟".
                            if (option.points == 0){
                                priceText.setText("免费/分钟");
                            } else {
                                priceText.setText(option.points + "U币/分钟");
                            }
                        } else {
                            option.selected = false;
                        }
                        option.available = (boolean) (list.get(i).get("isAble"));
                        settings.add(option);
                    }
                    // The adapter was constructed with this same list in onCreate, and it is
                    // notified once the list is filled.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showError(e);
                }
            }
        });

    }

    /**
     * Price read from the current user in onCreate; loadSettings compares each option against it,
     * so it must be set before loadSettings runs.
     */
    int currentPoints = 0;
    /**
     * The value that save submits; it starts equal to currentPoints and changes only on a tap.
     */
    int selectedPoints = 0;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mImagBack);
        saveButton = (ImageView) findViewById(R.id.mImagSave);
        gridView = (GridView) findViewById(R.id.charingGV);
        priceText = (TextView) findViewById(R.id.priceTV);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public void savePoints(int points) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("chatPonits", points);
        AVCloud.callFunctionInBackground("SetChatPonits", params, new FunctionCallback() {

            @Override
            public void done(Object o, AVException e) {
                handleSaveResult((HashMap) o, e);
            }

            private void handleSaveResult(HashMap o, AVException e) {
                if (e == null) {
                    ToastUtils.showShort(SetChargingActivity.this, "设置成功");
                    // The "setprice" event is posted only after the refetch returns, so listeners
                    // read the new rate from User.getCurrentUser(). It is posted whether or not the fetch
                    // failed.
                    User.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            EventBus.getDefault().post(new StringHolder("setprice"));
                            Analytics.trackError("刷新后的价格", "" + User.getCurrentUser().getChatPoints());
                        }
                    });

                    // The activity finishes without waiting for the refetch, and the fetch
                    // callback touches none of this activity's views.
                    finish();
                } else {
                    ToastUtils.showError(e);
                }
                dismissLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_charging);
        initViews();
        adapter = new ChargePointAdapter(this, settings);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int index, long l) {
                final ChargeOption option = settings.get(index);

                // Taps on an unavailable option or on the one already selected do nothing.
                // Example: with 0 selected, tapping an available 10 clears the old option, selects
                // 10, sets selectedPoints to 10 and shows "10U币/分钟".
                if (option.available && !option.selected) {
                    if (selectedSetting != null) {
                        selectedSetting.selected = false;
                    }
                    option.selected = true;
                    selectedSetting = option;
                    selectedPoints = settings.get(index).points;
                    priceText.setText(settings.get(index).points == 0 ? "免费/分钟" : settings.get(index).points + "U币/分钟");
                    adapter.notifyDataSetChanged();
                }

            }
        });

        currentPoints = User.getCurrentUser().getChatPoints();
        // The label shows the saved price at once, before the options arrive.
        if (currentPoints == 0) {
            priceText.setText("免费/分钟");
        } else {
            priceText.setText(currentPoints + "U币/分钟");
        }
        selectedPoints = currentPoints;

        loadSettings();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
