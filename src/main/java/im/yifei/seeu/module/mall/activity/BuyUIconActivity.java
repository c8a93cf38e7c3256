/*
 * Shows the user's U-coin balance and a list of charge types loaded from the cloud. Tapping pay
 * opens ChoosePayActivity with the type selected in the adapter. onCreate binds the views and
 * wires the listeners, then starts two independent async loads. Only the charge-type load shows
 * the loading indicator, and the two loads may finish in either order.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.mall.adapter.ChargeTypeAdapter;
import im.yifei.seeu.module.mall.bean.ChargeType;
import im.yifei.seeu.module.mall.bean.Ub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyUIconActivity extends BaseActivity implements View.OnClickListener {

    private TextView rechargeButton;

    /**
     * Shows the balance from getUserUb, or "0" when that call fails.
     */
    TextView balanceText;

    ListView chargeList;
    ChargeTypeAdapter chargeAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, BuyUIconActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    private TextView payButton;
    private ImageView backButton;

    private int selectedIndex = -1;
    /**
     * Parsed types are appended here rather than replacing older ones. loadChargeTypes runs once,
     * from onCreate.
     */
    List<ChargeType> chargeTypes = new ArrayList<ChargeType>();


    /**
     * On failure the error is shown and the balance falls back to the text "0".
     */
    private void loadBalance() {
        CloudApi2.getUserUb(new ApiCallback<Ub>() {
            @Override
            public void onError(AVException e) {
                showError(e);
                balanceText.setText("0");
            }

            @Override
            public void onSuccess(Ub ub) {
                // The balance is turned into a String first, because TextView.setText(int) would
                // treat an int as a resource id.
                balanceText.setText(ub.balance + "");
            }
        });
    }

    private void loadChargeTypes() {
        // The indicator is dismissed in both callbacks, so every outcome clears it.
        showLoading();
        CloudApi2.getUbChargeTypes(new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                showError(e);
                LogUtils.b(e);
                dismissLoading();
            }

            @Override
            public void onSuccess(List<HashMap> hashMaps) {
               for (int i = 0; i < hashMaps.size(); i++){
                   ChargeType chargeType = new ChargeType();
                   // Each map's "price" and "ubNumber" must hold Integer values. A missing key
                   // makes the unboxing throw NullPointerException, and a Long throws
                   // ClassCastException. For example, {price=6, ubNumber=60} becomes a ChargeType
                   // with price 6 and amount 60.
                   chargeType.price = (int) hashMaps.get(i).get("price");
                   chargeType.amount = (int) hashMaps.get(i).get("ubNumber");
                   chargeType.objectId = (String) hashMaps.get(i).get("objectId");
                   chargeTypes.add(chargeType);
               }
                // The adapter receives the whole accumulated list after all the maps are parsed.
                chargeAdapter.setItems(chargeTypes);
                dismissLoading();
            }
        });

    }

    private void setListeners() {
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * The adapter is created and attached here, so findViews must run before setListeners and
     * before either load uses it.
     */
    private void findViews() {
        payButton = (TextView) findViewById(R.id.pay);
        backButton = (ImageView) findViewById(R.id.iv_back);
        rechargeButton = (TextView) findViewById(R.id.iv_charge);
        chargeList = (ListView) findViewById(R.id.ll_choose);
        chargeAdapter = new ChargeTypeAdapter(this);
        chargeList.setAdapter(chargeAdapter);
        balanceText = (TextView) findViewById(R.id.currentUb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_charge:
                RechargeHistoryActivity.start(this);
                break;
            case R.id.pay:
                // The selection lives in the adapter; null means no row was chosen, and a toast
                // asks the user to pick one.
                ChargeType chargeType = chargeAdapter.getSelectedType();
                if (chargeType != null) {
                   ChoosePayActivity.start(this, chargeAdapter.getSelectedType());
                } else {
                    showToast("请选择支付类型");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_icon);
        findViews();
        setListeners();
        loadChargeTypes();
        loadBalance();
    }
}
